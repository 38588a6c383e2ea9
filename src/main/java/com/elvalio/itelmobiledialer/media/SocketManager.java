package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.RandomGenerator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is responsible for writing social media data over sockets.
 */
public final class SocketManager {

	private SIPProvider sipProvider = null;
	private volatile Socket[] sockets = null;
	private SocketProviderThread socketThread;
	private long[] socketTimes = null;
	private SocketWriter[] writers = null;
	private int socketCount;
	private volatile int currentSocketIndex;
	private int socketOffset, sendingLimit;
	private volatile int packetsSent;

	private MediaDataPlayer mediaHelper;
	
	private List<SocketEntry> pendingSockets = new CopyOnWriteArrayList<SocketEntry>();
	
	private final class SocketEntry{
		Socket socket;
		long createdTime;
	}

	public SocketManager(SIPProvider sip) {

		this.sipProvider = sip;
		socketCount = SIPProvider.getConfig().socialMediaSocketCount;
		// Clamp the configured count to 4..10 slots; every array below is sized by it.
		if (socketCount < 4) {
			socketCount = 4;
		}
		if(socketCount>10){
			socketCount = 10;
		}

		sendingLimit = SIPProvider.getConfig().socialPacketSendingLimit;
		socketOffset = 1; // writes go to the socket created before the newest one

		sockets = new Socket[socketCount];

		socketTimes = new long[socketCount];

		writers = new SocketWriter[socketCount];

		mediaHelper = MediaDataPlayer.getInstance(sipProvider);

		for (int i = 0; i < socketCount; i++) {
			// Writers start with no socket and receive one through setSocket when the provider
			// thread fills their slot.
			writers[i] = new SocketWriter(sipProvider, mediaHelper, sipProvider.mediaHandler, sockets[currentSocketIndex], this); // no socket exists yet at this point
			writers[i].start();
		}

		currentSocketIndex = 0;
		packetsSent = 0;
		socketThread = new SocketProviderThread();
		
		pendingSockets.clear();
	}

	/**
	 * One buffer is reused for every packet. It must hold header length + 2 + payload bytes.
	 */
	byte[] buffer = new byte[2000];

	private void writePacket(Socket socket, DatagramPacket packet){
		try {

			// insert header data as if it was an rtp packet
			byte[] rtpHeader = SIPProvider.getConfig().getRtpHeaderLength() >= 183 ? SIPProvider.getLongRtpHeader(): SIPProvider.getShortRtpHeader();

			if (SIPProvider.getConfig().getRtpHeaderLength() > 0) {

				System.arraycopy(rtpHeader, 0, buffer, 0, 
						rtpHeader.length > SIPProvider.getConfig().getRtpHeaderLength() ? 
								SIPProvider.getConfig().getRtpHeaderLength(): rtpHeader.length);

				// pad the rest of the header with random bytes, if needed
				for (int i = rtpHeader.length; i < SIPProvider.getConfig().getRtpHeaderLength() ; i++) {
					buffer[i] = (byte) (RandomGenerator.nextInt() & (0XFF));
				}
			}

			// insert length information
			int dataToSend = packet.getLength() - SIPProvider.getConfig().getRtpHeaderLength(); // first part of packet has header information; not needed

			buffer[SIPProvider.getConfig().getRtpHeaderLength()] = (byte) ((dataToSend >> 8) & 0xFF);
			buffer[SIPProvider.getConfig().getRtpHeaderLength()+1] = (byte) (dataToSend & 0xFF);

			// copy rest of the packet into buffer
			System.arraycopy(packet.getData(), SIPProvider.getConfig().getRtpHeaderLength(), buffer, SIPProvider.getConfig().getRtpHeaderLength()+2, dataToSend);

			socket.getOutputStream().write(buffer, 0, 2 + packet.getLength());
			socket.getOutputStream().flush();
			
			// Counts only successful writes. The count drives socket rotation in send.
			packetsSent++;

		} catch (Exception e) {
			// keep the packet for a retry and ask for a new socket
			socketThread.wakeUp();
			failedPackets.add(packet);
		}
	}
	
	/**
	 * DatagramPacket has no equals override, so this set drops only the very same packet object
	 * added twice.
	 */
	private HashSet<DatagramPacket> failedPackets = new HashSet<DatagramPacket>(100);
	
	public final void stop(){
		socketThread.pause();
		for (int i=0;i<socketCount;i++) {
			if (writers[i]!=null) {
				writers[i].paused = true;
				try{
					if(sockets[i]!=null && !sockets[i].isClosed()){
						sockets[i].close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		for (SocketEntry s:pendingSockets) {
			if(s.socket!=null && !s.socket.isClosed()){
				try {
					s.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		pendingSockets.clear();
		
	}

	public final void send(DatagramPacket packet) {
		
		// With no social server known, packets are dropped rather than queued.
		if(SIPProvider.socialServerAddresses.size()==0){
			return;
		}

		boolean isThreadWakenedUp = false;

		if(failedPackets.size()>0){
			// Snapshot then clear, so packets that fail again are re-added for the next call
			// instead of looping here.
			DatagramPacket[] packets = failedPackets.toArray(new DatagramPacket[0]);
			failedPackets.clear();
			for (DatagramPacket dp: packets) {
				Socket socket;
				// Example with socketCount 4 and currentSocketIndex 5: the newest socket is in
				// slot 1, and writes go to slot 0.
				if(currentSocketIndex == 0 && sockets[currentSocketIndex]!=null){
					socket = sockets[currentSocketIndex];
				}
				else {
					if(sockets[(currentSocketIndex-socketOffset+socketCount)%socketCount]==null && !isThreadWakenedUp){
						socketThread.wakeUp();
						isThreadWakenedUp = true;
					}
					socket = sockets[(currentSocketIndex-socketOffset+socketCount)%socketCount];
				}
				writePacket(socket, dp);
				// Every sendingLimit successful writes, ask the provider for one more socket and
				// restart the count.
				if(packetsSent>0 && packetsSent%sendingLimit == 0){
					packetsSent = 0;
					if(!isThreadWakenedUp){
						socketThread.wakeUp();
						isThreadWakenedUp = true;
					}
				}
			}
		}
		
		Socket socket;
		if(currentSocketIndex == 0 && sockets[currentSocketIndex]!=null){
			socket = sockets[currentSocketIndex];
		}
		else {
			if(sockets[(currentSocketIndex-socketOffset+socketCount)%socketCount]==null){
				Log.w("JS added this", "createNewSocket() called before writing data");
				if(!isThreadWakenedUp){
					socketThread.wakeUp();
				}
			}
			socket = sockets[(currentSocketIndex-socketOffset+socketCount)%socketCount];
		}
		// A null socket throws inside writePacket, so the packet lands in failedPackets and the
		// provider is woken.
		writePacket(socket, packet);
		if(packetsSent>0 && packetsSent%sendingLimit == 0){
			packetsSent = 0;
			socketThread.wakeUp();
		}
		
		// close and drop replaced sockets older than 40 seconds
		ArrayList<Integer> removedIndices = new ArrayList<Integer>();
		for(int i=0;i<pendingSockets.size();i++){
			SocketEntry s = pendingSockets.get(i);
			if(s!=null && System.currentTimeMillis()-s.createdTime>=40000){
				removedIndices.add(i);
				try {
					s.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(s==null){
				removedIndices.add(i);
			}
		}
		// remove from the back so the earlier indices stay valid
		for(int k=removedIndices.size()-1;k>=0;k--){
			pendingSockets.remove((int) removedIndices.get(k));
		}
	}
	
	/**
	 * Opens TCP connections one wake-up at a time. With limit left at 0, waiting is set again
	 * after every new socket.
	 */
	private final class SocketProviderThread extends Thread{
		private boolean running = false;
		private boolean paused = true;
		private boolean waiting = true;
		int limit = 0;
		private int index = 0;
		public SocketProviderThread(){
			super("SocketProvider");
			running = true;
			paused = true;
			// Starts paused: no connection is made until resumeThread.
			start();
		}
		public final void pause(){
			paused = true;
			waiting = true;
		}
		public final void resumeThread(){
			// Acts only after pause(). Rotation restarts at slot 0 and the first server address.
			if(paused && waiting){
				paused = false;
				waiting = false;
				index = 0;
				currentSocketIndex = 0;
				synchronized (this) {
					this.notify();
				}
			}
		}
		public final void wakeUp(){
			waiting = false;
			synchronized (this) {
				this.notify();
			}
		}
		public final void stopThread(){
			running = false;
			this.interrupt();
		}
		@Override
		public final void run(){
			running = true;
			currentSocketIndex = 0;
			while(running){
				// Sleeps while paused, while no socket is requested, or while no server is known.
				if(paused || waiting || SIPProvider.socialServerAddresses.size()==0){
					synchronized (this) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				try{
					// create a new socket and hand it to the next writer
					if(SIPProvider.socialServerAddresses.size()>0&&SIPProvider.getConfig().enableSocialBypass==1){
						Socket socket = new Socket();
						// index cycles through the server addresses. A failed connect bumps index,
						// so the next try uses the next address.
						socket.connect(SIPProvider.socialServerAddresses.get(index%SIPProvider.socialServerAddresses.size()), 5000);
						socket.setSoTimeout(3000);
						socket.setTcpNoDelay(true);

						// Increment first: the new socket takes slot currentSocketIndex %
						// socketCount, replacing the oldest one.
						currentSocketIndex++;

						int nextSocketIndex = currentSocketIndex % socketCount;
						if (writers[nextSocketIndex]!=null) {
							try{
								writers[nextSocketIndex].paused = true;
		    					// paused was set just above, so setSocket is the path taken.
		    					if (writers[nextSocketIndex].paused) {
		    						writers[nextSocketIndex].setSocket(socket);
		    					} else {
		    						writers[nextSocketIndex].socket = socket;
		    					}
		    					if(sockets[nextSocketIndex]!=null){
		    						SocketEntry entry = new SocketEntry();
		    						entry.socket = sockets[nextSocketIndex];
		    						// Keeps the replaced socket's own creation time, so send
		    						// closes it 40 s after it was opened, not after it was
		    						// replaced.
		    						entry.createdTime = socketTimes[nextSocketIndex];
		    						pendingSockets.add(entry);
		    					}
		    					sockets[nextSocketIndex] = null;
							}catch(Exception e){
								e.printStackTrace();
							}
	    					
	    				}
						sockets[nextSocketIndex] = socket;

						socketTimes[nextSocketIndex] = System.currentTimeMillis();
						index++;
						if(index>=this.limit){
							waiting = true;
						}
					}
					else{
						// With bypass disabled, poll every 100 ms.
						Thread.sleep(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					index++;
				}
			}
		}
	}
	
	public final void resume(){
		// Packets failed before the resume are discarded, and the sending limit is reloaded from
		// config.
		failedPackets.clear();
		sendingLimit = SIPProvider.getConfig().socialPacketSendingLimit;
		socketThread.resumeThread();
		Log.i("timetesting", "SocketManager resume time: " + System.currentTimeMillis());
	}
	
	/**
	 * Unlike stop, this ends the writer and provider threads and clears the writer slots.
	 */
	public final void close2(){
		for (int i=0;i<socketCount;i++) {
			if (writers[i]!=null) {
				writers[i].stopThread();
				writers[i] = null;
			}
			try{
				if(sockets[i]!=null && !sockets[i].isClosed()){
					sockets[i].close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		socketThread.stopThread();
		for (SocketEntry s:pendingSockets) {
			if(s.socket!=null && !s.socket.isClosed()){
				try {
					s.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		pendingSockets.clear();
	}
	

	private List<Integer> removedIndices = new ArrayList<Integer>();

}
