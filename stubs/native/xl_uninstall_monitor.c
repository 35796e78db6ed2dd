/*
 * libxl_uninstall_monitor.so - plain stand-in, written from its Java caller
 * com.cyvolio.appmarket.util.helper.UninstallMonitor, for the outside library whose init2 forks a
 * watcher that opens a web page once the app's data directory is deleted (the app uninstalled).
 * That is a device trick with no place off the device, so init2 does nothing and returns at once.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_cyvolio_appmarket_util_helper_UninstallMonitor_init2(JNIEnv *env, jclass cls,
        jstring dataDir, jstring url, jboolean hasBrowser, jint sdk) {
}
