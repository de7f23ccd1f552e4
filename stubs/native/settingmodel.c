/* Stand-in for libsettingmodel.so, the dov player's native settings store (a part of the native
 * engine). It keeps integer settings by key in memory; loading or updating from a file or data
 * reports failure (-1), as there is no settings parser here. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SM(name) Java_com_ixtavan_dov_settings_SettingModel_##name
#define MAX_VALUES 128

typedef struct {
    char *keys[MAX_VALUES];
    int values[MAX_VALUES];
    int count;
} Settings;

static Settings *settings_of(jlong h) { return (Settings *) (intptr_t) h; }

static int find_or_add(Settings *s, const char *key, int add) {
    for (int i = 0; i < s->count; i++) {
        if (strcmp(s->keys[i], key) == 0) return i;
    }
    if (!add || s->count >= MAX_VALUES) return -1;
    s->keys[s->count] = strdup(key);
    s->values[s->count] = 0;
    return s->count++;
}

static jint put(JNIEnv *env, jlong h, jstring key, jint value, int add) {
    Settings *s = settings_of(h);
    if (s == NULL || key == NULL) return -1;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int i = find_or_add(s, k, add);
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (i < 0) return -1;
    s->values[i] = value;
    return 0;
}

JNIEXPORT jlong JNICALL SM(_1getInstance)(JNIEnv *env, jclass clazz, jstring root) {
    return (jlong) (intptr_t) calloc(1, sizeof(Settings));
}

JNIEXPORT jint JNICALL SM(_1resetStoragePath)(JNIEnv *env, jclass clazz, jlong h, jstring path) { return 0; }
JNIEXPORT jint JNICALL SM(_1loadFromFile)(JNIEnv *env, jclass clazz, jlong h, jstring file) { return -1; }
JNIEXPORT jint JNICALL SM(_1updateSettingData)(JNIEnv *env, jclass clazz, jlong h, jstring data) { return -1; }

JNIEXPORT jint JNICALL SM(_1regIntVal)(JNIEnv *env, jclass clazz, jlong h, jstring key, jint value) {
    return put(env, h, key, value, 1);
}

JNIEXPORT jint JNICALL SM(_1regStrVal)(JNIEnv *env, jclass clazz, jlong h, jstring key, jstring value) {
    return put(env, h, key, 0, 1);
}

JNIEXPORT jint JNICALL SM(_1setValue)(JNIEnv *env, jclass clazz, jlong h, jstring key, jint value) {
    return put(env, h, key, value, 0);
}

JNIEXPORT jint JNICALL SM(_1getValue)(JNIEnv *env, jclass clazz, jlong h, jstring key) {
    Settings *s = settings_of(h);
    if (s == NULL || key == NULL) return -1;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int i = find_or_add(s, k, 0);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return i < 0 ? -1 : s->values[i];
}

JNIEXPORT void JNICALL SM(_1close)(JNIEnv *env, jclass clazz, jlong h) {
    Settings *s = settings_of(h);
    if (s == NULL) return;
    for (int i = 0; i < s->count; i++) free(s->keys[i]);
    free(s);
}
