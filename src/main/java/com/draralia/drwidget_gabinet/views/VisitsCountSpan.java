/*
 * Draws a small rounded badge with centred text just below one line of text, as a line background
 * span. drawBackground borrows the layout's shared Paint, shrinks its text, paints the badge and
 * then the label, and finally puts the paint's colour, size and alignment back.
 */
package com.draralia.drwidget_gabinet.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.LineBackgroundSpan;

/**
 * The number of a day's visits, drawn under the day in the month calendar: the text in textColor
 * on a rounded badge in color.
 */
public class VisitsCountSpan implements LineBackgroundSpan {
    private final float radius;
    private final int color;
    private final int textColor;
    private final String text;

    public VisitsCountSpan(float radius, int color, int textColor, String text) {
        this.radius = radius;
        this.color = color;
        this.textColor = textColor;
        this.text = text;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
            CharSequence charSequence, int start, int end, int lineNum) {
        // The Paint belongs to the text layout, so its colour, size and alignment are saved here
        // and restored at the end; without that, the following text would be drawn small, centred
        // and in the badge colours.
        int oldColor = paint.getColor();
        float oldTextSize = paint.getTextSize();
        Paint.Align oldAlign = paint.getTextAlign();

        // The badge text is 60% of the line's size, e.g. 20 px gives 12 px.
        paint.setTextSize(oldTextSize * 0.6f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // Text width plus one radius of padding on each side, but never narrower than the badge is
        // tall. For example, text 8 wide with radius 4 gives 16; with textHeight 18 the width
        // becomes 18, so a one-digit count gets a round badge.
        float width = Math.max(paint.measureText(text) + radius * 2, textHeight);
        float centerX = (left + right) / 2f;
        // The badge's top edge is the line's bottom, so it hangs below the line's own bounds and
        // is horizontally centred on the line.
        RectF badge = new RectF(centerX - width / 2, bottom, centerX + width / 2, bottom + textHeight);

        paint.setColor(color);
        canvas.drawRoundRect(badge, radius, radius, paint);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so bottom - ascent puts the text baseline one ascent below the badge
        // top, aligning the text's top with the badge's top.
        canvas.drawText(text, centerX, bottom - metrics.ascent, paint);

        paint.setColor(oldColor);
        paint.setTextSize(oldTextSize);
        paint.setTextAlign(oldAlign);
    }
}
