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
 * Holds per-carrier, per-airport terminal reference data as a process-wide singleton. It is loaded
 * when first created and reloaded by refresh().
 */
public class AirportTerminals extends AbstractRefdataObject implements RefdataObject {

	public static class AirportTerminal implements Serializable {

		private static final long serialVersionUID = 1L;

		private String carrierCode;
		private String airportCode;
		/**
		 * The text fields default to an empty string, so an entry that lacks one returns "" while
		 * a missing entry returns null from the static getters.
		 */
		private String constrainedAirport = "";
		private String PrintOnOrigBP = "";
		private String PrintOnConxBP = "";
		private String BPText = "";
		private String EffectiveDate = "";
		private String EndDate = "";

		/**
		 * @return the carrierCode
		 */
		public String getCarrierCode() {
			return carrierCode;
		}

		/**
		 * @param carrierCode
		 *            the carrierCode to set
		 */
		public void setCarrierCode(String carrierCode) {
			this.carrierCode = carrierCode;
		}

		/**
		 * @return the airportCode
		 */
		public String getAirportCode() {
			return airportCode;
		}

		/**
		 * @param airportCode
		 *            the airportCode to set
		 */
		public void setAirportCode(String airportCode) {
			this.airportCode = airportCode;
		}

		/**
		 * @return the constrainedAirport
		 */
		public String getConstrainedAirport() {
			return constrainedAirport;
		}

		/**
		 * @param constrainedAirport
		 *            the constrainedAirport to set
		 */
		public void setConstrainedAirport(String constrainedAirport) {
			this.constrainedAirport = constrainedAirport;
		}

		/**
		 * @return the printOnOrigBP
		 */
		public String getPrintOnOrigBP() {
			return PrintOnOrigBP;
		}

		/**
		 * @param printOnOrigBP
		 *            the printOnOrigBP to set
		 */
		public void setPrintOnOrigBP(String printOnOrigBP) {
			this.PrintOnOrigBP = printOnOrigBP;
		}

		/**
		 * @return the printOnConxBP
		 */
		public String getPrintOnConxBP() {
			return PrintOnConxBP;
		}

		/**
		 * @param printOnConxBP
		 *            the printOnConxBP to set
		 */
		public void setPrintOnConxBP(String printOnConxBP) {
			this.PrintOnConxBP = printOnConxBP;
		}

		/**
		 * @return the BPText
		 */
		public String getBPText() {
			return BPText;
		}

		/**
		 * @param text
		 *            the BPText to set
		 */
		public void setBPText(String text) {
			this.BPText = text;
		}

		/**
		 * @return the effectiveDate
		 */
		public String getEffectiveDate() {
			return EffectiveDate;
		}

		/**
		 * @param effectiveDate
		 *            the effectiveDate to set
		 */
		public void setEffectiveDate(String effectiveDate) {
			this.EffectiveDate = effectiveDate;
		}

		/**
		 * @return the endDate
		 */
		public String getEndDate() {
			return EndDate;
		}

		/**
		 * @param endDate
		 *            the endDate to set
		 */
		public void setEndDate(String endDate) {
			this.EndDate = endDate;
		}

	}

	private static final DeltaLogger log = new DeltaLogger(AirportTerminals.class
			.getName());

	public static final String AIRPORT_TERMINALS_COLLECTION_NAME = "AirportTerminals";
	public static final String AIRPORT_TERMINAL_CACHE_FILE = "airportterminals";

	protected static AirportTerminals instance = null;

	private volatile HashMap<String, AirportTerminal> airportTerminalsByAiportCode = new HashMap<String, AirportTerminal>();
	private volatile ArrayList<AirportTerminal> airportTerminals = new ArrayList<AirportTerminal>();

	/**
	 * Load failures are logged and swallowed so construction always succeeds. Lookups then return
	 * null until a later refresh loads data.
	 */
	protected void init() {
		try {
			refreshAirportTerminalsFromRefdata();
		} catch (Exception e) {

			log.log("init: load from cache failed...", e);

		}
	}

	protected AirportTerminals() {
		super();

		// The collection name is set before init() because the load runs inside the constructor.
		setCollectionName(AIRPORT_TERMINALS_COLLECTION_NAME);
		init();
	}

	/**
	 * Return all AirportTerminals keyed by carrier code plus airport code
	 * 
	 * @return Map of AirportTerminals
	 */
	private HashMap<String, AirportTerminal> getAirportTerminalsByAiportCode() {
		return this.airportTerminalsByAiportCode;
	}

	/**
	 * This method will return the constrained airport for the carrier and
	 * airport code.
	 * 
	 * @param carrier
	 * @param airportCode
	 * @return constrainedAirport
	 */
	public static String getConstrainedAirport(String carrier, String airportCode) {

		HashMap<String, AirportTerminal> airportTerminalsByAiportCodeMap = getInstance()
				.getAirportTerminalsByAiportCode();

		AirportTerminal airportTerminal = null;

		// Will find airportTerminal
		if (airportTerminalsByAiportCodeMap != null && !airportTerminalsByAiportCodeMap.isEmpty()) {
			airportTerminal = airportTerminalsByAiportCodeMap.get(carrier+airportCode);
		}
		String constrAirport = null;

		// Will return constrainedAirport
		if (airportTerminal != null) {
			constrAirport = airportTerminal.getConstrainedAirport();
		}
		return constrAirport;
	}

	/**
	 * This method will return the PrintOnOrigBP for the carrier and airport
	 * code.
	 * 
	 * @param carrier
	 * @param airportCode
	 * @return printOnOrigBP
	 */
	public static String getPrintOnOrigBP(String carrier, String airportCode) {

		HashMap<String, AirportTerminal> airportTerminalsByAiportCodeMap = getInstance()
				.getAirportTerminalsByAiportCode();

		AirportTerminal airportTerminal = null;

		// Will find airportTerminal
		if (airportTerminalsByAiportCodeMap != null && !airportTerminalsByAiportCodeMap.isEmpty()) {
			airportTerminal = airportTerminalsByAiportCodeMap.get(carrier+airportCode);
		}
		String printOnOrigBP = null;

		// Will return PrintOnOrigBP
		if (airportTerminal != null) {
			printOnOrigBP = airportTerminal.getPrintOnOrigBP();
		}
		return printOnOrigBP;
	}

	/**
	 * This method will return the PrintOnConxBP for the carrier and airport
	 * code.
	 * 
	 * @param carrier
	 * @param airportCode
	 * @return printOnConxBP
	 */
	public static String getPrintOnConxBP(String carrier, String airportCode) {

		HashMap<String, AirportTerminal> airportTerminalsByAiportCodeMap = getInstance()
				.getAirportTerminalsByAiportCode();

		AirportTerminal airportTerminal = null;

		// Will find airportTerminal
		if (airportTerminalsByAiportCodeMap != null && !airportTerminalsByAiportCodeMap.isEmpty()) {
			airportTerminal = airportTerminalsByAiportCodeMap.get(carrier+airportCode);
		}
		String printOnConxBP = null;

		// Will return PrintOnConxBP
		if (airportTerminal != null) {
			printOnConxBP = airportTerminal.getPrintOnConxBP();
		}
		return printOnConxBP;
	}

	/**
	 * This method will return the BPText for the carrier and airport code.
	 * 
	 * @param carrier
	 * @param airportCode
	 * @return BPText
	 */
	public static String getBPText(String carrier, String airportCode) {

		HashMap<String, AirportTerminal> airportTerminalsByAiportCodeMap = getInstance()
				.getAirportTerminalsByAiportCode();

		AirportTerminal airportTerminal = null;

		// Will find airportTerminal
		if (airportTerminalsByAiportCodeMap != null && !airportTerminalsByAiportCodeMap.isEmpty()) {
			airportTerminal = airportTerminalsByAiportCodeMap.get(carrier+airportCode);
		}
		String BPText = null;

		// Will return BPText
		if (airportTerminal != null) {
			BPText = airportTerminal.getBPText();
		}
		return BPText;
	}

	/**
	 * This method will return the Effective date for the carrier and airport
	 * code.
	 * 
	 * @param carrier
	 * @param airportCode
	 * @return effectiveDate
	 */
	public static String getEffectiveDate(String carrier, String airportCode) {

		HashMap<String, AirportTerminal> airportTerminalsByAiportCodeMap = getInstance()
				.getAirportTerminalsByAiportCode();

		AirportTerminal airportTerminal = null;

		// Will find airportTerminal
		if (airportTerminalsByAiportCodeMap != null && !airportTerminalsByAiportCodeMap.isEmpty()) {
			airportTerminal = airportTerminalsByAiportCodeMap.get(carrier+airportCode);
		}
		String effectiveDate = null;

		// Will return effectiveDate
		if (airportTerminal != null) {
			effectiveDate = airportTerminal.getEffectiveDate();
		}
		return effectiveDate;
	}

	/**
	 * This method will return the End date for the carrier and airport code.
	 * 
	 * @param carrier
	 * @param airportCode
	 * @return endDate
	 */
	public static String getEndDate(String carrier, String airportCode) {

		HashMap<String, AirportTerminal> airportTerminalsByAiportCodeMap = getInstance()
				.getAirportTerminalsByAiportCode();

		AirportTerminal airportTerminal = null;

		// Will find airportTerminal
		if (airportTerminalsByAiportCodeMap != null && !airportTerminalsByAiportCodeMap.isEmpty()) {
			airportTerminal = airportTerminalsByAiportCodeMap.get(carrier+airportCode);
		}
		String endDate = null;

		// Will return endDate
		if (airportTerminal != null) {
			endDate = airportTerminal.getEndDate();
		}
		return endDate;
	}

	/**
	 * This will return AirportTerminals instance.
	 * 
	 * @return AirportTerminals
	 */
	public static AirportTerminals getInstance() {
		// The unsynchronized check is the fast path; create() repeats the check under the class
		// lock so only one instance is built.
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	private static synchronized AirportTerminals create() {
		if (instance == null) {
			instance = new AirportTerminals();
		}
		return instance;
	}

	/**
	 * Check if the AirPortTerminal has been loaded.
	 * 
	 * @return boolean
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Refresh the cache of AirPortTerminals if it has been already loaded from
	 * RefdataApp or local cache file.
	 */
	public static void refresh() {
		try {
			if (hasInstance()) {
				AirportTerminals.getInstance().refreshAirportTerminalsFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * Clear all the {@link AirportTerminal} from airportTerminals and
	 * airportTerminalsByAiportCode List
	 */
	public void clearCache() {
		airportTerminalsByAiportCode.clear();
		airportTerminals.clear();
	}

	/**
	 * Return the name of the cache file with its directory
	 * 
	 * @return String
	 */
	public static String getLocalCacheFileName() {

		// The directory is joined to the file name with no separator, so getRefdataCacheDirectory
		// must already end with one.
		String fileName = RefdataUtil.getRefdataCacheDirectory() + AIRPORT_TERMINAL_CACHE_FILE
				+ RefdataUtil.XML_FILE_EXTENSION;

		return fileName;

	}

	/**
	 * Will set all {@link AirportTerminal} to airportTerminals
	 * 
	 * @param allAirportTerminalsList
	 */
	private void initAirportTerminals(ArrayList<AirportTerminal> allAirportTerminalsList) {

		// A null or empty list returns before the terminals are replaced, so the current terminals
		// survive a source that returned nothing.
		if (allAirportTerminalsList == null || allAirportTerminalsList.isEmpty()) {
			return;
		}
		int iAirportTerminalSize = 0;
		if (allAirportTerminalsList != null && !allAirportTerminalsList.isEmpty()) {
			iAirportTerminalSize = allAirportTerminalsList.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting AirPort Terminals cache: size= " + iAirportTerminalSize);
			}
		}

		// Replacement is done only once there is data to replace it with. New collections are
		// filled first and then published, so readers never see a cleared or partly filled map.
		HashMap<String, AirportTerminal> newByAirportCode = new HashMap<String, AirportTerminal>();
		ArrayList<AirportTerminal> newTerminals = new ArrayList<AirportTerminal>();

		for (int i = 0; i < iAirportTerminalSize; i++) {
			AirportTerminal airportTerminals = allAirportTerminalsList.get(i);

			if (airportTerminals != null) {
				newTerminals.add(airportTerminals);
				// The key is the carrier code followed directly by the airport code with no separator,
				// e.g. "DL" + "ATL" gives "DLATL". "DLA" + "TL" yields the same key. When two entries
				// share a key, the map keeps the later one while the list keeps both.
				newByAirportCode.put(airportTerminals.getCarrierCode() + airportTerminals.getAirportCode(),
						airportTerminals);
			}
		}
		this.airportTerminals = newTerminals;
		this.airportTerminalsByAiportCode = newByAirportCode;
	}

	/**
	 * Will initialize all the {@link AirportTerminal} from RefdataApp or local
	 * cache file.
	 * 
	 * @throws IOException
	 */
	public void refreshAirportTerminalsFromRefdata() throws IOException {
		ArrayList<AirportTerminal> allAirportTerminalsBackup = airportTerminals;

		ArrayList<AirportTerminal> allAirportTerminalsList = null;

		InputStream refdataInputStream = null;

		try {
			// Will load AirportTerminals from cache
			allAirportTerminalsList = (ArrayList<AirportTerminal>) RefdataCacheUtils
					.getObjectFromCache(AIRPORT_TERMINAL_CACHE_FILE);

			// If cache fails, then load the AirportTerminals from RefdataApp
			// server side
			if (allAirportTerminalsList == null || allAirportTerminalsList.isEmpty()) {
				log
						.info("AirportTerminals: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");

				refdataInputStream = RefdataUtil.getRefdataInputStream(AIRPORT_TERMINALS_COLLECTION_NAME, "");

				allAirportTerminalsList = (ArrayList<AirportTerminal>) ObjectUtil.receiveObject(refdataInputStream);
			}

			// If server side was able to load the AirportTerminals then use it
			if (allAirportTerminalsList != null && !allAirportTerminalsList.isEmpty()) {
				initAirportTerminals(allAirportTerminalsList);
				log.info("AirportTerminals: Fetched from Server Cache(RefdataApp) size is "
						+ allAirportTerminalsList.size());
			} else { // If fail then, load the AirportTerminals from local xml
						// file
				refreshAirportTerminalsFromLocalCache();
				// The local load may leave the previous data unchanged, so this count can reflect
				// terminals loaded earlier rather than the file.
				if (airportTerminals != null && !airportTerminals.isEmpty()) {
					log.info("AirportTerminals fetched from Local Cache size is " + airportTerminals.size());
				}
			}
		} catch (IOException ioExcep) {
			airportTerminals = allAirportTerminalsBackup;
			refreshAirportTerminalsFromLocalCache();
			throw ioExcep;
		} finally {
			// The stream is null here whenever the grid cache supplied the data, since it is
			// opened only on the RefdataApp path.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Refresh the cache from the local xml file.
	 * 
	 * @throws IOException
	 */
	public void refreshAirportTerminalsFromLocalCache() throws IOException {

		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}

		ArrayList<AirportTerminal> allTerminalsList = (ArrayList<AirportTerminal>) ObjectUtil
				.receiveObject(getLocalCacheFileName());

		// An empty result leaves the current terminals untouched.
		if (allTerminalsList != null && !allTerminalsList.isEmpty()) {
			log.info("Retrieved from local xml " + allTerminalsList.size() + " terminals");
			initAirportTerminals(allTerminalsList);
		}

	}

	/**
	 * Update the cache to the local xml file.
	 * 
	 * @throws IOException
	 */
	public void updateAirportTerminalsToLocalCache() throws IOException {
		// Saves the list rather than the map, so entries that share a key are all written.
		ObjectUtil.sendObject(getLocalCacheFileName(), airportTerminals);
	}

	/**
	 * Update the AirportTerminals to the local file cache.
	 * 
	 * @throws IOException
	 */
	public static void updateLocalCache() throws IOException {
		AirportTerminals.getInstance().updateAirportTerminalsToLocalCache();
	}

}
