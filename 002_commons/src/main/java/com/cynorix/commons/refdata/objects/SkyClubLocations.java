/*
 * Keeps SkyClubInfo records in memory as a list and as a map keyed by upper-cased airport code, so
 * a record can be looked up by airport. A lazily created singleton loads its data on construction
 * through refreshSkyclubLocationsByAirportsFromRefdata. That method tries the shared object cache,
 * then the reference-data service stream, then the local XML file. initClubLocations builds fresh
 * collections and assigns them to the fields. The static refresh reloads only an instance that
 * already exists and logs a failure instead of throwing it.
 */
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

public class SkyClubLocations extends AbstractRefdataObject implements RefdataObject  {
	public static final String SKYCLUB_LOCATION_BY_AIRPORT_COLLECTION_NAME = "SkyclubLocation";
	public static final String SKYCLUB_LOCATION_BY_AIRPORT_CACHE_FILE = "skyclublocation";
	protected static SkyClubLocations instance = null;	
	/**
	 * Replaced whole on each load. The list below starts as null and is not volatile, so code
	 * reading it must handle null.
	 */
	private volatile HashMap<String, SkyClubInfo> skyclubLocationsByAirport = new HashMap<String, SkyClubInfo>();
	private ArrayList<SkyClubInfo> skyClubLocationList;
	private static final DeltaLogger LOGGER = new DeltaLogger(SkyClubLocations.class.getName());

	public static class SkyClubInfo implements Serializable {
		private static final long serialVersionUID = 1;
		private String continent;
		private String geoLocation;
		private String airportCode;
		private boolean skyClublocated;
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
		return (instance != null);
	}

	public HashMap<String, SkyClubInfo> getSkyclubLocationsByAirport() {
		return skyclubLocationsByAirport;
	}

	public static SkyClubLocations getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	/**
	 * Repeats the null check under the class lock, so two threads calling getInstance first still
	 * build only one instance.
	 */
	private synchronized static SkyClubLocations create() {
		if (instance == null) {
			instance = new SkyClubLocations();
		}
		return instance;
	}

	/**
	 * The key is used exactly as given while stored keys are upper case, so "ATL" finds a record
	 * that "atl" misses. Returns null for an empty map or an unknown code.
	 */
	public static SkyClubInfo getSkyclubLocationsByAirport(String airport) {
		HashMap<String, SkyClubInfo> skyClubInfoMap= getInstance().getSkyclubLocationsByAirport();
		SkyClubInfo skyClubInfoInfoByAirportCode = null;
		if(skyClubInfoMap != null && !skyClubInfoMap.isEmpty()) {
			skyClubInfoInfoByAirportCode = skyClubInfoMap.get(airport);
		}
		return skyClubInfoInfoByAirportCode;
	}

	/**
	 * Runs from the constructor. A failure is only logged, so getInstance still returns an
	 * instance that may hold no data.
	 */
	protected void init() {
		try {
			refreshSkyclubLocationsByAirportsFromRefdata();
		} catch (Exception e) {
			LOGGER.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * The list is emptied in place, but the map is replaced by a new empty one. A map a caller got
	 * earlier keeps its entries, while a list it got earlier is emptied.
	 */
	public void clearCache() {
		if(skyClubLocationList != null){
			skyClubLocationList.clear();
		}
		skyclubLocationsByAirport = new HashMap<String, SkyClubInfo>();
	}

    protected SkyClubLocations() {
        setCollectionName(SKYCLUB_LOCATION_BY_AIRPORT_COLLECTION_NAME);
        init();
    }

    public static String getLocalCacheFileName() {
		String fileName = RefdataUtil.getRefdataCacheDirectory() + SKYCLUB_LOCATION_BY_AIRPORT_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
		return fileName;
    }

	public void refreshSkyclubLocationsFromLocalCache() throws IOException {
		if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
			LOGGER.debug("Loading from file: " + getLocalCacheFileName());
		}
		// An IOException from reading the file propagates to the caller. A null or empty result
		// leaves the current collections unchanged.
		ArrayList<SkyClubInfo> allClubsList = (ArrayList<SkyClubInfo>) ObjectUtil
				.receiveObject(getLocalCacheFileName());
		if (allClubsList != null && !allClubsList.isEmpty()) {
			LOGGER.info("Retrieved from local Xml " + allClubsList.size() + " skyclubs");
			initClubLocations(allClubsList);
		}
	}

	public void refreshSkyclubLocationsByAirportsFromRefdata() throws IOException {
		ArrayList<SkyClubInfo> allSkyClubLocationsBackup = skyClubLocationList;
		ArrayList<SkyClubInfo> allSkyClubLocationsList = null;
		InputStream refdataInputStream = null;
		try {
			// Keyed by the cache-file name, not by the collection name. Each later source is tried
			// only when the one before it gave null or an empty list.
			allSkyClubLocationsList = (ArrayList<SkyClubInfo>) RefdataCacheUtils.getObjectFromCache(SkyClubLocations.SKYCLUB_LOCATION_BY_AIRPORT_CACHE_FILE);
			if (allSkyClubLocationsList == null || allSkyClubLocationsList.isEmpty()) {
				LOGGER.info("SkyClubInfo: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(
						SkyClubLocations.SKYCLUB_LOCATION_BY_AIRPORT_COLLECTION_NAME, "");
				allSkyClubLocationsList = (ArrayList<SkyClubInfo>) ObjectUtil.receiveObject(refdataInputStream);
			}
			if (allSkyClubLocationsList != null && !allSkyClubLocationsList.isEmpty()) {
				initClubLocations(allSkyClubLocationsList);
				LOGGER.info("SkyClubInfo: Fetched from Server Cache(RefdataApp) size is " + allSkyClubLocationsList.size());
			} else {
				refreshSkyclubLocationsFromLocalCache();
				// This logs the list field, so when the file was empty it reports the size of the
				// previous load.
				if(skyClubLocationList != null && !skyClubLocationList.isEmpty()){
					LOGGER.info("SkyClubInfo fetched from Local Cache size is " + skyClubLocationList.size());
				}
			}
		} catch (IOException ioExcep) {
			// Restores only the list; the by-airport map is replaced only by a complete load.
			skyClubLocationList = allSkyClubLocationsBackup;
			// The local file is read before the IOException is rethrown. If this read throws, its
			// exception replaces the original one.
			refreshSkyclubLocationsFromLocalCache();
			throw ioExcep;
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	private void initClubLocations(ArrayList<SkyClubInfo> allClubsList) {
		if (allClubsList == null || allClubsList.isEmpty()) {
			return;
		}
		int iAllClubsListSize = allClubsList.size();

		if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
			LOGGER.debug("Setting city cache: size= " + iAllClubsListSize);
		}
		// Runs only after a non-empty input is confirmed, so an empty source never wipes the
		// loaded clubs. New collections are built and then swapped in, so readers never see a
		// partly filled map.
		HashMap<String, SkyClubInfo> clubsByAirport = new HashMap<String, SkyClubInfo>();
		ArrayList<SkyClubInfo> clubList = new ArrayList<SkyClubInfo>();
		SkyClubInfo clubInfo;
		// Keys are upper-cased, so entries for "atl" and "ATL" share the key ATL. The later entry
		// wins in the map, while the list keeps every entry.
		for (int i = 0; i < iAllClubsListSize; i++) {
			clubInfo = allClubsList.get(i);
			clubsByAirport.put(clubInfo.getAirportCode().toUpperCase(), clubInfo);
			clubList.add(clubInfo);
		}
		skyClubLocationList = clubList;
		skyclubLocationsByAirport = clubsByAirport;
	}

	/**
	 * Declares no exception, unlike the other refresh paths. Failures go to the logger and to the
	 * standard error stream, and the loaded data is kept.
	 */
	public static void refresh() {
		try {
			if (hasInstance()) {
				getInstance().refreshSkyclubLocationsByAirportsFromRefdata();
			}
		} catch (Exception e) {
			LOGGER.log("Exception occured refreshing from Server Side ", e);
			e.printStackTrace();
		}
	}
}
