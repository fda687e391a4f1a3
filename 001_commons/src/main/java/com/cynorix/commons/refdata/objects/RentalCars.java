/*
 * Keeps one process-wide list of rental car locations, loaded when the class initializes, and
 * answers two kinds of lookup against it. Loading tries the object grid cache first, then the
 * refdata stream, then a local XML cache file. A non-empty result replaces allRentalCarsList
 * through initRefreshedRentalCars, which also recomputes every cached prefix search and empties
 * the per-location map. getRentalCars keys matchingRentalCarsMap by a three-letter prefix, filling
 * it on first use, then narrows and sorts by the full search string. getRentalCarsForBrand scans
 * for a location code and caches the hits in locationRentalCarsMap; all lists and maps are static
 * and shared by every caller.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;
import com.cynorix.commons.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RentalCars extends AbstractRefdataObject implements RefdataObject {
    private static final DeltaLogger log = new DeltaLogger(RentalCars.class.getName());

    public static final String RENTAL_CARS_COLLECTION_NAME = "RentalCars";
    public static final String RENTAL_CARS_TYPE_CACHE_FILE = "rentalcars";
    /**
     * Created eagerly because the static block below calls instance methods on it while the class
     * is still initializing.
     */
    protected static RentalCars instance = new RentalCars();

    /**
     * Never changed in place: each reload assigns a whole new list, so readers holding the old
     * reference keep a complete list.
     */
    private static List<RentalCar> allRentalCarsList = new ArrayList<RentalCar>();
    /**
     * Keys are upper-cased three-letter prefixes, and values are filtered, sorted lists with one
     * entry per location code. Empty results are stored too, so a prefix with no match is not
     * searched again until the next reload.
     */
    private static Map<String, List<RentalCar>> matchingRentalCarsMap = new ConcurrentHashMap<String, List<RentalCar>>();
    /**
     * Only non-empty results are stored, under the upper-cased location code, and the map is
     * emptied on every reload.
     */
    private static Map<String, List<RentalCar>>locationRentalCarsMap = new ConcurrentHashMap<String, List<RentalCar>>();

    public static class RentalCar implements Serializable {

        private static final long serialVersionUID = 1L;
        private String locationCode;
        private String countryCode;
        private String state;
        private String city;
        private String address;
        private String description;
        private String locationTypeCode;
        private String brand;
        private String transportation;

        public String getLocationCode() {
            return locationCode;
        }

        public void setLocationCode(String locationCode) {
            this.locationCode = locationCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLocationTypeCode() {
            return locationTypeCode;
        }

        public void setLocationTypeCode(String locationTypeCode) {
            this.locationTypeCode = locationTypeCode;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getTransportation() {
            return transportation;
        }

        public void setTransportation(String transportation) {
            this.transportation = transportation;
        }

    }

    /**
     * Each constant pairs a cache name with the file extension of its data, read back through the
     * getters.
     */
    public enum Provider {
        HERTZ("hertzrentalcars", ".txt"),
        ENTERPRISE("enterpriserentalcars", ".xml");

        private String cacheName;
        private String dataFileExtn;

        Provider(final String cacheNamep, final String dataFileExtnp) {
            cacheName = cacheNamep;
            dataFileExtn = dataFileExtnp;
        }

        public String getCacheName() {
            return cacheName;
        }

        public String getDataFileExtn() {
            return dataFileExtn;
        }
    };

    /**
     * Only delegates to refresh, so it follows the same order of fallbacks and throws the same
     * errors.
     */
    public static void init() throws Exception {
        refresh();
    }

    static {
        // This block comes after the list and map initializers, so the loaded data is not reset by
        // them; if it were placed above them, those initializers would run later and wipe the
        // loaded data.
        instance.setCollectionName(RENTAL_CARS_COLLECTION_NAME);
        try {
            init();
        } catch (Exception e) {
            // The error is logged and swallowed, so the class still loads with an empty list that
            // a later refresh can fill.
            log.error("static init: load from cache failed..." + DeltaLogger.getStaticLogger().getBuffer(DeltaLogger.ERROR, e, null).toString());
        }
    }

    protected RentalCars() {
    }

    public static RentalCars getInstance() {
        return instance;
    }

    public static List<RentalCar> getAllRentalCarList() {
        return allRentalCarsList;
    }

    /**
     * Any exception from the refdata path, not only an IOException, leads to one attempt at the
     * local file. The caller sees an exception only when that attempt fails as well.
     */
    public static void refresh() throws Exception {
        try {
            getInstance().refreshRentalCarsFromRefdata();
            log.info("RentalCars refresh completed successfully.");
        } catch (Exception e) {
            //			refresh from server side cache lookup failed
            log.error("RentalCars:Exception occured refreshing from Server Side cache: " +
                    DeltaLogger.getStaticLogger().getBuffer(DeltaLogger.ERROR, e, null).toString());
            try {
                getInstance().refreshRentalCarsLocalCache();
            } catch (Exception e1) {
                log.error("RentalCars:Exception occured refreshing from local cache: " + DeltaLogger.getStaticLogger().getBuffer(DeltaLogger.ERROR, e1, null).toString());
                // Rethrown so init and the static block see the failure, after the list has been
                // left as it was.
                throw e1;
            }
        }
    }

    public static String getLocalCacheFileName() {
        // Built from the refdata cache directory, the fixed name rentalcars and the shared XML
        // extension.
        return RefdataUtil.getRefdataCacheDirectory() + RENTAL_CARS_TYPE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
    }

    public void refreshRentalCarsFromRefdata() throws IOException {
        // The old list is kept so it can be restored if loading throws an IOException; the field
        // stays on the old list until a complete new list is ready.
        List<RentalCar> allCarRentalBackup = allRentalCarsList;

        final String searchFieldName = "";
        InputStream refdataInputStream = null;
        ArrayList<RentalCar> allRefreshedRentalCarsList = null;
        int iRentalCarsSize = 0;
        try {
        	// First check whether Object Grid Cache is available
        	allRefreshedRentalCarsList = (ArrayList<RentalCar>) RefdataCacheUtils.getObjectFromCache(RENTAL_CARS_TYPE_CACHE_FILE);
        	
        	// A null or empty grid result is treated as a miss, and only then is a refdata stream
        	// opened and deserialized.
        	if(allRefreshedRentalCarsList ==null || allRefreshedRentalCarsList.isEmpty()){
        		log.info("RentalCars: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
    			refdataInputStream = RefdataUtil.getRefdataInputStream(RENTAL_CARS_COLLECTION_NAME, searchFieldName);
    			allRefreshedRentalCarsList = ((ArrayList<RentalCar>) ObjectUtil.receiveObject(refdataInputStream));
        	}
            if (allRefreshedRentalCarsList != null && !allRefreshedRentalCarsList.isEmpty()) {

                initRefreshedRentalCars(allRefreshedRentalCarsList);
                iRentalCarsSize = allRefreshedRentalCarsList.size();
            }
            // The size stays 0 when neither the grid nor the stream gave any cars, and then the
            // local file is tried. If that file is empty too, the old list stays in place.
            if (iRentalCarsSize > 0) {
                log.info("RentalCarsList: from refdata size " + iRentalCarsSize);
            } else {
                refreshRentalCarsLocalCache();
            }
        } catch (IOException ioe) {
            // Only an IOException restores the previous list; any other exception leaves the last
            // assigned list and propagates to refresh().
            allRentalCarsList = allCarRentalBackup;
            throw ioe;
        } finally {
            // Runs on every outcome, so a stream opened for the refdata load is always handed back
            // to RefdataUtil to close.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }

    /**
     * Copies entries in order, dropping nulls and any object already added. RentalCar does not
     * override equals, so only the same instance appearing twice is dropped. For example, [a,
     * null, a, b] becomes [a, b].
     */
    private void initRefreshedRentalCars(ArrayList<RentalCar> refreshedRentalCarsList) {
        if (refreshedRentalCarsList != null && !refreshedRentalCarsList.isEmpty()) {

            // Inside the guard above, this always equals the list size.
            final int iRentalCarsSize = (refreshedRentalCarsList == null || refreshedRentalCarsList.isEmpty()) ? 0 : refreshedRentalCarsList.size();
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                log.debug("Setting Renatl Cars cache: size= " + iRentalCarsSize);
            }

            //		build a new list from the newly received collection
            final List<RentalCar> newRentalCarsList = new ArrayList<RentalCar>();
            for (int iRentalCarsCnt = 0; iRentalCarsCnt < iRentalCarsSize; iRentalCarsCnt++) {
                final RentalCar rentalCar = refreshedRentalCarsList.get(iRentalCarsCnt);
                if (rentalCar != null && !newRentalCarsList.contains(rentalCar)) {
                    newRentalCarsList.add(rentalCar);
                }
            }
            // Must be assigned before refreshMatchingRentalCarsMap, because that method filters
            // allRentalCarsList; the other order would rebuild the prefix results from the old
            // data.
            allRentalCarsList = newRentalCarsList;
            refreshMatchingRentalCarsMap();
            // Emptied so that getMatchingLocations scans the new list rather than returning
            // entries from the previous load.
            locationRentalCarsMap.clear();
        }
    }

    public void refreshRentalCarsLocalCache() throws IOException {
        ArrayList<RentalCar> rentalCarsList = null;
        // The list is replaced only by a file that holds rental cars, so an unreadable or empty
        // file keeps those loaded before.
        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }
        // Reads the object back from the file path; the unchecked cast assumes the file holds an
        // ArrayList of RentalCar.
        rentalCarsList = (ArrayList<RentalCar>) ObjectUtil.receiveObject(getLocalCacheFileName());
        if (rentalCarsList != null && !rentalCarsList.isEmpty()) {
            initRefreshedRentalCars(rentalCarsList);
            log.info("Retrieved from local xml " + rentalCarsList.size() + " RentalCars");
        }
    }

    /**
     * From the RentalCars list cache get list of locations matching the passed string
     * @param searchStr
     * @return
     */
    public static final List<RentalCar> getRentalCars(String searchStr) {
        // Returns null, not an empty list, for null or blank input and for input shorter than
        // three characters after trimming; for example, " ab " gives null.
        if (StringUtils.isNullStringorEmpty(searchStr) || searchStr.trim().length() < 3) {
            return null;
        }
        List<RentalCar> rentalCarsForGivenKey = new ArrayList<>();
        // Upper-casing makes the search case-insensitive and lets it share cache keys; for
        // example, " denver " becomes DENVER with the key DEN.
        searchStr = searchStr.toUpperCase().trim();
        String searchKey = searchStr;
        //			Get first 3 letters as key
        if (searchKey.length() > 3) {
            searchKey = searchKey.substring(0, 3);
        }
        try {
            rentalCarsForGivenKey = getRentalCarsFromMap(searchKey);
            // Only strings longer than the key are filtered again. The filter returns a new list,
            // so the cached prefix list is not changed; DENVER filters the DEN list and sorts it
            // against DENVER.
            if (rentalCarsForGivenKey != null && searchStr.length() > 3) {
                rentalCarsForGivenKey = filterRentalCarsForGivenString(rentalCarsForGivenKey, searchStr);
            }
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                if (rentalCarsForGivenKey == null || rentalCarsForGivenKey.size() == 0) {
                    log.debug("No rental cars found for key : " + searchStr);
                } else if (rentalCarsForGivenKey != null) {
                    log.debug("Number of rental cars found for " + searchStr + " : " + rentalCarsForGivenKey.size());
                }
            }
        } catch (Exception e) {
            // The error is logged and not thrown, so the caller gets whatever value was assigned
            // before the failure, which is the initial empty list if the map lookup itself threw.
            log.error("Encountered an error when retrieving RentalCar objects for " + searchKey + ". Error: " +
                    DeltaLogger.getStaticLogger().getBuffer(DeltaLogger.ERROR, e, null).toString());
        }

        return rentalCarsForGivenKey;
    }

    /**
     * Returns the first entry at the location whose brand matches ignoring case, or null. A null
     * requestedBrand never matches, so the result is then null.
     */
    public static final RentalCar getRentalCarsForBrand(String requestedLocation, String requestedBrand) {
    	if(StringUtils.isEmpty(requestedLocation))
    		return null;
    	
    	List<RentalCar> matchingLocations = getMatchingLocations(requestedLocation);
    	for (RentalCar rcl : matchingLocations) {
    		if(rcl!=null && rcl.getBrand()!=null && rcl.getBrand().equalsIgnoreCase(requestedBrand))
    			return rcl;
    	}
    	return null;
    }
    
    private static List<RentalCar> getMatchingLocations(String requestedLocation) {
    	List<RentalCar> matchingLocations;
    	// The lookup uses the code as passed while the store upper-cases it, so only upper-case
    	// requests are served from the map.
    	matchingLocations = locationRentalCarsMap.get(requestedLocation);
    	if(matchingLocations == null || matchingLocations.isEmpty()) {
    		matchingLocations = new ArrayList<RentalCar>();
	    	for (RentalCar loc : RentalCars.allRentalCarsList) {
				// Calls getLocationCode on every entry, so each entry in the list needs a non-null
				// location code.
				if(loc.getLocationCode().equalsIgnoreCase(requestedLocation)){
					matchingLocations.add(loc);
				}
			}
	    	// Unknown codes are not cached, so each request for one scans the whole list again.
	    	if(!matchingLocations.isEmpty())
	    		locationRentalCarsMap.put(requestedLocation.toUpperCase(), matchingLocations);
    	}
    	return matchingLocations;
    }

    public static final Map<String, List<RentalCar>> getMatchingRentalCarsMap() {
        return matchingRentalCarsMap;
    }

    private static final List<RentalCar> getRentalCarsFromMap(String searchKey) {
        List<RentalCar> rentalCarsForGivenKey = matchingRentalCarsMap.get(searchKey);
        if (rentalCarsForGivenKey == null) {
            //				log diagnostic message
            log.info("matchingRentalCarsMap doesn't contain the given search key " + searchKey + ". Populating for this key..!");
            // On a miss, the prefix result is computed from the full list and stored before it is
            // returned.
            rentalCarsForGivenKey = populateRentalCarsToMapForGivenKey(searchKey);
        } else {
            //				log diagnostic message
            log.info("matchingRentalCarsMap contains the given search key " + searchKey + ". Number of matching cars = "
                    + (rentalCarsForGivenKey != null ? rentalCarsForGivenKey.size() : 0));
        }

        return rentalCarsForGivenKey;
    }

    private static final List<RentalCar> populateRentalCarsToMapForGivenKey(String searchKey) {
        List<RentalCar> rentalCarsForGivenKey = filterRentalCarsForGivenString(allRentalCarsList, searchKey);
        // Stores the result even when it is empty, so a later call with the same key takes the map
        // path.
        matchingRentalCarsMap.put(searchKey, rentalCarsForGivenKey);
        //			log diagnostic message
        log.info("Adding key " + searchKey + " to matchingRentalCarsMap. Number of matching rental cars = " + (rentalCarsForGivenKey == null ? 0 : rentalCarsForGivenKey.size()));
        return rentalCarsForGivenKey;
    }

    /**
     * Keeps only the first matching entry for each location code. A later entry with the same code
     * is skipped even if it also matches, so which one is kept depends on the order of the input
     * list.
     */
    private static final List<RentalCar> filterRentalCarsForGivenString(List<RentalCar> inputRentalCars, String stringToMatch) {
        List<RentalCar> filteredRentalCars = new ArrayList<RentalCar>();
        Set<String> locationCodes = new HashSet<String>();
        for (RentalCar rentalCar : inputRentalCars) {
            if (locationCodes.contains(rentalCar.getLocationCode())) {
                continue;
            }
            if (hasMatched(rentalCar, stringToMatch)) {
                locationCodes.add(rentalCar.getLocationCode());
                filteredRentalCars.add(rentalCar);
            }
        }

        //		sort descriptions if there are more than one item in list
        if (filteredRentalCars.size() > 1) {
            // A new comparator is made for each sort because it stores the search string.
            Collections.sort(filteredRentalCars, new RentalCarsComparator(stringToMatch));
        }
        return filteredRentalCars;
    }

    /**
     * Needs description, location code and city all to be non-null. It then does a
     * case-insensitive substring test against each of the three in turn, so DEN matches a city of
     * Denver. Entries missing any of these fields never match, which keeps nulls out of the
     * comparator.
     */
    private static boolean hasMatched(RentalCar rentalCar, String stringToMatch) {
        boolean matched = false;
        if (rentalCar != null && stringToMatch != null) {
            if (rentalCar.getDescription() != null && rentalCar.getLocationCode() != null && rentalCar.getCity() != null) {
                if (rentalCar.getDescription().trim().toUpperCase().indexOf(stringToMatch.trim().toUpperCase()) > -1) {
                    matched = true;
                } else if (rentalCar.getLocationCode().trim().toUpperCase().indexOf(stringToMatch.trim().toUpperCase()) > -1) {
                    matched = true;
                } else if (rentalCar.getCity().trim().toUpperCase().indexOf(stringToMatch.trim().toUpperCase()) > -1) {
                    matched = true;
                }
            } else {
                matched = false;
            }
        } else {
            matched = false;
        }
        return matched;
    }

    /**
     * Recomputes every existing key against the current allRentalCarsList and adds no new keys.
     * ConcurrentHashMap lets values be replaced while its key set is being iterated.
     */
    public void refreshMatchingRentalCarsMap() {
        //	log Diagnostic message
        log.info("Refreshing matchingRentalCarsMap. Updating rental cars for all keys("+matchingRentalCarsMap.keySet().size()+") in the map.");
        for (String key : matchingRentalCarsMap.keySet()) {
            List<RentalCar> rentalCarsForGivenKey = populateRentalCarsToMapForGivenKey(key);
            // populateRentalCarsToMapForGivenKey has already stored this list, so this second put
            // writes the same value.
            matchingRentalCarsMap.put(key, rentalCarsForGivenKey);
        }
    }

    public static Map<String, List<RentalCar>> getLocationRentalCarsMap() {
        return locationRentalCarsMap;
    }

    /**
     * Replaces the shared map. The reload clears whichever map is current at that point.
     */
    public static void setLocationRentalCarsMap(Map<String, List<RentalCar>> locationRentalCarsMap) {
        RentalCars.locationRentalCarsMap = locationRentalCarsMap;
    }

    /**
     * Ranks an exact match above a prefix match, checked first on description, then on location
     * code, then on city. Ties fall back to the description alphabetically.
     */
    public static class RentalCarsComparator implements Comparator<RentalCar> {
        private String stringToMatch;

        public RentalCarsComparator(String stringToMatch) {
            this.stringToMatch = stringToMatch;
        }

        @Override
        public int compare(RentalCar rentalCar1, RentalCar rentalCar2) {
            int sortOrder = 0;
            final String description1 = rentalCar1.getDescription().toUpperCase();
            final String description2 = rentalCar2.getDescription().toUpperCase();
            //	Sort order (exact match before startsWith) --
            //	Description -- Location Code -- City -- then Description alphabetically
            stringToMatch = stringToMatch.toUpperCase();

            // For the search DEN, a description DEN sorts before DEN AIRPORT here, because only
            // the first is equal to the string.
            if (rentalCar1.getDescription().equalsIgnoreCase(stringToMatch) && !rentalCar2.getDescription().equalsIgnoreCase(stringToMatch)) {
                sortOrder = -1;
            } else if (rentalCar2.getDescription().equalsIgnoreCase(stringToMatch) && !rentalCar1.getDescription().equalsIgnoreCase(stringToMatch)) {
                sortOrder = 1;
            } else if (rentalCar1.getDescription().toUpperCase().startsWith(stringToMatch) && !rentalCar2.getDescription().toUpperCase().startsWith(stringToMatch)) {
                sortOrder = -1;
            } else if (rentalCar2.getDescription().toUpperCase().startsWith(stringToMatch) && !rentalCar1.getDescription().toUpperCase().startsWith(stringToMatch)) {
                sortOrder = 1;
            } else if (rentalCar1.getLocationCode().equalsIgnoreCase(stringToMatch) && !rentalCar2.getLocationCode().equalsIgnoreCase(stringToMatch)) {
                sortOrder = -1;
            } else if (rentalCar2.getLocationCode().equalsIgnoreCase(stringToMatch) && !rentalCar1.getLocationCode().equalsIgnoreCase(stringToMatch)) {
                sortOrder = 1;
            } else if (rentalCar1.getLocationCode().toUpperCase().startsWith(stringToMatch) && !rentalCar2.getLocationCode().toUpperCase().startsWith(stringToMatch)) {
                sortOrder = -1;
            } else if (rentalCar2.getLocationCode().toUpperCase().startsWith(stringToMatch) && !rentalCar1.getLocationCode().toUpperCase().startsWith(stringToMatch)) {
                sortOrder = 1;
            } else if (rentalCar1.getCity().equalsIgnoreCase(stringToMatch) && !rentalCar2.getCity().equalsIgnoreCase(stringToMatch)) {
                sortOrder = -1;
            } else if (rentalCar2.getCity().equalsIgnoreCase(stringToMatch) && !rentalCar1.getCity().equalsIgnoreCase(stringToMatch)) {
                sortOrder = 1;
            } else if (rentalCar1.getCity().toUpperCase().startsWith(stringToMatch) && !rentalCar2.getCity().toUpperCase().startsWith(stringToMatch)) {
                sortOrder = -1;
            } else if (rentalCar2.getCity().toUpperCase().startsWith(stringToMatch) && !rentalCar1.getCity().toUpperCase().startsWith(stringToMatch)) {
                sortOrder = 1;
            } else {
                // Reached when none of the checks above tells the two apart, for example when both
                // descriptions start with the string. Both values are already upper-case, so this
                // compares descriptions alphabetically.
                sortOrder = description1.compareToIgnoreCase(description2);
            }

            return sortOrder;
        }

    }

}
