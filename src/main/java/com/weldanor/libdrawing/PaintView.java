/*
 * A custom view that records finger strokes as FingerPath entries and, on every draw pass,
 * repaints them all into an offscreen bitmap, then copies that bitmap to the screen. One of the
 * init overloads must run before the first draw, because onDraw paints through mCanvas and
 * mBitmap, which init creates. Touch down adds a FingerPath that holds the same Path object later
 * moves extend, so the stroke in progress is drawn live. The bitmap can be written to app-private
 * storage as JPEG or PNG after pixels matching the background colour are replaced.
 */
package com.weldanor.libdrawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PaintView extends View {

    public static final int DEFAULT_COLOR = Color.BLACK;
    public static final int DEFAULT_BG_COLOR = Color.WHITE;
    /**
     * Moves smaller than 1 pixel on both axes are ignored by touchMove, so no curve segment is
     * added for them.
     */
    private static final float TOUCH_TOLERANCE = 1;
    /**
     * Mutable and static, and read only when init runs, so a change affects only views initialised
     * afterwards.
     */
    public static int BRUSH_SIZE = 5;
    /**
     * Every stroke since the last clear, in drawing order; onDraw repaints the whole list each
     * frame.
     */
    private final ArrayList<FingerPath> paths = new ArrayList<FingerPath>();
    /**
     * A single blur filter with radius 5, shared by every stroke recorded while blur mode was on.
     */
    private final MaskFilter mBlur;
    private int backgroundColor = DEFAULT_BG_COLOR;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private int currentColor;
    private int strokeWidth;
    private boolean emboss;
    private boolean blur;
    private float mX, mY;
    /**
     * Set when a stroke starts and reset by clear, so callers can tell whether anything was drawn.
     */
    private boolean changed = false;

    private final Paint mPaint = new Paint();
    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A null xfermode gives ordinary source-over painting, and alpha 0xff makes strokes fully
        // opaque.
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xff);
        mBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
    }

    public PaintView(Context context) {
        this(context, null);
    }

    /**
     * Integer division sizes the bitmap; for example, 1080x1920 with ratios 1 and 2 gives
     * 1080x960. A zero ratio throws ArithmeticException, and the background colour is left as it
     * was.
     */
    public void init(DisplayMetrics metrics, int ratioSize, int ratioHeight) {
        int width = (metrics.widthPixels / ratioSize);
        int height = (metrics.heightPixels / ratioHeight);

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        currentColor = DEFAULT_COLOR;
        strokeWidth = BRUSH_SIZE;
    }

    /**
     * Bitmap.createBitmap throws when width or height is not positive.
     */
    public void init(int width, int height, int bgColor) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        currentColor = DEFAULT_COLOR;
        strokeWidth = BRUSH_SIZE;
        backgroundColor = bgColor;
    }

    /**
     * The mode is copied into each FingerPath at touch down, so it changes only strokes started
     * afterwards.
     */
    public void normal() {
        emboss = false;
        blur = false;
    }

    public void blur() {
        emboss = false;
        blur = true;
    }

    /**
     * The bitmap is not wiped here; the background fill on the next draw erases old strokes.
     */
    public  void clear() {
        changed = false;
        paths.clear();
        normal();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill erases the last frame before every stroke is repainted, so draw cost grows with
        // the number of strokes.
        mCanvas.drawColor(backgroundColor);
        for (FingerPath fp : paths) {
            mPaint.setColor(fp.getColor());
            mPaint.setStrokeWidth(fp.getStrokeWidth());
            // mPaint is shared across strokes, so the filter is reset each time; otherwise one
            // blurred stroke would blur all later ones.
            mPaint.setMaskFilter(null);
            if (fp.isBlur()) {
                mPaint.setMaskFilter(mBlur);
            }
            mCanvas.drawPath(fp.getPath(), mPaint);

        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    private void touchStart(float x, float y) {
        changed = true;
        // The path is stored in the list before any point is added; later moves mutate this same
        // object.
        mPath = new Path();
        FingerPath fp = new FingerPath(currentColor, emboss, blur, strokeWidth, mPath);
        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous point is the control point and the midpoint is the end; for example,
            // previous (10,10) and new (20,30) give a curve ending at (15,20), which smooths the
            // line.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // The last quadTo ended at a midpoint, so this line reaches the final touch position.
        mPath.lineTo(mX, mY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Other actions, such as cancel, fall through with no change.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
        }
        // Consuming every event keeps the move and up events for the gesture coming to this view.
        return true;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public Paint getPaint() {
        return mPaint;
    }


    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * The view's own background is left unchanged; the stored colour is used by the next onDraw
     * fill and by the save methods, and no redraw is requested here.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isChanged() {
        return changed;
    }

    public File save(Context context, String name) {

        // Pixels exactly equal to the background become white before JPEG encoding at quality 85.
        // Returns null if writing failed.
        Bitmap savingBitmap = createTransparentBitmapFromBitmap(getmBitmap(), backgroundColor, Color.WHITE);
        File path;

        // The file sits in app-private storage, and an existing file of that name is overwritten.
        final String folder = context.getFilesDir().toString();
        path = new File(folder, name);
        try {
            path.createNewFile();
            // The Sentry factory wraps the stream so the file write is instrumented.
            OutputStream fOut = SentryFileOutputStream.Factory.create(new FileOutputStream(path), path);
            savingBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            path.delete();
            return null;
        }

        return path;
    }

    public File saveTransparent(Context context, String name) {
        // Background pixels become fully transparent; PNG is lossless, so the quality argument of
        // 85 has no effect.
        Bitmap savingBitmap = createTransparentBitmapFromBitmap(getmBitmap(), backgroundColor, Color.TRANSPARENT);
        File path;

        final String folder = context.getFilesDir().toString();
        path = new File(folder, name);
        try {
            path.createNewFile();
            OutputStream fOut = SentryFileOutputStream.Factory.create(new FileOutputStream(path), path);
            savingBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Only exact ARGB matches are replaced, so anti-aliased edge pixels blended with the
     * background are kept. The result uses ARGB_4444, which stores 4 bits per channel, and a null
     * input returns null.
     */
    private static Bitmap createTransparentBitmapFromBitmap(Bitmap bmp, int imageTransparentColor, int newColor) {
        if (bmp != null) {
            int btmpWidth = bmp.getWidth();
            int btmpHeight = bmp.getHeight();

            int[] argb = new int[btmpWidth * btmpHeight];
            bmp.getPixels(argb, 0, btmpWidth, 0, 0, btmpWidth, btmpHeight);

            // Replace image transparent color with a new one
            for (int i = 0; i < argb.length; i++) {
                if (argb[i] == imageTransparentColor) {
                    argb[i] = newColor;
                }
            }
            return Bitmap.createBitmap(argb, btmpWidth, btmpHeight, Bitmap.Config.ARGB_4444);
        }
        return null;
    }
}
