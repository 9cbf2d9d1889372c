/*
 * Stand-in for the maker's media engine libskycore.so (GUIDE case 10), which can't be had.
 * It lets the app's Java wrappers (com.yy.skymedia.*) run: it keeps the engine-wide settings SkyApi
 * writes and reads (hardware-decoder limit, debug flag, model paths accepted and not used, last
 * error), and the timeline the app builds: tracks, their clips (resource file, trim range, place on
 * the track, speed, volume), effects (descriptor class, parameters, time range) and names. There is
 * no renderer: previews draw nothing. Media probing, the timeline document (saveToJson/loadFromJson)
 * and export are handed to Java in stubs/com/yy/skymedia/task (SkyTimelineDocument, SkyExportTask),
 * which write the output video from the clips and images with the host's ffmpeg.
 * Built at build time by tools/native-libs.sh into app/target/native (java.library.path of the tests
 * and the start command).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { T_TIMELINE = 1, T_TRACK = 2, T_CLIP = 3, T_EFFECT = 4 };
#define MAX_OBJECTS 65536
#define MAX_CHILDREN 512
#define STATIC_IMAGE_SECONDS 3.0

typedef struct {
    int type;
    char *name;
    jlong owner;
    /* timeline: tracks and effects; track: clips and effects; clip: effects */
    jlong children[MAX_CHILDREN];
    int nchildren;
    jlong effects[64];
    int neffects;
    /* timeline */
    int width, height, scaleMode;
    double frameRate, current;
    /* track */
    int audio, hidden, locked, mute;
    /* clip */
    char *path;
    int clipAudioOnly, isStatic;
    double resDuration, trimBegin, trimEnd, start, speed;
    double volume;
    /* effect */
    char *className, *params;
    double rangeBegin, rangeEnd;
} Obj;

static Obj *objects[MAX_OBJECTS];
static int nextId = 1;

static jint max_hardware_decoders = 3;
static jboolean debug_mode = 0;
static jint last_error = 0;

static Obj *get(jlong id) {
    return (id > 0 && id < MAX_OBJECTS) ? objects[id] : NULL;
}

static jlong create(int type) {
    if (nextId >= MAX_OBJECTS) return 0;
    Obj *o = calloc(1, sizeof(Obj));
    o->type = type;
    o->speed = 1.0;
    o->volume = 1.0;
    o->trimEnd = -1.0;
    o->rangeEnd = -1.0;
    objects[nextId] = o;
    return nextId++;
}

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void set_str(char **field, char *value) {
    free(*field);
    *field = value;
}

static void remove_child(Obj *parent, jlong id) {
    for (int i = 0; parent && i < parent->nchildren; i++) {
        if (parent->children[i] == id) {
            memmove(&parent->children[i], &parent->children[i + 1], (parent->nchildren - i - 1) * sizeof(jlong));
            parent->nchildren--;
            return;
        }
    }
}

static void destroy(jlong id) {
    Obj *o = get(id);
    if (!o) return;
    for (int i = 0; i < o->nchildren; i++) destroy(o->children[i]);
    for (int i = 0; i < o->neffects; i++) destroy(o->effects[i]);
    free(o->name); free(o->path); free(o->className); free(o->params);
    free(o);
    objects[id] = NULL;
}

/* ---- Java objects ---- */

static jobject new_object(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return NULL;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    return init ? (*env)->NewObject(env, c, init) : NULL;
}

static jobject wrap(JNIEnv *env, jlong id) {
    Obj *o = get(id);
    if (!o) return NULL;
    const char *cls = NULL;
    if (o->type == T_TRACK) cls = o->audio ? "com/yy/skymedia/SkyAudioTrack" : "com/yy/skymedia/SkyVideoTrack";
    else if (o->type == T_CLIP) cls = o->clipAudioOnly ? "com/yy/skymedia/SkyAudioClip" : "com/yy/skymedia/SkyVideoClip";
    else if (o->type == T_EFFECT) cls = "com/yy/skymedia/SkyEffect";
    if (!cls) return NULL;
    jobject obj = new_object(env, cls);
    if (!obj) return NULL;
    jclass c = (*env)->GetObjectClass(env, obj);
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, c, "mNativeAddress", "J"), id);
    return obj;
}

static jobjectArray wrap_all(JNIEnv *env, const char *cls, jlong *ids, int n) {
    jobjectArray arr = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, cls), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, arr, i, wrap(env, ids[i]));
    return arr;
}

static jobject time_range(JNIEnv *env, double begin, double end) {
    jclass c = (*env)->FindClass(env, "com/yy/skymedia/SkyTimeRange");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DD)V"), begin, end);
}

static void read_range(JNIEnv *env, jobject range, double *begin, double *end) {
    if (!range) return;
    jclass c = (*env)->GetObjectClass(env, range);
    *begin = (*env)->GetDoubleField(env, range, (*env)->GetFieldID(env, c, "beginTime", "D"));
    *end = (*env)->GetDoubleField(env, range, (*env)->GetFieldID(env, c, "endTime", "D"));
}

/* ---- durations ---- */

static double clip_duration(Obj *c) {
    double end = c->trimEnd;
    if (end < 0) end = c->isStatic ? c->trimBegin + STATIC_IMAGE_SECONDS : c->resDuration;
    double d = (end - c->trimBegin) / (c->speed > 0 ? c->speed : 1.0);
    return d > 0 ? d : 0;
}

static double track_duration(Obj *t) {
    double d = 0;
    for (int i = 0; t && i < t->nchildren; i++) {
        Obj *c = get(t->children[i]);
        if (c && c->start + clip_duration(c) > d) d = c->start + clip_duration(c);
    }
    return d;
}

static double timeline_duration(Obj *tl, int audio) {
    double d = 0;
    for (int i = 0; tl && i < tl->nchildren; i++) {
        Obj *t = get(tl->children[i]);
        if (t && (audio < 0 || t->audio == audio) && track_duration(t) > d) d = track_duration(t);
    }
    return d;
}

/* Re-packs a track's clips one after another from 0, in list order. */
static void pack(Obj *t) {
    double at = 0;
    for (int i = 0; i < t->nchildren; i++) {
        Obj *c = get(t->children[i]);
        c->start = at;
        at += clip_duration(c);
    }
}

/* ---- resources: probed in Java (SkyTimelineDocument.streams) ---- */

static jclass document_class(JNIEnv *env) {
    return (*env)->FindClass(env, "com/yy/skymedia/task/SkyTimelineDocument");
}

/* Takes path, duration, static flag and audio-only flag from a SkyResource object. */
static void read_resource(JNIEnv *env, jobject res, Obj *clip) {
    jclass c = (*env)->GetObjectClass(env, res);
    jstring path = (*env)->CallObjectMethod(env, res, (*env)->GetMethodID(env, c, "getPath", "()Ljava/lang/String;"));
    set_str(&clip->path, path ? dup_jstring(env, path) : strdup(""));
    clip->resDuration = (*env)->CallDoubleMethod(env, res, (*env)->GetMethodID(env, c, "getDuration", "()D"));
    clip->isStatic = (*env)->GetBooleanField(env, res, (*env)->GetFieldID(env, c, "mIsStatic", "Z"));
    jboolean video = (*env)->CallBooleanMethod(env, res, (*env)->GetMethodID(env, c, "hasVideoStream", "()Z"));
    jboolean audio = (*env)->CallBooleanMethod(env, res, (*env)->GetMethodID(env, c, "hasAudioStream", "()Z"));
    clip->clipAudioOnly = audio && !video;
}

static jlong append_clip(JNIEnv *env, jlong trackId, jobject res, jobject range) {
    Obj *t = get(trackId);
    if (!t || !res || t->nchildren >= MAX_CHILDREN) return 0;
    jlong id = create(T_CLIP);
    Obj *c = get(id);
    c->owner = trackId;
    read_resource(env, res, c);
    read_range(env, range, &c->trimBegin, &c->trimEnd);
    c->start = track_duration(t);
    t->children[t->nchildren++] = id;
    return id;
}

static jlong add_effect(JNIEnv *env, jlong ownerId, jobject descriptor) {
    Obj *owner = get(ownerId);
    if (!owner || !descriptor || owner->neffects >= 64) return 0;
    jlong id = create(T_EFFECT);
    Obj *e = get(id);
    e->owner = ownerId;
    jclass c = (*env)->GetObjectClass(env, descriptor);
    e->className = dup_jstring(env, (*env)->GetObjectField(env, descriptor, (*env)->GetFieldID(env, c, "effectClassName", "Ljava/lang/String;")));
    read_range(env, (*env)->GetObjectField(env, descriptor, (*env)->GetFieldID(env, c, "timeRange", "Lcom/yy/skymedia/SkyTimeRange;")), &e->rangeBegin, &e->rangeEnd);
    jobject params = (*env)->GetObjectField(env, descriptor, (*env)->GetFieldID(env, c, "params", "Ljava/util/Map;"));
    if (params) {
        jclass doc = document_class(env);
        jmethodID toJson = (*env)->GetStaticMethodID(env, doc, "toJson", "(Ljava/lang/Object;)Ljava/lang/String;");
        e->params = dup_jstring(env, (*env)->CallStaticObjectMethod(env, doc, toJson, params));
    }
    owner->effects[owner->neffects++] = id;
    return id;
}

static jlong find_by_name(jlong id, const char *name, int type) {
    Obj *o = get(id);
    if (!o) return 0;
    if ((type == 0 || o->type == type) && o->name && strcmp(o->name, name) == 0) return id;
    for (int i = 0; i < o->nchildren; i++) {
        jlong f = find_by_name(o->children[i], name, type);
        if (f) return f;
    }
    for (int i = 0; i < o->neffects; i++) {
        jlong f = find_by_name(o->effects[i], name, type);
        if (f) return f;
    }
    return 0;
}

static jlong find_jname(JNIEnv *env, jlong id, jstring name, int type) {
    char *n = dup_jstring(env, name);
    jlong f = n ? find_by_name(id, n, type) : 0;
    free(n);
    return f;
}

/* ---- SkyApi ---- */

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setVenusSkyModelPaths(JNIEnv *env, jclass cls, jobject paths) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setVenusHairModelPaths(JNIEnv *env, jclass cls, jobject paths) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setVenusSegmentModelPaths(JNIEnv *env, jclass cls, jobject paths) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setVenusClothesModelPaths(JNIEnv *env, jclass cls, jobject paths) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setVenusFaceModelPaths(JNIEnv *env, jclass cls, jobject paths) {}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setMaxNumberOfHardwareDecoder(JNIEnv *env, jclass cls, jint count) {
    max_hardware_decoders = count < 0 ? 0 : count;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_natvie_1setDebugMode(JNIEnv *env, jclass cls, jboolean on) {
    debug_mode = on ? 1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_yy_skymedia_SkyApi_natvie_1getSDKVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyApi_natvie_1getLastError(JNIEnv *env, jclass cls) {
    return last_error;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyApi_native_1setLastError(JNIEnv *env, jclass cls, jint error) {
    last_error = error;
}

JNIEXPORT jstring JNICALL Java_com_yy_skymedia_SkyApi_natvie_1stringFromError(JNIEnv *env, jclass cls, jint error) {
    switch (error) {
        case 0: return (*env)->NewStringUTF(env, "no error");
        case -1: return (*env)->NewStringUTF(env, "export failed");
        case -2: return (*env)->NewStringUTF(env, "cancelled");
        case -3: return (*env)->NewStringUTF(env, "media engine not available");
        default: return (*env)->NewStringUTF(env, "unknown error");
    }
}

/* ---- SkyObject ---- */

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyObject_native_1getObjectType(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->type : 0;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyObject_native_1setName(JNIEnv *env, jobject self, jlong id, jstring name) {
    Obj *o = get(id);
    if (o) set_str(&o->name, dup_jstring(env, name));
}

JNIEXPORT jstring JNICALL Java_com_yy_skymedia_SkyObject_native_1getName(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o && o->name ? (*env)->NewStringUTF(env, o->name) : NULL;
}

/* ---- SkyResource ---- */

JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_SkyResource_native_1getStreams(JNIEnv *env, jobject self, jstring path) {
    jclass doc = document_class(env);
    jmethodID streams = (*env)->GetStaticMethodID(env, doc, "streams", "(Ljava/lang/Object;Ljava/lang/String;)[Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, doc, streams, self, path);
}

JNIEXPORT jstring JNICALL Java_com_yy_skymedia_SkyResource_native_1encodeToGap(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

/* ---- SkyTimeline ---- */

JNIEXPORT jlong JNICALL Java_com_yy_skymedia_SkyTimeline_native_1createTimeLine(JNIEnv *env, jobject self, jstring cachePath,
                                                                              jobject audioParams, jobject videoParams, jobject egl) {
    jlong id = create(T_TIMELINE);
    Obj *tl = get(id);
    tl->width = 720; tl->height = 1280; tl->frameRate = 30.0; tl->scaleMode = 1;
    if (videoParams) {
        jclass c = (*env)->GetObjectClass(env, videoParams);
        tl->width = (*env)->GetIntField(env, videoParams, (*env)->GetFieldID(env, c, "width", "I"));
        tl->height = (*env)->GetIntField(env, videoParams, (*env)->GetFieldID(env, c, "height", "I"));
        tl->frameRate = (*env)->GetDoubleField(env, videoParams, (*env)->GetFieldID(env, c, "frameRate", "D"));
        tl->scaleMode = (*env)->GetIntField(env, videoParams, (*env)->GetFieldID(env, c, "scaleMode", "I"));
    }
    return id;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTimeline_native_1destory(JNIEnv *env, jobject self, jlong id) {
    destroy(id);
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTimeline_native_1seekTo(JNIEnv *env, jobject self, jlong id, jdouble t) {
    Obj *o = get(id);
    if (o) o->current = t < 0 ? 0 : t;
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getCurrentTime(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->current : 0;
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getVideoDuration(JNIEnv *env, jobject self, jlong id) {
    return timeline_duration(get(id), 0);
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getAudioDuration(JNIEnv *env, jobject self, jlong id) {
    return timeline_duration(get(id), 1);
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getDuration(JNIEnv *env, jobject self, jlong id) {
    return timeline_duration(get(id), -1);
}

static jlong append_track(jlong id, int audio) {
    Obj *tl = get(id);
    if (!tl || tl->nchildren >= MAX_CHILDREN) return 0;
    jlong t = create(T_TRACK);
    get(t)->audio = audio;
    get(t)->owner = id;
    tl->children[tl->nchildren++] = t;
    return t;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1appendVideoTrack(JNIEnv *env, jobject self, jlong id) {
    return wrap(env, append_track(id, 0));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1appendAudioTrack(JNIEnv *env, jobject self, jlong id) {
    return wrap(env, append_track(id, 1));
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTimeline_native_1moveTrack(JNIEnv *env, jobject self, jlong id, jlong track, jint to) {
    Obj *tl = get(id);
    if (!tl || to < 0 || to >= tl->nchildren) return JNI_FALSE;
    remove_child(tl, track);
    memmove(&tl->children[to + 1], &tl->children[to], (tl->nchildren - to) * sizeof(jlong));
    tl->children[to] = track;
    tl->nchildren++;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTimeline_native_1removeTrack(JNIEnv *env, jobject self, jlong id, jlong track) {
    remove_child(get(id), track);
    destroy(track);
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1findTrackByName(JNIEnv *env, jobject self, jlong id, jstring name) {
    return wrap(env, find_jname(env, id, name, T_TRACK));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1findClipByName(JNIEnv *env, jobject self, jlong id, jstring name) {
    return wrap(env, find_jname(env, id, name, T_CLIP));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1findObjectByName(JNIEnv *env, jobject self, jlong id, jstring name) {
    return wrap(env, find_jname(env, id, name, 0));
}

JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getTracks(JNIEnv *env, jobject self, jlong id) {
    Obj *tl = get(id);
    return wrap_all(env, "com/yy/skymedia/SkyTrack", tl ? tl->children : NULL, tl ? tl->nchildren : 0);
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getTrackAt(JNIEnv *env, jobject self, jlong id, jint index) {
    Obj *tl = get(id);
    return tl && index >= 0 && index < tl->nchildren ? wrap(env, tl->children[index]) : NULL;
}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyTimeline_native_1numberOfTracks(JNIEnv *env, jobject self, jlong id) {
    Obj *tl = get(id);
    return tl ? tl->nchildren : 0;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1addEffect(JNIEnv *env, jobject self, jlong id, jobject d) {
    return wrap(env, add_effect(env, id, d));
}

JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getEffects(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return wrap_all(env, "com/yy/skymedia/SkyEffect", o ? o->effects : NULL, o ? o->neffects : 0);
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1findEffectByName(JNIEnv *env, jobject self, jlong id, jstring name) {
    return wrap(env, find_jname(env, id, name, T_EFFECT));
}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyTimeline_native_1numberOfEffects(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->neffects : 0;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1findTransitionByName(JNIEnv *env, jobject self, jlong id, jstring name) {
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getAudioParams(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyAudioParams");
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1getVideoParams(JNIEnv *env, jobject self, jlong id) {
    Obj *tl = get(id);
    jobject p = new_object(env, "com/yy/skymedia/SkyVideoParams");
    if (!tl || !p) return p;
    jclass c = (*env)->GetObjectClass(env, p);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "width", "I"), tl->width);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "height", "I"), tl->height);
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, c, "frameRate", "D"), tl->frameRate);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "scaleMode", "I"), tl->scaleMode);
    return p;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTimeline_native_1setVideoParams(JNIEnv *env, jobject self, jlong id, jobject p) {
    Obj *tl = get(id);
    if (!tl || !p) return;
    jclass c = (*env)->GetObjectClass(env, p);
    tl->width = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "width", "I"));
    tl->height = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "height", "I"));
    tl->frameRate = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, c, "frameRate", "D"));
    tl->scaleMode = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "scaleMode", "I"));
}

/*
 * The timeline document: SkyTimelineDocument.parse turns the JSON into records, one array a line:
 * {"video", w, h, fps} / {"track", "video"|"audio", name, hidden, mute} /
 * {"clip", path, trimBegin, trimEnd, start, speed, volume, name}; relative paths are resolved there
 * against the first of paths.
 */
JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTimeline_native_1loadFromJson(JNIEnv *env, jobject self, jlong id, jstring json, jobjectArray paths) {
    Obj *tl = get(id);
    if (!tl) return JNI_FALSE;
    jclass doc = document_class(env);
    jmethodID parse = (*env)->GetStaticMethodID(env, doc, "parse", "(Ljava/lang/String;[Ljava/lang/String;)[[Ljava/lang/String;");
    jobjectArray records = (*env)->CallStaticObjectMethod(env, doc, parse, json, paths);
    if ((*env)->ExceptionCheck(env) || !records) return JNI_FALSE;
    for (int i = 0; i < tl->nchildren; i++) destroy(tl->children[i]);
    tl->nchildren = 0;
    jlong track = 0;
    jsize n = (*env)->GetArrayLength(env, records);
    for (jsize i = 0; i < n; i++) {
        jobjectArray rec = (*env)->GetObjectArrayElement(env, records, i);
        char *f[8] = {0};
        jsize m = (*env)->GetArrayLength(env, rec);
        for (jsize k = 0; k < m && k < 8; k++) f[k] = dup_jstring(env, (*env)->GetObjectArrayElement(env, rec, k));
        if (f[0] && strcmp(f[0], "video") == 0 && m >= 4) {
            tl->width = atoi(f[1]); tl->height = atoi(f[2]); tl->frameRate = atof(f[3]);
        } else if (f[0] && strcmp(f[0], "track") == 0 && m >= 5) {
            track = append_track(id, strcmp(f[1], "audio") == 0);
            Obj *t = get(track);
            if (t) { set_str(&t->name, strdup(f[2])); t->hidden = atoi(f[3]); t->mute = atoi(f[4]); }
        } else if (f[0] && strcmp(f[0], "clip") == 0 && m >= 8 && get(track)) {
            jclass rc = (*env)->FindClass(env, "com/yy/skymedia/SkyResource");
            jobject res = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(Ljava/lang/String;)V"),
                                            (*env)->GetObjectArrayElement(env, rec, 1));
            jlong clip = append_clip(env, track, res, NULL);
            Obj *c = get(clip);
            if (c) {
                c->trimBegin = atof(f[2]); c->trimEnd = atof(f[3]); c->start = atof(f[4]);
                c->speed = atof(f[5]); c->volume = atof(f[6]);
                if (f[7][0]) set_str(&c->name, strdup(f[7]));
            }
        }
        for (int k = 0; k < 8; k++) free(f[k]);
    }
    return JNI_TRUE;
}

static void append(char **buf, size_t *len, size_t *cap, const char *s) {
    size_t n = strlen(s);
    if (*len + n + 1 > *cap) {
        *cap = (*len + n + 1) * 2;
        *buf = realloc(*buf, *cap);
    }
    memcpy(*buf + *len, s, n + 1);
    *len += n;
}

static void append_quoted(char **buf, size_t *len, size_t *cap, const char *s) {
    append(buf, len, cap, "\"");
    char one[8];
    for (const char *p = s ? s : ""; *p; p++) {
        if (*p == '"' || *p == '\\') { one[0] = '\\'; one[1] = *p; one[2] = 0; }
        else if ((unsigned char) *p < 0x20) snprintf(one, sizeof one, "\\u%04x", *p);
        else { one[0] = *p; one[1] = 0; }
        append(buf, len, cap, one);
    }
    append(buf, len, cap, "\"");
}

/* Writes the document SkyTimelineDocument.parse reads back (paths as given, absolute). */
JNIEXPORT jstring JNICALL Java_com_yy_skymedia_SkyTimeline_native_1saveToJson(JNIEnv *env, jobject self, jlong id, jobjectArray paths) {
    Obj *tl = get(id);
    if (!tl) return NULL;
    size_t len = 0, cap = 256;
    char *buf = malloc(cap);
    buf[0] = 0;
    char num[160];
    snprintf(num, sizeof num, "{\"width\":%d,\"height\":%d,\"frameRate\":%g,\"tracks\":[", tl->width, tl->height, tl->frameRate);
    append(&buf, &len, &cap, num);
    for (int i = 0; i < tl->nchildren; i++) {
        Obj *t = get(tl->children[i]);
        append(&buf, &len, &cap, i ? ",{\"type\":" : "{\"type\":");
        append(&buf, &len, &cap, t->audio ? "\"audio\"" : "\"video\"");
        append(&buf, &len, &cap, ",\"name\":");
        append_quoted(&buf, &len, &cap, t->name);
        snprintf(num, sizeof num, ",\"hidden\":%d,\"mute\":%d,\"clips\":[", t->hidden, t->mute);
        append(&buf, &len, &cap, num);
        for (int k = 0; k < t->nchildren; k++) {
            Obj *c = get(t->children[k]);
            append(&buf, &len, &cap, k ? ",{\"path\":" : "{\"path\":");
            append_quoted(&buf, &len, &cap, c->path);
            append(&buf, &len, &cap, ",\"name\":");
            append_quoted(&buf, &len, &cap, c->name);
            snprintf(num, sizeof num, ",\"trimBegin\":%.6f,\"trimEnd\":%.6f,\"start\":%.6f,\"speed\":%.6f,\"volume\":%.6f}",
                     c->trimBegin, c->trimEnd, c->start, c->speed, c->volume);
            append(&buf, &len, &cap, num);
        }
        append(&buf, &len, &cap, "]}");
    }
    append(&buf, &len, &cap, "]}");
    jstring r = (*env)->NewStringUTF(env, buf);
    free(buf);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1openVideoDecoder(JNIEnv *env, jobject self, jlong id, jobject res) {
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTimeline_native_1indexAudio(JNIEnv *env, jobject self, jlong id, jobject res) {
    return NULL;
}

/* ---- SkyTrack ---- */

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1addEffect(JNIEnv *env, jobject self, jlong id, jobject d) {
    return wrap(env, add_effect(env, id, d));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1appendClip(JNIEnv *env, jobject self, jlong id, jobject res) {
    return wrap(env, append_clip(env, id, res, NULL));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1appendTrimClip(JNIEnv *env, jobject self, jlong id, jobject res, jobject range) {
    return wrap(env, append_clip(env, id, res, range));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1findClipByName(JNIEnv *env, jobject self, jlong id, jstring name) {
    return wrap(env, find_jname(env, id, name, T_CLIP));
}

JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_SkyTrack_native_1getClips(JNIEnv *env, jobject self, jlong id) {
    Obj *t = get(id);
    return wrap_all(env, "com/yy/skymedia/SkyClip", t ? t->children : NULL, t ? t->nchildren : 0);
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1getContentTransform(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyTransform2D");
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1getTransform(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyTransform2D");
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1getLayout(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyTrackLayout");
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1getFinalBox(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyTrackBox");
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setContentTransform(JNIEnv *env, jobject self, jlong id, jobject t) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setTransform(JNIEnv *env, jobject self, jlong id, jobject t) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setLayout(JNIEnv *env, jobject self, jlong id, jobject l) {}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyTrack_native_1getDuration(JNIEnv *env, jobject self, jlong id) {
    return track_duration(get(id));
}

JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_SkyTrack_native_1getEffects(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return wrap_all(env, "com/yy/skymedia/SkyEffect", o ? o->effects : NULL, o ? o->neffects : 0);
}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyTrack_native_1numberOfEffects(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->neffects : 0;
}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyTrack_native_1getIndex(JNIEnv *env, jobject self, jlong id) {
    Obj *t = get(id);
    Obj *tl = t ? get(t->owner) : NULL;
    for (int i = 0; tl && i < tl->nchildren; i++) if (tl->children[i] == id) return i;
    return -1;
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyTrack_native_1getVolume(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->volume : 0;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setVolume(JNIEnv *env, jobject self, jlong id, jdouble v) {
    Obj *o = get(id);
    if (o) o->volume = v;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyTrack_native_1hitTest(JNIEnv *env, jobject self, jlong id, jdouble pts) {
    Obj *t = get(id);
    for (int i = 0; t && i < t->nchildren; i++) {
        Obj *c = get(t->children[i]);
        if (pts >= c->start && pts < c->start + clip_duration(c)) return wrap(env, t->children[i]);
    }
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1isAudioTrack(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o && o->audio;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1isVideoTrack(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o && !o->audio;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1isHidden(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o && o->hidden;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1isLocked(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o && o->locked;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1isMute(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o && o->mute;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setHidden(JNIEnv *env, jobject self, jlong id, jboolean b) {
    Obj *o = get(id);
    if (o) o->hidden = b;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setLocked(JNIEnv *env, jobject self, jlong id, jboolean b) {
    Obj *o = get(id);
    if (o) o->locked = b;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1setMute(JNIEnv *env, jobject self, jlong id, jboolean b) {
    Obj *o = get(id);
    if (o) o->mute = b;
}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyTrack_native_1numberOfClips(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->nchildren : 0;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1moveClip(JNIEnv *env, jobject self, jlong id, jlong clip, jint to) {
    Obj *t = get(id);
    if (!t || to < 0 || to >= t->nchildren || !get(clip) || get(clip)->owner != id) return JNI_FALSE;
    remove_child(t, clip);
    memmove(&t->children[to + 1], &t->children[to], (t->nchildren - to) * sizeof(jlong));
    t->children[to] = clip;
    t->nchildren++;
    pack(t);
    return JNI_TRUE;
}

/* Places the clip at pts on the track (the alignment mode is not modelled). */
JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1placeClip(JNIEnv *env, jobject self, jlong id, jlong clip, jdouble pts, jint mode) {
    Obj *c = get(clip);
    if (!c || c->owner != id || pts < 0) return JNI_FALSE;
    c->start = pts;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1placeClip2(JNIEnv *env, jobject self, jlong id, jlong clip, jobject src, jdouble pts, jint mode) {
    Obj *c = get(clip);
    if (!c || c->owner != id || pts < 0) return JNI_FALSE;
    read_range(env, src, &c->trimBegin, &c->trimEnd);
    c->start = pts;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyTrack_native_1removeAllGaps(JNIEnv *env, jobject self, jlong id) {
    Obj *t = get(id);
    if (t) pack(t);
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyTrack_native_1removeClip(JNIEnv *env, jobject self, jlong id, jlong clip, jboolean leaveGap) {
    Obj *t = get(id);
    if (!t || !get(clip) || get(clip)->owner != id) return JNI_FALSE;
    remove_child(t, clip);
    destroy(clip);
    if (!leaveGap) pack(t);
    return JNI_TRUE;
}

/* ---- SkyClip ---- */

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1getResource(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    if (!c) return NULL;
    jclass rc = (*env)->FindClass(env, "com/yy/skymedia/SkyResource");
    return (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(Ljava/lang/String;)V"),
                             (*env)->NewStringUTF(env, c->path ? c->path : ""));
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1getTrimRange(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    return c ? time_range(env, c->trimBegin, c->trimBegin + clip_duration(c) * c->speed) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1getTrackRange(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    return c ? time_range(env, c->start, c->start + clip_duration(c)) : NULL;
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyClip_native_1getSpeed(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    return c ? c->speed : 1.0;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyClip_native_1setSpeed(JNIEnv *env, jobject self, jlong id, jdouble s) {
    Obj *c = get(id);
    if (c && s > 0) c->speed = s;
}

JNIEXPORT jdouble JNICALL Java_com_yy_skymedia_SkyClip_native_1getVolume(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    return c ? c->volume : 0;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyClip_native_1setVolume(JNIEnv *env, jobject self, jlong id, jdouble v) {
    Obj *c = get(id);
    if (c) c->volume = v;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyClip_native_1isVideoClip(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    return c && !c->clipAudioOnly;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyClip_native_1isAudioClip(JNIEnv *env, jobject self, jlong id) {
    Obj *c = get(id);
    return c && c->clipAudioOnly;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1setTransitionBefore(JNIEnv *env, jobject self, jlong id, jobject d) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1setTransitionAfter(JNIEnv *env, jobject self, jlong id, jobject d) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1getTransitionBefore(JNIEnv *env, jobject self, jlong id) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1getTransitionAfter(JNIEnv *env, jobject self, jlong id) { return NULL; }

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyClip_native_1numberOfEffects(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return o ? o->neffects : 0;
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyClip_native_1addEffect(JNIEnv *env, jobject self, jlong id, jobject d) {
    return wrap(env, add_effect(env, id, d));
}

JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_SkyClip_native_1getEffects(JNIEnv *env, jobject self, jlong id) {
    Obj *o = get(id);
    return wrap_all(env, "com/yy/skymedia/SkyEffect", o ? o->effects : NULL, o ? o->neffects : 0);
}

static jboolean update_resource(JNIEnv *env, jlong id, jobject res, jobject range) {
    Obj *c = get(id);
    if (!c || !res) return JNI_FALSE;
    read_resource(env, res, c);
    if (range) read_range(env, range, &c->trimBegin, &c->trimEnd);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyClip_native_1updateResource(JNIEnv *env, jobject self, jlong id, jobject res) {
    return update_resource(env, id, res, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyClip_native_1updateResource2(JNIEnv *env, jobject self, jlong id, jobject res, jobject range) {
    return update_resource(env, id, res, range);
}

/* ---- SkyVideoClip: crop and size are not modelled ---- */

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyVideoClip_native_1getCropRect(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyRect");
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyVideoClip_native_1getCropTransform(JNIEnv *env, jobject self, jlong id) {
    return new_object(env, "com/yy/skymedia/SkyTransform2D");
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyVideoClip_native_1resize(JNIEnv *env, jobject self, jlong id, jint w, jint h, jint mode) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyVideoClip_native_1setCropRect(JNIEnv *env, jobject self, jlong id, jobject r) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyVideoClip_native_1setCropTransform(JNIEnv *env, jobject self, jlong id, jobject t) {}

/* ---- SkyEffect ---- */

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyEffect_native_1getTimeRange(JNIEnv *env, jobject self, jlong id) {
    Obj *e = get(id);
    return e ? time_range(env, e->rangeBegin, e->rangeEnd) : NULL;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyEffect_natvie_1setTimeRange(JNIEnv *env, jobject self, jlong id, jobject range) {
    Obj *e = get(id);
    if (e) read_range(env, range, &e->rangeBegin, &e->rangeEnd);
}

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyEffect_native_1getInputList(JNIEnv *env, jobject self, jlong id) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyEffect_native_1getOFWrapper(JNIEnv *env, jobject self, jlong id) { return NULL; }

JNIEXPORT jstring JNICALL Java_com_yy_skymedia_SkyEffect_native_1getParams(JNIEnv *env, jobject self, jlong id) {
    Obj *e = get(id);
    return e && e->params ? (*env)->NewStringUTF(env, e->params) : NULL;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyEffect_native_1updateParams(JNIEnv *env, jobject self, jlong id, jstring json) {
    Obj *e = get(id);
    if (e) set_str(&e->params, dup_jstring(env, json));
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyEffect_native_1setParamCurve(JNIEnv *env, jobject self, jlong id, jstring key, jobject curve) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyEffect_native_1reload(JNIEnv *env, jobject self, jlong id) {}

JNIEXPORT jint JNICALL Java_com_yy_skymedia_SkyEffect_native_1getIndex(JNIEnv *env, jobject self, jlong id) {
    Obj *e = get(id);
    Obj *o = e ? get(e->owner) : NULL;
    for (int i = 0; o && i < o->neffects; i++) if (o->effects[i] == id) return i;
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_yy_skymedia_SkyEffect_native_1moveToIndex(JNIEnv *env, jobject self, jlong id, jint to) {
    Obj *e = get(id);
    Obj *o = e ? get(e->owner) : NULL;
    if (!o || to < 0 || to >= o->neffects) return JNI_FALSE;
    int from = 0;
    while (o->effects[from] != id) from++;
    memmove(&o->effects[from], &o->effects[from + 1], (o->neffects - from - 1) * sizeof(jlong));
    memmove(&o->effects[to + 1], &o->effects[to], (o->neffects - 1 - to) * sizeof(jlong));
    o->effects[to] = id;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyEffect_native_1removeFromOwner(JNIEnv *env, jobject self, jlong id) {
    Obj *e = get(id);
    Obj *o = e ? get(e->owner) : NULL;
    for (int i = 0; o && i < o->neffects; i++) {
        if (o->effects[i] == id) {
            memmove(&o->effects[i], &o->effects[i + 1], (o->neffects - i - 1) * sizeof(jlong));
            o->neffects--;
            break;
        }
    }
    destroy(id);
}

/* ---- SkyFactory ---- */

JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyFactory_findTimeline(JNIEnv *env, jclass cls, jlong id) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyFactory_findTrack(JNIEnv *env, jclass cls, jlong id) { return get(id) && get(id)->type == T_TRACK ? wrap(env, id) : NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyFactory_findClip(JNIEnv *env, jclass cls, jlong id) { return get(id) && get(id)->type == T_CLIP ? wrap(env, id) : NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyFactory_findEffect(JNIEnv *env, jclass cls, jlong id) { return get(id) && get(id)->type == T_EFFECT ? wrap(env, id) : NULL; }
JNIEXPORT jobject JNICALL Java_com_yy_skymedia_SkyFactory_findTransition(JNIEnv *env, jclass cls, jlong id) { return NULL; }

/* ---- SkyMediaPlayer: no renderer; the frames stay blank ---- */

JNIEXPORT jlong JNICALL Java_com_yy_skymedia_SkyMediaPlayer_native_1createRenderer(JNIEnv *env, jobject self, jlong timeline, jdouble fps, jint state) {
    return timeline;
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyMediaPlayer_native_1renderFrame(JNIEnv *env, jobject self, jlong r, jint w, jint h, jdouble dt) {
    Obj *tl = get(r);
    if (tl && tl->type == T_TIMELINE) {
        double d = timeline_duration(tl, -1);
        tl->current = d > 0 && tl->current + dt < d ? tl->current + dt : tl->current;
    }
}

JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyMediaPlayer_native_1destoryRenderer(JNIEnv *env, jobject self, jlong r) {}
JNIEXPORT void JNICALL Java_com_yy_skymedia_SkyMediaPlayer_native_1renderSetState(JNIEnv *env, jobject self, jlong r, jint state) {}

/*
 * ---- export (stubs/com/yy/skymedia/task/SkyExportTask) ----
 * The output plan: {"video", w, h, fps, duration} then one {"clip", path, trimBegin, duration,
 * start, static, audioOnly, volume} per clip of the visible video tracks (bottom track first) and of
 * the unmuted audio tracks ({"audio", ...} with the same fields).
 */
JNIEXPORT jobjectArray JNICALL Java_com_yy_skymedia_task_SkyExportTask_native_1exportPlan(JNIEnv *env, jclass cls, jlong id) {
    Obj *tl = get(id);
    jclass strArr = (*env)->FindClass(env, "[Ljava/lang/String;");
    int n = 1;
    for (int i = 0; tl && i < tl->nchildren; i++) n += get(tl->children[i])->nchildren;
    jobjectArray plan = (*env)->NewObjectArray(env, tl ? n : 0, strArr, NULL);
    if (!tl) return plan;
    jclass str = (*env)->FindClass(env, "java/lang/String");
    char v[8][64];
    snprintf(v[0], 64, "%d", tl->width); snprintf(v[1], 64, "%d", tl->height);
    snprintf(v[2], 64, "%g", tl->frameRate); snprintf(v[3], 64, "%.6f", timeline_duration(tl, 0));
    jobjectArray head = (*env)->NewObjectArray(env, 5, str, NULL);
    (*env)->SetObjectArrayElement(env, head, 0, (*env)->NewStringUTF(env, "video"));
    for (int k = 0; k < 4; k++) (*env)->SetObjectArrayElement(env, head, k + 1, (*env)->NewStringUTF(env, v[k]));
    (*env)->SetObjectArrayElement(env, plan, 0, head);
    int at = 1;
    for (int i = 0; i < tl->nchildren; i++) {
        Obj *t = get(tl->children[i]);
        if ((!t->audio && t->hidden) || (t->audio && t->mute)) continue;
        for (int k = 0; k < t->nchildren; k++) {
            Obj *c = get(t->children[k]);
            jobjectArray rec = (*env)->NewObjectArray(env, 8, str, NULL);
            (*env)->SetObjectArrayElement(env, rec, 0, (*env)->NewStringUTF(env, t->audio ? "audio" : "clip"));
            (*env)->SetObjectArrayElement(env, rec, 1, (*env)->NewStringUTF(env, c->path ? c->path : ""));
            snprintf(v[0], 64, "%.6f", c->trimBegin); snprintf(v[1], 64, "%.6f", clip_duration(c));
            snprintf(v[2], 64, "%.6f", c->start); snprintf(v[3], 64, "%d", c->isStatic);
            snprintf(v[4], 64, "%d", c->clipAudioOnly); snprintf(v[5], 64, "%.6f", t->mute ? 0.0 : c->volume * t->volume);
            for (int f = 0; f < 6; f++) (*env)->SetObjectArrayElement(env, rec, f + 2, (*env)->NewStringUTF(env, v[f]));
            (*env)->SetObjectArrayElement(env, plan, at++, rec);
        }
    }
    return plan;
}
