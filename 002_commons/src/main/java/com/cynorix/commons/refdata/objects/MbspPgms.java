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

import org.apache.log4j.Level;

/**
 * The Class MbspPgms.
 */
public class MbspPgms extends AbstractRefdataObject implements RefdataObject {

    /**
     * The Class MbspPgm.
     */
    public static class MbspPgm implements Serializable {
        private static final long serialVersionUID = 1L;
        private String mbspPgmTypCd;
        private String mbspPgmCd;
        private String mbspPgmNm;
        private String mbspPgmSpnrgOrgCd;
        private String mbspPgmSpnrgOrgNm;

        /**
         * Gets the mbsp pgm typ cd.
         *
         * @return the mbsp pgm typ cd
         */
        public String getMbspPgmTypCd() {
            return mbspPgmTypCd;
        }

        /**
         * Sets the mbsp pgm typ cd.
         *
         * @param mbspPgmTypCd the new mbsp pgm typ cd
         */
        public void setMbspPgmTypCd(String mbspPgmTypCd) {
            this.mbspPgmTypCd = mbspPgmTypCd;
        }

        /**
         * Gets the mbsp pgm cd.
         *
         * @return the mbsp pgm cd
         */
        public String getMbspPgmCd() {
            return mbspPgmCd;
        }

        /**
         * Sets the mbsp pgm cd.
         *
         * @param mbspPgmCd the new mbsp pgm cd
         */
        public void setMbspPgmCd(String mbspPgmCd) {
            this.mbspPgmCd = mbspPgmCd;
        }

        /**
         * Gets the mbsp pgm nm.
         *
         * @return the mbsp pgm nm
         */
        public String getMbspPgmNm() {
            return mbspPgmNm;
        }

        /**
         * Sets the mbsp pgm nm.
         *
         * @param mbspPgmNm the new mbsp pgm nm
         */
        public void setMbspPgmNm(String mbspPgmNm) {
            this.mbspPgmNm = mbspPgmNm;
        }

        /**
         * Gets the mbsp pgm spnrg org cd.
         *
         * @return the mbsp pgm spnrg org cd
         */
        public String getMbspPgmSpnrgOrgCd() {
            return mbspPgmSpnrgOrgCd;
        }

        /**
         * Sets the mbsp pgm spnrg org cd.
         *
         * @param mbspPgmSpnrgOrgCd the new mbsp pgm spnrg org cd
         */
        public void setMbspPgmSpnrgOrgCd(String mbspPgmSpnrgOrgCd) {
            this.mbspPgmSpnrgOrgCd = mbspPgmSpnrgOrgCd;
        }

        /**
         * Gets the mbsp pgm spnrg org nm.
         *
         * @return the mbsp pgm spnrg org nm
         */
        public String getMbspPgmSpnrgOrgNm() {
            return mbspPgmSpnrgOrgNm;
        }

        /**
         * Sets the mbsp pgm spnrg org nm.
         *
         * @param mbspPgmSpnrgOrgNm the new mbsp pgm spnrg org nm
         */
        public void setMbspPgmSpnrgOrgNm(String mbspPgmSpnrgOrgNm) {
            this.mbspPgmSpnrgOrgNm = mbspPgmSpnrgOrgNm;
        }
    }

    private static final DeltaLogger logger = new DeltaLogger(MbspPgms.class.getName());
    /**
     * The Collection Name
     */
    public static final String MBSP_PGM_COLLECTION_NAME = "MbspPgms";
    /**
     * The Cache File Name, stored under the refdata cache directory
     */
    public static final String MBSP_PGM_CACHE_FILE = "mbsppgms";
    /**
     * Instance Reference
     */
    protected static MbspPgms instance = null;

    /**
     * Keyed by program type code. Each value holds all programs of that type.
     */
    private volatile HashMap<String, List<MbspPgm>> mbspPgmsMap;

    /**
     * Loads the programs from refdata; failures are logged.
     */
    protected void init() {
        try {
            refreshMbspPgmsFromRefdata();
        }
        catch (Exception e) {
            logger.log("Exception occured refreshing from Server Side ", e);			
        }
    }
    
    /**
     * Constructor
     */
    protected MbspPgms() {
        // Created before init() so clearCache() and lookups never hit a null map, even if the load
        // fails.
        mbspPgmsMap = new HashMap<String, List<MbspPgm>>();
        setCollectionName(MBSP_PGM_COLLECTION_NAME);
        init();
    }

    /**
     * Gets the mbsp pgm hash Map by mbsp pgm typ cd.
     *
     * @return the mbsp pgm by mbsp pgm typ cd
     */
    private HashMap<String, List<MbspPgm>> getMbspPgmByMbspPgmTypCd() {
        return mbspPgmsMap;
    }

    /**
     * Sets the mbsp pgm hash Map by mbspPgmTypCd.
     *
     * @param mbspPgmMap the new mbsp pgm by mbsp pgm typ cd
     */
    public void setMbspPgmByMbspPgmTypCd(HashMap<String, List<MbspPgm>> mbspPgmMap) {
        this.mbspPgmsMap = mbspPgmMap;
    }

    /**
     * Return the Singleton Instance
     *
     * @return MbspPgms
     */
    public static MbspPgms getInstance() 
    {
        // Lazy, with an unsynchronized check. create() locks and re-checks, so only one instance
        // is constructed.
        if(instance == null)
        {
            instance =  create();
        }
        return instance;
    }

    /**
     * Synchronized on the class. The second null check stops two threads that both passed the fast
     * path from building two instances.
     */
    private static synchronized MbspPgms create() 
    {
        if (instance == null) 
        {
            instance = new MbspPgms();
        }
        return instance;
    }

    /**
     * Checks for instance.
     *
     * @return true, if successful
     */
    public static boolean hasInstance() {
        // False until getInstance() is first called, so refresh() does nothing before then.
        return instance != null;
    }


    /**
     * 1 - First call refresh() from refdata cache
     * 2 - If this fails, then use the local cache as an alternative
     * 3 - If there is no local cache, then the app will leave as is!
     *
     * @throws Exception
     */
    public static void refresh() throws Exception {
        // All exceptions are swallowed, so callers cannot tell whether the refresh worked.
        try 
        {
            if (hasInstance()) {
                getInstance().refreshMbspPgmsFromRefdata();
            }

        }
        catch (Exception e) {
        }		
    }

    /**
     * Clear cache.
     */
    public void clearCache() {
        // Clears the map object that is live at the time of the call. Callers holding lists from
        // it keep their list contents.
        mbspPgmsMap.clear();
    }

    /**
     * Returns the path of the local cache file for the mbsp pgms.
     *
     * @return the file name to local cache
     */
    public static String getLocalCacheFileName() {
        String fileName = null;
        fileName = RefdataUtil.getRefdataCacheDirectory() + MbspPgms.MBSP_PGM_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
        return fileName;
    }

    /**
     * Logs the size of the new mbspPgms data.
     *
     * @param allMbspPgmsMap the allMbspPgmsMap
     */

    private void initMbspPgms(HashMap<String, List<MbspPgm>> allMbspPgmsMap) {
        // An empty or null source never clears existing data, so later fallbacks still apply.
        if(allMbspPgmsMap == null || allMbspPgmsMap.isEmpty()) {
            return;
        }
        int iAllMbspPgmsMapSize = 0;
        if (allMbspPgmsMap != null && !(allMbspPgmsMap.isEmpty())) {
            iAllMbspPgmsMapSize = allMbspPgmsMap.size();
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("Setting MbspPgms cache: size= " + iAllMbspPgmsMapSize);
            }

        }
        // Leaves the current map untouched. The caller must then assign the new map, as both
        // refresh paths do right after this call.
    }
    /**
     * 1 - First call refresh() from refdata cache (Object Grid)
     * 2 - If this fails, then use the Server cache as an alternative
     * 3 - If there is no Server cache, then use the local cache as an alternative
     * 4 - If there is no local cache, then the app will leave as is!
     *
     * @throws IOException 
     */
    public void refreshMbspPgmsFromRefdata() throws IOException {
        // The new HashMap is replaced on the next line. The backup is just a reference to the
        // current map.
        HashMap<String, List<MbspPgm>> backupMbspPgmMap = new HashMap<String, List<MbspPgm>>();
        // Only a reference is kept, not a copy. The refresh replaces the map without emptying
        // this object, so a restore brings back the previous contents.
        backupMbspPgmMap = mbspPgmsMap;
        InputStream refdataInputStream = null;
        Object refdataObj = null;

        HashMap<String, List<MbspPgm>> mbspPgmsRefdataMap = null;    	
        int iMbspMapSize = 0;

        try 
        {
            refdataObj = RefdataCacheUtils.getObjectFromCache(MBSP_PGM_CACHE_FILE);
            if(refdataObj != null){
                // Unchecked cast. A map with other key or value types fails later, at use, rather
                // than here.
                mbspPgmsRefdataMap = (HashMap<String, List<MbspPgm>>) refdataObj;
            }
            // An empty grid result is treated like a missing one and falls through to the refdata
            // service.
            if ((mbspPgmsRefdataMap == null || mbspPgmsRefdataMap.isEmpty())) {
                logger.info("MbspPgms: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                refdataInputStream = RefdataUtil.getRefdataInputStream(MBSP_PGM_COLLECTION_NAME, "");
                refdataObj = ObjectUtil.receiveObject(refdataInputStream);
                mbspPgmsRefdataMap = (HashMap<String, List<MbspPgm>>) refdataObj;
            }

            if(mbspPgmsRefdataMap != null && !mbspPgmsRefdataMap.isEmpty()){
                initMbspPgms(mbspPgmsRefdataMap);

                iMbspMapSize = mbspPgmsRefdataMap.size();
                logger.info("MbspPgms: fetched from Server Cache(RefdataApp) size is " + iMbspMapSize);

                // Assigned after initMbspPgms, which leaves the old map object untouched.
                this.mbspPgmsMap = mbspPgmsRefdataMap;
            }
            else {
                refreshMbspPgmsFromLocalCache();		
            }

        }
        catch (IOException ioExceptn) {
            // Only IOException triggers a restore. A bad cast, ClassCastException, propagates
            // without it.
            mbspPgmsMap = backupMbspPgmMap;
            refreshMbspPgmsFromLocalCache();
            throw ioExceptn;
        }
        finally
        {
            RefdataUtil.closeInputStream(refdataInputStream);
        }

    }



    /**
     * Gets the mbsp pgm list by mbsp pgm typ cd.
     *
     * @param mbspPgmTypCd the mbsp pgm typ cd
     * @return the mbsp pgm list by mbsp pgm typ cd
     */

    public static List<MbspPgm> getMbspPgmListByMbspPgmTypCd(String mbspPgmTypCd) {

        // Any unknown type code, or null, gives an empty list rather than null.
        List<MbspPgm> mbspPgmList = getInstance().getMbspPgmByMbspPgmTypCd().get(mbspPgmTypCd);

        if(mbspPgmList == null)
        {
            // The new empty list is not stored in the map, so adding to it has no effect on the
            // cache.
            mbspPgmList =  new ArrayList<MbspPgms.MbspPgm>();
        }
        
        logger.info("MbspPgmList size for mbspPgmTypCd ' " + mbspPgmTypCd + " ' is " + mbspPgmList.size());
        return mbspPgmList;
    }


    /**
     * Refresh mbsp pgms from local cache.
     *
     * @throws IOException the IO exception
     */
    public void refreshMbspPgmsFromLocalCache() throws IOException {

        Object refdataObj = null;
        HashMap<String, List<MbspPgm>> mbspPgmsLocalMap = null;


        if (logger.isEnabledFor(DeltaLogger.DEBUG))
            logger.debug("Loading from file: " + getLocalCacheFileName() );
        refdataObj = ObjectUtil.receiveObject(getLocalCacheFileName());	

        // Unchecked cast. A non-map file content throws ClassCastException here.
        mbspPgmsLocalMap = (HashMap<String, List<MbspPgm>>) refdataObj;

        // A null or empty file leaves current data unchanged.
        if(mbspPgmsLocalMap != null && !mbspPgmsLocalMap.isEmpty()){
            logger.info("Retrieved from local xml " +  mbspPgmsLocalMap.size() + " MbspPgms");	
            initMbspPgms(mbspPgmsLocalMap);
            this.mbspPgmsMap = mbspPgmsLocalMap;
        }
    }

    /**
     * Update mbsp pgms to local cache.
     *
     * @throws IOException the IO exception
     */
    public void updateMbspPgmsToLocalCache() throws IOException {

        // Writes the whole live map, keyed by type code.
        ObjectUtil.sendObject(getLocalCacheFileName(), mbspPgmsMap);
    }

    /**
     * Update local cache.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static void updateLocalCache() throws IOException 
    {
        getInstance().updateMbspPgmsToLocalCache();
    }

    /**
     * The main method
     */
    public static void main(String[] args) {

        testMbspPgmsListByMbspPgmTypCd("OTH");
        testMbspPgmsListByMbspPgmTypCd("CAR");
        testMbspPgmsListByMbspPgmTypCd("HTL");
    }

    private static void testMbspPgmsListByMbspPgmTypCd(String mbspPgmTypCd)
    {  
        List<MbspPgm> mbspPgmList = getMbspPgmListByMbspPgmTypCd(mbspPgmTypCd);

        if (logger.isEnabledFor(Level.DEBUG)) {
            for(int i=0; i<mbspPgmList.size(); i++) {
                logger.debug("key::"+ mbspPgmTypCd);
                logger.debug("MbspPgmCd::"+ mbspPgmList.get(i).getMbspPgmCd());
                logger.debug("MbspPgmNm::"+ mbspPgmList.get(i).getMbspPgmNm());
                logger.debug("MbspPgmSpnrgOrgCd::"+ mbspPgmList.get(i).getMbspPgmSpnrgOrgCd());
                logger.debug("MbspPgmSpnrgOrgNm::"+ mbspPgmList.get(i).getMbspPgmSpnrgOrgNm());
                logger.debug("MbspPgmTypCd::"+ mbspPgmList.get(i).getMbspPgmTypCd());
            }
        }
    }

    /**
     * Use to test the cache data with database
     */
    public static void getTestAllMbspPgmsFromDB() {
        Connection con = null;
        PreparedStatement pStmt = null;
        ResultSet rSet = null;
        try{
            // Register the Oracle Driver
            Class.forName("oracle.jdbc.driver.OracleDriver");
            // The account is read from the global properties. This method is only for manual checks
            // against the database.
            String donm = "jdbc:oracle:thin:@dbhost.example:9425:polod01";
            String username = GlobalProperties.get("mbsppgms.test.db.user");
            String password = GlobalProperties.get("mbsppgms.test.db.password");
            con = DriverManager.getConnection(donm, username, password);

            // Select all of the mbsp pgms
            pStmt = con.prepareStatement("SELECT MBSP_PGM_TYP_CD,MBSP_PGM_CD,MBSP_PGM_NM,MBSP_PGM_SPNRG_ORG_CD,MBSP_PGM_SPNRG_ORG_NM FROM MBSP_PGM ORDER BY MBSP_PGM_CD");
            rSet = pStmt.executeQuery();

            MbspPgm mbspPgm ;

            // Construct a new Refdata objects and add to the instance	
            while (rSet.next()) {
                mbspPgm = new MbspPgm();
                String mbsp_pgm_typ_cd = rSet.getString(1);
                String mbsp_pgm_cd = rSet.getString(2);
                String mbsp_pgm_nm = rSet.getString(3);
                String mbsp_pgm_spnrg_org_cd = rSet.getString(4);
                String mbsp_pgm_spnrg_org_nm = rSet.getString(5);

                mbspPgm.setMbspPgmTypCd(mbsp_pgm_typ_cd);
                mbspPgm.setMbspPgmCd(mbsp_pgm_cd);
                mbspPgm.setMbspPgmNm(mbsp_pgm_nm);
                mbspPgm.setMbspPgmSpnrgOrgCd(mbsp_pgm_spnrg_org_cd);
                mbspPgm.setMbspPgmSpnrgOrgNm(mbsp_pgm_spnrg_org_nm);

                logger.debug(" MbspPgm_typ_cd : " + mbspPgm.getMbspPgmTypCd() + " MbspPgmNm : " + mbspPgm.getMbspPgmNm() + " added...");

                // Appends to the live map, so running this twice adds duplicate entries.
                getInstance().addMbspPgmsToMap(mbspPgm);
            }
        } 
        catch (Exception e) {
        }     	
        finally {
            try {
                // These closes run even when open failed. Null references throw here and are
                // ignored.
                rSet.close();
            } catch (Exception ignore) {
            }
            try {
                pStmt.close();
            } catch (Exception ignore) {
            }
            try {
                con.close();
            } catch (Exception ignore) {
            }
        }
    }

    private Map<String, List<MbspPgm>> addMbspPgmsToMap(MbspPgm mbspPgm){
        
        if(mbspPgm == null) {
            return null;
        }
        
        // A null type code is a valid HashMap key, so such programs are grouped under null.
        String key = mbspPgm.getMbspPgmTypCd();
        // Builds a new list each time, so lists already handed out by getMbspPgmListByMbspPgmTypCd
        // are not changed.
        List<MbspPgm> mbspPgmList = new ArrayList<MbspPgm>();
        
        if(mbspPgmsMap.get(key) != null){
            mbspPgmList.addAll(mbspPgmsMap.get(key));
        }

        mbspPgmList.add(mbspPgm);
        mbspPgmsMap.put(key, mbspPgmList);
        return mbspPgmsMap;
    }
}
