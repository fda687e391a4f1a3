/*
 * Holds airport and city reference data in memory as a lazily created singleton and indexes it
 * several ways for lookup. The constructor runs init, which calls refreshCitiesFromRefdata. That
 * method takes the city list from the refdata cache, in a development environment may read it from
 * a refdata stream, and otherwise falls back to a local XML cache file. Any non-empty list goes
 * through initCities, which calls addCity for each entry to fill fresh collections, sorts them,
 * and then replaces all nine volatile fields. The getters return those live collections, and the
 * static lookups reach them through getInstance.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.CityInfo;
import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class DeltaCities extends AbstractRefdataObject implements RefdataObject {
	
	private static final DeltaLogger log = new DeltaLogger(DeltaCities.class.getName());
	
	public static final String DELTACITIES_COLLECTION_NAME = "DeltaCities";
	public static final String PROPERTIES_DIRECTORY = "properties.dir";
	public static final String CITIES_CACHE_FILE = "cities";
	
		
	/**
	 * Set by create under the class lock; getInstance reads it first without locking.
	 */
	protected static DeltaCities instance = null;
	
    /**
     * Keys in the index maps are upper-cased by addCity; a city code maps to all of its airports,
     * sorted by city name.
     */
    private volatile HashMap<String, ArrayList<CityInfo>> citiesByCityCode;
    /**
     * One entry per airport code; a later city with the same upper-cased code replaces the earlier
     * one.
     */
    private volatile HashMap<String, CityInfo> citiesByAirportCode;
    private volatile ArrayList<CityInfo> allCities;
    private volatile ArrayList<String> countryCodeList;
    private volatile ArrayList<String> countryNameList;
    private volatile ArrayList<String> airportsList;
    private volatile HashMap<String, String>  countryMap;
    /**
     * Keyed by both country code and upper-cased country name, with the two keys sharing one list.
     */
    private volatile HashMap<String, ArrayList<CityInfo>> countryAirportMap;
	/**
	 * Keyed by region, and for US and Canadian cities also by full state or province name.
	 */
	private volatile HashMap<String, ArrayList<CityInfo>> regionAirportMap;
    
	/**
	 * Exceptions from the refresh are logged and swallowed, so construction completes even when no
	 * data loads.
	 */
	protected void init() {
		try{refreshCitiesFromRefdata();}
		catch(Exception e){
			log.log("Exception occured refreshing from Server Side ", e);
	        }
	}
	
	
	/**
	 * Empties the current collections in place, so a caller holding a collection from a getter
	 * sees it emptied too; the next initCities installs new collections.
	 */
	public void clearCache(){
        citiesByCityCode.clear();
        citiesByAirportCode.clear();
        allCities.clear();
        countryCodeList.clear();
        countryNameList.clear();
        airportsList.clear();
        countryMap.clear();
        countryAirportMap.clear();
    	regionAirportMap.clear();
	}
	    
    /**
     * Each field gets an empty collection before init, so the getters return empty collections
     * rather than null if no city list loads.
     */
    protected DeltaCities() {
		super();
		citiesByCityCode = new HashMap<String, ArrayList<CityInfo>>();
		citiesByAirportCode = new HashMap<String, CityInfo>();
		allCities = new ArrayList<CityInfo>();
		countryCodeList = new ArrayList<String>();
		countryNameList = new ArrayList<String>();
		airportsList = new ArrayList<String>();
		countryMap = new HashMap<String, String>();
		countryAirportMap = new HashMap<String, ArrayList<CityInfo>>();
		regionAirportMap = new HashMap<String, ArrayList<CityInfo>>();
		setCollectionName(DELTACITIES_COLLECTION_NAME);
		init();
	}
    
    public HashMap<String, ArrayList<CityInfo>> getCitiesByCityCode() {
        return citiesByCityCode;
    }
    
    public HashMap<String, CityInfo> getCitiesByAirportCode() {
        return citiesByAirportCode;
    }
    
    public ArrayList<CityInfo> getAllCities() {
        return allCities;
    }
    
    public ArrayList<String> getCountryCodeList() {
    	return countryCodeList;
    }
    
    public ArrayList<String> getCountryNameList() {
    	return countryNameList;
    }
    
    /**
     * Upper-cases the code before the lookup; a null code throws NullPointerException.
     */
    public String getCountryName(String countryCode) {
    	return countryMap.get(countryCode.toUpperCase());
    }
    
    public HashMap<String, String> getCountryMap()
    {
    	return countryMap;
    }

	public HashMap<String, ArrayList<CityInfo>> getCountryAirportMap() {
		return countryAirportMap;
	}

	/**
	 * Accepts a country code or a country name, since addCity indexes both; null input returns
	 * null.
	 */
	public ArrayList<CityInfo> getCountryAirports(String countrycode) {
		if(countrycode != null) {
			return countryAirportMap.get(countrycode.toUpperCase().trim());
		}
		return null;
	}

	public HashMap<String, ArrayList<CityInfo>> getRegionAirportMap() {
		return regionAirportMap;
	}
	
	/**
	 * Looks the string up as a region or state/province name first and, when nothing matches,
	 * retries it as a country code or name. For example, "GA" returns the region list if any city
	 * has region GA, and otherwise whatever country key GA holds.
	 */
	public ArrayList<CityInfo> getRegionAirports(String region) {
		ArrayList<CityInfo>  regionAirports = null;
		if(region != null) {
			regionAirports = regionAirportMap.get(region.toUpperCase().trim());
		}
		if (regionAirports == null) {
			regionAirports = getCountryAirports(region);
		}
		return regionAirports;
	}
	
	public ArrayList<String> getAirportsList()
    {
    	return airportsList;
    }
	    
	/**
	 * Null or empty input returns before anything is replaced, so a failed fetch keeps the
	 * previously loaded data instead of wiping it.
	 */
	private void initCities( ArrayList<CityInfo>  allCitiesList )
	{
		// Set only after the empty check, so the loop below covers the whole list.
		int iAllCitiesListSize = 0; 

		if (allCitiesList == null || allCitiesList.isEmpty())
			return;
	
		if(allCitiesList != null && !allCitiesList.isEmpty()) {
			iAllCitiesListSize = allCitiesList.size();
			if(log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Setting city cache: size= " + allCitiesList.size());
		}

		// New indexes are built here, after the empty check, from this list alone, and swapped in
		// only when complete.
		HashMap<String, ArrayList<CityInfo>> newCitiesByCityCode = new HashMap<String, ArrayList<CityInfo>>();
		HashMap<String, CityInfo> newCitiesByAirportCode = new HashMap<String, CityInfo>();
		ArrayList<CityInfo> newAllCities = new ArrayList<CityInfo>();
		ArrayList<String> newCountryCodeList = new ArrayList<String>();
		ArrayList<String> newCountryNameList = new ArrayList<String>();
		ArrayList<String> newAirportsList = new ArrayList<String>();
		HashMap<String, String> newCountryMap = new HashMap<String, String>();
		HashMap<String, ArrayList<CityInfo>> newCountryAirportMap = new HashMap<String, ArrayList<CityInfo>>();
		HashMap<String, ArrayList<CityInfo>> newRegionAirportMap = new HashMap<String, ArrayList<CityInfo>>();

    	for ( int i = 0; i < iAllCitiesListSize; i++ ) {
       		CityInfo cityInfo =  allCitiesList.get( i );
       		addCity(cityInfo, newAllCities, newCitiesByAirportCode, newCitiesByCityCode, newCountryAirportMap,
       				newRegionAirportMap, newCountryMap, newCountryCodeList, newCountryNameList, newAirportsList);
    	}
		// After all cities are added sort the hashmaps
		Collections.sort(newAirportsList);
		Collections.sort(newCountryCodeList);
		Collections.sort(newCountryNameList);

		// Sorts each grouped list by city name, ignoring case.
		sortMapArrayList(newCitiesByCityCode);
		sortMapArrayList(newCountryAirportMap);
		sortMapArrayList(newRegionAirportMap);	

		// Each field is replaced by its own volatile write, so a concurrent reader may briefly see
		// some new and some old collections between these assignments.
		citiesByCityCode = newCitiesByCityCode;
		citiesByAirportCode = newCitiesByAirportCode;
		allCities = newAllCities;
		countryCodeList = newCountryCodeList;
		countryNameList = newCountryNameList;
		airportsList = newAirportsList;
		countryMap = newCountryMap;
		countryAirportMap = newCountryAirportMap;
		regionAirportMap = newRegionAirportMap;
	}	

	/**
	 * Sorts each list in place. The put stores the same list back under an existing key, which
	 * only replaces a value and so does not disturb the keySet iteration.
	 */
	private void sortMapArrayList(HashMap<String, ArrayList<CityInfo>> map) {
		String key;
		for(  Iterator<String> iCityCode = map.keySet().iterator(); iCityCode.hasNext(); ) {
			key = iCityCode.next();
			ArrayList<CityInfo>  arrayList = map.get(key);
			Collections.sort(arrayList,  new CityInfoComparator());
			map.put(key, arrayList );
		}
	}

	/**
	 * Adds the city to the given collections, which shadow the fields of the same names;
	 * initCities swaps them in once every city is added.
	 */
	private void addCity(CityInfo cityInfo, ArrayList<CityInfo> allCities, HashMap<String, CityInfo> citiesByAirportCode,
			HashMap<String, ArrayList<CityInfo>> citiesByCityCode, HashMap<String, ArrayList<CityInfo>> countryAirportMap,
			HashMap<String, ArrayList<CityInfo>> regionAirportMap, HashMap<String, String> countryMap,
			ArrayList<String> countryCodeList, ArrayList<String> countryNameList, ArrayList<String> airportsList) {
		
			allCities.add( cityInfo );
            // Airport and city codes are upper-cased here but not trimmed.
            citiesByAirportCode.put( cityInfo.getAirportCode().toUpperCase(), cityInfo );

            // Several airports can share a city code, so cities gather in one list per code.
            ArrayList<CityInfo> cityCodearrayList = citiesByCityCode.get( cityInfo.getCityCode().toUpperCase() );

            if ( cityCodearrayList == null )
            	cityCodearrayList = new ArrayList<CityInfo>();

            cityCodearrayList.add( cityInfo );
            citiesByCityCode.put( cityInfo.getCityCode().toUpperCase(), cityCodearrayList );
            
			//Mapping cities to Countries for countrycode and country name
			ArrayList<CityInfo> countryCityArrayList = countryAirportMap.get(cityInfo.getCountryCode().toUpperCase());
			if(countryCityArrayList == null)
				countryCityArrayList = new ArrayList<CityInfo>();
			
			countryCityArrayList.add( cityInfo );
			// The same list goes in under the trimmed country code and under the upper-cased
			// country name from LoyaltyCountries, so getCountryAirports accepts either.
			countryAirportMap.put(cityInfo.getCountryCode().toUpperCase().trim(),countryCityArrayList);
			countryAirportMap.put(LoyaltyCountries.getCountryName(cityInfo.getCountryCode().trim()).toUpperCase(),countryCityArrayList);
    
    		// Cities without a region are left out of regionAirportMap.
    		if(cityInfo.getRegion() != null) {
    				ArrayList<CityInfo> regionCityArrayList = regionAirportMap.get(cityInfo.getRegion().toUpperCase());
    				if(regionCityArrayList == null)
    					regionCityArrayList = new ArrayList<CityInfo>();
    				
    				regionCityArrayList.add(cityInfo);
    				regionAirportMap.put(cityInfo.getRegion().toUpperCase().trim(),regionCityArrayList);
    				
    			// For US and Canadian cities, the region is also looked up as a state or province,
    			// and the city is added to a second list keyed by that upper-cased full name.
    			if( cityInfo.getCountryCode().equals("US") || cityInfo.getCountryCode().equalsIgnoreCase("CA") ){
    				String stateName = LoyaltyStateProvinces.getInstance().getStateProvinceName(cityInfo.getRegion());
    				if (stateName != null) {
    					ArrayList<CityInfo> stateCityArrayList = regionAirportMap.get(stateName
																																						.toUpperCase().trim());
    					if(stateCityArrayList == null)
    						stateCityArrayList = new ArrayList<CityInfo>();
    					stateCityArrayList.add(cityInfo);
    					regionAirportMap.put(stateName.toUpperCase().trim(),stateCityArrayList);
    				}
    			}
    		}
			
			//Mapping countrycode and Country name cities
			if( !countryMap.containsKey( cityInfo.getCountryCode() ) ){
				 // The first city seen from a country adds that country to countryMap, the code
				 // list and the name list.
				 countryMap.put(cityInfo.getCountryCode().toUpperCase().trim(), LoyaltyCountries.getCountryName(cityInfo.getCountryCode()) );
				 countryCodeList.add( cityInfo.getCountryCode() );
				 countryNameList.add( LoyaltyCountries.getCountryName(cityInfo.getCountryCode()) );
			}

			//Mapping Airport Name with airport Code
			airportsList.add( cityInfo.getCityName()+", "+LoyaltyCountries.getCountryName(cityInfo.getCountryCode())+", "+cityInfo.getCountryCode()+" ("+cityInfo.getAirportCode()+")" );

	}
    
    /**
     * Returns null when the map is empty or the code is unknown; a null code with a non-empty map
     * throws NullPointerException.
     */
    public static ArrayList<CityInfo> getCityInfoByCityCode(String cityCode) {
        ArrayList<CityInfo> matchingCities = null;

        HashMap<String, ArrayList<CityInfo>> citiesByCityCodeMap = getInstance().getCitiesByCityCode();
        
        if (citiesByCityCodeMap != null )
        {
        	if (!citiesByCityCodeMap.isEmpty())
        	{
        		matchingCities = citiesByCityCodeMap.get(cityCode.toUpperCase());
        	}
        }
        
        return matchingCities;
    }

    /**
     * Never returns null. An unknown code, or an empty map, yields a new CityInfo holding only the
     * given airport code.
     */
    public static CityInfo getCityInfoByAirportCode(String airportCode) {
        CityInfo matchingCityInfo = null;
        HashMap<String, CityInfo> citiesByAirPortCode = getInstance().getCitiesByAirportCode();
        
        if (citiesByAirPortCode != null )
        {
        	if (!citiesByAirPortCode.isEmpty())
        	{
        		matchingCityInfo = citiesByAirPortCode.get(airportCode.toUpperCase());
        	}
        }
        
        if(matchingCityInfo == null) {
        	matchingCityInfo = new CityInfo();
        	matchingCityInfo.setAirportCode(airportCode);
        }
        
        return matchingCityInfo;
    }

	private void refreshAllCitiesFromLocalCache() throws IOException
	{
		// Replaces only allCities with the list read from the local cache file; the other indexes
		// are left as they are.
		allCities = (ArrayList<CityInfo> )ObjectUtil.receiveObject(getLocalCacheFileName());
	}
	
	 /**
	  * Fast path without locking; while instance is still null, create takes the class lock and
	  * checks again, so only one DeltaCities is constructed there.
	  */
	 public static DeltaCities getInstance() {
		 
	        if (instance == null) {
	            instance = create();
	        }
	        
	        return instance;
	    }
	 
	 private static synchronized DeltaCities create() {
		 
	        if (instance == null) {
	            instance = new DeltaCities();
	        }
	        
	        return instance;
	    }
	 
	 /**
	  * Lets refresh skip building the singleton when nothing has used it yet.
	  */
	 public static boolean hasInstance() {
	        return instance != null;
	    }
	 
	 /**
	  * Only an existing instance is refreshed; exceptions are logged and not rethrown.
	  */
	 public static void refresh() throws Exception 
	 { 
		try{if(hasInstance()) getInstance().refreshCitiesFromRefdata();}
		catch(Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
	        }
	 }
	 
	 public static String getLocalCacheFileName()
	 {
		// Concatenates the refdata cache directory, the "cities" name and the XML extension with
		// nothing between them.
		String fileName = RefdataUtil.getRefdataCacheDirectory() +  CITIES_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
		
		return fileName;
	 }	 
	 
	 public void refreshCitiesFromRefdata() throws IOException
	 {
		// Kept so that an IOException can restore allCities before falling back to the local file.
		ArrayList<CityInfo> allCitiesBackup  = allCities;
		InputStream refdataInputStream = null;
		ArrayList<CityInfo>  allCitiesList = null;
		CityInfo cityInfo = null;
    	int iCitiesListSize = 0;

    	try {

			allCitiesList = (ArrayList<CityInfo> )RefdataCacheUtils.getObjectFromCache(CITIES_CACHE_FILE);
			// A stream read is tried only in a development environment, and only when the shared
			// cache returns nothing.
			if(allCitiesList == null || allCitiesList.isEmpty()) {
				if (CoreUtils.isDvlRadEnv()) {
					refdataInputStream = RefdataUtil.getRefdataInputStream(DELTACITIES_COLLECTION_NAME, "");
					allCitiesList = (ArrayList<CityInfo> )ObjectUtil.receiveObject(refdataInputStream);
				}
			}
			if (allCitiesList != null && !allCitiesList.isEmpty()) {
				initCities(allCitiesList);
				log.info("DeltaCities: DeltaCities fetched from Server Cache - size " + allCitiesList.size());
			}
			else {
        		refreshCitiesFromLocalCache();
			}
    	}
        catch (IOException ioEx) {
          
        	// Restores allCities, tries the local cache, then rethrows the original exception; if
        	// the local read also fails, its IOException propagates instead.
        	allCities = allCitiesBackup;
        	refreshCitiesFromLocalCache();
          
        	throw ioEx;
    	}
    	finally {
    		// Closes the stream, which is non-null only when the development-environment branch
    		// opened it.
    		RefdataUtil.closeInputStream(refdataInputStream);
    	}
	 }
	 
	 public void refreshCitiesFromLocalCache() throws IOException
	 {
		if(log.isEnabledFor(DeltaLogger.DEBUG))
			log.debug("Loading from file: " + getLocalCacheFileName());

		// A null or empty result from the file leaves the current data untouched.
		ArrayList<CityInfo> allCitiesList =  (ArrayList<CityInfo> )ObjectUtil.receiveObject(getLocalCacheFileName());
		if (allCitiesList != null && !allCitiesList.isEmpty())
		{
			log.info("Retrieved from local Xml " + allCitiesList.size() + "cities" );
			initCities(allCitiesList);
		}
	 }	 
	 
	 /**
	  * Writes only allCities; the indexes are rebuilt from it when the file is read back.
	  */
	 public void updateCitiesToLocalCache() throws IOException
	 {
		ObjectUtil.sendObject(getLocalCacheFileName(),allCities);
	 }	

	 /**
	  * Orders cities by name, ignoring case; a null city name throws NullPointerException.
	  */
	 public class CityInfoComparator implements Comparator<CityInfo>
	 {
		 @Override
		 public int compare( CityInfo city1, CityInfo city2 )
		 {
			 String firstCityName = city1.getCityName();
			 String secondCityName = city2.getCityName();
		
			 return firstCityName.compareToIgnoreCase(secondCityName);
		 }
	 }
}
