/*
 * Holds a lookup from an aircraft type code to its industry name and seating text. The list and
 * map are filled from the first source that yields entries: an object cache, then a Ref-Service
 * stream, then a local cache file. A lazily created singleton runs that load in its constructor,
 * and the static lookups read its map under the map's own lock. initIndustryAircraftTypes takes
 * that same lock while it clears and rebuilds the map. updateLocalCache writes the current list
 * back to the file, and a test helper can append entries parsed from an XML file.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IndustryAircraftTypes extends AbstractRefdataObject implements RefdataObject {
	/**
	 * One aircraft type record; it is Serializable because whole lists of it are read from and
	 * written to caches and files.
	 */
	public static class IndustryAircraftType implements Serializable {
		private static final long serialVersionUID = 1L;
		private String industryStandardAircraftTypeCode = "";
		private String industryStandardAircraftTypeName = "";
		private String seatingInfoText = "";

		/**
		 * @param industryStandardAircraftTypeCode
		 *            the industryStandardAircraftTypeCode to set
		 */
		public void setIndustryStandardAircraftTypeCode(String industryStandardAircraftTypeCode) {
			this.industryStandardAircraftTypeCode = industryStandardAircraftTypeCode;
		}

		/**
		 * @return the industryStandardAircraftTypeName
		 */
		public String getIndustryStandardAircraftTypeName() {
			return industryStandardAircraftTypeName;
		}

		/**
		 * @param industryStandardAircraftTypeName
		 *            the industryStandardAircraftTypeName to set
		 */
		public void setIndustryStandardAircraftTypeName(String industryStandardAircraftTypeName) {
			this.industryStandardAircraftTypeName = industryStandardAircraftTypeName;
		}

		/**
		 * @return the industryStandardAircraftTypeCode
		 */
		public String getIndustryStandardAircraftTypeCode() {
			return industryStandardAircraftTypeCode;
		}

		/**
		 * @return the seatingInfoText
		 */
		public String getSeatingInfoText() {
			return seatingInfoText;
		}

		/**
		 * @param seatingInfoText
		 *            the seatingInfoText to set
		 */
		public void setSeatingInfoText(String seatingInfoText) {
			this.seatingInfoText = seatingInfoText;
		}

		@Override
		public String toString() {
			return "industryStandardAircraftTypeCode=" + industryStandardAircraftTypeCode + ": industryStandardAircraftTypeName="
					+ industryStandardAircraftTypeName + ": seatingInfoText=" + seatingInfoText;
		}
	}

	private static final DeltaLogger log = new DeltaLogger(IndustryAircraftTypes.class.getName());

	/* Attributes */
	public static final String INDUSTRY_AIRCRAFT_TYPE_COLLECTION_NAME = "IndustryAircraftTypes";
	public static final String INDUSTRY_AIRCRAFT_TYPE_CACHE_FILE = "industryaircrafttype";
	/**
	 * Created on first getInstance call; hasInstance lets refresh skip loading when nothing has
	 * used the class yet.
	 */
	protected static IndustryAircraftTypes instance = null;

	/* Instance Attributes */
	private HashMap<String, IndustryAircraftType> industryAirCraftsTypeByAircraftTypeCode = new HashMap<String, IndustryAircraftType>();

	/**
	 * Same entries as the map, in source order, and it is the list that gets written to the local
	 * cache file; it is not locked on its own.
	 */
	private ArrayList<IndustryAircraftType> industryAircraftTypes = new ArrayList<IndustryAircraftType>();

	/**
	 * Exceptions are logged and not rethrown, so construction always succeeds, possibly with empty
	 * collections.
	 */
	protected void init() {
		try {
			refreshIndustryAircraftTypesFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	protected IndustryAircraftTypes() {
		setCollectionName(INDUSTRY_AIRCRAFT_TYPE_COLLECTION_NAME);
		init();
	}

	/**
	 * @return the industryAirCraftsTypeByAircraftTypeCode
	 */
	private HashMap<String, IndustryAircraftType> getIndustryAirCraftsTypeNameByAircraftTypeCode() {
		// Returns the live map rather than a copy; the static lookups lock on this object.
		return industryAirCraftsTypeByAircraftTypeCode;
	}

	/**
	 * Adds the aircraft type to the list and to the lookup map by type code.
	 */
	private void addIndustryAirCraftsTypeByAircraftTypeCode(IndustryAircraftType industryAircraftType) {
		// Null entries are skipped. For a duplicate code, the list keeps both entries and the map
		// keeps the last one put.
		if (industryAircraftType != null) {
			industryAircraftTypes.add(industryAircraftType);

			industryAirCraftsTypeByAircraftTypeCode.put(industryAircraftType.getIndustryStandardAircraftTypeCode(),
					industryAircraftType);
		}
	}

	/**
	 * This method accepts the industry aircraft Code and returns the industry aircraft name.
	 * 
	 * @param String
	 *            industryStandardAircraftTypeCode
	 * @return String aircraftName
	 * 
	 */
	public static String getIndustryStandardAircraftTypeName(String industryStandardAircraftTypeCode) {
		HashMap<String, IndustryAircraftType> industryAirCraftsTypeByAircraftTypeCodeMap = getInstance()
				.getIndustryAirCraftsTypeNameByAircraftTypeCode();
		IndustryAircraftType industryAircraftType = null;
		// Uses the same monitor initIndustryAircraftTypes holds while clearing and refilling, so a
		// lookup waits for a rebuild to finish instead of seeing it half done.
		synchronized (industryAirCraftsTypeByAircraftTypeCodeMap) {
			if ((industryAirCraftsTypeByAircraftTypeCodeMap != null) && (!industryAirCraftsTypeByAircraftTypeCodeMap.isEmpty())) {
				industryAircraftType = industryAirCraftsTypeByAircraftTypeCodeMap.get(industryStandardAircraftTypeCode);
			}
		}

		String industryStandardAircraftTypeName = null;
		if (industryAircraftType != null) {
			industryStandardAircraftTypeName = industryAircraftType.getIndustryStandardAircraftTypeName();
		}

		return industryStandardAircraftTypeName;
	}

	/**
	 * 
	 * @param industryStandardAircraftTypeCode
	 *            the industry aircraft code
	 * @return the seating info text, or null if the code is unknown
	 * 
	 * This method is a pass through to my Singleton instance.
	 * 
	 */
	public static String getSeatingInfoText(String industryStandardAircraftTypeCode) {

		HashMap<String, IndustryAircraftType> industryAirCraftsTypeByAircraftTypeCodeMap = getInstance()
				.getIndustryAirCraftsTypeNameByAircraftTypeCode();

		IndustryAircraftType industryAircraftType = null;
		synchronized (industryAirCraftsTypeByAircraftTypeCodeMap) {
			if ((industryAirCraftsTypeByAircraftTypeCodeMap != null) && (!industryAirCraftsTypeByAircraftTypeCodeMap.isEmpty())) {
				industryAircraftType = industryAirCraftsTypeByAircraftTypeCodeMap.get(industryStandardAircraftTypeCode);
			}
		}

		String seatingInfoText = null;

		if (industryAircraftType != null) {
			seatingInfoText = industryAircraftType.getSeatingInfoText();
		} else {
			// An unknown code yields null, and so does a call made while the map is empty.
			return null;
		}

		return seatingInfoText;
	}

	/**
	 * 
	 * @return The Singleton instance of this class
	 * 
	 */
	public static IndustryAircraftTypes getInstance() {
		// The unsynchronized check avoids locking once the instance exists; create checks again
		// under the lock, so two first callers build only one instance.
		if (instance == null)
			instance = create();
		return instance;
	}

	/**
	 * 
	 * @return The Singleton instance of this class
	 * 
	 */
	private static synchronized IndustryAircraftTypes create() {
		if (instance == null)
			instance = new IndustryAircraftTypes();

		return instance;
	}

	/**
	 * Checks whether the Singleton object exists.
	 * 
	 * @return boolean
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Refreshes the IndustryAircraftTypes cache from the Ref-Service if the instance exists. Errors are logged.
	 * 
	 * @throws Exception
	 */
	public static void refresh() throws Exception {
		// Does nothing until some caller has created the instance. Failures are logged here and do
		// not reach the caller.
		try {
			if (hasInstance()) {
				getInstance().refreshIndustryAircraftTypesFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * 
	 * @return the filename that is used to store objectfile of IndustryAircraftTypes data at local directory.
	 * 
	 */
	public static String getLocalCacheFileName() {
		String fileName = RefdataUtil.getRefdataCacheDirectory() + INDUSTRY_AIRCRAFT_TYPE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;

		return fileName;
	}

	/**
	 * 
	 * Loads the aircraft types from the object cache, then the Ref-Service, then the local cache file.
	 * 
	 * @throws IOException
	 */
	public void refreshIndustryAircraftTypesFromRefdata() throws IOException {

		ArrayList<IndustryAircraftType> allIndustryAircraftTypeBackup = industryAircraftTypes;
		// A fresh list is installed so a load can fill it; the previous list is kept so it can be
		// put back if no source yields data.
		industryAircraftTypes = new ArrayList<IndustryAircraftType>();
		InputStream refdataInputStream = null;
		ArrayList<IndustryAircraftType> allIndustryAircraftTypeList = null;

		try {
			allIndustryAircraftTypeList = (ArrayList<IndustryAircraftType>) RefdataCacheUtils
					.getObjectFromCache(INDUSTRY_AIRCRAFT_TYPE_CACHE_FILE);

			// The Ref-Service is only contacted when the object cache returns null or an empty
			// list.
			if (allIndustryAircraftTypeList == null || allIndustryAircraftTypeList.isEmpty()) {
				log.info("IndustryAircraftTypes: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(INDUSTRY_AIRCRAFT_TYPE_COLLECTION_NAME, "");

				allIndustryAircraftTypeList = (ArrayList<IndustryAircraftType>) ObjectUtil.receiveObject(refdataInputStream);
			}

			if ((allIndustryAircraftTypeList != null) && (!allIndustryAircraftTypeList.isEmpty())) {
				initIndustryAircraftTypes(allIndustryAircraftTypeList);
				log.info("IndustryAircraftTypes: IndustryAircraftTypes fetched from Server Cache(RefdataApp) size is "
						+ allIndustryAircraftTypeList.size());
			} else {

				// Used only when both remote sources gave nothing or failed. An empty or missing
				// file leaves the map as it was.
				refreshIndustryAirCraftsTypeFromLocalCache();
				// If the local file also yielded nothing, the old list is restored. The map was
				// never cleared on this path, so both keep their previous contents.
				if (industryAircraftTypes.isEmpty()) {
					industryAircraftTypes = allIndustryAircraftTypeBackup;
				}
			}

		} catch (IOException ioExcp) {
			/* Restore previous values of lists */
			industryAircraftTypes = allIndustryAircraftTypeBackup;
			// Restores the old list and then tries the local file. If the file has entries,
			// initIndustryAircraftTypes clears and refills that restored list. If the file read
			// throws, that exception propagates in place of ioExcp.
			refreshIndustryAirCraftsTypeFromLocalCache();
			throw ioExcp;
		} finally {
			// Closes the Ref-Service stream on every path; it is still null when the object cache
			// supplied the data.
			RefdataUtil.closeInputStream(refdataInputStream);
		}

	}

	/**
	 * 
	 * This method will be used to populate all the IndustryAircraftTypes data's.
	 */
	private void initIndustryAircraftTypes(ArrayList<IndustryAircraftType> allIndustryAircraftTypeList) {
		if ((allIndustryAircraftTypeList != null) && (!allIndustryAircraftTypeList.isEmpty())) {
			int iIndustryArcftSize = 0;

			if ((allIndustryAircraftTypeList != null) && (!allIndustryAircraftTypeList.isEmpty())) {
				iIndustryArcftSize = allIndustryAircraftTypeList.size();
				if (log.isEnabledFor(DeltaLogger.DEBUG)) {
					log.debug("Setting Industry Aircraft cache: size= " + iIndustryArcftSize);
				}

			}

			// clearCache and the refill run under the map's lock, so lookups are held off until
			// the new contents are complete.
			synchronized (industryAirCraftsTypeByAircraftTypeCode) {
				clearCache();

				// For example, input [A with code "100", null, B with code "100"] gives list [A,
				// B] and map {"100" → B}.
				for (int iIndustryCnt = 0; iIndustryCnt < iIndustryArcftSize; iIndustryCnt++) {
					IndustryAircraftType industryAircraftType = allIndustryAircraftTypeList.get(iIndustryCnt);

					addIndustryAirCraftsTypeByAircraftTypeCode(industryAircraftType);

				}
			}
		}
	}

	/**
	 * Method that does the clearing of cache
	 */
	public void clearCache() {
		// Takes no lock itself; inside initIndustryAircraftTypes it runs while the map's monitor
		// is held.
		industryAirCraftsTypeByAircraftTypeCode.clear();
		industryAircraftTypes.clear();
	}

	/**
	 * 
	 * Loads the aircraft types from the local cache file.
	 * 
	 * @throws IOException
	 */
	public void refreshIndustryAirCraftsTypeFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}

		ArrayList<IndustryAircraftType> allIndustryAircraftTypesList = ((ArrayList<IndustryAircraftType>) ObjectUtil
				.receiveObject(getLocalCacheFileName()));

		// An empty or null file result leaves the current list and map untouched.
		if ((allIndustryAircraftTypesList != null) && (!allIndustryAircraftTypesList.isEmpty())) {
			log.info("Retrived from local xml " + allIndustryAircraftTypesList.size() + " IndustryAircraftTypes");
			initIndustryAircraftTypes(allIndustryAircraftTypesList);
		}
	}

	/**
	 * 
	 * Writes the in-memory list to the local cache file.
	 * 
	 * @throws IOException
	 */
	public void updateIndustryAircraftTypesToLocalCache() throws IOException {

		// Writes whatever list is current, which after a failed refresh is the restored previous
		// list.
		ObjectUtil.sendObject(getLocalCacheFileName(), industryAircraftTypes);
	}

	/**
	 * 
	 * Updates the local cache file from the Singleton instance.
	 * 
	 * @throws IOException
	 */
	public static void updateLocalCache() throws IOException {
		IndustryAircraftTypes.getInstance().updateIndustryAircraftTypesToLocalCache();
	}

	/**
	 * The first lookup calls getInstance, which triggers the full load. Results appear only when
	 * debug logging is enabled.
	 */
	public static void main(String[] args) {
		testIndustryAircraftType("100");
		testIndustryAircraftType("142");
		testIndustryAircraftType("31F");
		testIndustryAircraftType("33X");

	}

	private static void testIndustryAircraftType(String industryAircraftTypeCode) {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("TEST industryAircraftTypeCode: " + industryAircraftTypeCode);

			log.debug("IndustryAircraftTypes.getIndustryStandardAircraftTypeName(): "
					+ getIndustryStandardAircraftTypeName(industryAircraftTypeCode));

			log.debug("IndustryAircraftTypes.getSeatingInfoText(): " + getSeatingInfoText(industryAircraftTypeCode));

		}

	}

	/**
	 * 
	 * Loads aircraft types from a test XML file into the Singleton instance.
	 * 
	 */
	public static void getTestAllDeltaAircraftTypesFromXML() {
		File xmlFile = new File("/temp/industryAircraftTypes.xml");

		// The parser is set not to resolve external general or parameter entities, to ignore
		// XInclude and not to expand entity references. If a feature is unsupported, it only logs
		// and carries on.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			log.debug("entity features not supported");
		}
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder;

		// Each failure while building the parser or parsing the file logs at debug and returns,
		// leaving the singleton unchanged.
		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			log.debug("new Doc builder failed");
			return;
		}

		Document doc;

		try {
			doc = dBuilder.parse(xmlFile);
		} catch (SAXException e) {
			log.debug("builder.parse failed");
			return;

		} catch (IOException e) {
			log.debug("builder.parse failed");
			return;
		}

		doc.getDocumentElement().normalize();

		log.debug("Root element :" + doc.getDocumentElement().getNodeName());

		// Each element with this tag becomes one aircraft type; a missing attribute reads as an
		// empty string under DOM getAttribute.
		NodeList nList = doc.getElementsByTagName("IndustryAircraftTypesResponse");

		if ((nList != null) && (nList.getLength() > 0)) {

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				Element element = (Element) nNode;

				IndustryAircraftType industryAircraftType = new IndustryAircraftType();

				industryAircraftType.setIndustryStandardAircraftTypeCode(element
						.getAttribute("IndustryStandardAircraftTypeCode"));

				industryAircraftType.setIndustryStandardAircraftTypeName(element
						.getAttribute("IndustryStandardAircraftTypeName"));

				industryAircraftType.setSeatingInfoText(element.getAttribute("SeatingInfoText"));

				// Appends to whatever the singleton already loaded without clearing it, so a code
				// that already exists has its map entry replaced while the list grows.
				IndustryAircraftTypes.getInstance().addIndustryAirCraftsTypeByAircraftTypeCode(industryAircraftType);

				log.debug("IndustryAircraftType " + industryAircraftType.getIndustryStandardAircraftTypeCode() + "("
						+ industryAircraftType.getIndustryStandardAircraftTypeName() + "," + industryAircraftType.getSeatingInfoText()
						+ ") added..." + temp);

			}
		}

	}

}
