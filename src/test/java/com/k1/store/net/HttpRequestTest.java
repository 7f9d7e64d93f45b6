/*
 * Checks HttpRequest's callback contract: null when nothing listens on the port and when the
 * server answers 500, and the response body on 200. A throwaway HttpServer bound on the port the
 * run's listener chose records the URL-decoded form each post sends, and its status is switched
 * between posts.
 */
package com.k1.store.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A plain Application: ClientApp's start would send its own requests.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

	/**
	 * Starts as "none" rather than null, so assertNull proves the callback ran with null, not that
	 * it never ran.
	 */
	private String mData = "none";

	@Test
	public void callbackGetsNullOnFailureElseTheBody() throws Exception {
		// The run's listener (com.k1.store.Backend) points the app at a free loopback port.
		URI api = URI.create(HttpConst.Request.API_URL);
		assertEquals("127.0.0.1", api.getHost());
		HttpRequest request = new HttpRequest(new RequestCallback() {
			public void callback(String data) {
				mData = data;
			}
		});
		// Posted before this test binds the port, so the request fails and the callback gets null.
		request.postRequest("getStoreList", null);
		assertNull(mData);

		// Arrays let the handler read the status to answer and store the form it received; the \A
		// delimiter makes the Scanner read the whole body as one token.
		final int[] status = { 500 };
		final String[] form = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", api.getPort()), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				form[0] = URLDecoder.decode(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8");
				byte[] body = "{\"status\":1}".getBytes("UTF-8");
				ex.sendResponseHeaders(status[0], body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			JSONObject param = new JSONObject().put("uid", "7");
			request.postRequest("login", param);
			// A 500 answer with a JSON body still reaches the callback as null.
			assertNull(mData);

			status[0] = 200;
			request.postRequest("login", param);
			assertEquals("{\"status\":1}", mData);
			// The decoded form is interface=<name>&param=<JSON of the parameters>.
			assertTrue(form[0], form[0].equals("interface=login&param={\"uid\":\"7\"}"));
		} finally {
			// Stops with no delay and frees the port, even when an assertion fails.
			server.stop(0);
		}
	}
}
