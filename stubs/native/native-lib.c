/*
 * Stand-in for the maker's native library "native-lib" (CameraView.decode), which cannot be had:
 * turns a camera preview frame in NV21 (the camera's default preview format: width x height
 * luma bytes, then interleaved V/U bytes for each 2x2 block) into ARGB_8888 pixels. Built into
 * target/native by stubs/native/build.sh.
 */
#include <jni.h>

static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

JNIEXPORT void JNICALL Java_com_draralia_drwidget_1gabinet_views_CameraView_decode(JNIEnv *env, jclass cls,
        jbyteArray yuv, jint width, jint height, jintArray rgbOut) {
    jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *out = (*env)->GetIntArrayElements(env, rgbOut, NULL);
    for (int y = 0; y < height; y++) {
        const unsigned char *vu = (const unsigned char *) in + width * height + (y >> 1) * width;
        for (int x = 0; x < width; x++) {
            int l = ((const unsigned char *) in)[y * width + x];
            int v = vu[x & ~1] - 128, u = vu[(x & ~1) + 1] - 128;
            int r = clamp(l + (int) (1.402f * v));
            int g = clamp(l - (int) (0.344f * u + 0.714f * v));
            int b = clamp(l + (int) (1.772f * u));
            out[y * width + x] = (jint) (0xff000000u | (r << 16) | (g << 8) | b);
        }
    }
    (*env)->ReleaseIntArrayElements(env, rgbOut, out, 0);
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
}
