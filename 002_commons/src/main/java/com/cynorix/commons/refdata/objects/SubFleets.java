package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the SubFleets or Subfleet Types objects.
 */
public class SubFleets extends AbstractRefdataObject implements RefdataObject {

    /**
     * Get the logger for the object.
     * 
     */
    private static final DeltaLogger logger = new DeltaLogger(SubFleets.class.getName());

    public static final String SUBFLEETS_COLLECTION_NAME = "SubFleets";

    public static final String SUBFLEETS_CACHE_FILE = "subfleets";

    public static final String FLT_NBR_CACHE_FILE = "flightNumbers";

    public static final String SUB_FLEET_CACHE_NAME = "subFleetCache";

    public static final String FLIGHT_NBR_CACHE_NAME = "fltNbrCache";

    public static final String SUBFLEET_ALL_CACHE_NAME = "allCache";

    /**
     * Create the new instance for the object of the SubFleets.
     */
    protected static SubFleets instance = new SubFleets();

    private HashMap<String, List<String[]>> subFleetCacheMap = new HashMap<String, List<String[]>>();

    private HashMap<String, List<String>> fltNbrCacheMap = new HashMap<String, List<String>>();

    private HashMap<String, List<String[]>> localSubFleetCacheMap = new HashMap<String, List<String[]>>();

    private HashMap<String, List<String>> localFltNbrCacheMap = new HashMap<String, List<String>>();

    static {

        instance.setCollectionName(SUBFLEETS_COLLECTION_NAME);

        init();
    }

    /**
     * The default constructor of the SubFleets object.
     */
    protected SubFleets() {
        // Empty
    }

    /**
     * Initialization hook for this collection; currently does nothing.
     * 
     */
    public static void init() {

    }

    /**
     * This method returns a reference to the SubFleet Cache List for the subFleetCacheKey. The
     * other overloaded method of this SubFleet will allow the user to add the specified Cache to the
     * Local Subfleet Map.
     * 
     * @param subFleetCacheKey String identifying the first character of the Subfleet code List
     * @return Reference to a List of Subfleet objects for the subFleetCacheKey.
     */
    public static final List<String[]> getSubFleetCacheData(String subFleetCacheKey) {
        return getSubFleetCacheData(subFleetCacheKey, true);
    }

    /**
     * This method returns a reference to the SubFleet Cache List for the subFleetCacheKey.
     * Depending on the condition of the boolean add the list is stored in the Local Cache.
     * 
     * @param subFleetCacheKey String identifying the first character of the Subfleet code List
     * @param addToLocalCache boolean variable to indicate whether this list be added to the Local
     *            SubFleet Map.
     * @return Reference to a List of Subfleet objects for the subFleetCacheKey.
     */
    public static final List<String[]> getSubFleetCacheData(String subFleetCacheKey,
        boolean addToLocalCache) {
        // With a null key, the method returns this empty list, not null.
        List<String[]> subFleetList = new ArrayList<String[]>();
        if (subFleetCacheKey != null) {
            subFleetList = getInstance().subFleetCacheMap.get(subFleetCacheKey);
            // The containsKey check lets a stored null count as a hit. A key already resolved as
            // empty is not fetched again until clearCache runs.
            if (subFleetList != null || getInstance().subFleetCacheMap.containsKey(subFleetCacheKey)) {
                logger.info("SubFleets List retrieved from Local Map,subFleetCacheKey is"
                        + " present in Local Map.");
                return subFleetList;
            }

            try {
                subFleetList = (List<String[]>) RefdataCacheUtils
                        .getObjectFromCache(subFleetCacheKey);
                if (subFleetList == null) {
                    logger.info("SubFleets List to be retrived calling refdata app,subFleetCacheKey "
                            + "is not present in Local Map.");
                    subFleetList = getInstance().refreshSubFleetsFromRefdata(subFleetCacheKey,
                        SUB_FLEET_CACHE_NAME);
                }

                // An empty list is turned into null, so callers see null for "no subfleets" rather
                // than an empty list.
                if (subFleetList != null && subFleetList.isEmpty()) {
                    subFleetList = null;
                }

                if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                    if (subFleetList != null && !subFleetList.isEmpty()) {
                        for (int iSubFltCnt = 0; iSubFltCnt < subFleetList.size(); iSubFltCnt++) {
                            logger.debug("getSubFleetCache" + subFleetList.get(iSubFltCnt));
                            String[] subFleetObj = subFleetList.get(iSubFltCnt);
                            for (int j = 0; j < subFleetObj.length; j++) {
                                logger.debug("getSubFleetArrayObjects " + j + subFleetObj[j]);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                logger.log("Subfleet:Error in getSubFleetCacheData() ", ex);
            }
            // A null result is always stored, even when addToLocalCache is false, so misses are
            // remembered. Non-null data is stored only when requested.
            if (addToLocalCache || subFleetList == null) {
                synchronized (getInstance().subFleetCacheMap) {
                    getInstance().subFleetCacheMap.put(subFleetCacheKey, subFleetList);
                }
            }
        }
        return subFleetList;
    }

    /**
     * This method returns a reference to the Flight Number Cache List for the flightNbrCacheKey. The
     * other overloaded method of this Flight Nbr Cache will allow the user to add the specified
     * Cache to the Local Flight Nbr Map.
     * 
     * @param flightNbrCacheKey String identifying the flight number cache entry
     * @return Reference to a List of flight numbers for the flightNbrCacheKey.
     */
    public static final List<String> getFltNbrCacheData(String flightNbrCacheKey) {
        return getFltNbrCacheData(flightNbrCacheKey, true);
    }

    /**
     * This method returns a reference to the Flight Number Cache List for the flightNbrCacheKey.
     * Depending on the condition of the boolean add the list is stored in the Local Flt Nbr Cache.
     * 
     * @param flightNbrCacheKey String identifying the flight number cache entry
     * @param addToLocalCache boolean variable to indicate whether this list should be added to the
     *            Local Fligt Number Map.
     * @return Reference to a List of flight numbers for the flightNbrCacheKey.
     */
    public static final List<String> getFltNbrCacheData(String flightNbrCacheKey,
        boolean addToLocalCache) {
        // As with subfleets, a null key returns an empty list, while a missing or empty result
        // returns null.
        List<String> fltNbrList = new ArrayList<String>();
        if (flightNbrCacheKey != null) {

            try {
                fltNbrList = getInstance().fltNbrCacheMap.get(flightNbrCacheKey);
                // A stored null counts as a cached miss, so it is returned without another remote
                // call.
                if (fltNbrList != null
                        || getInstance().fltNbrCacheMap.containsKey(flightNbrCacheKey)) {
                    logger.info("SubFleets List retrieved from Local Map,flightNbrCacheKey is"
                            + " present in Local Map.");
                    return fltNbrList;
                }
                fltNbrList = (List<String>) RefdataCacheUtils.getObjectFromCache(flightNbrCacheKey);
                if (fltNbrList == null) {
                    logger.info("SubFleets List to be retrived calling refdata app,flightNbrCacheKey"
                            + " is not present in Local Map.");
                    fltNbrList = getInstance().refreshSubFleetsFromRefdata(flightNbrCacheKey,
                        FLIGHT_NBR_CACHE_NAME);
                }

                if (fltNbrList != null && fltNbrList.isEmpty()) {
                    fltNbrList = null;
                }
            } catch (Exception ex) {
                logger.log("Subfleet:Error in getSubFleetCacheData() ", ex);
            }
            // Misses are always recorded. Found lists are stored only when addToLocalCache is
            // true.
            if (addToLocalCache || fltNbrList == null) {
                synchronized (getInstance().fltNbrCacheMap) {
                    getInstance().fltNbrCacheMap.put(flightNbrCacheKey, fltNbrList);
                }
            }
        }

        if (fltNbrList != null) {
            logger.info("Flight list returned  for flightNbrCacheKey " + flightNbrCacheKey
                    + " is " + fltNbrList.size());
        }
        return fltNbrList;
    }

    /**
     * Get the list of the flight number cache map.
     * 
     * @return List of the flight number cache map.
     */
    private HashMap<String, List<String>> getFltNbrCacheMap() {
        return fltNbrCacheMap;
    }

    /**
     * Set the flight number cache map.
     * 
     * @param fltNbrCacheMap The flight number cache map.
     */
    private void setFltNbrCacheMap(HashMap<String, List<String>> fltNbrCacheMap) {
        this.fltNbrCacheMap = fltNbrCacheMap;
    }

    /**
     * Set the Subfleet Cache Map.
     * 
     * @param subFleetCacheMap Set the Subfleet Cache Map.
     */
    public void setSubFleetCacheMap(HashMap<String, List<String[]>> subFleetCacheMap) {
        this.subFleetCacheMap = subFleetCacheMap;
    }

    /**
     * Get reference to the Singleton instance of this collection.
     * 
     * @return Reference to instance of the SubFleets
     */
    public static SubFleets getInstance() {
        return instance;
    }

    /**
     * Clear the Cache.
     * 
     */
    public void clearCache() {
        try {
            // Each map is locked only while it is cleared. The getters do not synchronize their
            // reads, so this does not guard against concurrent reads.
            synchronized (subFleetCacheMap) {
                subFleetCacheMap.clear();
            }
            synchronized (fltNbrCacheMap) {
                fltNbrCacheMap.clear();
            }
        } catch (Exception e) {
            logger.log("Error refreshing Subfleet", e);
        }
    }

    /**
     * This method refreshes the SubFleet Data from Refdata for the corresponding cacheName and
     * cacheKey by contacting the refdata server
     * 
     * @param cacheKey String identifying the FirstChar for which the list of subfleet or fltNbr list
     *            to be returned from Refdata server.
     * @param cacheName String identifying if the correspoding data to be retreived from Flt Nbr
     *            Cache or Sub Fleet Cache
     * @return returns the refreshed subfleet or fltNbr list.
     */
    public List refreshSubFleetsFromRefdata(String cacheKey, String cacheName) {
        // Outside the environment that CoreUtils.isDvlRadEnv() checks for, nothing is fetched and
        // callers get null, which they then store as a miss.
        if (!CoreUtils.isDvlRadEnv())
            return null;
        ArrayList backUpSubFleets = new ArrayList();
        List allSubFleetList = null;
        // The backup holds references to the current maps, not copies. Restoring them in the catch
        // block only puts back the same map objects.
        backUpSubFleets.add(subFleetCacheMap);
        backUpSubFleets.add(fltNbrCacheMap);
        InputStream refdataInputStream = null;
        int allSubfleetListSize = 0;
        try {
            // The request parameters are kept in a local variable, so each caller uses its own
            // value.
            String parameterUrl = "?cache=" + cacheName + "&" + "key" + "=" + cacheKey;

            refdataInputStream = RefdataUtil.getRefdataInputStream(SUBFLEETS_COLLECTION_NAME,
                parameterUrl);
            allSubFleetList = (ArrayList) ObjectUtil.receiveObject(refdataInputStream);
            // An empty reply is normalised to null, which matches how the two getters treat an
            // empty list.
            if (allSubFleetList != null && allSubFleetList.isEmpty()) {
                allSubFleetList = null;
            }
            if (allSubFleetList != null && !allSubFleetList.isEmpty()) {
                logger.info("SubFleets: Retrived list size from Server side cache for cachename "
                        + cacheName + " and key " + cacheKey + " is " + allSubFleetList.size());
            } else {
                logger.info("SubFleets:Invalid data");
            }

            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("SubFleets: Refresh from Refdata done....");
            }
        } catch (Exception ex) {
            logger.log("Exception refreshing from refdata: cacheKey=" + cacheKey, ex);
            this.subFleetCacheMap = (HashMap<String, List<String[]>>) backUpSubFleets.get(0);
            this.fltNbrCacheMap = (HashMap<String, List<String>>) backUpSubFleets.get(1);
            return allSubFleetList;
        } finally {
            RefdataUtil.closeInputStream(refdataInputStream);
        }

        return allSubFleetList;

    }

    /**
     * This method refreshes the size of the Subfleet List
     * 
     * @param cacheName String identifying for which the list of subfleet or fltNbr list to be
     *            returned.
     */
    public List refreshSubFleetsFromRefdata(String cacheName) throws IOException {
        List allSubFleetList = new ArrayList();
        InputStream refdataInputStream = null;
        try {
            if (cacheName != null) {
                // This overload asks only for size information for the named cache. A null
                // cacheName returns the empty list without any request.
                String parameterUrl = "?isSize=true&" + "cache" + "=" + cacheName;

                refdataInputStream = RefdataUtil.getRefdataInputStream(SUBFLEETS_COLLECTION_NAME,
                    parameterUrl);
                allSubFleetList = (ArrayList) ObjectUtil.receiveObject(refdataInputStream);
                if (allSubFleetList != null && !allSubFleetList.isEmpty()) {
                    logger.info("SubFleets: Retrived size for cacheName" + cacheName
                            + "from Server side cache is " + allSubFleetList.size());
                } else {
                    logger.info("SubFleets:Invalid data");
                }
            }
        } catch (Exception ioe) {
            logger.log("Exception refreshing from refdata", ioe);
            // On failure, this returns whatever list is current: the initial empty list, or the
            // received one if the failure came later.
            return allSubFleetList;
        } finally {
            if (refdataInputStream != null) {
                refdataInputStream.close();
            }
        }

        return allSubFleetList;

    }

    /**
     * @return Returns the localSubFleetCacheMap.
     */
    public HashMap<String, List<String[]>> getLocalSubFleetCacheMap() {
        return localSubFleetCacheMap;
    }

    /**
     * @param localSubFleetCacheMap The localSubFleetCacheMap to set.
     */
    public void setLocalSubFleetCacheMap(HashMap<String, List<String[]>> localSubFleetCacheMap) {
        this.localSubFleetCacheMap = localSubFleetCacheMap;
    }

    /**
     * @return Returns the localFltNbrCacheMap.
     */
    public HashMap<String, List<String>> getLocalFltNbrCacheMap() {
        return localFltNbrCacheMap;
    }

    /**
     * @param localFltNbrCacheMap The localFltNbrCacheMap to set.
     */
    public void setLocalFltNbrCacheMap(HashMap<String, List<String>> localFltNbrCacheMap) {
        this.localFltNbrCacheMap = localFltNbrCacheMap;
    }

    /**
     * Utility method to check cache size
     * 
     * @param subFleetCacheName sub Fleet Cache Name
     * @return Cache Size
     */
    public static int getCacheSize(String subFleetCacheName) {
        // The subFleetCacheName argument is not used. The result is the size of the local subfleet
        // map, which no method shown here fills.
        return getInstance().getLocalSubFleetCacheMap().size();
    }
}
