/* Stand-in for the native video engine libmix (a renderer, not rebuilt): see README.
 * Handles are allocations holding what the Java side passed. A player keeps its state, takes size and
 * duration from the window, and runs a clock thread that moves the position while playing and calls
 * the RenderCallback. Captures, extractions, covers and combines write a small descriptor
 * ("MIX width height duration") when their inputs exist and fail when not; nothing is decoded or
 * drawn. Times are in ms; curPosition answers in ns (MagicPreview divides it by 1,000,000). */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define F(cls, ret, name) JNIEXPORT ret JNICALL Java_com_galnetra_magic_##cls##_##name
#define FRAME 40 /* ms: one frame at 25 fps */
#define ITEMS 256

/* a view, layout, crop, filter, rotation, audio, subtitle or window; kids: filters, or a window's views */
typedef struct { jlong id, n[17]; double f[4]; char *s[5]; jlong *kids; int nkids; } Rec;
typedef struct { jlong id; int kind; float volume; } Item; /* kind: 0 audio, 1 subtitle, 2 media view */
typedef struct {
    jobject cb;
    jlong width, height, duration, pos, last;
    int state, loop, quit, nitems; /* state: 0 stopped, 1 playing, 2 paused */
    Item items[ITEMS];
    pthread_t clock;
} Player;

static JavaVM *vm;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *reserved) { vm = v; return JNI_VERSION_1_6; }

static char *str(JNIEnv *e, jstring j) {
    if (!j) return NULL;
    const char *c = (*e)->GetStringUTFChars(e, j, NULL);
    char *s = strdup(c);
    (*e)->ReleaseStringUTFChars(e, j, c);
    return s;
}
static void setstr(char **at, char *s) { free(*at); *at = s; }
static int exists(const char *path) { return path && access(path, F_OK) == 0; }
static jlong now(void) { struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t); return t.tv_sec * 1000LL + t.tv_nsec / 1000000; }

static Rec *rec(jlong id) { Rec *r = calloc(1, sizeof(Rec)); r->id = id; return r; }
static jlong four(Rec *r, double a, double b, double c, double d) { r->f[0] = a; r->f[1] = b; r->f[2] = c; r->f[3] = d; return (jlong)r; }
static void unrec(jlong h) {
    Rec *r = (Rec *)h;
    if (!r) return;
    for (int i = 0; i < 5; i++) free(r->s[i]);
    free(r->kids);
    free(r);
}
static void setkids(JNIEnv *e, Rec *r, jlongArray a) {
    if (!r) return;
    free(r->kids);
    r->kids = NULL;
    r->nkids = a ? (*e)->GetArrayLength(e, a) : 0;
    if (r->nkids) {
        r->kids = malloc(r->nkids * sizeof(jlong));
        (*e)->GetLongArrayRegion(e, a, 0, r->nkids, r->kids);
    }
}
static void addkid(Rec *r, jlong k) {
    if (!r) return;
    r->kids = realloc(r->kids, (r->nkids + 1) * sizeof(jlong));
    r->kids[r->nkids++] = k;
}
static void delkid(Rec *r, jlong k) {
    for (int i = 0; r && i < r->nkids; i++)
        if (r->kids[i] == k) { memmove(r->kids + i, r->kids + i + 1, (--r->nkids - i) * sizeof(jlong)); return; }
}

/* ---- files: the stand-in's own outputs say what they hold; of other files it knows only that they exist */
static int put(JNIEnv *e, jstring out, jlong w, jlong h, jlong d) {
    char *path = str(e, out);
    FILE *f = path ? fopen(path, "w") : NULL;
    free(path);
    if (!f) return 0;
    fprintf(f, "MIX %lld %lld %lld\n", (long long)w, (long long)h, (long long)d);
    return fclose(f) == 0;
}
static int job(JNIEnv *e, jstring in, jstring out, jlong w, jlong h, jlong d) {
    char *i = str(e, in);
    int ok = exists(i) && put(e, out, w, h, d);
    free(i);
    return ok;
}
static void probe(JNIEnv *e, jstring path, long long v[3]) { /* width, height, duration (-1: missing) */
    char *p = str(e, path);
    FILE *f = p ? fopen(p, "r") : NULL;
    free(p);
    v[0] = v[1] = 0; v[2] = f ? 0 : -1;
    if (f && fscanf(f, "MIX %lld %lld %lld", v, v + 1, v + 2) != 3) v[0] = v[1] = v[2] = 0;
    if (f) fclose(f);
}
static Rec *window(JNIEnv *e, jobject w) {
    return (Rec *)(*e)->GetLongField(e, w, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, w), "mNativeObject", "J"));
}
static int inputs(Rec *w) { /* every media view's file exists */
    for (int i = 0; i < w->nkids; i++) if (!exists(((Rec *)w->kids[i])->s[0])) return 0;
    return 1;
}

/* ---- small records */
#define RELEASE(cls) F(cls, void, nativeRelease)(JNIEnv *e, jobject o, jlong h) { unrec(h); }
RELEASE(view_MCrop) RELEASE(view_MLayout) RELEASE(view_MFilter) RELEASE(view_Rotation)
RELEASE(view_MMixSubtitleView) RELEASE(MAudio) RELEASE(MWindow)
F(view_MCrop, jlong, createNativeObject)(JNIEnv *e, jobject o, jint x, jint y, jint w, jint h) { return four(rec(0), x, y, w, h); }
F(view_MCrop, void, resetCrop)(JNIEnv *e, jobject o, jlong r, jint x, jint y, jint w, jint h) { four((Rec *)r, x, y, w, h); }
F(view_MLayout, jlong, createNativeObject)(JNIEnv *e, jobject o, jfloat x, jfloat y, jfloat w, jfloat h) { return four(rec(0), x, y, w, h); }
F(view_Rotation, jlong, createNativeObject)(JNIEnv *e, jobject o, jfloat degree) { return four(rec(0), degree, 0, 0, 0); }
F(view_MFilter, jlong, createNativeObject)(JNIEnv *e, jobject o, jstring name, jfloat intensity) {
    Rec *r = rec(0);
    r->s[0] = str(e, name);
    return four(r, intensity, 0, 0, 0);
}
F(view_MMixSubtitleView, jlong, createNativeObject)(JNIEnv *e, jobject o, jlong id, jstring text) {
    Rec *r = rec(id);
    r->s[0] = str(e, text);
    return (jlong)r;
}
F(MAudio, jlong, createNativeObject)(JNIEnv *e, jobject o, jlong id, jstring url, jfloat volume) {
    Rec *r = rec(id);
    r->s[0] = str(e, url);
    return four(r, volume, 0, 0, 0);
}
F(MWindow, jlong, createNativeObject)(JNIEnv *e, jobject o, jint w, jint h, jlong duration, jlongArray views) {
    Rec *r = rec(0);
    r->n[0] = w; r->n[1] = h; r->n[2] = duration;
    setkids(e, r, views);
    return (jlong)r;
}

/* ---- MMediaView: n[] 0 type, 1 cutStart, 2 cutEnd, 3 mediaDuration, 4 attach, 5 detach, 6 layout, 7 crop,
 * 8 rotation, 9 tail, 10 fadeIn, 11 fadeOut, 12 repeat, 13 showDuration, 14 zIndex, 15 mirrorX, 16 mirrorY;
 * s[] 0 mediaUrl, 1 scaleType, 2 bgColor, 3 sourceContent, 4 blendMode */
#define MV(ret, name) F(view_MMediaView, ret, name)
MV(jlong, createMMediaView)(JNIEnv *e, jobject o, jlong viewId, jint type, jlong cutStart, jlong cutEnd, jlong mediaDuration,
        jlong attach, jlong detach, jstring url, jlong layout, jlongArray filters, jlong crop, jlong rotation, jboolean tail,
        jlong fadeIn, jlong fadeOut, jstring scaleType, jstring bgColor, jboolean repeat, jstring source, jlong showDuration,
        jint zIndex, jboolean mirrorX, jboolean mirrorY, jstring blendMode) {
    Rec *r = rec(viewId);
    jlong n[] = {type, cutStart, cutEnd, mediaDuration, attach, detach, layout, crop, rotation, tail, fadeIn, fadeOut,
                 repeat, showDuration, zIndex, mirrorX, mirrorY};
    jstring s[] = {url, scaleType, bgColor, source, blendMode};
    memcpy(r->n, n, sizeof n);
    for (int i = 0; i < 5; i++) r->s[i] = str(e, s[i]);
    setkids(e, r, filters);
    return (jlong)r;
}
#define SETN(name, i, T) MV(void, name)(JNIEnv *e, jobject o, jlong h, jint t, T v) { ((Rec *)h)->n[i] = v; }
#define SETS(name, i) MV(void, name)(JNIEnv *e, jobject o, jlong h, jint t, jstring v) { setstr(&((Rec *)h)->s[i], str(e, v)); }
SETN(setNativeCutStartTs, 1, jlong) SETN(setNativeCutEndTs, 2, jlong) SETN(setNativeMediaDuration, 3, jlong)
SETN(setNativeAttachTime, 4, jlong) SETN(setNativeDetachTime, 5, jlong) SETN(setLayout, 6, jlong) SETN(setCrop, 7, jlong)
SETN(setRotation, 8, jlong) SETN(setNativeTail, 9, jboolean) SETN(setVideoFadeInDuration, 10, jlong)
SETN(setVideoFadeOutDuration, 11, jlong) SETN(setRepeat, 12, jboolean) SETN(setShowDuration, 13, jlong)
SETN(setzIndex, 14, jint) SETN(setMirrorX, 15, jboolean) SETN(setMirrorY, 16, jboolean)
SETS(setNativeMediaUrl, 0) SETS(setScaleType, 1) SETS(setBgColor, 2) SETS(setSourceContent, 3) SETS(setBlendMode, 4)
MV(void, setViewId)(JNIEnv *e, jobject o, jlong h, jint t, jlong v) { ((Rec *)h)->id = v; }
MV(void, setFilters)(JNIEnv *e, jobject o, jlong h, jint t, jlongArray v) { setkids(e, (Rec *)h, v); }
MV(void, clearFilters)(JNIEnv *e, jobject o, jlong h, jint t) { setkids(e, (Rec *)h, NULL); }
MV(void, addFilter)(JNIEnv *e, jobject o, jlong h, jint t, jlong v) { addkid((Rec *)h, v); }
MV(void, removeFilter)(JNIEnv *e, jobject o, jlong h, jint t, jlong v) { delkid((Rec *)h, v); }
MV(void, nativeRelease)(JNIEnv *e, jobject o, jlong h, jint t) { unrec(h); }

/* ---- MagicPreview */
#define MP(ret, name) F(MagicPreview, ret, name)
#define P ((Player *)h)
#define LOCKED(...) { pthread_mutex_lock(&mu); __VA_ARGS__; pthread_mutex_unlock(&mu); }
static void call(JNIEnv *e, jobject cb, const char *method) {
    if (cb) (*e)->CallVoidMethod(e, cb, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), method, "()V"));
}
static void load(Player *p, jlong win) {
    Rec *w = (Rec *)win;
    p->width = w->n[0]; p->height = w->n[1]; p->duration = w->n[2];
    p->pos = 0; p->state = 0;
}
static void *tick(void *arg) { /* the player's clock: at the end it stops (or loops) and calls onStop */
    Player *p = arg;
    JNIEnv *e;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&e, NULL);
    while (!p->quit) {
        usleep(5000);
        jobject cb = NULL;
        LOCKED(jlong t = now();
               if (p->state == 1 && (p->pos += t - p->last) >= p->duration) {
                   if (p->loop) p->pos = 0;
                   else { p->pos = p->duration; p->state = 0; cb = p->cb ? (*e)->NewLocalRef(e, p->cb) : NULL; }
               }
               p->last = t)
        if (cb) { call(e, cb, "onStop"); (*e)->ExceptionClear(e); (*e)->DeleteLocalRef(e, cb); }
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}
MP(jlong, init)(JNIEnv *e, jobject o, jobject surface, jlong win, jint vw, jint vh, jobject cb) {
    Player *p = calloc(1, sizeof(Player));
    load(p, win);
    p->cb = cb ? (*e)->NewGlobalRef(e, cb) : NULL;
    pthread_create(&p->clock, NULL, tick, p);
    return (jlong)p;
}
MP(void, reset)(JNIEnv *e, jobject o, jobject surface, jlong h, jlong ptr, jlong win, jint vw, jint vh, jobject cb) {
    LOCKED(load(P, win);
           if (cb) { if (P->cb) (*e)->DeleteGlobalRef(e, P->cb); P->cb = (*e)->NewGlobalRef(e, cb); })
}
MP(void, release)(JNIEnv *e, jobject o, jlong h) {
    P->quit = 1;
    pthread_join(P->clock, NULL);
    if (P->cb) (*e)->DeleteGlobalRef(e, P->cb);
    free(P);
}
MP(void, play)(JNIEnv *e, jobject o, jlong h, jboolean loop) {
    LOCKED(P->loop = loop; if (P->pos >= P->duration) P->pos = 0; P->state = 1; P->last = now())
    call(e, P->cb, "onPlay");
}
MP(void, pause)(JNIEnv *e, jobject o, jlong h) {
    int was;
    LOCKED(was = P->state == 1; if (was) P->state = 2)
    if (was) call(e, P->cb, "onPause");
}
MP(void, stop)(JNIEnv *e, jobject o, jlong h) { LOCKED(P->state = 0; P->pos = 0) }
MP(void, seek)(JNIEnv *e, jobject o, jlong h, jlong t) { LOCKED(P->pos = t < 0 ? 0 : t > P->duration ? P->duration : t) }
MP(void, nextFrame)(JNIEnv *e, jobject o, jlong h) { LOCKED(P->pos = P->pos + FRAME > P->duration ? P->duration : P->pos + FRAME) }
MP(void, preFrame)(JNIEnv *e, jobject o, jlong h) { LOCKED(P->pos = P->pos < FRAME ? 0 : P->pos - FRAME) }
MP(jlong, totalDuration)(JNIEnv *e, jobject o, jlong h) { return P->duration; }
MP(jlong, curPosition)(JNIEnv *e, jobject o, jlong h) { return P->pos * 1000000; }
MP(jint, status)(JNIEnv *e, jobject o, jlong h) { return P->state; }
/* only drawing would change: nothing to keep */
MP(void, refresh)(JNIEnv *e, jobject o, jlong h) {}
MP(void, resetSurface)(JNIEnv *e, jobject o, jobject surface, jlong h, jint vw, jint vh) {}
MP(void, resetSubtitles)(JNIEnv *e, jobject o, jlong h, jlong win) {}
MP(void, resetSvgSubtitles)(JNIEnv *e, jobject o, jlong h, jlong win) {}

/* the player keeps its audios, subtitles and media views by id (their Java objects may go away) */
static void item(Player *p, int kind, jlong r, int del) {
    jlong id = ((Rec *)r)->id;
    int i = 0;
    pthread_mutex_lock(&mu);
    while (i < p->nitems && (p->items[i].kind != kind || p->items[i].id != id)) i++;
    if (del) { if (i < p->nitems) p->items[i] = p->items[--p->nitems]; }
    else if (i == p->nitems && i < ITEMS) p->items[p->nitems++] = (Item){id, kind, 1};
    pthread_mutex_unlock(&mu);
}
#define PUT(name, kind) MP(void, name)(JNIEnv *e, jobject o, jlong h, jlong win, jlong r) { item(P, kind, r, 0); }
#define DEL(name, kind) MP(void, name)(JNIEnv *e, jobject o, jlong h, jlong r) { item(P, kind, r, 1); }
PUT(addAudio, 0) PUT(setAudio, 0) DEL(delAudio, 0)
PUT(addMixSubtitleView, 1) PUT(setMixSubtitleView, 1) DEL(delMixSubtitleView, 1)
PUT(addAttachMediaView, 2) PUT(setAttachMediaView, 2) DEL(delAttachMediaView, 2)
MP(void, setVolume)(JNIEnv *e, jobject o, jlong h, jlongArray ids, jfloatArray volumes) {
    int n = (*e)->GetArrayLength(e, ids);
    jlong *id = (*e)->GetLongArrayElements(e, ids, NULL);
    jfloat *v = (*e)->GetFloatArrayElements(e, volumes, NULL);
    LOCKED(for (int k = 0; k < n; k++) for (int i = 0; i < P->nitems; i++) if (P->items[i].id == id[k]) P->items[i].volume = v[k])
    (*e)->ReleaseLongArrayElements(e, ids, id, JNI_ABORT);
    (*e)->ReleaseFloatArrayElements(e, volumes, v, JNI_ABORT);
}

/* ---- MagicCombine: progress in steps of 10 through the registered callback, stopping once cancelled */
F(MagicCombine, jint, combine)(JNIEnv *e, jobject self, jobject win, jstring out, jboolean hwCodec) {
    jclass k = (*e)->GetObjectClass(e, self);
    jfieldID cancelled = (*e)->GetFieldID(e, k, "cancelled", "Z");
    jfieldID callback = (*e)->GetFieldID(e, k, "progressCallback", "Lcom/galnetra/magic/MagicCombine$ProgressCallback;");
    Rec *w = window(e, win);
    if (!inputs(w)) return 1;
    for (int p = 0; p <= 100; p += 10) {
        if ((*e)->GetBooleanField(e, self, cancelled)) return 2;
        jobject cb = (*e)->GetObjectField(e, self, callback);
        if (cb) (*e)->CallVoidMethod(e, cb, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), "onProgress", "(I)V"), p);
        if ((*e)->ExceptionCheck(e)) return 1;
        usleep(20000);
    }
    return put(e, out, w->n[0], w->n[1], w->n[2]) ? 0 : 1;
}

/* ---- MagicJni */
#define MJ(ret, name) F(MagicJni, ret, name)
MJ(jobject, getMediaInfo)(JNIEnv *e, jclass c, jstring path) {
    long long v[3];
    probe(e, path, v);
    jclass k = (*e)->FindClass(e, "com/galnetra/magic/MediaInfo");
    return (*e)->NewObject(e, k, (*e)->GetMethodID(e, k, "<init>", "(IIJIZI)V"), (jint)v[0], (jint)v[1], (jlong)v[2], 0, JNI_FALSE, 0);
}
MJ(jlong, getMediaDuration)(JNIEnv *e, jclass c, jstring path) { long long v[3]; probe(e, path, v); return v[2]; }
/* decoding, fonts and the engine's own log: only decoding, drawing and logging would use them */
MJ(void, initMix)(JNIEnv *e, jclass c, jboolean hw) {}
MJ(void, initCLog)(JNIEnv *e, jclass c, jstring dir, jstring suffix, jstring crash) {}
MJ(void, setFontMap)(JNIEnv *e, jclass c, jobjectArray names, jobjectArray paths) {}
MJ(jboolean, captureFrame__Ljava_lang_String_2Ljava_lang_String_2JIIII)(JNIEnv *e, jclass c, jstring media, jstring pic,
        jlong position, jint x, jint y, jint w, jint h) {
    return job(e, media, pic, w, h, 0);
}
MJ(jboolean, captureFrame__Lcom_galnetra_magic_MWindow_2Ljava_lang_String_2J)(JNIEnv *e, jclass c, jobject win, jstring out, jlong t) {
    Rec *w = window(e, win);
    return inputs(w) && put(e, out, w->n[0], w->n[1], 0);
}
MJ(jboolean, extractAudio)(JNIEnv *e, jclass c, jstring video, jstring out, jlong start, jlong end) {
    return job(e, video, out, 0, 0, end - start);
}
MJ(jboolean, captureSvgImage)(JNIEnv *e, jclass c, jstring svg, jstring out, jlong seekTime) {
    return svg && (*e)->GetStringUTFLength(e, svg) > 0 && put(e, out, 0, 0, 0);
}
/* levels without decoding: per 4 KiB block, the bytes' mean distance from 128 as 0..1; null when missing */
MJ(jdoubleArray, getVolumes)(JNIEnv *e, jclass c, jstring path) {
    char *p = str(e, path);
    FILE *f = p ? fopen(p, "rb") : NULL;
    free(p);
    if (!f) return NULL;
    unsigned char b[4096];
    double *levels = NULL;
    size_t got;
    int n = 0;
    while ((got = fread(b, 1, sizeof b, f)) > 0) {
        double sum = 0;
        for (size_t i = 0; i < got; i++) sum += abs(b[i] - 128);
        levels = realloc(levels, (n + 1) * sizeof(double));
        levels[n++] = sum / got / 128;
    }
    fclose(f);
    jdoubleArray a = (*e)->NewDoubleArray(e, n);
    (*e)->SetDoubleArrayRegion(e, a, 0, n, levels);
    free(levels);
    return a;
}
