/*
 * Holds process-wide Config and Settings objects and the RTP header bytes as static state, plus
 * per-instance call state with a Context and a main-thread Handler.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * The settings and call state that the media and phonebook code read. The SIP signalling itself is
 * not part of this code.
 */
public class SIPProvider {

	public static final class Config {
		public int socialMediaSocketCount = 4;
		public int socialPacketSendingLimit = 50;
		public int enableSocialBypass = 1;
		public boolean IM = false;
		public int rtpHeaderLength = 12;

		/**
		 * SocketWriter reads this many header bytes before each frame's 2-byte length.
		 */
		public int getRtpHeaderLength() {
			return rtpHeaderLength;
		}
	}

	public static final class Settings {
		public int OUTGOING_FRAME_PER_PACKET = 2;
		public int jitterBufferLength = 1;
		public boolean useTCPforRTP = false;
		public double orgVoiceGain = 1;
	}

	/**
	 * Single shared instances: every getConfig or getSettings caller sees the same mutable fields,
	 * so a change such as setting IM lasts until it is reset.
	 */
	private static final Config config = new Config();
	private static final Settings settings = new Settings();
	// version 2, payload type 18 (G.729)
	private static final byte[] shortRtpHeader = { (byte) 0x80, 0x12 };
	private static final byte[] longRtpHeader = { (byte) 0x80, 0x12, 0, 1, 0, 0, 0, (byte) 0xA0, 0, 0, 0, 1 };

	/** The social servers' socket addresses; empty until set. */
	public static final ArrayList<InetSocketAddress> socialServerAddresses = new ArrayList<InetSocketAddress>();
	/**
	 * Static and volatile so that updates from another thread are seen; SocketManagerTest watches
	 * it rise as proof that audio played.
	 */
	public static volatile long playedVoiceBytes;

	public volatile boolean onHold;
	public final Handler mediaHandler = new Handler(Looper.getMainLooper());
	private final Context context;

	public SIPProvider(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public static Config getConfig() {
		return config;
	}

	public static Settings getSettings() {
		return settings;
	}

	/**
	 * Returns the static array itself, so writing into it changes the header every later caller
	 * gets.
	 */
	public static byte[] getLongRtpHeader() {
		return longRtpHeader;
	}

	public static byte[] getShortRtpHeader() {
		return shortRtpHeader;
	}
}
