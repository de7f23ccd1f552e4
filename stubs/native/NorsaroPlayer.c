/* Stand-in for libNorsaroPlayer.so, the real-time engine's native player library (a media device).
 * It holds org.minotec.Logger's native Log, which writes the engine's log line to stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_minotec_Logger_Log(JNIEnv *env, jclass clazz, jstring msg, jint type) {
    static const char *levels[] = {"?", "D", "I", "W", "E"};
    const char *text = msg == NULL ? NULL : (*env)->GetStringUTFChars(env, msg, NULL);
    fprintf(stderr, "minotec/%s: %s\n", (type >= 1 && type <= 4) ? levels[type] : levels[0], text == NULL ? "null" : text);
    if (text != NULL) (*env)->ReleaseStringUTFChars(env, msg, text);
}
