/*
 * Checks that starting the web app loads global, per-application and per-host properties, and that
 * GET /init from the test client re-runs the start-up.
 */
package com.cynorix.commons.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.properties.LocalProperties;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DeltaInitServletTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void startupLoadsGlobalAppAndHostProperties() {
		assertEquals("DL", GlobalProperties.get("HostAirline"));
		assertEquals("Commons", LocalProperties.get("commons", "app.title"));
		assertEquals("localhost", LocalProperties.get("commons", "host.name"));
	}

	@Test
	void internalGetReRunsInit() throws Exception {
		String[] answer = WebAppServer.get(WebAppServer.APP + "/init");
		// Unlike the outside caller in DeltaInitServletDvlTest, this caller gets 200 and the
		// start-up log line.
		assertEquals("200", answer[0]);
		assertTrue(answer[1].contains("Log4j initialized!!"));
	}
}
