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

/**
 * Singleton holder for ancillary air components grouped by component subtype code. Data is loaded
 * once on construction and replaced wholesale on each refresh.
 */
public class AncillaryAirComponents extends AbstractRefdataObject implements RefdataObject {
  private static final DeltaLogger log = new DeltaLogger(AncillaryAirComponents.class.getName());

	public static class AncillaryAirComponent implements Serializable {
		private static final long serialVersionUID = 1L;
		
				private String componentSubTypCd;
				private String ancillaryAirComponentName;
				private String shortDesc;
				private String longDesc;
				
				public String getComponentSubTypCd() {
					return componentSubTypCd;
				}
				public void setComponentSubTypCd(String componentSubTypCd) {
					this.componentSubTypCd = componentSubTypCd;
				}
				public String getAncillaryAirComponentName() {
					return ancillaryAirComponentName;
				}
				public void setAncillaryAirComponentName(String ancillaryAirComponentName) {
					this.ancillaryAirComponentName = ancillaryAirComponentName;
				}
				public String getShortDesc() {
					return shortDesc;
				}
				public void setShortDesc(String shortDesc) {
					this.shortDesc = shortDesc;
				}
				public String getLongDesc() {
					return longDesc;
				}
				public void setLongDesc(String longDesc) {
					this.longDesc = longDesc;
				}
				
				
				
	}
	
	private static final DeltaLogger logger = new DeltaLogger(
			AncillaryAirComponents.class.getName());
	public static final String ANCILLARY_AIR_COMPONENT_COLLECTION_NAME = "AncillaryAirComponents";
	public static final String ANCILLARY_AIR_COMPONENT_CACHE_FILE = "ancillaryaircomponents";
	

	/**
	 * Not volatile and read outside any lock in getInstance, so the null check there can race;
	 * create() repeats the check under the class lock, so at most one instance is built.
	 */
	protected static AncillaryAirComponents instance = null;
	
	// Keyed by component subtype code, value is the list of components for that code
	private volatile HashMap<String, List<AncillaryAirComponent>> ancillaryAirCompntsMap = new HashMap<String, List<AncillaryAirComponent>>();



	/**
	 * Load failures are logged and swallowed, so construction always completes, possibly with an
	 * empty map.
	 */
	public void init() {
		
			try {
				refreshAncillaryAirCompntsFromRefdata();
			} catch (Exception e) {
				log.log("Exception occured refreshing from Server Side ", e);
			}
		
	}

	protected AncillaryAirComponents() {
		setCollectionName(ANCILLARY_AIR_COMPONENT_COLLECTION_NAME);
		this.init();
	}

	public static AncillaryAirComponents getInstance() {
		if (instance == null) {
			// create() re-checks under the lock, so a second caller that passes the outer check
			// gets the same instance.
			instance = create();
		}
		return instance;
	}

	private synchronized static AncillaryAirComponents create() {
		if (instance == null)
			instance = new AncillaryAirComponents();
		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Does nothing until getInstance has run once, so it never triggers the initial load.
	 * Exceptions are logged, not thrown, despite the throws clause.
	 */
	public static void refresh() throws Exception {
		try {
			if (hasInstance()) {
				getInstance().refreshAncillaryAirCompntsFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}
	
	/**
	 * Sets the map cache with the contents in the argument.
	 * Note: Caller should handle thread safety.
	 * @param ancillaryAirCompntsMaps the new components keyed by component subtype code
	 */
	private void initAncillaryAirComponents(HashMap<String, List<AncillaryAirComponent>>  ancillaryAirCompntsMaps) {
		
		// An empty or null source leaves the current data in place rather than blanking the cache.
		if (ancillaryAirCompntsMaps == null || ancillaryAirCompntsMaps.isEmpty()) {
			return;
		}
		
		int iAncillaryAirComponentSize = 0;
		
		if(ancillaryAirCompntsMaps!= null && !ancillaryAirCompntsMaps.isEmpty()){
			iAncillaryAirComponentSize = ancillaryAirCompntsMaps.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting AncillaryAirComponents cache: size= " +iAncillaryAirComponentSize);
			}
		}
		// replace the map whole; the previous map is left intact for readers still holding it
		ancillaryAirCompntsMap = ancillaryAirCompntsMaps;
		
	}

	public void clearCache() {
		ancillaryAirCompntsMap.clear();
	}
	
	public void refreshAncillaryAirCompntsFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			logger.debug("Loading from file: " + getLocalCacheFileName());
		}
		
		HashMap<String, List<AncillaryAirComponent>>  ancillaryAirCompntsLocalMap = (HashMap<String, List<AncillaryAirComponent>> )ObjectUtil
				.receiveObject(getLocalCacheFileName());

		if ((ancillaryAirCompntsLocalMap != null) && !ancillaryAirCompntsLocalMap.isEmpty()) {
			log.info("Retrieved from local xml "
					+ ancillaryAirCompntsLocalMap.size() + " objects");
			initAncillaryAirComponents(ancillaryAirCompntsLocalMap);
			
			// Same map already assigned by initAncillaryAirComponents; the reassignment has no
			// further effect.
			ancillaryAirCompntsMap = ancillaryAirCompntsLocalMap;
		}
	}	

	
	/**
	 * Source order is: object grid cache, then the RefdataApp stream, then the local file. Each
	 * later source is tried only when the earlier one gives null or an empty map, or fails.
	 */
	public void refreshAncillaryAirCompntsFromRefdata() throws IOException {
		

		HashMap<String, List<AncillaryAirComponent>>  backupAncillaryAirCompntsMap = new HashMap<String, List<AncillaryAirComponent>>() ;
		// Holds the reference to the current map so an IOException can put it back. The HashMap
		// created on the line above is discarded unused.
		backupAncillaryAirCompntsMap = ancillaryAirCompntsMap;
		
		InputStream refdataInputStream = null;
		HashMap<String, List<AncillaryAirComponent>>  ancillaryAirCompntsRefdataMap = null;
		int iAncillaryAirCompSize = 0;
		try {
			// Get the java serialised objects from Object Grid Cache
				ancillaryAirCompntsRefdataMap	=	(HashMap<String, List<AncillaryAirComponent>> ) RefdataCacheUtils
								.getObjectFromCache(ANCILLARY_AIR_COMPONENT_CACHE_FILE);
			if(ancillaryAirCompntsRefdataMap == null || ancillaryAirCompntsRefdataMap.isEmpty()){
					log.info("AncillaryAirCompnts: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
					refdataInputStream = RefdataUtil
							.getRefdataInputStream(ANCILLARY_AIR_COMPONENT_COLLECTION_NAME,"");
					ancillaryAirCompntsRefdataMap	=	(HashMap<String, List<AncillaryAirComponent>> )ObjectUtil.receiveObject(refdataInputStream);
			}
			
			if(ancillaryAirCompntsRefdataMap != null && !ancillaryAirCompntsRefdataMap.isEmpty()){
				iAncillaryAirCompSize = ancillaryAirCompntsRefdataMap.size();
				// set new values into cache
				initAncillaryAirComponents(ancillaryAirCompntsRefdataMap);
				log.info("AncillaryAirCompnts: Fetched from "
						+ "Server Cache(RefdataApp) size is "
						+ iAncillaryAirCompSize);
			}else{
					// The local file is read only when both remote sources give nothing or fail. If it
					// is also empty, the previous data stays.
					refreshAncillaryAirCompntsFromLocalCache();
			}
	
		}catch (IOException ioExcp) {
			// restore cache to previous status before throwing exception
						ancillaryAirCompntsMap = backupAncillaryAirCompntsMap;						
			// The restored map is the one that was in place before this refresh began.
			refreshAncillaryAirCompntsFromLocalCache();
			throw ioExcp;
		} finally {
			// Closes the stream here because the object grid path never opens one and leaves it
			// null.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	
	}
		
	/**
	 * Path is the refdata cache directory, then the cache file name, then the XML extension. The
	 * same name serves as the object grid key.
	 */
	public static String getLocalCacheFileName() {
		// Local XML file cache
		String fileName = RefdataUtil.getRefdataCacheDirectory()
				+ ANCILLARY_AIR_COMPONENT_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;

		return fileName;
	}
	private HashMap<String, List<AncillaryAirComponent>> getAncillaryAirCompntsMap(){
		return ancillaryAirCompntsMap;
	}
		
	/**
	 * Given the componentSubTypCd return the list of ancillary air components
	 * @param componentSubTypCd
	 * @return list of components, empty if none found
	 */
	public static List<AncillaryAirComponent> getAncillaryAirCompntByCompntSubTyCd(String componentSubTypCd) {
		// Returns the live list stored in the map, so a caller that changes it changes the cache.
		// A key with no entry gets a fresh empty list, never null.
		HashMap<String, List<AncillaryAirComponent>> ancillaryAirCompntsMap = getInstance().getAncillaryAirCompntsMap();
		List<AncillaryAirComponent> ancillaryAirCompntsList = null;
		
		if (ancillaryAirCompntsMap != null && !ancillaryAirCompntsMap.isEmpty()) {
			ancillaryAirCompntsList = ancillaryAirCompntsMap.get(componentSubTypCd);
		}
				
		if (ancillaryAirCompntsList == null) {
			ancillaryAirCompntsList = new ArrayList<AncillaryAirComponent>();
		}
		logger.info("AncillaryAirCompntsList size for componentSubTypCd ' "+componentSubTypCd+" ' " + " is "+ ancillaryAirCompntsList.size());
		return ancillaryAirCompntsList;
		
	}
	
	
	/**
	 * Writes whatever is in memory, even an empty map.
	 */
	public void updateAncillaryAirComponentToLocalCache() throws IOException {
		ObjectUtil.sendObject(getLocalCacheFileName(), ancillaryAirCompntsMap);
	}

	public static void updateLocalCache() throws IOException {
		getInstance().updateAncillaryAirComponentToLocalCache();
	}

}
