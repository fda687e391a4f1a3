/*
 * Checks how reference data collections are found and refreshed. A value put in the shared cache
 * through RefdataCacheUtils wins, an empty cache falls through to the service, and a type the
 * service lacks, or a service that fails, falls back to a local XML file. The collections are
 * static and shared by every test in the run. So each test that puts in a cache entry or renames a
 * file undoes it in a finally block, since a leftover would change what later tests read.
 */
package com.cynorix.commons.refdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.refdata.objects.AirlineCarriers;
import com.cynorix.commons.refdata.objects.AncillaryAirComponents;
import com.cynorix.commons.refdata.objects.Locations;
import com.cynorix.commons.refdata.objects.RentalCars;
import com.cynorix.commons.refdata.thread.DailyRefreshThread;
import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The order shared cache, then service, then local file; the refresh of what is loaded. */
class RefdataRulesTest {

	@BeforeAll
	static void start() throws Exception {
		// Started once before any test so the service lookups in every test have a server to
		// answer them.
		WebAppServer.start();
	}

	@Test
	void locationsComeFromTheCacheThenTheServiceThenTheLocalFile() {
		HashMap<String, List<Locations.Location>> cached = new HashMap<String, List<Locations.Location>>();
		// The cached map is keyed by location type code, so type "K" finds this one entry.
		cached.put("K", List.of(location("Kept in the cache")));
		RefdataCacheUtils.addObjectToCache("locations", cached);
		try {
			assertEquals("Kept in the cache", Locations.getLocationListByLocationTypCd("K").get(0).getLocationName());
		} finally {
			// Putting null back clears the entry, so the lookups below go to the service again.
			RefdataCacheUtils.addObjectToCache("locations", null);
		}
		// with nothing in the cache the service is asked; a type it does not know comes from locations.xml
		assertEquals("Paris Opera", Locations.getLocationListByLocationTypCd("C").get(0).getLocationName());
		assertEquals("Savannah", Locations.getLocationListByLocationTypCd("X").get(0).getLocationName());
	}

	@Test
	void locationsKeepAnsweringWithoutALocalFile() throws Exception {
		// With locations.xml moved aside only the service is left: the unknown type "Z" gives an
		// empty list rather than an error, while "B" still gives the service's two entries.
		File file = new File(RefdataUtil.getRefdataCacheDirectory(), "locations.xml");
		File aside = new File(file.getPath() + ".aside");
		file.renameTo(aside);
		try {
			assertEquals(0, Locations.getLocationListByLocationTypCd("Z").size());
			assertEquals(2, Locations.getLocationListByLocationTypCd("B").size());
		} finally {
			aside.renameTo(file);
		}
	}

	@Test
	void dailyRefreshReloadsALoadedCollection() throws Exception {
		// Pins the name as first loaded, so the reload below can be seen to change it.
		assertEquals("Air France", AirlineCarriers.getAirlineName("AF"));
		AirlineCarriers.Carrier renamed = new AirlineCarriers.Carrier();
		renamed.setArlnCd("AF");
		renamed.setArlnNm("Air France (renamed)");
		RefdataCacheUtils.addObjectToCache("airlinenames", new ArrayList<AirlineCarriers.Carrier>(List.of(renamed)));
		try {
			// The daily refresh reloads a collection that is already loaded, so the renamed entry
			// shows without calling AirlineCarriers itself.
			DailyRefreshThread.refresh();
			assertEquals("Air France (renamed)", AirlineCarriers.getAirlineName("AF"));
		} finally {
			RefdataCacheUtils.addObjectToCache("airlinenames", null);
		}
		// With the cache entry cleared, a second refresh goes back to the service and the first
		// name returns.
		DailyRefreshThread.refresh();
		assertEquals("Air France", AirlineCarriers.getAirlineName("AF"));
	}

	@Test
	void theLocalFileIsReadWhenTheServiceFails() throws Exception {
		AirlineCarriers.Carrier renamed = new AirlineCarriers.Carrier();
		renamed.setArlnCd("AF");
		renamed.setArlnNm("Air France (renamed)");
		RefdataCacheUtils.addObjectToCache("airlinenames", new ArrayList<AirlineCarriers.Carrier>(List.of(renamed)));
		// Loads the renamed entry first, so the final assertion can pass only if the later refresh
		// reads new data instead of keeping this one.
		AirlineCarriers.refresh();
		RefdataCacheUtils.addObjectToCache("airlinenames", null);
		// Moving the stub document aside makes the service call fail, so the expected name must
		// come from the local file.
		File document = new File("stubs/data/refdata/AirlineNames.xml");
		File aside = new File(document.getPath() + ".aside");
		document.renameTo(aside);
		try {
			AirlineCarriers.refresh();
			assertEquals("Air France", AirlineCarriers.getAirlineName("AF"));
		} finally {
			aside.renameTo(document);
		}
	}

	@Test
	void theSharedCacheCopySurvivesASecondRefresh() throws Exception {
		// Loads the collection first, so both refreshes below reload a collection already loaded.
		AncillaryAirComponents.getInstance();
		HashMap<String, List<AncillaryAirComponents.AncillaryAirComponent>> cached = new HashMap<String, List<AncillaryAirComponents.AncillaryAirComponent>>();
		cached.put("SEA", new ArrayList<AncillaryAirComponents.AncillaryAirComponent>(List.of(new AncillaryAirComponents.AncillaryAirComponent())));
		RefdataCacheUtils.addObjectToCache("ancillaryaircomponents", cached);
		try {
			AncillaryAirComponents.refresh();
			// The second refresh in a row must still find the one cached component under "SEA",
			// not only the first.
			AncillaryAirComponents.refresh();
			assertEquals(1, AncillaryAirComponents.getAncillaryAirCompntByCompntSubTyCd("SEA").size());
		} finally {
			RefdataCacheUtils.addObjectToCache("ancillaryaircomponents", null);
			// Clearing and refreshing again reloads from the service, so later tests see the usual
			// data.
			AncillaryAirComponents.refresh();
		}
	}

	@Test
	void aRefreshWithNeitherServiceNorLocalFileKeepsWhatWasLoaded() throws Exception {
		// Refreshes first so that the count below is taken from freshly loaded data.
		RentalCars.refresh();
		int loaded = RentalCars.getAllRentalCarList().size();
		File document = new File("stubs/data/refdata/RentalCars.xml");
		File local = new File(RentalCars.getLocalCacheFileName());
		File documentAside = new File(document.getPath() + ".aside");
		File localAside = new File(local.getPath() + ".aside");
		document.renameTo(documentAside);
		// With both the stub document and the local cache file moved aside, the refresh has no
		// source, and the count must stay as before.
		local.renameTo(localAside);
		try {
			RentalCars.refresh();
			assertEquals(loaded, RentalCars.getAllRentalCarList().size());
		} finally {
			documentAside.renameTo(document);
			localAside.renameTo(local);
		}
	}

	/**
	 * Only the name is set, which is all the assertions read.
	 */
	private static Locations.Location location(String name) {
		Locations.Location location = new Locations.Location();
		location.setLocationName(name);
		return location;
	}
}
