/*
 * Keeps customer preference options in memory, grouped by option type code, as a lazily created
 * singleton holding one map. The map is filled from the object grid cache, the refdata stream, or
 * the local XML file, tried in that order. A load replaces the whole map with the one just read.
 * Lookups by type code return the stored list, or a new empty list when the code has no entry. A
 * main method and a JDBC loader support ad hoc checks: the loader reads the database table row by
 * row and merges each row into the current map through addCustPfrnOptionToMap.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CustPfrnOptions is a RefdataObject implementation 
 * of CUST_PFRN_OPT
 * 
 * 
 */
public class CustPfrnOptions extends AbstractRefdataObject implements RefdataObject {

	/**
	 * One option row. Its fields start as null. The option type code is its key in the outer map,
	 * and the GUI display order is kept as a string and never sorted here.
	 */
	public static class CustPfrnOption implements Serializable{


		private static final long serialVersionUID = 1L;

		private String custPfrnOptionTypCd;
		private String guiDsplyOrdNb;
		private String custPfrnOptionCd;
		private String custPfrnOptionDs;
		private String prntCustPfrnOptionTypCd;
		private String prntCustPfrnOptionCd;
		
		/**
		 * @return the custPfrnOptionTypCd
		 */
		public String getCustPfrnOptionTypCd() {
			return custPfrnOptionTypCd;
		}
		/**
		 * @param custPfrnOptionTypCd the custPfrnOptionTypCd to set
		 */
		public void setCustPfrnOptionTypCd(String custPfrnOptionTypCd) {
			this.custPfrnOptionTypCd = custPfrnOptionTypCd;
		}
		/**
		 * @return the guiDsplyOrdNb
		 */
		public String getGuiDsplyOrdNb() {
			return guiDsplyOrdNb;
		}
		/**
		 * @param guiDsplyOrdNb the guiDsplyOrdNb to set
		 */
		public void setGuiDsplyOrdNb(String guiDsplyOrdNb) {
			this.guiDsplyOrdNb = guiDsplyOrdNb;
		}
		/**
		 * @return the custPfrnOptionCd
		 */
		public String getCustPfrnOptionCd() {
			return custPfrnOptionCd;
		}
		/**
		 * @param custPfrnOptionCd the custPfrnOptionCd to set
		 */
		public void setCustPfrnOptionCd(String custPfrnOptionCd) {
			this.custPfrnOptionCd = custPfrnOptionCd;
		}
		/**
		 * @return the custPfrnOptionDs
		 */
		public String getCustPfrnOptionDs() {
			return custPfrnOptionDs;
		}
		/**
		 * @param custPfrnOptionDs the custPfrnOptionDs to set
		 */
		public void setCustPfrnOptionDs(String custPfrnOptionDs) {
			this.custPfrnOptionDs = custPfrnOptionDs;
		}
		/**
		 * @return the prntCustPfrnOptionTypCd
		 */
		public String getPrntCustPfrnOptionTypCd() {
			return prntCustPfrnOptionTypCd;
		}
		/**
		 * @param prntCustPfrnOptionTypCd the prntCustPfrnOptionTypCd to set
		 */
		public void setPrntCustPfrnOptionTypCd(String prntCustPfrnOptionTypCd) {
			this.prntCustPfrnOptionTypCd = prntCustPfrnOptionTypCd;
		}
		/**
		 * @return the prntCustPfrnOptionCd
		 */
		public String getPrntCustPfrnOptionCd() {
			return prntCustPfrnOptionCd;
		}
		/**
		 * @param prntCustPfrnOptionCd the prntCustPfrnOptionCd to set
		 */
		public void setPrntCustPfrnOptionCd(String prntCustPfrnOptionCd) {
			this.prntCustPfrnOptionCd = prntCustPfrnOptionCd;
		}
		
	}
	
	private static final DeltaLogger log = new DeltaLogger(CustPfrnOptions.class.getName());
	public static final String CUST_PFRN_OPT_COLLECTION_NAME = "CustPfrnOptions";
    /**
     * Used as the key in the object grid cache and as the base of the local cache file name.
     */
    public static final String CUST_PFRN_OPT_CACHE_FILE = "custpfrnopts";
    
    /**
     * Stays null until the first getInstance call, so refresh does nothing before then.
     */
    protected static CustPfrnOptions instance = null;
    
	/**
	 * Maps each option type code to its options. Loads replace this map as a whole. clearCache and
	 * addCustPfrnOptionToMap change it in place.
	 */
	private volatile HashMap<String, List<CustPfrnOption>> custPfrnOptionMap = new HashMap<String,List<CustPfrnOption>>();
	
    /**
     * Load errors are logged and swallowed, so construction still succeeds, with an empty map if
     * every source failed.
     */
    protected void init()
    {
       //Load up list from refdata 
        try {
            refreshCustPfrnOptionsFromRefdata();
        } catch (Exception e) {
            log.log("Exception occured refreshing from Server Side ", e);
        }
    }
    
    protected CustPfrnOptions() {
        super();
        setCollectionName(CUST_PFRN_OPT_COLLECTION_NAME);
        
        //Load up list from refdata
        this.init();
    }
    
	/**
     * Singleton factory method
     *
     */
    public static CustPfrnOptions getInstance()
    {
        // The synchronized create checks again, so two threads racing past this null check still
        // get one instance.
        if (instance == null) {
            instance = CustPfrnOptions.create();
        }     
        return instance;
    }
    
    private static synchronized CustPfrnOptions create()
    {
        if (instance == null) {
            instance = new CustPfrnOptions();
        }
        return instance;
    }
    
    public static boolean hasInstance()
    {
        return (instance != null);
    }
    
    /**
     * Reloads only an existing instance. Errors are logged and not thrown, despite the throws
     * clause.
     */
    public static void refresh() throws Exception {
        if (hasInstance()) {
            //Load up list from refdata 
            try {
                getInstance().refreshCustPfrnOptionsFromRefdata();
            } catch (Exception e) {
                log.log("Exception occured refreshing from Server Side ", e);
            }
        }
    }
    
    public static String getLocalCacheFileName() {
        // The file name is the cache directory, then "custpfrnopts", then the extension. Both the
        // local read and the local write use it.
        return RefdataUtil.getRefdataCacheDirectory() + CUST_PFRN_OPT_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
    }
    
	/**
	 * Tries the grid cache, then the refdata stream, then the local file. An IOException falls
	 * back to the local file and is then rethrown.
	 */
	public void refreshCustPfrnOptionsFromRefdata() throws IOException {
        HashMap<String, List<CustPfrnOption>> backupCustPfrnOptionsMap = new HashMap<String, List<CustPfrnOption>>();
		// Holds the map reference from the start of the call, for restoring if reading fails.
		backupCustPfrnOptionsMap = custPfrnOptionMap;
        InputStream refdataInputStream = null;
        HashMap<String, List<CustPfrnOption>> custPfrnOptionsRefdataMap = null;
        
        try {
        	
        	custPfrnOptionsRefdataMap = (HashMap<String, List<CustPfrnOption>>)RefdataCacheUtils.getObjectFromCache(CUST_PFRN_OPT_CACHE_FILE);
        	if (custPfrnOptionsRefdataMap == null || custPfrnOptionsRefdataMap.isEmpty()){
        		log.info("Data not present in object cache, trying to load from refdata.....");
            	refdataInputStream = RefdataUtil.getRefdataInputStream(CUST_PFRN_OPT_COLLECTION_NAME, "");            
            	custPfrnOptionsRefdataMap = (HashMap<String, List<CustPfrnOption>>) ObjectUtil.receiveObject(refdataInputStream);        	
			}
                 
            if (custPfrnOptionsRefdataMap != null && !custPfrnOptionsRefdataMap.isEmpty()){
            	initCustPfrnOptions(custPfrnOptionsRefdataMap);
            	
            	// This size counts option type codes, not options.
            	log.info("CustPfrnOptions: custPfrnOption fetched from Server Cache(RefdataApp) size is " + custPfrnOptionsRefdataMap.size());
            	
            } else {
                //Rollback to refresh from local cache object
                refreshCustPfrnOptionsFromLocalCache();
            }
            
        } catch (IOException ioEx) {
            // If the local read here throws as well, that exception propagates instead of ioEx.
            custPfrnOptionMap = backupCustPfrnOptionsMap;
            refreshCustPfrnOptionsFromLocalCache();
            throw ioEx;
        } finally {
            // Runs on every path, including when the grid cache supplied the data and no stream
            // was opened.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }
	
    /**
     * A null or empty map is ignored, so the current data survives an empty load. Otherwise the
     * current map is replaced by the passed map itself, not a copy.
     */
    private void initCustPfrnOptions(HashMap<String, List<CustPfrnOption>> allCustPfrnOptionsMap) {     

    	if (allCustPfrnOptionsMap != null && !allCustPfrnOptionsMap.isEmpty())
    	{
    		if (allCustPfrnOptionsMap != null && !allCustPfrnOptionsMap.isEmpty())
        	{
    			int iallCustPfrnOptionsMapSize = allCustPfrnOptionsMap.size();           
                if (log.isEnabledFor(DeltaLogger.DEBUG))
                {
                    log.debug ("Setting CustPfrnOptions cache: size= " + iallCustPfrnOptionsMapSize);
                }            
            }
	        
	       custPfrnOptionMap = allCustPfrnOptionsMap;  
    	}
    }
    
    /**
     * Only the map is emptied. Lists already handed to callers keep their entries, and lookups
     * return new empty lists until the next load.
     */
    public void clearCache()
    {   
    	custPfrnOptionMap.clear();
        
    }
    
    /**
     * A null or empty file result keeps the current map. Read failures propagate as IOException.
     */
    public void refreshCustPfrnOptionsFromLocalCache() throws IOException {
        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug ("Loading from file: " + getLocalCacheFileName());
        }
            
            HashMap<String, List<CustPfrnOption>> custPfrnOptionLocalMap = (HashMap<String, List<CustPfrnOption>>) ObjectUtil.receiveObject(getLocalCacheFileName());
            
            if (custPfrnOptionLocalMap != null && !custPfrnOptionLocalMap.isEmpty()) {
                log.info("Retrieved from local xml " + custPfrnOptionLocalMap.size() + " CustPfrnOption");
                initCustPfrnOptions(custPfrnOptionLocalMap);
                custPfrnOptionMap = custPfrnOptionLocalMap;
            }
    }
	
    /**
     * Writes the current map to the local file, which refreshCustPfrnOptionsFromLocalCache can
     * later read back.
     */
    public void updateCustPfrnOptionsToLocalCache() throws IOException {
        ObjectUtil.sendObject(getLocalCacheFileName(), custPfrnOptionMap);
    }
    

	private HashMap<String, List<CustPfrnOption>> getCustPfrnOptionMap() {
		return custPfrnOptionMap;
	}

	/**
	 * An unknown or null code gives a new empty list that is not stored in the map, so adding to
	 * it changes nothing cached. A found list is the cached list itself. For a map holding "SEATT"
	 * with two options, this returns those two and logs the size 2; "XXXXX" returns an empty list
	 * and logs nothing.
	 */
	public static List<CustPfrnOption> getCustPfrnOptionListByCustPfrnOptnTypCd(String custPfrnOptnTypCd){
		
		List<CustPfrnOption> custPfrnOptionList = getInstance().getCustPfrnOptionMap().get(custPfrnOptnTypCd);
		
		if (custPfrnOptionList == null){
			custPfrnOptionList = new ArrayList<CustPfrnOption>();
		}
		
		if (custPfrnOptionList != null && !custPfrnOptionList.isEmpty()){
			int iCustPfrnOptionListCount = 0;
			iCustPfrnOptionListCount = custPfrnOptionList.size();
			log.info("CustPfrnOptionList size for custPfrnOptnTypCd ' " + custPfrnOptnTypCd + " ' " + " is " + iCustPfrnOptionListCount);
		}
			
		return custPfrnOptionList;
	}

	/**
	 * Installs the caller's map itself as the cache. It must not be null, because lookups and
	 * clearCache call it directly.
	 */
	public void setCustPfrnOptionByCustPfrnOptnTypCd(
		HashMap<String, List<CustPfrnOption>> custPfrnOptionMap) {
		this.custPfrnOptionMap = custPfrnOptionMap;
	}
	
	/**
	 * The first lookup creates the singleton and runs the full load. Each call then logs the
	 * options of one type code, at debug level only.
	 */
	public static void main(String[] args) {

		testCustPfrnOptsListByCustPfrnOptnTypCd("ACTPR");
		testCustPfrnOptsListByCustPfrnOptnTypCd("CARTS");
		testCustPfrnOptsListByCustPfrnOptnTypCd("SEATT");
	}
	
	private static void testCustPfrnOptsListByCustPfrnOptnTypCd(String custPfrnOptnTypCd){
		
			List<CustPfrnOption> custPfrnOptionList = null;
			
			custPfrnOptionList = CustPfrnOptions.getCustPfrnOptionListByCustPfrnOptnTypCd(custPfrnOptnTypCd);
			
			if (log.isEnabledFor(DeltaLogger.DEBUG)){
				for ( int i = 0; i<custPfrnOptionList.size(); i++)
				{
					log.debug("key::" + custPfrnOptnTypCd);
					log.debug("CustPfrnOptionDs::" + custPfrnOptionList.get(i).getCustPfrnOptionDs());
					log.debug("CustPfrnOptionTypCd::" + custPfrnOptionList.get(i).getCustPfrnOptionTypCd());
					log.debug("CustPfrnOptionCd::" + custPfrnOptionList.get(i).getCustPfrnOptionCd());
					log.debug("GuiDsplyOrdNb::" + custPfrnOptionList.get(i).getGuiDsplyOrdNb());
					log.debug("PrntCustPfrnOptionCd::" + custPfrnOptionList.get(i).getPrntCustPfrnOptionCd());
					log.debug("PrntCustPfrnOptionTypCd::" + custPfrnOptionList.get(i).getPrntCustPfrnOptionTypCd());
				}
			}
	}

	/**
	 * Reads the whole CUST_PFRN_OPT table and merges each row into the singleton's current map,
	 * adding to it rather than replacing it. Any exception inside the try is discarded, and the
	 * method returns normally.
	 */
	public static void getTestAllCustPfrnOptionsFromDB() {
		
		 PreparedStatement pStmt = null;
		 ResultSet rSet = null;
		 Connection con = null;
		 
		try {
	           
		         // The Oracle driver class is loaded by name before DriverManager opens the
		         // connection. The user and password come from two GlobalProperties keys.
		         Class.forName("oracle.jdbc.driver.OracleDriver");
				 con = DriverManager.getConnection( "jdbc:oracle:thin:@dbhost.example:9425:appdb",GlobalProperties.get("custpfrnoptions.test.db.user"),GlobalProperties.get("custpfrnoptions.test.db.password"));				
	        		    
	        	 // Rows come ordered by type code, so each type's options are appended one after
	        	 // another. Within one type, they keep the order the database returns.
	        	 pStmt = con.prepareStatement("SELECT CUST_PFRN_OPT_TYP_CD, GUI_DSPLY_ORD_NB, CUST_PFRN_OPT_CD, CUST_PFRN_OPT_DS,PRNT_CUST_PFRN_OPT_TYP_CD,PRNT_CUST_PFRN_OPT_CD FROM CUST_PFRN_OPT ORDER BY CUST_PFRN_OPT_TYP_CD");
	        	 
	        	 rSet=pStmt.executeQuery();
			     while(rSet.next()){
			     
			     	 CustPfrnOption custPfrnOptions = new CustPfrnOption();
			         	 
			     	 String custPfrnOptionTypCd = rSet.getString(1);
			     	 String guiDsplyOrdNb = rSet.getString(2);
			     	 String custPfrnOptionCd = rSet.getString(3);
			     	 String custPfrnOptionDs = rSet.getString(4);
			     	 String prntCustOptionTypCd = rSet.getString(5);
			     	 String prntCustOptionCd = rSet.getString(6);
			     	 
			     	 custPfrnOptions.setCustPfrnOptionTypCd(custPfrnOptionTypCd);
			     	 custPfrnOptions.setGuiDsplyOrdNb(guiDsplyOrdNb);
			     	 custPfrnOptions.setCustPfrnOptionCd(custPfrnOptionCd);
			     	 custPfrnOptions.setPrntCustPfrnOptionCd(prntCustOptionCd);
			     	 custPfrnOptions.setCustPfrnOptionDs(custPfrnOptionDs);
			     	 custPfrnOptions.setPrntCustPfrnOptionTypCd(prntCustOptionTypCd);
			     	 
			     	 log.debug(" CustPfrnOptionTypCd : " + custPfrnOptions.getCustPfrnOptionTypCd() 
			     	 + " CustPfrnOptionCd : " 
			     	 + custPfrnOptions.getCustPfrnOptionCd()
			     	 + " added...");

			     	// Calling getInstance here builds and loads the singleton first if it does not
			     	// exist yet.
			     	getInstance().addCustPfrnOptionToMap(custPfrnOptions);
			     }		
			   
		} catch (Exception e) {
		}
		finally
		{
		 // Each close has its own try, so a resource left null by an early failure does not stop
		 // the others from closing.
		 try { rSet.close(); } catch (Exception e) { /* ignored */ }
		  try { pStmt.close(); } catch (Exception e) { /* ignored */ }
		  try { con.close(); } catch (Exception e) { /* ignored */ }
		}
	}
	
    /**
     * Copies the existing list and appends to the copy, so lists handed out earlier do not change.
     * If "ACTPR" maps to [x], adding y stores a new list [x, y], and a caller holding the old list
     * still sees [x].
     */
    private Map<String, List<CustPfrnOption>> addCustPfrnOptionToMap(CustPfrnOption custPfrnOptions) {
    	String key = custPfrnOptions.getCustPfrnOptionTypCd();
    	List<CustPfrnOption> custPfrnOptionList = new ArrayList<CustPfrnOption>();

    	if (custPfrnOptionMap.get(key) != null){
    		custPfrnOptionList.addAll(custPfrnOptionMap.get(key));
    	}
    	
    	custPfrnOptionList.add(custPfrnOptions);
    	custPfrnOptionMap.put(key, custPfrnOptionList);
    	
    	return custPfrnOptionMap;
    	
    }
}
