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
 * Singleton holding the loyalty prefix list and a prefix-keyed lookup map; both are built
 * together by initLoyaltyPrefixes and emptied together by clearCache, so they stay in step.
 */
public class LoyaltyPrefixes extends AbstractRefdataObject implements RefdataObject {
    /** Loyalty prefix with its description. */
    public static class LoyaltyPrefix implements Serializable {
        /** Default serial version UID. */
        private static final long serialVersionUID = 1L;

        private String prefix;
        private String description;

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String desc) {
            this.description = desc;
        }

    }

    /** Delta Logger. */
    private static final DeltaLogger log = new DeltaLogger(LoyaltyPrefixes.class.getName());

    /** Name of collection on Refdata server. */
    public static final String LOYALTY_PREFIXES_COLLECTION_NAME = "LoyaltyPrefixes";

    /** Name of Loyalty Prefixes cache filename. */
    public static final String LOYALTY_PREFIXES_CACHE_FILE = "loyaltyprefixes";

    protected static LoyaltyPrefixes instance = null;

    /** Hash map used to lookup by Loyalty Prefix. */
    private volatile HashMap<String, LoyaltyPrefix> loyaltyPrefixesByPrefix = new HashMap<String, LoyaltyPrefix>();

    /** List containing Loyalty Prefixes. */
    private volatile ArrayList<LoyaltyPrefix> loyaltyPrefixesArray = new ArrayList<LoyaltyPrefix>();

    /** @see com.cynorix.commons.refdata.objects.AbstractRefdataObject#init() */
    protected void init() {
        // Failures are only logged, so construction still finishes and the instance may start with
        // empty collections.
        try {
            refreshLoyaltyPrefixesFromRefdata();
        } catch (Exception replcacheexc) {
            log.log("Exception occured refreshing from Server Side ", replcacheexc);
        }
    }

    public void clearCache() {
        loyaltyPrefixesByPrefix.clear();
        loyaltyPrefixesArray.clear();
    }

    /**
     * Null or empty input returns before the collections are replaced, so an empty source never
     * wipes entries already loaded.
     */
    private void initLoyaltyPrefixes(ArrayList<LoyaltyPrefix> allLoyaltyPrefixsList) {
        if (allLoyaltyPrefixsList == null || allLoyaltyPrefixsList.isEmpty()) {
            return;
        }

        int iLoyaltyPrefixsListSize = 0;
        LoyaltyPrefix loyaltyPrefixs;

        if (allLoyaltyPrefixsList != null && !allLoyaltyPrefixsList.isEmpty()) {
            iLoyaltyPrefixsListSize = allLoyaltyPrefixsList.size();
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                log.debug("Setting LoyaltyPrefixes cache: size= " + iLoyaltyPrefixsListSize);
            }
        }

        // New collections are built only after the input is known to be non-empty and then
        // replace the old entries rather than merging with them.
        HashMap<String, LoyaltyPrefix> newLoyaltyPrefixesByPrefix = new HashMap<String, LoyaltyPrefix>();
        ArrayList<LoyaltyPrefix> newLoyaltyPrefixesArray = new ArrayList<LoyaltyPrefix>();

        for (int i = 0; i < iLoyaltyPrefixsListSize; i++) {
            loyaltyPrefixs = allLoyaltyPrefixsList.get(i);
            // Null entries are skipped; a duplicate prefix keeps every entry in the list but only
            // the last one in the map.
            if (loyaltyPrefixs != null) {
                newLoyaltyPrefixesArray.add(loyaltyPrefixs);
                newLoyaltyPrefixesByPrefix.put(loyaltyPrefixs.getPrefix(), loyaltyPrefixs);
            }
        }
        loyaltyPrefixesByPrefix = newLoyaltyPrefixesByPrefix;
        loyaltyPrefixesArray = newLoyaltyPrefixesArray;
    }

    /** Protected constructor. */
    protected LoyaltyPrefixes() {
        setCollectionName(LOYALTY_PREFIXES_COLLECTION_NAME);
        init();
    }

    /**
     * get Arraylist of Loyalty Prefixes.
     *
     * @return Arraylist of Loyalty Prefixes.
     */
    public ArrayList<LoyaltyPrefix> getLoyaltyPrefixesArray() {
        return loyaltyPrefixesArray;
    }

    /**
     * Returns the loyaltyPrefixesByPrefix.
     *
     * @return HashMap
     */
    private HashMap<String, LoyaltyPrefix> getLoyaltyPrefixesByPrefix() {
        return loyaltyPrefixesByPrefix;
    }

    /**
     * get Description of input prefix.
     *
     * @param prefix Loyalty Prefix
     * @return Description associated with input Prefix
     */
    public static String getPrefixDescription(String prefix) {
        LoyaltyPrefix loyaltyPrefix = null;
        String prefixDescription = null;

        if (prefix != null) {
            // Goes through getInstance, so the first lookup loads the data from the grid cache,
            // server or file.
            HashMap<String, LoyaltyPrefix> loyaltyPrefixesByPrefixMap =
                LoyaltyPrefixes.getInstance().getLoyaltyPrefixesByPrefix();
            if (loyaltyPrefixesByPrefixMap != null && !loyaltyPrefixesByPrefixMap.isEmpty()) {
                loyaltyPrefix =
                    loyaltyPrefixesByPrefixMap.get(prefix);
            }

            if (loyaltyPrefix != null) {
                prefixDescription = loyaltyPrefix.getDescription();
            }
        }

        // Null when the prefix is null, unknown, or nothing has been loaded.
        return prefixDescription;
    }

    /**
     * get valid loyalty prefixes as String array.
     *
     * @return String[] containing all valid prefixes
     */
    public static String[] getPrefixes() {
        // Returns null, not an empty array, when no prefixes are loaded; callers must check for
        // null.
        String[] prefixes = null;
        int iPrefixLen = 0;
        int iPrefixCnt;
        ArrayList<LoyaltyPrefix> loyaltyPrefixesList =
            LoyaltyPrefixes.getInstance().getLoyaltyPrefixesArray();
        if (loyaltyPrefixesList != null && !loyaltyPrefixesList.isEmpty()) {
            iPrefixLen = loyaltyPrefixesList.size();
            prefixes = new String[iPrefixLen];

            for (iPrefixCnt = 0; iPrefixCnt < iPrefixLen; iPrefixCnt++) {
                prefixes[iPrefixCnt] =
                    LoyaltyPrefixes.getInstance().getLoyaltyPrefixesArray().get(iPrefixCnt).getPrefix();
            }
        }

        return prefixes;
    }

    /**
     * Returns instance of Loyalty Prefixes class.
     *
     * @return instance of Loyalty Prefixes class
     */
    public static LoyaltyPrefixes getInstance() {
        // The unsynchronized check skips the lock once the instance exists; create rechecks under
        // the lock so only one instance is built.
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /**
     * Private create method. Enforces singleton.
     *
     * @return instance of Loyalty Prefixes class
     */
    private static synchronized LoyaltyPrefixes create() {
        if (instance == null) {
            instance = new LoyaltyPrefixes();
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
     * refresh Loyalty Prefixes from Server-Side instance.
     */
    public static void refresh() throws Exception {
        try {
            // Does nothing if no instance exists yet, and any exception is swallowed, so callers
            // never see a failure despite the throws clause.
            if (hasInstance()) {
                LoyaltyPrefixes.getInstance().refreshLoyaltyPrefixesFromRefdata();
            }
        } catch (Exception refeshexc) {
        }
    }

    /**
     * @return file name of the local cache.
     */
    public static String getLocalCacheFileName() {
        return RefdataUtil.getRefdataCacheDirectory() + LOYALTY_PREFIXES_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
    }

    /**
     * refresh Loyalty Prefixes.
     *
     * @throws IOException
     */
    public void refreshLoyaltyPrefixesFromRefdata() throws IOException {
        // The backup holds the current list object, which initLoyaltyPrefixes replaces rather than
        // clears, so restoring it after an IOException gives back the contents from before the
        // refresh.
        ArrayList<LoyaltyPrefix> allLoyaltyPrefixesBackup = loyaltyPrefixesArray;
        InputStream refdataInputStream = null;
        ArrayList<LoyaltyPrefix> loyaltyPrefixesList = null;
        int iLoyaltyPrefixSize = 0;

        try {
            // The object grid cache is tried first; a null or empty result there falls through to
            // the Refdata server stream.
            loyaltyPrefixesList = (ArrayList<LoyaltyPrefix>)RefdataCacheUtils.getObjectFromCache(LOYALTY_PREFIXES_CACHE_FILE);
            if (loyaltyPrefixesList == null || loyaltyPrefixesList.isEmpty()) {
                log.info("LoyaltyPrefixes: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                refdataInputStream = RefdataUtil.getRefdataInputStream(LOYALTY_PREFIXES_COLLECTION_NAME, "");
                loyaltyPrefixesList = (ArrayList<LoyaltyPrefix>)ObjectUtil.receiveObject(refdataInputStream);
            }

            // An empty or null server result never clears the cache; the local file is tried
            // instead, and if that is empty too the previous entries stay.
            if (loyaltyPrefixesList != null && !loyaltyPrefixesList.isEmpty()) {
                initLoyaltyPrefixes(loyaltyPrefixesList);

                iLoyaltyPrefixSize = loyaltyPrefixesList.size();
                log.info("LoyaltyPrefixes: Fetched from Server Cache(RefdataApp) size is " + iLoyaltyPrefixSize);
            } else {
                refreshLoyaltyPrefixesFromLocalCache();
            }
        } catch (IOException ioExcep) {
            loyaltyPrefixesArray = allLoyaltyPrefixesBackup;
            refreshLoyaltyPrefixesFromLocalCache();
            throw ioExcep;
        } finally {
            // Runs on every path, including when the grid cache answered and no stream was opened,
            // so the close call must accept null.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }

    /**
     * refresh Loyalty Prefixes from local cache.
     *
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public void refreshLoyaltyPrefixesFromLocalCache() throws IOException {
        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }

        // Reads from the file path built by getLocalCacheFileName; an empty or null result leaves
        // the cache unchanged.
        ArrayList<LoyaltyPrefix> loyaltyPrefixesList = (ArrayList<LoyaltyPrefix>)ObjectUtil.receiveObject(getLocalCacheFileName());

        int iLoyaltyPrefixLen = 0;
        if(loyaltyPrefixesList != null && !loyaltyPrefixesList.isEmpty()) {
            iLoyaltyPrefixLen = loyaltyPrefixesList.size();
            log.info("Completed loading from local xml " + iLoyaltyPrefixLen + " LoyaltyPrefixes");
            initLoyaltyPrefixes(loyaltyPrefixesList);
        }
    }

    /**
     * Update Loyalty Prefixes local cache on Filesystem.
     *
     * @throws IOException
     */
    public void updateLoyaltyPrefixesToLocalCache() throws IOException {
        // Writes the current list to the same file that refreshLoyaltyPrefixesFromLocalCache
        // reads.
        ObjectUtil.sendObject(getLocalCacheFileName(), loyaltyPrefixesArray);
    }

    /**
     * Update local cache on filesystem.
     *
     * @throws IOException
     */
    public static void updateLocalCache() throws IOException {
        LoyaltyPrefixes.getInstance().updateLoyaltyPrefixesToLocalCache();
    }
}
