/* Stand-in for libdovplayer.so, the dov player's FFmpeg-based native engine (a media decoder and
 * renderer). It holds the natives FFNPlayer calls: each player is a handle keeping its integer
 * options and a play engine (mediaengine.h) that decodes and draws nothing. Given a source that
 * exists (a path or URL, a MediaInput that gives bytes, or a URLSource whose current URL does; a
 * failing network URL is passed to URLSource.getNextUrl, as the engine does), it reports through
 * FFNPlayer.onPlayInfo, from its own thread: load start (0), the video size (2, width | height <<
 * 16: 1280x720), prepared (5) with the duration (the MP4 header's, else 60 s); once started the
 * first frame (6), paused (9), resumed (11), seeking and seek completed (12, 13) and completion
 * (15) at the end; a source that doesn't exist gives error 14 with the error as its code. For the
 * player log it reports (25) the play (handle 1: URL, prepare, duration, first frame, completion,
 * error) and each http transfer (handles 2...: connection URL, status, error). Options 4
 * (duration), 13 (position), 9 (playing), 6 and 7 (video height and width) are read from the
 * engine; option 20 is the start position (s), 15 the play rate in tenths, 8 and 9 set looping. */
#include "mediaengine.h"
#include <stdarg.h>

#define OPTION_COUNT 64
#define FFN(name) Java_com_ixtavan_dov_media_FFNPlayer_##name

typedef struct {
    jlong options[OPTION_COUNT];
    char set[OPTION_COUNT];
    Engine *engine;
    jmethodID on_play_info;
    /* the source: one of these */
    char *url;
    jobject input;
    jobject url_source;
    int transfers;  /* log handles of this prepare: 1 is the play, 2... its http transfers */
} Player;

static Player *player_of(jlong handle) { return (Player *) (intptr_t) handle; }

static const int dov_codes[] = {0, 2, 5, 6, 9, 11, 12, 13, 15, 14};

/* A report (event 25) for the player log: op and "[handle]value" text. */
static void report(Engine *e, JNIEnv *env, int op, const char *format, ...) {
    char text[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof(text), format, args);
    va_end(args);
    jstring jtext = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, e->self, ((Player *) e->source)->on_play_info, 25, op, (jlong) 0, jtext);
    (*env)->DeleteLocalRef(env, jtext);
}

static void dov_emit(Engine *e, JNIEnv *env, const Event *ev) {
    Player *player = e->source;
    if (ev->type == EV_FIRST_FRAME) report(e, env, 16, "[1]%lld", ev->arg2);
    if (ev->type == EV_COMPLETED) report(e, env, 27, "[1]%lld", ev->arg2);
    (*env)->CallVoidMethod(env, e->self, player->on_play_info, dov_codes[ev->type], ev->arg1, (jlong) ev->arg2, NULL);
}

/* Checks one URL of the play; a network URL is reported as a transfer with its connection. */
static int open_url(Engine *e, JNIEnv *env, const char *url, long long *duration) {
    Player *player = e->source;
    int status = 0, ret;
    report(e, env, 6, "[1]%s", url);
    if (!is_net_url(url)) return check_url(url, duration, &status);
    int handle = ++player->transfers;
    report(e, env, 43, "%d|1|http", handle);
    report(e, env, 39, "[%d]%s", handle, url);
    ret = check_url(url, duration, &status);
    if (status != 0) report(e, env, 2, "[%d]%d", handle, status);
    if (ret != 0) report(e, env, 32, "[%d]%d", handle, ret);
    return ret;
}

static int open_input(JNIEnv *env, jobject input, long long *duration) {
    jclass cls = (*env)->GetObjectClass(env, input);
    if ((*env)->CallIntMethod(env, input, (*env)->GetMethodID(env, cls, "open", "()I")) < 0) return -EIO;
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "(Ljava/nio/ByteBuffer;)I");
    unsigned char *head = malloc(ENGINE_HEAD_BYTES);
    jobject buffer = (*env)->NewDirectByteBuffer(env, head, ENGINE_HEAD_BYTES);
    int got = (*env)->CallIntMethod(env, input, read, buffer), total = got;
    while (got > 0 && total < ENGINE_HEAD_BYTES && (got = (*env)->CallIntMethod(env, input, read, buffer)) > 0) total += got;
    (*env)->CallLongMethod(env, input, (*env)->GetMethodID(env, cls, "seek", "(JI)J"), (jlong) 0, 1);
    if (total > 0) *duration = mp4_duration(head, total);
    (*env)->DeleteLocalRef(env, buffer);
    free(head);
    return total < 0 || (*env)->ExceptionCheck(env) ? -EIO : 0;
}

/* getCurUrl(), or getNextUrl(error, 0); null when the source throws. */
static jobject call_url(JNIEnv *env, jobject source, const char *name, const char *sig, int error) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, source), name, sig);
    jobject info = sig[1] == ')' ? (*env)->CallObjectMethod(env, source, m)
                                 : (*env)->CallObjectMethod(env, source, m, error, (jlong) 0);
    return (*env)->ExceptionCheck(env) ? NULL : info;
}

/* Asks the URLSource for its current URL (waiting while it is pending) and, when that URL fails,
 * for the next one. */
static int open_url_source(Engine *e, JNIEnv *env, jobject source, long long *duration) {
    int ret = -ENOENT;
    jobject info = call_url(env, source, "getCurUrl", "()Lcom/ixtavan/dov/media/URLInfo;", 0);
    for (int tries = 0; info != NULL && tries < 200 && engine_preparing(e); tries++) {
        jclass cls = (*env)->GetObjectClass(env, info);
        int code = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, cls, "getCode", "()I"));
        (*env)->DeleteLocalRef(env, cls);
        if (code == -8004) {  /* pending: a host lookup or a refresh is under way */
            usleep(50000);
            (*env)->DeleteLocalRef(env, info);
            info = call_url(env, source, "getCurUrl", "()Lcom/ixtavan/dov/media/URLInfo;", 0);
            continue;
        }
        if (code != 0) return ret == -ENOENT ? code : ret;
        jstring jurl = (*env)->CallObjectMethod(env, info, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getUrl", "()Ljava/lang/String;"));
        if (jurl == NULL) return -ENOENT;
        const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
        ret = open_url(e, env, url, duration);
        int net = is_net_url(url);
        (*env)->ReleaseStringUTFChars(env, jurl, url);
        (*env)->DeleteLocalRef(env, jurl);
        if (ret == 0 || !net) return ret;
        (*env)->DeleteLocalRef(env, info);
        info = call_url(env, source, "getNextUrl", "(IJ)Lcom/ixtavan/dov/media/URLInfo;", ret);
    }
    return ret;
}

static int dov_open(Engine *e, JNIEnv *env, long long *duration) {
    Player *player = e->source;
    pthread_mutex_lock(&e->lock);  /* a reset may drop the source meanwhile: work on copies */
    char *url = player->url != NULL ? strdup(player->url) : NULL;
    jobject input = player->input != NULL ? (*env)->NewLocalRef(env, player->input) : NULL;
    jobject source = player->url_source != NULL ? (*env)->NewLocalRef(env, player->url_source) : NULL;
    pthread_mutex_unlock(&e->lock);
    player->transfers = 1;
    report(e, env, 43, "1|0|play");
    report(e, env, 26, "[1]");
    int ret = input != NULL ? open_input(env, input, duration)
            : source != NULL ? open_url_source(e, env, source, duration)
            : url != NULL ? open_url(e, env, url, duration) : -ENOENT;
    free(url);
    if (ret != 0) report(e, env, 32, "[1]%d", ret);
    else report(e, env, 56, "[1]%lld", *duration > 0 ? *duration : ENGINE_DEFAULT_DURATION_MS);
    return ret;
}

static void drop_source(JNIEnv *env, Player *player) {
    free(player->url);
    player->url = NULL;
    if (player->input != NULL) (*env)->DeleteGlobalRef(env, player->input);
    if (player->url_source != NULL) (*env)->DeleteGlobalRef(env, player->url_source);
    player->input = player->url_source = NULL;
}

static void dov_cleanup(Engine *e, JNIEnv *env) {
    drop_source(env, e->source);
    free(e->source);
}

JNIEXPORT jlong JNICALL FFN(_1create)(JNIEnv *env, jobject thiz, jobject context) {
    Player *player = calloc(1, sizeof(Player));
    player->on_play_info = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onPlayInfo", "(IIJLjava/lang/String;)V");
    player->engine = engine_create(env, thiz);
    player->engine->source = player;
    player->engine->emit = dov_emit;
    player->engine->open = dov_open;
    player->engine->cleanup = dov_cleanup;
    return (jlong) (intptr_t) player;
}

JNIEXPORT void JNICALL FFN(_1prepare)(JNIEnv *env, jobject thiz, jlong p) { engine_prepare(player_of(p)->engine); }
JNIEXPORT void JNICALL FFN(_1start)(JNIEnv *env, jobject thiz, jlong p) { engine_start(player_of(p)->engine); }
JNIEXPORT void JNICALL FFN(_1stop)(JNIEnv *env, jobject thiz, jlong p) { engine_stop(player_of(p)->engine); }
JNIEXPORT void JNICALL FFN(_1pause)(JNIEnv *env, jobject thiz, jlong p) { engine_pause(player_of(p)->engine); }
JNIEXPORT void JNICALL FFN(_1resume)(JNIEnv *env, jobject thiz, jlong p) { engine_start(player_of(p)->engine); }
JNIEXPORT void JNICALL FFN(_1suspend)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1seekTo)(JNIEnv *env, jobject thiz, jlong p, jlong pos, jint reason) { engine_seek(player_of(p)->engine, pos); }
JNIEXPORT void JNICALL FFN(_1setSurface)(JNIEnv *env, jobject thiz, jlong p, jobject surface) {}

/* A reset player keeps its options; its source goes. */
JNIEXPORT void JNICALL FFN(_1reset)(JNIEnv *env, jobject thiz, jlong p) {
    Player *player = player_of(p);
    engine_reset(player->engine);
    pthread_mutex_lock(&player->engine->lock);
    drop_source(env, player);
    pthread_mutex_unlock(&player->engine->lock);
}

/* The engine's thread frees the player once it has stopped. */
JNIEXPORT void JNICALL FFN(_1release)(JNIEnv *env, jobject thiz, jlong p) {
    if (player_of(p) != NULL) engine_release(player_of(p)->engine);
}

static void set_source(JNIEnv *env, Player *player, char *url, jobject input, jobject url_source) {
    pthread_mutex_lock(&player->engine->lock);
    drop_source(env, player);
    player->url = url;
    player->input = input != NULL ? (*env)->NewGlobalRef(env, input) : NULL;
    player->url_source = url_source != NULL ? (*env)->NewGlobalRef(env, url_source) : NULL;
    pthread_mutex_unlock(&player->engine->lock);
}

JNIEXPORT void JNICALL FFN(_1setDataSource__JLjava_lang_String_2)(JNIEnv *env, jobject thiz, jlong p, jstring url) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    set_source(env, player_of(p), strdup(chars), NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, url, chars);
}

JNIEXPORT void JNICALL FFN(_1setDataSource__JLcom_ixtavan_dov_media_MediaInput_2)(JNIEnv *env, jobject thiz, jlong p, jobject input) {
    set_source(env, player_of(p), NULL, input, NULL);
}

JNIEXPORT void JNICALL FFN(_1setDataSource__JLcom_ixtavan_dov_media_URLSource_2)(JNIEnv *env, jobject thiz, jlong p, jobject source) {
    set_source(env, player_of(p), NULL, NULL, source);
}

static jint set_option(jlong p, jint key, jlong v) {
    Player *player = player_of(p);
    if (player == NULL || key < 0 || key >= OPTION_COUNT) return -1;
    player->options[key] = v;
    player->set[key] = 1;
    if (key == 15) engine_set_speed(player->engine, v / 10.0);
    if (key == 20) engine_set_start(player->engine, v * 1000);
    if (key == 8 || key == 9) player->engine->looping = v != 0;
    return 0;
}

JNIEXPORT jint JNICALL FFN(_1setOption__JII)(JNIEnv *env, jobject thiz, jlong p, jint key, jint v) {
    return set_option(p, key, v);
}

JNIEXPORT jint JNICALL FFN(_1setOption__JIJ)(JNIEnv *env, jobject thiz, jlong p, jint key, jlong v) {
    return set_option(p, key, v);
}

JNIEXPORT jint JNICALL FFN(_1setOption__JILjava_lang_String_2)(JNIEnv *env, jobject thiz, jlong p, jint key, jstring v) {
    Player *player = player_of(p);
    return player == NULL ? -1 : 0;
}

static jlong get_option(jlong p, jint key, jlong def) {
    Player *player = player_of(p);
    if (player == NULL || key < 0 || key >= OPTION_COUNT) return def;
    long long duration = engine_duration(player->engine);
    switch (key) {
        case 4: return duration < 0 ? def : duration;
        case 13: return duration < 0 ? def : engine_position(player->engine);
        case 9: return engine_playing(player->engine);
        case 8: return player->engine->looping;
        case 6: return duration < 0 ? def : ENGINE_VIDEO_HEIGHT;
        case 7: return duration < 0 ? def : ENGINE_VIDEO_WIDTH;
        default: return player->set[key] ? player->options[key] : def;
    }
}

JNIEXPORT jint JNICALL FFN(_1getOption__JII)(JNIEnv *env, jobject thiz, jlong p, jint key, jint def) {
    return (jint) get_option(p, key, def);
}

JNIEXPORT jlong JNICALL FFN(_1getOption__JIJ)(JNIEnv *env, jobject thiz, jlong p, jint key, jlong def) {
    return get_option(p, key, def);
}

JNIEXPORT jstring JNICALL FFN(_1getOption__JI)(JNIEnv *env, jobject thiz, jlong p, jint key) {
    return NULL;
}
