package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class holds the SkyClub details for each airport.
 */
public class SkyClubLocations extends AbstractRefdataObject implements RefdataObject {

	/**
	 * Collection name used when fetching this data from the refdata service.
	 */
	public static final String SKYCLUB_LOCATION_BY_AIRPORT_COLLECTION_NAME = "SkyClubLocation";
	/**
	 * Used both as the shared cache key and as the local cache file name.
	 */
	public static final String SKYCLUB_LOCATION_BY_AIRPORT_CACHE_FILE = "skyclublocation";

	/**
	 * Created lazily by getInstance; while it stays null, refresh() does nothing.
	 */
	protected static SkyClubLocations instance = null;

	/*
	 * Map containing the key as AirportCode and value as SkyClubInfo.
	 */

	private volatile HashMap<String, SkyClubInfo> skyclubLocationsByAirport = new HashMap<String, SkyClubInfo>();
	/**
	 * Stays null until the first club is added, so callers and clearCache must allow for null.
	 */
	private ArrayList<SkyClubInfo> skyClubLocationList;

	/** holds the logger instance */
	private final static DeltaLogger LOGGER = new DeltaLogger(SkyClubLocations.class.getName());

	/**
	 * Pojo for holding SkyclubLocation Information
	 */
	public static class SkyClubInfo implements Serializable {

		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/** The continent. */
		private String continent;

		/** The geoLocation. */
		private String geoLocation;

		/** The airportCode. */
		private String airportCode;

		/** The skyClublocated. */
		private boolean skyClublocated;

		/** The skyclubImageURL. */
		private String skyclubImageURL;

		public String getContinent() {
			return continent;
		}

		public void setContinent(String continent) {
			this.continent = continent;
		}

		public String getGeoLocation() {
			return geoLocation;
		}

		public void setGeoLocation(String geoLocation) {
			this.geoLocation = geoLocation;
		}

		public String getAirportCode() {
			return airportCode;
		}

		public void setAirportCode(String airportCode) {
			this.airportCode = airportCode;
		}

		public boolean isSkyClublocated() {
			return skyClublocated;
		}

		public void setSkyClublocated(boolean skyClublocated) {
			this.skyClublocated = skyClublocated;
		}

		public String getSkyclubImageURL() {
			return skyclubImageURL;
		}

		public void setSkyclubImageURL(String skyclubURL) {
			this.skyclubImageURL = skyclubURL;
		}
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	public HashMap<String, SkyClubInfo> getSkyclubLocationsByAirport() {
		return skyclubLocationsByAirport;
	}

	/**
	 * The unsynchronized check is only a fast path; create() checks again under the class lock so
	 * just one instance is built.
	 */
	public static SkyClubLocations getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	private static synchronized SkyClubLocations create() {
		if (instance == null) {
			instance = new SkyClubLocations();
		}
		return instance;
	}

	/**
	 * Get SkyclubLocation Information for The passed airport code.
	 * 
	 * @param airport
	 * @return
	 */
	public static SkyClubInfo getSkyclubLocationsByAirport(String airport) {
		HashMap<String, SkyClubInfo> skyClubInfoMap = getInstance()
						.getSkyclubLocationsByAirport();
		SkyClubInfo skyClubInfoInfoByAirportCode = null;
		if (skyClubInfoMap != null && !skyClubInfoMap.isEmpty()) {
			// Keys are stored upper-cased, so a lower-case airport code finds nothing; null is
			// returned on a miss or when nothing is loaded.
			skyClubInfoInfoByAirportCode = skyClubInfoMap.get(airport);
		}
		return skyClubInfoInfoByAirportCode;
	}

	/**
	 * Initialize the RefData objects.
	 */
	protected void init() {

		try {
			refreshSkyclubLocationsByAirportsFromRefdata();
		} catch (final Exception e) {
			// Failures are only logged, so construction succeeds even with nothing loaded.
			LOGGER.log("Exception occured refreshing from Server Side ", e);

		}
	}

	/**
	 * clear the cache.
	 */
	public void clearCache() {
		if (skyClubLocationList != null) {
			skyClubLocationList.clear();
		}
		skyclubLocationsByAirport = new HashMap<String, SkyClubInfo>();
	}

	/**
	 * Protected default constructor This constructor is used for initialize the state.
	 */
	protected SkyClubLocations() {
		setCollectionName(SKYCLUB_LOCATION_BY_AIRPORT_COLLECTION_NAME);
		// Loading runs inside the constructor, so the first getInstance call waits for the whole
		// load.
		init();
	}

	/**
	 * Returns the local file cachefilename for skyclub locations.
	 * 
	 * @return fileName.
	 */
	public static String getLocalCacheFileName() {
		return RefdataUtil.getRefdataCacheDirectory() + SKYCLUB_LOCATION_BY_AIRPORT_CACHE_FILE
						+ RefdataUtil.XML_FILE_EXTENSION;
	}

	/**
	 * Refresh the cache from the local cache file.
	 * 
	 * @throws IOException
	 */
	public void refreshSkyclubLocationsFromLocalCache() throws IOException {
		ArrayList<SkyClubInfo> allClubsList = null;
		if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
			LOGGER.debug("Loading from file: " + getLocalCacheFileName());
		}
		allClubsList = (ArrayList<SkyClubInfo>) ObjectUtil.receiveObject(getLocalCacheFileName());
		// An empty or missing file leaves the current data untouched.
		if (allClubsList != null && !allClubsList.isEmpty()) {
			LOGGER.info("Retrieved from local Xml " + allClubsList.size() + " skyclubs");
			initClubLocations(allClubsList);
		}
	}

	/**
	 * Refreshes the SkyclubLocations from the refdata using API
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void refreshSkyclubLocationsByAirportsFromRefdata() throws IOException {
		// Holds the current list so that it can be restored if loading throws an IOException.
		final ArrayList<SkyClubInfo> allSkyClubLocationsBackup = skyClubLocationList;

		ArrayList<SkyClubInfo> allSkyClubLocationsList = null;
		InputStream refdataInputStream = null;

		// Get refreshed sky club locations into a temporary object.
		try {
			// First check whether Object Grid Cache is available
			allSkyClubLocationsList = (ArrayList<SkyClubInfo>) RefdataCacheUtils
							.getObjectFromCache(SKYCLUB_LOCATION_BY_AIRPORT_CACHE_FILE);
			// An empty cache result is treated as a miss and triggers a fetch from the refdata
			// service.
			if (allSkyClubLocationsList == null || allSkyClubLocationsList.isEmpty()) {
				LOGGER.info("SkyClubInfo: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(SKYCLUB_LOCATION_BY_AIRPORT_COLLECTION_NAME,
								"");
				allSkyClubLocationsList = (ArrayList<SkyClubInfo>) ObjectUtil.receiveObject(refdataInputStream);

			}

			if (allSkyClubLocationsList != null && !allSkyClubLocationsList.isEmpty()) {
				initClubLocations(allSkyClubLocationsList);
				LOGGER.info("SkyClubInfo: Fetched from Server Cache(RefdataApp) size is " + allSkyClubLocationsList.size());

			} else {
				// Get from refresh from local cache
				refreshSkyclubLocationsFromLocalCache();
				if (skyClubLocationList != null && !skyClubLocationList.isEmpty()) {
					LOGGER.info("SkyClubInfo fetched from Local Cache size is " + skyClubLocationList.size());
				}
			}
		} catch (final IOException ioExcep) {
			// Only the list is restored here; the airport map is replaced only by a complete load.
			skyClubLocationList = allSkyClubLocationsBackup;
			refreshSkyclubLocationsFromLocalCache();
			throw ioExcep;
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Initialize the current cache with containing the Skyclub location for each airport.
	 * 
	 * @param allClubsList
	 *            the sky club locations
	 */
	private void initClubLocations(final ArrayList<SkyClubInfo> allClubsList) {
		if (allClubsList == null || allClubsList.isEmpty()) {
			return;
		}
		final int iAllClubsListSize = allClubsList.size();
		if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
			LOGGER.debug("Setting city cache: size= " + iAllClubsListSize);
		}
		// Builds new collections and then swaps them in, so readers never see a partly filled map.
		final HashMap<String, SkyClubInfo> clubsByAirport = new HashMap<String, SkyClubInfo>();
		final ArrayList<SkyClubInfo> clubList = new ArrayList<SkyClubInfo>();

		for (int i = 0; i < iAllClubsListSize; i++) {
			final SkyClubInfo clubInfo = allClubsList.get(i);
			// Throws NullPointerException on a null entry or a null airport code; when two entries
			// share a code, the later one wins in the map, but both stay in the list.
			clubsByAirport.put(clubInfo.getAirportCode().toUpperCase(), clubInfo);
			clubList.add(clubInfo);
		}
		skyClubLocationList = clubList;
		skyclubLocationsByAirport = clubsByAirport;

	}

	/**
	 * Refresh the current list from the refdata.
	 * 
	 */
	public static void refresh() {
		try {
			// Refresh never creates the instance; until something calls getInstance it does
			// nothing.
			if (hasInstance()) {
				getInstance().refreshSkyclubLocationsByAirportsFromRefdata();
			}
		} catch (final Exception e) {
			LOGGER.log("Exception occured refreshing from Server Side ", e);
			e.printStackTrace();
		}

	}
}
