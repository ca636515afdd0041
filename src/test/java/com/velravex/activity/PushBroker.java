package com.velravex.activity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/** The push broker for tests and the start: moquette in process on a free loopback port, with push.broker pointed at it. */
public final class PushBroker {

	private PushBroker() {
	}

	public static Server start() throws IOException {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false"); // it would report to its makers' host
		Server broker = new Server();
		broker.startServer(new MemoryConfig(p));
		System.setProperty("push.broker", "tcp://127.0.0.1:" + port);
		return broker;
	}
}
