/*
 * Clips the image view's drawing to a circle centred in the view, with the shorter side as its
 * diameter. The superclass draws the drawable as usual, inside that clip.
 */
package com.weldanor.libroundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown in a circle, e.g. a profile photo.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * One Path is reused for every draw, so onDraw allocates nothing; it is reset on each pass
     * because the view's size can change.
     */
    private final Path circle = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows a vector drawable resource.
     */
    public void setVectorDrawableId(int drawableRes) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), drawableRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200×120 view gives radius 60 and a circle centred at (100, 60), so the
        // image's left and right parts are cut off.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore confine the clip to the image drawing, so anything drawn on this canvas
        // afterwards is not clipped.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
