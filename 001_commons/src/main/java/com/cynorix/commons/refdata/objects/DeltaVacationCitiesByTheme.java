/*
 * Keeps one shared, lazily created set of vacation cities grouped by theme code, with an origin
 * map, a destination map and a flat list of every city in each. Construction loads both halves.
 * Each half is first asked of the refdata cache by name; only when that yields nothing is the
 * whole servlet payload read and its ORIGIN or DESTINATION entry taken. The static lookups reach
 * the maps through getInstance. The list-based lookups merge the cities of several themes into
 * copies, sort them with CityInfoComparator, and store the result back into the same map under a
 * concatenated key so that later calls reuse it. The flat lists can be written to local cache
 * files.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DeltaVacationCitiesByTheme extends AbstractRefdataObject
        implements RefdataObject {
    private static final DeltaLogger log = new DeltaLogger(DeltaVacationCitiesByTheme.class.getName());
    /**
     * Outer keys of the servlet payload, whose values are the per-theme destination and origin
     * maps.
     */
    public static final String DESTINATION_CITIES_KEY_NAME = "DESTINATION";
    public static final String ORIGIN_CITIES_KEY_NAME = "ORIGIN";
    public static final String DELTA_VACATION_CITIES_BY_THEME_SERVLET_NAME =
        "DeltaVacationCitiesByTheme";
    public static final String ALL_CITIES_CACHE_FILE = "allcitiesDLV";
    /**
     * Used both as the object name asked of the refdata cache and as the base name of the local
     * origin cache file.
     */
    public static final String DELTA_VACATION_CITIES_ORIGIN_CACHE_FILE = 
        "deltavacationorigincities";   
    public static final String DELTA_VACATION_CITIES_DESTINAITON_CACHE_FILE = 
            "deltavacationdestinationcities";

    /**
     * Set once by create and read without a lock by getInstance and hasInstance.
     */
    protected static DeltaVacationCitiesByTheme instance = null;

    /**
     * Mapping between a ThemeCode and the origin locations that are associated with the themeCode
     */
    private HashMap<String, List<DLVCityInfo>> deltaVacationOriginCitiesByTheme =
                                            new HashMap<String, List<DLVCityInfo>>();

    /**
     * Mapping between a ThemeCode and the destination locations that are associated with the themeCode
     */
    private HashMap<String, List<DLVCityInfo>> deltaVacationDestinationCitiesByTheme =
                                            new HashMap<String, List<DLVCityInfo>>();

    /**
     * Built by concatenating every theme's list, so a city listed under several themes appears
     * once per theme.
     */
    private ArrayList<DLVCityInfo> allOriginCities = new ArrayList<DLVCityInfo>();
    
    private ArrayList<DLVCityInfo> allDestinationCities = new ArrayList<DLVCityInfo>();

    
    /**
     * Any exception here is logged and swallowed, so the constructor completes even when nothing
     * loads and the maps stay empty.
     */
    protected void init(){
        try {
            refreshDeltaVacationCitiesByThemeFromRefdata();
        } catch (Exception e){
            log.log("Exception occured refreshing from Server Side ", e);
        }
    }
    
    /**
     * Empties the currently held map and list objects in place, so a caller still holding them
     * from the getters sees them emptied too.
     */
    public void clearOriginCache() {
        deltaVacationOriginCitiesByTheme.clear();
        allOriginCities.clear();
    }
    
    public void clearDestinationCache() {
        deltaVacationDestinationCitiesByTheme.clear();
        allDestinationCities.clear();
    }
    
    /**
     * Protected constructor -- use getInstance to get DeltaVacationCitiesByTheme object
     */
    protected DeltaVacationCitiesByTheme(){
        setCollectionName(DELTA_VACATION_CITIES_BY_THEME_SERVLET_NAME);
        init();
    }

    /**
     * Returns the live map; the list-based lookups also put combined-key entries into it, so it
     * holds more than plain theme codes.
     */
    public HashMap<String, List<DLVCityInfo>> getDeltaVacationOriginCitiesByThemeCode() {
        return deltaVacationOriginCitiesByTheme;
    }

    public HashMap<String, List<DLVCityInfo>> getDeltaVacationDestinationCitiesByThemeCode() {
        return deltaVacationDestinationCitiesByTheme;
    }
    
    /**
     * Returns the map's own list for a stored key and null for an unknown key; a new empty list is
     * returned only when themeCode is null or the map is null or empty.
     */
    public static List<DLVCityInfo> getDeltaVacationOriginCitiesByThemeCode(final String themeCode) {
        List<DLVCityInfo> originCityInfoListByThemeCode = new ArrayList<DLVCityInfo>();
        HashMap<String, List<DLVCityInfo>> deltavacationsmap = getInstance().getDeltaVacationOriginCitiesByThemeCode();
        if ((themeCode != null) && (deltavacationsmap != null) && (!deltavacationsmap.isEmpty())) {
            return deltavacationsmap.get(themeCode);
        }
        return originCityInfoListByThemeCode;
    }
    
    /**
     * Unlike the origin variant, this one checks containsKey, so an unknown or null theme yields
     * an empty list rather than null.
     */
    public static List<DLVCityInfo> getDeltaVacationDestinationCitiesByThemeCode(final String themeCode) {
        List<DLVCityInfo> destinationCityInfoListByThemeCode = new ArrayList<DLVCityInfo>();
        if (((themeCode != null) && (getInstance().getDeltaVacationDestinationCitiesByThemeCode().containsKey(themeCode)))) {
            destinationCityInfoListByThemeCode = getInstance().getDeltaVacationDestinationCitiesByThemeCode().get(themeCode);
            return destinationCityInfoListByThemeCode;
        }
        // Only reached on a miss, so the logged size is always 0.
        log.info("LocationList size is for [' " + themeCode + " '] is " + destinationCityInfoListByThemeCode.size());
            
        return destinationCityInfoListByThemeCode;
    }
    
    /**
     * Merges the origin cities of several themes. For ["X","Y"] the key is "XY". A non-empty list
     * already stored under "XY" is returned at once. Otherwise the cities are merged by code,
     * sorted and stored under "XY". An empty result is stored as well, but the next call treats it
     * as a miss and rebuilds it.
     */
    public static List<DLVCityInfo> getDeltaVacationOriginCitiesByThemeCode(final List<String> themeCode) {
        String key = getKey(themeCode, null);
        // The single-theme lookup returns null for an unknown key, which the null check below
        // absorbs.
        List<DLVCityInfo> originCityInfoListByThemeCode = getDeltaVacationOriginCitiesByThemeCode(key);
        if (originCityInfoListByThemeCode != null && !originCityInfoListByThemeCode.isEmpty()) {
            return originCityInfoListByThemeCode;
        }
        HashMap<String, List<DLVCityInfo>> deltavacationsmap = getInstance().getDeltaVacationOriginCitiesByThemeCode();
        originCityInfoListByThemeCode = new ArrayList<DLVCityInfo>();
        HashMap<String, DLVCityInfo> originCityInfoMapByThemeCode = new HashMap<String, DLVCityInfo>();
        if (themeCode != null && deltavacationsmap != null && !deltavacationsmap.isEmpty()) {
            List<DLVCityInfo> tempArrayOfOrigins;
            for(String themeCodeTemp:themeCode){
                tempArrayOfOrigins = deltavacationsmap.get(themeCodeTemp);
                // Themes with no entry in the map add nothing and are skipped.
                if (tempArrayOfOrigins == null) {
                    continue;
                }
                for(DLVCityInfo cityInfo:tempArrayOfOrigins){
                    // Origins are merged by city code alone. A later city with the same code, from
                    // another theme or repeated within the same one, only appends this theme code
                    // to the copy already in the merge map.
                    if (originCityInfoMapByThemeCode.containsKey(cityInfo.getCode())) {
                        DLVCityInfo cityInfoTemp = originCityInfoMapByThemeCode.get(cityInfo.getCode());
                        List<String> themeCodeArray = cityInfoTemp.getThemeCode();
                        List<String> newthemeCodeList = new ArrayList<String>();
                        newthemeCodeList.addAll(themeCodeArray);
                        newthemeCodeList.add(themeCodeTemp);
                        // The merged city is a copy, so setting its list leaves the cached city
                        // unmodified.
                        cityInfoTemp.setThemeCode(newthemeCodeList);
                    } else {
                        // The copy's theme-code list starts from whatever the cached city carried,
                        // and later appends extend it.
                        originCityInfoMapByThemeCode.put(cityInfo.getCode(), copyOf(cityInfo));
                    }
                }
            }

            // The result list is built from the merged map once every theme is processed. It is
            // then sorted and stored under the combined key, so it holds every city gathered from
            // all themes processed.
            originCityInfoListByThemeCode.addAll(originCityInfoMapByThemeCode.values());
            Collections.sort(originCityInfoListByThemeCode, new CityInfoComparator());
            // cache the combined list under the combined key
            synchronized (deltavacationsmap) {
                deltavacationsmap.put(key, originCityInfoListByThemeCode);
            }
            
        }
        return originCityInfoListByThemeCode;
    }
    
    /**
     * Returns the destination cities of all given theme codes that offer the given package type.
     */
    public static List<DLVCityInfo> getDeltaVacationDestinationCitiesByThemeCode(final List<String> themeCode,
                                                                                 final String packageType) {
        // The package type is appended to the key, so ["X"] with "P" is stored under "XP", apart
        // from the origin key "X".
        String key = getKey(themeCode, packageType);
        List<DLVCityInfo> destinationCityInfoListByThemeCode = 
                                        getDeltaVacationDestinationCitiesByThemeCode(key);
        if (destinationCityInfoListByThemeCode != null && !destinationCityInfoListByThemeCode.isEmpty()) {
            return destinationCityInfoListByThemeCode;
        }
        HashMap<String, List<DLVCityInfo>> deltavacationsmap = 
                                            getInstance()
                                            .getDeltaVacationDestinationCitiesByThemeCode();
        destinationCityInfoListByThemeCode = new ArrayList<DLVCityInfo>();
        HashMap<String, DLVCityInfo> destinationCityInfoMapByThemeCode = new HashMap<String, DLVCityInfo>();
        if (themeCode != null && deltavacationsmap != null && !deltavacationsmap.isEmpty()) {
            List<DLVCityInfo> tempArrayOfDestinations;
            for(String themeCodeTemp:themeCode){
                tempArrayOfDestinations = deltavacationsmap.get(themeCodeTemp);
                if (tempArrayOfDestinations == null) {
                    continue;
                }
                for(DLVCityInfo cityInfo:tempArrayOfDestinations){
                    // Destinations are merged by the composite airport/city/code key instead of by
                    // code alone.
                    String savedCheckKey = getKey(cityInfo);
                    addCity(destinationCityInfoMapByThemeCode, cityInfo, savedCheckKey, packageType, themeCodeTemp);
                }
            }

            destinationCityInfoListByThemeCode.addAll(destinationCityInfoMapByThemeCode.values());
            Collections.sort(destinationCityInfoListByThemeCode, new CityInfoComparator());
            // cache the combined list under the combined key
            synchronized (deltavacationsmap) {
                deltavacationsmap.put(key, destinationCityInfoListByThemeCode);
            }
            
        }
        return destinationCityInfoListByThemeCode;
    }
    
    /**
     * Concatenates the airport code with the city code and code when they are present. Airport
     * "AAA", city null and code "BBB" give "AAABBB". With a null airport code and a non-null part,
     * Java string concatenation yields a key starting with "null". If all three are null, null is
     * returned and addCity skips the city.
     */
    private static final String getKey(DLVCityInfo dlvCityInfo){
        String savedCheckKey = dlvCityInfo.getAirportCode();
        if (dlvCityInfo.getCityCode() != null) {
            savedCheckKey = savedCheckKey + dlvCityInfo.getCityCode();
        }
        if (dlvCityInfo.getCode() != null) {
            savedCheckKey = savedCheckKey + dlvCityInfo.getCode();
        }
        return savedCheckKey;
    }
    
    /**
     * Returns the same map it mutates; the caller ignores the return value. The package filter
     * applies only when a key is first seen. Once a key is present, later themes append their code
     * whatever the package type.
     */
    private static HashMap<String, DLVCityInfo> 
    addCity(HashMap<String, DLVCityInfo> destinationCityInfoMapByThemeCode,
            DLVCityInfo cityInfo, String code, String packageType, String themeCode){
        // A null merge key drops the city from the result.
        if (code == null) {
            return destinationCityInfoMapByThemeCode;
        }
        if (destinationCityInfoMapByThemeCode.containsKey(code)) {
            DLVCityInfo cityInfoTemp = destinationCityInfoMapByThemeCode.get(code);
            List<String> themeCodeArray = cityInfoTemp.getThemeCode();
            List<String> newthemeCodeList = new ArrayList<String>();
            newthemeCodeList.addAll(themeCodeArray);
            newthemeCodeList.add(themeCode);
            cityInfoTemp.setThemeCode(newthemeCodeList);
        } else {
            //We need to check the PkgList and see if it contains the package type
            if(cityInfo.getPkgType() != null &&
               cityInfo.getPkgType().toUpperCase()
                                    .contains(packageType.toUpperCase())){
                destinationCityInfoMapByThemeCode.put(code, copyOf(cityInfo));
            }
        }
        return destinationCityInfoMapByThemeCode;
    }

    /** A copy of the city (through XMLEncoder), merged into without changing the cached one. */
    private static DLVCityInfo copyOf(DLVCityInfo cityInfo) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(bytes);
        encoder.writeObject(cityInfo);
        encoder.close();
        return (DLVCityInfo) new XMLDecoder(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
    
    /**
     * Joins the theme codes in the given order with no separator and then appends packageType.
     * ["A","B"] gives "AB" and ["B","A"] gives "BA", so the cached combined lists depend on order.
     * A null list contributes nothing, so (null, null) gives "".
     */
    private static String getKey(final List<String> themeCode, 
                                 final String packageType) {
        String key = "";
        if (themeCode != null) {
            for (String theme:themeCode) {
                key = key + theme;
            }
        }
        
        if (packageType != null) {
            key = key + packageType;
        }
        return key;
    }
    
    /**
     * Returns the live list that the refreshes replace and clearOriginCache empties.
     */
    public ArrayList<DLVCityInfo> getAllOriginCities() {
        return allOriginCities;
    }
    
    public ArrayList<DLVCityInfo> getAllDestinationCities() {
        return allDestinationCities;
    }
    
    /**
     * Upper-cases the theme before lookup, so a null themeCode throws once the map is non-empty.
     * Returns null when nothing is stored for the theme.
     */
    public static List<DLVCityInfo> getOriginCityInfoListByThemeCode(String themeCode) {
        List<DLVCityInfo> matchingCities = null;

        HashMap<String, List<DLVCityInfo>> citiesByThemeCodeMap = getInstance().getDeltaVacationOriginCitiesByThemeCode();
        if ((citiesByThemeCodeMap!=null) && (! citiesByThemeCodeMap.isEmpty())) {
            // Look up the cities for the theme code
            matchingCities = citiesByThemeCodeMap.get(themeCode.toUpperCase());
        }

        // Be sure matchingCities is sorted -- it should already be sorted, but sort
        // again just to be sure
        if (matchingCities != null) {
            // Sorts the map's own list in place, so the stored list is reordered for every reader.
            Collections.sort(matchingCities, new CityInfoComparator());
        }

        return matchingCities;
    }
    public static List<DLVCityInfo> getDestinationCityInfoListByThemeCode(String themeCode) {
        List<DLVCityInfo> matchingCities = null;

        HashMap<String, List<DLVCityInfo>> citiesByThemeCodeMap = getInstance().getDeltaVacationDestinationCitiesByThemeCode();
        if ((citiesByThemeCodeMap!=null) && (! citiesByThemeCodeMap.isEmpty())) {
            // Look up the cities for the code
            matchingCities = citiesByThemeCodeMap.get(themeCode.toUpperCase());
        }

        // Be sure matchingCities is sorted -- it should already be sorted, but sort
        // again just to be sure
        if (matchingCities != null) {
            Collections.sort(matchingCities, new CityInfoComparator());
        }

        return matchingCities;
    }

    /**
     * Orders by city name, then country code, then state code, all compared case-insensitively.
     */
    public static class  CityInfoComparator implements Comparator<DLVCityInfo> {

        public int compare(DLVCityInfo cityOne, DLVCityInfo cityTwo) {

            // null values sort last; ties on city name fall back to country, then state
            String one = cityOne.getCityName();
            String two = cityTwo.getCityName();
            if ((one == null)  && (two == null)) {
                return 0;
            }
            if (one == null) {
                return 1;
            }
            if (two == null) {
                return -1;
            }
            
            if (one.equalsIgnoreCase(two)) {
                one = cityOne.getCountryCode();
                two = cityTwo.getCountryCode();
                if ((one == null)  && (two == null)) {
                    return 0;
                }
                if (one == null) {
                    return 1;
                }
                if (two == null) {
                    return -1;
                }
                if (one.equalsIgnoreCase(two)) {
                    one = cityOne.getStateCode();
                    two = cityTwo.getStateCode();
                    if ((one == null)  && (two == null)) {
                        return 0;
                    }
                    if (one == null) {
                        return 1;
                    }
                    if (two == null) {
                        return -1;
                    }
                }

            }
            // one and two hold the last field pair reached. Names "Rome" and "rome" with countries
            // "IT" and "US" compare "IT" with "US" and return a negative value. Equal names and
            // countries fall through to the state codes.
            return one.compareToIgnoreCase(two);
        }
    }
    
    private void refreshAllCitiesFromLocalCache() throws IOException {
        allOriginCities = (ArrayList) ObjectUtil.receiveObject(getLocalCacheOriginFileName());
        allDestinationCities = (ArrayList) 
            ObjectUtil.receiveObject(getLocalCacheDestinationFileName());


    }

    /**
     * The first call builds the instance, and with it loads both city maps, through create.
     */
    public static DeltaVacationCitiesByTheme getInstance(){
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /**
     * The static synchronized method locks the class, and the recheck stops a second construction
     * when two threads both saw null in getInstance.
     */
    private synchronized static DeltaVacationCitiesByTheme create(){
        if (instance == null) {
            instance = new DeltaVacationCitiesByTheme();
        }
        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    /**
     * Reloads the cities of the existing instance, if there is one.
     */
	public static void refresh() throws Exception {
        try{
            if ( hasInstance())
                getInstance().refreshDeltaVacationCitiesByThemeFromRefdata();
        } catch (Exception e){
            log.log("Exception occured refreshing from Server Side ", e);
        }
    }

    /**
     * The cache directory, base name and XML extension are joined as they are; no path separator
     * is added here.
     */
    public static String getLocalCacheOriginFileName(){
       return RefdataUtil.getRefdataCacheDirectory() + DELTA_VACATION_CITIES_ORIGIN_CACHE_FILE +
            RefdataUtil.XML_FILE_EXTENSION;
    }
    
    public static String getLocalCacheDestinationFileName(){
        return RefdataUtil.getRefdataCacheDirectory() + DELTA_VACATION_CITIES_DESTINAITON_CACHE_FILE +
             RefdataUtil.XML_FILE_EXTENSION;
     }
    
    /**
     * Retrieves the refdata file from RefdataCache and sets the
     * content.
     *
     */
    public void refreshDeltaVacationOriginCitiesByThemeFromRefdata(){


        // Kept so an IOException leaves the previous flat list in place.
        ArrayList<DLVCityInfo> allCitiesBackup = allOriginCities;
        InputStream refdataInputStream = null;

        HashMap<String, List<DLVCityInfo>> originCitiesByTheme = null;

        try{
            // The refdata cache is tried first; the servlet is asked only when the cache returns
            // null or an empty map.
            originCitiesByTheme = (HashMap <String, List<DLVCityInfo>>)
                    RefdataCacheUtils.getObjectFromCache(DELTA_VACATION_CITIES_ORIGIN_CACHE_FILE);   
            if (originCitiesByTheme==null || originCitiesByTheme.isEmpty()){
            // The payload holds both the origin and destination maps, but only the origin half is
            // used here; the destination refresh reads the payload again.
            refdataInputStream =
                    RefdataUtil.getRefdataInputStream(DELTA_VACATION_CITIES_BY_THEME_SERVLET_NAME, "");
            
            HashMap<String, HashMap<String, List<DLVCityInfo>>> allCitiesList =             
                (HashMap<String, HashMap<String, List<DLVCityInfo>>>) ObjectUtil.receiveObject(refdataInputStream);

            originCitiesByTheme = allCitiesList.get(ORIGIN_CITIES_KEY_NAME);
            }
            // Only a non-empty map replaces the current data; an empty or missing one leaves the
            // previous origin cities untouched.
            if (originCitiesByTheme!=null && !originCitiesByTheme.isEmpty() ){
                initOriginCitiesFromMap(originCitiesByTheme);
                log.info("DeltaCities: DeltaCities fetched from Server Cache - size "+originCitiesByTheme.size());

            }else{
                System.out.println("Remove this code");
            }

            
        } catch (IOException ioEx) {
            allOriginCities = allCitiesBackup;  // Don't wipe out the allCities object
            if (log.isEnabledFor(DeltaLogger.DEBUG))
                log.debug("Exception while loading Delta Vacations Origin City List: " +
                        ioEx.getMessage());
            ioEx.printStackTrace();    
            return;
        } finally {
            // Runs on every path, including a cache hit where the stream is still null.
            RefdataUtil.closeInputStream(refdataInputStream);
            
        }
    }

    /**
     * Flattens every theme list into the new flat list. The passed map itself becomes the live
     * origin map, not a copy, so combined-key entries added by later lookups go into that object.
     */
    private void initOriginCitiesFromMap(HashMap<String, 
                                      List<DLVCityInfo>> allOriginCitiesMap){
        ArrayList<DLVCityInfo> allOriginCitiesList = 
                    new ArrayList<DLVCityInfo>();
        // reset caches
        clearOriginCache();
        // A null map still clears the old data and leaves the theme map null, which the lookups
        // treat as empty.
        if(allOriginCitiesMap != null && 
           !allOriginCitiesMap.keySet().isEmpty()){
            Iterator itr = allOriginCitiesMap.values().iterator();
            while(itr.hasNext()){
                List<DLVCityInfo> type = (List<DLVCityInfo>)itr.next();
                allOriginCitiesList.addAll(type);
            }
        }
        allOriginCities = allOriginCitiesList;
        deltaVacationOriginCitiesByTheme = allOriginCitiesMap;
    
    }
    
    private void initDestinationCitiesFromMap(HashMap<String, 
                                      List<DLVCityInfo>> allDestinationCitiesMap){
        ArrayList<DLVCityInfo> allDestinationCitiesList = 
                    new ArrayList<DLVCityInfo>();
        
        // reset caches
        clearDestinationCache();
        if(allDestinationCitiesMap != null && 
           !allDestinationCitiesMap.keySet().isEmpty()){
            Iterator itr = allDestinationCitiesMap.values().iterator();
            while(itr.hasNext()){
                // Each value is cast to ArrayList, not List, so a map holding another List type
                // throws ClassCastException here.
                ArrayList<DLVCityInfo> type =
                    (ArrayList<DLVCityInfo>)itr.next();
                allDestinationCitiesList.addAll(type);
            }
        }
        allDestinationCities = allDestinationCitiesList;
    deltaVacationDestinationCitiesByTheme = allDestinationCitiesMap;
    }

    /**
     * Mirrors the origin refresh for the DESTINATION half, with its own cache name and backup of
     * the flat list.
     */
    public void refreshDeltaVacationDestinationCitiesByThemeFromRefdata(){

        ArrayList<DLVCityInfo> allCitiesBackup = allDestinationCities;
        InputStream refdataInputStream = null;

        HashMap<String, List<DLVCityInfo>> destinationCitiesByTheme = null;

        try{
            destinationCitiesByTheme = (HashMap <String, List<DLVCityInfo>>)
                    RefdataCacheUtils.getObjectFromCache(DELTA_VACATION_CITIES_DESTINAITON_CACHE_FILE);   
            if (destinationCitiesByTheme==null || destinationCitiesByTheme.isEmpty()){

            refdataInputStream =
                    RefdataUtil.getRefdataInputStream(DELTA_VACATION_CITIES_BY_THEME_SERVLET_NAME, "");
            HashMap<String, HashMap<String, List<DLVCityInfo>>> allCitiesList =
                (HashMap<String, HashMap<String, List<DLVCityInfo>>>) ObjectUtil.receiveObject(refdataInputStream);
            // A payload without a DESTINATION entry gives null here and leaves the current
            // destination data in place.
            destinationCitiesByTheme = allCitiesList.get(DESTINATION_CITIES_KEY_NAME);
            }
            if (destinationCitiesByTheme!=null && !destinationCitiesByTheme.isEmpty() ){
                initDestinationCitiesFromMap(destinationCitiesByTheme);
                
                
                log.info("DeltaCities: DeltaCities fetched from Server Cache - size "+destinationCitiesByTheme.size());                

            }else{
                System.out.println("Remove this code");
            }
            

            
        } catch (IOException ioEx) {
            allDestinationCities = allCitiesBackup;
            if (log.isEnabledFor(DeltaLogger.DEBUG))
                log.debug("Exception while loading Delta Vacations Origin City List: " +
                        ioEx.getMessage());
            ioEx.printStackTrace();
            return;
        } finally {
            RefdataUtil.closeInputStream(refdataInputStream);
            
        }
    }
    /**
     * Each half runs in its own try block, so a failed origin load does not stop the destination
     * load.
     */
    public void refreshDeltaVacationCitiesByThemeFromRefdata() throws IOException {
        try {
           refreshDeltaVacationOriginCitiesByThemeFromRefdata();
        } catch (Exception e){
            if (log.isEnabledFor(DeltaLogger.DEBUG))
                log.debug("Exception while loading Delta Vacations Origin City List: " +
                        e.getMessage());
            e.printStackTrace();
        }
        try {
           refreshDeltaVacationDestinationCitiesByThemeFromRefdata();
        } catch (Exception e){
            if (log.isEnabledFor(DeltaLogger.DEBUG))
                log.debug("Exception while loading Delta Vacations Destination City List: " +
                        e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Writes only the two flat lists, not the per-theme maps, to the local origin and destination
     * cache files.
     */
    public void updateCitiesToLocalCache() throws IOException {
        ObjectUtil.sendObject(getLocalCacheOriginFileName(), allOriginCities);
        ObjectUtil.sendObject(getLocalCacheDestinationFileName(), allDestinationCities);
    }

}
