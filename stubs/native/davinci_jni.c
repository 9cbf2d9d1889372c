/*
 * Stand-in for the maker's cut-out engine libdavinci_jni.so (GUIDE case 10), which can't be had.
 * It lets the app's wrapper com.dralavo.module.davincijni.DavinciNative load and run the only call
 * the app makes, niceMask (SegmentViewModel.generateMask): it turns the segmenter's opaque grey mask
 * (VenusUtils.maskToBitmap: the subject light, the background black) into the alpha mask the segment
 * page reads (BitmapUtils.colorizeMask, the cut-out): each pixel's alpha becomes its grey level (the
 * mean of red, green and blue), over white. The engine's edge softening (shader, blur size and step)
 * is not done. Pixels go through the Bitmap's own getPixels/setPixels. Returns 0, or -1 without a
 * bitmap. Built at build time by tools/native-libs.sh into app/target/native (java.library.path of
 * the tests and the start command).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_dralavo_module_davincijni_DavinciNative_niceMask(
        JNIEnv *env, jclass cls, jobject bitmap, jint shaderId, jint blurSize, jint blurStep) {
    (void) cls; (void) shaderId; (void) blurSize; (void) blurStep;
    if (bitmap == NULL) return -1;
    jclass type = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) return -1;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, type, "getPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return -1;
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jint i = 0; i < w * h; i++) {
        unsigned int c = (unsigned int) p[i];
        unsigned int grey = (((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)) / 3;
        p[i] = (jint) ((grey << 24) | 0xFFFFFFu);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, type, "setPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return -1;
    return 0;
}
