/*
 * Sends RTP packets through SocketManager to a local social server stub and passes once
 * SIPProvider.playedVoiceBytes rises, meaning a packet came back and was played.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.SocialServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

	@Test
	public void sentPacketsComeBackFromTheSocialServerToThePlayer() throws Exception {
		SocialServerStub server = new SocialServerStub(0);
		server.start();
		SIPProvider.socialServerAddresses.add(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort()));
		SIPProvider sip = new SIPProvider(RuntimeEnvironment.getApplication());
		MediaDataPlayer.getInstance(sip).clearQueue();
		SocketManager manager = new SocketManager(sip);
		// Baseline for the played-byte counter, which is static and may hold counts from earlier
		// tests.
		long played = SIPProvider.playedVoiceBytes;
		// no socket exists yet: the packet is kept and a socket asked for
		manager.send(packet(1));
		manager.resume();
		// Sends up to 98 more packets 50 ms apart, stopping as soon as the played count moves.
		for (int seq = 2; seq < 100 && SIPProvider.playedVoiceBytes == played; seq++) {
			manager.send(packet(seq));
			Thread.sleep(50);
		}
		manager.close2();
		// The address list is static, so it is emptied for later tests.
		SIPProvider.socialServerAddresses.clear();
		assertTrue(SIPProvider.playedVoiceBytes > played);
	}

	private static DatagramPacket packet(int seq) throws Exception {
		int header = SIPProvider.getConfig().getRtpHeaderLength();
		byte[] data = new byte[header + 34];
		// The first getRtpHeaderLength bytes stay zero and the 34-byte RTP packet follows them.
		System.arraycopy(MediaDataPlayerTest.rtpPacket(seq), 0, data, header, 34);
		return new DatagramPacket(data, data.length);
	}
}
