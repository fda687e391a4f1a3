/*
 * Keeps frequent flyer program records in memory, as a list and as a map from program code to
 * record, for lookup by code. The first getInstance call builds the single instance, and its
 * constructor runs the full load. A load tries the refdata cache first, then the refdata input
 * stream, then a local serialized file, and the first non-empty result replaces both structures.
 * The static lookups all go through getInstance, so the first lookup blocks on that load.
 * updateLocalCache writes the current list to the local file, which later loads can fall back to.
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

/**
 * Singleton to enable loading the Frequent Flyer Program Collection into
 * memory.
 */
public class FrequentFlyerPrograms extends AbstractRefdataObject implements RefdataObject {

    /**
     * Holds an airline name, a Frequent Flyer Program code and a program name.
     */
	 public static class FrequentFlyerProgram implements Serializable {
		private static final long serialVersionUID = 1L;
        /**
         * All three fields start as empty strings, so the getters return "" rather than null
         * unless a setter was given null.
         */
        private String airlineName = "";
        private String programCode = "";
        private String programName = "";

        /**
         * 
         * @return airlineName
         */
        public String getAirlineName() {
            return airlineName;
        }

        /** 
         * @param airlineName
         */
        public void setAirlineName(String airlineName) {
            this.airlineName = airlineName;
        }

        /**
         * 
         * @return programCode
         */
        public String getProgramCode() {
            return programCode;
        }

        /**
         * @param programCode
         */
        public void setProgramCode(String programCode) {
            this.programCode = programCode;
        }

		/**
         * 
         * @return programName
         */
        public String getProgramName() {
			return programName;
		}


		/**
		 * @param programName
		 */
		public void setProgramName(String programName) {
			this.programName = programName;
		}


	
    }

	private static final DeltaLogger log = new DeltaLogger(FrequentFlyerPrograms.class
			.getName());

    /**
     * This name is also the key passed to RefdataUtil when the input stream is opened during a
     * refresh.
     */
    public static final String FREQUENT_FLYER_PROGRAMS_COLLECTION_NAME = "FrequentFlyerPrograms";

    /**
     * This key is used for the refdata cache lookup and as the base name of the local file in
     * getLocalCacheFileName.
     */
    public static final String FREQUENT_FLYER_PROGRAMS_CACHE_FILE = "frequentflyerprograms";

    /**
     * Stays null until the first getInstance call; hasInstance reads it so that refresh does not
     * trigger a first load.
     */
    protected static FrequentFlyerPrograms instance = null;


    /**
     * A load replaces this reference as a whole, while clearCache empties it in place.
     */
    private volatile ArrayList<FrequentFlyerProgram> frequentFlyerProgramsList = new ArrayList<FrequentFlyerProgram>();

    public ArrayList<FrequentFlyerProgram> getFrequentFlyerProgramsList() {
		// Returns the field itself, so a later clearCache or reload is seen by, or hidden from,
		// the caller depending on which of the two happened.
		return frequentFlyerProgramsList;
	}

    /**
     * Keyed by program code; when two records share a code, the later one in load order is the one
     * kept here.
     */
    private volatile HashMap<String,
            FrequentFlyerProgram> FFPDetailsByProgramCode = new HashMap<String, FrequentFlyerProgram>();

    /**
	 * 
	 * @return FFPDetailsByProgramCode
	 */
    public HashMap<String, FrequentFlyerProgram> getFFPDetailsByProgramCode() {
		return FFPDetailsByProgramCode;
	}

    /**
	 * 
	 * @param detailsByProgramCode
	 */
    public void setFFPDetailsByProgramCode(
			HashMap<String, FrequentFlyerProgram> detailsByProgramCode) {
		// Replaces only the map, so afterwards the map and frequentFlyerProgramsList can hold
		// different records.
		FFPDetailsByProgramCode = detailsByProgramCode;
	}

	/**
	 * Load failures are logged and not thrown, so the constructor always completes, and the
	 * instance may hold no data.
	 */
	protected void init() {
        try {
            refreshFrequentFlyerProgramsFromRefdata();
        } catch (Exception e) {
            log.log("Exception occured refreshing from Server Side ", e);
        }
    }

    protected FrequentFlyerPrograms() {
        setCollectionName(FrequentFlyerPrograms.FREQUENT_FLYER_PROGRAMS_COLLECTION_NAME);
        init();
    }

    /**
     * Returns null when the map is null or empty, when the code is not present, or when the
     * record's name is null.
     */
    public static String getFrequentFlyerProgramNameByProgramCode(String programCode) {
        HashMap<String,
                FrequentFlyerProgram> ffpByProgramCode = getInstance().getFFPDetailsByProgramCode();
        FrequentFlyerProgram ffp = null;
        // The null check covers a map set to null through setFFPDetailsByProgramCode.
        if (ffpByProgramCode != null && !ffpByProgramCode.isEmpty()) {
            ffp = ffpByProgramCode.get(programCode);
        }
        String frequentFlyerProgramName = null;
        if (ffp != null) {
            frequentFlyerProgramName = ffp.getProgramName();
        }
        return frequentFlyerProgramName;
    }

    public static String getAirlineNameByProgramCode(String programCode) {
        HashMap<String,
                FrequentFlyerProgram> ffpByProgramCode = getInstance().getFFPDetailsByProgramCode();
        FrequentFlyerProgram ffp = null;
        if (ffpByProgramCode != null && !ffpByProgramCode.isEmpty()) {
            ffp = ffpByProgramCode.get(programCode);
        }
        String airlineName = null;
        if (ffp != null) {
            airlineName = ffp.getAirlineName();
        }
        return airlineName;
    }

    /**
     * Returns the cached record itself, so calling its setters changes what later lookups see.
     */
    public static FrequentFlyerProgram getFrequentFlyerProgramDetailByProgramCode(String programCode) {
        HashMap<String,
                FrequentFlyerProgram> ffpByProgramCode = getInstance().getFFPDetailsByProgramCode();
        FrequentFlyerProgram ffp = null;
        if (ffpByProgramCode != null && !ffpByProgramCode.isEmpty()) {
            ffp = ffpByProgramCode.get(programCode);
        }

        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Return the following for search by Prog code for : " + programCode);
        }
        return ffp;
    }

    /**
	 * @return the instance of this singleton.
	 */
    public static FrequentFlyerPrograms getInstance() {
        // The first check runs without a lock; create repeats it under the class lock, so two
        // first callers that both see null still construct only one instance.
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /**
	 * @return the instance of this singleton
	 */
    static private synchronized FrequentFlyerPrograms create() {
        if (instance == null) {
            instance = new FrequentFlyerPrograms();
        }
        return instance;
    }

    public static boolean hasInstance() { //NOPMD - return a boolean
        return instance != null;
    }

    /**
	 * Clears and reloads the objects in this singleton
	 */
    public static void refresh() {
        // Does nothing when no instance exists yet; when one does, any failure is logged and
        // dropped, and the last good data stays in place.
        try {
            if (hasInstance()) {
                getInstance().refreshFrequentFlyerProgramsFromRefdata();
            }
        } catch (Exception e) {
            log.log("Exception occured refreshing from Server Side ", e);
        }
    }

    /**
     * Empties both structures in place, so lookups return null until the next successful load.
     */
    public void clearCache() {
        frequentFlyerProgramsList.clear();
        FFPDetailsByProgramCode.clear();
    }

    public static String getLocalCacheFileName() {
        // The path is the refdata cache directory followed by the cache file key and RefdataUtil's
        // XML extension.
        return RefdataUtil.getRefdataCacheDirectory()
                + FrequentFlyerPrograms.FREQUENT_FLYER_PROGRAMS_CACHE_FILE
                + RefdataUtil.XML_FILE_EXTENSION;
    }

    private void initFrequentFlyerPrograms(
                                           ArrayList<FrequentFlyerProgram> allFrequentFlyerProgramsList) {
        // A null or empty input returns before any field is touched, so the data already loaded is
        // kept.
        if (allFrequentFlyerProgramsList == null || allFrequentFlyerProgramsList.isEmpty()) {
            return;
        }
        int iFFPSize = 0;
        if (allFrequentFlyerProgramsList != null && !allFrequentFlyerProgramsList.isEmpty()) {
            iFFPSize = allFrequentFlyerProgramsList.size();
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                log.debug("Setting FFP list cache: size= " + iFFPSize);
            }
        }

        // Builds a new list and map holding only this load, then replaces the fields, so readers
        // never see a partly filled map; callers holding the old list or map keep the old data.
        ArrayList<FrequentFlyerProgram> newList = new ArrayList<FrequentFlyerProgram>();
        HashMap<String, FrequentFlyerProgram> newMap = new HashMap<String, FrequentFlyerProgram>();
        FrequentFlyerProgram ffp;
        // Null entries are skipped. For example, records with codes A, B, A give a list of 3
        // entries and a map of 2 keys, with A pointing to the second A.
        for (int i = 0; (i < iFFPSize); i++) {

            //
            // get individual frequent flyer program data
            //
            ffp = allFrequentFlyerProgramsList.get(i);

            if (ffp != null) {
                newList.add(ffp);
                newMap.put(ffp.getProgramCode(), ffp);
            }
        }
        FFPDetailsByProgramCode = newMap;
        frequentFlyerProgramsList = newList;
    }

    public void refreshFrequentFlyerProgramsFromRefdata() throws IOException {
        // Keeps the list reference from before the load so the IOException path can restore it.
        ArrayList<FrequentFlyerProgram> allFrequentFlyerProgramsBackup = frequentFlyerProgramsList;
        ArrayList<FrequentFlyerProgram> allFrequentFlyerProgramList = null;
        InputStream refdataInputStream = null;
			  try { //NOPMD - stream closed in finally
            // first try and get from the refdata cache
            allFrequentFlyerProgramList = 
					(ArrayList<FrequentFlyerProgram>) RefdataCacheUtils.getObjectFromCache(
							FREQUENT_FLYER_PROGRAMS_CACHE_FILE);

            // if that didn't work try reading the refdata input stream
            if (allFrequentFlyerProgramList == null || allFrequentFlyerProgramList.isEmpty()) {
                // The stream is opened only when the cache gives null or an empty list, so it can
                // still be null when finally runs.
                refdataInputStream = RefdataUtil
                .getRefdataInputStream(
						FREQUENT_FLYER_PROGRAMS_COLLECTION_NAME, "");
                allFrequentFlyerProgramList = 
                        (ArrayList<FrequentFlyerProgram>) ObjectUtil.receiveObject(refdataInputStream);
            }
            // Data taken from the cache or the stream goes into memory only; the local file
            // changes only through updateFrequentFlyerProgramsToLocalCache.
            if (allFrequentFlyerProgramList != null && !allFrequentFlyerProgramList.isEmpty()) {
                // to Set values in memory
                initFrequentFlyerPrograms(allFrequentFlyerProgramList);
            } 
            else{
                // Last source, the local file, used when both the cache and the stream give
                // nothing or the stream fails; an empty file leaves the current data as it was.
                refreshFequentFlyerProgramsFromLocalCache();
                // When the file gave nothing, the size logged here is that of the data already
                // loaded.
                if (frequentFlyerProgramsList != null && !frequentFlyerProgramsList.isEmpty()) {
                    log.info("frequentFlyerProgramsList fetched from Local Cache size is "
                            + frequentFlyerProgramsList.size());
                }
            }
        } catch (IOException ioExcep) {
            // After putting back the earlier list, the method tries the local file, then rethrows
            // so that init or refresh logs the failure; if the local file also throws, that
            // exception replaces this one.
            frequentFlyerProgramsList = allFrequentFlyerProgramsBackup;
            refreshFequentFlyerProgramsFromLocalCache();
            throw ioExcep;
        }
        finally {
            // Runs on every path, including the one where the stream was never opened.
            RefdataUtil.closeInputStream(refdataInputStream);
        }

    }

    /**
     * Can be called on its own, and on a missing result or an empty list it returns without
     * changing anything.
     */
    public void refreshFequentFlyerProgramsFromLocalCache() throws IOException {
        if (log.isEnabledFor(DeltaLogger.DEBUG)) {
            log.debug("Loading from file: " + getLocalCacheFileName());
        }
        ArrayList<FrequentFlyerProgram> allFfpList;
        allFfpList = (ArrayList<FrequentFlyerProgram>) ObjectUtil
                .receiveObject(getLocalCacheFileName());
        if (allFfpList == null || allFfpList.isEmpty()) {
            return;
        }
        initFrequentFlyerPrograms(allFfpList);
    }

    // Update local cached file
    public void updateFrequentFlyerProgramsToLocalCache() throws IOException {
        // Only the list is written; the map is rebuilt from that list when the file is read back.
        ObjectUtil.sendObject(getLocalCacheFileName(),
                              frequentFlyerProgramsList);

    }

    public static void updateLocalCache() throws IOException {
        // Going through getInstance means a call before any load first runs the full load and then
        // writes its result.
        FrequentFlyerPrograms.getInstance().updateFrequentFlyerProgramsToLocalCache();
    }
}
