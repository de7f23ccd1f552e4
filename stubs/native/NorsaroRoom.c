/* Stand-in for NorsaroRoom, the real-time media engine's native library (a device-level library that can't run
 * here). App loads it at start; it holds only the natives that the Java side calls: the engine is "constructed"
 * (handle 1) and every call succeeds without moving media; reports and stream lists are empty JSON. Like the
 * engine, a join is reported back to the Java side (RoomEngine.onLocalUserJoined) from the engine's own thread,
 * shortly after Join has returned. */
#include <jni.h>
#include <pthread.h>
#include <unistd.h>

static JavaVM *vm;

static void *report_joined(void *engine) {
    JNIEnv *env;
    usleep(100000);
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    jobject thiz = (jobject) engine;
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onLocalUserJoined", "()V"));
    (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, thiz);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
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

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_startMedia(JNIEnv *env, jobject thiz, ...) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_stopMedia(JNIEnv *env, jobject thiz, ...) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_Join(JNIEnv *env, jobject thiz, ...) {
    pthread_t thread;
    (*env)->GetJavaVM(env, &vm);
    if (pthread_create(&thread, NULL, report_joined, (*env)->NewGlobalRef(env, thiz)) == 0) pthread_detach(thread);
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
