/*
 * libnative: the app's own native helpers.
 *   FileUtil.setFilePermissions(path, "0755")  chmod with an octal mode string
 *   DeltaPatcher.bspatch(old, new, patch)      applies a BSDIFF40 patch to old, writing new
 * Both return 0 on success and a non-zero code on failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

JNIEXPORT jint JNICALL
Java_com_zenvolio_service_util_io_FileUtil_setFilePermissions(JNIEnv *env, jclass cls, jstring path, jstring permissions)
{
    if (path == NULL || permissions == NULL)
        return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *m = (*env)->GetStringUTFChars(env, permissions, NULL);
    char *end = NULL;
    long mode = strtol(m, &end, 8);
    int result;
    if (end == m || *end != '\0' || mode < 0 || mode > 07777)
        result = -1;
    else
        result = chmod(p, (mode_t) mode) == 0 ? 0 : errno;
    (*env)->ReleaseStringUTFChars(env, permissions, m);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

/* bsdiff's signed 64-bit integers: little endian, sign in the top bit of the last byte */
static long long offtin(const unsigned char *buf)
{
    long long y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--)
        y = y * 256 + buf[i];
    return (buf[7] & 0x80) ? -y : y;
}

/* opens a bzip2 stream over the patch file starting at offset */
static BZFILE *open_block(const char *patch, long offset, FILE **f)
{
    int bzerr;
    *f = fopen(patch, "rb");
    if (*f == NULL || fseek(*f, offset, SEEK_SET) != 0)
        return NULL;
    return BZ2_bzReadOpen(&bzerr, *f, 0, 0, NULL, 0);
}

static int read_block(BZFILE *bz, unsigned char *buf, long long len)
{
    int bzerr;
    while (len > 0) {
        int chunk = len > 1 << 30 ? 1 << 30 : (int) len;
        int n = BZ2_bzRead(&bzerr, bz, buf, chunk);
        if (n != chunk || (bzerr != BZ_OK && bzerr != BZ_STREAM_END))
            return -1;
        buf += n;
        len -= n;
    }
    return 0;
}

static unsigned char *read_file(const char *path, long long *size)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(*size + 1);
    if (buf != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

static int apply_patch(const char *old_path, const char *new_path, const char *patch_path)
{
    unsigned char header[32], buf[8];
    FILE *pf = fopen(patch_path, "rb");
    if (pf == NULL)
        return 1;
    int ok = fread(header, 1, 32, pf) == 32 && memcmp(header, "BSDIFF40", 8) == 0;
    fclose(pf);
    if (!ok)
        return 2;
    long long ctrl_len = offtin(header + 8), diff_len = offtin(header + 16), new_size = offtin(header + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0)
        return 2;

    long long old_size;
    unsigned char *old = read_file(old_path, &old_size);
    if (old == NULL)
        return 3;
    unsigned char *out = malloc(new_size + 1);
    FILE *cf, *df, *ef;
    BZFILE *ctrl = open_block(patch_path, 32, &cf);
    BZFILE *diff = open_block(patch_path, 32 + ctrl_len, &df);
    BZFILE *extra = open_block(patch_path, 32 + ctrl_len + diff_len, &ef);
    int result = 0;
    if (out == NULL || ctrl == NULL || diff == NULL || extra == NULL)
        result = 4;

    long long old_pos = 0, new_pos = 0;
    while (result == 0 && new_pos < new_size) {
        long long ctrl_values[3];
        for (int i = 0; i < 3 && result == 0; i++) {
            if (read_block(ctrl, buf, 8) != 0)
                result = 5;
            ctrl_values[i] = offtin(buf);
        }
        if (result != 0)
            break;
        /* add the diff block's bytes to the old bytes, then copy the extra block's bytes */
        if (ctrl_values[0] < 0 || ctrl_values[1] < 0 || new_pos + ctrl_values[0] > new_size
                || read_block(diff, out + new_pos, ctrl_values[0]) != 0) {
            result = 6;
            break;
        }
        for (long long i = 0; i < ctrl_values[0]; i++)
            if (old_pos + i >= 0 && old_pos + i < old_size)
                out[new_pos + i] += old[old_pos + i];
        new_pos += ctrl_values[0];
        old_pos += ctrl_values[0];
        if (new_pos + ctrl_values[1] > new_size || read_block(extra, out + new_pos, ctrl_values[1]) != 0) {
            result = 7;
            break;
        }
        new_pos += ctrl_values[1];
        old_pos += ctrl_values[2];
    }

    int bzerr;
    if (ctrl) BZ2_bzReadClose(&bzerr, ctrl);
    if (diff) BZ2_bzReadClose(&bzerr, diff);
    if (extra) BZ2_bzReadClose(&bzerr, extra);
    if (cf) fclose(cf);
    if (df) fclose(df);
    if (ef) fclose(ef);
    if (result == 0) {
        FILE *nf = fopen(new_path, "wb");
        if (nf == NULL || fwrite(out, 1, new_size, nf) != (size_t) new_size)
            result = 8;
        if (nf != NULL && fclose(nf) != 0)
            result = 8;
    }
    free(out);
    free(old);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_zenvolio_service_util_delta_DeltaPatcher_bspatch(JNIEnv *env, jclass cls, jstring oldPath, jstring newPath, jstring patchPath)
{
    if (oldPath == NULL || newPath == NULL || patchPath == NULL)
        return -1;
    const char *o = (*env)->GetStringUTFChars(env, oldPath, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newPath, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patchPath, NULL);
    int result = apply_patch(o, n, p);
    (*env)->ReleaseStringUTFChars(env, patchPath, p);
    (*env)->ReleaseStringUTFChars(env, newPath, n);
    (*env)->ReleaseStringUTFChars(env, oldPath, o);
    return result;
}
