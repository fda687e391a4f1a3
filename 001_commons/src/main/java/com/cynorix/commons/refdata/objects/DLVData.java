/*
 * Holds one shared set of DLV reference lists: credit card vendors, car classes, frequent flyer
 * programs, traveler countries, property types, lifestyles, amenities, client titles, client
 * suffixes and hotel specialties. The first call to getInstance builds the object, and its
 * constructor loads every list through refreshDLVInfoFromRefdata, which runs ten per-list refresh
 * methods in a fixed order. Each refresh first asks the server-side refdata cache for its list. If
 * that gives nothing, it reads a map of all lists from the base data servlet and takes the entry
 * under the same key. A list is replaced only by a non-empty result. The nested classes are the
 * serializable records stored in these lists, plus a comparator that orders records by name.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Loads Delta Vacation base data from the server and keeps the parsed sub domain lists.
 */
public class DLVData extends AbstractRefdataObject implements RefdataObject {
	/**
	 * The single shared instance. It stays null until the first getInstance call, and refresh uses
	 * that null state to skip work when nothing has been loaded yet.
	 */
	protected static DLVData instance = null;

	/*
	 * This method returns an existing instance of DLVData, otherwise creates a new instance if it is not available in the VM
	 */
	public static DLVData getInstance() {
		// The first check runs without a lock, so once the instance exists, callers return it
		// directly without entering the synchronized create.
		if (instance == null)
			instance = create();

		return instance;
	}

	private static synchronized DLVData create() {
		// The second null check runs under the class lock. A caller that waited on the lock while
		// another thread built the instance gets that instance instead of building and loading a
		// second one.
		if (instance == null) {
			instance = new DLVData();
		}

		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Reloads every list only when an instance already exists, so it never triggers the first load
	 * itself. Any exception is logged here and not passed to the caller.
	 */
	public static void refresh() throws Exception {
		try {
			if (hasInstance())
				getInstance().refreshDLVInfoFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	private static final DeltaLogger log = new DeltaLogger(DLVData.class.getName());

	/**
	 * Name of the servlet that every refresh method reads when the server cache has no data for
	 * its list.
	 */
	public static final String DELTA_VACATION_BASE_DATA_SERVLET_NAME = "DLVBaseData";

	public static final String DELTA_VACATION_CACHE_FILE = "DLVBaseData";

	public static final String DELTA_VACATION_ALL_BASE_DATE_CACHE_FILE = "DLV_allbasedata";

	/**
	 * The same string serves three purposes: the key for the server cache lookup, the key into the
	 * map returned by the servlet, and the base of the local cache file name. Changing it affects
	 * all three.
	 */
	public static final String DELTA_VACATION_LIFESTYLE_CACHE_FILE = "DLV_lifestyle";

	public static final String DELTA_VACATION_AMENITIES_CACHE_FILE = "DLV_amenities";

	public static final String DELTA_VACATION_CLIENT_TITLE_CACHE_FILE = "DLV_clientTitle";

	public static final String DELTA_VACATION_CLIENT_SUFFIX_CACHE_FILE = "DLV_clientSuffix";

	public static final String DELTA_VACATION_CC_VENDOR_CACHE_FILE = "DLV_ccVendor";

	public static final String DELTA_VACATION_CAR_CLASS_CACHE_FILE = "DLV_carClass";

	public static final String DELTA_VACATION_TRAVELER_COUNTRY_CACHE_FILE = "DLV_travelerCountry";

	public static final String DELTA_VACATION_PROPRTY_TYPE_CACHE_FILE = "DLV_propertyType";

	public static final String DELTA_VACATION_HOTEL_SPECIALITY_CACHE_FILE = "DLV_vacationHotel";

	public static final String DELTA_VACATION_FREQUENT_FLYER_CACHE_FILE = "DLV_frequentFlyer";

	/**
	 * The list fields are replaced, not filled in place, whenever a refresh gets a non-empty list.
	 * Callers that kept an older reference still see the old contents.
	 */
	private ArrayList<DLVBaseInfo> creditCardVendor = new ArrayList<DLVBaseInfo>();

	private ArrayList<DLVCarClass> carClass = new ArrayList<DLVCarClass>();

	private ArrayList<DLVFreqFlyerProgram> freqFlyerProgram = new ArrayList<DLVFreqFlyerProgram>();

	private ArrayList<DLVTravelerCountry> travelerCountry = new ArrayList<DLVTravelerCountry>();

	private ArrayList<DLVBaseInfo> propertyType = new ArrayList<DLVBaseInfo>();

	private ArrayList<DLVBaseInfo> lifeStyleList = new ArrayList<DLVBaseInfo>();

	private ArrayList<DLVBaseInfo> dLVAmenityList = new ArrayList<DLVBaseInfo>();

	private ArrayList<DLVBaseInfo> clientTitle = new ArrayList<DLVBaseInfo>();

	private ArrayList<DLVBaseInfo> clientSuffix = new ArrayList<DLVBaseInfo>();

	private ArrayList<DLVHotelSpecialty> hotelSpecialtyFilter = new ArrayList<DLVHotelSpecialty>();

	/**
	 * Selector values for getLocalCacheFileName. Each one maps to the matching cache-file string
	 * constant above.
	 */
	public static final int DELTA_VACATION_LIFESTYLE = 1;

	public static final int DELTA_VACATION_AMENITIES = 2;

	public static final int DELTA_VACATION_CLIENT_TITLE = 3;

	public static final int DELTA_VACATION_CLIENT_SUFFIX = 4;

	public static final int DELTA_VACATION_CC_VENDOR = 5;

	public static final int DELTA_VACATION_CAR_CLASS = 6;

	public static final int DELTA_VACATION_TRAVELER_COUNTRY = 7;

	public static final int DELTA_VACATION_PROPRTY_TYPE = 8;

	public static final int DELTA_VACATION_HOTEL_SPECIALITY = 9;

	public static final int DELTA_VACATION_FREQUENT_FLYER = 10;

	/**
	 * Returns the held list itself, not a copy. Changes made by the caller show up for every other
	 * user of the shared instance.
	 */
	public ArrayList<DLVCarClass> getCarClass() {
		return carClass;
	}

	public ArrayList<DLVBaseInfo> getCreditCardVendor() {
		return creditCardVendor;
	}

	public ArrayList<DLVFreqFlyerProgram> getFreqFlyerProgram() {
		return freqFlyerProgram;
	}

	public ArrayList<DLVTravelerCountry> getTravelerCountry() {
		return travelerCountry;
	}

	public ArrayList<DLVBaseInfo> getPropertyType() {
		return propertyType;
	}

	public ArrayList<DLVBaseInfo> getLifeStyleList() {
		return lifeStyleList;
	}

	public ArrayList<DLVBaseInfo> getDLVAmenityList() {
		return dLVAmenityList;
	}

	public ArrayList<DLVBaseInfo> getClientTitle() {
		return clientTitle;
	}

	public ArrayList<DLVBaseInfo> getClientSuffix() {
		return clientSuffix;
	}

	public ArrayList<DLVHotelSpecialty> getHotelSpecialtyFilter() {
		return hotelSpecialtyFilter;
	}

	/*
	 * disable the default constructor, as it is a singleton class
	 */
	protected DLVData() {
		// The constructor runs the full load, so the first getInstance call pays for up to ten
		// cache lookups or servlet reads.
		init();
	}

	/*
	 * This method gives local cache of the corresponding DLV sub domain
	 */
	public static String getLocalCacheFileName(int cacheFileType) {
		// Stays empty for any value outside 1 to 10. In that case no name is placed between the
		// directory and the extension.
		String cacheFileName = "";
		switch (cacheFileType) {

		case DELTA_VACATION_LIFESTYLE:
			cacheFileName = DELTA_VACATION_LIFESTYLE_CACHE_FILE;
			break;
		case DELTA_VACATION_AMENITIES:
			cacheFileName = DELTA_VACATION_AMENITIES_CACHE_FILE;
			break;
		case DELTA_VACATION_CLIENT_TITLE:
			cacheFileName = DELTA_VACATION_CLIENT_TITLE_CACHE_FILE;
			break;
		case DELTA_VACATION_CLIENT_SUFFIX:
			cacheFileName = DELTA_VACATION_CLIENT_SUFFIX_CACHE_FILE;
			break;
		case DELTA_VACATION_CC_VENDOR:
			cacheFileName = DELTA_VACATION_CC_VENDOR_CACHE_FILE;
			break;
		case DELTA_VACATION_CAR_CLASS:
			cacheFileName = DELTA_VACATION_CAR_CLASS_CACHE_FILE;
			break;
		case DELTA_VACATION_TRAVELER_COUNTRY:
			cacheFileName = DELTA_VACATION_TRAVELER_COUNTRY_CACHE_FILE;
			break;
		case DELTA_VACATION_PROPRTY_TYPE:
			cacheFileName = DELTA_VACATION_PROPRTY_TYPE_CACHE_FILE;
			break;
		case DELTA_VACATION_HOTEL_SPECIALITY:
			cacheFileName = DELTA_VACATION_HOTEL_SPECIALITY_CACHE_FILE;
			break;
		case DELTA_VACATION_FREQUENT_FLYER:
			cacheFileName = DELTA_VACATION_FREQUENT_FLYER_CACHE_FILE;
			break;
		default:
			break;
		}

		// Builds the path as cache directory + sub-domain name + XML extension. For example,
		// DELTA_VACATION_CC_VENDOR (5) selects "DLV_ccVendor" as the middle part.
		String fileName = RefdataUtil.getRefdataCacheDirectory() + cacheFileName + RefdataUtil.XML_FILE_EXTENSION;

		return fileName;
	}

	/***
	 * This method reads all the corresponding info specific sub domain data from the Local cache.
	 * 
	 * @throws IOException
	 */
	private void refreshDLVInfoFromLocalCache() throws IOException {
		// Reads each list from its own local file, in a different order than the server refresh.
		// An IOException from any file stops the method, so the lists after that file keep their
		// previous values.
		creditCardVendor = (ArrayList<DLVBaseInfo>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_CC_VENDOR));

		freqFlyerProgram = (ArrayList<DLVFreqFlyerProgram>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_FREQUENT_FLYER));

		travelerCountry = (ArrayList<DLVTravelerCountry>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_TRAVELER_COUNTRY));

		propertyType = (ArrayList<DLVBaseInfo>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_PROPRTY_TYPE));

		lifeStyleList = (ArrayList<DLVBaseInfo>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_LIFESTYLE));

		dLVAmenityList = (ArrayList<DLVBaseInfo>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_AMENITIES));

		clientTitle = (ArrayList<DLVBaseInfo>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_CLIENT_TITLE));

		clientSuffix = (ArrayList<DLVBaseInfo>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_CLIENT_SUFFIX));

		hotelSpecialtyFilter = (ArrayList<DLVHotelSpecialty>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_HOTEL_SPECIALITY));

		carClass = (ArrayList<DLVCarClass>) ObjectUtil.receiveObject(getLocalCacheFileName(DELTA_VACATION_CAR_CLASS));
	}

	/*
	 * This method invokes different refresh methods to repopulate Delta Vacation info object
	 */
	public void refreshDLVInfoFromRefdata() {
		// Each refresh method handles its own IOException. Any other exception thrown by one step
		// reaches the catch below and skips every step after it, so the order of these calls
		// decides which lists still get refreshed.
		try {

			refreshCarDescByExampleModelFromRefdata();
			refreshCreditCardVendorNameByCodeFromRefdata();

			refreshFreqFlyerProgramDataByCodeFromRefdata();
			refreshTravelerCountryByCountryCodeFromRefdata();

			refreshPropertyTypeByCodeFromRefdata();
			refreshLifeStyleByCodeFromRefdata();
			refreshDLVAmenityByCodeFromRefdata();
			refreshClientTitleByCodeFromRefdata();
			refreshClientSuffixByCodeFromRefdata();
			refreshHotelFilterFromRefdata();

		} catch (Exception e) {

			// Only the message is logged, and only at debug level. The stack trace goes to
			// standard error.
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading Delta Vacations Origin City List: " + e.getMessage());

			e.printStackTrace();
		}
	}

	/*
	 * This method refreshes client suffix list .
	 */

	private void refreshClientSuffixByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		// Keeps the list held on entry so the IOException handler can put it back.
		ArrayList<DLVBaseInfo> clientSuffixBackup = clientSuffix;

		try {
			// The server cache is tried first. The servlet is contacted only when the cache
			// returns null or an empty list.
			List<DLVBaseInfo> clientSuffixList = (ArrayList<DLVBaseInfo>) RefdataCacheUtils
					.getObjectFromCache(DELTA_VACATION_CLIENT_SUFFIX_CACHE_FILE);
			if (clientSuffixList == null || clientSuffixList.isEmpty()) {
				// The stream is opened only on this branch. When the cache answered,
				// refdataInputStream stays null, and the finally block still passes that null to
				// closeInputStream.
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				// The servlet returns one map holding every sub-domain list. This method keeps
				// only the client suffix entry, and each of the other refresh methods opens its
				// own stream for its own entry.
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				clientSuffixList = allBaseData.get(DELTA_VACATION_CLIENT_SUFFIX_CACHE_FILE);
			}
			// A null or empty result leaves the current list in place, so a failed source never
			// empties a list that was already loaded.
			if (clientSuffixList != null && !clientSuffixList.isEmpty()) {
				clientSuffix = (ArrayList<DLVBaseInfo>) clientSuffixList;
				log.info("DLVData: clientSuffix fetched from Server Cache - size " + clientSuffix.size());

			} else {
				System.out.println("clientSuffix list is empty");
			}

		} catch (IOException ioEx) {
			// Puts back the list held on entry, so a read or deserialization failure does not
			// change the field.
			clientSuffix = clientSuffixBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading clientSuffix List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			// Runs on every path, including the cache-hit path where no stream was opened.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refreshes client title list .
	 */

	private void refreshClientTitleByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVBaseInfo> clientTitleBackup = clientTitle;

		try {
			// Same pattern as the client suffix refresh: try the server cache, fall back to the
			// servlet map, and assign only a non-empty list.
			List<DLVBaseInfo> clientTitleList = (ArrayList<DLVBaseInfo>) RefdataCacheUtils.getObjectFromCache(DELTA_VACATION_CLIENT_TITLE_CACHE_FILE);
			if (clientTitleList == null || clientTitleList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				clientTitleList = allBaseData.get(DELTA_VACATION_CLIENT_TITLE_CACHE_FILE);
			}
			if (clientTitleList != null && !clientTitleList.isEmpty()) {
				clientTitle = (ArrayList<DLVBaseInfo>) clientTitleList;
				log.info("DLVData: clientTitle fetched from Server Cache - size " + clientTitle.size());

			} else {
				System.out.println("clientTitle list is empty");
			}

		} catch (IOException ioEx) {
			clientTitle = clientTitleBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading clientTitle List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refreshes Amenities list .
	 */

	private void refreshDLVAmenityByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVBaseInfo> dLVAmenityListBackup = dLVAmenityList;

		try {
			// Same pattern: a cache miss triggers a servlet read under the amenities key, and an
			// IOException restores the previous amenity list.
			List<DLVBaseInfo> dLVAmenityListNew = (ArrayList<DLVBaseInfo>) RefdataCacheUtils.getObjectFromCache(DELTA_VACATION_AMENITIES_CACHE_FILE);
			if (dLVAmenityListNew == null || dLVAmenityListNew.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				dLVAmenityListNew = allBaseData.get(DELTA_VACATION_AMENITIES_CACHE_FILE);
			}
			if (dLVAmenityListNew != null && !dLVAmenityListNew.isEmpty()) {
				dLVAmenityList = (ArrayList<DLVBaseInfo>) dLVAmenityListNew;
				log.info("DLVData: dLVAmenityList fetched from Server Cache - size " + dLVAmenityList.size());

			} else {
				System.out.println("dLVAmenityList list is empty");
			}

		} catch (IOException ioEx) {
			dLVAmenityList = dLVAmenityListBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading dLVAmenityList List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refreshes lifestyle list .
	 */

	private void refreshLifeStyleByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVBaseInfo> lifeStyleListBackup = lifeStyleList;

		try {
			// Same pattern: the lifestyle list is replaced only by a non-empty result from the
			// cache or the servlet map.
			List<DLVBaseInfo> lifeStyleListNew = (ArrayList<DLVBaseInfo>) RefdataCacheUtils.getObjectFromCache(DELTA_VACATION_LIFESTYLE_CACHE_FILE);
			if (lifeStyleListNew == null || lifeStyleListNew.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				lifeStyleListNew = allBaseData.get(DELTA_VACATION_LIFESTYLE_CACHE_FILE);
			}
			if (lifeStyleListNew != null && !lifeStyleListNew.isEmpty()) {
				lifeStyleList = (ArrayList<DLVBaseInfo>) lifeStyleListNew;
				log.info("DLVData: lifeStyleList fetched from Server Cache - size " + lifeStyleList.size());

			} else {
				System.out.println("lifeStyleList list is empty");
			}

		} catch (IOException ioEx) {
			lifeStyleList = lifeStyleListBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading lifeStyleList List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refreshes propertyType .
	 */

	private void refreshPropertyTypeByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVBaseInfo> propertyTypeBackup = propertyType;

		try {
			// Same pattern, looked up under the property type key in both the server cache and the
			// servlet map.
			List<DLVBaseInfo> propertyTypeList = (ArrayList<DLVBaseInfo>) RefdataCacheUtils
					.getObjectFromCache(DELTA_VACATION_PROPRTY_TYPE_CACHE_FILE);
			if (propertyTypeList == null || propertyTypeList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				propertyTypeList = allBaseData.get(DELTA_VACATION_PROPRTY_TYPE_CACHE_FILE);
			}
			if (propertyTypeList != null && !propertyTypeList.isEmpty()) {
				propertyType = (ArrayList<DLVBaseInfo>) propertyTypeList;
				log.info("DLVData: propertyTypeList fetched from Server Cache - size " + propertyType.size());

			} else {
				System.out.println("propertyTypeList list is empty");
			}

		} catch (IOException ioEx) {
			propertyType = propertyTypeBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading propertyTypeList List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refreshes traveler country .
	 */

	private void refreshTravelerCountryByCountryCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVTravelerCountry> travelerCountryBackup = travelerCountry;
		try {

			// Same pattern, but the elements are DLVTravelerCountry records, each with its own
			// nested list of states.
			List<DLVTravelerCountry> travelerCountryList = (ArrayList<DLVTravelerCountry>) RefdataCacheUtils
					.getObjectFromCache(DELTA_VACATION_TRAVELER_COUNTRY_CACHE_FILE);
			if (travelerCountryList == null || travelerCountryList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				travelerCountryList = allBaseData.get(DELTA_VACATION_TRAVELER_COUNTRY_CACHE_FILE);
			}
			if (travelerCountryList != null && !travelerCountryList.isEmpty()) {
				travelerCountry = (ArrayList<DLVTravelerCountry>) travelerCountryList;
				log.info("DLVData: DLVTravelerCountry fetched from Server Cache - size " + travelerCountry.size());
			} else {
				System.out.println("DLVTravelerCountry list is empty");
			}

		} catch (IOException ioEx) {
			travelerCountry = travelerCountryBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading DLVTravelerCountry List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refreshes Frequent flyer program.
	 */

	private void refreshFreqFlyerProgramDataByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVFreqFlyerProgram> freqFlyerProgramBackup = freqFlyerProgram;
		try {
			// Same pattern, yielding DLVFreqFlyerProgram records, which add an air carrier name to
			// the code and name pair.
			List<DLVFreqFlyerProgram> freqFlyerProgramList = (ArrayList<DLVFreqFlyerProgram>) RefdataCacheUtils
					.getObjectFromCache(DELTA_VACATION_FREQUENT_FLYER_CACHE_FILE);
			if (freqFlyerProgramList == null || freqFlyerProgramList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				freqFlyerProgramList = allBaseData.get(DELTA_VACATION_FREQUENT_FLYER_CACHE_FILE);
			}
			if (freqFlyerProgramList != null && !freqFlyerProgramList.isEmpty()) {
				freqFlyerProgram = (ArrayList<DLVFreqFlyerProgram>) freqFlyerProgramList;
				log.info("DLVData: freqFlyerProgram fetched from Server Cache - size " + freqFlyerProgram.size());
			} else {
				System.out.println("freqFlyerProgram list is empty");
			}

		} catch (IOException ioEx) {
			freqFlyerProgram = freqFlyerProgramBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading freqFlyerProgram List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/*
	 * This method refresh credit card vendor list .
	 */

	private void refreshCreditCardVendorNameByCodeFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVBaseInfo> creditCardVendorBackup = creditCardVendor;
		try {
			// Same pattern, for the credit card vendor list.
			List<DLVBaseInfo> creditCardVendorList = (ArrayList<DLVBaseInfo>) RefdataCacheUtils
					.getObjectFromCache(DELTA_VACATION_CC_VENDOR_CACHE_FILE);
			if (creditCardVendorList == null || creditCardVendorList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				creditCardVendorList = allBaseData.get(DELTA_VACATION_CC_VENDOR_CACHE_FILE);
			}
			if (creditCardVendorList != null && !creditCardVendorList.isEmpty()) {
				creditCardVendor = (ArrayList<DLVBaseInfo>) creditCardVendorList;
				log.info("DLVData: creditCardVendorList fetched from Server Cache - size " + creditCardVendor.size());

			} else {
				System.out.println("creditCardVendor list is empty");
			}

		} catch (IOException ioEx) {
			creditCardVendor = creditCardVendorBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading creditCardVendor List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}

	}

	/**
	 * This method refreshes the car class list
	 */
	private void refreshCarDescByExampleModelFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVCarClass> carClassBackup = carClass;
		try {
			// Runs first in refreshDLVInfoFromRefdata. An exception other than IOException here
			// stops every later list from refreshing.
			List<DLVCarClass> carClassList = (ArrayList<DLVCarClass>) RefdataCacheUtils.getObjectFromCache(DELTA_VACATION_CAR_CLASS_CACHE_FILE);
			if (carClassList == null || carClassList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				carClassList = allBaseData.get(DELTA_VACATION_CAR_CLASS_CACHE_FILE);
			}
			if (carClassList != null && !carClassList.isEmpty()) {
				carClass = (ArrayList<DLVCarClass>) carClassList;
				log.info("DLVData: DLVData fetched from Server Cache - size " + carClass.size());
			} else {
				System.out.println("carClass list is empty");
			}

		} catch (IOException ioEx) {
			carClass = carClassBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading carClass List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}

	}

	/*
	 * This method refreshes hotel filter list .
	 */

	private void refreshHotelFilterFromRefdata() {
		InputStream refdataInputStream = null;
		ArrayList<DLVHotelSpecialty> hotelSpecialtyFilterBackup = hotelSpecialtyFilter;
		try {
			// Runs last, so it is skipped whenever an earlier refresh throws something other than
			// an IOException.
			List<DLVHotelSpecialty> hotelFilterList = (ArrayList<DLVHotelSpecialty>) RefdataCacheUtils
					.getObjectFromCache(DELTA_VACATION_HOTEL_SPECIALITY_CACHE_FILE);
			if (hotelFilterList == null || hotelFilterList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_VACATION_BASE_DATA_SERVLET_NAME, "");
				HashMap<String, List> allBaseData = (HashMap<String, List>) ObjectUtil.receiveObject(refdataInputStream);
				hotelFilterList = allBaseData.get(DELTA_VACATION_HOTEL_SPECIALITY_CACHE_FILE);
			}
			if (hotelFilterList != null && !hotelFilterList.isEmpty()) {
				hotelSpecialtyFilter = (ArrayList<DLVHotelSpecialty>) hotelFilterList;
				log.info("DLVData: DLVData fetched from Server Cache - size " + hotelSpecialtyFilter.size());
			} else {
				System.out.println("hotelFilterList list is empty");
			}

		} catch (IOException ioEx) {
			hotelSpecialtyFilter = hotelSpecialtyFilterBackup;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Exception while loading hotelFilterList List: " + ioEx.getMessage());

			ioEx.printStackTrace();
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}

	}

	/*
	 * Clears all cached Delta Vacation lists
	 */
	public void clearCache() {
		// Clears the current lists in place instead of replacing them, so references that callers
		// already hold become empty too.
		creditCardVendor.clear();
		freqFlyerProgram.clear();
		travelerCountry.clear();
		propertyType.clear();
		lifeStyleList.clear();
		dLVAmenityList.clear();
		clientTitle.clear();
		clientSuffix.clear();
		hotelSpecialtyFilter.clear();
		carClass.clear();
	}

	protected void init() {
		try {
			// Failures during the constructor's load are logged and swallowed, so construction
			// always finishes, possibly with some lists still empty.
			refreshDLVInfoFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * Common code/name pair used for the many kinds of Delta Vacation base data.
	 */
	public static class DLVBaseInfo implements Serializable {

		/**
		 * Fixed serial version so the serialized records read from the cache, the servlet or local
		 * files match this class.
		 */
		private static final long serialVersionUID = 1L;
		private String code;
		private String name;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Orders DLVBaseInfo entries by name, ignoring case; entries with a null name compare as equal.
	 */
	public class DLVBaseInfoComparator implements Comparator<DLVBaseInfo> {

		@Override
		public int compare(DLVBaseInfo one, DLVBaseInfo two) {
			// For example, "alpha" and "Beta" compare as negative, because compareToIgnoreCase
			// ignores case. If either name is null, the result is 0, so those records keep their
			// relative order under a stable sort.
			String s1 = one.getName();
			String s2 = two.getName();
			if (s1 != null && s2 != null)
				return (s1.compareToIgnoreCase(s2));
			else
				return 0;
		}
	}

	/*
	 * Data structure to fetch frequent flyer program list which is populated from RefData
	 */
	public static class DLVFreqFlyerProgram extends DLVBaseInfo {
		private String airCarrierName;

		public String getAirCarrierName() {
			return airCarrierName;
		}

		public void setAirCarrierName(String airCarrierName) {
			this.airCarrierName = airCarrierName;
		}
	}

	/*
	 * Data structure to fetch car class which is populated from RefData
	 */
	public static class DLVCarClass extends DLVBaseInfo {
		private String description;

		private String exampleModel;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getExampleModel() {
			return exampleModel;
		}

		public void setExampleModel(String exampleModel) {
			this.exampleModel = exampleModel;
		}
	}

	/*
	 * Data structure to fetch traveler country where we need the state information corresponding to a country which is populated from RefData
	 */
	public static class DLVTravelerCountry extends DLVBaseInfo {

		/**
		 * These fields hide the base class's code and name. The overridden accessors below read
		 * and write only these fields, so the base fields stay unset for traveler countries.
		 */
		private String code;

		private String name;

		/**
		 * Code and name pairs for the states of this country, each stored as a DLVBaseInfo.
		 */
		private List<DLVBaseInfo> states;

		@Override
		public String getCode() {
			return code;
		}

		@Override
		public void setCode(String code) {
			this.code = code;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		public List<DLVBaseInfo> getStates() {
			return states;
		}

		public void setStates(List<DLVBaseInfo> states) {
			this.states = states;
		}
	}

	/*
	 * Data structure to fetch Hotel Specialties from RefData
	 */
	public static class DLVHotelSpecialty implements Serializable {

		/**
		 * Does not extend DLVBaseInfo, so it has no code or name. Records link to the lifestyle
		 * and property type lists only through these code strings, and the order number is kept as
		 * a string.
		 */
		private String lifestyleCode;
		private String OrderNbr;
		private String PropertyTypeCode;

		public String getLifestyleCode() {
			return lifestyleCode;
		}

		public void setLifestyleCode(String lifestyleCode) {
			this.lifestyleCode = lifestyleCode;
		}

		public String getOrderNbr() {
			return OrderNbr;
		}

		public void setOrderNbr(String orderNbr) {
			OrderNbr = orderNbr;
		}

		public String getPropertyTypeCode() {
			return PropertyTypeCode;
		}

		public void setPropertyTypeCode(String propertyTypeCode) {
			PropertyTypeCode = propertyTypeCode;
		}

	}
}
