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
 * Singleton holder for class-of-service mappings. Entries are kept both as an ordered list and as
 * a lookup map keyed by carrier code plus COS code.
 */
public class COSMappings extends AbstractRefdataObject implements RefdataObject {
	public static class COSMapping implements Serializable{


		private static final long serialVersionUID = 1L;
        private String carrierCode = "";
        private String compartmentDesc = "";
        private String cosCode = "";
        private String dlCosCd = "";
        private String rankNb = "";
        private String refundRuleCd = "";
        
		public String getCarrierCode() {
			return carrierCode;
		}
		public void setCarrierCode(String carriedCd) {
			this.carrierCode = carriedCd;
		}
		public String getCompartmentDesc() {
			return compartmentDesc;
		}
		public void setCompartmentDesc(String compartmentDesc) {
			this.compartmentDesc = compartmentDesc;
		}
		public String getCosCode() {
			return cosCode;
		}
		public void setCosCode(String cosCode) {
			this.cosCode = cosCode;
		}
		public String getDlCosCd() {
			return dlCosCd;
		}
		public void setDlCosCd(String dlCosCd) {
			this.dlCosCd = dlCosCd;
		}
		public String getRankNb() {
			return rankNb;
		}
		public void setRankNb(String rankNb) {
			this.rankNb = rankNb;
		}
		public String getRefundRuleCd() {
			return refundRuleCd;
		}
		public void setRefundRuleCd(String refundRuleCd) {
			this.refundRuleCd = refundRuleCd;
		}
        
	}
	
	private static final DeltaLogger log = new DeltaLogger(COSMappings.class.getName());
	public static final String COS_MAPPINGS_COLLECTION_NAME = "COSMappings";
	public static final String COS_MAPPINGS_CACHE_FILE = "cosmappings";

	/**
	 * Not volatile; getInstance reads it unlocked and relies on create() re-checking under the
	 * class lock.
	 */
	protected static COSMappings instance = null;
	// Key made up of "carrierCode"+"cosCode"
	private volatile HashMap<String, COSMapping> cosMappingsByCarrierCodeCOSCode = new HashMap<String, COSMapping>();
	/**
	 * The ordered list is what updateCOSMappingsToLocalCache writes to the file; the map is
	 * rebuilt from it on load.
	 */
	private volatile ArrayList<COSMapping> cosMappings = new ArrayList<COSMapping>();


	/**
	 * Load failures are logged and swallowed, so construction completes even with no data.
	 */
	protected void init() {
		try {
			refreshCOSMappingsFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * Constructor initializes data object.
	 */
	protected COSMappings() {
		setCollectionName(COS_MAPPINGS_COLLECTION_NAME);
		
		// Initalise cache
		this.init();
	}

		private HashMap<String, COSMapping> getCosMappingsByCarrierCodeCOSCode() {
		return cosMappingsByCarrierCodeCOSCode;
	}

	/**
	 * Get the DL COS code given the carrier and COS Code
	 * 
	 * @param carrierCode
	 * @param cosCode
	 * @return DL COS Code
	 */
	public static String getDlCosCode(String carrierCode, String cosCode) {
		// Key made up of "carrierCode"+"cosCode"

		String dlCosCd = null;

		// Either code being null gives null. A missing mapping also gives null, so the two cases
		// cannot be told apart.
		if (carrierCode != null && cosCode != null) {
			// Must build the key the same way as initCOSMapping or lookups
			// will miss. For example, carrier "DL" and COS "Y" give the key "DLY".
			String key = carrierCode + cosCode;
			COSMapping cosMapping = getInstance().getCosMappingsByCarrierCodeCOSCode().get(key);
			if (cosMapping != null) {
				dlCosCd = cosMapping.getDlCosCd();
			}
		}

		return dlCosCd;
	}
	
	/**
	 * Get the description given the carrier and COS Code
	 * 
	 * @param carrierCode
	 * @param cosCode
	 * @return Compartment description
	 */
	public static String getCompartmentDescription(String carrierCode, String cosCode) {
		// Key made up of "carrierCode"+"cosCode"
	
		HashMap<String, COSMapping> cosMappingsByCarrierCodeCOSCode = getInstance().getCosMappingsByCarrierCodeCOSCode();
		COSMapping cosMapping = null;
		String compartmentDesc = null;

		// Null inputs skip the lookup and return null, as do unknown keys.
		if (carrierCode != null && cosCode != null) {
			String key = carrierCode + cosCode;
			
			if (cosMappingsByCarrierCodeCOSCode != null && !cosMappingsByCarrierCodeCOSCode.isEmpty()) {
				cosMapping = cosMappingsByCarrierCodeCOSCode.get(key);
			}
			if (cosMapping != null) {
				compartmentDesc = cosMapping.getCompartmentDesc();
			}
		}

		return compartmentDesc;
	}
	
	/**
	 * Get the RankNb given the carrier and COS Code
	 * 
	 * @param carrierCode
	 * @param cosCode
	 * @return Rank Number
	 */
	public static String getRankNb(String carrierCode, String cosCode) {
		// Key made up of "carrierCode"+"cosCode"
	
		HashMap<String, COSMapping> cosMappingsByCarrierCodeCOSCode = getInstance().getCosMappingsByCarrierCodeCOSCode();
		COSMapping cosMapping = null;
		String rankNb = null;

		// Returns null for null codes or no match; the rank is kept as a string and never parsed
		// here.
		if (carrierCode != null && cosCode != null) {
			String key = carrierCode + cosCode;
			
			if (cosMappingsByCarrierCodeCOSCode != null && !cosMappingsByCarrierCodeCOSCode.isEmpty()) {
				cosMapping = cosMappingsByCarrierCodeCOSCode.get(key);
			}
			if (cosMapping != null) {
				rankNb = cosMapping.getRankNb();
			}
		}

		return rankNb;
	}
	
	/**
	 * Get the RefundRuleCd given the carrier and COS Code
	 * 
	 * @param carrierCode
	 * @param cosCode
	 * @return Refund Rule Cd
	 */
	public static String getRefundRuleCd(String carrierCode, String cosCode) {
		// Key made up of "carrierCode"+"cosCode"
	
		String refundRuleCd = null;
		COSMapping cosMapping = null;
		HashMap<String, COSMapping> cosMappingsByCarrierCodeCOSCode = getInstance().getCosMappingsByCarrierCodeCOSCode();
		

		// Same key rule as the other lookups: carrier code then COS code, no separator.
		if (carrierCode != null && cosCode != null) {
			String key = carrierCode + cosCode;
			
			if (cosMappingsByCarrierCodeCOSCode != null && !cosMappingsByCarrierCodeCOSCode.isEmpty()) {
				cosMapping = cosMappingsByCarrierCodeCOSCode.get(key);
			}
			
			if (cosMapping != null) {
				refundRuleCd = cosMapping.getRefundRuleCd();
			}
		}

		return refundRuleCd;
	}
	
	/**
	 * @return the single instance of the impl to this object.
	 */
	public static COSMappings getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	private synchronized static COSMappings create() {
		if (instance == null)
			instance = new COSMappings();
		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Skips the refresh when no instance exists yet. Exceptions are logged, not thrown.
	 */
	public static void refresh() throws Exception {
		if(hasInstance()) {
			try {
				getInstance().refreshCOSMappingsFromRefdata();
			} catch (Exception e) {
				log.log("Exception occured refreshing from Server Side ", e);
			}
		}
	}


	/**
	 * @return the local cache file name
	 */
	public static String getLocalCacheFileName() {
		return RefdataUtil.getRefdataCacheDirectory() + COS_MAPPINGS_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}
	
	/**
	 * Replaces both structures with empty ones; initCOSMapping always rebuilds them together.
	 */
	public void clearCache() {
		cosMappingsByCarrierCodeCOSCode = new HashMap<String, COSMapping>();
		cosMappings = new ArrayList<COSMapping>();
	}
	
	/**
	 * Null or empty input keeps the current mappings. Otherwise both the list and the map are
	 * rebuilt in list order.
	 */
	private void initCOSMapping(ArrayList<COSMapping> allCosMappingList) {
		
	
		if (allCosMappingList == null || allCosMappingList.isEmpty()) {
			return;
		}
		int iAllCosMappingListSize = 0;
		
		if((allCosMappingList != null) && !allCosMappingList.isEmpty()){
			iAllCosMappingListSize = allCosMappingList.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting COS Mapping cache: size= "+iAllCosMappingListSize);
			}
		}
		//build new values aside, then publish them in place of the current ones
		HashMap<String, COSMapping> newMappingsByKey = new HashMap<String, COSMapping>();
		ArrayList<COSMapping> newMappings = new ArrayList<COSMapping>();
	
		for(int i=0;i<iAllCosMappingListSize;i++){
			COSMapping cosMapping = allCosMappingList.get(i);
			if (cosMapping != null) {
				newMappings.add(cosMapping);
				// A later duplicate key replaces the earlier one in the map, but both stay in the list.
				newMappingsByKey.put(cosMapping.getCarrierCode() + cosMapping.getCosCode(), cosMapping);
			}
		}
		cosMappings = newMappings;
		cosMappingsByCarrierCodeCOSCode = newMappingsByKey;
			
	}
	
	/**
	 * Source order is: object grid cache, then the RefdataApp stream, then the local file. Each
	 * step runs only on a null or empty result from, or a failure of, the previous one.
	 */
	public void refreshCOSMappingsFromRefdata() throws IOException {

			// Only the list reference is backed up. initCOSMapping replaces the list and the lookup
			// map with new ones rather than clearing them in place.
			ArrayList<COSMapping> allCOSMappingsBackup = cosMappings;
			InputStream refdataInputStream = null;
			ArrayList<COSMapping> allCOSMappingsList = null;
			int iCosMapListSize = 0;

			try {
					// Get the java serialised objects from Object Grid Cache
					allCOSMappingsList = (ArrayList<COSMapping>) RefdataCacheUtils
									.getObjectFromCache(COS_MAPPINGS_CACHE_FILE);

					if(allCOSMappingsList == null || allCOSMappingsList.isEmpty()){
							log.info("COSMappings: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
							refdataInputStream = RefdataUtil
											.getRefdataInputStream(COS_MAPPINGS_COLLECTION_NAME,"");
							allCOSMappingsList = (ArrayList<COSMapping>)ObjectUtil.receiveObject(refdataInputStream);
					}


					if(allCOSMappingsList != null && !allCOSMappingsList.isEmpty()){
						// refresh the internal COS mapping cache
						initCOSMapping(allCOSMappingsList);
						iCosMapListSize = allCOSMappingsList.size();
						log.info("COSMappings: Fetched from "
										+ "Server Cache(RefdataApp) size is "
										+ iCosMapListSize);
					}else{
							// When the local file is empty too, the existing mappings stay as they
							// were.
							refreshCOSMappingsFromLocalCache();
					}
			} catch (IOException ioExcp) {
					// restore cache to previous status before throwing exception
					cosMappings = allCOSMappingsBackup;					
					refreshCOSMappingsFromLocalCache();
					throw ioExcp;

			} finally {
					// Needed only when the RefdataApp path opened a stream; the object grid path
					// leaves it null.
					RefdataUtil.closeInputStream(refdataInputStream);
			}
	}

	public void refreshCOSMappingsFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		
		ArrayList<COSMapping> allCOSMappings = (ArrayList<COSMapping>)ObjectUtil
				.receiveObject(getLocalCacheFileName());

		// An empty or missing file changes nothing.
		if ((allCOSMappings != null) && !allCOSMappings.isEmpty()) {
			log.info("Retrieved from local xml "
					+ allCOSMappings.size() + " COS mappings");

			// refresh the internal COS mapping cache
			initCOSMapping(allCOSMappings);			
		}
	}
	

	/**
	 * Writes the list, not the map; reloading rebuilds the keys from the list entries.
	 */
	public void updateCOSMappingsToLocalCache() throws IOException {
		ObjectUtil.sendObject(getLocalCacheFileName(), cosMappings);
	}

	public static void updateLocalCache() throws IOException {
		getInstance().updateCOSMappingsToLocalCache();
	}
}
