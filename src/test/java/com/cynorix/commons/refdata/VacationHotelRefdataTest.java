/*
 * Starts the server and checks vacation data (car classes, traveler countries, and cities by
 * theme) and hotels' points of interest. Asking for several themes at once gives cities that carry
 * every theme asked. Single-theme lookups afterwards still give cities with only their one theme.
 * Points of interest for a hotel the service does not know come from local text files, and are
 * found again after the cache is cleared.
 */
package com.cynorix.commons.refdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.refdata.objects.DLVCityInfo;
import com.cynorix.commons.refdata.objects.DLVData;
import com.cynorix.commons.refdata.objects.DeltaVacationCitiesByTheme;
import com.cynorix.commons.refdata.objects.PointsOfInterests;
import com.cynorix.commons.refdata.objects.PointsOfInterests.PointOfInterest;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Vacation packages and hotels' points of interest, loaded from the stand-in or the local text files. */
class VacationHotelRefdataTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void vacations() {
		assertEquals("Economy 2/4 door", DLVData.getInstance().getCarClass().get(0).getDescription());
		assertEquals("Ontario", DLVData.getInstance().getTravelerCountry().get(1).getStates().get(0).getName());
		// The lower-case theme code is accepted, and the cities come back in the order of the
		// data.
		List<DLVCityInfo> beach = DeltaVacationCitiesByTheme.getDestinationCityInfoListByThemeCode("beach");
		assertEquals(List.of("Cancun", "Montego Bay"), beach.stream().map(DLVCityInfo::getCityName).toList());
		assertEquals("Atlanta", DeltaVacationCitiesByTheme.getDeltaVacationOriginCitiesByThemeCode("GOLF").get(0).getCityName());
	}

	@Test
	void citiesOfSeveralThemesCarryTheThemesAndLeaveTheCachedCitiesAlone() {
		// Each city returned for several themes lists all of the themes asked, in the order they
		// were given.
		List<DLVCityInfo> origins = DeltaVacationCitiesByTheme.getDeltaVacationOriginCitiesByThemeCode(List.of("BEACH", "GOLF"));
		assertEquals("Atlanta", origins.get(0).getCityName());
		assertEquals(List.of("BEACH", "GOLF"), origins.get(0).getThemeCode());
		List<DLVCityInfo> destinations = DeltaVacationCitiesByTheme.getDeltaVacationDestinationCitiesByThemeCode(List.of("BEACH", "GOLF"), "AH");
		assertEquals(List.of("Cancun", "Montego Bay"), destinations.stream().map(DLVCityInfo::getCityName).toList());
		assertEquals(List.of("BEACH", "GOLF"), destinations.get(0).getThemeCode());
		// After the multi-theme calls, the single-theme lookups still give only BEACH, so those
		// calls did not alter the cities the single-theme lookups return.
		assertEquals(List.of("BEACH"), DeltaVacationCitiesByTheme.getDeltaVacationOriginCitiesByThemeCode("BEACH").get(0).getThemeCode());
		assertEquals(List.of("BEACH"), DeltaVacationCitiesByTheme.getDestinationCityInfoListByThemeCode("BEACH").get(0).getThemeCode());
	}

	@Test
	void hotelsPointsOfInterest() {
		List<PointOfInterest> points = PointsOfInterests.getPointOfIntstListByEANHotelId("1001");
		assertEquals(List.of("Midtown", "Buckhead"), points.stream().map(PointOfInterest::getRegionName).toList());
		// Each point carries the id of the hotel it was looked up for.
		assertEquals("1001", points.get(1).getEANHotelID());
	}

	@Test
	void textFilesAnswerWhatTheServiceLacksAgainAfterTheDailyClear() {
		// hotel 2002 and its regions are only in the local text files
		List<PointOfInterest> points = PointsOfInterests.getPointOfIntstListByEANHotelId("2002");
		assertEquals(List.of("Dallas/Fort Worth", "Uptown"), points.stream().map(PointOfInterest::getRegionName).toList());
		// Coordinates are kept as text, exactly as written in the file.
		assertEquals("32.8998", points.get(0).getLatitude());
		// Clearing the cache empties what was loaded, yet hotel 2002 is still found afterwards, so
		// the text files are read again on demand.
		PointsOfInterests.getInstance().clear();
		assertEquals(2, PointsOfInterests.getPointOfIntstListByEANHotelId("2002").size());
	}
}
