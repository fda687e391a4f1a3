package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton holding four maps from the AirCraftInFlightAmenities collection. Every source must
 * supply a list of exactly four maps in a fixed order: aircraft names, equipment amenities,
 * marketing code descriptions, IATA code descriptions.
 */
public class AircraftInflightAmenities extends AbstractRefdataObject implements
		RefdataObject {
	/**
	 * Defines the logger for this class.
	 */
	private static final DeltaLogger log = new DeltaLogger(
			AircraftInflightAmenities.class.getName());

	/**
	 * Defines Collection name used to load the AirCraftInFlightAmenities from
	 * Refdata collection
	 */
	public static final String AIRCRAFT_INFLIGHT_AMENITIES_COLLECTION_NAME = "AirCraftInFlightAmenities";

	/**
	 * Defines the Local cache file name used to store the
	 * AirCraftInFlightAmenities
	 */
	public static final String AIRCRAFT_INFLIGHT_AMENITIES_CACHE_FILE = "aircraftinflightamenities";

	/**
	 * The static, cached instance of the AircraftInflightAmenities class
	 */
	protected static AircraftInflightAmenities instance = null;

	/**
	 * private variables to store the values from the AirCraftInFlightAmenities
	 * refdata collection
	 */
	private HashMap<String, String> aircraftNamesCache = new HashMap<String, String>();

	private HashMap<String, List<HashMap<String, String>>> equipmentAmenitiesCodesMap = new HashMap<String, List<HashMap<String, String>>>();

	private HashMap<String, HashMap<String, String>> marketingCodeDescriptionMap = new HashMap<String, HashMap<String, String>>();

	private HashMap<String, String> iataCodeDescriptionMap = new HashMap<String, String>();

	/**
	 * Constructor for AircraftInflightAmenities.
	 */
	protected AircraftInflightAmenities() {
		super();
		this.setCollectionName(AIRCRAFT_INFLIGHT_AMENITIES_COLLECTION_NAME);
		init();
	}

	/**
	 * Called from the constructor. Load errors are logged and not rethrown, so a failed load does
	 * not stop construction.
	 */
	protected void init() {
		try {
			refreshAircraftInflightAmenities();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * @return the AircraftNames HashMap
	 */
	public static HashMap<String, String> getAircraftsByAircraftCode()
			throws Exception {
		// Returns the instance's own map, not a copy. A change made by one caller is seen by all
		// callers until the next refresh replaces the map.
		return AircraftInflightAmenities.getInstance().aircraftNamesCache;
	}

	/**
	 * @param aircraftNamesCache
	 *            the AircraftNames HashMap
	 */
	public void setAircraftsByAircraftCode(HashMap<String, String> aircraftNamesCache) {

		this.aircraftNamesCache = aircraftNamesCache;
	}

	/**
	 * @return the equipmentAmenitiesCodes Hashmap of equipment codes w.r.t
	 *         rbdkey and the value is the list of amenity and locationcode
	 */
	public static HashMap<String, List<HashMap<String, String>>> getEquipmentAmenitiesCodesMap() {
		return AircraftInflightAmenities.getInstance().equipmentAmenitiesCodesMap;
	}

	/**
	 * @param equipmentAmenitiesCodesMap
	 *            the equipmentAmenitiesCodes HashMap
	 */
	public void setEquipmentAmenitiesCodesMap(HashMap<String, List<HashMap<String, String>>> equipmentAmenitiesCodesMap) {

		this.equipmentAmenitiesCodesMap = equipmentAmenitiesCodesMap;
	}

	/**
	 * @return the marketingCodeDescription Hashmap of MarketingCodPart and
	 *         description corresponding to marketing code
	 */
	public static HashMap<String, HashMap<String, String>> getMarketingCodeDescriptionMap() {
		return AircraftInflightAmenities.getInstance().marketingCodeDescriptionMap;
	}

	/**
	 * @param marketingCodeDescriptionMap
	 *            the marketingCodeDescriptionMap HashMap of MarketingCodPart
	 *            and description corresponding to amenityCode and part number
	 *            if applicable.
	 */
	public void setMarketingCodeDescriptionMap(
			HashMap<String, HashMap<String, String>> marketingCodeDescriptionMap) {

		this.marketingCodeDescriptionMap = marketingCodeDescriptionMap;
	}

	/**
	 * @return the iataCodeDescriptionMap Hashmap of IataCodeDescription for
	 *         particular iataCode in aircraftnamecodes
	 */
	public static HashMap<String, String> getIataCodeDescriptionMap() {
		return AircraftInflightAmenities.getInstance().iataCodeDescriptionMap;
	}

	/**
	 * @param iataCodeDescriptionMap
	 *            the iataCodeDescriptionMap HashMap of IataCodeDescription for
	 *            particular iataCode in aircraftnamecodes
	 */
	public void setIataCodeDescriptionMap(
			HashMap<String, String> iataCodeDescriptionMap) {

		this.iataCodeDescriptionMap = iataCodeDescriptionMap;
	}

	/**
	 * The unlocked check keeps later calls cheap. create checks again under the class lock, so
	 * only one instance is constructed.
	 */
	public static AircraftInflightAmenities getInstance() {
		if (AircraftInflightAmenities.instance == null) {
			AircraftInflightAmenities.instance = AircraftInflightAmenities
					.create();
		}
		return AircraftInflightAmenities.instance;
	}

	/**
	 * Returns singleton instance of AircraftInflightAmenities, synchronized on
	 * class level
	 * 
	 * @return AircraftInflightAmenities
	 */
	private synchronized static AircraftInflightAmenities create() {
		if (AircraftInflightAmenities.instance == null) {
			AircraftInflightAmenities.instance = new AircraftInflightAmenities();
		}
		return AircraftInflightAmenities.instance;
	}

	/**
	 * Method hasInstance checks whether
	 * AircraftInflightAmenities instance exists or not
	 * 
	 * @return boolean
	 */
	public static boolean hasInstance() {
		if (AircraftInflightAmenities.instance == null) {
			return false;
		}
		return true;
	}

	/**
	 * Method getLocalCacheFileName fetches the local cache file
	 * 
	 * @return java.lang.String - the local cache file that holds
	 *         AirCraftInFlightAmenities
	 */
	public static String getLocalCacheFileName() {
		return RefdataUtil
				.getLocalCacheFileName(AIRCRAFT_INFLIGHT_AMENITIES_CACHE_FILE);
	}

	/**
	 * Refresh the AircraftInflightAmenities with data from refdata collection
	 * AirCraftInFlightAmenities
	 * 
	 */
	public static void refresh() throws Exception {
		// Acts only when an instance already exists. Any exception is logged rather than thrown.
		try {
			if (AircraftInflightAmenities.hasInstance()) {
				AircraftInflightAmenities.getInstance()
						.refreshAircraftInflightAmenities();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
			// Intentionally consuming this error and continue.
		}
	}
	/**
	 * Set for the length of a refresh. A call that finds it set returns at once without loading.
	 */
	private boolean isLoadInProgress = false;

	public void refreshAircraftInflightAmenities() {
		if (isLoadInProgress) {
			return;
		}
		isLoadInProgress = true;
		// Holds the four current maps by reference so a failed load can put them back.
		ArrayList<HashMap> backUpAmenities = new ArrayList<HashMap>();
		// getting the back up of existing data.
		backUpAmenities.add(this.aircraftNamesCache);
		backUpAmenities.add(this.equipmentAmenitiesCodesMap);
		backUpAmenities.add(this.marketingCodeDescriptionMap);
		backUpAmenities.add(this.iataCodeDescriptionMap);
		InputStream refdataInputStream = null;
		try {
			ArrayList<HashMap> allamenitiesList = null;
			allamenitiesList = (ArrayList) RefdataCacheUtils
					.getObjectFromCache(AIRCRAFT_INFLIGHT_AMENITIES_CACHE_FILE);
			if (allamenitiesList == null || allamenitiesList.isEmpty()) {
				log.info("AircraftInflightAmenities: AircraftInflightAmenities fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				try {
					refdataInputStream = com.cynorix.commons.refdata.util.RefdataUtil
							.getRefdataInputStream(
									AIRCRAFT_INFLIGHT_AMENITIES_COLLECTION_NAME,
									"");
					allamenitiesList = (ArrayList<HashMap>) ObjectUtil
							.receiveObject(refdataInputStream);

				} catch (IOException io) {
					// An IOException from the refdata stream is logged and treated as no data, so
					// the local file is tried next.
					log.error("AircraftInflightAmenities:Exception occured refreshing from Server Side "
							+ io.getMessage());
					allamenitiesList = null;
				}
			}
			
			// Only a null list reaches the local file here. An empty list goes on to fail the size
			// check below.
			if(allamenitiesList==null){
				allamenitiesList = (ArrayList<HashMap>) ObjectUtil
						.receiveObject(getLocalCacheFileName());
			}
			
			int sizeOfList = 0;
			if (allamenitiesList != null && !allamenitiesList.isEmpty()) {
				sizeOfList = allamenitiesList.size();
				log.info("AircraftInflightAmenities: from refdata size "
						+ allamenitiesList.size());
			}
			// Any count other than four, including an empty list, is rejected and handled by the
			// catch below.
			if (sizeOfList != 4) {
				throw new IOException("Invalid Input Data");
			}
			// These indices must match the order written by
			// updateAircraftInflightAmenitiesToLocalCache.
			setAircraftsByAircraftCode(allamenitiesList.get(0));
			setEquipmentAmenitiesCodesMap(allamenitiesList.get(1));
			setMarketingCodeDescriptionMap(allamenitiesList.get(2));
			setIataCodeDescriptionMap(allamenitiesList.get(3));

		} catch (Exception ioe) {
			log.error("AircraftInflightAmenities:Exception occured refreshing from Server Side, reverting to previous values "
					+ ioe.getMessage());
			// The previous maps are restored first, so if the local file also fails, the data from
			// before this refresh remains.
			setAircraftsByAircraftCode(backUpAmenities.get(0));
			setEquipmentAmenitiesCodesMap(backUpAmenities.get(1));
			setMarketingCodeDescriptionMap(backUpAmenities.get(2));
			setIataCodeDescriptionMap(backUpAmenities.get(3));
			try {
				refreshAircraftInFlightAmenitiesFromLocalCache();
			} catch (Exception e) {

				log.log(e);
			}
		} finally {
			// Cleared here so a failed load does not block later refreshes.
			isLoadInProgress = false;
			com.cynorix.commons.refdata.util.RefdataUtil
					.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Method refreshAircraftInFlightAmenitiesFromLocalCache fetches the
	 * AirCraftInFlightAmenities from local cache file
	 * 
	 * @throws Exception
	 */
	public void refreshAircraftInFlightAmenitiesFromLocalCache()
			throws Exception {
		int iAmenitiesSizeInXml = 0;
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		ArrayList amenitiesArray = (ArrayList) ObjectUtil
				.receiveObject(getLocalCacheFileName());

		if (amenitiesArray != null && !amenitiesArray.isEmpty()) {
			iAmenitiesSizeInXml = amenitiesArray.size();
			log.info("Retrieved from local xml file " + iAmenitiesSizeInXml
					+ " objects");
		}

		// Throws before any map is set, so an invalid file leaves the current data unchanged.
		if (iAmenitiesSizeInXml != 4) {
			throw new IOException("Invalid input data");
		}
		setAircraftsByAircraftCode((HashMap) amenitiesArray.get(0));
		setEquipmentAmenitiesCodesMap((HashMap) amenitiesArray.get(1));
		setMarketingCodeDescriptionMap((HashMap) amenitiesArray.get(2));
		setIataCodeDescriptionMap((HashMap) amenitiesArray.get(3));

	}

	/**
	 * Method updateAircraftInflightAmenitiesToLocalCache stores the current
	 * AirCraftInFlightAmenities to the local cache file
	 * 
	 * @throws IOException
	 */
	public void updateAircraftInflightAmenitiesToLocalCache()
			throws IOException {
		// This order must match the indices read back: 0 aircraft names, 1 equipment amenities, 2
		// marketing code descriptions, 3 IATA code descriptions.
		ArrayList<Object> aircraftAmenitiesArray = new ArrayList<Object>();
		aircraftAmenitiesArray.add(this.aircraftNamesCache);
		aircraftAmenitiesArray.add(this.equipmentAmenitiesCodesMap);
		aircraftAmenitiesArray.add(this.marketingCodeDescriptionMap);
		aircraftAmenitiesArray.add(this.iataCodeDescriptionMap);

		ObjectUtil.sendObject(getLocalCacheFileName(), aircraftAmenitiesArray);
	}

	/**
	 * Stores the singleton instance's data to the local cache file.
	 */
	public static void updateLocalCache() throws IOException {
		AircraftInflightAmenities.getInstance()
				.updateAircraftInflightAmenitiesToLocalCache();
	}

}
