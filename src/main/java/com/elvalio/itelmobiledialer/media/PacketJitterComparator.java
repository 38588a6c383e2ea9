package com.elvalio.itelmobiledialer.media;

import java.util.Comparator;

/** Orders packets by sequence number across the 16-bit RTP wrap, so 65535 comes before 0. */
final class PacketJitterComparator implements Comparator<PacketData> {

	PacketJitterComparator(PriorityPacketQueue queue) {
	}

	@Override
	public int compare(PacketData a, PacketData b) {
		return (short) (a.sequenceNumber - b.sequenceNumber);
	}
}
