/*
 * libbitmapMask: mask fades for KDView, BGLayer and CHALayer.
 *
 * Every function works in place on unpremultiplied ARGB pixels (0xAARRGGBB) and changes
 * only their alpha. The mask is an 800x450 grayscale image (R = G = B); its gray level m
 * (0..255) orders the pixels of a fade. The image width is not passed, so both arrays are
 * read with the mask width as row stride: pixel (x, y) = y * maskWidth + x, mask
 * (x + offsetX, y + offsetY). Loops stop at the pixel array's length and mask indices are
 * clamped into the mask.
 */
#include <jni.h>

/* gray level of the mask for pixel i (maskLen > 0, maskWidth > 0) */
static int mask_at(const jint *mask, jsize maskLen, jint maskWidth, jint maskHeight,
                   jint offsetX, jint offsetY, jsize i)
{
    long x, y, idx;
    x = (long) (i % maskWidth) + offsetX;
    y = (long) (i / maskWidth) + offsetY;
    if (x < 0) x = 0;
    if (x > maskWidth - 1) x = maskWidth - 1;
    if (y < 0) y = 0;
    if (maskHeight > 0 && y > maskHeight - 1) y = maskHeight - 1;
    idx = y * maskWidth + x;
    if (idx > (long) maskLen - 1) idx = (long) maskLen - 1;
    return mask[idx] & 0xFF;
}

/* the pixel with alpha scaled by num / den (0 <= num <= den) */
static jint scale_alpha(jint argb, long num, long den)
{
    unsigned long a = ((unsigned long) (unsigned int) argb >> 24) & 0xFF;
    a = a * (unsigned long) num / (unsigned long) den;
    return (jint) (((unsigned int) argb & 0x00FFFFFFu) | ((unsigned int) a << 24));
}

/* how combine() treats a pixel's mask level m */
enum { THRESHOLD, DARK_FIRST, BRIGHT_FIRST };

/*
 * THRESHOLD: a pixel stays while m >= count, else it is hidden.
 * DARK_FIRST / BRIGHT_FIRST, a soft fade: count runs from 0 (every pixel hidden) to 255 and
 * beyond (every pixel shown). A pixel of order g (m, or 255 - m for BRIGHT_FIRST; low shows
 * first) turns visible over a band `vague` counts wide that starts at g * (255 - vague) / 255,
 * so the band of g = 255 ends at 255 and both end points hold for every pixel.
 */
static void combine(JNIEnv *env, jintArray pixels, jintArray mask, jint maskWidth,
                    jint maskHeight, jint offsetX, jint offsetY, int mode, jint count,
                    jint vague)
{
    jsize n, maskLen, i;
    jint *px, *mk;
    long w, den;

    if (pixels == NULL || mask == NULL) {
        return;
    }
    n = (*env)->GetArrayLength(env, pixels);
    maskLen = (*env)->GetArrayLength(env, mask);
    if (n <= 0 || maskLen <= 0 || maskWidth <= 0) {
        return;
    }
    w = vague;
    if (w < 1) w = 1;
    if (w > 255) w = 255;
    den = w * 255;

    px = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    if (px == NULL) {
        return;
    }
    mk = (*env)->GetPrimitiveArrayCritical(env, mask, NULL);
    if (mk == NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, pixels, px, JNI_ABORT);
        return;
    }
    for (i = 0; i < n; i++) {
        int m = mask_at(mk, maskLen, maskWidth, maskHeight, offsetX, offsetY, i);
        if (mode == THRESHOLD) {
            if (m < count) {
                px[i] &= 0x00FFFFFF;
            }
        } else {
            long g = mode == BRIGHT_FIRST ? 255 - m : m;
            long num = (long) count * 255 - g * (255 - w);
            if (num <= 0) {
                px[i] &= 0x00FFFFFF;
            } else if (num < den) {
                px[i] = scale_alpha(px[i], num, den);
            }
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, mask, mk, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, px, 0);
}

/*
 * KDView: maskValue runs 0 (all drawn) to 255 (nothing drawn); draw() handles both ends.
 * In between a pixel stays while its mask level is at least maskValue, else it is hidden.
 */
JNIEXPORT void JNICALL
Java_org_kd_layers_KDView_combineMask(JNIEnv *env, jclass cls, jintArray pixels, jintArray mask,
                                      jint maskValue, jint maskWidth, jint maskHeight,
                                      jint offsetX, jint offsetY)
{
    (void) cls;
    combine(env, pixels, mask, maskWidth, maskHeight, offsetX, offsetY, THRESHOLD,
            maskValue, 0);
}

/*
 * BGLayer, effect 15: maskValue = 256 - fade count. Count 0 hides the layer, the full count
 * shows it; bright mask areas show first, with a soft edge nMaskIndex (vague) wide.
 */
JNIEXPORT void JNICALL
Java_com_cynerex_steinsgate_gameclass_BGLayer_combineMask1(JNIEnv *env, jclass cls,
                                                           jintArray orgData, jintArray maskData,
                                                           jint maskValue, jint width, jint height,
                                                           jint offx, jint offy, jint nMaskIndex)
{
    (void) cls;
    combine(env, orgData, maskData, width, height, offx, offy, BRIGHT_FIRST, 256 - maskValue,
            nMaskIndex);
}

/*
 * BGLayer, every other effect: maskValue = fade count + vague (nMaskIndex). Count 0 hides
 * the layer, the full count shows it; dark mask areas show first.
 */
JNIEXPORT void JNICALL
Java_com_cynerex_steinsgate_gameclass_BGLayer_combineMask2(JNIEnv *env, jclass cls,
                                                           jintArray orgData, jintArray maskData,
                                                           jint maskValue, jint width, jint height,
                                                           jint offx, jint offy, jint nMaskIndex)
{
    (void) cls;
    combine(env, orgData, maskData, width, height, offx, offy, DARK_FIRST,
            maskValue - nMaskIndex, nMaskIndex);
}

/*
 * CHALayer: factor = 255 - (fade count + fadeOffset). Count 0 hides the character, the full
 * count shows it; bright mask areas show first, with a soft edge fadeOffset wide.
 */
JNIEXPORT void JNICALL
Java_com_cynerex_steinsgate_gameclass_CHALayer_combineMask(JNIEnv *env, jclass cls,
                                                           jintArray pixels, jintArray mask,
                                                           jint factor, jint maskWidth,
                                                           jint maskHeight, jint offsetX,
                                                           jint offsetY, jint fadeOffset)
{
    (void) cls;
    combine(env, pixels, mask, maskWidth, maskHeight, offsetX, offsetY, BRIGHT_FIRST,
            255 - factor - fadeOffset, fadeOffset);
}
