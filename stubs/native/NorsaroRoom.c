/* Stand-in for NorsaroRoom, the real-time media engine's native library (a device-level library that can't run
 * here). App loads it at start; it holds only the natives that the Java side calls: the engine is "constructed"
 * (handle 1) and every call succeeds without moving media; reports and stream lists are empty JSON. Like the
 * engine, it reports back to the Java side from its own thread, shortly after the call has returned: a join
 * (RoomEngine.onLocalUserJoined), and a remote user's stream pulled from the CDN (startMedia with that user's
 * id) with the stream's first decoded video frame (onFirstVideoFrameReceived) and its size (onRemoteVideoResize),
 * VIDEO_WIDTH x VIDEO_HEIGHT. It has no media server, so it announces no remote sources. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define VIDEO_WIDTH 640
#define VIDEO_HEIGHT 360

static JavaVM *vm;

/* What the engine's thread reports: the local join when uid is NULL, else the first frame of uid's stream. */
struct report {
    jobject engine;
    char *uid;
};

static void *report(void *arg) {
    struct report *r = arg;
    JNIEnv *env;
    usleep(100000);
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    jclass clazz = (*env)->GetObjectClass(env, r->engine);
    if (r->uid == NULL) {
        (*env)->CallVoidMethod(env, r->engine, (*env)->GetMethodID(env, clazz, "onLocalUserJoined", "()V"));
    } else {
        jstring uid = (*env)->NewStringUTF(env, r->uid);
        (*env)->CallVoidMethod(env, r->engine, (*env)->GetMethodID(env, clazz, "onFirstVideoFrameReceived",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"), uid, uid, (*env)->NewStringUTF(env, "video"));
        (*env)->ExceptionClear(env);
        (*env)->CallVoidMethod(env, r->engine, (*env)->GetMethodID(env, clazz, "onRemoteVideoResize",
                "(Ljava/lang/String;Ljava/lang/String;II)V"), uid, uid, VIDEO_WIDTH, VIDEO_HEIGHT);
    }
    (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, r->engine);
    (*vm)->DetachCurrentThread(vm);
    free(r->uid);
    free(r);
    return NULL;
}

static void start_report(JNIEnv *env, jobject thiz, jstring uid) {
    pthread_t thread;
    struct report *r = malloc(sizeof *r);
    (*env)->GetJavaVM(env, &vm);
    r->engine = (*env)->NewGlobalRef(env, thiz);
    r->uid = NULL;
    if (uid != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, uid, NULL);
        r->uid = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, uid, chars);
    }
    if (pthread_create(&thread, NULL, report, r) == 0) pthread_detach(thread);
}

JNIEXPORT jlong JNICALL Java_com_norsaro_room_RoomEngine_Construct(JNIEnv *env, jobject thiz, ...) {
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_GetReportInfo(JNIEnv *env, jobject thiz, ...) {
    return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_getEngineVersion(JNIEnv *env, jclass clazz, ...) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_Dispose(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_startMedia(JNIEnv *env, jobject thiz, jstring domain,
        jstring token, jboolean bVideoHosting) {
    if (bVideoHosting) start_report(env, thiz, domain);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_stopMedia(JNIEnv *env, jobject thiz, ...) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_Join(JNIEnv *env, jobject thiz, ...) {
    start_report(env, thiz, NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_Leave(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_MuteMicrophone(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_MuteVideo(JNIEnv *env, jobject thiz, ...) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RequestVideoStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RequestAudioStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RejectVideoStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RejectAudioStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_AddLocalDefaultVideoStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_AddLocalDefaultAudioStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RemoveLocalDefaultVideoStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RemoveLocalDefaultAudioStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_SetAudioSendMaxBitrate(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_SetVideoSendMaxBitrate(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_isInRoom(JNIEnv *env, jobject thiz, ...) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_switchClientRole(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_GetStreamStatus(JNIEnv *env, jobject thiz, ...) {
    return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RequestVideoStreamWidthScale(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_setResolution(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jlong JNICALL Java_com_norsaro_room_RoomEngine_addVideoStream(JNIEnv *env, jobject thiz, ...) {
    return 1;
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_pushVideoFrameJni(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_removeVideoStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_SetVideoFreezeDetectThreshold(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_muteAllRemoteAudio(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_unMuteAllRemoteAudio(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_muteRemoteAudio(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_unMuteRemoteAudio(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_startVolumeMonitor(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_stopVolumeMonitor(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_startSpeakingMonitor(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_stopSpeakingMonitor(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_declineCall(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_acceptCall(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_AddDataStream(JNIEnv *env, jobject thiz, ...) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RemoveDataStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_PushDataStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_LoadDataStream(JNIEnv *env, jobject thiz, ...) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_SubscribeDataStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RequestDataStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RejectDataStream(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_setUserPlayoutVolume(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jint JNICALL Java_com_norsaro_room_RoomEngine_getUserPlayoutVolume(JNIEnv *env, jobject thiz, ...) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_norsaro_utils_SystemUtil_Init(JNIEnv *env, jclass clazz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_utils_SystemUtil_UnInit(JNIEnv *env, jclass clazz, ...) {
}

JNIEXPORT void JNICALL Java_com_norsaro_utils_SystemUtil_setWhiteboardPixelWidth(JNIEnv *env, jclass clazz, ...) {
}
