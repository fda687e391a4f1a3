package com.cynorix.commons.session.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ReferrerUtils;
import com.cynorix.commons.util.RequestUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * WXS Based Session Management Utility. 
 * Session Utils handles both HttpSession as well as WXS Session objects
 * Note: Uses HttpSession only when the WXS http session is disabled
 * 
 */

public class SessionUtils {

	private static boolean logEnabled = false;
	/**
	 * Read once when the class loads; changing the property afterwards has no effect until the
	 * class is reloaded.
	 */
	private static boolean sessionWXSEnabled = GlobalProperties.getBoolean("wxs.httpsession.enabled", false);
	static {
		// Verbose logging is switched on only outside production, integration and staging
		// environments.
		if (!CoreUtils.isProductionEnv() && !CoreUtils.isIntEnv() && !CoreUtils.isStgEnv())
			logEnabled = true;
	}
	private static DeltaLogger logger = new DeltaLogger(SessionUtils.class.getName());

	private SessionUtils() {

	}

	// Session Section Constants
	public static final String LOGIN_WITH_EMAIL = "loginWithEmail";
	public static final String LOGIN_EMAIL_ADDR = "loginEmailAddr";
	public static final String PERSONALIZE = "personalize";
	public static final String ACCT = "acct";
	public static final String MEDALLION_MEMBER_TYPE = "medallionMemberType";
	public static final String CUSTOMER_ID = "customerID";
	public static final String SKYMILES_CUSTOMER = "isSkymilesCustomer";
	public static final String CUSTOMER_DO = "CustomerDO";
	public static final String LOGGED_IN = "isLoggedIn";
	public static final String PWM_IND = "pwmInd";
	public static final String SKY_PRIORITY_ELIG = "isSkyPriorityElig";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String NICK_NAME = "nickName";
	public static final String ACCOUNT_BALANCE = "accountBalance";
	public static final String DOMESTIC_IND = "D";
	public static final String INTERNATIONAL_IND = "I";
	public static final String VENDOR_ID = "vendorID";
	public static final String CART_ID = "cartID";
	public static final String CART_CNT = "cartCnt";
	public static final String SSO_IND = "ssoInd";

	// Internal Constants
	public static final String GENERAL_MEMBER_TYPE = "FF";
	public static final String SILVER_MEDALLION_MEMBER_TYPE = "FO";
	public static final String GOLD_MEDALLION_MEMBER_TYPE = "GM";
	public static final String PLATINUM_MEDALLION_MEMBER_TYPE = "PM";
	public static final String DIAMOND_MEDALLION_MEMBER_TYPE = "DM";
	public static final String Y_VALUE = "Y";
	public static final String SILVER_MEDALLION_MEMBER_DESC = "Silver Medallion&#174;";
	public static final String GOLD_MEDALLION_MEMBER_DESC = "Gold Medallion&#174";
	public static final String PLATINUM_MEDALLION_MEMBER_DESC = "Platinum Medallion&#174;";
	public static final String DIAMOND_MEDALLION_MEMBER_DESC = "Diamond Medallion&#174;";
	// Web Service Module name
	private static final String LOGIN_APPID = "customerLogin";
	private static final String GLOBAL_APPID = "global";

	public static final String COOKIE_MAP = "cookieMap";

	// SkyMiles Sequence Id
	public static final String LOYALTY_SMNUMER = "lyltId";

	public static final String PERSONALIZE_SM_NUMBER = "personalize";
	// personalized first name
	public static final String PERSONALIZE_FIRST_NAME = "CustomerFirstName";
	// personalized last name
	public static final String PERSONALIZE_LAST_NAME = "CustomerLastName";

	// Name
	public static final String NAME = "name";
	// agency ID
	public static final String AGENCY_ID = "OASC";

	// mobile
	public static final String MOBILE = "mobile";
	// Language Preference
	public static final String LANG_PREF = "pref";

	// Data Grid Attribute Key
	public static final String OBJECT_GRID_KEY = "global.objInGrid.";

	// Persisted session attributes must be prefixed with characters "persist"
	public static final String PERSIST_SESSION_ATTR_PREFIX = "persist";
	public static final String IBM_ATTR_PREFIX = "IBM";

	// Session creation timestamp
	public static final String SESSION_CREATE_UPDATE_TS = "sessionCreateTS";
	// used to validate session is correct
	public static final String SHARED_SESSION_CACHE_KEY = "sharedKey";

	// Constants for Cookie Names:
	public static final String LOGIN_SSO_COOKIE_NAME = "isin";
	public static final String LOGIN_DLCOM_COOKIE_NAME = "clflg";
	public static final String SESSIONID = "sessionid";
	public static final String SESSION_ID = "sessionid";
	public static final String CORPORATE_ID = "corpid";
	/*
	 * This is to check the timeStamp for Corporate ID which is stored in Cookie
	 */
	public static final String CORP_TS = "CorpTS";

	// used for post validation
	private static final String POST_VAL_ID = "postValidationId";

	// used for cache initialized
	private static final String CACHE_INITIALIZED = "cacheInitialized";

	/**
	 * Prefix Any Persistence Attribute Key with appname Used only for Persisted
	 * Attrbutes Each APP will have a distinct list of persisted attributes
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	private static final String getPersistAttrKey(HttpServletRequest request, String name) {
		// A name that already contains "persist" anywhere, not only as a prefix, is returned
		// unchanged, so this is idempotent when applied to an already prefixed key.
		if (name.indexOf(PERSIST_SESSION_ATTR_PREFIX) > -1)
			return name;
		// prefix attribute name by appname
		String newkey = "";
		// With a null request the key has no app prefix, e.g. "acct" becomes "persistacct"; with a
		// request it becomes "<app>_persistacct".
		if (request != null)
			newkey = newkey + RequestUtils.getAppName(request) + "_";
		return (newkey + PERSIST_SESSION_ATTR_PREFIX + name);
	}

	/**
	 * Prefix attr key with appname
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	private static final String getSessionAttrKey(HttpServletRequest request, String name) {
		// Keys containing "persist" are shared across apps in the grid; every other key is scoped
		// by app name, so two apps storing "acct" do not collide.
		if (name.indexOf(PERSIST_SESSION_ATTR_PREFIX) > -1)
			return name;
		// prefix attribute name by appname
		return RequestUtils.getAppName(request) + "_" + name;
	}

	private static final Object getFromSession(HttpServletRequest request, String name) {
		return (getFromSession(request, null, name));
	}

	/**
	 * get the object by reference
	 * 
	 * @param name
	 * @return
	 */
	public static final Object getFromSession(HttpServletRequest request, HttpServletResponse response, String name) {
		if (request == null)
			return null;

		if (logger.isEnabledFor(DeltaLogger.DEBUG))
			logger.debug("read from session, key=" + name);

		if (sessionWXSEnabled) {
			Object obj = null;
			try {
				// prefix attribute name by appname
				obj = SharedCacheUtils.getFromCache(request, response, getSessionAttrKey(request, name));
				// A plain name missing under its app-scoped key is retried under the persisted
				// key.
				if (obj == null && name.indexOf(PERSIST_SESSION_ATTR_PREFIX) == -1) {
					String persistKey = SessionUtils.getPersistAttrKey(request, name);
					obj = SharedCacheUtils.getFromCache(request, response, persistKey);
				}

				if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
					logger.debug("read from session, sessionWXSEnabled=" + sessionWXSEnabled);
					logger.debug("read from session, key=" + name + ": value=" + obj);
				}
			} catch (InvalidSessionException e) {
				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "Exception reading session data", e, request);
			}
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				if (obj == null)
					logger.info("getFromSession : Object is null: attrName: " + name);
				else
					logger.info("getFromSession :attrName: " + name);
			}
			return obj;
		} else {
			// request.getSession() creates a session when none exists, so the null branch below is
			// not expected with a standard container.
			HttpSession session = request.getSession();
			if (session == null) {
				logger.warn("getFromSession:session is null :attrName: " + name);
				return null;
			}
			Object obj = session.getAttribute(name);
			// for keys without the persist or IBM prefix, fall back to the persisted key;
			// if a value is found there, log it under the persisted key
			if (obj == null && (!name.startsWith(SessionUtils.PERSIST_SESSION_ATTR_PREFIX))
					&& (!name.startsWith(SessionUtils.IBM_ATTR_PREFIX))) {
				String persistKey = getPersistAttrKey(request, name);
				obj = session.getAttribute(persistKey);
				if (obj != null)
					name = persistKey;
			}
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				if (obj == null)
					logger.info("getFromSession : Object is null: attrName: " + name);
				else
					logger.info("getFromSession :attrName: " + name);
			}
			return obj;
		}
	}

	/**
	 * Get the shared session ID, creating the shared cache if no key cookie is present
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public static final String getSessionId(HttpServletRequest request, HttpServletResponse response) {
		// An existing shared-session cookie wins; otherwise the shared cache is created and its ID
		// is read from the "xssid" request attribute.
		String sessionId = SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request);
		if (sessionId == null) {
			SharedCacheUtils.createSharedCache(request, response);
			sessionId = (String) request.getAttribute("xssid");
		}
		// A random UUID is the last resort, so this method never returns null, but that ID is not
		// tied to any shared cache.
		if (sessionId == null)
			sessionId = generateId();
		return sessionId;
	}

	/**
	 * Get a unique ID for this request. Used for one time post validation
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public static final String getPostValidationId(HttpServletRequest request, HttpServletResponse response) {
		String postId = null;
		try {
			postId = (String) SharedCacheUtils.getFromCache(request, response, POST_VAL_ID);
		} catch (InvalidSessionException e) {
		}

		// Reuses the cached post ID across calls so that every form rendered in one shared session
		// carries the same value; a new ID is saved only on first use or after a failed read.
		if (postId == null) {
			postId = generateId();
			try {
				SharedCacheUtils.saveToSharedCache(request, response, POST_VAL_ID, postId, false);
			} catch (InvalidSessionException e) {
			}
		}
		return postId;
	}

	/**
	 * <p>
	 * Compares the postId contained in the request with the postId cached earlier
	 * </p>
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public static final boolean validPost(HttpServletRequest request, HttpServletResponse response) {
		return (validPost(request, response, request.getParameter(POST_VAL_ID)));
	}

	/**
	 * <p>
	 * Compares the postId contained in the request with the postId cached earlier
	 * </p>
	 * 
	 * @param request
	 * @param response
	 * @param inputKey
	 * @return
	 */
	public static final boolean validPost(HttpServletRequest request, HttpServletResponse response, String inputKey) {
		// Valid only when both the cached ID and the submitted key exist and match exactly; a
		// cache failure counts as invalid. The cached ID is not cleared here, so a matching post
		// stays valid on resubmission.
		boolean valid = false;
		String postId = null;
		try {
			postId = (String) SharedCacheUtils.getFromCache(request, response, POST_VAL_ID);
		} catch (InvalidSessionException e) {
		}
		if (postId != null) {
			if (inputKey != null) {
				if (postId.equals(inputKey))
					valid = true;
			}
		}
		return (valid);

	}

	/**
	 * Gets session Id and time stamp concatenation
	 * 
	 * @param request
	 * @param response
	 *            : for web service call this will be null
	 * @return
	 */
	public static final String getLoggingSessionIdForNonStruts(HttpServletRequest request,
			HttpServletResponse response) {
		String startTimeValue = null;
		int startTimeValueLen = 0;
		String loggingSessnID = null;
		if (request != null && response != null)
			loggingSessnID = SessionUtils.getSessionId(request, response);
		if (loggingSessnID == null || loggingSessnID.isEmpty())
			loggingSessnID = SessionUtils.generateId();
		// Session IDs of 29 characters or more are cut to their first 28, so a UUID (36
		// characters) keeps 28 and the result is at most 31 characters once the suffix is added.
		if (loggingSessnID.length() >= 29) {
			loggingSessnID = loggingSessnID.substring(0, 28);
		}
		// append the last three digits of the current time in millis
		startTimeValue = String.valueOf(System.currentTimeMillis());
		// Appends the last three digits of the current epoch millis, e.g. 1700000000123 adds
		// "123"; an ID shorter than 29 characters keeps its full length before the suffix.
		if (startTimeValue.length() > 2) {
			startTimeValueLen = startTimeValue.length();
			loggingSessnID = loggingSessnID + startTimeValue.substring(startTimeValueLen - 3, startTimeValueLen);
		}
		return loggingSessnID;
	}

	/**
	 * @param request
	 * @param response
	 * @return For web service
	 */
	public static final String getLoggingSessionIdForService(HttpServletRequest request, HttpServletResponse response) {

		// Both arguments are passed as null, so service logging IDs are always a fresh UUID plus
		// the millis suffix and never reuse the shared session.
		return SessionUtils.getLoggingSessionIdForNonStruts(null, null);

	}

	public static final Object getHttpSessionPersistAttribute(HttpServletRequest request, HttpServletResponse response,
			String name) {
		return (getFromSession(request, response, getPersistAttrKey(request, name)));
	}

	public static final void addHttpSessionPersistAttribute(HttpServletRequest request, HttpServletResponse response,
			String name, Object value) {
		addToSession(request, response, getPersistAttrKey(request, name), value);
	}

	private static final void addToSession(HttpServletRequest request, String name, Object value) {
		addToSession(request, null, name, value);
	}

	public static final void addToSession(HttpServletRequest request, HttpServletResponse response, String name,
			Object value) {
		if (request == null)
			return;

		// In grid mode the value is stored under an app-scoped key, and failures are swallowed, so
		// callers cannot tell whether the write succeeded.
		if (sessionWXSEnabled) {
			try {
				// prefix attribute name by appname
				SharedCacheUtils.saveToSharedCache(request, response, getSessionAttrKey(request, name), value, false);
			} catch (InvalidSessionException e) {
				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "Exception addTosession", e, request);
			}
			return;
		} else {
			HttpSession session = request.getSession();
			if (session == null) {
				logger.warn("getFromSession:session is null :attrName: " + name);
				return;
			}
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv())
				logger.debug("addToSession: attrName: " + name);
			session.setAttribute(name, value);
		}

	}

	/**
	 * Adds every entry of the given map to the session.
	 * 
	 * @param request
	 * @param response
	 * @param hMap
	 */
	public static final void addSessionMap(HttpServletRequest request, HttpServletResponse response, HashMap hMap) {

		if (request == null)
			return;

		// The HttpSession check runs even in grid mode, so calling this creates a container
		// session as a side effect. A null map throws.
		HttpSession sess = request.getSession();
		if (sess != null) {
			Set keys = hMap.keySet();
			Iterator itr = keys.iterator();
			while (itr.hasNext()) {
				String key = (String) itr.next();
				addToSession(request, response, key, hMap.get(key));
			}
		}

	}

	/**
	 * create new http session
	 * 
	 * @param request
	 */
	public static final void createHttpSession(HttpServletRequest request, HttpServletResponse response) {
		if (request == null)
			return;
		if (sessionWXSEnabled) {
			// In grid mode only the timestamp is refreshed; existing attributes in the shared
			// cache are left in place.
			addToSession(request, response, SESSION_CREATE_UPDATE_TS, String.valueOf(System.currentTimeMillis()));
		} else {
			// get a new session
			HttpSession session = request.getSession(true);
			// remove all loaded session attributes
			removeAllSessionAttributes(session);
			// New Session: Set Session Create Timestamp
			addToSession(request, response, SessionUtils.SESSION_CREATE_UPDATE_TS,
					String.valueOf(System.currentTimeMillis()));
			// Records the shared cookie key that the session was created with, so isValidSession
			// can detect a later change of cookie.
			String sharedSessionCacheKey = SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request);
			if (sharedSessionCacheKey != null)
				addToSession(request, response, SessionUtils.SHARED_SESSION_CACHE_KEY, sharedSessionCacheKey);
		}
	}

	/**
	 * Generate Unique ID
	 * 
	 * @return
	 */
	public static String generateId() {
		return (UUID.randomUUID().toString());
	}

	/**
	 * Clears the non-persisted attributes from the HTTPSession object
	 * 
	 * @param request
	 */
	public static void removeAllSessionAttributes(HttpServletRequest request) {
		if (request == null)
			return;
		removeAllSessionAttributes(request.getSession());
	}

	/**
	 * remove all session attribute except for persisted
	 * 
	 * @param session
	 */
	public static void removeAllSessionAttributes(HttpSession session) {
		if (session != null) {
			Enumeration e = session.getAttributeNames();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Persisted attributes (keys holding "persist") and those prefixed with "IBM" survive,
				// keeping persisted values and container-owned entries across a session reset.
				if ((key.indexOf(PERSIST_SESSION_ATTR_PREFIX) == -1) && (!key.startsWith(SessionUtils.IBM_ATTR_PREFIX))) {
					if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv())
						logger.info("removeAllSessionAttributes: removing " + key);
					session.removeAttribute(key);
				}
			}
		}
	}

	/**
	 * remove all session attribute (persisted)
	 * 
	 * @param session
	 */
	public static void removeAllPersistedSessionAttributes(HttpSession session) {
		if (session != null) {
			Enumeration e = session.getAttributeNames();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Only persisted keys (holding "persist") are matched here; "IBM" attributes are kept.
				if (key.indexOf(PERSIST_SESSION_ATTR_PREFIX) > -1) {
					if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv())
						logger.info("removeAllPersistedSessionAttributes: removing attr: " + key);
					session.removeAttribute(key);
				}
			}
		}
	}

	public static final void removeFromPersistedSession(HttpServletRequest request, String name) {

		// In grid mode both keys are also removed from the shared cache. A null request throws.
		removeFromSharedSession(request, name);
		removeFromSharedSession(request, getPersistAttrKey(request, name));
		HttpSession session = request.getSession();

		if (session != null) {
			// Removes both the persisted key and the raw name, since either form may have been
			// stored.
			session.removeAttribute(getPersistAttrKey(request, name));
			session.removeAttribute(name);
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv())
				logger.info("removeFromSession: removing attr: " + name);
		}
	}

	public static final void removeFromSession(HttpServletRequest request, String name) {

		removeFromSharedSession(request, name);
		HttpSession session = request.getSession();

		if (session != null) {
			session.removeAttribute(name);
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv())
				logger.info("removeFromSession: removing attr: " + name);
		}
	}

	/**
	 * In grid mode, removes the entry that addToSession stored in the shared cache for this name.
	 * Without a shared cache cookie there is no shared cache to remove it from.
	 */
	private static final void removeFromSharedSession(HttpServletRequest request, String name) {
		if (sessionWXSEnabled && SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request) != null) {
			try {
				SharedCacheUtils.saveToSharedCache(request, null, getSessionAttrKey(request, name), null, false, null);
			} catch (InvalidSessionException e) {
				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "Exception removeFromSession", e, request);
			}
		}
	}

	/**
	 * removes all keys from session, not removing persist
	 * 
	 * @param request
	 * @param appID
	 */

	public static final void removeAllSessionFields(HttpServletRequest request, String appID) {
		// appID is not used; every non-persisted attribute is cleared regardless of the app.
		removeAllSessionAttributes(request.getSession());
	}

	public static final boolean isValidSession(HttpServletRequest request, HttpServletResponse response) {
		String sessTs = null;
		if (sessionWXSEnabled) {
			// In grid mode, a session is valid exactly when the create timestamp is present; the
			// cookie check below does not apply.
			sessTs = (String) getFromSession(request, response, SESSION_CREATE_UPDATE_TS);
			if (sessTs == null)
				return false;
			else
				return true;
		} else {
			HttpSession session = request.getSession(false);
			// A new container session, or one never initialized through createHttpSession, is
			// treated as invalid.
			if (session == null || session.isNew() || (session.getAttribute(SESSION_CREATE_UPDATE_TS) == null)) {
				if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
					logger.log(DeltaLogger.INFO,
							"isValidSession: Http Session not valid : session.isNew()=" + ((session != null)
									? session.isNew() : "null") + " :session.getAttribute(LAST_SESSION_UPDATE_TS)="
									+ ((session != null) ? session.getAttribute(SESSION_CREATE_UPDATE_TS) : "null"),
							request);
				}
				return false;
			}
			String sharedSessionCacheKey = SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request);
			String sharedKeyFromHttpSession = (String) getFromSession(request, response,
					SessionUtils.SHARED_SESSION_CACHE_KEY);
			// Sessions without a recorded shared key skip this check; once one is recorded, a
			// missing or different cookie (compared case-insensitively) expires the session.
			if (sharedKeyFromHttpSession != null) {
				if ((sharedSessionCacheKey == null)
						|| (!sharedSessionCacheKey.equalsIgnoreCase(sharedKeyFromHttpSession))) {
					if (logger.isEnabledFor(DeltaLogger.INFO))
						logger.log(DeltaLogger.INFO,
								"isValidSession: Shared Session Key Mismatch: session set to expired: sharedSessionCacheKey="
										+ sharedSessionCacheKey + " :sharedKeyFromHttpSession="
										+ sharedKeyFromHttpSession,
								request);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Invalidates the login, clears non-persisted session attributes and the shared session
	 * 
	 * @param request
	 */
	public static void invalidateSession(HttpServletRequest request, HttpServletResponse response) {
		// Login state is cleared first, then local attributes, then the shared cache and its
		// cookies.
		LoginSessionUtils.invalidateLogin(request, response);
		removeAllSessionAttributes(request);
		SessionUtils.invalidateSharedSession(request, response);
	}

	/**
	 * Removes the login map and cookies, the shared cache and the shared session cookies
	 * 
	 * @param request
	 * @param response
	 */
	public static void invalidateSharedSession(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionUtils.removeLoginMapFromCache(request, response);
		LoginSessionUtils.removeLoginCookies(request, response);
		SharedCacheUtils.removeSharedCache(request, response);
		SharedCacheUtils.expireSharedSessionCookies(request, response);
	}

	public static Map<String, Object> initSharedCache(String cacheKey, Map<String, Object> cacheMap,
			HttpServletRequest request, HttpServletResponse response) {
		// Stop initialization if the cache was already initialized for this request
		String cacheInitialized = (String) request.getAttribute(CACHE_INITIALIZED);
		// The request attribute acts as a one-per-request guard, so referrer data is merged at
		// most once even when this method is called repeatedly.
		if (cacheInitialized != null)
			return cacheMap;
		else
			request.setAttribute(CACHE_INITIALIZED, Y_VALUE);
		// Update the shared session cache with Referrer Info, if present :
		cacheMap = ReferrerUtils.addReferrerToSession(cacheKey, cacheMap, request, response);
		return cacheMap;
	}

}
