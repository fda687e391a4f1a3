package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Singleton object, cache the data in application.
 * 
 */
public class TrvlCustAcct extends AbstractRefdataObject implements RefdataObject {
    /** Refdata Logger. */
    private static final DeltaLogger log = new DeltaLogger(TrvlCustAcct.class.getName());

    public static final String TRVL_CUST_ACCT_COLLECTION_NAME  = "TrvlCustAcct";

    /** Singleton instance of the cache. */
    protected static TrvlCustAcct instance = new TrvlCustAcct();

    public static final String TRVL_CUST_TYPE_CACHE_FILE = "trvlcustacct";

    /**
     * One travel customer account row from reference data.
     */
    public static class TrvlCust implements Serializable {
        private static final long serialVersionUID = 1L;
        
        private String trvlCustAcctId;
        private String trvlAcctTypCd;
        private String acctTradeNm;
        private String secureRateId;
        private String deletedInd;
        private String salesRepEmpNbr;
		public String getTrvlCustAcctId() {
			return trvlCustAcctId;
		}
		public void setTrvlCustAcctId(String argTrvlCustAcctId) {
			this.trvlCustAcctId = argTrvlCustAcctId;
		}
		public String getTrvlAcctTypCd() {
			return trvlAcctTypCd;
		}
		public void setTrvlAcctTypCd(String argTrvlAcctTypCd) {
			this.trvlAcctTypCd = argTrvlAcctTypCd;
		}
		public String getAcctTradeNm() {
			return acctTradeNm;
		}
		public void setAcctTradeNm(String argAcctTradeNe) {
			this.acctTradeNm = argAcctTradeNe;
		}
		public String getSecureRateId() {
			return secureRateId;
		}
		public void setSecureRateId(String argSecureRateId) {
			this.secureRateId = argSecureRateId;
		}
		public String getDeletedInd() {
			return deletedInd;
		}
		public void setDeletedInd(String argDeletedInd) {
			this.deletedInd = argDeletedInd;
		}
		public String getSalesRepEmpNbr() {
			return salesRepEmpNbr;
		}
		public void setSalesRepEmpNbr( String argSalesRepEmpNbr ) {
			this.salesRepEmpNbr = argSalesRepEmpNbr;
		}
        
        
    }

    // Must be initialized before the static block below, which fills it
    private static volatile List<TrvlCust> allTrvlCustAcctList = new ArrayList<TrvlCust>();

    
    static {
        // Loads data during class loading. Failures are logged and swallowed, so the class still
        // loads, with an empty list if every source failed.
        instance.setCollectionName(TRVL_CUST_ACCT_COLLECTION_NAME);
        try {
            init();
        } catch (Exception e) {
            log.error("static init: load from cache failed..." + e.getLocalizedMessage());
        }
    }
    
    
    /**
     * Inits the singleton objects map cached up in local.
     * 
     * @throws Exception exception
     */
    public static void init() throws Exception {
        refresh();
    }

    protected TrvlCustAcct() {
    }

    /**
     * Public access to the singleton instance.
     * 
     * @return instance.
     */
    public static TrvlCustAcct getInstance() {
        return instance;
    }

    /**
     * Returns the cached list of TrvlCust objects.
     * 
     * @return cache
     */
    public static List<TrvlCust> getAllTrvlCustAcctList() {
        // Returns the live list. A refresh swaps in a new list object, so a reference held by a
        // caller can become stale.
        return allTrvlCustAcctList;
    }
    
    /**
     * Refresh the local cache from central repository in refdataApp, if not existed, will load from local backup.
     * 
     * @throws Exception exception
     */
    public static void refresh() throws Exception {
        try {
            // If the refdata load throws, the local file is tried next. An exception from the
            // local file is rethrown.
            getInstance().refreshTrvlCustAcctFromRefdata();
        } catch (Exception e) {
            log.error("TrvlCustAcct:Exception occured refreshing from Server Side cache: " + e.getMessage());
            try {
                // Refresh from Local Cache
                getInstance().refreshTrvlCustAcctLocalCache();
            } catch (Exception e1) {
                log.error("TrvlCustAcct:Exception occured refreshing from local cache: " + e1.getMessage());
                throw e1;
            }
        }
    }

    /**
     * Return the local cache file name.
     * 
     * @return local cache file name.
     */
    public static String getLocalCacheFileName() {
        return RefdataUtil.getRefdataCacheDirectory() + TRVL_CUST_TYPE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
    }

    /**
     * Refresh TrvlCustAcct objects from the central repository in refdataApp.
     * 
     * @throws IOException Exception
     */
    public void refreshTrvlCustAcctFromRefdata() throws IOException {
        // Local copy is used for backup and recover purpose
        List<TrvlCust> allTrvlCustAcctBackup = allTrvlCustAcctList;
        // Readers keep the old list until a complete new list is ready. The old list object is
        // left untouched and kept as the backup.
        InputStream refdataInputStream = null;
        ArrayList<TrvlCust> allRefreshedTrvlCustAccList = null;
        int iTrvlCustAcctSize = 0;
        try {
        	allRefreshedTrvlCustAccList = (ArrayList<TrvlCust>) RefdataCacheUtils.getObjectFromCache(TRVL_CUST_TYPE_CACHE_FILE); 
            if (allRefreshedTrvlCustAccList == null || allRefreshedTrvlCustAccList.isEmpty()) { 
                log.info("TrvlCustAcct: Fetched from Object Grid cache size is 'null' so loading from RefdataApp"); 
        	    refdataInputStream = RefdataUtil.getRefdataInputStream(TRVL_CUST_ACCT_COLLECTION_NAME,"");
                allRefreshedTrvlCustAccList = (ArrayList<TrvlCust>) ObjectUtil.receiveObject(refdataInputStream);
            }
            if (allRefreshedTrvlCustAccList != null && !allRefreshedTrvlCustAccList.isEmpty()) {
                initRefreshedTrvlCustAcct(allRefreshedTrvlCustAccList);
                iTrvlCustAcctSize = allRefreshedTrvlCustAccList.size();
            }
            // A null or empty result from both the grid cache and refdata falls back to the local
            // file.
            if (iTrvlCustAcctSize > 0) {
                log.info("TrvlCustAcctList: from refdata size " + iTrvlCustAcctSize);
            } else {
                refreshTrvlCustAcctLocalCache();
            }
        } catch (IOException ioe) {
            // On an IOException the previous list object is restored, then the exception is
            // rethrown so refresh() can try the local file.
            allTrvlCustAcctList = allTrvlCustAcctBackup;
            throw ioe;
        } finally {
            RefdataUtil.closeInputStream(refdataInputStream);
        } 
    }

    /**
     * Initialize the refreshed TrvlCustAcct objects, use for both local and server cache.
     * 
     * @param refreshedTrvlCustAcctList refreshedTrvlCustAcctList
     */
    private void initRefreshedTrvlCustAcct(ArrayList<TrvlCust> 
    refreshedTrvlCustAcctList) {
        if ((refreshedTrvlCustAcctList != null) && 
                (!refreshedTrvlCustAcctList.isEmpty())) {
            int iTrvlCustAcctSize = 0;
            if ((refreshedTrvlCustAcctList != null) && 
                    (!refreshedTrvlCustAcctList.isEmpty())) {
                iTrvlCustAcctSize = refreshedTrvlCustAcctList.size();
                if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                    log.debug( "Setting TrvlCustAcct cache: size= " +
                            iTrvlCustAcctSize);
                }
            }
            // A new list is built and swapped in once complete, so the backup is kept and readers
            // never see a partly filled list.
            List<TrvlCust> newTrvlCustAcctList = new ArrayList<TrvlCust>();
            TrvlCust trvlCustAcct;
            for (int iTrvlCustCnt = 0; iTrvlCustCnt < iTrvlCustAcctSize; iTrvlCustCnt++) {
                trvlCustAcct = refreshedTrvlCustAcctList.get(iTrvlCustCnt);
                // TrvlCust does not override equals, so this skips only the same object added
                // twice. Separate rows with equal fields are all kept.
                if (trvlCustAcct != null && !newTrvlCustAcctList.contains(trvlCustAcct)) {
                    newTrvlCustAcctList.add(trvlCustAcct);
                }
            }
            allTrvlCustAcctList = newTrvlCustAcctList;
        }
    }

    /**
     * Reads the list of TrvlCustAcct from local cache.
     * 
     * @throws IOException IOException
     */
    public void refreshTrvlCustAcctLocalCache() throws IOException {
        ArrayList<TrvlCust> trvlCustList = null;
        // The list is replaced only by a file that holds accounts. If the file is missing or
        // empty, the accounts loaded before are kept.
        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }
        trvlCustList = (ArrayList<TrvlCust>) ObjectUtil.receiveObject(getLocalCacheFileName());
        if (trvlCustList != null && !trvlCustList.isEmpty()) {
            initRefreshedTrvlCustAcct(trvlCustList);
            log.info("Retrieved from local xml " + trvlCustList.size() + " trvlCustAcct");
        }
    }

}
