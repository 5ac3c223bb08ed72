package com.draralia.drwidget_gabinet.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ExcelentRotator {

    /**
     * Rotates given set of interleaved x/y coordinates by 90 degrees, in place
     * @param coords set of coordinates to rotate
     * @param imageWidth original image width
     * @param imageHeight original image height
     */
    public static void rotate90(int[] coords, int imageWidth, int imageHeight){
        // Rotates, then rescales so points stay inside the original width x height frame. For
        // width 400, height 200, (100, 50) becomes ((199 - 50) * 2, 100 * 0.5) = (298, 50).
        float widthRatio = ((float)imageWidth/(float)imageHeight);
        float heightRatio = ((float)imageHeight/(float)imageWidth);
        // With an odd length, the last element is left unchanged.
        for (int i = 0; i<coords.length/2; i++){
            int tX = coords[2*i];
            coords[2*i] = (int)((imageHeight -1 - coords[2*i + 1])*widthRatio);
            coords[2*i + 1] = (int)(tX*heightRatio);
        }
    }

    /**
     * Scale coordinates according to new image size (width/height)
     * @param cornersX x coordinates to scale
     * @param cornersY y coordinates to scale
     * @param origImageWidth original image width
     * @param origImageHeight original image height
     * @param modImageWidth modified image width
     * @param modImageHeight modified image height
     */
    public static void scaleCoords(int[] cornersX, int[] cornersY, int origImageWidth, int origImageHeight, int modImageWidth, int modImageHeight){
        // cornersY must be at least as long as cornersX. With width 1000 scaled to 500, x 333
        // becomes 166 (truncated).
        float widthRatio = ((float)modImageWidth/origImageWidth);
        float heightRatio = ((float)modImageHeight/origImageHeight);
        for (int i = 0; i<cornersX.length; i++){
            cornersX[i] = (int)(cornersX[i] * widthRatio);
            cornersY[i] = (int)(cornersY[i] * heightRatio);
        }
    }

    /**
     * Rotates bitmap
     * @param source input image
     * @param angle angle in degrees
     * @return rotated image
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle){
        // Angle 0 returns the same instance; any other angle returns a new, filtered bitmap.
        if (angle == 0) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


}
