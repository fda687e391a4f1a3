/*
 * Records calls for an app and a service in the FastFailMetrics singleton, then builds the display
 * view with getStats. The view must show the recorded call counts, active calls, system-error
 * percentage and a response-time average equal to the value exposed over JMX. The app itself must
 * not be listed among the services.
 */
package com.cynorix.commons.fastfail.dwr.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.cynorix.commons.fastfail.FastFailMetrics;
import com.cynorix.commons.fastfail.WebSvcStats;
import com.cynorix.commons.fastfail.dwr.output.FastFailMetricsDWR;
import com.cynorix.commons.fastfail.dwr.output.display.DisplayFastFailMetrics;
import com.cynorix.commons.fastfail.dwr.output.display.DisplayWebSvcStats;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class FastFailStatsProcessorTest {

	@Test
	void getStatsGivesTheAppAndEachServiceAsJmxShowsThem() throws Exception {
		FastFailMetrics metrics = FastFailMetrics.getInstance();
		metrics.beginStats("statsApp");
		metrics.beginStats("statsApp");
		// Two calls begun and one ended give 2 current calls and 1 still active. The ended call
		// started 400 ms ago, which fits the expected average of 200 ms (400 ms over 2 calls)
		// within 10 ms of timing slack.
		metrics.endStats("statsApp", System.currentTimeMillis() - 400);
		WebSvcStats svc = metrics.getWebSvcStats("statsSvc");
		for (int i = 0; i < 4; i++) {
			svc.beginStats();
		}
		// One system error among 4 calls is 25 percent, and with only one call ended, 3 of the 4
		// are still active.
		svc.addWebSvcSysErrors();
		svc.endStats(System.currentTimeMillis());

		FastFailMetricsDWR dwr = new FastFailStatsProcessor().getStats("statsApp");

		assertNotNull(dwr.getTimeStamp());
		DisplayFastFailMetrics app = dwr.getDisplayFastFailMetrics();
		assertEquals(2, app.getCurrWebAppCallsCount());
		assertEquals(1, app.getWebAppActiveCallsCount());
		assertEquals(0, app.getPrevWebAppCallsCount());
		assertEquals(0, app.getTotalWebAppCallsCount());
		Object jmxAverage = ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(
				"com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webAppName=statsApp"), "MinuteResponseTimeAverage");
		// The average must be the very value the WebStatsMBean exposes for the app, not one
		// computed again.
		assertEquals(jmxAverage, app.getCurrWebAppResponseTimeAverage());
		assertEquals(200, app.getCurrWebAppResponseTimeAverage(), 10);

		DisplayWebSvcStats service = Arrays.stream(dwr.getDisplayWebSvcStats())
				.filter(s -> "statsSvc".equals(s.getWebSvcName())).findFirst().get();
		assertEquals(4, service.getCurrWebSvcCallsCount());
		assertEquals(3, service.getWebSvcActiveCallsCount());
		assertEquals(25, service.getCurrWebSvcSysErrorsPercent());
		// The app name was only passed to the app-level methods, so it must not show up as a
		// service.
		assertEquals(0, Arrays.stream(dwr.getDisplayWebSvcStats()).filter(s -> "statsApp".equals(s.getWebSvcName())).count());
	}
}
