/*
 * Pins the jitter buffer behaviour: PacketQueue's slot ring, reordering, duplicate check and
 * blocking read, and PriorityPacketQueue's wrap-aware order, size bound and read threshold.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JitterBufferTest {

	private static void put(PacketQueue queue, int seq) {
		// enqueue hands back the next slot to fill rather than taking a packet.
		queue.enqueue().sequenceNumber = seq;
	}

	private static PacketData packet(int seq) {
		PacketData packet = new PacketData(10);
		packet.sequenceNumber = seq;
		return packet;
	}

	@Test
	public void packetQueueHandsBackItsSlotsInOrderAndDropsTheOldestWhenFull() {
		PacketQueue queue = new PacketQueue(4, 10);
		put(queue, 1);
		put(queue, 2);
		put(queue, 3);
		assertTrue(queue.isFull());
		put(queue, 4);
		// Packet 4 pushed out the oldest, 1, so the reader gets 2 next.
		assertEquals(2, queue.dequeue().getSequenceNumber());
		queue.addToTail(packet(9));
		// addToTail puts 9 at the read end, so it comes out before 3 and 4.
		assertEquals(9, queue.dequeue().getSequenceNumber());
		queue.deleteLast();
		// deleteLast dropped the newest, 4, so 3 is the last one left.
		assertEquals(3, queue.dequeue().getSequenceNumber());
		assertTrue(queue.isEmpty());
	}

	@Test
	public void packetQueueReorderDuplicatesAndNotifyThreshold() {
		PacketQueue queue = new PacketQueue(10, 10, 3);
		put(queue, 7);
		put(queue, 5);
		// With a threshold of 3, two packets are not enough to notify and the third is.
		assertFalse(queue.shouldNotify(3));
		put(queue, 6);
		assertTrue(queue.shouldNotify(3));
		queue.reorder();
		assertEquals(5, queue.dequeue().getSequenceNumber());
		assertEquals(6, queue.dequeue().getSequenceNumber());
		assertEquals(7, queue.dequeue().getSequenceNumber());

		assertTrue(queue.isUniqueSequence(12));
		assertFalse(queue.isUniqueSequence(12));
		assertTrue(queue.isUniqueSequence(22));
		// 12 counts as new again once 22 came between, and reset forgets it too.
		assertTrue(queue.isUniqueSequence(12));
		queue.reset();
		assertTrue(queue.isUniqueSequence(12));
	}

	@Test
	public void packetQueueReaderWaitsForAPacket() throws Exception {
		PacketQueue queue = new PacketQueue(4, 10);
		Thread writer = new Thread(() -> {
			sleep();
			put(queue, 42);
		});
		writer.start();
		// the slot is filled right after enqueue returns
		PacketData slot = queue.dequeue();
		// The writer sets the sequence after enqueue returns, so the join comes before the check.
		writer.join();
		assertEquals(42, slot.getSequenceNumber());
	}

	@Test
	public void priorityQueueOrdersAcrossTheWrapAndStaysBounded() {
		PriorityPacketQueue queue = new PriorityPacketQueue(3, 10, 1);
		queue.enqueue(packet(1));
		queue.enqueue(packet(65535));
		queue.enqueue(packet(0));
		queue.enqueue(packet(2));
		// Capacity 3 kept only three of four packets; 65535 is earliest in wrap order and is the
		// one gone.
		assertEquals(3, queue.getSize());
		assertEquals(0, queue.dequeue().getSequenceNumber());
		assertEquals(1, queue.dequeue().getSequenceNumber());
		assertEquals(2, queue.dequeue().getSequenceNumber());

		PriorityPacketQueue bySequence = new PriorityPacketQueue(5, 10);
		bySequence.enqueue(packet(65535));
		bySequence.enqueue(packet(0));
		assertEquals(0, bySequence.dequeue().getSequenceNumber());
	}

	@Test
	public void priorityQueueReleasesTheReaderAtTheThreshold() throws Exception {
		PriorityPacketQueue queue = new PriorityPacketQueue(10, 10, 2);
		PacketData[] read = new PacketData[1];
		Thread reader = new Thread(() -> read[0] = queue.dequeue());
		reader.start();
		// Waits until the reader blocks, so the packets arrive while it is waiting.
		while (reader.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		queue.enqueue(packet(5));
		queue.enqueue(packet(4));
		sleep();
		assertEquals(Thread.State.WAITING, reader.getState());
		// The third packet releases the reader, which takes the smallest, 3; two were not enough.
		queue.enqueue(packet(3));
		reader.join(5000);
		assertEquals(3, read[0].getSequenceNumber());
	}

	private static void sleep() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
