/*
 * Stand-in for the native card image refiner (libYTImageRefiner), which cannot be had.
 * It keeps the luma of the loaded frame part and computes from it a sharpness score
 * (variance of the 4-neighbour Laplacian, mapped to 0..1) and a card border (the strongest
 * vertical and horizontal brightness edges, each checked to be one edge along its whole length).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define JNI_FN(name) Java_com_tencent_youtu_sdk_ocr_imagerefiner_jni_ImageRefinerNative_##name

/* Laplacian variance that maps to a score of 0.5. */
#define BLUR_HALF_VARIANCE 100.0
/* Mean brightness step (0..255) an edge must keep along its length. */
#define MIN_EDGE_STEP 24.0

static unsigned char *g_luma = NULL;
static int g_w = 0;
static int g_h = 0;

static void release_frame(void) {
    free(g_luma);
    g_luma = NULL;
    g_w = g_h = 0;
}

JNIEXPORT void JNICALL JNI_FN(nativeInit)(JNIEnv *env, jclass cls) {
    release_frame();
}

JNIEXPORT void JNICALL JNI_FN(nativeYUV2RGB)(JNIEnv *env, jclass cls, jbyteArray data, jint width,
                                             jint height, jint left, jint top, jint right, jint bottom) {
    release_frame();
    if (data == NULL || width <= 0 || height <= 0) {
        return;
    }
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > width) right = width;
    if (bottom > height) bottom = height;
    if (right - left < 3 || bottom - top < 3) {
        return;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    if (len < width * height) {
        return;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, data, NULL);
    g_w = right - left;
    g_h = bottom - top;
    g_luma = (unsigned char *) malloc((size_t) g_w * g_h);
    for (int y = 0; y < g_h; y++) {
        memcpy(g_luma + (size_t) y * g_w, src + (size_t) (y + top) * width + left, (size_t) g_w);
    }
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
}

JNIEXPORT jdouble JNICALL JNI_FN(nativeBlurDetect)(JNIEnv *env, jclass cls) {
    if (g_luma == NULL) {
        return 0.0;
    }
    double sum = 0.0, sum2 = 0.0;
    long n = 0;
    for (int y = 1; y < g_h - 1; y++) {
        const unsigned char *row = g_luma + (size_t) y * g_w;
        for (int x = 1; x < g_w - 1; x++) {
            double lap = 4.0 * row[x] - row[x - 1] - row[x + 1] - row[x - g_w] - row[x + g_w];
            sum += lap;
            sum2 += lap * lap;
            n++;
        }
    }
    double mean = sum / n;
    double variance = sum2 / n - mean * mean;
    return variance / (variance + BLUR_HALF_VARIANCE);
}

/* Index of the largest value of profile in [from, to). */
static int peak(const double *profile, int from, int to) {
    int best = from;
    for (int i = from; i < to; i++) {
        if (profile[i] > profile[best]) {
            best = i;
        }
    }
    return best;
}

/* Mean brightness step across column x (x to x+1) over rows [y0, y1]; steps of opposite sign
 * cancel, so texture gives none and only an edge that is one edge all along counts. */
static double column_step(int x, int y0, int y1) {
    double s = 0.0;
    for (int y = y0; y <= y1; y++) {
        const unsigned char *row = g_luma + (size_t) y * g_w;
        s += row[x + 1] - row[x];
    }
    return fabs(s) / (y1 - y0 + 1);
}

/* Mean brightness step across row y (y to y+1) over columns [x0, x1], as column_step. */
static double row_step(int y, int x0, int x1) {
    double s = 0.0;
    const unsigned char *row = g_luma + (size_t) y * g_w;
    for (int x = x0; x <= x1; x++) {
        s += row[x + g_w] - row[x];
    }
    return fabs(s) / (x1 - x0 + 1);
}

JNIEXPORT jint JNICALL JNI_FN(nativeDetectFrame)(JNIEnv *env, jclass cls, jintArray corners,
                                                 jdouble minRatio, jdouble maxRatio, jint orientation) {
    if (g_luma == NULL || corners == NULL || (*env)->GetArrayLength(env, corners) < 8) {
        return 0;
    }
    double *cols = calloc((size_t) g_w, sizeof(double));
    double *rows = calloc((size_t) g_h, sizeof(double));
    for (int y = 0; y < g_h - 1; y++) {
        const unsigned char *row = g_luma + (size_t) y * g_w;
        for (int x = 0; x < g_w - 1; x++) {
            cols[x] += abs(row[x + 1] - row[x]);
            rows[y] += abs(row[x + g_w] - row[x]);
        }
    }
    int left = peak(cols, 0, g_w / 2);
    int right = peak(cols, g_w / 2, g_w - 1);
    int top = peak(rows, 0, g_h / 2);
    int bottom = peak(rows, g_h / 2, g_h - 1);
    free(cols);
    free(rows);

    int found = right > left && bottom > top
            && column_step(left, top + 1, bottom) >= MIN_EDGE_STEP
            && column_step(right, top + 1, bottom) >= MIN_EDGE_STEP
            && row_step(top, left + 1, right) >= MIN_EDGE_STEP
            && row_step(bottom, left + 1, right) >= MIN_EDGE_STEP;
    if (found) {
        double w = right - left, h = bottom - top;
        double ratio = w > h ? w / h : h / w;
        int wide = w >= h;
        found = ratio >= minRatio && ratio <= maxRatio
                && ((orientation == 2 && wide) || (orientation == 3 && !wide));
    }
    if (!found) {
        return 0;
    }
    /* The step between x and x+1 belongs to the card's first pixel at x+1. */
    jint out[8] = {left + 1, top + 1, right, top + 1, right, bottom, left + 1, bottom};
    (*env)->SetIntArrayRegion(env, corners, 0, 8, out);
    return 1;
}
