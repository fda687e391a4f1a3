/*
 * Sets a web service's limit of active calls to zero. It then checks that the health check passes
 * while no call is active and fails once one call has begun, so a count equal to the limit is
 * still healthy.
 */
package com.cynorix.commons.fastfail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FastFailHealthTest {

	@Test
	void webServiceIsHealthyAtItsActiveCallsMaxAndUnhealthyAbove() throws Exception {
		// the filter loads fastfail.properties this way: keys stored under the app name
		FastFailProperties.setProperty("commons", "limitSvc*webSvcActiveCallsMax", "0");
		FastFailHealth.initInstance("commons");
		FastFailHealth health = FastFailHealth.getInstance();

		assertTrue(health.isWebSvcActiveCallsHealthy("limitSvc"));
		// beginStats without a matching endStats leaves one call active, which is above the limit
		// of 0.
		FastFailMetrics.getInstance().getWebSvcStats("limitSvc").beginStats();
		assertFalse(health.isWebSvcActiveCallsHealthy("limitSvc"));
	}
}
