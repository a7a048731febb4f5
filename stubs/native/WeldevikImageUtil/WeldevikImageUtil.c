/* Stand-in for the picker's native image library libWeldevikImageUtil (not available): it scales an image
 * to fit maxSize x maxBounds and writes it as JPEG, through android.graphics (Bitmap, BitmapFactory). */
#include <jni.h>

static jint save_scaled(JNIEnv *env, jobject bitmap, jint maxWidth, jint maxHeight, jstring outPath) {
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (bitmapClass == NULL) return -1;
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if (width <= 0 || height <= 0) return -1;
    double scale = 1.0;
    if (maxWidth > 0 && (double) maxWidth / width < scale) scale = (double) maxWidth / width;
    if (maxHeight > 0 && (double) maxHeight / height < scale) scale = (double) maxHeight / height;
    jint newWidth = (jint) (width * scale) > 0 ? (jint) (width * scale) : 1;
    jint newHeight = (jint) (height * scale) > 0 ? (jint) (height * scale) : 1;
    jmethodID createScaled = (*env)->GetStaticMethodID(env, bitmapClass, "createScaledBitmap",
        "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    jobject scaled = (*env)->CallStaticObjectMethod(env, bitmapClass, createScaled, bitmap, newWidth, newHeight, JNI_TRUE);
    if ((*env)->ExceptionCheck(env) || scaled == NULL) { (*env)->ExceptionClear(env); return -1; }

    jclass streamClass = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject stream = (*env)->NewObject(env, streamClass,
        (*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V"), outPath);
    if ((*env)->ExceptionCheck(env) || stream == NULL) { (*env)->ExceptionClear(env); return -1; }
    jclass formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject jpeg = (*env)->GetStaticObjectField(env, formatClass,
        (*env)->GetStaticFieldID(env, formatClass, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jboolean written = (*env)->CallBooleanMethod(env, scaled, (*env)->GetMethodID(env, bitmapClass, "compress",
        "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, 95, stream);
    (*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, streamClass, "close", "()V"));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
    return written ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_jp_co_elsadex_imagepickerlibrary_jni_WeldevikImageUtilWrapper_resizeImageFile(
        JNIEnv *env, jobject self, jstring inputPath, jint maxSize, jint maxBounds, jstring outputPath) {
    (void) self;
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    if (factory == NULL) return -1;
    jobject bitmap = (*env)->CallStaticObjectMethod(env, factory,
        (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), inputPath);
    if ((*env)->ExceptionCheck(env) || bitmap == NULL) { (*env)->ExceptionClear(env); return -1; }
    return save_scaled(env, bitmap, maxSize, maxBounds, outputPath);
}

JNIEXPORT jint JNICALL
Java_jp_co_elsadex_imagepickerlibrary_jni_WeldevikImageUtilWrapper_resizeBitmap(
        JNIEnv *env, jobject self, jobject bitmap, jint maxSize, jint maxBounds, jstring outputPath) {
    (void) self;
    if (bitmap == NULL) return -1;
    return save_scaled(env, bitmap, maxSize, maxBounds, outputPath);
}
