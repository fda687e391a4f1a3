/*
 * Starts the server and checks lookups of carriers, agencies, airports, cities, terminals,
 * lounges, locations, mileages, rental cars, aircraft, subfleets, cabins and flight codes. Codes
 * are accepted in lower case where shown, and lists are read by position. The last test shows that
 * a mileage pair the service could not answer, which returns 0, is asked again on a later call
 * rather than kept as 0. It does so by writing that pair's data file between two calls and
 * deleting it afterwards.
 */
package com.cynorix.commons.refdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.refdata.objects.Agencies;
import com.cynorix.commons.refdata.objects.AircraftInflightAmenities;
import com.cynorix.commons.refdata.objects.AirlineCarriers;
import com.cynorix.commons.refdata.objects.AirportTerminals;
import com.cynorix.commons.refdata.objects.Cabin;
import com.cynorix.commons.refdata.objects.DeltaAircraftTypes;
import com.cynorix.commons.refdata.objects.DeltaAirports;
import com.cynorix.commons.refdata.objects.DeltaCities;
import com.cynorix.commons.refdata.objects.FlightStateCodes;
import com.cynorix.commons.refdata.objects.FlightTypeCodes;
import com.cynorix.commons.refdata.objects.IndustryAircraftTypes;
import com.cynorix.commons.refdata.objects.Locations;
import com.cynorix.commons.refdata.objects.RentalCars;
import com.cynorix.commons.refdata.objects.SkyClubLocations;
import com.cynorix.commons.refdata.objects.StationPairMileages;
import com.cynorix.commons.refdata.objects.SubFleets;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lookups of carriers, places, aircraft and flights, each loaded from the reference-data stand-in. */
class TravelRefdataTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void airlinesAndAgencies() throws Exception {
		assertEquals("Air France", AirlineCarriers.getAirlineName("AF"));
		assertEquals("KLM", AirlineCarriers.getIcaoAirlineCode("KL"));
		assertEquals("North Star Travel", Agencies.getAgencyName("NST"));
		assertEquals("Harbor Travel", Agencies.getAgencyNameByBranchNum("002"));
	}

	@Test
	void airportsCitiesTerminalsLoungesLocationsMileagesRentalCars() {
		assertEquals("KATL", DeltaAirports.getIcaoAirportCode("ATL"));
		// The lower-case airport code finds the same city as upper case would.
		assertEquals("New York", DeltaCities.getCityInfoByAirportCode("lga").getCityName());
		// cities are also listed by the state name (LoyaltyStateProvinces) and the country name (LoyaltyCountries)
		assertEquals("ATL", DeltaCities.getInstance().getRegionAirports("Georgia").get(0).getAirportCode());
		assertEquals("CDG", DeltaCities.getInstance().getCountryAirports("France").get(0).getAirportCode());
		assertEquals("Terminal 2E", AirportTerminals.getBPText("AF", "CDG"));
		assertEquals("Concourse B", SkyClubLocations.getSkyclubLocationsByAirport("ATL").getGeoLocation());
		assertEquals("Atlanta Downtown", Locations.getLocationListByLocationTypCd("B").get(0).getLocationName());
		// 761 is the great-circle mileage served for ATL and LGA.
		assertEquals(761, StationPairMileages.getGreatCircleMile("ATL", "LGA"));
		// asked in the other order first: the service answers a pair either way round
		assertEquals(4395, StationPairMileages.getDOTMileageCount("CDG", "ATL"));
		// For one pair the DOT mileage (4395) and the great-circle mileage (4393) differ, and both
		// are found whichever order the codes were asked in.
		assertEquals(4393, StationPairMileages.getGreatCircleMile("ATL", "CDG"));
		assertEquals("Atlanta Airport", RentalCars.getRentalCars("atl").get(0).getDescription());
		// For one airport and brand, a single rental-car entry is returned rather than a list.
		assertEquals("New York", RentalCars.getRentalCarsForBrand("LGA", "ZE").getCity());
	}

	@Test
	void aircraftAmenitiesSubfleetsCabins() throws Exception {
		assertEquals("Boeing 757-200", DeltaAircraftTypes.getDeltaAircraftTypeName("75D"));
		assertEquals("F12 Y138", IndustryAircraftTypes.getSeatingInfoText("320"));
		assertEquals("Airbus A320", AircraftInflightAmenities.getAircraftsByAircraftCode().get("320"));
		// The amenities map goes from aircraft code to a list of maps, and "desc" holds each
		// amenity's description.
		assertEquals("Wi-Fi", AircraftInflightAmenities.getEquipmentAmenitiesCodesMap().get("757").get(0).get("desc"));
		// Each subfleet row is a String array, and [1] of the second row is 75H.
		assertEquals("75H", SubFleets.getSubFleetCacheData("75D").get(1)[1]);
		assertEquals(List.of("1234", "5678"), SubFleets.getFltNbrCacheData("75D"));
		assertEquals("Business", Cabin.getCabinName("AF", "J"));
	}

	@Test
	void flightStateAndTypeCodes() {
		assertEquals("Delayed", FlightStateCodes.getFlightLegStateDescription("DLYD"));
		assertEquals("ON TIME", FlightStateCodes.getAirportMonitorFlightLegStateDescription("ONTM"));
		assertEquals("Charter", FlightTypeCodes.getFlightTypeDescription("C"));
		// The codes come back in the order of the data, J before C.
		assertArrayEquals(new String[] { "J", "C" },
				FlightTypeCodes.getFlightTypeCodes().stream().map(code -> code.getFlightTypeCode()).toArray());
	}

	@Test
	void aMileageTheServiceCouldNotGiveIsAskedAgain() throws Exception {
		// Both paths are relative, so they resolve against the working directory and the test must
		// run from the project root.
		File kept = new File("stubs/data/refdata/StationPairMileages/ATLLGA.xml");
		File later = new File("stubs/data/refdata/StationPairMileages/SEAMSP.xml");
		// No data file exists for SEA and MSP yet, so the mileage comes back as 0.
		assertEquals(0, StationPairMileages.getGreatCircleMile("SEA", "MSP"));
		// The ATL-LGA file is copied with every ATL replaced by SEA and every LGA by MSP, so the
		// new file serves 761 for the new pair.
		Files.writeString(later.toPath(), Files.readString(kept.toPath()).replace("ATL", "SEA").replace("LGA", "MSP"));
		try {
			assertEquals(761, StationPairMileages.getGreatCircleMile("SEA", "MSP"));
		} finally {
			// The file is deleted even when the assertion fails, so the first call of a later run
			// again finds no file and gets 0.
			later.delete();
		}
	}
}
