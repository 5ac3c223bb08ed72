package com.draralia.drwidget_gabinet.utils;

import android.graphics.Rect;

public class FocusAreaSpecialist {
    /**
     * Camera focus coordinates span -1000 to 1000, a width of 2000.
     */
    private static final float FOCUS_AREA_FULL_SIZE = 2000.0f;


    /**
     * For width 1000 and focus.left 250, the ratio is 0.5, so left becomes 250 / 0.5 - 1000 =
     * -500.
     */
    public static Rect convert(Rect focus, int width, int height)
    {
        Rect focusArea = new Rect();

        // Compute the ratio between camera coordinates and final image size
        float ratioWidth = width / FOCUS_AREA_FULL_SIZE;
        float ratioHeight = height / FOCUS_AREA_FULL_SIZE;

        // Compute camera coordinates
        focusArea.top = normalize(focus.top / ratioHeight - 1000);
        focusArea.left = normalize(focus.left / ratioWidth - 1000);
        focusArea.right = normalize(focus.right / ratioWidth - 1000);
        focusArea.bottom = normalize(focus.bottom / ratioHeight - 1000);

        return focusArea;
    }

    private static int normalize(float value)
    {
        // Clamps to the camera range [-1000, 1000] and rounds to the nearest integer.
        if (value > 1000)
        {
            return 1000;
        }
        if (value < -1000)
        {
            return -1000;
        }
        return Math.round(value);
    }

    /**
     * Gets bounding box
     * @param x array of x coordinates
     * @param y array of y coordinates
     * @return bounding box
     */
    public static Rect getBoundingBox(int[] x, int[] y)
    {
        // Both arrays must be non-empty. Their lengths may differ.
        int minX = x[0];
        int minY = y[0];
        int maxX = x[0];
        int maxY = y[0];

        for (int i : x)
        {
            minX = Math.min(minX, i);
            maxX = Math.max(maxX, i);
        }
        for (int i: y)
        {
            minY = Math.min(minY, i);
            maxY = Math.max(maxY, i);
        }
        return new Rect(minX, minY, maxX, maxY);
    }
}
