package com.draralia.drwidget_gabinet.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coordinates the camera's tap to focus and the scan editor rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCoordinatesTest {

    /**
     * A quarter turn keeps the points in the same frame, four bring them back; scaling follows
     * the new size (truncating).
     */
    @Test
    public void excelentRotatorTurnsAndScales() {
        int[] coords = {100, 50, 0, 0};
        ExcelentRotator.rotate90(coords, 400, 200);
        assertArrayEquals(new int[]{298, 50, 398, 0}, coords);
        for (int i = 0; i < 3; i++) {
            ExcelentRotator.rotate90(coords, 400, 200);
        }
        assertArrayEquals(new int[]{100, 50, 0, 0}, coords);
        int[] xs = {333, 999};
        int[] ys = {10, 20};
        ExcelentRotator.scaleCoords(xs, ys, 1000, 100, 500, 300);
        assertArrayEquals(new int[]{166, 499}, xs);
        assertArrayEquals(new int[]{30, 60}, ys);
    }

    /**
     * A view's pixels become the camera's areas of -1000..1000, clamped at its edges; the box of
     * corners in any order has its left above its right and its top above its bottom.
     */
    @Test
    public void focusAreaSpecialistAreas() {
        assertEquals(new Rect(-500, -500, 500, 500), FocusAreaSpecialist.convert(new Rect(250, 125, 750, 375), 1000, 500));
        assertEquals(new Rect(-1000, -1000, 1000, 1000), FocusAreaSpecialist.convert(new Rect(-50, -50, 1050, 550), 1000, 500));
        assertEquals(new Rect(10, 5, 40, 30), FocusAreaSpecialist.getBoundingBox(new int[]{40, 10, 25}, new int[]{5, 30, 7}));
    }
}
