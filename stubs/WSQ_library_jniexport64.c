/*
 * Stand-in for the native library WSQ_library_jniexport64, a commercial image library for
 * Windows that cannot be had here. It exports only the natives of alrivio.WSQ_library that the
 * program calls. Each hands its arguments on unchanged to the static method of the same name
 * and signature in the Java class wsqstandin.WSQ_standin, which does the work, and returns its
 * result. An exception thrown there stays pending and reaches the Java caller as it is.
 */
#include <jni.h>

// Finds the stand-in's method; on failure an exception is pending and NULL is returned.
static jmethodID standin( JNIEnv *env, jclass *cls, const char *name, const char *signature )
{
    *cls = (*env)->FindClass( env, "wsqstandin/WSQ_standin" );
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID( env, *cls, name, signature );
}

JNIEXPORT jint JNICALL Java_alrivio_WSQ_1library_RegisterWSQ( JNIEnv *env, jclass caller )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "RegisterWSQ", "()I" );
    return id == NULL ? 0 : (*env)->CallStaticIntMethod( env, cls, id );
}

JNIEXPORT jintArray JNICALL Java_alrivio_WSQ_1library_CreateBMPFromFile( JNIEnv *env, jclass caller, jintArray rgb, jstring fileName )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "CreateBMPFromFile", "([ILjava/lang/String;)[I" );
    return id == NULL ? NULL : (*env)->CallStaticObjectMethod( env, cls, id, rgb, fileName );
}

JNIEXPORT jstring JNICALL Java_alrivio_WSQ_1library_ReadWSQ_1comment( JNIEnv *env, jclass caller )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "ReadWSQ_comment", "()Ljava/lang/String;" );
    return id == NULL ? NULL : (*env)->CallStaticObjectMethod( env, cls, id );
}

JNIEXPORT jint JNICALL Java_alrivio_WSQ_1library_SaveBMPToFile( JNIEnv *env, jclass caller, jintArray pixels, jint width, jint height, jstring fileName, jint type )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "SaveBMPToFile", "([IIILjava/lang/String;I)I" );
    return id == NULL ? 0 : (*env)->CallStaticIntMethod( env, cls, id, pixels, width, height, fileName, type );
}

JNIEXPORT jbyteArray JNICALL Java_alrivio_WSQ_1library_WSQ_1decode_1stream( JNIEnv *env, jclass caller, jbyteArray input, jintArray size )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "WSQ_decode_stream", "([B[I)[B" );
    return id == NULL ? NULL : (*env)->CallStaticObjectMethod( env, cls, id, input, size );
}

JNIEXPORT jintArray JNICALL Java_alrivio_WSQ_1library_CreateBMPFromWSQByteArray( JNIEnv *env, jclass caller, jintArray rgb, jbyteArray wsq )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "CreateBMPFromWSQByteArray", "([I[B)[I" );
    return id == NULL ? NULL : (*env)->CallStaticObjectMethod( env, cls, id, rgb, wsq );
}

JNIEXPORT jbyteArray JNICALL Java_alrivio_WSQ_1library_WSQ_1encode_1stream( JNIEnv *env, jclass caller, jbyteArray input, jint width, jint height, jdouble bitrate, jint ppi, jstring comment )
{
    jclass cls;
    jmethodID id = standin( env, &cls, "WSQ_encode_stream", "([BIIDILjava/lang/String;)[B" );
    return id == NULL ? NULL : (*env)->CallStaticObjectMethod( env, cls, id, input, width, height, bitrate, ppi, comment );
}
