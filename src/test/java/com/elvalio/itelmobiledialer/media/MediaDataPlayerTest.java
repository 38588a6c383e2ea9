/*
 * Runs the shared MediaDataPlayer on real G.729 frames from the rbt.g729 asset and reads what it
 * played from the echo canceller's far-end record of the last 50 decoded 80-sample frames. It also
 * checks stop and restart, gain clipping, low-gain device detection, ringback looping and speaker
 * and SCO routing.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MediaDataPlayerTest {
	private MediaDataPlayer player;
	private final WebRTCEchoCanceller canceller = WebRTCEchoCanceller.getInstance(null);

	@Before
	public void startPlayer() {
		// Player and canceller are process-wide singletons, so each test clears the queue,
		// restarts playback and empties the far-end record first.
		player = MediaDataPlayer.getInstance(new SIPProvider(RuntimeEnvironment.getApplication()));
		player.clearQueue();
		player.startPlayback();
		canceller.resetEchoCancellerPJ();
	}

	/** An RTP packet of two G.729 frames and a SID frame, cut from the ringback tone. */
	static byte[] rtpPacket(int seq) throws Exception {
		// 12 bytes of RTP header followed by 22 bytes of payload.
		byte[] packet = new byte[12 + 22];
		packet[0] = (byte) 0x80;
		// Sequence number big-endian in bytes 2 and 3, where SocketWriter reads it.
		packet[2] = (byte) (seq >> 8);
		packet[3] = (byte) seq;
		try (InputStream tone = RuntimeEnvironment.getApplication().getAssets().open("rbt.g729")) {
			tone.read(packet, 12, 22);
		}
		return packet;
	}

	static boolean sounds(short[] pcm) {
		for (short sample : pcm)
			if (sample != 0)
				return true;
		return false;
	}

	@Test
	public void queuedPacketsAreDecodedIntoTheTrack() throws Exception {
		for (int seq = 1; seq <= 3; seq++)
			queue(seq);
		// Polls up to 100 times, 50 ms apart, so at most five seconds, until three frames have
		// reached the canceller.
		for (int i = 0; i < 100 && canceller.farEnd.size() < 3; i++)
			Thread.sleep(50);
		assertTrue(canceller.farEnd.size() >= 3);
		assertEquals(80, canceller.farEnd.getLast().length);
		assertTrue(sounds(canceller.farEnd.getFirst()));
		// Drops any packets left so they don't play into the next test.
		player.clearQueue();
	}

	private void queue(int seq) throws Exception {
		PacketData packet = new PacketData(34);
		System.arraycopy(rtpPacket(seq), 0, packet.data, 0, 34);
		packet.length = 34;
		packet.readIndex = 12;
		packet.sequenceNumber = seq;
		player.enqueue(packet);
	}

	private static void awaitPlayed(int seq) throws Exception {
		for (int i = 0; i < 100 && MediaDataPlayer.lastPlayedSeq != seq; i++)
			Thread.sleep(50);
		assertEquals(seq, MediaDataPlayer.lastPlayedSeq);
	}

	@Test
	public void playbackStopsAndStartsAgainForTheNextCall() throws Exception {
		player.stopPlayback();
		// packets still arriving after the stop are taken without a track
		queue(7);
		queue(8);
		// 7 must be taken while stopped, and 8 by the time playback runs again.
		awaitPlayed(7);
		player.startPlayback();
		awaitPlayed(8);
		queue(9);
		queue(10);
		awaitPlayed(10);
		// The newest far-end frame has sound, so decoding works after the restart.
		assertTrue(sounds(canceller.farEnd.getLast()));
	}

	@Test
	public void gainIsScaledAndClippedAndLowGainDevicesAreKnown() {
		short[] pcm = new short[80];
		pcm[0] = 20000;
		pcm[1] = -20000;
		pcm[2] = 100;
		int clipped = MediaDataPlayer.clipCount;
		// At gain 2, 20000 becomes 40000 and clips to 32767, -20000 clips to -32768 and 100
		// becomes 200; two samples clipped.
		MediaDataPlayer.scaleAndClip(pcm, 2);
		assertArrayEquals(new short[] { 32767, -32768, 200 }, new short[] { pcm[0], pcm[1], pcm[2] });
		assertEquals(clipped + 2, MediaDataPlayer.clipCount);

		// A listed model, an unlisted one, then a listed manufacturer.
		ShadowBuild.setModel("lenovo a319");
		assertTrue(MediaDataPlayer.isLowGainDevice());
		ShadowBuild.setModel("Pixel");
		assertFalse(MediaDataPlayer.isLowGainDevice());
		ShadowBuild.setManufacturer("Condor");
		assertTrue(MediaDataPlayer.isLowGainDevice());
	}

	@Test
	public void ringbackPlaysTenBytesAtATimeAndLoops() {
		// the asset holds 100 frames
		for (int i = 0; i < 150; i++)
			player.playRingbackChunk();
		// 150 chunks of 10 bytes run past the 100-frame asset while the canceller keeps only its
		// 50-frame tail; the last chunk, from the second pass, must still sound.
		assertEquals(50, canceller.farEnd.size());
		assertTrue(sounds(canceller.farEnd.getLast()));
	}

	@Test
	public void speakerAndBluetoothRouting() {
		AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		canceller.feedPlayerDataPJ(new short[80], 1);
		player.enableSpeaker();
		assertTrue(audioManager.isSpeakerphoneOn());
		// Enabling the speaker also empties the canceller's far-end record.
		assertTrue(canceller.farEnd.isEmpty());
		player.disableSpeaker();
		assertFalse(audioManager.isSpeakerphoneOn());

		BluetoothHelper.update();
		// No headset yet: the state matches the helper's remembered false, so nothing changes.
		assertFalse(audioManager.isBluetoothScoOn());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_CONNECTED);
		BluetoothHelper.update();
		assertTrue(audioManager.isBluetoothScoOn());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_DISCONNECTED);
		BluetoothHelper.update();
		assertFalse(audioManager.isBluetoothScoOn());
	}
}
