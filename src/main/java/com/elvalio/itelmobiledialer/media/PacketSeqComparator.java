/*
 * Orders packets by plain sequence number, with no 16-bit wrap handling, so 0 sorts before 65535.
 */
package com.elvalio.itelmobiledialer.media;

import java.util.Comparator;

/** Orders packets by sequence number. */
final class PacketSeqComparator implements Comparator<PacketData> {

	PacketSeqComparator(PriorityPacketQueue queue) {
	}

	@Override
	public int compare(PacketData a, PacketData b) {
		return a.sequenceNumber - b.sequenceNumber;
	}
}
