package com.elvalio.itelmobiledialer.media;

import android.os.Handler;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The thread of one social socket slot. It reads the frames that the social server sends back, in
 * the framing of SocketManager.writePacket (header, 2-byte length, RTP packet), and hands each new
 * one to the player.
 */
final class SocketWriter extends Thread {
	volatile boolean paused = true;
	volatile Socket socket;
	private volatile boolean running = true;
	private final MediaDataPlayer player;

	SocketWriter(SIPProvider sipProvider, MediaDataPlayer player, Handler mediaHandler, Socket socket,
			SocketManager socketManager) {
		super("SocketWriter");
		this.player = player;
		this.socket = socket;
	}

	/** Gives this slot a new socket and lets it read again. */
	synchronized void setSocket(Socket socket) {
		this.socket = socket;
		paused = false;
		notify();
	}

	void stopThread() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		while (running) {
			Socket current;
			try {
				synchronized (this) {
					while (paused)
						wait();
					current = socket;
				}
			} catch (InterruptedException e) {
				continue;
			}
			try {
				DataInputStream in = new DataInputStream(current.getInputStream());
				in.readFully(new byte[SIPProvider.getConfig().getRtpHeaderLength()]);
				PacketData packet = new PacketData(in.readUnsignedShort());
				in.readFully(packet.data);
				packet.length = packet.data.length;
				packet.readIndex = 12; // payload after the RTP header
				packet.sequenceNumber = ((packet.data[2] & 0xFF) << 8) | (packet.data[3] & 0xFF);
				if (player.isUniqueSequence(packet.sequenceNumber))
					player.enqueue(packet);
			} catch (SocketTimeoutException e) {
				// nothing came back in time
			} catch (IOException e) {
				// closed: wait for the next setSocket, unless it came already
				synchronized (this) {
					if (socket == current)
						paused = true;
				}
			}
		}
	}
}
