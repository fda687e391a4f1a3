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
 * Holds the carrier reference data as a process-wide singleton. The data is loaded once when the
 * instance is first created and replaced with freshly built collections by refresh().
 */
public class AirlineCarriers extends AbstractRefdataObject implements RefdataObject {

	public static class Carrier implements Serializable {

		private static final long serialVersionUID = 1L;

		private String arlnCd;
		private String arlnNm;
		/**
		 * Defaults to an empty string, so a known carrier without an ICAO code yields "" from
		 * getIcaoAirlineCode rather than null.
		 */
		private String icaoArlnCd = "";

		/**
		 * @return the airline code
		 */
		public String getArlnCd() {
			return arlnCd;
		}

		/**
		 * @param carrierCode
		 *            the airline code to set
		 */
		public void setArlnCd(String carrierCode) {
			this.arlnCd = carrierCode;
		}

		/**
		 * @return the airline name
		 */
		public String getArlnNm() {
			return arlnNm;
		}

		/**
		 * @param airportCode
		 *            the airline name to set
		 */
		public void setArlnNm(String airportCode) {
			this.arlnNm = airportCode;
		}

		/**
		 * @return the ICAO airline code
		 */
		public String getIcaoArlnCd() {
			return icaoArlnCd;
		}

		/**
		 * @param constrainedAirport
		 *            the ICAO airline code to set
		 */
		public void setIcaoArlnCd(String constrainedAirport) {
			this.icaoArlnCd = constrainedAirport;
		}

	}

	private static final DeltaLogger log = new DeltaLogger(AirlineCarriers.class
			.getName());
	public static final String AIRLINE_NAMES_COLLECTION_NAME = "AirlineNames";
	public static final String AIRLINE_NAMES_CACHE_FILE = "airlinenames";

	protected static AirlineCarriers instance = null;

	private volatile HashMap<String, Carrier> airlinesByAirlineCode = new HashMap<String, Carrier>();
	private volatile ArrayList<Carrier> airlineNames = new ArrayList<Carrier>();

	/**
	 * Exceptions are logged and swallowed so the constructor always completes. A failed load
	 * leaves an instance with empty collections, and lookups then miss instead of throwing.
	 */
	protected void init() {
		try {
			refreshAirlineNamesFromRefdata();
		} catch (Exception e) {
			log.error("static init: load from cache failed..."
					+ e.getMessage());
		}
	}

	protected AirlineCarriers() {
		super();

		// The collection name is set before init() because the load runs inside the constructor.
		setCollectionName(AIRLINE_NAMES_COLLECTION_NAME);
		init();
	}

	/**
	 * Return all {@link Carrier} objects keyed by their airline code.
	 * 
	 * @return Map of AirlineCarriers by airline code
	 * @throws Exception
	 */
	private HashMap<String, Carrier> getAirlinesByAirlineCode() throws Exception {
		return this.airlinesByAirlineCode;
	}

	/**
	 * Returns null for an unknown code. Unlike getAirlineName, there is no fallback to the input.
	 */
	public static String getIcaoAirlineCode(String airlineCode) throws Exception {
		HashMap<String, Carrier> airlinesByAirlineCodeMap = getInstance().getAirlinesByAirlineCode();

		Carrier airlineName = null;
		if (airlinesByAirlineCodeMap != null && !airlinesByAirlineCodeMap.isEmpty()) {
			airlineName = airlinesByAirlineCodeMap.get(airlineCode);
		}
		String name = null;
		if (airlineName != null) {
			name = airlineName.getIcaoArlnCd();
		}
		return name;
	}
	
	public static String getAirlineName(String airlineCode) throws Exception {
		HashMap<String, Carrier> airlinesByAirlineCodeMap = getInstance().getAirlinesByAirlineCode();

		Carrier airlineName = null;
		if (airlinesByAirlineCodeMap != null && !airlinesByAirlineCodeMap.isEmpty()) {
			airlineName = airlinesByAirlineCodeMap.get(airlineCode);
		}
		String name = null;
		if (airlineName != null) {
			name = airlineName.getArlnNm();
		}
		// An unknown code is logged and returned as its own name, so callers always get a non-null
		// value when airlineCode is non-null.
		if (name == null) {
			log.error("****************************Airline Name not found in refdata for: "+airlineCode);
			name = airlineCode;
		}
		return name;
	}

	public static String getDisplayAirlineName(String airlineCode) throws Exception {

		return getAirlineName(airlineCode);
	}

	/**
	 * This will return AirlineCarriers instance.
	 * 
	 * @return AirlineCarriers
	 */
	public static AirlineCarriers getInstance() {
		// The unsynchronized check is the fast path; create() repeats the check under the class
		// lock so only one instance is built.
		if (instance == null)
			instance = create();
		return instance;
	}

	private static synchronized AirlineCarriers create() {
		if (instance == null)
			instance = new AirlineCarriers();
		return instance;
	}

	/**
	 * Check if the AirlineCarriers has been loaded.
	 * 
	 * @return boolean
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Refresh the cache of AirlineCarriers if it has been already loaded from
	 * RefdataApp or local cache file.
	 * 
	 * @throws Exception
	 */
	public static void refresh() throws Exception {
		try {
			if (hasInstance()) {
				AirlineCarriers.getInstance().refreshAirlineNamesFromRefdata();
			}
		} catch (Exception e) {
			log.log(
					"AirlineCarriers:Exception occured refreshing from Server Side ",
					e);
		}
	}


	/**
	 * Return the name of the cache file with its directory
	 * 
	 * @return String
	 */
	public static String getLocalCacheFileName() {
		// The directory is joined to the file name with no separator, so getRefdataCacheDirectory
		// must already end with one.
		String fileName = RefdataUtil.getRefdataCacheDirectory()
				+ AIRLINE_NAMES_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;

		return fileName;
	}

	/**
	 * Will set all {@link Carrier} to airlineCarriers
	 * 
	 * @param allCarriersList
	 */
	private void initAirlineCarriers(ArrayList<Carrier> allCarriersList) {

		// An empty or null input returns before the collections are replaced, so the data already
		// loaded is kept rather than wiped.
		if (allCarriersList == null || allCarriersList.isEmpty()) {
			return;
		}
		int iAirlineCarriersSize = 0;
		if (allCarriersList != null && !allCarriersList.isEmpty()) {
			iAirlineCarriersSize = allCarriersList.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log
						.debug("Setting Airline Carriers cache: size= "
								+ iAirlineCarriersSize);
		}

		// New collections are built from the list in order and swapped in only when complete, so
		// readers never see a partly filled map.
		HashMap<String, Carrier> newAirlinesByAirlineCode = new HashMap<String, Carrier>();
		ArrayList<Carrier> newAirlineNames = new ArrayList<Carrier>();

		for (int i = 0; i < iAirlineCarriersSize; i++) {
			Carrier carrier = allCarriersList.get(i);

			if (carrier != null) {
				newAirlineNames.add(carrier);
				newAirlinesByAirlineCode.put(carrier.getArlnCd(), carrier);
			}
		}
		airlineNames = newAirlineNames;
		airlinesByAirlineCode = newAirlinesByAirlineCode;
	}

	/**
	 * Clear all the {@link Carrier} from airlinesByAirlineCode and airlineNames List
	 */

	public void clearCache() {
		airlinesByAirlineCode.clear();
		airlineNames.clear();
	}

	/**
	 * Will initialize all the {@link Carrier} from RefdataApp or local cache
	 * file.
	 * 
	 * @throws IOException
	 */
	public void refreshAirlineNamesFromRefdata() throws IOException {
		ArrayList<Carrier> allAirlineCarriersBackup = airlineNames;

		InputStream refdataInputStream = null;
		ArrayList<Carrier> allAirlineCarriersList = null;
		int iAirlineCarrSize = 0;

		try {
			// Will retrieve airlineNames from cache
			allAirlineCarriersList = (ArrayList<Carrier>) RefdataCacheUtils
					.getObjectFromCache(AIRLINE_NAMES_CACHE_FILE);

			// If cache fails, then load the airlineNames from RefdataApp server
			// side
			if (allAirlineCarriersList == null
					|| allAirlineCarriersList.isEmpty()) {

				log
						.info("AirlineCarriers: AirlineCarriers fetched from Object Grid cache size is 'null' so loading from RefdataApp");

				refdataInputStream = RefdataUtil.getRefdataInputStream(
						AIRLINE_NAMES_COLLECTION_NAME, "");
				allAirlineCarriersList = (ArrayList<Carrier>) ObjectUtil
						.receiveObject(refdataInputStream);
			}

			// If server side was able to load the airlineNames then use it
			if (allAirlineCarriersList != null
					&& !allAirlineCarriersList.isEmpty()) {
				iAirlineCarrSize = allAirlineCarriersList.size();

				initAirlineCarriers(allAirlineCarriersList);

				log
						.info("AirlineCarriers: AirlineCarriers fetched from Server Cache(RefdataApp) size is "
								+ iAirlineCarrSize);
			}
			// If fail then, load the airlineNames from local xml file
			else {
				refreshAirlineNamesFromLocalCache();
			}
		} catch (IOException ioe) {
			airlineNames = allAirlineCarriersBackup;
			refreshAirlineNamesFromLocalCache();
			throw ioe;
		} finally {
			// The stream is opened only on the RefdataApp path, so it is still null here when the
			// grid cache supplied the data.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Refresh the cache from the local xml file.
	 * 
	 * @throws IOException
	 */
	public void refreshAirlineNamesFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG))
			log.debug("Loading from file: " + getLocalCacheFileName());

		ArrayList<Carrier> allCarriersList = (ArrayList<Carrier>) ObjectUtil
				.receiveObject(getLocalCacheFileName());

		// An empty or unreadable-to-list file changes nothing; the previous data stays in place.
		if (allCarriersList != null && !allCarriersList.isEmpty()) {
			log.info("Retrieved from local xml " + allCarriersList.size()
					+ " AirlineCarriers");
			initAirlineCarriers(allCarriersList);
		}
	}

	/**
	 * Update the cache to the local xml file.
	 * 
	 * @throws IOException
	 */
	public void updateAirlineNamesToLocalCache() throws IOException {
		// Writes the list, not the map, so every loaded entry, including repeated codes, is saved
		// to the local file.
		ObjectUtil.sendObject(getLocalCacheFileName(), airlineNames);
	}

	/**
	 * Update the AirlineCarriers to the local file cache.
	 * 
	 * @throws IOException
	 */
	public static void updateLocalCache() throws IOException {
		AirlineCarriers.getInstance().updateAirlineNamesToLocalCache();
	}
}
