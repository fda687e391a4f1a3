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
 * <p/>
 * A singleton that caches up tax details per tax code.
 * 
 */
public class TaxDetailsByCountry extends AbstractRefdataObject implements RefdataObject {
    
    /**
     * One tax row as cached. A tax code can appear on several rows, one per country, so rows are
     * grouped by code in the map below.
     */
    public static class TaxInfo implements Serializable {
        
        private static final long serialVersionUID = 1L;
        
        private String countryCode;
        private String countryShortName;
        private String customerFacingDescription;
        private String iataDescription;
        private String effectiveDate;
        private String expiryDate;
        private String groupTypeCode;
        private String groupTypeDescription;
        private String taxCode;
        
        
        public String getCountryCode() {
            return countryCode;
        }
        public void setCountryCode(String argCountryCode) {
            this.countryCode = argCountryCode;
        }
        public String getCountryShortName() {
            return countryShortName;
        }
        public void setCountryShortName(String argCountryShortName) {
            this.countryShortName = argCountryShortName;
        }
        public String getCustomerFacingDescription() {
            return customerFacingDescription;
        }
        public void setCustomerFacingDescription(String argCustomerFacingDescription) {
            this.customerFacingDescription = argCustomerFacingDescription;
        }
        public String getIataDescription() {
            return iataDescription;
        }
        public void setIataDescription(String argIataDescription) {
            this.iataDescription = argIataDescription;
        }
        public String getEffectiveDate() {
            return effectiveDate;
        }
        public void setEffectiveDate(String argEffectiveDate) {
            this.effectiveDate = argEffectiveDate;
        }
        public String getExpiryDate() {
            return expiryDate;
        }
        public void setExpiryDate(String argExpiryDate) {
            this.expiryDate = argExpiryDate;
        }
        
        public String getGroupTypeCode() {
            return groupTypeCode;
        }
        public void setGroupTypeCode(String argGroupTypeCode) {
            this.groupTypeCode = argGroupTypeCode;
        }
        public String getGroupTypeDescription() {
            return groupTypeDescription;
        }
        public void setGroupTypeDescription(String argGroupTypeDescription) {
            this.groupTypeDescription = argGroupTypeDescription;
        }
        public String getTaxCode() {
            return taxCode;
        }
        public void setTaxCode(String argTaxCode) {
            this.taxCode = argTaxCode;
        }
        
        
        
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

    }

    /** Refdata Logger. */
    private static final DeltaLogger log = new DeltaLogger(TaxDetailsByCountry.class.getName());

    public static final String TAX_INFO_BY_COUNTRY_COLLECTION_NAME  = "TaxInfoByCountry";

    public static final String TAX_DETAILS_BY_COUNTRY = "TaxDetailsByCountry";
    public static final String TAX_INFO_CACHE_FILE = "taxinfobycountry";

    /** Singleton instance of the cache. */
    protected static TaxDetailsByCountry instance = null;

    
    /**
     * Rows grouped by tax code, in load order. Each list holds every row that shares a code.
     */
    private HashMap<String, List<TaxInfo>> taxInfoByTaxCode = new HashMap<String, List<TaxInfo>>();
    /**
     * The flat list of every loaded row, in load order. This is the list written to the local
     * cache file.
     */
    private ArrayList<TaxInfo> taxDetailsByCountry = new ArrayList<TaxInfo>();
    
    /**
     * A failed load is logged and swallowed, so the singleton is still created with whatever the
     * maps held, possibly empty. Callers then get null from lookups instead of an exception.
     */
    protected void init() {
        try {
            refreshTaxInfoByCountryFromRefdata();
        } catch ( Exception ioe ) {
            log.log("init: load from cache failed...", ioe);
        }
    }

    /**
     * The collection name is set before init() loads data.
     */
    protected TaxDetailsByCountry() {
        setCollectionName(TAX_INFO_BY_COUNTRY_COLLECTION_NAME);
        init();
    }

    
    /**
     * Returns the tax info lists keyed by tax code.
     * 
     * @return the tax info lists keyed by tax code.
     */
    private HashMap<String, List<TaxInfo>> getTaxInfoByTaxCode() {
        return taxInfoByTaxCode;
    }


    /**
     * Adds a single TaxInfo to the System.
     * 
     * @param taxInfoObject taxInfoObject
     */
    private void addTaxInfo( TaxInfo taxInfoObject ) {
    	// Null rows are dropped, so neither the list nor the map ever holds a null element.
    	if ( taxInfoObject != null ) {
    		taxDetailsByCountry.add( taxInfoObject );
    		
    		// also add the object to the map
            if (getTaxInfoByTaxCode().get(taxInfoObject.getTaxCode() ) != null ) {
            	getTaxInfoByTaxCode().get( taxInfoObject.getTaxCode() ).add( taxInfoObject );
            } else {
            	List<TaxInfo> taxInfoObjectList = new ArrayList<TaxInfo>();
            	taxInfoObjectList.add( taxInfoObject );
            	getTaxInfoByTaxCode().put( taxInfoObject.getTaxCode(), taxInfoObjectList );
            }
    	}
    }

    /**
     * Returns the tax details for a tax code.
     * 
     * @param taxCode tax code
     * 
     * @return the tax details, or null if none are found.
     */
    public static List<TaxInfo> getTaxDetailsByCountry( String taxCode ) {
        // Returns the live list from the map, not a copy, so changes made by the caller show up in
        // the cache.
        List<TaxInfo> taxInfo = null;

        // A null code, or a code with no rows, logs and returns null rather than an empty list.
        synchronized ( getInstance() ) {
        if ( ( taxCode != null ) &&
             getInstance().getTaxInfoByTaxCode().containsKey( taxCode ) ) {

        	taxInfo = getInstance().getTaxInfoByTaxCode().get( taxCode );
        	
        } else {
            log.info( "TaxDetailsByCountry is not found for [' " + taxCode + " '] sending null: " + taxInfo );
        }        

        }
        return taxInfo;
    }

    /**
     * Returns the tax details cache instance.
     * 
     * @return tax details cache.
     */
    public static TaxDetailsByCountry getInstance() {
        // The first check is unsynchronized. create() checks again under the class lock, so only
        // one instance is built.
        if (instance == null) {
            instance = create();
        }

        return instance;
    }

    /**
     * Creates single instance of tax details cache.
     * 
     * @return single instance of tax details cache.
     */
    private static synchronized TaxDetailsByCountry create() {
        if (instance == null) {
            instance = new TaxDetailsByCountry();
        }

        return instance;
    }

    /**
     * Returns the flag of whether the singleton instance has been created.
     * 
     * @return true if our singleton instance already created. False otherwise.
     */
    public static boolean hasInstance() {
        return (instance != null);
    }

    /**
     * Refresh tax details cache.
     */
    public static void refresh() {

        try {
            // Only refresh if there's a cached copy of the objects
            if (hasInstance()) {
                getInstance().refreshTaxInfoByCountryFromRefdata();
            }
        } catch (Exception e) {
            log.log("Exception occured refreshing from Server Side ", e);
        }

    }

    /**
     * Removes all cache content.
     */
    public void clearCache() {
    	// Both structures are cleared together so the map and the flat list stay consistent.
    	getTaxInfoByTaxCode().clear();
    	taxDetailsByCountry.clear();
    }

    /**
     * Returns local tax details cache file.
     * 
     * @return local tax details cache file.
     */
    public static String getLocalCacheFileName() {
        String fileName = RefdataUtil.getRefdataCacheDirectory() + 
        TAX_INFO_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;

        return fileName;
    }

    /**
     * Initialize the TaxDetailsByCountry objects, use for both local and server cache.
     * 
     * @param allTaxesByCountryList allTaxesByCountryList
     */
    private synchronized void initTaxDetailsByCountry( ArrayList<TaxInfo> allTaxesByCountryList ) {

    	// Null or empty input returns early and leaves the current cache as it is. A failed fetch
    	// therefore never wipes loaded data.
    	if ( ( allTaxesByCountryList != null ) && ( !allTaxesByCountryList.isEmpty() ) )
    	{
	        int iTaxbyCountrySize = 0;
	
	        iTaxbyCountrySize = allTaxesByCountryList.size();
	
	        if ( log.isEnabledFor( DeltaLogger.DEBUG ) ) {
	            log.debug( "Setting Tax Details By Country cache: size= " + iTaxbyCountrySize );
	        }
	
	        // The cache is cleared only once there is data to replace it. A reload replaces the
	        // contents; it never appends.
	        clearCache();
	        TaxInfo taxInfo;
	
	        for ( int i = 0; i < iTaxbyCountrySize; i++ ) {
	            taxInfo = allTaxesByCountryList.get( i );
	            addTaxInfo( taxInfo );
	        }
    	}
    }

    /**
     * Refresh list of TaxDetailsByCountry objects from refdata server.
     * 
     * @throws IOException          IOException
     */
    public void refreshTaxInfoByCountryFromRefdata() throws IOException {

        // Local copy is used for backup and recover purpose
        ArrayList<TaxInfo> allTaxInfoByCountryBackup = taxDetailsByCountry;
        // Sources are tried in order: the object grid cache, then the refdata stream, then the
        // local file. A later source is used only when the earlier one gives null or an empty
        // list, or fails.
        ArrayList<TaxInfo> allTaxInfoByCountryList = null;
        InputStream refdataInputStream = null;
        try {
        	allTaxInfoByCountryList = (ArrayList<TaxInfo>) RefdataCacheUtils.getObjectFromCache(TAX_INFO_CACHE_FILE); 
            if (allTaxInfoByCountryList == null || allTaxInfoByCountryList.isEmpty()) {
                log.info("TaxesInfoByCountry: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                refdataInputStream = RefdataUtil.getRefdataInputStream(TAX_DETAILS_BY_COUNTRY,"");
                allTaxInfoByCountryList = (ArrayList<TaxInfo>) ObjectUtil.receiveObject(refdataInputStream);
            }
            if (allTaxInfoByCountryList != null && !allTaxInfoByCountryList.isEmpty()) {
                initTaxDetailsByCountry(allTaxInfoByCountryList);
                log.info("TaxesInfoByCountry: Fetched from Server Cache(RefdataApp) size is " + allTaxInfoByCountryList.size());
            } else {
                // load from local cache
                refreshTaxByCountryListFromLocalCache();
                // If the local file is also missing or empty, the previous contents stay in place.
                if (taxDetailsByCountry != null  && !taxDetailsByCountry.isEmpty()) {
                    log.info("TaxesInfoByCountry fetched from Local Cache size is " + taxDetailsByCountry.size());
                }
            }
        } catch (IOException ioExcep) {
            // On an IOException the field is pointed back at the list it held before the refresh,
            // and the exception is rethrown to the caller.
            taxDetailsByCountry = allTaxInfoByCountryBackup;
            refreshTaxByCountryListFromLocalCache();
            throw ioExcep;
        } finally {
            // Runs on every path. The stream is still null when the grid cache answered.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }
    
    
    /**
     * Reads the list of TaxDetailsByCountry from local cache.
     * 
     * @throws IOException          IOException
     */
    public void refreshTaxByCountryListFromLocalCache() throws IOException {

        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }

        // Reads the list from the same file that updateTaxByCountryToLocalCache writes.
        ArrayList<TaxInfo> allTaxesAndFeeList = (ArrayList<TaxInfo>) 
        ObjectUtil.receiveObject(getLocalCacheFileName());

        if (allTaxesAndFeeList != null && !allTaxesAndFeeList.isEmpty()) {
            log.info("Retrieved from local xml " + allTaxesAndFeeList.size() 
                    + " terminals");

            initTaxDetailsByCountry(allTaxesAndFeeList);
        }
    }

    /**
     * Update the existing TaxDetailsByCountry list to local cache.
     * 
     * @throws IOException          IOException
     */
    public void updateTaxByCountryToLocalCache() throws IOException {
        // Writes the current flat list, not the map. Reloading rebuilds the map from this list.
        ObjectUtil.sendObject(getLocalCacheFileName(), taxDetailsByCountry);
    }

    /**
     * Writes the current TaxDetailsByCountry list to the local cache.
     * 
     * @throws IOException          IOException
     */
    public static void updateLocalCache() throws IOException {
        getInstance().updateTaxByCountryToLocalCache();
    }

}
