/* Stand-in for NorsaroRoom, the real-time media engine's native library (a device-level library that can't run
 * here). App loads it at start; it holds only the natives that the Java side calls: each engine constructed gets a
 * handle of its own, and every call succeeds without moving media; reports and stream lists are empty JSON. Like the
 * engine, it reports back to the Java side from its own thread, shortly after the call has returned: a join
 * (RoomEngine.onLocalUserJoined), and a remote user's stream pulled from the CDN (startMedia with that user's
 * id) with the stream's first decoded video frame (onFirstVideoFrameReceived) and its size (onRemoteVideoResize),
 * VIDEO_WIDTH x VIDEO_HEIGHT. Its media server is the stand-in backend's (MediaServer.java, at the profile's server
 * address host:port): Join joins the room there ("join ROOM UID AUTO", AUTO 1 when the profile requests streams by
 * itself), RequestVideoStream asks for a user's stream ("request UID"), and what the server tells of the room's
 * publishers is reported on the engine's thread, with the user's id as stream id: "video UID" and "audio UID" as
 * onRemoteVideoSourceAdded / onRemoteAudioSourceAdded, "stream UID" as onRemoteVideoStreamCreated, then at the
 * publisher's next key frame (KEY_FRAME_WAIT) onFirstVideoFrameReceived and onRemoteVideoResize, "nostream",
 * "novideo" and "noaudio" as onRemoteVideoStreamRemoved, onRemoteVideoSourceRemoved and onRemoteAudioSourceRemoved. */
#include <arpa/inet.h>
#include <jni.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define VIDEO_WIDTH 640
#define VIDEO_HEIGHT 360
/* Microseconds from a stream's creation to its first decodable frame, the publisher's next key frame. */
#define KEY_FRAME_WAIT 1000000

static JavaVM *vm;

/* An engine: its connection to the media server while it is in a room, else -1. */
struct engine {
    int fd;
};

/* What the engine's thread reports: the local join when uid is NULL, then what the media server tells on fd (when
 * not -1); else the first frame of uid's stream. */
struct report {
    jobject engine;
    char *uid;
    int fd;
};

/* Calls the engine's report method with uid as user and stream id, and extra as the third string when not NULL. */
static void call(JNIEnv *env, jobject engine, const char *method, const char *uid, const char *extra) {
    (*env)->PushLocalFrame(env, 8);
    jclass clazz = (*env)->GetObjectClass(env, engine);
    jstring id = (*env)->NewStringUTF(env, uid);
    if (extra == NULL) {
        (*env)->CallVoidMethod(env, engine, (*env)->GetMethodID(env, clazz, method,
                "(Ljava/lang/String;Ljava/lang/String;)V"), id, id);
    } else {
        (*env)->CallVoidMethod(env, engine, (*env)->GetMethodID(env, clazz, method,
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"), id, id, (*env)->NewStringUTF(env, extra));
    }
    (*env)->ExceptionClear(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* The first decoded video frame of uid's stream, and its size. */
static void first_frame(JNIEnv *env, jobject engine, const char *uid) {
    call(env, engine, "onFirstVideoFrameReceived", uid, "video");
    (*env)->PushLocalFrame(env, 8);
    jstring id = (*env)->NewStringUTF(env, uid);
    (*env)->CallVoidMethod(env, engine, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, engine), "onRemoteVideoResize",
            "(Ljava/lang/String;Ljava/lang/String;II)V"), id, id, VIDEO_WIDTH, VIDEO_HEIGHT);
    (*env)->ExceptionClear(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* Reports each line the media server sends until it or the engine closes the connection. */
static void serve(JNIEnv *env, jobject engine, int fd) {
    char line[256], uid[200];
    FILE *in = fdopen(fd, "r");
    while (in != NULL && fgets(line, sizeof line, in) != NULL) {
        if (sscanf(line, "%*s %199s", uid) != 1) continue;
        if (strncmp(line, "video ", 6) == 0) call(env, engine, "onRemoteVideoSourceAdded", uid, "");
        if (strncmp(line, "audio ", 6) == 0) call(env, engine, "onRemoteAudioSourceAdded", uid, "");
        if (strncmp(line, "stream ", 7) == 0) {
            call(env, engine, "onRemoteVideoStreamCreated", uid, "");
            usleep(KEY_FRAME_WAIT);
            first_frame(env, engine, uid);
        }
        if (strncmp(line, "nostream ", 9) == 0) call(env, engine, "onRemoteVideoStreamRemoved", uid, NULL);
        if (strncmp(line, "novideo ", 8) == 0) call(env, engine, "onRemoteVideoSourceRemoved", uid, NULL);
        if (strncmp(line, "noaudio ", 8) == 0) call(env, engine, "onRemoteAudioSourceRemoved", uid, NULL);
    }
    if (in != NULL) fclose(in); else close(fd);
}

static void *report(void *arg) {
    struct report *r = arg;
    JNIEnv *env;
    usleep(100000);
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    if (r->uid == NULL) {
        (*env)->CallVoidMethod(env, r->engine, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->engine),
                "onLocalUserJoined", "()V"));
        (*env)->ExceptionClear(env);
        if (r->fd >= 0) serve(env, r->engine, r->fd);
    } else {
        first_frame(env, r->engine, r->uid);
    }
    (*env)->DeleteGlobalRef(env, r->engine);
    (*vm)->DetachCurrentThread(vm);
    free(r->uid);
    free(r);
    return NULL;
}

static void start_report(JNIEnv *env, jobject thiz, jstring uid, int fd) {
    pthread_t thread;
    struct report *r = malloc(sizeof *r);
    (*env)->GetJavaVM(env, &vm);
    r->engine = (*env)->NewGlobalRef(env, thiz);
    r->uid = NULL;
    r->fd = fd;
    if (uid != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, uid, NULL);
        r->uid = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, uid, chars);
    }
    if (pthread_create(&thread, NULL, report, r) == 0) pthread_detach(thread);
}

/* The engine of RoomEngine.address, the handle Construct gave; NULL once disposed. */
static struct engine *engine_of(JNIEnv *env, jobject thiz) {
    jfieldID address = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "address", "J");
    return (struct engine *) (intptr_t) (*env)->GetLongField(env, thiz, address);
}

/* Sends a line to the engine's media server, if it is in a room. */
static void tell(struct engine *e, const char *line) {
    if (e != NULL && e->fd >= 0) send(e->fd, line, strlen(line), MSG_NOSIGNAL);
}

static void leave(struct engine *e) {
    if (e == NULL || e->fd < 0) return;
    shutdown(e->fd, SHUT_RDWR);
    close(e->fd);
    e->fd = -1;
}

/* Connects to host:port, or gives -1. */
static int connect_to(const char *address) {
    char host[64];
    int port;
    struct sockaddr_in to = {0};
    if (address == NULL || sscanf(address, "%63[^:]:%d", host, &port) != 2) return -1;
    to.sin_family = AF_INET;
    to.sin_port = htons(port);
    if (inet_pton(AF_INET, host, &to.sin_addr) != 1) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd >= 0 && connect(fd, (struct sockaddr *) &to, sizeof to) != 0) {
        close(fd);
        fd = -1;
    }
    return fd;
}

JNIEXPORT jlong JNICALL Java_com_norsaro_room_RoomEngine_Construct(JNIEnv *env, jobject thiz, ...) {
    struct engine *e = malloc(sizeof *e);
    e->fd = -1;
    return (jlong) (intptr_t) e;
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_GetReportInfo(JNIEnv *env, jobject thiz, ...) {
    return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT jstring JNICALL Java_com_norsaro_room_RoomEngine_getEngineVersion(JNIEnv *env, jclass clazz, ...) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_Dispose(JNIEnv *env, jobject thiz, ...) {
    struct engine *e = engine_of(env, thiz);
    leave(e);
    free(e);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "address", "J"), 0);
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_startMedia(JNIEnv *env, jobject thiz, jstring domain,
        jstring token, jboolean bVideoHosting) {
    if (bVideoHosting) start_report(env, thiz, domain, -1);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_stopMedia(JNIEnv *env, jobject thiz, ...) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_Join(JNIEnv *env, jobject thiz, jstring domain, jstring uid,
        jobject profile, jstring token) {
    struct engine *e = engine_of(env, thiz);
    jclass clazz = (*env)->GetObjectClass(env, profile);
    jstring server = (*env)->GetObjectField(env, profile, (*env)->GetFieldID(env, clazz, "serverAddress", "Ljava/lang/String;"));
    jboolean automatic = (*env)->GetBooleanField(env, profile, (*env)->GetFieldID(env, clazz, "autoRequestStream", "Z"));
    const char *address = server == NULL ? NULL : (*env)->GetStringUTFChars(env, server, NULL);
    leave(e);
    if (e != NULL && domain != NULL && uid != NULL) e->fd = connect_to(address);
    if (address != NULL) (*env)->ReleaseStringUTFChars(env, server, address);
    if (e != NULL && e->fd >= 0) {
        char line[300];
        const char *room = (*env)->GetStringUTFChars(env, domain, NULL), *user = (*env)->GetStringUTFChars(env, uid, NULL);
        snprintf(line, sizeof line, "join %s %s %d\n", room, user, automatic ? 1 : 0);
        (*env)->ReleaseStringUTFChars(env, domain, room);
        (*env)->ReleaseStringUTFChars(env, uid, user);
        tell(e, line);
    }
    start_report(env, thiz, NULL, e != NULL && e->fd >= 0 ? dup(e->fd) : -1);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_Leave(JNIEnv *env, jobject thiz, ...) {
    leave(engine_of(env, thiz));
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_MuteMicrophone(JNIEnv *env, jobject thiz, ...) {
}

JNIEXPORT jboolean JNICALL Java_com_norsaro_room_RoomEngine_MuteVideo(JNIEnv *env, jobject thiz, ...) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norsaro_room_RoomEngine_RequestVideoStream(JNIEnv *env, jobject thiz, jstring uid) {
    char line[256];
    if (uid == NULL) return;
    const char *user = (*env)->GetStringUTFChars(env, uid, NULL);
    snprintf(line, sizeof line, "request %s\n", user);
    (*env)->ReleaseStringUTFChars(env, uid, user);
    tell(engine_of(env, thiz), line);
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
