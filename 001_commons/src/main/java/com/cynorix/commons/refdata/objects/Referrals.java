/*
 * Loads referral reference data into one shared instance, holding it as a list plus a map keyed by
 * referral key, and answers key-to-value lookups. The first getInstance call builds the instance,
 * and its constructor loads at once. refresh reloads only an instance that already exists. Each
 * load tries the shared cache, then the refdata stream, then the local file. updateLocalCache
 * writes the current list to that file, which later loads can fall back on.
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
import java.util.Set;

/**
 * Model class that contains array list of {@link Referral}.
 */
public class Referrals extends AbstractRefdataObject implements RefdataObject {
	private static final DeltaLogger log = new DeltaLogger(Referrals.class.getName());
	public static final String REFERRAL_COLLECTION_NAME = "Referrals";
	public static final String REFERRAL_CACHE_FILE = "referrals";

	/**
	 * Every field starts as an empty string, so a row built without setters returns "" rather than
	 * null.
	 */
	public static class Referral implements Serializable {
		private static final long serialVersionUID = 1L;
		private String key = "";
		private String description = "";
		private String value = "";

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/** Singleton instance */
	protected static Referrals instance = null;

	/** List of all Referral */
	private ArrayList<Referral> ReferralsList = new ArrayList<Referral>();

	public ArrayList<Referral> getReferralsList() {
		return ReferralsList;
	}

	/** Quick lookup by Referral key. */
	private HashMap<String, Referral> referralByKey = new HashMap<String, Referral>();

	public HashMap<String, Referral> getReferralByKey() {
		return referralByKey;
	}

	public void setReferralsByKey(final HashMap<String, Referral> refByKey) {
		this.referralByKey = refByKey;
	}

	protected void init() {
		try {
			refreshReferralsFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	protected Referrals() {
		setCollectionName(REFERRAL_COLLECTION_NAME);
		init();
	}

	/**
	 * Null rows are skipped. Two rows with the same key both stay in the list, but the map keeps
	 * only the later one.
	 */
	private void addReferral(final Referral ref) {
		if (ref != null) {
			ReferralsList.add(ref);
			referralByKey.put(ref.getKey(), ref);
		}
	}

	/**
	 * The key is matched exactly, with no trimming or case folding. Null is returned when the map
	 * is empty, the key is absent, or the stored value is null.
	 */
	public static String getReferralCodeByKey(String key) {
		HashMap<String, Referral> refByKey = getInstance().getReferralByKey();
		Referral ref = null;
		if (refByKey != null && !refByKey.isEmpty())
			ref = refByKey.get(key);

		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Return the following for search by Key code for : " + key);
		}
		if (ref == null) {
			return null;
		}
		return ref.getValue();
	}

	/**
	 * Returns the map's key set view rather than a copy, so an in-place reload changes what
	 * callers already hold.
	 */
	public static Set<String> getReferralKeys() {
		HashMap<String, Referral> refByKey = getInstance().getReferralByKey();
		return refByKey.keySet();
	}

	/** Returns singleton instance */
	public static Referrals getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	/**
	 * Rechecks instance under the class lock, so callers that both saw null in getInstance get one
	 * instance.
	 */
	private static synchronized Referrals create() {
		if (instance == null) {
			instance = new Referrals();
		}
		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	/** Refreshes an existing instance from server, or local cache if server unavailable */
	public static void refresh() {
		try {
			// When no instance exists, this does nothing, so it never causes the first load. Any
			// exception is logged, not thrown.
			if (hasInstance()) {
				getInstance().refreshReferralsFromRefdata();
			}
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	public void clearCache() {
		// Main list
		ReferralsList.clear();
		// Quick lookup indices
		referralByKey.clear();
	}

	/** Returns local cache file */
	public static String getLocalCacheFileName() {
		return RefdataUtil.getRefdataCacheDirectory() + REFERRAL_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}

	/**
	 * A null or empty input returns at once and leaves the loaded data as it was.
	 */
	private void initReferrals(ArrayList<Referral> allReferralsList) {
		if (allReferralsList == null || allReferralsList.isEmpty()) {
			return;
		}

		int iRefSize = 0;
		if (allReferralsList != null && !allReferralsList.isEmpty()) {
			iRefSize = allReferralsList.size();

			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting Referral list cache: size= " + iRefSize);
			}
		}

		// The live list and map are emptied and refilled in place, so rows from the earlier load
		// do not linger. A reader running at the same time may see a partial set.
		clearCache();
		for (int i = 0; i < iRefSize; i++) {
			final Referral ref = allReferralsList.get(i);
			addReferral(ref);
		}		
	}

	/**
	 * Throws IOException if fetching the InputStream has a problem.
	 */
	@SuppressWarnings("unchecked")
	public void refreshReferralsFromRefdata() throws IOException {
		// Keep backup list - will restore in case of error
		// Backup list
		ArrayList<Referral> allReferralsBackup = ReferralsList;

		ArrayList<Referral> allReferralList = null;

		InputStream refdataInputStream = null;
		try {
			// Source order: shared cache, then refdata stream, then the local file, each tried
			// only when the previous one returned nothing or failed with an IOException.
			allReferralList = (ArrayList<Referral>) RefdataCacheUtils.getObjectFromCache(REFERRAL_CACHE_FILE);
			if (allReferralList == null || allReferralList.isEmpty()) {
				refdataInputStream = RefdataUtil.getRefdataInputStream(REFERRAL_COLLECTION_NAME, "");
				allReferralList = (ArrayList<Referral>) ObjectUtil.receiveObject(refdataInputStream);
			}
			// Initialize all the Referrals objects
			if (allReferralList == null || allReferralList.isEmpty()) {
				refreshReferralsFromLocalCache();

				if (ReferralsList != null && !ReferralsList.isEmpty()) {
					log.info("ReferralsList fetched from Local Cache size is " + ReferralsList.size());
				}
			} else {
				initReferrals(allReferralList);
			}
		} catch (final IOException ioExcep) {
			// Restore list
			ReferralsList = allReferralsBackup;
			// After an IOException, the local file is loaded before the original exception is
			// rethrown. If that load throws too, its exception propagates instead.
			refreshReferralsFromLocalCache();
			throw ioExcep;
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Force refresh from cache, even if server not available. Throws IOException if reading the local cache has a problem.
	 */
	@SuppressWarnings("unchecked")
	public void refreshReferralsFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}

		// If the file holds nothing, the current data is kept, so a missing local copy never
		// empties a loaded instance.
		ArrayList<Referral> allRefList = (ArrayList<Referral>) ObjectUtil.receiveObject(getLocalCacheFileName());
		// Initialize all the Referrals objects
		if (allRefList != null && !allRefList.isEmpty()) {
			initReferrals(allRefList);
		}
	}

	public void updateReferralsToLocalCache() throws IOException {
		// Only the list is written. The key map is rebuilt from it by initReferrals whenever the
		// file is read back.
		ObjectUtil.sendObject(getLocalCacheFileName(), ReferralsList);
	}

	public static void updateLocalCache() throws IOException {
		getInstance().updateReferralsToLocalCache();
	}
}
