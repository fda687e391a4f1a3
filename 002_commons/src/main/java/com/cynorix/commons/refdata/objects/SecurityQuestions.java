/*
 * Keeps security questions in memory both as a list in load order and as a map keyed by question
 * number, for lookups of a question's text and current indicator. getInstance creates the instance
 * lazily, and its constructor loads data at once: first from the shared object cache, then from
 * the reference-data service stream, then from the XML file given by getLocalCacheFileName.
 * initSecurityQuestions builds both collections anew and assigns them to volatile fields, so a
 * lookup reads one whole load. updateLocalCache writes the current list to the same file that the
 * local fallback reads back.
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

public class SecurityQuestions extends AbstractRefdataObject implements
		RefdataObject {

	/**
	 * Serializable record for one question. Its fields start as empty strings only when the object
	 * is built with new.
	 */
	static public class SecurityQuestion implements Serializable {

		private static final long serialVersionUID = 1;

		private String currentIndicator = "";
		private String questionNumber = "";
		private String questionText = "";

		public String getCurrentIndicator() {
			return currentIndicator;
		}

		public void setCurrentIndicator(String currentIndicator) {
			this.currentIndicator = currentIndicator;
		}

		public String getQuestionNumber() {
			return questionNumber;
		}

		public void setQuestionNumber(String questionNumber) {
			this.questionNumber = questionNumber;
		}

		public String getQuestionText() {
			return questionText;
		}

		public void setQuestionText(String questionText) {
			this.questionText = questionText;
		}

	}

	private static final DeltaLogger log = new DeltaLogger(SecurityQuestions.class.getName());
	public static final String SECURITY_QUESTIONS_COLLECTION_NAME = "SecurityQuestions";
	public static final String SECURITY_QUESTIONS_CACHE_FILE = "securityquestions";

	protected static SecurityQuestions instance = null;
	/**
	 * Both fields are volatile and are replaced, not edited, by initSecurityQuestions. Once
	 * another thread reads the new reference, it sees the complete new collection.
	 */
	private volatile HashMap<String, SecurityQuestion> securityQuestionsByQuestionNumber = new HashMap<String, SecurityQuestion>();
	private volatile ArrayList<SecurityQuestion> securityQuestions = new ArrayList<SecurityQuestion>();

	/**
	 * Runs from the constructor, so the first getInstance call performs the load. A failure is
	 * only logged, leaving whatever the fallback loaded, or the empty starting collections.
	 */
	protected void init() {
		try {
			refreshSecurityQuestionsFromRefdata();
		} catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	protected SecurityQuestions() {
        setCollectionName(SECURITY_QUESTIONS_COLLECTION_NAME);
        init();
	}

    private HashMap<String, SecurityQuestion> getSecurityQuestionsByQuestionNumber() {
		return securityQuestionsByQuestionNumber;
	}

	public static ArrayList<SecurityQuestion> getSecurityQuestions(){
		return getInstance().getSecurityQuestionsArrayList();
	}
	
	public ArrayList<SecurityQuestion> getSecurityQuestionsArrayList(){
		return securityQuestions;
	}
	/**
	 * Returns null for a null number, an empty map or an unknown number. For example, with
	 * questions 1 and 2 loaded, asking for 3 yields null. The map reference is read once into a
	 * local, so a refresh during the call cannot mix two loads.
	 */
	public static String getQuestionText(String questionNumber) {
		String questionText = null;		
		if (questionNumber != null) {
			HashMap<String, SecurityQuestion> securityQuestionsByQuestionNumberMap = getInstance().getSecurityQuestionsByQuestionNumber();
			SecurityQuestion securityQuestion = null;
			if (securityQuestionsByQuestionNumberMap != null && !securityQuestionsByQuestionNumberMap.isEmpty()) {
				securityQuestion = securityQuestionsByQuestionNumberMap.get(questionNumber);
			}
			if (securityQuestion != null) {
				questionText = securityQuestion.getQuestionText();
			}
		}
		
		return questionText;
	}

	/**
	 * Follows the same lookup path and null cases as getQuestionText but returns the indicator
	 * instead of the text.
	 */
	public static String getCurrenctIndicator(String questionNumber) {
		String currentIndicator = null;		
		if (questionNumber != null) {
			HashMap<String, SecurityQuestion> securityQuestionsByQuestionNumberMap = getInstance().getSecurityQuestionsByQuestionNumber();
			SecurityQuestion securityQuestion = null;
			if (securityQuestionsByQuestionNumberMap != null && !securityQuestionsByQuestionNumberMap.isEmpty()) {
				securityQuestion = securityQuestionsByQuestionNumberMap.get(questionNumber);
			}
			if (securityQuestion != null) {
				currentIndicator = securityQuestion.getCurrentIndicator();
			}
		}		
		return currentIndicator;
	}
	
	/**
	 * The unlocked check lets calls after creation skip the lock. create repeats the check under
	 * the class lock, so two first callers build only one instance.
	 */
	public static SecurityQuestions getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	private synchronized static SecurityQuestions create() {
		if (instance == null) {
			instance = new SecurityQuestions();
		}
		return instance;
	}

	/**
	 * Lets refresh act only on an instance that already exists, so a refresh never triggers the
	 * first load.
	 */
	public static boolean hasInstance() {
		return (instance != null);
	}

	/**
	 * Exceptions from the reload are caught here and not passed on, although the signature
	 * declares Exception.
	 */
	public static void refresh() throws Exception {
		try {
			if (hasInstance()) {
				getInstance().refreshSecurityQuestionsFromRefdata();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the current collections in place rather than replacing them. Any list a caller
	 * already got from getSecurityQuestions becomes empty as well.
	 */
	public void clearCache() {
		securityQuestionsByQuestionNumber.clear();
		securityQuestions.clear();
	}

	private void initSecurityQuestions(ArrayList<SecurityQuestion> allSecurityQuestionList) {
		if (allSecurityQuestionList == null
				|| allSecurityQuestionList.isEmpty()) {
			return;
		}
		int iSecurityQuestionListSize = 0;
		if (allSecurityQuestionList != null
				&& !allSecurityQuestionList.isEmpty()) {
			iSecurityQuestionListSize = allSecurityQuestionList.size();
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("Setting Security Questions cache: size= "
						+ iSecurityQuestionListSize);
			}
		}
		// The map and list are replaced only once a non-empty input is confirmed, so an empty
		// source keeps the old questions.
		HashMap<String, SecurityQuestion> newQuestionsByNumber = new HashMap<String, SecurityQuestion>();
		ArrayList<SecurityQuestion> newQuestions = new ArrayList<SecurityQuestion>();
		SecurityQuestion securityQuestion;
		// A repeated question number keeps every entry in the list but only the later one in the
		// map. For example, entries numbered 1, 2, 2 give a list of three and a map of two, where
		// key 2 points to the third entry. Null entries are skipped in both collections.
		for (int i = 0; i < iSecurityQuestionListSize; i++) {
			securityQuestion = allSecurityQuestionList.get(i);
			if (securityQuestion != null) {
				newQuestions.add(securityQuestion);
				newQuestionsByNumber.put(securityQuestion.getQuestionNumber(), securityQuestion);
			}
		}
		securityQuestionsByQuestionNumber = newQuestionsByNumber;
		securityQuestions = newQuestions;
	}

    public static String getLocalCacheFileName() {
		return RefdataUtil.getRefdataCacheDirectory() + SECURITY_QUESTIONS_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}
    
	public void refreshSecurityQuestionsFromRefdata() throws IOException {
		ArrayList<SecurityQuestion> allSecurityQuestionsBackup = securityQuestions; 
		InputStream refdataInputStream = null;
		ArrayList<SecurityQuestion> allSecurityQuestionList = null;
		int iSecrQueListSize =0;
		try {
			// Each later source is tried only when the one before it gave null or an empty list.
			allSecurityQuestionList = (ArrayList<SecurityQuestion>)RefdataCacheUtils.getObjectFromCache(SECURITY_QUESTIONS_CACHE_FILE);
            if (allSecurityQuestionList == null || allSecurityQuestionList.isEmpty()) {
                    log.info("Security Questions: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                    refdataInputStream = RefdataUtil.getRefdataInputStream(SECURITY_QUESTIONS_COLLECTION_NAME, "");
                    allSecurityQuestionList = (ArrayList<SecurityQuestion>) ObjectUtil.receiveObject(refdataInputStream);
            }
			if (allSecurityQuestionList != null && !allSecurityQuestionList.isEmpty()) {
				initSecurityQuestions(allSecurityQuestionList);
				iSecrQueListSize = allSecurityQuestionList.size();
				log.info("SecurityQuestions: Fetched from Server Cache(RefdataApp) size is " + iSecrQueListSize);
			} else {
				refreshQuestionsFromLocalCache();
			}
		} catch (IOException ioExcp) {
			// Only the list field is restored; initSecurityQuestions replaces the map and list
			// together, so they still agree after a failed refresh.
			securityQuestions = allSecurityQuestionsBackup;
			// The local file is read before the IOException is rethrown, so the caller still gets
			// the error even when the file restored data. If this read throws, its exception
			// replaces the original one.
			refreshQuestionsFromLocalCache();
			throw ioExcp;
		} finally {
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}
	
	public void refreshQuestionsFromLocalCache() throws IOException {
		ArrayList<SecurityQuestion> allQuestionsList = null;
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
		allQuestionsList = (ArrayList<SecurityQuestion>) ObjectUtil.receiveObject(getLocalCacheFileName());
		int iSQListSize = 0;
		if (allQuestionsList != null && !allQuestionsList.isEmpty()) {
			iSQListSize = allQuestionsList.size();
			log.info("Retrived from local xml " + iSQListSize + " SecurityQuestions");
			initSecurityQuestions(allQuestionsList);
		}
	}

	// writes the current questions to the local cache file
	public void updateSecurityQuestionsToLocalCache() throws IOException {
		// Writes the list as it stands now. Before any successful load, that is the empty starting
		// list.
		ObjectUtil.sendObject(getLocalCacheFileName(), securityQuestions);
	}
	public static void updateLocalCache() throws IOException {
		getInstance().updateSecurityQuestionsToLocalCache();
	}
}
