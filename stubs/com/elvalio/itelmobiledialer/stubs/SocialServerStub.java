package com.elvalio.itelmobiledialer.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a social server: a TCP server on loopback that sends every frame back on the
 * connection it came in on. Runs on its own with: java SocialServerStub.java PORT
 */
public final class SocialServerStub extends Thread {
	private final ServerSocket server;

	public SocialServerStub(int port) throws IOException {
		super("SocialServerStub");
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket socket = server.accept();
				Thread echo = new Thread(() -> {
					try (socket) {
						socket.getInputStream().transferTo(socket.getOutputStream());
					} catch (IOException e) {
						// the client went away
					}
				});
				echo.setDaemon(true);
				echo.start();
			}
		} catch (IOException e) {
			// server closed
		}
	}

	public static void main(String[] args) throws IOException {
		SocialServerStub stub = new SocialServerStub(Integer.parseInt(args[0]));
		System.out.println("echoing social frames on " + stub.server.getLocalSocketAddress());
		stub.run();
	}
}
