/* Stand-in for ijkplayer's player library (libijkplayer.so), a media engine: the natives of
 * IjkMediaPlayer accept each call and decode nothing; position and duration stay 0. */
#include <jni.h>

#define IJK(name) Java_tv_danmaku_ijk_media_player_IjkMediaPlayer_##name

JNIEXPORT void JNICALL IJK(native_1setLogLevel)(JNIEnv *env, jclass clazz, jint level) {}
JNIEXPORT void JNICALL IJK(_1setOption)(JNIEnv *env, jobject thiz, jint category, jstring name, jstring value) {}
JNIEXPORT void JNICALL IJK(_1setOptionLong)(JNIEnv *env, jobject thiz, jint category, jstring name, jlong value) {}
JNIEXPORT void JNICALL IJK(_1setDataSource)(JNIEnv *env, jobject thiz, jstring path) {}
JNIEXPORT void JNICALL IJK(_1prepareAsync)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL IJK(_1start)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL IJK(_1pause)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL IJK(_1stop)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL IJK(_1seekTo)(JNIEnv *env, jobject thiz, jlong msec) {}
JNIEXPORT void JNICALL IJK(_1reset)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL IJK(_1release)(JNIEnv *env, jobject thiz) {}
JNIEXPORT jboolean JNICALL IJK(_1isPlaying)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL IJK(_1getCurrentPosition)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jlong JNICALL IJK(_1getDuration)(JNIEnv *env, jobject thiz) { return 0; }
