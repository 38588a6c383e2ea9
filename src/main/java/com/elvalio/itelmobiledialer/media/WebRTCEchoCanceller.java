package com.elvalio.itelmobiledialer.media;

import android.media.AudioManager;

import java.util.ArrayDeque;

/**
 * Stand-in for the native WebRTC echo canceller, which can't be had here: it keeps the far-end
 * frames it is fed, up to an echo tail of 50 frames, and drops them on reset. It cancels nothing.
 */
public final class WebRTCEchoCanceller {
	private static WebRTCEchoCanceller instance;
	final ArrayDeque<short[]> farEnd = new ArrayDeque<short[]>();

	public static synchronized WebRTCEchoCanceller getInstance(AudioManager audioManager) {
		if (instance == null)
			instance = new WebRTCEchoCanceller();
		return instance;
	}

	public synchronized void feedPlayerDataPJ(short[] pcm, int frames) {
		if (farEnd.size() == 50)
			farEnd.removeFirst();
		farEnd.addLast(pcm.clone());
	}

	public synchronized void resetEchoCancellerPJ() {
		farEnd.clear();
	}
}
