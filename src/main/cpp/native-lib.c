/* native-lib: hands the app the key it sends to the web API. The key is a placeholder of this
 * project's, which the stand-in API in stubs/ accepts; it is not the product's key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_solnebex_ringtoneforphone_MyApplication_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "local-api-key");
}
