/*
 * Stand-in for the maker's native library "magic-lib" (EffectiveMagician.realMagic and
 * realMagicBW), which cannot be had: a plain stand-in that lets System.loadLibrary and the calls
 * succeed. The maker's "magic" filters are not rebuilt: the picture (a cv::Mat, by address) is
 * left as it is. Built into target/native by stubs/native/build.sh.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_draralia_drwidget_1gabinet_utils_EffectiveMagician_realMagicBW(JNIEnv *env, jclass cls, jlong matAddr) {
}

JNIEXPORT void JNICALL Java_com_draralia_drwidget_1gabinet_utils_EffectiveMagician_realMagic(JNIEnv *env, jclass cls, jlong matAddr) {
}
