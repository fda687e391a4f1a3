/*
 * Checks that the daily refresh thread and the object grid are both active in this environment. It
 * then puts a renamed carrier into the grid's "airlinenames" entry, runs the refresh, and expects
 * the airline lookup to give the grid's name. So the refresh reloads an already loaded collection
 * from the grid.
 */
package com.cynorix.commons.refdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.refdata.objects.AirlineCarriers;
import com.cynorix.commons.refdata.thread.DailyRefreshThread;
import com.cynorix.commons.session.wxs.util.CacheUtils;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Outside rad (dvl) the start-up runs the daily refresh, which reloads through the grid. */
class DailyRefreshDvlTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void dailyRefreshReloadsLoadedCollectionsThroughTheGrid() throws Exception {
		assertTrue(DailyRefreshThread.isActivateThread());
		assertTrue(CacheUtils.isObjectGridActive());
		// The lookup happens before the grid is changed, so the carrier collection is already
		// loaded when the refresh runs.
		assertEquals("Air France", AirlineCarriers.getAirlineName("AF"));
		AirlineCarriers.Carrier renamed = new AirlineCarriers.Carrier();
		renamed.setArlnCd("AF");
		renamed.setArlnNm("Air France (from the grid)");
		// The grid entry holds the whole carrier list under one key, here a list with the single
		// renamed carrier.
		RefdataCacheUtils.addObjectToCache("airlinenames", new ArrayList<AirlineCarriers.Carrier>(List.of(renamed)));
		// The refresh is run directly instead of waiting for the thread's daily run.
		DailyRefreshThread.refresh();
		assertEquals("Air France (from the grid)", AirlineCarriers.getAirlineName("AF"));
	}
}
