/*
 * libxy_lbzip2.so - replacement, written from its Java caller com.cyvolio.appmarket.util.xylbzip2jni,
 * for the outside library that unpacks zip-type downloads (a bzip2-compressed APK) after
 * DownloadEngine fetched them.
 *
 *   int uncompress(srcFile, dstFile)  bzip2-decompresses srcFile into dstFile through libbz2,
 *       including files made of several concatenated bzip2 streams (as lbzip2/pbzip2 write them);
 *       0 = ok, -1 = failed (a partly written dstFile is removed).
 */
// link: -lbz2

#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static int bunzip(const char *src, const char *dst) {
    FILE *in = fopen(src, "rb");
    if (!in) return -1;
    FILE *out = fopen(dst, "wb");
    if (!out) { fclose(in); return -1; }
    char buf[65536], unused[BZ_MAX_UNUSED];
    int nunused = 0, rc = -1, streams = 0;
    for (;;) {
        int err;
        BZFILE *bz = BZ2_bzReadOpen(&err, in, 0, 0, unused, nunused);
        if (err != BZ_OK) { if (bz) BZ2_bzReadClose(&err, bz); break; }
        int n;
        do {
            n = BZ2_bzRead(&err, bz, buf, sizeof(buf));
            if ((err == BZ_OK || err == BZ_STREAM_END) && n > 0 && fwrite(buf, 1, n, out) != (size_t) n) err = BZ_IO_ERROR;
        } while (err == BZ_OK);
        if (err != BZ_STREAM_END) {
            /* data after the last stream that is not a bzip2 stream ends the file */
            if (streams > 0 && err == BZ_DATA_ERROR_MAGIC) rc = 0;
            BZ2_bzReadClose(&err, bz);
            break;
        }
        streams++;
        void *u;
        BZ2_bzReadGetUnused(&err, bz, &u, &nunused);
        memcpy(unused, u, nunused);
        BZ2_bzReadClose(&err, bz);
        if (nunused == 0) {
            int c = fgetc(in);
            if (c == EOF) { rc = 0; break; }
            ungetc(c, in);
        }
    }
    fclose(in);
    if (fclose(out) != 0) rc = -1;
    if (rc != 0) unlink(dst);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_appmarket_util_xylbzip2jni_uncompress(JNIEnv *env, jobject thiz,
        jstring jsrc, jstring jdst) {
    if (!jsrc || !jdst) return -1;
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    int rc = bunzip(src, dst);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jdst, dst);
    return rc;
}
