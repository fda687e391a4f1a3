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
import java.util.Map;

/**
 * Singleton of loyalty states and provinces kept in three views: a full list, lists grouped under
 * both country code and country name, and a two-way code/name map for US and CA only.
 */
public class LoyaltyStateProvinces extends AbstractRefdataObject implements RefdataObject {
    /**
     * Internal class for Loyalty State/Province Objects.  Used to represent
     * data in Map and List structures.
     */
    public static class LoyaltyStateProvince implements Serializable {
        /** Default serial version UID. */
        private static final long serialVersionUID = 1L;

        private String countryCode = "";
        private String stateProvinceCode = "";
        private String stateProvinceName = "";

        /**
         * get Country Code.
         *
         * @return String
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Set Country Code.
         *
         * @param str
         */
        public void setCountryCode(String str) {
            countryCode = str;
        }

        /**
         * get State/Province Code.
         *
         * @return String
         */
        public String getStateProvinceCode() {
            return stateProvinceCode;
        }

        /**
         * Set State/Province Code.
         *
         * @param str
         */
        public void setStateProvinceCode(String str) {
            stateProvinceCode = str;
        }

        /**
         * get State/Province name.
         *
         * @return String
         */
        public String getStateProvinceName() {
            return stateProvinceName;
        }

        /**
         * Set State/Province name.
         *
         * @param str
         */
        public void setStateProvinceName(String str) {
            stateProvinceName = str;
        }
    }

    /** Delta Logger. */
    private static final DeltaLogger log = new DeltaLogger(LoyaltyStateProvinces.class.getName());

    /** Name of collection on Refdata server. */
    public static final String LOYALTY_STATES_COLLECTION_NAME = "LoyaltyStateProvinces";

    /** Name of Refdata cache filename */
    public static final String LOYALTY_STATES_CACHE_FILE = "loyaltystateprovinces";

    protected static LoyaltyStateProvinces instance = null;

    /** HashMap used to lookup by Country Name or Code. */
    private volatile HashMap<String, ArrayList<LoyaltyStateProvince>> loyaltyStatesProvinceByCountryCode =
                                        new HashMap<String, ArrayList<LoyaltyStateProvince>>();

    /** List containing State/Province objects. */
    private volatile ArrayList<LoyaltyStateProvince> loyaltyStates = new ArrayList<LoyaltyStateProvince>();

    /** Map containing State/Province Code and name mapping **/
    private volatile Map<String, String> stateProvinceMapping = new HashMap<String, String>();

    /** @see com.cynorix.commons.refdata.objects.AbstractRefdataObject#init() */
    protected void init() {
        // Errors are only logged, so construction always completes, possibly with empty
        // collections.
        try {
            refreshLoyaltyStatesFromRefdata();
        } catch (Exception replcacheexc) {
            log.log("Exception occured refreshing from Server Side ", replcacheexc);
        }
    }

    /** Protected constructor. */
    protected LoyaltyStateProvinces() {
        setCollectionName(LOYALTY_STATES_COLLECTION_NAME);
        init();
    }

    /**
     * get Loyalty State Provinces as an ArrayList.
     *
     * @param countryCode Country Code
     * @return ArrayList
     */
    public static ArrayList<LoyaltyStateProvince> getAllLoyaltyStateProvinceByCountryCode(String countryCode) {
        ArrayList<LoyaltyStateProvince> statesList = null;
        HashMap<String, ArrayList<LoyaltyStateProvince>> loyaltyStateProvinceByCountryCdMap =
            getInstance().getAllLoyaltyStateProvinceByCountryCode();
        // Lookup key is normalized the same way as in initLoyaltyStateProvince; returns the cached
        // list itself, not a copy.
        if (countryCode != null) {
            if (loyaltyStateProvinceByCountryCdMap != null && !loyaltyStateProvinceByCountryCdMap.isEmpty()) {
                statesList = loyaltyStateProvinceByCountryCdMap.get(countryCode.toUpperCase().trim());
            }
            return statesList;
        } else {
            return null;
        }
    }

    /** US/Canada State and Provinces */
    private List<LoyaltyStateProvince> USCanadaStatesList = null;

    /**
     * @return List<LoyaltyStateProvince> 
     */
    public List<LoyaltyStateProvince> getUSStatesAndCanadaProvinces() {
        // Built once and kept; it is rebuilt only while empty, so a later refresh does not update
        // it once it holds entries.
        if (USCanadaStatesList == null || USCanadaStatesList.isEmpty()) {
            USCanadaStatesList = new ArrayList<LoyaltyStateProvince>();
            ArrayList<LoyaltyStateProvince> usStates = getAllLoyaltyStateProvinceByCountryCode("US");
            if (usStates != null) {
                USCanadaStatesList.addAll(usStates);
            }
            ArrayList<LoyaltyStateProvince> canadaProvinces = getAllLoyaltyStateProvinceByCountryCode("CA");
            if (canadaProvinces != null) {
                USCanadaStatesList.addAll(canadaProvinces);
            }
        }

        return USCanadaStatesList;
    }

    /**
     * get State Province Name given State Province Code.
     * 
     * @param stateProvinceCode
     * @return String
     */
    public String getStateProvinceName(String stateProvinceCode) {
        // The code is upper-cased but not trimmed, and a null argument throws.
        return stateProvinceMapping.get(stateProvinceCode.toUpperCase());
    }

    /**
     * get State Province Code given State Province Name.
     * 
     * @param stateProvinceName
     * @return String
     */
    public String getStateProvinceCode(String stateProvinceName) {
        // Uses the same shared map as getStateProvinceName, since names were stored under
        // upper-cased keys.
        return stateProvinceMapping.get(stateProvinceName.toUpperCase());
    }

    /**
     * get Loyalty State Provinces as an ArrayList.
     *
     * @return ArrayList
     */
    public static ArrayList<LoyaltyStateProvince> getAllLoyaltyStateProvince() {
        ArrayList<LoyaltyStateProvince> statesList = null;
        statesList = getInstance().getAllLoyaltyStates();

        return statesList;
    }   

    /**
     * get Loyalty State Provinces as an HashMap.
     *
     * @return HashMap
     */
    private HashMap<String, ArrayList<LoyaltyStateProvince>> getAllLoyaltyStateProvinceByCountryCode() {
        return this.loyaltyStatesProvinceByCountryCode;
    }   

    /**
     * get Loyalty State Provinces as an ArrayList.
     *
     * @return ArrayList
     */
    private ArrayList<LoyaltyStateProvince> getAllLoyaltyStates() {
        return this.loyaltyStates;
    }   

    /**
     * Returns instance of Loyalty State Provinces class.
     *
     * @return instance of Loyalty State Provinces class
     */
    public static LoyaltyStateProvinces getInstance() {
        // The unsynchronized fast path is followed by a locked recheck inside create.
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /**
     * Private create method. Enforces singleton.
     *
     * @return instance of Loyalty State Provinces class
     */
    private static synchronized LoyaltyStateProvinces create() {
        if (instance == null) {
            instance = new LoyaltyStateProvinces();
        }
        return instance;
    }

    /**
     * @return true if instance created
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * refresh Loyalty Provinces.
     */
    public static void refresh() throws Exception {
        // Exceptions are swallowed and nothing happens without an instance, despite the throws
        // clause.
        try {
            if (hasInstance()) {
                LoyaltyStateProvinces.getInstance().refreshLoyaltyStatesFromRefdata();
            }
        } catch (Exception refexc) {
        }
    }

    /**
     * Clears the reference Data Cache.
     */
    public void clearCache() {
        loyaltyStates.clear();
        loyaltyStatesProvinceByCountryCode.clear();
        stateProvinceMapping.clear();
    }

    /**
     * Replaces the cache contents with the given list.
     *
     * @param allLoyaltyStateProvinceList
     */
    private void initLoyaltyStateProvince(ArrayList<LoyaltyStateProvince> allLoyaltyStateProvinceList) {
        // Null or empty input returns before anything is replaced, so previously loaded states
        // survive an empty source.
        if (allLoyaltyStateProvinceList == null || allLoyaltyStateProvinceList.isEmpty()) {
            return;
        }
        int iAllLoyaltyStateProvinceSize = 0;
        LoyaltyStateProvince loyaltyStateProvince;

        if (allLoyaltyStateProvinceList != null && !allLoyaltyStateProvinceList.isEmpty()) {
            iAllLoyaltyStateProvinceSize = allLoyaltyStateProvinceList.size();
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                log.debug("Setting LoyaltyStateProvince cache: size= " + iAllLoyaltyStateProvinceSize);
            }
        }

        // Builds all three views anew and replaces them together so no stale entries remain.
        ArrayList<LoyaltyStateProvince> newLoyaltyStates = new ArrayList<LoyaltyStateProvince>();
        HashMap<String, ArrayList<LoyaltyStateProvince>> newStatesByCountryCode =
                                        new HashMap<String, ArrayList<LoyaltyStateProvince>>();
        Map<String, String> newStateProvinceMapping = new HashMap<String, String>();

        for (int i = 0; i < iAllLoyaltyStateProvinceSize; i++) {
            loyaltyStateProvince = allLoyaltyStateProvinceList.get(i);
            if (loyaltyStateProvince != null) {
                newLoyaltyStates.add(loyaltyStateProvince);
                String countryCode = loyaltyStateProvince.getCountryCode();
                // Keys are upper-cased and trimmed so lookups such as " us" and "US" find the same
                // list; a null country code throws here.
                ArrayList<LoyaltyStateProvince> arrayList = newStatesByCountryCode.get(countryCode.toUpperCase().trim());

                if (arrayList == null) {
                    arrayList = new ArrayList<LoyaltyStateProvince>();
                }

                arrayList.add(loyaltyStateProvince);
                // keyed by country code
                newStatesByCountryCode.put(countryCode.toUpperCase().trim(), arrayList);

                // keyed by country name
                newStatesByCountryCode.put(LoyaltyCountries.getCountryName(countryCode).toUpperCase().trim(), arrayList);

                // Names and codes share one map; both directions are stored upper-cased as keys,
                // e.g. "ONTARIO" maps to the code and the code maps to "Ontario". A name equal to
                // some code would collide.
                if (countryCode.equalsIgnoreCase("US") || countryCode.equalsIgnoreCase("CA")) {
                    newStateProvinceMapping.put(loyaltyStateProvince.getStateProvinceName().toUpperCase(), loyaltyStateProvince.getStateProvinceCode());
                    newStateProvinceMapping.put(loyaltyStateProvince.getStateProvinceCode().toUpperCase(), loyaltyStateProvince.getStateProvinceName());
                }
            }
        }
        loyaltyStates = newLoyaltyStates;
        loyaltyStatesProvinceByCountryCode = newStatesByCountryCode;
        stateProvinceMapping = newStateProvinceMapping;
    }

    /**
     * @return file name of local cache.
     */
    public static String getLocalCacheFileName() {
        return RefdataUtil.getRefdataCacheDirectory()
            + LOYALTY_STATES_CACHE_FILE
            + RefdataUtil.XML_FILE_EXTENSION;
    }
 
    /**
     * refresh Loyalty Provinces.
     *
     * @throws IOException
     */
    public void refreshLoyaltyStatesFromRefdata() throws IOException {
        // The backup refers to the current list, which init replaces rather than clears, so the
        // restore brings back the prior contents.
        ArrayList<LoyaltyStateProvince> allLoyaltyStateProvinceBackup = loyaltyStates;
        ArrayList<LoyaltyStateProvince> allLoyaltyStateProvinceList = null;
        InputStream refdataInputStream = null;
        int iLoylStateSize = 0;

        try {
            allLoyaltyStateProvinceList = (ArrayList<LoyaltyStateProvince>) RefdataCacheUtils
                    .getObjectFromCache(LOYALTY_STATES_CACHE_FILE);
            if ((allLoyaltyStateProvinceList) == null || allLoyaltyStateProvinceList.isEmpty()) {
                log.info("LoyaltyStateProvinces: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                refdataInputStream = RefdataUtil.getRefdataInputStream(LOYALTY_STATES_COLLECTION_NAME, "");
                allLoyaltyStateProvinceList = (ArrayList<LoyaltyStateProvince>) ObjectUtil
                        .receiveObject(refdataInputStream);
            }

            if (allLoyaltyStateProvinceList != null && !allLoyaltyStateProvinceList.isEmpty()) {
                initLoyaltyStateProvince(allLoyaltyStateProvinceList);

                iLoylStateSize = allLoyaltyStateProvinceList.size();
                log.info("LoyaltyStateProvinces: Fetched from Server Cache(RefdataApp) size is " + iLoylStateSize);

            } else {
                // Unlike the prefixes class, a local-file failure is logged here and not rethrown.
                try {
                    refreshLoyaltyStatesFromLocalCache();
                } catch (Exception exp) {
                    log.error("LoyaltyStateProvinces: Error in refreshLoyaltyStatesFromLocalCache() " + exp.getMessage());
                }
            }
        } catch (IOException ioexp) {
            // Only an IOException from the grid cache or server reaches this point; it is rethrown
            // after the restore and the local-file attempt.
            loyaltyStates = allLoyaltyStateProvinceBackup;
            try {
                refreshLoyaltyStatesFromLocalCache();
            } catch (Exception exp) {
                log.error("LoyaltyStateProvinces: Error in refreshLoyaltyStatesFromLocalCache() " + exp.getMessage());
            }
            throw ioexp;

        } finally {
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }

    /**
     * refresh Loyalty Provinces from local cache.
     *
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public void refreshLoyaltyStatesFromLocalCache() throws Exception {
        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }

        ArrayList<LoyaltyStateProvince> allStateList = 
            (ArrayList<LoyaltyStateProvince>) ObjectUtil.receiveObject(getLocalCacheFileName());
        int iStateListSize = 0;

        // Called before the size check; the empty-input guard in initLoyaltyStateProvince keeps
        // the existing data.
        initLoyaltyStateProvince(allStateList);

        if (allStateList != null && !allStateList.isEmpty()) {
            iStateListSize = allStateList.size();
            log.info("Retrived from local xml " + iStateListSize + " LoyaltyStateProvince");
        }
    }

    /**
     * Update Loyalty Provinces local cache on Filesystem.
     *
     * @throws IOException
     */
    public void updateLoyaltyStatesToLocalCache() throws IOException {
        ObjectUtil.sendObject(getLocalCacheFileName(), loyaltyStates);
    }

    /**
     * Update local cache on filesystem.
     *
     * @throws IOException
     */
    public static void updateLocalCache() throws IOException {
        LoyaltyStateProvinces.getInstance().updateLoyaltyStatesToLocalCache();
    }
}
