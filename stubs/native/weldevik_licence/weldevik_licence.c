/* Stand-in for the native licence library libweldevik_licence (not available): it holds no key, so
 * WeldevikLicenseValidator.privateKey() throws InvalidKeyException and every licence is refused. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_elsadex_instaxlicence_WeldevikLicenseValidator_privateKey(JNIEnv *env, jobject self) {
    (void) self;
    jclass error = (*env)->FindClass(env, "java/security/InvalidKeyException");
    if (error != NULL) {
        (*env)->ThrowNew(env, error, "no licence key in this build");
    }
    return NULL;
}
