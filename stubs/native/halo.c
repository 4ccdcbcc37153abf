/* Stand-in for the native library "halo" that J2MESampleActivity loads (outside code no registry serves):
   its two entry points exist and do nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_j2me_sample_J2MESampleActivity_haloOnAppStart(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_j2me_sample_J2MESampleActivity_haloOnAppResume(JNIEnv *env, jobject self)
{
}
