/* Stand-in for NorsaroRoom, the real-time media engine's native library (a device-level library that can't run
 * here). App loads it at start; it holds only the natives that the Java side calls. */
#include <jni.h>
