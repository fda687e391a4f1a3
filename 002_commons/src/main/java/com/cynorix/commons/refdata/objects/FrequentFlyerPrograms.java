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
 * Singleton that holds frequent flyer programs both as a list and as a map keyed by program code.
 * Both are rebuilt together from one fetched list, so they always come from the same load.
 */
public class FrequentFlyerPrograms extends AbstractRefdataObject implements RefdataObject {
	public static class FrequentFlyerProgram implements Serializable {
		private static final long serialVersionUID = 1L;
		private String airlineName = "";
		private String programCode = "";
		private String programName = "";

		/**
		 * @return the airlineName
		 */
		public String getAirlineName() {
			return airlineName;
		}

		/**
		 * @param airlineName
		 *            the airlineName to set
		 */
		public void setAirlineName(String airlineName) {
			this.airlineName = airlineName;
		}

		/**
		 * @return the programCode
		 */
		public String getProgramCode() {
			return programCode;
		}

		/**
		 * @param programCode
		 *            the programCode to set
		 */
		public void setProgramCode(String programCode) {
			this.programCode = programCode;
		}

		/**
		 * @return the programName
		 */
		public String getProgramName() {
			return programName;
		}

		/**
		 * @param programName
		 *            the programName to set
		 */
		public void setProgramName(String programName) {
			this.programName = programName;
		}
	}

	private static final DeltaLogger log = new DeltaLogger(FrequentFlyerPrograms.class.getName());

	/* Attributes */
	public static final String FREQUENT_FLYER_PROGRAMS_COLLECTION_NAME = "FrequentFlyerPrograms";
	public static final String FREQUENT_FLYER_PROGRAMS_CACHE_FILE = "frequentflyerprograms";

	protected static FrequentFlyerPrograms instance = null;

	/* Instance Attributes */
	/*
	 * ArrayList of all the currently available FrequentFlyerProgram's data from Refdata Application
	 * 
	 * @supplierCardinality 1..*
	 */
	private volatile ArrayList<FrequentFlyerProgram> frequentFlyerProgramsList = new ArrayList<FrequentFlyerProgram>();

	public ArrayList<FrequentFlyerProgram> getFrequentFlyerProgramsList() {
		return frequentFlyerProgramsList;
	}

	/**
	 * Keyed by program code. If two entries share a code, the later one replaces the earlier here,
	 * while the list keeps both.
	 */
	private volatile HashMap<String, FrequentFlyerProgram> FFPDetailsByProgramCode = new HashMap<String, FrequentFlyerProgram>();

	public HashMap<String, FrequentFlyerProgram> getFFPDetailsByProgramCode() {
		return FFPDetailsByProgramCode;
	}

	public void setFFPDetailsByProgramCode(HashMap<String, FrequentFlyerProgram> FFPDetailsByProgramCode) {
		this.FFPDetailsByProgramCode = FFPDetailsByProgramCode;
	}

	/**
	 * Load failures are logged and not rethrown, so construction still finishes, with empty
	 * collections if nothing loaded.
	 */
	protected void init() {
		try {
			refreshFrequentFlyerProgramsFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	public static void main(String[] args) {
		System.out.println("this is a test");
	}

	/**
	 * The collection name is set before init() so it is in place before the first load runs.
	 */
	protected FrequentFlyerPrograms() {
		setCollectionName(FREQUENT_FLYER_PROGRAMS_COLLECTION_NAME);
		init();
	}

	/**
	 * This method accepts program code and returns the Program Name.
	 * 
	 * @param String
	 *            programCode
	 * @return String program name
	 * 
	 */
	public static String getFrequentFlyerProgramNameByProgramCode(String programCode) {
		// Returns null when the map is empty or the code is unknown. The first call on any lookup
		// builds the instance and loads the data.
		HashMap<String, FrequentFlyerProgram> FFPDetailsByProgramCode = getInstance().getFFPDetailsByProgramCode();
		FrequentFlyerProgram ffp = null;
		if ((FFPDetailsByProgramCode != null) && (!FFPDetailsByProgramCode.isEmpty())) {
			ffp = FFPDetailsByProgramCode.get(programCode);
		}

		String frequentFlyerProgramName = null;
		if (ffp != null) {
			frequentFlyerProgramName = ffp.getProgramName();
		}

		return frequentFlyerProgramName;

	}

	/**
	 * This method accepts program code and returns the Airline Name.
	 * 
	 * @param String
	 *            programCode
	 * @return String airline name
	 * 
	 */
	public static String getAirlineNameByProgramCode(String programCode) {
		HashMap<String, FrequentFlyerProgram> FFPDetailsByProgramCode = getInstance().getFFPDetailsByProgramCode();
		FrequentFlyerProgram ffp = null;
		if ((FFPDetailsByProgramCode != null) && (!FFPDetailsByProgramCode.isEmpty())) {
			ffp = FFPDetailsByProgramCode.get(programCode);
		}

		String airlineName = null;
		if (ffp != null) {
			airlineName = ffp.getAirlineName();
		}

		return airlineName;

	}

	/**
	 * This method accepts program code and returns the FrequentFlyerProgramDetail.
	 * 
	 * @param String
	 *            programCode
	 * @return FrequentFlyerProgram FrequentFlyerProgramDetail
	 * 
	 */
	public static FrequentFlyerProgram getFrequentFlyerProgramDetailByProgramCode(String programCode) {
		HashMap<String, FrequentFlyerProgram> FFPDetailsByProgramCode = getInstance().getFFPDetailsByProgramCode();
		FrequentFlyerProgram ffp = null;
		if ((FFPDetailsByProgramCode != null) && (!FFPDetailsByProgramCode.isEmpty())) {
			ffp = FFPDetailsByProgramCode.get(programCode);
		}

		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Return the following for search by Prog code for : " + programCode);
		}

		return ffp;

	}

	/**
	 * @return instance
	 */
	public static FrequentFlyerPrograms getInstance() {
		// The first call loads data on the calling thread. create() checks again under the class
		// lock, so a second thread that passed the null check does not build another instance.
		if (instance == null)
			instance = create();
		return instance;
	}

	private static synchronized FrequentFlyerPrograms create() {
		if (instance == null)
			instance = new FrequentFlyerPrograms();

		return instance;
	}

	/**
	 * Checks whether the Singleton object exists.
	 * 
	 * @return boolean
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Refreshes the cache from the Ref-Service if the instance exists. Errors are logged.
	 */
	public static void refresh() {
		try {
			if (hasInstance()) {
				getInstance().refreshFrequentFlyerProgramsFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * Clears the cached list and map.
	 */
	public void clearCache() {
		frequentFlyerProgramsList.clear();
		FFPDetailsByProgramCode.clear();
	}

	/**
	 * @return Returns the filename where Objectfile is stored at local directory.
	 */
	public static String getLocalCacheFileName() {
		// With cache directory D and extension E, the result is D + "frequentflyerprograms" + E.
		String fileName = RefdataUtil.getRefdataCacheDirectory() + FREQUENT_FLYER_PROGRAMS_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;

		return fileName;
	}

	/**
	 * @param allFrequentFlyerProgramsList
	 */
	private void initFrequentFlyerPrograms(ArrayList<FrequentFlyerProgram> allFrequentFlyerProgramsList) {
		// Null or empty input leaves the current data untouched, so an empty fetch cannot wipe a
		// loaded cache.
		if ((allFrequentFlyerProgramsList != null) && (!allFrequentFlyerProgramsList.isEmpty())) {
			int iFFPSize = 0;
			/*
			 * Build a new list and map from the newly fetched data, then replace the existing ones.
			 */
			if ((allFrequentFlyerProgramsList != null) && (!allFrequentFlyerProgramsList.isEmpty())) {
				iFFPSize = allFrequentFlyerProgramsList.size();
				if (log.isEnabledFor(DeltaLogger.DEBUG)) {
					log.debug("Setting FFP list cache: size= " + iFFPSize);
				}
			}

			// Replacing happens only after the input is known to be non-empty; readers keep the
			// old collections until the new ones are fully built.
			ArrayList<FrequentFlyerProgram> newList = new ArrayList<FrequentFlyerProgram>();
			HashMap<String, FrequentFlyerProgram> newMap = new HashMap<String, FrequentFlyerProgram>();

			for (int i = 0; i < iFFPSize; i++) {

				FrequentFlyerProgram ffp = allFrequentFlyerProgramsList.get(i);
				if (ffp != null) {
					newList.add(ffp);
					newMap.put(ffp.getProgramCode(), ffp);
				}
			}
			synchronized (this) {
				frequentFlyerProgramsList = newList;
				FFPDetailsByProgramCode = newMap;
			}
		}
	}

	/**
	 * This operation retrieves the cache of FrequentFlyerPrograms from the Ref-Service
	 * 
	 * @throws IOException
	 */
	public void refreshFrequentFlyerProgramsFromRefdata() throws IOException {

		// Sources are tried in order: the shared object cache, then the refdata stream, then the
		// local cache file. The current list reference is kept for restore.
		ArrayList<FrequentFlyerProgram> allFrequentFlyerProgramsBackup = frequentFlyerProgramsList;
		ArrayList<FrequentFlyerProgram> allFrequentFlyerProgramList = null;
		InputStream refdataInputStream = null;
		try {
			allFrequentFlyerProgramList = (ArrayList<FrequentFlyerProgram>) RefdataCacheUtils
					.getObjectFromCache(FREQUENT_FLYER_PROGRAMS_CACHE_FILE);
			if (allFrequentFlyerProgramList == null || allFrequentFlyerProgramList.isEmpty()) {
				// Reached only when the shared cache returned null or an empty list.
				refdataInputStream = RefdataUtil.getRefdataInputStream(FREQUENT_FLYER_PROGRAMS_COLLECTION_NAME, "");
				allFrequentFlyerProgramList = (ArrayList<FrequentFlyerProgram>) ObjectUtil.receiveObject(refdataInputStream);
			}

			/*
			 * Use the fetched data if any, otherwise fall back to the local cache file.
			 */
			if ((allFrequentFlyerProgramList != null) && (!allFrequentFlyerProgramList.isEmpty())) {

				initFrequentFlyerPrograms(allFrequentFlyerProgramList);

			} else {

				// Used only when both remote sources gave nothing. An empty or missing file leaves
				// the current data as it is.
				refreshFequentFlyerProgramsFromLocalCache();
				if (frequentFlyerProgramsList != null && !frequentFlyerProgramsList.isEmpty()) {

					log.info("frequentFlyerProgramsList fetched from Local Cache size is " + frequentFlyerProgramsList.size());
				}
			}
		} catch (IOException ioExcep) {
			/* Restore previous values of list */
			frequentFlyerProgramsList = allFrequentFlyerProgramsBackup;
			throw ioExcep;
		} finally {
			// Runs on every path. The stream stays null when the shared cache supplied the data.
			RefdataUtil.closeInputStream(refdataInputStream);
		}

	}

	/**
	 * 
	 * Loads the programs from the local cache file.
	 * 
	 * @throws IOException
	 */
	public void refreshFequentFlyerProgramsFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}

		// Reads the serialized list from the file named by getLocalCacheFileName().
		ArrayList<FrequentFlyerProgram> allFfpList = (ArrayList<FrequentFlyerProgram>) ObjectUtil
				.receiveObject(getLocalCacheFileName());
		if ((allFfpList != null) && (!allFfpList.isEmpty())) {
			initFrequentFlyerPrograms(allFfpList);
		}
	}

	/**
	 * 
	 * Writes the in-memory list to the local cache file.
	 * 
	 * @throws IOException
	 */
	public void updateFrequentFlyerProgramsToLocalCache() throws IOException {
		// Only the list is written. The map is rebuilt from the list whenever the data is loaded
		// back.
		ObjectUtil.sendObject(getLocalCacheFileName(), frequentFlyerProgramsList);

	}

	/**
	 * 
	 * Updates the local cache file from the Singleton instance.
	 * 
	 * @throws IOException
	 */
	public static void updateLocalCache() throws IOException {
		FrequentFlyerPrograms.getInstance().updateFrequentFlyerProgramsToLocalCache();
	}

}
