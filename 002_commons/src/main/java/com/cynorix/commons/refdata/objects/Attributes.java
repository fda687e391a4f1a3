/*
 * Holds reference attributes grouped by attribute type code in one shared map, behind a lazily
 * created singleton. Construction runs a refresh that tries the object grid cache, then the
 * RefdataApp stream, then the local XML file. A non-empty result is published by swapping the map
 * reference. Lookups go through getInstance, so the first lookup triggers the load, while refresh
 * only reloads an instance that already exists. updateLocalCache writes the current map to the
 * same file name that the local fallback reads.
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
import java.util.List;

/***********************************************************************
 *
 * Holds Attributes from collection, provides utility methods.
 ***********************************************************************/
public class Attributes extends AbstractRefdataObject implements RefdataObject {

	public static class Attribute implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Every field starts as an empty string, so an Attribute whose setters were never called
		 * returns "" rather than null from its getters.
		 */
		private String attributeTypeCode = "";
        private String attributeValueCode = "";
        private String valueDescriptionText = "";
        private String dataTypeCode = "";
        private String displayforSearch = "";
        
		public String getAttributeTypeCode() {
			return attributeTypeCode;
		}
		public void setAttributeTypeCode(String attributeTypeCode) {
			this.attributeTypeCode = attributeTypeCode;
		}
		public String getAttributeValueCode() {
			return attributeValueCode;
		}
		public void setAttributeValueCode(String attributeValueCode) {
			this.attributeValueCode = attributeValueCode;
		}
		public String getValueDescriptionText() {
			return valueDescriptionText;
		}
		public void setValueDescriptionText(String valueDescriptionText) {
			this.valueDescriptionText = valueDescriptionText;
		}
		public String getDataTypeCode() {
			return dataTypeCode;
		}
		public void setDataTypeCode(String dataTypeCode) {
			this.dataTypeCode = dataTypeCode;
		}
		public String getDisplayforSearch() {
			return displayforSearch;
		}
		public void setDisplayforSearch(String displayforSearch) {
			this.displayforSearch = displayforSearch;
		}
        
	}
	
	private static final DeltaLogger logger = new DeltaLogger(
			Attributes.class.getName());
	public static final String ATTRIBUTE_COLLECTION_NAME = "Attributes";
	public static final String ATTRIBUTE_CACHE_FILE= "attributes";
	
	protected static Attributes instance = null;
	/**
	 * Static and volatile, and replaced whole by initAttributes, so a reader gets either the old
	 * map or the new one. It starts empty, which is what lookups see if every load source fails.
	 */
	private static volatile HashMap<String, List<Attribute>> attributeMap=new HashMap<String, List<Attribute>>();
	
	/**
	 * Any failure is logged and swallowed, so construction always completes and the instance keeps
	 * whatever map was already in place.
	 */
	protected void init() {
		try {
			refreshAttributesFromRefdata();
		} catch (Exception e) {
			logger.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * Constructor initializes data object.
	 */
	protected Attributes() {
		setCollectionName(ATTRIBUTE_COLLECTION_NAME);
		this.init();
	}

	/**
	 * @return the single instance of the impl to this object.
	 */
	public static Attributes getInstance() {
		// The unsynchronized check lets the common path skip locking. create repeats the check
		// under the class lock and assigns instance itself, so its return value is not needed
		// here.
		if (instance == null) {
			create();
		}
		return instance;
	}

	private synchronized static Attributes create() {
		if (instance == null)
			instance = new Attributes();
		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Does nothing until getInstance has created the instance, and logs any failure from the
	 * reload instead of passing it to the caller.
	 */
	public static void refresh() throws Exception {
		try {
			if (hasInstance()) {
				getInstance().refreshAttributesFromRefdata();
			}
		} catch (Exception e) {
			logger.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * @return the local cache file name
	 */
	public static String getLocalCacheFileName() {
		return RefdataUtil.getRefdataCacheDirectory()
				+ ATTRIBUTE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}
	
	/**
	 * Source order is: object grid cache, then the RefdataApp stream, then the local file. Each
	 * fallback runs only when the previous result is null or empty, or the previous step fails.
	 */
	public void refreshAttributesFromRefdata() throws IOException {
		// Keeps the current map reference so an IOException can put it back. initAttributes replaces
		// the map rather than emptying this object.
		HashMap<String, List<Attribute>> backupAttributesMap = attributeMap;
        
        // Stays null when the object grid cache supplies the data, so in that case the finally
        // block is given null.
        InputStream refdataInputStream = null;
        HashMap<String, List<Attribute>> attributesRefdataMap = null; 
        
        try{
                // Get the java serialised Attributes objects from Object Grid Cache
                attributesRefdataMap = (HashMap<String, List<Attribute>>) RefdataCacheUtils
                                .getObjectFromCache(ATTRIBUTE_CACHE_FILE);
                if ((attributesRefdataMap == null) || attributesRefdataMap.isEmpty()) {
                        logger.info("Data not present in object cache, trying to load from refdata.....");
                        refdataInputStream = RefdataUtil.getRefdataInputStream(ATTRIBUTE_COLLECTION_NAME,"");
                        attributesRefdataMap = (HashMap<String, List<Attribute>>)ObjectUtil.receiveObject(refdataInputStream);
                        logger.debug("After hitting refdata retrive data: "
                                        + (attributesRefdataMap == null ? 0 : attributesRefdataMap.size()));
                }

                if (attributesRefdataMap!= null && !attributesRefdataMap.isEmpty()) {
                        initAttributes(attributesRefdataMap);
                        logger.info("Attributes: Attributes fetched from "
                                        + "Server Cache(RefdataApp) size is "
                                        + attributesRefdataMap.size());
                } else {
                        // If the local file also gives null or an empty map, the map from before
                        // this refresh stays, and the log below reports that map's size.
                        refreshAttributesFromLocalCache();
                        logger.info("Attributes fetched from Local Cache - size "
                                        + attributeMap.size());
                }

        } catch (IOException ioe) {
                // restore cache to previous status before throwing exception
                attributeMap = backupAttributesMap;
                // Reloading from the local file can itself throw an IOException, which then
                // propagates in place of ioe.
                refreshAttributesFromLocalCache();
                throw ioe;

        } finally {
                RefdataUtil.closeInputStream(refdataInputStream);
        }
}
	
	
	private void initAttributes(HashMap<String, List<Attribute>> allAttributesRefdataMap) {
        // A null or empty source never replaces the current map, so an empty load cannot wipe
        // existing data.
        if (allAttributesRefdataMap == null || allAttributesRefdataMap.isEmpty()) {
                return;
        }
        int iallAttributesSize = 0;
        if ((allAttributesRefdataMap != null) && !allAttributesRefdataMap.isEmpty()) {
                iallAttributesSize = allAttributesRefdataMap.size();
                if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                        logger.debug("Setting Attributes cache: size= " + iallAttributesSize);
                }
        }
        // replace the map whole; the previous map is left intact for readers still holding it
	attributeMap = allAttributesRefdataMap;
}
	
	public void refreshAttributesFromLocalCache() throws IOException {
		if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
			logger.debug("Loading from file: " + getLocalCacheFileName());
		}

		HashMap<String, List<Attribute>>  attributeLocalMap  = (HashMap<String, List<Attribute>> ) ObjectUtil
				.receiveObject(getLocalCacheFileName());
		// Returning early keeps the existing map, so a null or empty file result leaves earlier
		// remote data in use.
		if ((attributeLocalMap == null) || attributeLocalMap.isEmpty()) {
			return;
		}
		logger.info("Retrieved from local xml "	+ attributeLocalMap.size() + " Attributes");

		// Set the cache with the latest set
		initAttributes(attributeLocalMap);
		// Update local cache copy
		attributeMap = attributeLocalMap;
	}
	
	public void updateAttributesToXMLFile() {
		// An IOException from the write is dropped without logging, so updateLocalCache never sees
		// a failed write of this kind.
		try {
			ObjectUtil.sendObject(getLocalCacheFileName(), attributeMap);
		} catch (IOException e) {
		}
	}
	
	public static void updateLocalCache() throws IOException {
		getInstance().updateAttributesToXMLFile();
	}
		/**
		 * Get attributeMap, keyed by attribute type code
		 * 
		 * @return the attribute map
		 */
		public HashMap<String, List<Attribute>> getAttributeMapByAttrTyCd() {
				// Returns the live shared map, not a copy, so changes made through it affect every
				// lookup.
				return attributeMap;
			}
		
	
		public void clearCache() {
		// Empties the current map in place, so any code already holding this map reference also
		// sees it empty until the next refresh swaps in a new map.
		attributeMap.clear();
	}
		
		public static List<Attribute> getAttributeListByAttrTyCd(String attrTyCd){
			// Because this goes through getInstance, the first lookup creates the instance and
			// runs the full load.
			HashMap<String, List<Attribute>> attributeMap = getInstance().getAttributeMapByAttrTyCd();
			List<Attribute> attrMngSvList = null;
			
			if (attributeMap != null && !attributeMap.isEmpty()) {
				attrMngSvList =  attributeMap.get(attrTyCd);
			}
					
			// An unknown or null code yields a new empty list. For example, code "X" with no entry
			// returns an empty list and logs size 0. A list that is found is the one stored in the
			// map, not a copy.
			if (attrMngSvList == null)
				attrMngSvList = new ArrayList<Attribute>();
					
			logger.info("AttributesList size for attrTyCd ' "+ attrTyCd+ "' is " + attrMngSvList.size());
					
			return attrMngSvList;
		}
}
