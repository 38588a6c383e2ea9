package com.elvalio.itelmobiledialer.media;

import java.io.Serializable;

/**
 * Circular buffer of reusable PacketData slots. Empty is firstIndex == lastIndex, so at most size
 * - 1 entries are held at once.
 */
public class PacketQueue implements Serializable {

	private static final long serialVersionUID = -7652859439130948553L;
	private PacketData[] queue;
	private int[] seqList; // useful for finding duplicate RTP packets
	private int firstIndex, lastIndex;
	private int size;// maximum size
	private int jitter = 1;
	private boolean waiting;

	/**
	 * mtu is the capacity given to each preallocated PacketData slot.
	 */
	public PacketQueue(int size, int mtu) {
		this.size = size;
		seqList = new int[size];
		queue = new PacketData[size];
		for (int i = 0; i < size; i++)
			queue[i] = new PacketData(mtu);
		lastIndex = 0;
		firstIndex = 0;
		jitter = 1;
		waiting = false;
	}

	public PacketQueue(int size, int mtu, int threshold) {
		this.size = size;
		seqList = new int[size];
		queue = new PacketData[size];
		for (int i = 0; i < size; i++)
			queue[i] = new PacketData(mtu);
		lastIndex = 0;
		firstIndex = 0;
		jitter = threshold;
		waiting = false;
	}

	/**
	 * Moves firstIndex back one slot, so the packet becomes the next one dequeued, not the last.
	 */
	public synchronized void addToTail(PacketData packetData) {
		firstIndex = (firstIndex - 1 + size) % size;
		if (waiting && !isEmpty()) {
			waiting = false;
			notify();
		}
		queue[firstIndex] = packetData;
	}

	public synchronized void deleteLast() {
		lastIndex = (lastIndex - 1 + size) % size;

	}

	/**
	 * This method doesn't return null even if the queue is empty. Thus, the
	 * caller might need to check if the queue is empty.
	 * 
	 * @return dequeued spot from a buffer
	 */
	public synchronized PacketData dequeue() {
		// Waits only once and does not loop. After a notify, or an interrupt on an empty queue, it
		// still advances firstIndex and returns a slot.
		if (isEmpty()) {
			waiting = true;
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int start = firstIndex;
		firstIndex = (firstIndex + 1) % size;
		return queue[start];
	}

	public synchronized PacketData enqueue() {
		// The caller fills the returned slot in place. The reader is woken only once the buffered
		// length reaches jitter.
		lastIndex = (lastIndex + 1) % size;
		if (waiting && !isEmpty() && shouldNotify(jitter)) {
			waiting = false;
			notify();
		}
		// When it was full, lastIndex has now caught up with firstIndex: the oldest entry is
		// dropped by moving firstIndex forward.
		if (isEmpty())/* delete first. In effect first = first+1 */
			firstIndex = (lastIndex + 1) % size;
		return queue[(lastIndex - 1 + size) % size];
	}

	public boolean isEmpty() {
		return lastIndex == firstIndex;
	}

	public boolean isFull() {
		int temp = lastIndex - firstIndex;
		// Full means lastIndex is one behind firstIndex, either directly (-1) or across the wrap
		// (size - 1). For size 5: last = 4, first = 0.
		return temp == -1 || temp == size - 1;
	}

	public boolean isUniqueSequence(int seq) {
		// Remembers one sequence number per bucket seq % size. A repeat is caught only while its
		// bucket has not been overwritten, so duplicates more than size apart pass. A negative seq
		// gives a negative index and throws.
		int s = seq % size;
		if (seqList[s] == seq)
			return false;
		else {
			seqList[s] = seq;
			return true;
		}
	}

	/**
	 * A single bubble pass over the live range. It moves the largest sequence number to the tail,
	 * but it is not a full sort.
	 */
	public void reorder() {
		synchronized (this) {
			int i = firstIndex;
			while ((lastIndex > firstIndex && i < lastIndex - 1)
					|| (lastIndex < firstIndex && i < lastIndex + size - 1)) {
				PacketData temp = null;
				if (queue[i % size].getSequenceNumber() > queue[(i + 1) % size].getSequenceNumber()) {
					temp = queue[i % size];
					queue[i % size] = queue[(i + 1) % size];
					queue[(i + 1) % size] = temp;
				}
				i++;
			}
		}
	}

	public void reset() {
		// After a reset, sequence 0 is reported as a duplicate.
		for (int i = 0; i < seqList.length; i++)
			seqList[i] = 0;
	}

	public boolean shouldNotify(int threshold) {
		// Number of queued entries, with the wrap taken into account. For size 10, last 2 and
		// first 8 gives 4.
		int len = (lastIndex - firstIndex + size) % size;
		if (len >= threshold)
			return true;
		return false;
	}

}
