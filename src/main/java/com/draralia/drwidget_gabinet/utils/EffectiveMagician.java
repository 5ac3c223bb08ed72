/*
 * Preprocesses images held in OpenCV Mats and exposes two native routines from a loaded library.
 * threshold420 turns a BGR image into a binary one in place. It converts to grayscale, optionally
 * denoises and sharpens, then applies the thresholding chosen by one of the three T_420 constants.
 */
package com.draralia.drwidget_gabinet.utils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class EffectiveMagician {
    public static final int T_420_GAUSIAN   =   420;
    public static final int T_420_MEAN      =   421;
    public static final int T_420_OTSU      =   422;

    static {
        // Runs once when the class is first used; the native methods cannot be called without it.
        System.loadLibrary("magic-lib");
    }

    public native static void realMagicBW(long matAddr);
    public native static void realMagic(long matAddr);

    private static void sharpen2D(Mat toSharp){
        // The weights sum to 1 (5 minus four 1s), so flat areas keep their brightness while edges
        // are amplified.
        final Mat kernel = new Mat(3,3, CvType.CV_32FC1, new Scalar(0)){{
            put(0,0,0);
            put(0,1,-1);
            put(0,2,0);
            put(1,0,-1);
            put(1,1,5);
            put(1,2,-1);
            put(2,0,0);
            put(2,1,-1);
            put(2,2,0);

        }};
        Imgproc.filter2D(toSharp, toSharp, toSharp.depth(), kernel);
    }

    /**
     * The input must be three-channel BGR and is overwritten with the result. Any other method
     * value leaves the gray, possibly filtered image unthresholded.
     */
    public static void threshold420(Mat toThreshold, boolean fastDenoise, boolean sharpen, int method, double C) {
        Imgproc.cvtColor(toThreshold, toThreshold, Imgproc.COLOR_BGR2GRAY);
        if (fastDenoise) Photo.fastNlMeansDenoising(toThreshold, toThreshold);
        if(sharpen) sharpen2D(toThreshold);
        switch (method){
            case T_420_GAUSIAN:
                // Uses a block size of 21 pixels; C is subtracted from the local weighted mean.
                Imgproc.adaptiveThreshold(toThreshold,toThreshold, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 21, C);
                break;
            case T_420_MEAN:
                Imgproc.adaptiveThreshold(toThreshold,toThreshold, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 21, C);
                break;
            case T_420_OTSU:
                // With Otsu, OpenCV computes the threshold itself, so C is not used as the
                // cut-off.
                Imgproc.threshold(toThreshold, toThreshold, C, 255, Imgproc.THRESH_OTSU);
                break;
        }
    }

}
