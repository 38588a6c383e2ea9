/* JNI shim: AudioInterface's G.729 decoding through Debian's libbcg729. */
#include <jni.h>
#include <stdint.h>
#include <bcg729/decoder.h>

JNIEXPORT jlong JNICALL Java_com_elvalio_itelmobiledialer_media_AudioInterface_createDecoder(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) initBcg729DecoderChannel();
}

JNIEXPORT void JNICALL Java_com_elvalio_itelmobiledialer_media_AudioInterface_decode(JNIEnv *env, jclass cls,
		jlong decoder, jbyteArray encoded, jint offset, jint size, jshortArray pcm, jint pcmOffset)
{
	jbyte frame[10];
	int16_t signal[80];
	if (size > 10)
		size = 10;
	(*env)->GetByteArrayRegion(env, encoded, offset, size, frame);
	if ((*env)->ExceptionCheck(env))
		return;
	bcg729Decoder((bcg729DecoderChannelContextStruct *) (intptr_t) decoder, (uint8_t *) frame, (uint8_t) size,
			0, size == 2, 0, signal);
	(*env)->SetShortArrayRegion(env, pcm, pcmOffset, 80, signal);
}
