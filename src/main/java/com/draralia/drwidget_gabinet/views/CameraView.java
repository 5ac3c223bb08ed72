/*
 * Loads "native-lib" once when the class loads and declares one native routine.
 */
package com.draralia.drwidget_gabinet.views;

public class CameraView{
    static {
        System.loadLibrary("native-lib");
    }
    public static native void decode(byte[] width, int height, int heightSquard, int[] rgbOut);
}
