/* Stand-in for libdovplayer.so, the dov player's FFmpeg-based native engine (a media decoder and
 * renderer). It holds the natives FFNPlayer calls: each player is a small handle that keeps its
 * integer options; nothing is fetched, decoded or drawn, so no play event comes back. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define OPTION_COUNT 64
#define FFN(name) Java_com_ixtavan_dov_media_FFNPlayer_##name

typedef struct {
    jlong options[OPTION_COUNT];
    char set[OPTION_COUNT];
} Player;

static Player *player_of(jlong handle) { return (Player *) (intptr_t) handle; }

JNIEXPORT jlong JNICALL FFN(_1create)(JNIEnv *env, jobject thiz, jobject context) {
    return (jlong) (intptr_t) calloc(1, sizeof(Player));
}

JNIEXPORT void JNICALL FFN(_1prepare)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1start)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1stop)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1pause)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1resume)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1suspend)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1reset)(JNIEnv *env, jobject thiz, jlong p) {}
JNIEXPORT void JNICALL FFN(_1seekTo)(JNIEnv *env, jobject thiz, jlong p, jlong pos, jint reason) {}
JNIEXPORT void JNICALL FFN(_1setSurface)(JNIEnv *env, jobject thiz, jlong p, jobject surface) {}

JNIEXPORT void JNICALL FFN(_1release)(JNIEnv *env, jobject thiz, jlong p) {
    free(player_of(p));
}

JNIEXPORT void JNICALL FFN(_1setDataSource__JLjava_lang_String_2)(JNIEnv *env, jobject thiz, jlong p, jstring url) {}
JNIEXPORT void JNICALL FFN(_1setDataSource__JLcom_ixtavan_dov_media_MediaInput_2)(JNIEnv *env, jobject thiz, jlong p, jobject input) {}
JNIEXPORT void JNICALL FFN(_1setDataSource__JLcom_ixtavan_dov_media_URLSource_2)(JNIEnv *env, jobject thiz, jlong p, jobject source) {}

static jint set_option(jlong p, jint key, jlong v) {
    Player *player = player_of(p);
    if (player == NULL || key < 0 || key >= OPTION_COUNT) return -1;
    player->options[key] = v;
    player->set[key] = 1;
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

JNIEXPORT jint JNICALL FFN(_1getOption__JII)(JNIEnv *env, jobject thiz, jlong p, jint key, jint def) {
    Player *player = player_of(p);
    if (player == NULL || key < 0 || key >= OPTION_COUNT || !player->set[key]) return def;
    return (jint) player->options[key];
}

JNIEXPORT jlong JNICALL FFN(_1getOption__JIJ)(JNIEnv *env, jobject thiz, jlong p, jint key, jlong def) {
    Player *player = player_of(p);
    if (player == NULL || key < 0 || key >= OPTION_COUNT || !player->set[key]) return def;
    return player->options[key];
}

JNIEXPORT jstring JNICALL FFN(_1getOption__JI)(JNIEnv *env, jobject thiz, jlong p, jint key) {
    return NULL;
}
