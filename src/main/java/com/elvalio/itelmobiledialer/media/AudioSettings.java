package com.elvalio.itelmobiledialer.media;

public final class AudioSettings {
	/** When set, the player decodes nothing and leaves the audio mode alone. */
	public static volatile boolean bypassPlayback = false;
}
