/* JNI glue for com.velrono.garage.android.lame.SimpleLame over libmp3lame */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_velrono_garage_android_lame_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inSampleRate, jint outChannel, jint outSampleRate, jint outBitrate) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitrate);
    if (outChannel == 1) {
        lame_set_mode(lame, MONO);
    }
    lame_set_quality(lame, 7);
    /* the stream is written as it goes, so no Xing/Info frame is filled in afterwards */
    lame_set_bWriteVbrTag(lame, 0);
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        lame = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_velrono_garage_android_lame_SimpleLame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -1;
    }
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_velrono_garage_android_lame_SimpleLame_flush(JNIEnv *env, jclass cls,
        jbyteArray mp3buf) {
    if (lame == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_velrono_garage_android_lame_SimpleLame_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
