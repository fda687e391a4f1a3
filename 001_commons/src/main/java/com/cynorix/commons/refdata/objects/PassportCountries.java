package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Reference data holder kept as one lazily created shared instance; the constructor loads data at
 * once, so the first getInstance call pays for the load.
 */
public class PassportCountries extends AbstractRefdataObject implements RefdataObject {
	private static final DeltaLogger log = new DeltaLogger(PassportCountries.class.getName());

	public static final String PASSPORT_COUNTRIES_COLLECTION_NAME = "PassportCountries"; //$NON-NLS-1$ 

	/** Cache file name, without extension */
	public static final String PASSPORT_COUNTRIES_CACHE_FILE = "passportcountries";

	/**
	 * One row of passport country data. Every field starts as an empty string, so getters return
	 * null only when a setter was given null.
	 */
	public static class PassportCountry implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String passportCode = "";
		private String countryCode = "";
		private String iataCountryRegion = "";
		private String countryName = "";
    private String currencyCode = "";
    private String schngn_terr_ind = "";
    private String schngn_xmpt_ind = "";
    private String kiosk_ctry_cd = "";
    private String dflt_ind = "";
    private String a_doc_ctry_ind = "";
    
    private String us_terr_ind = "";
    private String elec_sys_trvl_auth_ind = "";
    private String pspt_iss_ind = "";

		public String getPassportCode() {
			return passportCode;
		}

		public void setPassportCode(String code) {
			this.passportCode = code;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public void setCountryCode(String code) {
			this.countryCode = code;
		}
		
		public String getIataCountryRegion() {
			return iataCountryRegion;
		}

		public void setIataCountryRegion(String region) {
			this.iataCountryRegion = region;
		}
		
		public String getCountryName() {
			return countryName;
		}

		public void setCountryName(String name) {
			this.countryName = name;
		}

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

		public String getSchngn_terr_ind() {
			return schngn_terr_ind;
		}

		public void setSchngn_terr_ind(String schngn_terr_ind) {
			this.schngn_terr_ind = schngn_terr_ind;
		}
		public String getSchngn_xmpt_ind() {
			return schngn_xmpt_ind;
		}

		public void setSchngn_xmpt_ind(String schngn_xmpt_ind) {
			this.schngn_xmpt_ind = schngn_xmpt_ind;
		}

		public String getKiosk_ctry_cd() {
			return kiosk_ctry_cd;
		}
		public void setKiosk_ctry_cd(String kiosk_ctry_cd) {
			this.kiosk_ctry_cd = kiosk_ctry_cd;}

		public String getDflt_ind() {
			return dflt_ind;
		}
		public void setDflt_ind(String dflt_ind) {
			this.dflt_ind = dflt_ind;
		}

		public String getA_doc_ctry_ind() {
			return a_doc_ctry_ind;
		}
		public void setA_doc_ctry_ind(String a_doc_ctry_ind) {
			this.a_doc_ctry_ind = a_doc_ctry_ind;
		}

		public String getUs_terr_ind() {
			return us_terr_ind;
		}
		public void setUs_terr_ind(String us_terr_ind) {
			this.us_terr_ind = us_terr_ind;
		}

		public String getElec_sys_trvl_auth_ind() {
			return elec_sys_trvl_auth_ind;
		}
		public void setElec_sys_trvl_auth_ind(String elec_sys_trvl_auth_ind) {
			this.elec_sys_trvl_auth_ind = elec_sys_trvl_auth_ind;
		}

		public String getPspt_iss_ind() {
			return pspt_iss_ind;
		}
		public void setPspt_iss_ind(String pspt_iss_ind) {
			this.pspt_iss_ind = pspt_iss_ind;
		}

	}

	/** Singleton instance */
	protected static PassportCountries instance = null;

	/** List of all Passport Countries */
	private volatile ArrayList<PassportCountry> passportCountriesList = new ArrayList<PassportCountry>();

	public ArrayList<PassportCountry> getPassportCountriesList() {
		return passportCountriesList;
	}

	/** Quick lookup by country code. */
	private volatile HashMap<String, ArrayList<PassportCountry>> passportCodeByCountry = new HashMap<String, ArrayList<PassportCountry>>();

	public HashMap<String, ArrayList<PassportCountry>> getPassportCodeByCountry() {
		return passportCodeByCountry;
	}

	public void setPassportCodeByCountry(final HashMap<String, ArrayList<PassportCountry>> detailsByProgramCode) {
		this.passportCodeByCountry = detailsByProgramCode;
	}

	protected void init() {
		try {
			refreshPassportCountriesFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	protected PassportCountries() {
		setCollectionName(PASSPORT_COUNTRIES_COLLECTION_NAME);
		init();
	}

	/**
	 * Returns null when no data is loaded or the code has no rows. The argument is trimmed and
	 * upper-cased to match the stored keys, so a null argument throws once data is loaded.
	 */
	public static ArrayList<PassportCountry> getPassportByCountryCode(String countrycode) {
		HashMap<String, ArrayList<PassportCountry>> passportByCountry = getInstance().getPassportCodeByCountry();
		ArrayList<PassportCountry> pptCodes = null;
		if (passportByCountry != null && !passportByCountry.isEmpty()) {
			pptCodes = passportByCountry.get(countrycode.trim().toUpperCase());
		}
		return pptCodes;
	}

	/** Returns singleton instance */
	public static PassportCountries getInstance() {
		// The unsynchronized check avoids locking on every call; create() repeats the check under
		// the lock so only one instance is built.
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	private static synchronized PassportCountries create() {
		if (instance == null) {
			instance = new PassportCountries();
		}
		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	/** Refreshes an existing instance from server, or local cache if server unavailable */
	public static void refresh() {
		try {
			if (hasInstance()) {
				getInstance().refreshPassportCountriesFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	public void clearCache() {
		// Main list
		passportCountriesList.clear();
		// Quick lookup indices
		passportCodeByCountry.clear();
	}

	/** Returns local cache file */
	public static String getLocalCacheFileName() {
		return RefdataUtil.getRefdataCacheDirectory() + PASSPORT_COUNTRIES_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}

	private void initPassportCountries(ArrayList<PassportCountry> allPassportCountriesList) {
		// An empty or null list leaves the current data in place instead of clearing it.
		if (allPassportCountriesList == null || allPassportCountriesList.isEmpty()) {
			return;
		}

		int ipptCodesSize = 0;
		if (allPassportCountriesList != null && !allPassportCountriesList.isEmpty()) {
			ipptCodesSize = allPassportCountriesList.size();

			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting pptCodes list cache: size= " + ipptCodesSize);
			}
		}

		// New collections are filled and swapped in at the end, so rows from the previous load never
		// stay in the list or the lookup map and readers never see a partial load.
		ArrayList<PassportCountry> newPassportCountriesList = new ArrayList<PassportCountry>();
		HashMap<String, ArrayList<PassportCountry>> newPassportCodeByCountry = new HashMap<String, ArrayList<PassportCountry>>();
		for (int i = 0; i < ipptCodesSize; i++) {

			final PassportCountry pptCodes = allPassportCountriesList.get(i);
			if (pptCodes != null) {
				newPassportCountriesList.add(pptCodes);
				// Rows are grouped by trimmed, upper-cased country code, so " us" and "US" share
				// one bucket. A row whose country code is null throws here, and the current data
				// is kept.
				String countryKey = pptCodes.getCountryCode().trim().toUpperCase();
				ArrayList<PassportCountry> pptList = newPassportCodeByCountry.get(countryKey);
				if (pptList == null) {
					pptList = new ArrayList<PassportCountry>();
				}
				// Several rows may share a country code; each is appended to the same bucket rather
				// than replacing it.
				pptList.add(pptCodes);

				newPassportCodeByCountry.put(countryKey, pptList);
			}
		}

		// Ensure list is sorted
		Collections.sort(newPassportCountriesList, new PassportCodeComparator());
		passportCountriesList = newPassportCountriesList;
		passportCodeByCountry = newPassportCodeByCountry;
	}

	public class PassportCodeComparator implements Comparator<PassportCountry> {
		@Override
		public int compare(final PassportCountry one, final PassportCountry two) {
			// Ordering ignores case, for example "chile" sorts before "China". A null country name
			// on either side throws.
			return one.getCountryName().compareToIgnoreCase(two.getCountryName());
		}
	}

	/**
	 * Throws IOException if fetching the InputStream has a problem.
	 */
	@SuppressWarnings("unchecked")
	public void refreshPassportCountriesFromRefdata() throws IOException {
		// Keep backup list - will restore in case of error
		// Backup list
		ArrayList<PassportCountry> allPassportCountriesBackup = passportCountriesList;

		ArrayList<PassportCountry> allPassportCountryList = null;

		InputStream refdataInputStream = null;
		try {
			// The shared cache is tried first; the refdata stream is opened only when the cache
			// gives nothing, and the local file is read only when both give nothing or fail.
			allPassportCountryList = (ArrayList<PassportCountry>) RefdataCacheUtils.getObjectFromCache(PASSPORT_COUNTRIES_CACHE_FILE);
			if (allPassportCountryList == null || allPassportCountryList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(PASSPORT_COUNTRIES_COLLECTION_NAME, ""); //$NON-NLS-1$ 
				allPassportCountryList = (ArrayList<PassportCountry>) ObjectUtil.receiveObject(refdataInputStream);
			}
			// Initialize all the passportcountries objects
			if (allPassportCountryList == null || allPassportCountryList.isEmpty()) {
				refreshPassportCountriesFromLocalCache();

				if (passportCountriesList != null && !passportCountriesList.isEmpty()) {
					log.info("PassportCountriesList fetched from Local Cache size is " + passportCountriesList.size());
				}
			} else {
				initPassportCountries(allPassportCountryList);
			}
		} catch (final IOException ioExcep) {
			// Restore list
			passportCountriesList = allPassportCountriesBackup;
			refreshPassportCountriesFromLocalCache();
			// Rethrown so that callers decide; init() and refresh() catch it and only log.
			throw ioExcep;
		} finally {
			// Runs on every path; the stream stays null when the shared cache supplied the data.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Force refresh from cache, even if server not available. Throws IOException if reading the local cache has a problem.
	 */
	@SuppressWarnings("unchecked")
	public void refreshPassportCountriesFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}

		ArrayList<PassportCountry> allpptCodesList = (ArrayList<PassportCountry>) ObjectUtil.receiveObject(getLocalCacheFileName());
		// Initialize all the passportcountries objects
		if (allpptCodesList != null && !allpptCodesList.isEmpty()) {
			initPassportCountries(allpptCodesList);
		}
	}

	public void updatePassportCountriesToLocalCache() throws IOException {
		// Writes the current list, which is sorted by country name, to the same file that
		// refreshPassportCountriesFromLocalCache reads.
		ObjectUtil.sendObject(getLocalCacheFileName(), passportCountriesList);
	}

	public static void updateLocalCache() throws IOException {
		getInstance().updatePassportCountriesToLocalCache();
	}
	
}
