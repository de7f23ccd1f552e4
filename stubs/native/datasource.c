/* Stand-in for libdatasource.so, the dov player's native download/cache data source (it fetches
 * and caches media segments). Nothing can be fetched here: init gives a handle, loads and opens
 * fail (-1) and no play url is known. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define MD(name) Java_com_ixtavan_dov_data_MediaData_##name
#define MS(name) Java_com_ixtavan_dov_data_MediaSource_##name

JNIEXPORT jlong JNICALL MD(_1init)(JNIEnv *env, jclass clazz, jstring path, jint size) {
    return (jlong) (intptr_t) malloc(1);
}

JNIEXPORT jint JNICALL MD(_1load)(JNIEnv *env, jclass clazz, jlong h, jobject info) { return -1; }

JNIEXPORT void JNICALL MD(_1close)(JNIEnv *env, jclass clazz, jlong h) {
    free((void *) (intptr_t) h);
}

JNIEXPORT jstring JNICALL MD(_1getPlayUrl)(JNIEnv *env, jclass clazz, jlong h, jint fid) { return NULL; }

JNIEXPORT jlong JNICALL MS(_1open)(JNIEnv *env, jclass clazz, jlong h, jint fid) { return 0; }
JNIEXPORT void JNICALL MS(_1close)(JNIEnv *env, jclass clazz, jlong h) {}
JNIEXPORT jint JNICALL MS(_1read)(JNIEnv *env, jclass clazz, jlong h, jbyteArray buffer, jint offset, jint size) { return -1; }
JNIEXPORT jlong JNICALL MS(_1getSize)(JNIEnv *env, jclass clazz, jlong h) { return -1; }
JNIEXPORT jlong JNICALL MS(_1seek)(JNIEnv *env, jclass clazz, jlong h, jlong position) { return -1; }
