/*
 * Loads a list of Agency records and indexes them by DSO code, home ARC number and branch, so that
 * static lookups can go through a lazily created singleton. Building the singleton runs
 * refreshAgenciesFromRefdata, which tries the object grid cache, then the refdata stream, then the
 * local cache file. initAgencies builds new maps and assigns them by reference instead of changing
 * the ones in use. Load failures during construction or refresh are logged and swallowed, and
 * updateLocalCache writes the current list back to the file that refreshAgenciesFromLocalCache
 * reads.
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

public class Agencies extends AbstractRefdataObject implements RefdataObject {
	/**
	 * Private variables
	 */
	private static final DeltaLogger log = new DeltaLogger(Agencies.class
			.getName());
	/**
	 * Passed to the refdata stream request and set as this object's collection name.
	 */
	public static final String IATA_AGENCIES_COLLECTION_NAME = "IATAAgencies";
	/**
	 * Used both as the object grid cache key and as the base of the local cache file name.
	 */
	public static final String IATA_AGENCY_CACHE_FILE = "iata_agency_table";

	/**
	 * The static, cached instance of the Agencies class
	 */
	protected static Agencies instance = null;

	/**
	 * Volatile so that threads calling the lookups see the new map references that initAgencies
	 * assigns.
	 */
	private volatile HashMap<String, Agency> agencyByDSOCode = new HashMap<String, Agency>();
	private volatile HashMap<String, Agency> agencyByHomeArcNum = new HashMap<String, Agency>();
	private volatile HashMap<String, Agency> agencyByBranchNum = new HashMap<String, Agency>();
	private volatile ArrayList<Agency> agencies = new ArrayList<Agency>();
	
	/**
	 * Any exception is consumed here, so the constructor always finishes, with empty maps if every
	 * source failed.
	 */
	protected void init() {
		try {
			refreshAgenciesFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
			// intentionally consume this error and continue.
		}
	}

	public static void main(String[] args) {
		System.out.println("this is a test");
		System.out.println("agencies.getAgencyName(Egencia)   "+ getAgencyName("Egencia"));
	}

	/**
	 * Default constructor.
	 */
	protected Agencies() {
		super();
		this.setCollectionName(IATA_AGENCIES_COLLECTION_NAME);
		// Because init runs in the constructor, the first getInstance call does the whole cache,
		// network or file load.
		init();
	}

	private HashMap<String,Agency> getAgencyByBranchNum(){
		return agencyByBranchNum;
		
	}
	private HashMap<String,Agency> getAgencyByHomeArcNum(){
		return agencyByHomeArcNum;
	}
	
	private HashMap<String,Agency> getAgencyByDSOCode(){
		return agencyByDSOCode;
	}
	
	/**
	 * Returns null when the index is empty, when no agency has this DSO code, or when the agency's
	 * name is null; the first call creates and loads the singleton.
	 */
	public static String getAgencyName(String dsoCode) {
	 	HashMap<String,Agency> agencyByDSOCodeMap=getInstance().getAgencyByDSOCode();
	 	Agency agency=null;
	 	if(agencyByDSOCodeMap!=null&&!agencyByDSOCodeMap.isEmpty()){
	 		agency=agencyByDSOCodeMap.get(dsoCode);
	 	}
	 	String agencyName=null;
	 	if(agency!=null){
	 		agencyName=agency.getAgencyName();
	 	}
	 	return agencyName;
	 	
	}

	public static String getAgencyNameByBranchNum(String branchNumber){
	 	HashMap<String,Agency> agencyByBranchNum=getInstance().getAgencyByBranchNum();
	 	Agency agency=null;
	 	if(agencyByBranchNum!=null&&!agencyByBranchNum.isEmpty()){
	 		agency=agencyByBranchNum.get(branchNumber);
	 	}
	 	String agencyName=null;
	 	if(agency!=null){
	 		agencyName=agency.getAgencyName();
	 	}
	 	return agencyName;
	}
	
	/**
	 * Same lookup as getAgencyNameByBranchNum, but it returns the Agency itself and null when
	 * there is none.
	 */
	public static Agency getAgencyByBranchNum(String branchNumber){
	 	HashMap<String,Agency> agencyByBranchNum=getInstance().getAgencyByBranchNum();
	 	Agency agency=null;
	 	if(agencyByBranchNum!=null&&!agencyByBranchNum.isEmpty()){
	 		agency=agencyByBranchNum.get(branchNumber);
	 	}
	 	
	 	return agency;
	}
	
	public static String getAgencyNameByHomeArcNumber(String homeArcNumber){
	 	HashMap<String,Agency> agencyByHomeArcNumber=getInstance().getAgencyByHomeArcNum();
	 	Agency agency=null;
	 	if(agencyByHomeArcNumber!=null&&!agencyByHomeArcNumber.isEmpty()){
	 		agency=agencyByHomeArcNumber.get(homeArcNumber);
	 	}
	 	String agencyName=null;
	 	if(agency!=null){
	 		agencyName=agency.getAgencyName();
	 	}
	 	return agencyName;
	}
	
	/**
	 * The first check has no lock; create repeats the check under the class lock, so only one
	 * constructor runs among threads that reach create together.
	 */
	public static Agencies getInstance() {
		if (Agencies.instance == null) {
			Agencies.instance = Agencies.create();
		}
		return Agencies.instance;
	}

	private synchronized static Agencies create() {
		if (Agencies.instance == null) {
			Agencies.instance = new Agencies();
		}
		return Agencies.instance;
	}

	/**
	 * Lets refresh skip its work when nothing has been loaded yet, so refresh never causes the
	 * first load.
	 */
	public static boolean hasInstance() {
		if (Agencies.instance == null) {
			return false;
		}
		return true;
	}

	/**
	 * Errors are logged and not thrown, so scheduled callers keep whatever data was already there.
	 */
	public static void refresh() {
		try{
			if (Agencies.hasInstance()) {
				Agencies.getInstance().refreshAgenciesFromRefdata();
			}
		}catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
			// intentionally consume this error and continue.
		}
	}
	
	/**
	 * Empties the maps and list in place, so lookups return null until the next successful load.
	 */
	public void clearCache(){
		agencyByDSOCode.clear();
		agencyByHomeArcNum.clear();
		agencyByBranchNum.clear();
		agencies.clear();
	}

	public static String getLocalCacheFileName() {
		// Cache directory, then "iata_agency_table", then the XML extension from RefdataUtil.
		return com.cynorix.commons.refdata.util.RefdataUtil.getRefdataCacheDirectory()+IATA_AGENCY_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}
	
	/**
	 * A null or empty list returns at once, so the data in use stays as it was.
	 */
	private synchronized void initAgencies(ArrayList<Agency> allAgencyList){
		if (allAgencyList == null || allAgencyList.isEmpty()) {
			return;
		}	
		
		int iAgencySize = 0;
		if (allAgencyList != null && !allAgencyList.isEmpty()){
			iAgencySize = allAgencyList.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting Agency list cache: size= " + iAgencySize);
			}
		}
		
		ArrayList<Agency> newAgencies = new ArrayList<Agency>();
		HashMap<String, Agency> newByDSOCode = new HashMap<String, Agency>();
		HashMap<String, Agency> newByHomeArcNum = new HashMap<String, Agency>();
		HashMap<String, Agency> newByBranchNum = new HashMap<String, Agency>();
		for (int i = 0 ; i < iAgencySize; i++) {
			Agency agency = allAgencyList.get(i);
			// Null entries are skipped. For duplicate keys the later agency wins: two agencies
			// with branch "B1" both go into the list, but only the second is kept in
			// agencyByBranchNum.
			if (agency != null) {
				newAgencies.add(agency);
				newByDSOCode.put(agency.getDsoCode(), agency);
				newByHomeArcNum.put(agency.getHomeArcNum(), agency);
				newByBranchNum.put(agency.getBranch(), agency);
			}
		}
		// Each index is swapped by reference, so readers holding an old map never see it half
		// rebuilt.
		agencyByDSOCode = newByDSOCode;
		agencyByHomeArcNum = newByHomeArcNum;
		agencyByBranchNum = newByBranchNum;
		agencies = newAgencies;
	
	}

	public void refreshAgenciesFromRefdata() throws IOException {	
		// Keeps the current list reference so it can be restored if an IOException occurs.
		ArrayList<Agency> allAgenciesBackup = agencies;
		ArrayList<Agency> allAgencyList = null;
		InputStream refdataInputStream = null;
        try{
        	// The object grid cache is tried first, and the refdata stream only when the cache
        	// gives null or an empty list.
        	allAgencyList = (ArrayList) RefdataCacheUtils.getObjectFromCache(Agencies.IATA_AGENCY_CACHE_FILE);
        	if(allAgencyList == null||allAgencyList.isEmpty()){
          log.info("Agencies: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = com.cynorix.commons.refdata.util.RefdataUtil
						.getRefdataInputStream(Agencies.IATA_AGENCIES_COLLECTION_NAME, "");
				 allAgencyList = (ArrayList<Agency>) ObjectUtil
						.receiveObject(refdataInputStream);
        }
        if (allAgencyList != null && !allAgencyList.isEmpty()) {
			 initAgencies(allAgencyList);
			 log.info("TaxesAndFees: Fetched from Server Cache(RefdataApp) size is "+ allAgencyList.size());
        }else{
	        	// If neither source gave data, the local file is tried; when it is empty too, the
	        	// earlier indexes stay unchanged.
	        	refreshAgenciesFromLocalCache();
	        	
	    		if (agencies != null && !agencies.isEmpty()) {
	    			log.info("Agencies fetched from Local Cache size is " + agencies.size() );
	    		}
        }
		}catch(IOException ioExcep){
			// Only the list reference is restored, because the maps are swapped only after a
			// successful initAgencies. The exception is then thrown again, unless the local cache
			// read throws its own IOException first.
			agencies = allAgenciesBackup;
			refreshAgenciesFromLocalCache();
			throw ioExcep;
		}finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	public void refreshAgenciesFromLocalCache() throws IOException {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		ArrayList<Agency> allAgenciesList = null;
		// Only a non-empty list from the file replaces the current indexes.
		allAgenciesList = (ArrayList<Agency>) ObjectUtil.receiveObject(getLocalCacheFileName());
		if (allAgenciesList != null && !allAgenciesList.isEmpty()) {
			log.info("Retrieved from local xml "+ allAgenciesList.size() +" Agencies");
			initAgencies(allAgenciesList);
		}
	}
	
	public void updateAgenciesToLocalCache() throws IOException {

		// Only the list is written; the maps are rebuilt from it on load.
		ObjectUtil.sendObject(getLocalCacheFileName(), this.agencies);
	}
	
	public static void updateLocalCache() throws IOException {
		Agencies.getInstance().updateAgenciesToLocalCache();
	}
	/**
	 * A serializable record used as the map value. Fields start as empty strings, so an agency
	 * with no DSO code set is indexed under "".
	 */
	public static class Agency implements Serializable{

		private static final long serialVersionUID = 1L;
		/**
		 *  Home ARC number
		 */
		private String homeArcNum = "";
		
		/**
		 * Travel Agency Name
		 */
		private String agencyName = "";
		
		/**
		 * IATA Branch
		 */
		private String branch = "";

		/**
		 * DSO code
		 */
		private String dsoCode = "";

		/**
		 * @return the dsoCode
		 */
		public String getDsoCode() {
			return dsoCode;
		}

		/**
		 * @param dsoCode
		 */
		public void setDsoCode(String dsoCode) {
			this.dsoCode = dsoCode;
		}
		
		/**
		 * @return the homeArcNum
		 */
		public String getHomeArcNum() {
			return homeArcNum;
		}

		/**
		 * @param homeArcNum
		 */
		public void setHomeArcNum(String homeArcNum) {
			this.homeArcNum = homeArcNum;
		}

		/**
		 * @return the agencyName
		 */
		public String getAgencyName() {
			return agencyName;
		}

		/**
		 * @param agencyName
		 */
		public void setAgencyName(String agencyName) {
			this.agencyName = agencyName;
		}

		/**
		 * @return the branch
		 */
		public String getBranch() {
			return branch;
		}

		/**
		 * @param branch
		 */
		public void setBranch(String branch) {
			this.branch = branch;
		}
		
		
	}
}
