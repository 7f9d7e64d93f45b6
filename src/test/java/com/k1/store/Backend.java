package com.k1.store;

import com.k1.store.stub.ShopServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The backend stand-in for tests. As the test run's listener (pom.xml) it picks a free loopback
 * port and points the app at it (k1.url) before any test loads the app; server() starts the
 * stand-in on that port, once per class loader.
 */
public class Backend extends RunListener {

	private static ShopServer sServer;

	@Override
	public void testRunStarted(Description description) throws IOException {
		// Port 0 lets the system choose any free loopback port; only its number is kept.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		System.setProperty("k1.url", "http://127.0.0.1:" + socket.getLocalPort() + "/shop/");
		// Closed so that ShopServer can bind the same port later.
		socket.close();
	}

	/**
	 * Synchronized so that two callers can't both start a server in one class loader.
	 */
	public static synchronized ShopServer server() throws IOException {
		if (sServer == null) {
			sServer = ShopServer.start(URI.create(System.getProperty("k1.url")).getPort());
		}
		return sServer;
	}
}
