/*
 * Plays received voice packets on an AudioTrack from one background thread. Packets enter a
 * PriorityPacketQueue through enqueue. The run loop blocks on dequeue, cuts each payload into
 * 10-byte and then 2-byte frames, and passes each frame to decodeFrame. decodeFrame decodes the
 * frame to 80 PCM samples, which is 10 ms at 8000 Hz, applies gain, writes the samples to the
 * track and feeds them to the echo canceller. startPlayback, pausePlayback, resetPlayback and
 * stopPlayback bracket a call: they switch and restore the audio mode, create, flush or release
 * the track, and clear the queue. playRingbackChunk plays a looping tone from an asset on the same
 * track.
 */
package com.elvalio.itelmobiledialer.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public final class MediaDataPlayer extends Thread {
	/**
	 * Counts the samples that scaleAndClip has clipped across all calls; nothing shown here resets
	 * it.
	 */
	public static int clipCount;
	private static MediaDataPlayer instance;
	private SIPProvider sipProvider;	
	private AudioManager audioManager;
	private AudioInterface audioInterface;
	private int framesPerPacket;
	private AudioTrack audioTrack;
	private float maxVolume = AudioTrack.getMaxVolume();
	private WebRTCEchoCanceller echoCanceller;
	/**
	 * -1 means no packet has played since the last start, pause, reset or stop; otherwise it holds
	 * the sequence number of the last packet the run loop finished.
	 */
	public static volatile int lastPlayedSeq = -1;
	private int jitterBufferLen;
	private static int queueSize = 100;
	/**
	 * Holds the packets to be processed
	 */
	private PriorityPacketQueue packetQueue;

	private volatile boolean running = false;
	private Thread playerThread = this;

	/**
	 * Copy target for each frame; its 800 bytes match the 800-byte slot size handed to the queue.
	 */
	byte[] frameBuffer = new byte[800];
	int lastLength = 0;

	private MediaDataPlayer(SIPProvider provider) {
		super("MediaDataPlayer");
		sipProvider = provider;
		audioManager = (AudioManager) sipProvider.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		framesPerPacket = SIPProvider.getSettings().OUTGOING_FRAME_PER_PACKET;
		echoCanceller = WebRTCEchoCanceller.getInstance(audioManager);
		audioInterface = AudioInterface.getInstance();
		// The track buffer is twice the platform minimum for 8 kHz mono 16-bit streaming.
		audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT) * 2,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(maxVolume, maxVolume);
		jitterBufferLen = SIPProvider.getSettings().jitterBufferLength;
		// The queue holds 10 packets when RTP runs over TCP and 20 otherwise; the static default
		// of 100 is replaced here before any use.
		queueSize = (SIPProvider.getSettings().useTCPforRTP)? 10:20;
		packetQueue = new PriorityPacketQueue(queueSize, 800, jitterBufferLen);
		lowGainDevice = isLowGainDevice();
		// The thread starts as soon as the singleton is built, so the run loop is already blocked
		// on the empty queue before getInstance returns.
		start();
	}

	/**
	 * Synchronized so that concurrent first calls build only one player; later calls ignore their
	 * provider argument.
	 */
	public static synchronized MediaDataPlayer getInstance(SIPProvider provider) {
		if (instance == null) {
			instance = new MediaDataPlayer(provider);
		}
		return instance;
	}
	
	/**
	 * Decodes one encoded frame starting at offset and writes the PCM output
	 * to the audio track.
	 */
	private synchronized void decodeFrame(byte[] encoded_frame, int offset, int frame_size) {
		// input
		lastLength = frame_size;
		// frameBuffer is filled only when the frame fits both arrays, but decoding below reads
		// encoded_frame directly either way.
		if (frame_size <= frameBuffer.length
				&& frame_size + offset <= encoded_frame.length) {
			System.arraycopy(encoded_frame, offset, frameBuffer, 0, frame_size);
		}
		// decode; nothing is played while stopPlayback has released the track
		if (AudioSettings.bypassPlayback || audioTrack == null) {
		} else {
			BluetoothHelper.update();

			// decodeIndex is set back to 0 after every frame, so each decode here starts at index
			// 0.
			audioInterface.decode(encoded_frame, offset, frame_size, pcmBuffer, decodeIndex++);
			// On low-gain devices every frame is halved; on other devices a configured gain above
			// 1 is applied with clipping.
			if (lowGainDevice)
				scaleAndClip(pcmBuffer, 0.5);
			else if (SIPProvider.getSettings().orgVoiceGain > 1)
				scaleAndClip(pcmBuffer, SIPProvider.getSettings().orgVoiceGain);
			// write to audio track
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
				echoCanceller.feedPlayerDataPJ(pcmBuffer, 1);
			}
			// A frame that arrives while the track is not playing is not written. The track is
			// then restarted here, unless the call is on hold, in which case it is paused.
			if (sipProvider.onHold) {
				audioTrack.pause();
			} else if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.play();
			}
			decodeIndex = 0;
		}
	}
    public static void scaleAndClip(short[] pcmBuffer, double coef) {
        // A sample outside the Short range divided by coef would overflow when multiplied, so it
        // is pinned to the limit instead. With coef 2, max is 16383.5: a sample of 20000 becomes
        // 32767 and counts as a clip, while 1000 becomes 2000.
        double tmp ,min = Short.MIN_VALUE / coef ;
        double max = Short.MAX_VALUE / coef ;
        // Only the first 80 samples are processed, which matches the size of the player's
        // pcmBuffer.
        for (int i=0;i<80;i++) {
        		tmp = pcmBuffer[i];

 	    if (tmp > max) {
 	    	clipCount++;
            pcmBuffer[i] = Short.MAX_VALUE;
        }
 	    else if (tmp < min) {
 	    	clipCount++;
                pcmBuffer[i] = Short.MIN_VALUE;
     }
    else {
        pcmBuffer[i] = (short) (pcmBuffer[i] * coef);
        }
        }
    }

	 public static boolean isLowGainDevice(){
		 String[] Models={"PHS-601","Lenovo A319", "PGN-506", "Condor C7", "PGN506","PGN409"};
		 boolean isMatch = false;
		 Log.d("Device Model", "Device Model: "+ Build.MODEL);
		 // Any device made by Condor counts as low gain without checking the model list.
		 if(Build.MANUFACTURER.equalsIgnoreCase("Condor"))
		 	return true;
		 // Compares the model with all six names, ignoring case.
		 for(int i = 0; i<=5; ++i){
			 if(Models[i].equalsIgnoreCase(Build.MODEL)){
				 isMatch = true;
				 break;
			 }
		 }
		 return isMatch;
	 }

	private int chunkCount;
	private short[] pcmBuffer = new short[80];
	private int decodeIndex = 0;
	private File debugFileA = null;
	private File debugFileB = null;
	private OutputStream debugStreamA = null;
	private OutputStream debugStreamB = null;

	public final void enqueue(PacketData packetData) {

		packetQueue.enqueue(packetData);

	}

	public final boolean isUniqueSequence(int seq) {
		return packetQueue.isUniqueSequence(seq);
	}

	private int savedAudioMode;
	boolean lowGainDevice;

	public final void startPlayback() {
		lastPlayedSeq = -1;
		decodeIndex = 0;
		// stopPlayback ends the player loop, so it runs again for the next call
		running = true;
		// stopPlayback ends run, so a finished thread is replaced by a new Thread that calls this
		// object's run method.
		if (!playerThread.isAlive()) {
			playerThread = new Thread(this, getName());
			playerThread.start();
		}

		// The track is rebuilt when stopPlayback has released it or when the platform left it
		// uninitialized.
		if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioTrack.getMinBufferSize(8000,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT) * 2,
					AudioTrack.MODE_STREAM);
		if (audioTrack != null) {
			audioTrack.flush();
			audioTrack.play();
			// The ringback tone is reloaded on every start; a failed load leaves it null, and
			// playRingbackChunk then does nothing.
			ringbackData = loadRingbackTone();

			// The current mode is saved before switching to communication mode, so that
			// pausePlayback and stopPlayback can restore it.
			savedAudioMode = audioManager.getMode();

			if (!AudioSettings.bypassPlayback) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
		}
	}

	public final void pausePlayback() {
		lastPlayedSeq = -1;
		if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			audioTrack.pause();
			lastPlayedSeq = -1;
			audioManager.setMode(savedAudioMode);
		}
		// Resetting the queue also clears the duplicate-sequence table, so sequence numbers seen
		// before the pause are accepted again.
		packetQueue.reset();
	}

	public final void resetPlayback() {
		lastPlayedSeq = -1;
		if (audioTrack != null) {
			// Stop and flush drop any audio still buffered in the track, and play then resumes it
			// empty.
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.play();
		}
		packetQueue.reset();
	}

	public final synchronized void stopPlayback() {
		lastPlayedSeq = -1;
		// The run loop checks running only after dequeue returns, so a thread blocked on an empty
		// queue exits only when dequeue next returns. Being synchronized with decodeFrame keeps
		// the track from being released in the middle of a frame.
		running = false;
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
			audioManager.setMode(savedAudioMode);
			Log.i("MobileDialer", "jordan testing here "+savedAudioMode);
		}
	}

	public final void enableBluetoothSco() {
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
	}

	public final void disableBluetoothSco() {
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
	}

	public final void enableSpeaker() {
		audioManager.setSpeakerphoneOn(true);
		if (echoCanceller != null)
			echoCanceller.resetEchoCancellerPJ();
	}

	public final void disableSpeaker() {
		audioManager.setSpeakerphoneOn(false);
		if (echoCanceller != null)
			echoCanceller.resetEchoCancellerPJ();
	}

	public final void clearQueue() {
		packetQueue.reset();
	}

	byte[] ringbackData;
	private int ringbackOffset = 0;
	private int ringbackLength = 0;

	private byte[] loadRingbackTone() {
		try {
			InputStream inputStream = sipProvider.getContext().getAssets().open("rbt.g729");
			// available() is taken as the whole asset length, and one read fills the buffer.
			ringbackLength = inputStream.available();
			byte[] buffer = new byte[ringbackLength];
			inputStream.read(buffer);
			inputStream.close();
			return buffer;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void playRingbackChunk() {
		if (ringbackData == null)
			return;

		audioInterface.decode(ringbackData, ringbackOffset, 10, pcmBuffer,
				decodeIndex);
		// Writes straight to audioTrack, so this relies on startPlayback having created the track.
		audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
		echoCanceller.feedPlayerDataPJ(pcmBuffer, 1);

		// The tone loops 10 bytes at a time. With 100 bytes, offsets 0 to 90 play, and after 90
		// the offset wraps back to 0.
		if (ringbackOffset < (ringbackLength - 10)) {
			ringbackOffset += 10;
		} else {
			ringbackOffset = 0;
		}

		decodeIndex = 0;
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
	}

	byte[] encodedBuffer = new byte[160];
	private long lastDoneTime = 0;
	private long startTime = 0;
	private long popTime = 0;

	@Override
	public final void run() {
		running = true;

		// Raises this thread to urgent-audio priority so decoding keeps pace with the track.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		while (running) {
			PacketData packetData = null;
			startTime = popTime = System.currentTimeMillis();
			try {
				packetData = packetQueue.dequeue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (packetData != null)
				Log.d("PlayerThread", "SEQ no " + packetData.getSequenceNumber() + " (DelayTest) popping time: " +
						System.currentTimeMillis());
			popTime = System.currentTimeMillis();
			if (packetData != null) {
				int packetLength = packetData.getLength();
				int readIndex = packetData.getReadIndex();
				int dataOffset = packetData.getOffset();

				startTime = System.currentTimeMillis();
				chunkCount = 0;
				// Counts only the bytes from the packet's read index to its end.
				SIPProvider.playedVoiceBytes += (packetLength - readIndex);
				// While at least 10 bytes remain, a 10-byte frame is taken. With 24 bytes, frames
				// start at 0 and 10; at 20 only 4 bytes remain, so the next loop takes over.
				while (readIndex + 9 < packetLength) { //decode 10 bytes at a time(1 g729 frame)
					decodeFrame(packetData.getData(), dataOffset
							+ readIndex, 10);
					readIndex += 10;
					chunkCount++;
				}
				// Continuing the example, 2-byte frames start at 20 and 22. With 25 bytes, the odd
				// last byte at index 24 is left undecoded.
				while (readIndex + 1 < packetLength) { //decode the remaining 2-byte frames
					decodeFrame(packetData.getData(), dataOffset
							+ readIndex, 2);
					readIndex += 2;
					chunkCount++;
				}

				lastPlayedSeq = packetData.getSequenceNumber();
				lastDoneTime = System.currentTimeMillis();

			}
		}
	}
}
