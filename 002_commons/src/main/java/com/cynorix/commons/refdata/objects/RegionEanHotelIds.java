/*
 * Maps a hotel ID to the list of region/hotel pairs that link it to regions, held in one
 * process-wide singleton. Lookups use a synchronized static map keyed by getHotelIdKey. A miss
 * falls back in turn to the shared refdata cache, the refdata service and, only when the service
 * call throws IOException, a delimited text file read at most once until clear().
 * PointsOfInterests uses the resulting region IDs to find points of interest and clears this cache
 * from its own clear().
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.FileDownloadUtil;
import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class RegionEanHotelIds extends AbstractRefdataObject implements
		RefdataObject {
	private static final DeltaLogger log = new DeltaLogger(RegionEanHotelIds.class.getName());
	public static final String REGIONEANHOTELID_COLLECTION_NAME = "RegionEanHotelId";

    public static String TEXT_FILE_EXTENSION = ".txt";
    public static String DIR_TO_DOWNLOAD = "downloadDirectory";
    public static final String REGIONEANHOTELID_CACHE_FILE = "RegionEanHotelId";

    public static final String REGION_EANHOTELIDMAPPING_TEXT_FILE = "region_eanhotelid_mapping";
	protected static RegionEanHotelIds instance = new RegionEanHotelIds();
	/**
	 * Keys carry the "Hotel_" prefix; when the text file adds pairs, the lists are replaced rather
	 * than edited.
	 */
	private static Map<String, List<RegionEanHotelId>> regionEanHotelIdByEANHotelId = Collections.synchronizedMap(new HashMap<String, List<RegionEanHotelId>>());
	/**
	 * Set once the text-file fallback has been tried; clear() resets it.
	 */
	private static boolean hotels_fileLoaded;
	static {
		instance.setCollectionName(REGIONEANHOTELID_COLLECTION_NAME);

		init();
		hotels_fileLoaded= false;
	}

    public static void init() {
    }

    protected RegionEanHotelIds() {
    }

	public static RegionEanHotelIds getInstance() {
		return instance;
	}

    /**
     * Returns the live shared map, not a copy, so any change a caller makes is seen by every
     * lookup.
     */
    public Map<String, List<RegionEanHotelId>> getRegionEanHotelIdByEANHotelId() {
        return regionEanHotelIdByEANHotelId;
    }
    /**
     * Merges the given entries, replacing the list held for any hotel key already present; null
     * input is ignored.
     */
    private static void setRegionEanHotelIdByEANHotelIdMap(Map<String, List<RegionEanHotelId>> regionEanHotelIdMap) {
        if (regionEanHotelIdMap != null) {
            regionEanHotelIdByEANHotelId.putAll(regionEanHotelIdMap);
        }
    }

    public void clear() {
        regionEanHotelIdByEANHotelId.clear();
        hotels_fileLoaded = false;
    }

	/**
	 * An empty list found in the map or cache counts as a miss and triggers a service call, while
	 * a non-empty hit is returned at once.
	 */
	private static List<RegionEanHotelId> getRegionEanHotelIdList(String hotelId) {
	    List<RegionEanHotelId> regionEanHotelIdList = null;
	    String hotelKey = getHotelIdKey(hotelId);
        if ((regionEanHotelIdList = getInstance().getRegionEanHotelIdByEANHotelId().get(hotelKey))==null){
            regionEanHotelIdList = (List<RegionEanHotelId>)RefdataCacheUtils.getObjectFromCache(hotelKey);
            if (regionEanHotelIdList != null) {
                getInstance().getRegionEanHotelIdByEANHotelId().put(hotelKey, regionEanHotelIdList);
            }
        }

        if (regionEanHotelIdList == null || regionEanHotelIdList.isEmpty()) {
	        try {
	           regionEanHotelIdList = getInstance().refreshRegionEanHotelIdFromRefdata(hotelId);
	        }
	        catch (IOException e) {
	            log.log("Exception retreiving RegionEanHotelId for regionID :" + hotelId, e);
	            // After the file load, the map is read again with the prefixed key; if the file
	            // has no rows for this hotel, the result is null.
	            try {
	                getInstance().refreshRegionEANHotelFromLocalCache();
	                regionEanHotelIdList = getInstance().getRegionEanHotelIdByEANHotelId().get(hotelKey);
	            }
	            catch (IOException e2) {
	                log.log("Exception retreiving RegionEanHotelId for regionID :" + hotelId, e2);
	            }
	        }
	    }

        if (regionEanHotelIdList == null) {
            log.info("RegionEanHotelId list not found for regionID : " + hotelId);
        }
        return regionEanHotelIdList;
    }

	/**
	 * Never returns null: a null hotel ID or a hotel that cannot be resolved gives a new empty
	 * list.
	 */
	public static List<RegionEanHotelId> getRegionEANHotelIds(String hotelId) {
		List<RegionEanHotelId> regionEanHotelIdList = null;
		if (hotelId !=null) {
		    regionEanHotelIdList = getRegionEanHotelIdList(hotelId);
        } else {
            log.info("The hotel ID is null ");
        }
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
		    log.debug("RegionEanHotelIds list returned for hotelId " + hotelId + " is "
		            + (regionEanHotelIdList == null ? 0 : regionEanHotelIdList.size()));
		}
        if (regionEanHotelIdList == null) {
            regionEanHotelIdList = new ArrayList<RegionEanHotelId>();
        }
		return  regionEanHotelIdList;
	}

	public static String getLocalCacheFileName(){
	      return RefdataUtil.getRefdataCacheDirectory() + REGIONEANHOTELID_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	    }

	/**
	 * Appends to a copy of any existing list, so the same pair listed twice is stored twice. Null or empty
	 * hotel IDs are dropped.
	 */
	private void addToRegionEANHotelIdMap(String hotelId, String regionId) {
		if (hotelId != null && !hotelId.isEmpty()) {
			// entries are keyed the same way they are looked up
			String hotelKey = getHotelIdKey(hotelId);
			List<RegionEanHotelId> regionIdList = null;
			if (regionEanHotelIdByEANHotelId.containsKey(hotelKey)) {
				// Copying before adding leaves any list already handed to a caller unchanged; the
				// map then receives the new list.
				regionIdList = new ArrayList<RegionEanHotelId>(regionEanHotelIdByEANHotelId.get(hotelKey));
			} else {
				regionIdList = new ArrayList<RegionEanHotelId>();
			}
			regionIdList.add(new RegionEanHotelId(regionId, hotelId));
			regionEanHotelIdByEANHotelId.put(hotelKey, regionIdList);
		}
	}

	/**
	 * Runs at most once until clear(); the flag is set before the file is opened.
	 */
	public static synchronized void getRegionEANHotelMappingFromTxtFile()
			throws IOException {

		if (hotels_fileLoaded) {
			return;
		}
		hotels_fileLoaded = true;

		log.warn("region_eanhotelid_mapping: refreshing from local file cache ");
		BufferedReader readbuffer = new BufferedReader(new FileReader(
				getTextFilePath(REGION_EANHOTELIDMAPPING_TEXT_FILE)));

		String strToRead = "";
		String regionId = "";
		String eANHotelId = "";
		// Reading stops at end of file or at the first empty line.
		while ((strToRead = readbuffer.readLine()) != null
				&& !strToRead.isEmpty()) {
			int indexNo = strToRead.indexOf("RegionID|EANHotelID");
			if (indexNo < 0) {
				// The delimiter string holds '/' and '|', and StringTokenizer splits on each of
				// those characters. So "12|34" gives region "12" and hotel "34", while a row with
				// only one token throws NoSuchElementException.
				StringTokenizer tokensFromTxtFile = new StringTokenizer(
						strToRead, "//|", false);
				if (tokensFromTxtFile.hasMoreTokens()) {
					regionId = tokensFromTxtFile.nextToken();
					eANHotelId = tokensFromTxtFile.nextToken();
				}

				// Arguments go hotel ID first, then region ID, the reverse of the file's column
				// order.
				getInstance().addToRegionEANHotelIdMap(eANHotelId, regionId);
			}
		}
	}

	private static void downloadFile(String urlLink, String fileName) throws IOException {
		String zipFileNameToDownload = FileDownloadUtil
				.getZipFileNameToDownload(urlLink);
		FileDownloadUtil.downloadFile(urlLink, zipFileNameToDownload,
				RefdataUtil.getRefdataCacheDirectory(), fileName);
	}

	public static String getTextFilePath(String textFileName) {
		String fileName = RefdataUtil.getRefdataCacheDirectory()
				+ textFileName + TEXT_FILE_EXTENSION;

		return fileName;
	}

	public void refreshRegionEANHotelFromLocalCache() throws IOException {
	    log.info("RegionEanHotelIds: refreshing from local cache ");
		getRegionEANHotelMappingFromTxtFile();
	}

	/**
	 * Requests "?hotelId=" plus the raw inputKey from the RegionEanHotelId collection and stores
	 * any non-null result, even an empty list, under the prefixed key. An empty stored list still
	 * counts as a miss in getRegionEanHotelIdList, so that hotel is queried again on every lookup.
	 */
	public List<RegionEanHotelId> refreshRegionEanHotelIdFromRefdata(String inputKey) throws IOException {

		InputStream refdataInputStream = null;
		String parameterUrl = null;
		List<RegionEanHotelId> regionIDList = null;
		int ptIntstListSize = 0;
		try {
			parameterUrl = "?hotelId=" + inputKey;
			refdataInputStream = RefdataUtil.getRefdataInputStream(REGIONEANHOTELID_COLLECTION_NAME, parameterUrl);
			regionIDList = (List<RegionEanHotelId>) ObjectUtil.receiveObject(refdataInputStream);
			if (regionIDList != null && !regionIDList.isEmpty()) {
			    ptIntstListSize = regionIDList.size();
			}
				if (regionIDList != null) {
					regionEanHotelIdByEANHotelId.put(getHotelIdKey(inputKey), regionIDList);
			}
		} catch (IOException ioexp) {
			throw ioexp;
		} finally {
			// Closes the stream on success and on failure alike; the IOException is rethrown after
			// this runs.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
		return regionIDList;
	}

	private static final String HOTEL_KEY ="Hotel_";
	/**
	 * Adds "Hotel_" unless it is already there, so "456" and "Hotel_456" both give "Hotel_456";
	 * null gives "Hotel_null".
	 */
	public static final String getHotelIdKey(String hotelId) {
		if (hotelId != null && hotelId.startsWith(HOTEL_KEY)){
			return hotelId;
		}
		return (HOTEL_KEY + hotelId);
	}


	/**
	 * Serializable pair of one region ID and one hotel ID; the no-argument constructor leaves both
	 * null.
	 */
	public static class RegionEanHotelId implements Serializable {
		private static final long serialVersionUID = 1L;



		public RegionEanHotelId(){

		}

		public RegionEanHotelId(String regionID, String eANHotelID){
			this.regionID = regionID;
			this.eANHotelID = eANHotelID;
		}

		private String regionID;
		private String eANHotelID;

		public String getRegionID() {
			return regionID;
		}

		public void setRegionID(String regionID) {
			this.regionID = regionID;
		}

		public String getEANHotelID() {
			return eANHotelID;
		}
		public void setEANHotelID(String hotelID) {
			eANHotelID = hotelID;
		}

	}
}
