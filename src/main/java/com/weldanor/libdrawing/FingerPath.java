/*
 * An immutable record of one stroke: the path plus the colour, emboss and blur flags and stroke
 * width needed to redraw it. The constructor keeps the Path object it is given, so later changes
 * to that object show in the stroke.
 */
package com.weldanor.libdrawing;

import android.graphics.Path;

/**
 * One stroke of a PaintView, with the paint it was drawn with.
 */
public class FingerPath {
    private final int color;
    private final boolean emboss;
    private final boolean blur;
    private final int strokeWidth;
    private final Path path;

    public FingerPath(int color, boolean emboss, boolean blur, int strokeWidth, Path path) {
        this.color = color;
        this.emboss = emboss;
        this.blur = blur;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }

    public int getColor() {
        return color;
    }

    public boolean isEmboss() {
        return emboss;
    }

    public boolean isBlur() {
        return blur;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Path getPath() {
        return path;
    }
}
