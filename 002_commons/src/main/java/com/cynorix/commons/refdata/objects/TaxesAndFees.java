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
 * <p/>
 * A singleton that caches up taxes and fees per tax code.
 * 
 */
public class TaxesAndFees extends AbstractRefdataObject implements RefdataObject {
    
    /**
     * One tax code with its description. Each code maps to a single entry.
     */
    public static class TaxesAndFee implements Serializable {
        
        private static final long serialVersionUID = 1L;
        
        private String taxCode;
        private String description;
        
        public String getTaxCode() {
            return taxCode;
        }
        public void setTaxCode(String argTaxCode) {
            this.taxCode = argTaxCode;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String argDescription) {
            this.description = argDescription;
        }
        
    }

    /** Refdata Logger. */
    private static final DeltaLogger log = new DeltaLogger(TaxesAndFees.class.getName());

    public static final String TAXES_AND_FEES_COLLECTION_NAME  = "TaxesAndFees";

    public static final String TAXES_AND_FEE_CACHE_FILE = "taxesandfees";

    /** Singleton instance of the cache. */
    protected static TaxesAndFees instance = null;

    
    /**
     * One entry per tax code. When the same code is loaded twice, the later row replaces the
     * earlier one here, while taxesAndFees keeps both.
     */
    private HashMap<String, TaxesAndFee> taxesAndFeesByTaxCode = new HashMap<String, TaxesAndFee>();
    private ArrayList<TaxesAndFee> taxesAndFees = new ArrayList<TaxesAndFee>();
    
    /**
     * Load failures are logged and swallowed, so getInstance() still returns an instance, possibly
     * empty.
     */
    protected void init() {
        try {
            refreshTaxesAndFeesFromRefdata();
        } catch ( Exception ioe ) {
            log.log("init: load from cache failed...", ioe);
        }
    }

    protected TaxesAndFees() {
        setCollectionName(TAXES_AND_FEES_COLLECTION_NAME);
        init();
    }

    
    /**
     * Returns the taxes and fees keyed by tax code.
     * 
     * @return the taxes and fees keyed by tax code.
     */
    private HashMap<String, TaxesAndFee> getTaxesAndFeesByTaxCode() {
        return taxesAndFeesByTaxCode;
    }


    /**
     * Adds a single TaxesAndFees to the System.
     * 
     * @param TaxesAndFee TaxesAndFee
     */
    private void addTaxFees( TaxesAndFee TaxesAndFee ) {
    	// Null rows are ignored, so neither the list nor the map holds null.
    	if ( TaxesAndFee != null ) {
    		taxesAndFees.add( TaxesAndFee );
    		
    		// also add the object to the map
            getTaxesAndFeesByTaxCode().put( TaxesAndFee.getTaxCode(), TaxesAndFee );
            
    	}
    }

    /**
     * Returns the description for a tax code.
     * 
     * @param taxCode tax code
     * 
     * @return the description, or null if none is found.
     */
    public static String getDescription( String taxCode ) {
        TaxesAndFee TaxesAndFee = null;

        // The map is never null, because it is created with the instance.
        HashMap<String, TaxesAndFee> TaxesAndFeesByAiportCodeMap = getInstance().getTaxesAndFeesByTaxCode();
        synchronized ( getInstance() ) {

	        // With an empty cache this returns null for every code. A null code is passed to
	        // HashMap.get, which returns null unless some row was loaded with a null code.
	        if ( ( TaxesAndFeesByAiportCodeMap != null ) && 
	        	 ( !TaxesAndFeesByAiportCodeMap.isEmpty() ) ) {
	        	
	        	TaxesAndFee = TaxesAndFeesByAiportCodeMap.get( taxCode );
	        	
	        }
        }

        String description = null;

        if ( TaxesAndFee != null ) {
        	description = TaxesAndFee.getDescription();
        } 

        return description;
    }

    /**
     * Returns the taxes and fees cache instance.
     * 
     * @return taxes and fees cache.
     */
    public static TaxesAndFees getInstance() {
        // Unsynchronized fast path. create() checks again under the class lock, so only one
        // instance is built.
        if (instance == null) {
            instance = create();
        }

        return instance;
    }

    /**
     * Creates single instance of taxes and fees cache.
     * 
     * @return single instance of taxes and fees cache.
     */
    private static synchronized TaxesAndFees create() {
        if (instance == null) {
            instance = new TaxesAndFees();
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
     * Refresh taxes and fees cache.
     */
    public static void refresh() {

        try {
            // Only refresh if there's a cached copy of the objects
            if (hasInstance()) {
                getInstance().refreshTaxesAndFeesFromRefdata();
            }
        } catch (Exception e) {
            log.log("Exception occured refreshing from Server Side ", e);
        }

    }

    /**
     * Removes all cache content.
     */
    public void clearCache() {
    	taxesAndFeesByTaxCode.clear();
    	taxesAndFees.clear();
    }

    /**
     * Returns local taxes and fees cache file.
     * 
     * @return local taxes and fees cache file.
     */
    public static String getLocalCacheFileName() {
        String fileName = RefdataUtil.getRefdataCacheDirectory() + 
        TAXES_AND_FEE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;

        return fileName;
    }

    /**
     * Initialize the TaxesAndFees objects, use for both local and server cache.
     * 
     * @param allTaxesAndFeesList allTaxesAndFeesList
     */
    private synchronized void initTaxesAndFees( ArrayList<TaxesAndFee> allTaxesAndFeesList ) {

    	// Null or empty input leaves the existing cache untouched.
    	if ( ( ( allTaxesAndFeesList != null ) && 
    		   ( !allTaxesAndFeesList.isEmpty() ) ) ) {
	        int  iTaxesAndFeesSize = 0;
    		if ( ( allTaxesAndFeesList != null ) && 
	    		   ( !allTaxesAndFeesList.isEmpty() ) ) {
	
	        	iTaxesAndFeesSize = allTaxesAndFeesList.size();
	
		        if ( log.isEnabledFor( DeltaLogger.DEBUG ) ) {
		            log.debug( "Setting AirPort Terminals cache: size= " + iTaxesAndFeesSize );
		        }
    		}
	        // Clearing only after input is known to be non-empty makes a reload a full replace.
	        clearCache();
	        TaxesAndFee TaxesAndFees;
	
	        for ( int i = 0; i < iTaxesAndFeesSize; i++ ) {
	        	TaxesAndFees = allTaxesAndFeesList.get( i );
	        	addTaxFees( TaxesAndFees );
	        }
    	}
    }

    /**
     * Refresh list of TaxesAndFees objects from refdata server.
     * 
     * @throws IOException          IOException
     */
    public void refreshTaxesAndFeesFromRefdata() throws IOException {

        // Local copy is used for backup and recover purpose
        ArrayList<TaxesAndFee> allTaxesAndFeesBackup = taxesAndFees;
        ArrayList<TaxesAndFee> allTaxesAndFeesList = null;

        InputStream refdataInputStream = null;
        try {
        	// Source order: grid cache, then the refdata stream under the collection name, then
        	// the local file. Each later source is tried only on a null or empty result or a failure.
        	allTaxesAndFeesList = (ArrayList<TaxesAndFee>) RefdataCacheUtils.getObjectFromCache(TAXES_AND_FEE_CACHE_FILE);
            if (allTaxesAndFeesList == null || allTaxesAndFeesList.isEmpty()) {
            	log.info("TaxesAndFees: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
            	refdataInputStream = RefdataUtil.getRefdataInputStream(TAXES_AND_FEES_COLLECTION_NAME,"");
            	allTaxesAndFeesList = (ArrayList<TaxesAndFee>) ObjectUtil.receiveObject(refdataInputStream);
            }  
            if (allTaxesAndFeesList != null && !allTaxesAndFeesList.isEmpty()) {
                initTaxesAndFees(allTaxesAndFeesList);
                log.info("TaxesAndFees: Fetched from Server Cache(RefdataApp) size is " + allTaxesAndFeesList.size());
            }  else {
                // If the local file is also empty, the previous data stays.
                refreshTaxesAndFeesFromLocalCache();
				if (taxesAndFees != null && !taxesAndFees.isEmpty()) {
					log.info("TaxesAndFees fetched from Local Cache size is " + taxesAndFees.size());
				}
            }
        }
        catch (IOException ioExcep) {
        	// On an IOException the field is reset to the list held before the call, then the
        	// exception is rethrown.
        	taxesAndFees = allTaxesAndFeesBackup;
        	refreshTaxesAndFeesFromLocalCache();
            throw ioExcep;
        } finally {
            // Closes the stream on every path. It is still null when the grid cache supplied the
            // data.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }
    
    
    /**
     * Reads the list of TaxesAndFees from local cache.
     * 
     * @throws IOException          IOException
     */
    public void refreshTaxesAndFeesFromLocalCache() throws IOException {

        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }

        // Reads the same file that updateTaxesAndFeesToLocalCache writes.
        ArrayList<TaxesAndFee> allTaxesAndFeeList = (ArrayList<TaxesAndFee>) 
        ObjectUtil.receiveObject(getLocalCacheFileName());

        if (allTaxesAndFeeList != null && !allTaxesAndFeeList.isEmpty()) {
            log.info("Retrieved from local xml " + allTaxesAndFeeList.size() 
                    + " terminals");

            initTaxesAndFees(allTaxesAndFeeList);
        }
    }

    /**
     * Update the existing TaxesAndFees list to local cache.
     * 
     * @throws IOException          IOException
     */
    public void updateTaxesAndFeesToLocalCache() throws IOException {
        ObjectUtil.sendObject(getLocalCacheFileName(), taxesAndFees);
    }

    /**
     * Writes the current TaxesAndFees list to the local cache.
     * 
     * @throws IOException          IOException
     */
    public static void updateLocalCache() throws IOException {
    	getInstance().updateTaxesAndFeesToLocalCache();
    }

}
