/*
 * Native pixel work of MainActivity: process and addFilterBitmap. Pixels are read and written
 * through Bitmap's own getPixels and setPixels, so the bitmap changed must be mutable.
 */
#include <jni.h>

static int clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
}

/* Returns the bitmap's ARGB pixels row by row, and its size; NULL when a call failed. */
static jint *readPixels(JNIEnv *env, jobject bitmap, jintArray *array, jint *width, jint *height) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    *array = (*env)->NewIntArray(env, *width * *height);
    if (*array == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           *array, 0, *width, 0, 0, *width, *height);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return (*env)->GetIntArrayElements(env, *array, NULL);
}

static void writePixels(JNIEnv *env, jobject bitmap, jintArray array, jint *pixels, jint width, jint height) {
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
                           array, 0, width, 0, 0, width, height);
}

/*
 * sat moves each channel away from the pixel's grey (-256 gives grey), light is added to every
 * channel, and cont scales the distance from mid-grey; 0 leaves each unchanged.
 */
JNIEXPORT void JNICALL Java_drarelor_mysquare_MainActivity_process(JNIEnv *env, jclass cls, jobject bitmap,
                                                                    jint sat, jint light, jint cont) {
    jintArray array;
    jint width, height;
    jint *pixels = readPixels(env, bitmap, &array, &width, &height);
    if (pixels == NULL)
        return;
    for (jint i = 0; i < width * height; i++) {
        int argb = pixels[i];
        int rgb[3] = {(argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff};
        int grey = (rgb[0] * 77 + rgb[1] * 150 + rgb[2] * 29) >> 8;
        for (int c = 0; c < 3; c++) {
            int value = grey + (rgb[c] - grey) * (256 + sat) / 256 + light;
            rgb[c] = clamp((value - 128) * (256 + cont) / 256 + 128);
        }
        pixels[i] = (argb & 0xff000000) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }
    writePixels(env, bitmap, array, pixels, width, height);
}

/* Moves each colour channel of source toward filter's by amount (0 keeps source, 1 gives filter). */
JNIEXPORT void JNICALL Java_drarelor_mysquare_MainActivity_addFilterBitmap(JNIEnv *env, jclass cls, jobject source,
                                                                            jobject filter, jdouble amount) {
    jintArray sourceArray, filterArray;
    jint width, height, filterWidth, filterHeight;
    jint *pixels = readPixels(env, source, &sourceArray, &width, &height);
    if (pixels == NULL)
        return;
    jint *filterPixels = readPixels(env, filter, &filterArray, &filterWidth, &filterHeight);
    if (filterPixels == NULL) {
        (*env)->ReleaseIntArrayElements(env, sourceArray, pixels, JNI_ABORT);
        return;
    }
    for (jint i = 0; i < width * height && i < filterWidth * filterHeight; i++) {
        int argb = pixels[i];
        int result = argb & 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int s = (argb >> shift) & 0xff;
            int f = (filterPixels[i] >> shift) & 0xff;
            result |= clamp((int) (s + (f - s) * amount + 0.5)) << shift;
        }
        pixels[i] = result;
    }
    (*env)->ReleaseIntArrayElements(env, filterArray, filterPixels, JNI_ABORT);
    writePixels(env, source, sourceArray, pixels, width, height);
}
