/* Stand-in for ijkplayer's player library (libijkplayer.so), a media engine: the natives of
 * IjkMediaPlayer drive a play engine (mediaengine.h) that decodes and draws nothing. Given a
 * source that exists (a path or URL, or the "ijkio:androidio" media data source when it gives
 * bytes), it reports through IjkMediaPlayer.postEventFromNative, from its own thread, the video
 * size (MEDIA_SET_VIDEO_SIZE 5, 1280x720) and prepared (MEDIA_PREPARED 1; the duration is the MP4
 * header's, else 60 s); once started the first frame (MEDIA_INFO 200 with
 * MEDIA_INFO_VIDEO_RENDERING_START 3, then MEDIA_INFO_AUDIO_RENDERING_START 10002), seek completed
 * (MEDIA_SEEK_COMPLETE 4) and completion (MEDIA_PLAYBACK_COMPLETE 2); a source that doesn't exist
 * gives MEDIA_ERROR 100 (MEDIA_ERROR_IJK_PLAYER -10000, with the error as extra). Position and
 * duration come from the engine's clock; option "ss" (ms) is the start position, property 10003
 * the play rate. */
#include "mediaengine.h"

#define IJK(name) Java_tv_danmaku_ijk_media_player_IjkMediaPlayer_##name

typedef struct {
    jclass cls;
    jmethodID post;
    jobject data_source_owner;  /* the IjkMediaPlayer, for its media data source */
    jfieldID data_source;
    char *url;
} Source;

static jfieldID native_field;

static Engine *engine_of(JNIEnv *env, jobject thiz) {
    return (Engine *) (intptr_t) (*env)->GetLongField(env, thiz, native_field);
}

/* Calls on a released player do nothing. */
#define WITH_ENGINE(call) do { Engine *e = engine_of(env, thiz); if (e != NULL) call; } while (0)

static void post(Engine *e, JNIEnv *env, int what, int arg1, int arg2) {
    Source *s = e->source;
    (*env)->CallStaticVoidMethod(env, s->cls, s->post, e->self, what, arg1, arg2, NULL);
}

static void ijk_emit(Engine *e, JNIEnv *env, const Event *ev) {
    switch (ev->type) {
        case EV_VIDEO_SIZE: post(e, env, 5, ENGINE_VIDEO_WIDTH, ENGINE_VIDEO_HEIGHT); break;
        case EV_PREPARED: post(e, env, 1, 0, 0); break;
        case EV_FIRST_FRAME: post(e, env, 200, 3, 0); post(e, env, 200, 10002, 0); break;
        case EV_SEEK_DONE: post(e, env, 4, 0, 0); break;
        case EV_COMPLETED: post(e, env, 2, 0, 0); break;
        case EV_ERROR: post(e, env, 100, -10000, ev->arg1); break;
        default: break;
    }
}

/* Reads the first bytes of the player's IMediaDataSource. */
static int open_data_source(JNIEnv *env, Source *s, long long *duration) {
    jobject source = (*env)->GetObjectField(env, s->data_source_owner, s->data_source);
    if (source == NULL) return -ENOENT;
    jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, source), "readAt", "(J[BII)I");
    jbyteArray bytes = (*env)->NewByteArray(env, ENGINE_HEAD_BYTES);
    int got = (*env)->CallIntMethod(env, source, read, (jlong) 0, bytes, 0, ENGINE_HEAD_BYTES);
    if ((*env)->ExceptionCheck(env) || got < 0) return -EIO;
    jbyte *head = (*env)->GetByteArrayElements(env, bytes, NULL);
    *duration = mp4_duration((unsigned char *) head, got);
    (*env)->ReleaseByteArrayElements(env, bytes, head, JNI_ABORT);
    return 0;
}

static int ijk_open(Engine *e, JNIEnv *env, long long *duration) {
    Source *s = e->source;
    pthread_mutex_lock(&e->lock);  /* a reset may drop the source meanwhile: work on a copy */
    char *url = s->url != NULL ? strdup(s->url) : NULL;
    pthread_mutex_unlock(&e->lock);
    int status = 0;
    int ret = url == NULL ? -ENOENT
            : strcmp(url, "ijkio:androidio") == 0 ? open_data_source(env, s, duration) : check_url(url, duration, &status);
    free(url);
    return ret;
}

static void ijk_cleanup(Engine *e, JNIEnv *env) {
    Source *s = e->source;
    (*env)->DeleteGlobalRef(env, s->cls);
    (*env)->DeleteGlobalRef(env, s->data_source_owner);
    free(s->url);
    free(s);
}

JNIEXPORT void JNICALL IJK(native_1setup)(JNIEnv *env, jobject thiz, jobject weak_this) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    native_field = (*env)->GetFieldID(env, cls, "mNativeMediaPlayer", "J");
    Source *s = calloc(1, sizeof(Source));
    s->cls = (*env)->NewGlobalRef(env, cls);
    s->post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    s->data_source_owner = (*env)->NewGlobalRef(env, thiz);
    s->data_source = (*env)->GetFieldID(env, cls, "mMediaDataSource", "Ltv/danmaku/ijk/media/player/misc/IMediaDataSource;");
    Engine *e = engine_create(env, weak_this);
    e->source = s;
    e->emit = ijk_emit;
    e->open = ijk_open;
    e->cleanup = ijk_cleanup;
    (*env)->SetLongField(env, thiz, native_field, (jlong) (intptr_t) e);
}

JNIEXPORT void JNICALL IJK(native_1setLogLevel)(JNIEnv *env, jclass clazz, jint level) {}
JNIEXPORT void JNICALL IJK(_1setOption)(JNIEnv *env, jobject thiz, jint category, jstring name, jstring value) {}

JNIEXPORT void JNICALL IJK(_1setOptionLong)(JNIEnv *env, jobject thiz, jint category, jstring name, jlong value) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    if (category == 4 && strcmp(chars, "ss") == 0) WITH_ENGINE(engine_set_start(e, value));
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

JNIEXPORT void JNICALL IJK(_1setPropertyFloat)(JNIEnv *env, jobject thiz, jint property, jfloat value) {
    if (property == 10003) WITH_ENGINE(engine_set_speed(e, value));
}

JNIEXPORT void JNICALL IJK(_1setDataSource)(JNIEnv *env, jobject thiz, jstring path) {
    Engine *e = engine_of(env, thiz);
    if (e == NULL) return;
    Source *s = e->source;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&e->lock);
    free(s->url);
    s->url = strdup(chars);
    pthread_mutex_unlock(&e->lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL IJK(_1prepareAsync)(JNIEnv *env, jobject thiz) { WITH_ENGINE(engine_prepare(e)); }
JNIEXPORT void JNICALL IJK(_1start)(JNIEnv *env, jobject thiz) { WITH_ENGINE(engine_start(e)); }
JNIEXPORT void JNICALL IJK(_1pause)(JNIEnv *env, jobject thiz) { WITH_ENGINE(engine_pause(e)); }
JNIEXPORT void JNICALL IJK(_1stop)(JNIEnv *env, jobject thiz) { WITH_ENGINE(engine_stop(e)); }
JNIEXPORT void JNICALL IJK(_1seekTo)(JNIEnv *env, jobject thiz, jlong msec) { WITH_ENGINE(engine_seek(e, msec)); }

JNIEXPORT void JNICALL IJK(_1reset)(JNIEnv *env, jobject thiz) {
    Engine *e = engine_of(env, thiz);
    if (e == NULL) return;
    engine_reset(e);
    pthread_mutex_lock(&e->lock);
    free(((Source *) e->source)->url);
    ((Source *) e->source)->url = NULL;
    pthread_mutex_unlock(&e->lock);
}

/* The engine's thread frees the engine once it has stopped. */
JNIEXPORT void JNICALL IJK(_1release)(JNIEnv *env, jobject thiz) {
    WITH_ENGINE(engine_release(e));
    (*env)->SetLongField(env, thiz, native_field, 0);
}

JNIEXPORT jboolean JNICALL IJK(_1isPlaying)(JNIEnv *env, jobject thiz) {
    Engine *e = engine_of(env, thiz);
    return e != NULL && engine_playing(e);
}

JNIEXPORT jlong JNICALL IJK(_1getCurrentPosition)(JNIEnv *env, jobject thiz) {
    Engine *e = engine_of(env, thiz);
    long long p = e == NULL ? 0 : engine_position(e);
    return p < 0 ? 0 : p;
}

JNIEXPORT jlong JNICALL IJK(_1getDuration)(JNIEnv *env, jobject thiz) {
    Engine *e = engine_of(env, thiz);
    long long d = e == NULL ? 0 : engine_duration(e);
    return d < 0 ? 0 : d;
}
