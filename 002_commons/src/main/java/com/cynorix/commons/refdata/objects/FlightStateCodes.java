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
 * Reference-data holder for flight leg state codes, kept as one shared instance. It holds the
 * codes both as a list in load order and as a map keyed by code, and both are rebuilt together on
 * each load.
 */
public class FlightStateCodes extends AbstractRefdataObject implements RefdataObject {

	public static class FlightStateCode implements Serializable {
		private static final long serialVersionUID = 1L;
		private String AirportMonitorFlightLegStateDescription = "";
		private String flightLegStateCode = "";
		private String flightLegStateDescription = "";
		private String vRUFlightLegStateDescription = "";
		private String wWWFlightLegStateDescription = "";

		/**
		 * @return the flightLegStateCode
		 */
		public String getFlightLegStateCode() {
			return flightLegStateCode;
		}

		/**
		 * @param flightLegStateCode
		 *            the flightLegStateCode to set
		 */
		public void setFlightLegStateCode(String flightLegStateCode) {
			this.flightLegStateCode = flightLegStateCode;
		}

		/**
		 * @return the flightLegStateDescription
		 */
		public String getFlightLegStateDescription() {
			return flightLegStateDescription;
		}

		/**
		 * @param flightLegStateDescription
		 *            the flightLegStateDescription to set
		 */
		public void setFlightLegStateDescription(String flightLegStateDescription) {
			this.flightLegStateDescription = flightLegStateDescription;
		}

		public String getVRUFlightLegStateDescription() {
			return vRUFlightLegStateDescription;
		}

		public void setVRUFlightLegStateDescription(String flightLegStateDescription) {
			this.vRUFlightLegStateDescription = flightLegStateDescription;
		}

		public String getWWWFlightLegStateDescription() {
			return wWWFlightLegStateDescription;
		}

		public void setWWWFlightLegStateDescription(String flightLegStateDescription) {
			this.wWWFlightLegStateDescription = flightLegStateDescription;
		}

		public String getAirportMonitorFlightLegStateDescription() {
			return AirportMonitorFlightLegStateDescription;
		}

		public void setAirportMonitorFlightLegStateDescription(String airportMonitorFlightLegStateDescription) {
			this.AirportMonitorFlightLegStateDescription = airportMonitorFlightLegStateDescription;
		}
	}

	/**
	 * The same message text is logged whether loading fails in init() or in refresh().
	 */
	private static final DeltaLogger log = new DeltaLogger(FlightStateCodes.class.getName());
	// FlightStateCodes collection name
	public static final String FLIGHTLEGSTATECODE_COLLECTION_NAME = "FlightStateCodes";
	public static final String FLIGHTLEGSTATECODE_CACHE_FILE = "flightstatecode";

	// Singleton instance of this class
	protected static FlightStateCodes instance = null;

	/**
	 * Keyed by getFlightLegStateCode(). When two entries share a code, the later one wins here
	 * while the list keeps both, so the list can be longer than the map.
	 */
	private volatile HashMap<String, FlightStateCode> flighStateCodeByflightLegStateCodes = new HashMap<String, FlightStateCode>();
	private volatile ArrayList<FlightStateCode> flightLegStateCodes = new ArrayList<FlightStateCode>();

	/**
	 * Runs from the constructor. Exceptions are logged and not rethrown, so creation never fails
	 * on a load error. The instance may then hold no codes, and every lookup returns null until a
	 * later refresh() succeeds.
	 */
	protected void init() {
		try {
			// Perform initialization of objects in this method
			// By default refreshes the objects contained in this class
			refreshFlightStateCodesFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * The collection name is set before init() because the load that init() starts may rely on it.
	 */
	protected FlightStateCodes() {
		setCollectionName(FLIGHTLEGSTATECODE_COLLECTION_NAME);
		init();
	}

	private HashMap<String, FlightStateCode> getFlighStateCodeByflightLegStateCodes() {
		return flighStateCodeByflightLegStateCodes;
	}

	/**
	 * @return the flightLegStateCodes
	 */
	public static ArrayList<FlightStateCode> getFlightLegStateCodes() {
		// Creates the shared instance, and with it the first load, if it does not exist yet. The
		// returned list is the current one; a later reload replaces it rather than changing it.
		return getInstance().getFlightLegStateCodesArrayList();
	}

	/**
	 * @return the flightLegStateCodes
	 */
	public ArrayList<FlightStateCode> getFlightLegStateCodesArrayList() {
		// Returns the current list itself. A reload replaces it with a new object, and anything
		// the caller adds or removes changes the cache until then.
		return flightLegStateCodes;
	}

	/**
	 * @param flightLegStateCode
	 * @return AirportMonitorFlightLegStateDescription
	 */
	public static String getAirportMonitorFlightLegStateDescription(String flightLegStateCode) {
		final HashMap<String, FlightStateCode> flighStateCodeByflightLegStateCodesMap = getInstance().getFlighStateCodeByflightLegStateCodes();
		FlightStateCode flightLegStateCodes = null;
		if (flighStateCodeByflightLegStateCodesMap != null && !(flighStateCodeByflightLegStateCodesMap.isEmpty())) {
			flightLegStateCodes = flighStateCodeByflightLegStateCodesMap.get(flightLegStateCode);
		}
		String airportMonitorFlightLegStateDescription = null;
		if (flightLegStateCodes != null) {
			airportMonitorFlightLegStateDescription = flightLegStateCodes.getAirportMonitorFlightLegStateDescription();
		}

		return airportMonitorFlightLegStateDescription;
	}

	/**
	 * @param flightLegStateCode
	 * @return FlightLegStateDescription
	 */
	public static String getFlightLegStateDescription(String flightLegStateCode) {
		final HashMap<String, FlightStateCode> flighStateCodeByflightLegStateCodesMap = getInstance().getFlighStateCodeByflightLegStateCodes();
		FlightStateCode flightLegStateCodes = null;
		if (flighStateCodeByflightLegStateCodesMap != null && !(flighStateCodeByflightLegStateCodesMap.isEmpty())) {
			flightLegStateCodes = flighStateCodeByflightLegStateCodesMap.get(flightLegStateCode);
		}
		String flightLegStateDescription = null;
		if (flightLegStateCodes != null) {
			flightLegStateDescription = flightLegStateCodes.getFlightLegStateDescription();
		}
		return flightLegStateDescription;
	}

	/**
	 * @return VRUFlightLegStateDescription
	 */
	public static String getVRUFlightLegStateDescription(String flightLegStateCode) {
		final HashMap<String, FlightStateCode> flighStateCodeByflightLegStateCodesMap = getInstance().getFlighStateCodeByflightLegStateCodes();
		FlightStateCode flightLegStateCodes = null;
		if (flighStateCodeByflightLegStateCodesMap != null && !(flighStateCodeByflightLegStateCodesMap.isEmpty())) {
			flightLegStateCodes = flighStateCodeByflightLegStateCodesMap.get(flightLegStateCode);
		}
		String vRUFlightLegStateDescription = null;
		if (flightLegStateCodes != null) {
			vRUFlightLegStateDescription = flightLegStateCodes.getVRUFlightLegStateDescription();
		}
		return vRUFlightLegStateDescription;
	}

	/**
	 * Same lookup rules as the other description getters, applied to the WWW description field.
	 */
	public static String getWWWFlightLegStateDescription(String flightLegStateCode) {
		final HashMap<String, FlightStateCode> flighStateCodeByflightLegStateCodesMap = getInstance().getFlighStateCodeByflightLegStateCodes();
		FlightStateCode flightLegStateCodes = null;
		if (flighStateCodeByflightLegStateCodesMap != null && !(flighStateCodeByflightLegStateCodesMap.isEmpty())) {
			flightLegStateCodes = flighStateCodeByflightLegStateCodesMap.get(flightLegStateCode);
		}
		String wWWFlightLegStateDescription = null;
		if (flightLegStateCodes != null) {
			wWWFlightLegStateDescription = flightLegStateCodes.getWWWFlightLegStateDescription();
		}
		return wWWFlightLegStateDescription;
	}

	/**
	 * @return instance of FlightStateCodes
	 */
	public static FlightStateCodes getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	/**
	 * The null check is repeated under the lock so that two threads racing past getInstance()
	 * still construct the instance once.
	 */
	private static synchronized FlightStateCodes create() {
		if (instance == null) {
			instance = new FlightStateCodes();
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
	 * Reloads the codes if the singleton instance exists
	 * 
	 * @exception Exception
	 */
	public static void refresh() throws Exception {
		try {
			if (hasInstance()) {
				getInstance().refreshFlightStateCodesFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * clear all flight leg state code cache
	 */
	public void clearCache() {
		this.flighStateCodeByflightLegStateCodes.clear();
		this.flightLegStateCodes.clear();
	}

	/**
	 * initFlightStateCodes
	 * 
	 * @param allFlightStateCodeList
	 */
	private void initFlightStateCodes(ArrayList<FlightStateCode> allFlightStateCodeList) {
		// A null or empty list returns here before anything is replaced, so an empty fetch leaves
		// the previously loaded codes in place.
		if(allFlightStateCodeList == null || allFlightStateCodeList.isEmpty()) {
			return;
		}
		final int iAllFlightStateCodeSize = allFlightStateCodeList != null && !allFlightStateCodeList.isEmpty() ? allFlightStateCodeList.size() : 0;
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			if (allFlightStateCodeList != null && !allFlightStateCodeList.isEmpty()) {
				log.debug("Setting FlightStateCode cache: size= " + iAllFlightStateCodeSize);
			}
		}
		// Replacement happens only after the input is known to be non-empty. Both collections are
		// then built from scratch, not merged with the old contents.
		final ArrayList<FlightStateCode> newList = new ArrayList<FlightStateCode>();
		final HashMap<String, FlightStateCode> newMap = new HashMap<String, FlightStateCode>();
		for (int i = 0; i < iAllFlightStateCodeSize; i++) {
			final FlightStateCode flightStateCode = allFlightStateCodeList.get(i);
			if (flightStateCode != null) {
				newList.add(flightStateCode);
				newMap.put(flightStateCode.getFlightLegStateCode(), flightStateCode);
			}
		}
		this.flighStateCodeByflightLegStateCodes = newMap;
		this.flightLegStateCodes = newList;

	}

	/**
	 * getLocalCacheFileName
	 * 
	 * @return localCacheFileName
	 */
	public static String getLocalCacheFileName() {
		// Directory, base name and extension are joined without a separator. For example, a
		// directory of "/cache/" gives "/cache/flightstatecode" followed by XML_FILE_EXTENSION, so
		// the directory value must end with its own separator.
		return RefdataUtil.getRefdataCacheDirectory() + FLIGHTLEGSTATECODE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}

	/**
	 * Sources are tried in order: the object grid cache, then the refdata server, then the local
	 * file. The next source is used only when the previous one yields null or an empty list, or
	 * fails.
	 */
	public void refreshFlightStateCodesFromRefdata() throws IOException {
		// Backup the cache in case of failure
		ArrayList<FlightStateCode> allFlightStateCodesBackup = flightLegStateCodes;
		// Input stream from the refdata server
		InputStream refdataInputStream = null;
		// Only IOException is caught here and rethrown. Other exceptions, such as a
		// ClassCastException from the casts, reach the caller directly, and init() or refresh()
		// then log them.
		try {
			// Retrieve the flight state codes from the object grid cache
			ArrayList<FlightStateCode> allFlightStateCodesList = null;
			int iAllFltStateCodeSize = 0;
			allFlightStateCodesList = (ArrayList<FlightStateCode>) RefdataCacheUtils.getObjectFromCache(FLIGHTLEGSTATECODE_CACHE_FILE);
			// If the retrieved list is null or empty
			if (allFlightStateCodesList == null || allFlightStateCodesList.isEmpty()) {
				log.info("FlightStateCodes: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				// Retrieve the flight state codes from refdata server
				refdataInputStream = RefdataUtil.getRefdataInputStream(FLIGHTLEGSTATECODE_COLLECTION_NAME, "");
				// Receive the flightLegStateCodes objects fromt the input
				// stream
				allFlightStateCodesList = (ArrayList<FlightStateCode>) ObjectUtil.receiveObject(refdataInputStream);
			}
			// A server result that is still null or empty falls through to the local file. The
			// size logged below counts list entries, including any nulls or duplicate codes.
			if (allFlightStateCodesList != null && !allFlightStateCodesList.isEmpty()) {
				// Initialize the flightLegStateCodes
				this.initFlightStateCodes(allFlightStateCodesList);
				iAllFltStateCodeSize = allFlightStateCodesList.size();
				log.info("FlightStateCodes: Fetched from Server Cache(RefdataApp) size is " + iAllFltStateCodeSize);
			} else {
				// read from local cache
				refreshFlightStateCodesFromLocalCache();

			}
		} catch (IOException ioExceptn) {
			// Restore the backup of the cache if a problem
			// occurs
			flightLegStateCodes = allFlightStateCodesBackup;
			refreshFlightStateCodesFromLocalCache();
			// Rethrown so that init() and refresh() log the failure.
			throw ioExceptn;
		} finally {
			// Close the input stream when the method returns
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * A missing, null or empty file result leaves the current codes untouched, because nothing is
	 * loaded in that case.
	 */
	public void refreshFlightStateCodesFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		ArrayList<FlightStateCode> allFlightStateCdList = null;
		allFlightStateCdList = (ArrayList<FlightStateCode>) ObjectUtil.receiveObject(getLocalCacheFileName());
		if (allFlightStateCdList != null && !allFlightStateCdList.isEmpty()) {
			log.info("Retrived from local xml " + allFlightStateCdList.size() + " FlightStateCodes");
			initFlightStateCodes(allFlightStateCdList);
		}

	}
}
