/*
 * Stand-in for the maker's media engine libskycore.so (GUIDE case 10), which can't be had.
 * It lets the app's Java wrappers (com.yy.skymedia.NativeLibraryLoader, SkyApi, SkyEditPlayerView)
 * load and keeps the engine-wide settings SkyApi writes and reads: the hardware-decoder limit, the
 * debug flag, the model paths (accepted, not used) and the last error code. There is no renderer or
 * encoder: timelines, clips and effects are not provided (their native methods stay unlinked), and an
 * export ends with SkyErrorCode.EngineUnavailable (see stubs/com/yy/skymedia/task/SkyExportTask).
 * Built at build time by tools/native-libs.sh into app/target/native (java.library.path of the tests
 * and the start command). Written without <jni.h>, which the build does not put on the include path:
 * JNI passes these argument types as plain C values, and strings are made through the JNIEnv
 * function table (NewStringUTF is entry 167 of the JNI 1.6 table).
 */
#include <stdint.h>

typedef void *jobject;
typedef void *jstring;
typedef int32_t jint;
typedef uint8_t jboolean;
typedef jstring (*new_string_utf_fn)(void *env, const char *utf);

static jint max_hardware_decoders = 3;
static jboolean debug_mode = 0;
static jint last_error = 0;

static jstring new_string(void *env, const char *s) {
    void **table = *(void ***) env;
    return ((new_string_utf_fn) table[167])(env, s);
}

void Java_com_yy_skymedia_SkyApi_natvie_1setVenusSkyModelPaths(void *env, jobject cls, jobject paths) {}
void Java_com_yy_skymedia_SkyApi_natvie_1setVenusHairModelPaths(void *env, jobject cls, jobject paths) {}
void Java_com_yy_skymedia_SkyApi_natvie_1setVenusSegmentModelPaths(void *env, jobject cls, jobject paths) {}
void Java_com_yy_skymedia_SkyApi_natvie_1setVenusClothesModelPaths(void *env, jobject cls, jobject paths) {}
void Java_com_yy_skymedia_SkyApi_natvie_1setVenusFaceModelPaths(void *env, jobject cls, jobject paths) {}

void Java_com_yy_skymedia_SkyApi_natvie_1setMaxNumberOfHardwareDecoder(void *env, jobject cls, jint count) {
    max_hardware_decoders = count < 0 ? 0 : count;
}

void Java_com_yy_skymedia_SkyApi_natvie_1setDebugMode(void *env, jobject cls, jboolean on) {
    debug_mode = on ? 1 : 0;
}

jstring Java_com_yy_skymedia_SkyApi_natvie_1getSDKVersion(void *env, jobject cls) {
    return new_string(env, "stand-in");
}

jint Java_com_yy_skymedia_SkyApi_natvie_1getLastError(void *env, jobject cls) {
    return last_error;
}

void Java_com_yy_skymedia_SkyApi_native_1setLastError(void *env, jobject cls, jint error) {
    last_error = error;
}

jstring Java_com_yy_skymedia_SkyApi_natvie_1stringFromError(void *env, jobject cls, jint error) {
    switch (error) {
        case 0: return new_string(env, "no error");
        case -2: return new_string(env, "cancelled");
        case -3: return new_string(env, "media engine not available");
        default: return new_string(env, "unknown error");
    }
}
