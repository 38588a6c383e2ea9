package com.elvalio.itelmobiledialer.media;

/**
 * One received RTP packet: data[offset, offset + length), with its payload starting at readIndex.
 */
public class PacketData {
	byte[] data;
	int offset, length, readIndex, sequenceNumber;

	public PacketData(int mtu) {
		data = new byte[mtu];
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getReadIndex() {
		return readIndex;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}
}
