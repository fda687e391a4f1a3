/*
 * Keeps point-of-sale country reference data in memory as a lazily created singleton, indexed by
 * country code. Loading tries three sources in turn: the object grid cache through
 * RefdataCacheUtils, then the refdata stream for the "Countries" collection, then the local XML
 * file. The first non-empty list found goes to initCountries, which builds fresh indexes and swaps
 * them in. The static lookups read whichever index is current and return null when nothing
 * matches. updateLocalCache writes the current list back to the local file, and
 * refreshCountriesFromLocalCache can later reload it.
 */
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

public class Countries extends AbstractRefdataObject implements RefdataObject 
{
    /**
     * One point-of-sale country entry. The loaders below cast what they read to lists of this
     * type, and every index in the outer class is keyed by its country code.
     */
    public static class POSCountry implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * All four fields start as empty strings, so a getter returns "" rather than null unless a
         * setter was given null.
         */
        private String countryCode = "";
        private String countryName = "";
        private String ffCountryNm = "";
        private String posCityCode = "";
        
        public POSCountry()
        {
            super();
        }

        public String getCountryCode()
        {
            return countryCode;
        }

        public void setCountryCode(String countryCode)
        {
            this.countryCode = countryCode;
        }

        public String getCountryName()
        {
            return countryName;
        }

        public void setCountryName(String countryName)
        {
            this.countryName = countryName;
        }

        public String getFfCountryName()
        {
            return ffCountryNm;
        }

        public void setFfCountryName(String ffCountryNm)
        {
            this.ffCountryNm = ffCountryNm;
        }

        public String getPosCityCode()
        {
            return posCityCode;
        }

        public void setPosCityCode(String posCityCode)
        {
            this.posCityCode = posCityCode;
        }
  
    }
    
    private static final DeltaLogger log = new DeltaLogger(Countries.class.getName());
    /**
     * Given to the base class as the collection name, and used as the refdata stream name when the
     * grid cache has no data.
     */
    public static final String COUNTRIES_COLLECTION_NAME = "Countries";
    /**
     * Used as the key in the object grid cache and as the base of the local cache file name.
     */
    public static final String COUNTRIES_CACHE_FILE = "countries"; 
    
    /**
     * Stays null until the first getInstance call; hasInstance reads it so that refresh never
     * builds the singleton.
     */
    protected static Countries instance = null;
    
    /**
     * initCountries replaces the indexes as whole references instead of filling them in place, and
     * volatile makes each new reference visible to other threads. Each field is swapped
     * separately, so during a swap a reader can see maps from two different loads.
     */
    private volatile HashMap<String, POSCountry> posByCountryCode = new HashMap<String, POSCountry>();
    /**
     * Holds every loaded entry in load order, duplicates included. updateCountriesToLocalCache
     * writes this list.
     */
    private volatile ArrayList<POSCountry> countries = new ArrayList<POSCountry>();
    private volatile HashMap<String, String> countryNameByCountryCode = new HashMap<String, String>();
    private volatile HashMap<String, String> ffCountryNmByCountryCode = new HashMap<String, String>();
    private volatile HashMap<String, String> posCityCodeByCountryCode = new HashMap<String, String>();
    /**
     * Replaced by a new empty map on every load and cleared by clearCache.
     */
    private volatile HashMap<String, String> testPosCityCodeByCountryCode = new HashMap<String, String>();
    
    /**
     * Any exception from the load is logged and swallowed, so construction and getInstance still
     * return an instance. Its maps stay empty if every source failed.
     */
    protected void init()
    {
       //Load up list from refdata 
        try
        {
            this.refreshCountriesFromRefdata();
        }
        catch (Exception e)
        {
            log.log("Exception occured refreshing from Server Side ", e);
        }
    }
    
    /**
     * The load runs inside the constructor, so the first getInstance call blocks until all sources
     * have been tried.
     */
    protected Countries()
    {
        super();
        setCollectionName(COUNTRIES_COLLECTION_NAME);
        
        //Load up list from refdata
        this.init();
    }
    
    private HashMap<String, POSCountry> getPOSByCountryCode()
    {
        return posByCountryCode;
    }
    
    private HashMap<String, String> getCountyNameMap()
    {
        return countryNameByCountryCode;        
    }
    
    public HashMap<String, String> getFfCountryNameMap()
    {
        return ffCountryNmByCountryCode;        
    }
    
    
    public HashMap<String, String> getposCityCodeMap()
    {
        return posCityCodeByCountryCode;        
    }
    
    /**
     * Returns null when no data is loaded, when the code is unknown, or when the stored name is
     * null. With "US" loaded under name "United States", getCountryName("US") gives "United
     * States" and getCountryName("XX") gives null.
     */
    public static String getCountryName(String countryCode)
    {
        HashMap<String, POSCountry> posByCountryCodeMap = getInstance().getPOSByCountryCode();
        POSCountry posCountry = null;
        if (posByCountryCodeMap != null && !posByCountryCodeMap.isEmpty())
        {
            posCountry = posByCountryCodeMap.get(countryCode);
        }
        String countryName = null;
        if (posCountry != null)
        {
            countryName = posCountry.getCountryName();
        }
        return countryName;
    } 
    
    /**
     * Follows the same lookup path as getCountryName, reading the entry's POS city code.
     */
    public static String getPOSCityCode(String countryCode)
    {
        HashMap<String, POSCountry> posByCountryCodeMap = getInstance().getPOSByCountryCode();
        POSCountry posCountry = null;
        if (posByCountryCodeMap != null && !posByCountryCodeMap.isEmpty())
        {
            posCountry = posByCountryCodeMap.get(countryCode);
        }
        String posCode = null;
        if (posCountry != null)
        {
            posCode = posCountry.getPosCityCode();
        }
        return posCode;
    } 
    
    public static String getFfCountryName(String countryCode)
    {
        HashMap<String, POSCountry> posByCountryCodeMap = getInstance().getPOSByCountryCode();
        POSCountry posCountry = null;
        if (posByCountryCodeMap != null && !posByCountryCodeMap.isEmpty())
        {
            posCountry = posByCountryCodeMap.get(countryCode);
        }
        String ffCountryNm = null;
        if (posCountry != null)
        {
            ffCountryNm = posCountry.getFfCountryName();
        }
        return ffCountryNm;
    } 
    
    /**
     * Returns the live map, not a copy. A later refresh swaps in a new map, so the caller keeps
     * the old one, while clearCache empties the map the caller holds.
     */
    public static HashMap<String, String> getPOSCityCodeList()
    {
        return getInstance().getposCityCodeMap();
    }
    
    public static HashMap<String, String> getCountyNameList()
    {
        return getInstance().getCountyNameMap();
    }
    
    public static HashMap<String, String> getFfCountryNameList()
    {
        return getInstance().getFfCountryNameMap();
    }
    
    /**
    * Singleton factory method
    *
    */
    public static Countries getInstance()
    {
        // If two threads both see null here, create is synchronized and checks again, so only one
        // instance is built.
        if (instance == null)
        {
            instance = Countries.create();
        }     
        return instance;
    }
    
    private static synchronized Countries create()
    {
        if (instance == null)
        {
            instance = new Countries();
        }
        return instance;
    }
    
    public static boolean hasInstance()
    {
        return (instance != null);
    }
    
    /**
     * Reloads only an instance that already exists. Failures are logged and not thrown, despite
     * the throws clause.
     */
    public static void refresh() throws Exception
    {
        if (hasInstance())
        {
            //Load up list from refdata 
             try
             {
             	getInstance().refreshCountriesFromRefdata();
             }
             catch (Exception e)
             {
                 log.log("Exception occured refreshing from Server Side ", e);
             }
        }
    }
    
    /**
     * The file name is the cache directory, then "countries", then the extension. Both the local
     * read and the local write use it.
     */
    public static String getLocalCacheFileName()
    {
        return RefdataUtil.getRefdataCacheDirectory() + COUNTRIES_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
    }
    
    /**
     * Clears the current maps in place, so maps already handed out by the list accessors become
     * empty too. Lookups return null until the next load.
     */
    public void clearCache()
    {
        posByCountryCode.clear();
        countries.clear();
        countryNameByCountryCode.clear();
        ffCountryNmByCountryCode.clear();
        posCityCodeByCountryCode.clear();
        testPosCityCodeByCountryCode.clear();
        
    }
    
    /**
     * A null or empty list leaves the current data untouched. Otherwise all indexes are rebuilt
     * from the list into new maps, keeping list order, and then replace the current ones.
     */
    private synchronized void initCountries(ArrayList<POSCountry> allCountries)
    {     
        if (allCountries != null && !allCountries.isEmpty())
        {        
        	int iCountiesSize = 0;
	        if (allCountries != null && !allCountries.isEmpty())
	        {
	            iCountiesSize = allCountries.size();
	            if (log.isEnabledFor(DeltaLogger.DEBUG))
	            {
	                log.debug ("Setting Currencies cache : size= " + iCountiesSize);
	            }
	        }
	        
	        // Building into new maps lets readers keep using the old maps until the reference swap
	        // below.
	        HashMap<String, POSCountry> newPosByCountryCode = new HashMap<String, POSCountry>();
	        ArrayList<POSCountry> newCountries = new ArrayList<POSCountry>();
	        HashMap<String, String> newCountryNames = new HashMap<String, String>();
	        HashMap<String, String> newFfCountryNames = new HashMap<String, String>();
	        HashMap<String, String> newPosCityCodes = new HashMap<String, String>();
	        
	        // Null entries are skipped. For the list [US→a, null, GB→b], the new list holds two
	        // entries and each map has the keys US and GB.
	        for (int i = 0; i < iCountiesSize; i++)
	        {            
	            POSCountry country = allCountries.get(i);
	            if (country != null)
	            {
	                newCountries.add(country);
	                // A duplicate country code overwrites the earlier entry in every map, but both entries
	                // stay in the list.
	                newPosByCountryCode.put(country.getCountryCode(), country);
	                newCountryNames.put(country.getCountryCode(), country.getCountryName());
	                newFfCountryNames.put(country.getCountryCode(), country.getFfCountryName());
	                newPosCityCodes.put(country.getCountryCode(), country.getPosCityCode());
	            }
	        }
	        
	        // The swap happens only after every map is complete, so readers never see a partly
	        // built map.
	        posByCountryCode = newPosByCountryCode;
	        countries = newCountries;
	        countryNameByCountryCode = newCountryNames;
	        ffCountryNmByCountryCode = newFfCountryNames;
	        posCityCodeByCountryCode = newPosCityCodes;
	        testPosCityCodeByCountryCode = new HashMap<String, String>();
        }
    }
    
    
    /**
     * Tries the grid cache first, then the refdata stream, then the local file. An IOException
     * still triggers the local-file fallback before it is rethrown.
     */
    public void refreshCountriesFromRefdata() throws IOException
    {
        // Keeps the list reference from the start of the call so it can be restored if reading
        // fails.
        ArrayList<Countries.POSCountry> allPOSCountryBackup = countries;
        
        InputStream refdataInputStream = null;
        ArrayList<POSCountry> allPosCountryList = null;
        int iCountyListSize = 0;
        
        try
        {
   
        	// A null or empty result from the grid cache falls through to the refdata stream.
        	allPosCountryList = (ArrayList<Countries.POSCountry>)RefdataCacheUtils.getObjectFromCache(COUNTRIES_CACHE_FILE);
        	if (allPosCountryList == null || allPosCountryList.isEmpty()){
            	log.info("Countries: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                refdataInputStream = RefdataUtil.getRefdataInputStream(COUNTRIES_COLLECTION_NAME, "");
                allPosCountryList = (ArrayList<Countries.POSCountry>) ObjectUtil.receiveObject(refdataInputStream);
        	}
            
            // If both remote sources gave nothing, the local file becomes the last source. If that
            // file is empty too, the current data stays as it was.
            if (allPosCountryList != null && !allPosCountryList.isEmpty()){
            	this.initCountries(allPosCountryList);            
            	iCountyListSize = allPosCountryList.size();
            	log.info("Currencies: Fetched from Server Cache(RefdataApp) size is " + iCountyListSize);
            }
            else
            {
                //Rollback to refresh from local cache object
                this.refreshCountriesFromLocalCache();
            }
            
        }
        catch (IOException ioExcp)
        {
            // Only the list is restored. The maps are untouched because initCountries runs only
            // after a successful read. If the local read also throws, its exception propagates in
            // place of ioExcp.
            countries = allPOSCountryBackup;
            this.refreshCountriesFromLocalCache();
            throw ioExcp;
        }
        finally
        {
            // Runs on every path, including when the grid cache supplied the data and the stream
            // was never opened.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }
    
    /**
     * A null or empty file result leaves the current data in place. Read failures propagate as
     * IOException.
     */
    public void refreshCountriesFromLocalCache() throws IOException
    {
        if (log.isEnabledFor(DeltaLogger.DEBUG))
        {
            log.debug ("Loading from file: " + getLocalCacheFileName());
        }
            
        ArrayList<Countries.POSCountry> allPosCountriesList = (ArrayList<Countries.POSCountry>) ObjectUtil.receiveObject(getLocalCacheFileName());
            
        if (allPosCountriesList != null && !allPosCountriesList.isEmpty())
        {
            log.info("Retrieved from local xml " + allPosCountriesList.size() + " posCountries");
            this.initCountries(allPosCountriesList);
        }
    }
    
    /**
     * Writes the current list with its duplicates, so a later local load rebuilds the same
     * indexes.
     */
    public void updateCountriesToLocalCache() throws IOException
    {
        ObjectUtil.sendObject(getLocalCacheFileName(), countries);
    }
    
    /**
     * Creates the singleton if needed, which triggers a full load before the write.
     */
    public static void updateLocalCache() throws IOException
    {
        getInstance().updateCountriesToLocalCache();
    }
    
}
