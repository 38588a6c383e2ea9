/*
 * Buffers voice packets between a producer and one waiting consumer, ordered by the comparator
 * chosen at construction. It also keeps a small table of recent sequence numbers for duplicate
 * checks. dequeue blocks while the queue is empty, and enqueue wakes the waiter only once enough
 * packets have collected, which gives the jitter delay. When the queue is full, the head is
 * dropped to make room.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import java.io.Serializable;
import java.util.PriorityQueue;

public class PriorityPacketQueue implements Serializable {

	private static final long serialVersionUID = -7652859439130948553L;
	private PriorityQueue<PacketData> queue;
	private int[] seqList; // useful for finding duplicate RTP packets
	private int size;// maximum size
	private int jitter = 1;
	private boolean waiting;

	public PriorityPacketQueue(int size, int mtu) {
		this.size = size;
		seqList = new int[size];
		queue = new PriorityQueue<PacketData>(this.size,
				new PacketSeqComparator(this));
		jitter = 1;
		waiting = false;
	}

	public PriorityPacketQueue(int size, int mtu, int threshold) {
		this.size = size;
		seqList = new int[size];
		queue = new PriorityQueue<PacketData>(this.size,
				new PacketJitterComparator(this));
		jitter = threshold;
		waiting = false;
		Log.d("PriorityPacketQueue", "initializing queue with size: " + this.size + 
				" and jitter: " + this.jitter);
	}

	public synchronized void addToTail(PacketData packetData) {
		enqueue(packetData);
	}

	/**
	 * Waits while the queue is empty, then removes and returns its head.
	 * 
	 * @return the head of the queue, or null if the wait was interrupted on an
	 *         empty queue
	 */
	public synchronized PacketData dequeue() {
		if (isEmpty()) {
			waiting = true;
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return queue.poll();
	}

	public synchronized void enqueue(PacketData packet) {
		// The check runs before the new packet is added. With jitter 3, a waiting consumer is
		// woken on the enqueue that finds three packets already queued, leaving four after the
		// add.
		if (waiting && !isEmpty() && shouldNotify(jitter)) {
			waiting = false;
			notify();
		}
		// The packet removed is the head in comparator order, the same one dequeue would have
		// returned next.
		if (isFull())/* drop the head */
			queue.remove();
		queue.add(packet);
	}

	public int getSize(){
		return queue.size();
	}
	
	public boolean isEmpty() {
		return queue.size() == 0;
	}

	public boolean isFull() {
		return queue.size() >= size;
	}

	public boolean isUniqueSequence(int seq) {
		// Each sequence number maps to slot seq % size, which holds only the latest number seen
		// there. With size 20, 45 goes to slot 5; 45 again returns false, and 65 then replaces it
		// and returns true.
		int s = seq % size;
		if (seqList[s] == seq)
			return false;
		else {
			seqList[s] = seq;
			return true;
		}
	}

	public void reset() {
		for (int i = 0; i < seqList.length; i++)
			seqList[i] = 0;
		queue.clear();
	}

	public boolean shouldNotify(int threshold) {
		if (queue.size() >= threshold)
			return true;
		return false;
	}

}
