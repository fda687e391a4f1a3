/*
 * Resolves points of interest (a region ID with names, coordinates and a sub-classification) for
 * one region or for every region linked to a hotel, through one process-wide singleton. Lookups
 * share a synchronized static map keyed by getPoiKey. A miss falls back in turn to the shared
 * refdata cache, the refdata service and finally a pipe-delimited text file in the refdata cache
 * directory, and each hit is stored in the map. The hotel lookup first asks RegionEanHotelIds for
 * the hotel's regions and then resolves each one here. Callers receive new copies, so tagging a
 * result with a hotel ID does not change the cached entry.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.thread.PointOfInterestRefreshThread;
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

public class PointsOfInterests extends AbstractRefdataObject implements RefdataObject {
	private static final DeltaLogger log = new DeltaLogger(PointsOfInterests.class.getName());
	public static final String POINTOFINTEREST_COLLECTION_NAME = "PointOfInterests";

    public static String TEXT_FILE_EXTENSION=".txt";
    public static String DIR_TO_DOWNLOAD="downloadDirectory";
    public static final String POINTOFINTEREST_CACHE_FILE = "pointofinterests";
    public static final String POINTSOFINTEREST_COORDINATES_LIST_TEXT_FILE = "pointsofinterest_coordinates_list";
  

	protected static PointsOfInterests instance = new PointsOfInterests();
	/**
	 * Keys carry the "poi_" prefix from getPoiKey; values are the cached originals, which
	 * getPointOfInterest copies before returning them.
	 */
	private static Map<String, PointOfInterest> pointOfInterestByRegionIdMap = Collections.synchronizedMap(new HashMap<String, PointOfInterest>());
	
	/**
	 * True once the text-file fallback has been attempted; only clear() resets it, so the file is
	 * read at most once between clears.
	 */
	private static boolean poi_fileLoaded;
	
	static {
		instance.setCollectionName(POINTOFINTEREST_COLLECTION_NAME);

		// Runs when the class is first initialized, so the first reference to PointsOfInterests
		// also calls PointOfInterestRefreshThread.startThread().
		init();
		poi_fileLoaded =false;
	}

    public static void init() {
        if(log.isEnabledFor(DeltaLogger.DEBUG)){
            log.info("PointOfInterestRefresh: refresh() started...");
        }
        PointOfInterestRefreshThread.startThread();
        if(log.isEnabledFor(DeltaLogger.DEBUG)){
            log.info("PointOfInterestRefresh: refresh() finished...");
        }
    }

    protected PointsOfInterests() {
    }

	public static PointsOfInterests getInstance() {
		return instance;
	}

    /**
     * Empties the map and rearms the text-file fallback; it also clears RegionEanHotelIds, so
     * hotel-to-region links are fetched again along with the points they lead to.
     */
    public void clear() {
        pointOfInterestByRegionIdMap.clear();
        poi_fileLoaded = false;
        RegionEanHotelIds.getInstance().clear();
    }

	/**
	 * Tries the map, then RefdataCacheUtils (promoting a hit into the map), then the refdata
	 * service, and reads the text file only if the service call throws IOException. Returns null
	 * when nothing is found or the entry found has no region ID.
	 */
	private static PointOfInterest getPointOfInterest(String regionID) {
	    PointOfInterest pointOfInterest = null;
	    String poi_key = getPoiKey(regionID);
        if ((pointOfInterest = pointOfInterestByRegionIdMap.get(poi_key)) ==null){
            pointOfInterest = (PointOfInterest)RefdataCacheUtils.getObjectFromCache(poi_key);
            if (pointOfInterest != null) {
                pointOfInterestByRegionIdMap.put(poi_key, pointOfInterest);
            }
        }

        if (pointOfInterest == null) {
	        try {
	           pointOfInterest = getInstance().refreshPointOfInterestsFromRefdata(regionID);
	        }
	        catch (IOException e) {
	            log.log("Exception retreiving PointOfInterest for regionID :" + regionID, e);
	            // Only reached when the service call throws; the text file is read once until the
	            // next clear(), so later failures just re-query the map.
	            try {
	                getInstance().refreshPointOfInterestsFromLocalCache();
	                pointOfInterest = pointOfInterestByRegionIdMap.get(getPoiKey(regionID));
	            }
	            catch (IOException e2) {
	                log.log("Exception retreiving PointOfInterest for regionID :" + regionID, e2);
	            }
	        }
	    } 
        PointOfInterest pointOfInterestNew = null;
        // The copy lets the caller set the EAN hotel ID without touching the shared cached object;
        // eANHotelID is not copied and stays null here.
        if (pointOfInterest != null && pointOfInterest.getRegionID() != null) {
            pointOfInterestNew = new PointsOfInterests.PointOfInterest();
            
            pointOfInterestNew.setRegionID(pointOfInterest.getRegionID());
            pointOfInterestNew.setRegionName(pointOfInterest.getRegionName());
            pointOfInterestNew.setRegionNameLong(pointOfInterest.getRegionNameLong());
            pointOfInterestNew.setLatitude(pointOfInterest.getLatitude());
            pointOfInterestNew.setLongitude(pointOfInterest.getLongitude());
            pointOfInterestNew.setSubClassification(pointOfInterest.getSubClassification());
        }

        if (pointOfInterestNew == null) {
            log.info("PointOfInterest list not found for regionID : " + regionID);
        }
        return pointOfInterestNew;
    }

	
	/**
	 * Returns the point of interest for each region linked to the hotel, as copies tagged with the
	 * hotel ID. It never returns null: a null hotel ID or a hotel with no regions gives an empty
	 * list.
	 */
	public static List<PointOfInterest> getPointOfIntstListByEANHotelId(String hotelId) {
		List<PointOfInterest> pointOfInterestList = new ArrayList<PointOfInterest>();
        List<RegionEanHotelIds.RegionEanHotelId> regionEanHotelIdList = null;
        PointOfInterest pointOfInterest =  new PointsOfInterests.PointOfInterest();
        if (hotelId !=null) {
            regionEanHotelIdList = RegionEanHotelIds.getRegionEANHotelIds(hotelId);
            // getRegionEANHotelIds never returns null, so an empty list is the only case that
            // skips the loop; it then falls through to the final log and returns the empty list.
            if(regionEanHotelIdList!=null && !regionEanHotelIdList.isEmpty()){
        	try {
        	    for(RegionEanHotelIds.RegionEanHotelId regId: regionEanHotelIdList){
        	        pointOfInterest=getPointOfInterest(regId.getRegionID());
        			if (pointOfInterest != null && pointOfInterest.getRegionID() != null) {
        			    pointOfInterest.setEANHotelID(regId.getEANHotelID());
        				pointOfInterestList.add(pointOfInterest);
        			}
        	    }
        	}catch(Exception ex){
        	    log.log("PointOfInterest: Exception occured refreshing from Server Side(RefdataApp) ",ex);
        	}
        	if (pointOfInterestList == null || pointOfInterestList.isEmpty()) {
        		if (log.isEnabledFor(DeltaLogger.DEBUG)){
        		    log.debug("PointOfInterest list null for hotelId "+hotelId);
        		}
        	}
        	return pointOfInterestList;
           }
        }else{
            pointOfInterestList = new ArrayList<PointOfInterest>();
            if (log.isEnabledFor(DeltaLogger.DEBUG)){
              log.debug("The hotel ID is null ");
            }
        }
        if (log.isEnabledFor(DeltaLogger.DEBUG)){
          log.debug("PointOfInterest list returned for hotelId "+hotelId+" is "+ pointOfInterestList.size());
        }
    	return pointOfInterestList;
	}

	/**
	 * Joins the cache directory, "pointofinterests" and RefdataUtil.XML_FILE_EXTENSION with no
	 * separator added.
	 */
	public static String getLocalCacheFileName(){
	      return RefdataUtil.getRefdataCacheDirectory() + POINTOFINTEREST_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	    }
	private static void downloadFile(String urlLink, String fileName) throws IOException {
		String zipFileNameToDownload = FileDownloadUtil.getZipFileNameToDownload(urlLink);
		FileDownloadUtil.downloadFile(urlLink, zipFileNameToDownload, RefdataUtil.getRefdataCacheDirectory(), fileName);
	}
	
	/**
	 * The flag is set before the file is opened, so a failed read is not retried until clear().
	 */
	public static synchronized void getPointOfInterestsFromTxtFile() throws IOException {
		 
		 // The method is static synchronized, so concurrent fallbacks queue on the class lock;
		 // once the first caller has set the flag, the later ones return here.
		 if (poi_fileLoaded) {
		     return;
		 }
		 poi_fileLoaded = true;
	     
	      log.warn("PointOfInterest: refreshing from local file cache ");
          BufferedReader readbuffer = new BufferedReader(new FileReader(getTextFilePath(POINTSOFINTEREST_COORDINATES_LIST_TEXT_FILE)));

	      String strToRead ="";
	      String   regionId="";
	      // Reading stops at end of file or at the first empty line, so rows after a blank line
	      // are never loaded.
	      while( (strToRead = readbuffer.readLine()) !=null && !strToRead.isEmpty()) {
	          PointOfInterest pointOfInterest =  new PointsOfInterests.PointOfInterest();
	          // The header row is recognized because it contains this column list, and it is
	          // skipped; the tokens below are read in the same column order.
	          int indexNo = strToRead.indexOf("RegionID|RegionName|RegionNameLong|Latitude|Longitude|SubClassification");
	          if(indexNo<0)
	          {
	        	  // Fields are split on '|'. A line with fewer than six fields throws
	        	  // NoSuchElementException.
	        	  StringTokenizer tokensFromTxtFile = new StringTokenizer(strToRead, "|", 
			    		                                                          false);
			            // StringTokenizer skips empty fields, so a row like "7||Long|1.0|2.0|Sub"
			            // yields five tokens, shifts later values one column left and throws on
			            // the sixth read.
			            if (tokensFromTxtFile.hasMoreTokens()) {
			            	regionId = tokensFromTxtFile.nextToken();
			               pointOfInterest.setRegionID(regionId);
			               pointOfInterest.setRegionName(tokensFromTxtFile.nextToken());
			               pointOfInterest.setRegionNameLong(tokensFromTxtFile.nextToken());
			               pointOfInterest.setLatitude(tokensFromTxtFile.nextToken());
			               pointOfInterest.setLongitude(tokensFromTxtFile.nextToken());
			               pointOfInterest.setSubClassification(tokensFromTxtFile.nextToken());
			               // Keyed through getPoiKey so rows match the keys getPointOfInterest
			               // looks up; a repeated region ID replaces the earlier row.
			               pointOfInterestByRegionIdMap.put(getPoiKey(pointOfInterest.getRegionID()), pointOfInterest);
	            }
	          }
	      } 
	}
	
	/**
	 * Joins the cache directory, the given name and ".txt" with no separator added, so
	 * "pointsofinterest_coordinates_list" becomes the directory string followed by
	 * "pointsofinterest_coordinates_list.txt".
	 */
	public static String getTextFilePath(String textFileName) {
	    return RefdataUtil.getRefdataCacheDirectory()+textFileName+TEXT_FILE_EXTENSION;
	    }
	
	public void refreshPointOfInterestsFromLocalCache() throws IOException {
	    getPointOfInterestsFromTxtFile();

	}
	
	/**
	 * Returns the map entry for inputKey without calling the service when one exists. Otherwise it
	 * requests "?regionId=" plus the raw inputKey from the PointOfInterests collection and
	 * deserializes a single PointOfInterest.
	 */
	public PointOfInterest refreshPointOfInterestsFromRefdata(String inputKey) throws IOException {
		PointOfInterest ptIntstListByInputKey = null;
		if (pointOfInterestByRegionIdMap.containsKey(getPoiKey(inputKey))) {
			return pointOfInterestByRegionIdMap.get(getPoiKey(inputKey));
		}
		
		InputStream refdataInputStream = null;
	
		String parameterUrl = null;
		try {
			parameterUrl = "?regionId=" + inputKey;
			refdataInputStream = RefdataUtil.getRefdataInputStream(
					POINTOFINTEREST_COLLECTION_NAME, parameterUrl);
			ptIntstListByInputKey = (PointOfInterest) ObjectUtil
					.receiveObject(refdataInputStream);
			if (ptIntstListByInputKey != null
                    ) {
			    // Stored under the key of the returned object's own region ID, not under inputKey,
			    // so later map hits on inputKey depend on the two matching.
			    pointOfInterestByRegionIdMap.put(getPoiKey(ptIntstListByInputKey.getRegionID()),
						ptIntstListByInputKey);				
			}			
		} catch (IOException ioexp) {
			throw ioexp;
		} finally {
			// Closes the stream whether deserialization succeeded or threw; the IOException caught
			// above is rethrown unchanged after this runs.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
		return ptIntstListByInputKey;
	}
	
	
    private static final String POI_KEY ="poi_";
	/**
	 * Adds "poi_" unless it is already there, so "123" and "poi_123" both give "poi_123"; null
	 * gives "poi_null".
	 */
	public static final String getPoiKey(String regionId) {
		if (regionId != null && regionId.startsWith(POI_KEY)){
			return regionId;
		}
		return (POI_KEY + regionId);

	}

	/**
	 * Serializable value received from the service and cached. Coordinates stay as the strings
	 * read from the text file or sent by the service, and eANHotelID is set only on copies
	 * returned by the hotel lookup.
	 */
	public static class PointOfInterest implements Serializable {
		private static final long serialVersionUID = 1L;
		private String regionID;
		private String regionName;
		private String regionNameLong;
		private String latitude;
		private String longitude;
		private String subClassification;
		private String eANHotelID;
		public String getRegionID() {
			return regionID;
		}
		public void setRegionID(String regionID) {
			this.regionID = regionID;
		}
		public String getRegionName() {
			return regionName;
		}
		public void setRegionName(String regionName) {
			this.regionName = regionName;
		}
		public String getRegionNameLong() {
			return regionNameLong;
		}
		public void setRegionNameLong(String regionNameLong) {
			this.regionNameLong = regionNameLong;
		}
		public String getLatitude() {
			return latitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public String getSubClassification() {
			return subClassification;
		}
		public void setSubClassification(String subClassification) {
			this.subClassification = subClassification;
		}
		public String getEANHotelID() {
			return eANHotelID;
		}
		public void setEANHotelID(String hotelID) {
			eANHotelID = hotelID;
		}
	
		
	}
}
