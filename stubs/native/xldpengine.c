/*
 * libxldpengine.so - stand-in for the outside library of the same name that
 * com.cyvolio.appmarket.downloadengine.DownloadEngine loads before libxlandroidmarket.so.
 * The replacement engine keeps all of DownloadEngine's natives in xlandroidmarket.c; this library
 * holds nothing and only exists so that System.loadLibrary("xldpengine") succeeds.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
