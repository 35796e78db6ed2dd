/*
 * libbsdiffjni.so - replacement, written from its Java caller com.cyvolio.appmarket.util.Bsdiff,
 * for the outside library that applies patch downloads after DownloadEngine fetched them.
 *
 *   int bspatch(oldPath, newPath, patchPath)   applies a standard BSDIFF40 patch (header
 *       "BSDIFF40", control/diff/extra blocks each bzip2-compressed, through libbz2) to the
 *       installed APK and writes the new APK; 0 = ok, anything else = failed (task state 7).
 *   int bspatch2(oldPath, newPath, patchPath)  the "double patch" download type; its own format is
 *       not known, so a patch in BSDIFF40 format is applied the same way and any other is refused
 *       with -1.
 */
// link: -lbz2

#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/stat.h>
#include <unistd.h>

static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) y = y * 256 + buf[i];
    return (buf[7] & 0x80) ? -y : y;
}

struct bzin { FILE *f; BZFILE *bz; };

static int bz_open(struct bzin *b, const char *path, off_t at) {
    int err;
    b->bz = NULL;
    b->f = fopen(path, "rb");
    if (!b->f || fseeko(b->f, at, SEEK_SET) != 0) return -1;
    b->bz = BZ2_bzReadOpen(&err, b->f, 0, 0, NULL, 0);
    return err == BZ_OK ? 0 : -1;
}

static int bz_read_full(struct bzin *b, unsigned char *out, long long n) {
    while (n > 0) {
        int err, chunk = n > (1 << 30) ? (1 << 30) : (int) n;
        int r = BZ2_bzRead(&err, b->bz, out, chunk);
        if (r <= 0 || (err != BZ_OK && err != BZ_STREAM_END)) return -1;
        if (err == BZ_STREAM_END && r < chunk) return -1;
        out += r;
        n -= r;
    }
    return 0;
}

static void bz_close(struct bzin *b) {
    int err;
    if (b->bz) BZ2_bzReadClose(&err, b->bz);
    if (b->f) fclose(b->f);
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    struct stat st;
    if (fstat(fileno(f), &st) != 0) { fclose(f); return NULL; }
    *size = st.st_size;
    unsigned char *buf = malloc(st.st_size + 1);
    if (buf && st.st_size && fread(buf, 1, st.st_size, f) != (size_t) st.st_size) { free(buf); buf = NULL; }
    fclose(f);
    return buf;
}

static int apply_bsdiff40(const char *oldpath, const char *newpath, const char *patchpath) {
    unsigned char header[32], buf[8];
    FILE *pf = fopen(patchpath, "rb");
    if (!pf) return -1;
    size_t hr = fread(header, 1, 32, pf);
    fclose(pf);
    if (hr != 32 || memcmp(header, "BSDIFF40", 8) != 0) return -1;
    long long ctrllen = offtin(header + 8), difflen = offtin(header + 16), newsize = offtin(header + 24);
    if (ctrllen < 0 || difflen < 0 || newsize < 0) return -1;

    long long oldsize = 0;
    unsigned char *old = read_file(oldpath, &oldsize);
    if (!old) return -1;
    unsigned char *new = malloc(newsize + 1);
    struct bzin cb, db, eb;
    int rc = -1;
    memset(&cb, 0, sizeof(cb)); memset(&db, 0, sizeof(db)); memset(&eb, 0, sizeof(eb));
    if (!new || bz_open(&cb, patchpath, 32) || bz_open(&db, patchpath, 32 + ctrllen) ||
            bz_open(&eb, patchpath, 32 + ctrllen + difflen)) goto out;

    long long oldpos = 0, newpos = 0, ctrl[3];
    while (newpos < newsize) {
        for (int i = 0; i < 3; i++) {
            if (bz_read_full(&cb, buf, 8)) goto out;
            ctrl[i] = offtin(buf);
        }
        if (ctrl[0] < 0 || ctrl[1] < 0 || newpos + ctrl[0] > newsize) goto out;
        if (bz_read_full(&db, new + newpos, ctrl[0])) goto out;
        for (long long i = 0; i < ctrl[0]; i++)
            if (oldpos + i >= 0 && oldpos + i < oldsize) new[newpos + i] += old[oldpos + i];
        newpos += ctrl[0];
        oldpos += ctrl[0];
        if (newpos + ctrl[1] > newsize) goto out;
        if (bz_read_full(&eb, new + newpos, ctrl[1])) goto out;
        newpos += ctrl[1];
        oldpos += ctrl[2];
    }
    FILE *nf = fopen(newpath, "wb");
    if (!nf) goto out;
    if (fwrite(new, 1, newsize, nf) == (size_t) newsize && fflush(nf) == 0) rc = 0;
    if (fclose(nf) != 0) rc = -1;
    if (rc != 0) unlink(newpath);
out:
    bz_close(&cb); bz_close(&db); bz_close(&eb);
    free(old);
    free(new);
    return rc;
}

static int call(JNIEnv *env, jstring jo, jstring jn, jstring jp) {
    if (!jo || !jn || !jp) return -1;
    const char *o = (*env)->GetStringUTFChars(env, jo, NULL);
    const char *n = (*env)->GetStringUTFChars(env, jn, NULL);
    const char *p = (*env)->GetStringUTFChars(env, jp, NULL);
    int rc = apply_bsdiff40(o, n, p);
    (*env)->ReleaseStringUTFChars(env, jo, o);
    (*env)->ReleaseStringUTFChars(env, jn, n);
    (*env)->ReleaseStringUTFChars(env, jp, p);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_appmarket_util_Bsdiff_bspatch(JNIEnv *env, jobject thiz,
        jstring oldpath, jstring newpath, jstring patchpath) {
    return call(env, oldpath, newpath, patchpath);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_appmarket_util_Bsdiff_bspatch2(JNIEnv *env, jobject thiz,
        jstring oldpath, jstring newpath, jstring patchpath) {
    return call(env, oldpath, newpath, patchpath);
}
