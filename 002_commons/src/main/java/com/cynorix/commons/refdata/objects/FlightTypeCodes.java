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
 * Reference-data holder for flight type codes, kept as one shared instance. It holds a list in
 * load order and a map keyed by type code, and both are rebuilt together on each load.
 */
public class FlightTypeCodes extends AbstractRefdataObject implements RefdataObject {

	public static class FlightTypeCode implements Serializable {
		private static final long serialVersionUID = 1L;
		private String defaultAirportDisplayMonitorCode = "";
		private String flightTypeCode = "";
		private String flightTypeDescription = "";

		/**
		 * @return the defaultAirportDisplayMonitorCode
		 */
		public String getDefaultAirportDisplayMonitorCode() {
			return defaultAirportDisplayMonitorCode;
		}

		/**
		 * @param defaultAirportDisplayMonitorCode
		 *            "the defaultAirportDisplayMonitorCode to set"
		 */
		public void setDefaultAirportDisplayMonitorCode(String defaultAirportDisplayMonitorCode) {
			this.defaultAirportDisplayMonitorCode = defaultAirportDisplayMonitorCode;
		}

		/**
		 * @return the flightTypeCode
		 */
		public String getFlightTypeCode() {
			return flightTypeCode;
		}

		/**
		 * @param flightTypeCode
		 *            the flightTypeCode to set
		 */
		public void setFlightTypeCode(String flightTypeCode) {
			this.flightTypeCode = flightTypeCode;
		}

		/**
		 * @return the flightTypeDescription
		 */
		public String getFlightTypeDescription() {
			return flightTypeDescription;
		}

		/**
		 * @param flightTypeDescription
		 *            the flightTypeDescription to set
		 */
		public void setFlightTypeDescription(String flightTypeDescription) {
			this.flightTypeDescription = flightTypeDescription;
		}

	}

	private static final DeltaLogger log = new DeltaLogger(FlightTypeCodes.class.getName());
	// FlightTypeCodes collection name
	public static final String FLIGHTTYPECODE_COLLECTION_NAME = "FlightTypeCodes";
	public static final String FLIGHTTYPECODE_CACHE_FILE = "flighttypecode";

	// Singleton instance of this class
	protected static FlightTypeCodes instance = null;

	/**
	 * Keyed by getFlightTypeCode(). For duplicate codes the last entry loaded wins here, while the
	 * list keeps every entry.
	 */
	private volatile HashMap<String, FlightTypeCode> flighTypeCodeByflightTypeCode = new HashMap<String, FlightTypeCode>();
	private volatile ArrayList<FlightTypeCode> flightTypeCodes = new ArrayList<FlightTypeCode>();

	/**
	 * Protected Constructor
	 */
	protected FlightTypeCodes() {
		// The collection name is set before init() because the load that init() starts may rely on
		// it.
		setCollectionName(FLIGHTTYPECODE_COLLECTION_NAME);
		init();
	}

	/**
	 * Returns an instance of this class Creates one if it does not already
	 * exist
	 *
	 * @return FlightTypeCodes instance
	 */
	public static FlightTypeCodes getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	/**
	 * Creates an instance of this class
	 */
	private static synchronized FlightTypeCodes create() {
		// The check is repeated under the lock so that threads racing past getInstance() construct
		// the instance only once.
		if (instance == null) {
			instance = new FlightTypeCodes();
		}
		return instance;
	}

	/**
	 * @return true if the singleton instance exists, false otherwise
	 */
	public static boolean hasInstance() {
		return (instance != null);
	}

	/**
	 * init the values of the data store objects
	 */
	protected void init() {
		try {
			// Perform initialization of objects in this method
			// By default refreshes the objects contained in this class
			refreshFlightTypeCodesFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * @return the flighTypeCodeByflightTypeCode
	 */
	private HashMap<String, FlightTypeCode> getFlighTypeCodeByflightTypeCode() {
		return flighTypeCodeByflightTypeCode;
	}

	/**
	 * @return the flightTypeCodes
	 */
	public static ArrayList<FlightTypeCode> getFlightTypeCodes() {
		// Creates the instance, and runs the first load, if needed. The returned list is the
		// current one; a later reload replaces it rather than changing it.
		return getInstance().getFlightTypeCodesArrayList();
	}

	/**
	 * @return the flightTypeCodes
	 */
	public ArrayList<FlightTypeCode> getFlightTypeCodesArrayList() {
		return flightTypeCodes;
	}

	/**
	 * @param flightTypeCode
	 * @return FlightTypeDescription
	 */
	public static String getFlightTypeDescription(String flightTypeCode) {
		final HashMap<String, FlightTypeCode> flighTypeCodeByflightTypeCode = getInstance().getFlighTypeCodeByflightTypeCode();
		FlightTypeCode flightTypeCodeObj = null;
		if (flighTypeCodeByflightTypeCode != null && !(flighTypeCodeByflightTypeCode.isEmpty())) {
			flightTypeCodeObj = flighTypeCodeByflightTypeCode.get(flightTypeCode);
		}
		String flightLegTypeDescription = null;
		if (flightTypeCodeObj != null) {
			flightLegTypeDescription = flightTypeCodeObj.getFlightTypeDescription();;
		}
		return flightLegTypeDescription;
	}

	/**
	 * @param flightTypeCode
	 * @return defaultAirportDisplayMonitorCode
	 */
	public static String getDefaultAirportDisplayMonitorCode(String flightTypeCode) {
		final HashMap<String, FlightTypeCode> flighTypeCodeByflightTypeCode = getInstance().getFlighTypeCodeByflightTypeCode();
		FlightTypeCode flightTypeCodeObj = null;
		if (flighTypeCodeByflightTypeCode != null && !(flighTypeCodeByflightTypeCode.isEmpty())) {
			flightTypeCodeObj = flighTypeCodeByflightTypeCode.get(flightTypeCode);
		}
		String defaultAirportDisplayMonitorCode = null;
		if (flightTypeCodeObj != null) {
			defaultAirportDisplayMonitorCode = flightTypeCodeObj.getDefaultAirportDisplayMonitorCode();
		}
		return defaultAirportDisplayMonitorCode;
	}

	/**
	 * getLocalCacheFileName
	 * 
	 * @return localCacheFileName
	 */
	public static String getLocalCacheFileName() {
		// The parts are joined without a separator, so the directory value must end with one. For
		// example, "/cache/" gives "/cache/flighttypecode" followed by XML_FILE_EXTENSION.
		return RefdataUtil.getRefdataCacheDirectory() + FLIGHTTYPECODE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}

	/**
	 * @exception Exception
	 */
	public static void refresh() throws Exception {
		try {
			// If the instance exists
			if (hasInstance()) {
				getInstance().refreshFlightTypeCodesFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * clearCache
	 */
	public void clearCache() {
		this.flighTypeCodeByflightTypeCode.clear();
		this.flightTypeCodes.clear();

	}

	/**
	 * @param allFlightTypeCodeList
	 */
	private void initFlightTypeCode(ArrayList<FlightTypeCode> allFlightTypeCodeList) {
		// A null or empty list returns before anything is replaced, so the previous codes survive
		// an empty fetch.
		if(allFlightTypeCodeList == null || allFlightTypeCodeList.isEmpty()) {
			return;
		}
		int iAllFlightTypeCodeListSize = 0;
		if(allFlightTypeCodeList != null && !allFlightTypeCodeList.isEmpty()) {
			iAllFlightTypeCodeListSize = allFlightTypeCodeList.size();
			if(log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting FlightTypeCode cache: size= " + iAllFlightTypeCodeListSize);
			}
		}
		// Replacement happens only once non-empty input is in hand. Both collections are then
		// built from scratch.
		final ArrayList<FlightTypeCode> newList = new ArrayList<FlightTypeCode>();
		final HashMap<String, FlightTypeCode> newMap = new HashMap<String, FlightTypeCode>();
		for(int i=0; i < iAllFlightTypeCodeListSize; i++) {
			final FlightTypeCode flightTypeCode = allFlightTypeCodeList.get(i);
			// Null entries are skipped, so neither collection ever holds null.
			if (flightTypeCode != null) {
				newList.add(flightTypeCode);
				newMap.put(flightTypeCode.getFlightTypeCode(), flightTypeCode);
			}
		}
		this.flighTypeCodeByflightTypeCode = newMap;
		this.flightTypeCodes = newList;
	}

	/**
	 * @throws IOException
	 */
	public void refreshFlightTypeCodesFromRefdata() throws IOException {
		// Lookup order is the object grid cache first, then the refdata server, then the local
		// file. Each later source is used only on a null or empty result from the one before, or
		// on its failure.
		ArrayList<FlightTypeCode> allFlightTypeCodesBackup = flightTypeCodes;
		InputStream refdataInputStream = null;
		try {
			ArrayList<FlightTypeCode> allFlightTypeCodesList = null;
			int iAllFltCodesSize = 0;
			allFlightTypeCodesList = (ArrayList<FlightTypeCode>) RefdataCacheUtils.getObjectFromCache(FLIGHTTYPECODE_CACHE_FILE);
			if(allFlightTypeCodesList == null || allFlightTypeCodesList.isEmpty()) {
				log.info("FlightTypeCodes: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(FLIGHTTYPECODE_COLLECTION_NAME, ""); 
				allFlightTypeCodesList = (ArrayList<FlightTypeCode>) ObjectUtil.receiveObject(refdataInputStream);
				
			}
			if (allFlightTypeCodesList != null && !allFlightTypeCodesList.isEmpty()) {
				initFlightTypeCode(allFlightTypeCodesList);
				iAllFltCodesSize = allFlightTypeCodesList.size();
				log.info("FlightTypeCodes: Fetched from Server Cache(RefdataApp) size is " + iAllFltCodesSize);
			} else {
				// read from local cache
				refreshFlightTypeCodesFromLocalCache();

			}
		} catch(IOException ioEx) {
			// Only IOException is handled here, and it is rethrown so that init() or refresh()
			// logs it. Other exceptions, such as a bad cast of the fetched object, propagate
			// unchanged.
			flightTypeCodes = allFlightTypeCodesBackup;
			refreshFlightTypeCodesFromLocalCache();
			throw ioEx;
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * refreshFlightTypeCodesFromLocalCache
	 * 
	 * @throws IOException
	 */
	public void refreshFlightTypeCodesFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		ArrayList<FlightTypeCode> allFlightTypeCdList = null;
		allFlightTypeCdList = (ArrayList<FlightTypeCode>) ObjectUtil.receiveObject(getLocalCacheFileName());
		if (allFlightTypeCdList != null && !allFlightTypeCdList.isEmpty()) {
			log.info("Retrived from local xml " +allFlightTypeCdList.size()+" FlightTypeCodes");
			initFlightTypeCode(allFlightTypeCdList);
		}
	}
}
