/*
 * Checks that GET /init on the started web app answers an outside caller with a bare 404, and lets
 * a caller marked as internal re-run the start-up.
 */
package com.cynorix.commons.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.WebAppServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Outside rad only a caller from the internal network may re-run the start-up. */
class DeltaInitServletDvlTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void outsideCallerGetsBare404() throws Exception {
		// WebAppServer.get gives the status and the body as strings; the 404 must carry no body at
		// all.
		String[] answer = WebAppServer.get(WebAppServer.APP + "/init");
		assertEquals("404", answer[0]);
		assertEquals("", answer[1]);
	}

	@Test
	void internalCallerReRunsInit() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(WebAppServer.APP + "/init").openConnection();
		// This forwarded host header is the only difference from the outside caller above, and it
		// alone turns the 404 into a 200.
		connection.setRequestProperty("X-Forwarded-Host", "dvl.airline-site.example");
		assertEquals(200, connection.getResponseCode());
		assertTrue(new String(connection.getInputStream().readAllBytes()).contains("Log4j initialized!!"));
	}
}
