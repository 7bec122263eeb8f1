/* Stand-in for the app's native library libglobaltv (not to be had): MainActivity.init() does nothing here. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zalvetor_MainActivity_init(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
}
