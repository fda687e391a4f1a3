/*
 * Sends HTTP requests to the started server and reads the app's statistics and health MBeans from
 * the platform MBean server. A page request must raise the hit count by one, while a request for a
 * static error page must add nothing. The health bean must report the app healthy.
 */
package com.cynorix.commons.fastfail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.WebAppServer;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FastFailFilterTest {

	private static final MBeanServer JMX = ManagementFactory.getPlatformMBeanServer();
	private static final String DOMAIN = "com.cynorix.corewebservices.common.stats:";

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void pagesAreCountedStaticFilesAreNotAndHealthAnswersOverJmx() throws Exception {
		ObjectName app = new ObjectName(DOMAIN + "type=WebStatsMBean,webAppName=commons");
		// The baseline is read after a first request. Of the two requests that follow, only /init
		// is expected to count, hence before + 1.
		assertEquals("200", WebAppServer.get(WebAppServer.APP + "/init")[0]);
		long before = hits(app);

		assertEquals("200", WebAppServer.get(WebAppServer.APP + "/init")[0]);
		assertEquals("200", WebAppServer.get(WebAppServer.APP + "/errors/ffError.html")[0]);
		assertEquals(before + 1, hits(app));

		ObjectName health = new ObjectName(DOMAIN + "type=FastFailHealthMBean,webAppName=commons");
		// The operation takes the app name, and the signature gives its parameter type by class
		// name, as MBeanServer.invoke requires.
		assertEquals(Boolean.TRUE, JMX.invoke(health, "isHealthy", new Object[] { "commons" },
				new String[] { String.class.getName() }));
	}

	/** The minute count is merged into the lifetime count when a minute ends; their sum only grows. */
	private static long hits(ObjectName app) throws Exception {
		// Reading the sum rather than MinuteHitCount alone keeps the before + 1 check right if a
		// minute ends between the two reads.
		return (Long) JMX.getAttribute(app, "MinuteHitCount") + (Long) JMX.getAttribute(app, "LifeTimeHitCount");
	}
}
