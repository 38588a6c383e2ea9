package com.elvalio.itelmobiledialer.media;

/**
 * G.729 decoding through Debian's libbcg729, by the JNI shim in src/main/jni.
 */
public final class AudioInterface {
	static {
		System.loadLibrary("g729jni");
	}

	private static AudioInterface instance;
	private final long decoder = createDecoder();

	public static synchronized AudioInterface getInstance() {
		if (instance == null)
			instance = new AudioInterface();
		return instance;
	}

	/**
	 * Decodes one frame (10 bytes, or a 2-byte SID frame) into 80 samples at pcm[index * 80].
	 */
	public synchronized void decode(byte[] encoded, int offset, int size, short[] pcm, int index) {
		decode(decoder, encoded, offset, size, pcm, index * 80);
	}

	private static native long createDecoder();

	private static native void decode(long decoder, byte[] encoded, int offset, int size, short[] pcm, int pcmOffset);
}
