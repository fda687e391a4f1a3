package com.cynorix.commons.session.util;

import com.cynorix.commons.session.wxs.util.SharedCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ReferrerUtils;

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
 * 
 * Session Utility class to get the contects from the Server.
 */
public class SessionUtils {

	/** Log flag. */
	private static boolean logEnabled = false;
	/** Logger instance. */
	private static DeltaLogger logger;
	static {
		// logging is enabled only outside production, int and stage environments
		if (!CoreUtils.isProductionEnv() && !CoreUtils.isIntEnv()
				&& !CoreUtils.isStgEnv()) {
			logEnabled = true;
		}
		// The logger is created whatever the environment; logEnabled is set but is not read
		// anywhere in this class.
		logger = new DeltaLogger(SessionUtils.class.getName());
	}

	/**
	 * private default constructor, so no instance can be constructed outside of
	 * this class.
	 */
	private SessionUtils() {
	}

	/** Constant for loginWithEmail flag. */
	public static final String LOGIN_WITH_EMAIL = "loginWithEmail";
	/** Constant for user login email address. */
	public static final String LOGIN_EMAIL_ADDR = "loginEmailAddr";
	/** Constant for personalize key. */
	public static final String PERSONALIZE = "personalize";
	/** Constant for loyalty account number. */
	public static final String ACCT = "acct";
	/** Constant for customer id. */
	public static final String CUSTOMER_ID = "customerID";
	/** Constant for skymiles customer indicator. */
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
	/** Constant for sso indicator. */
	public static final String SSO_IND = "ssoInd";

	/** constant indicating the medallion memmbership with no tier level. */
	public static final String GENERAL_MEMBER_TYPE = "FF";

	/** constant indicating the medallion membership with Silver level. */
	public static final String SILVER_MEDALLION_MEMBER_TYPE = "FO";

	/** constant indicating the medallion membership with Gold level. */
	public static final String GOLD_MEDALLION_MEMBER_TYPE = "GM";

	/** constant indicating the medallion membership with Platinum level. */
	public static final String PLATINUM_MEDALLION_MEMBER_TYPE = "PM";

	/** constant indicating the medallion membership with Diamond level. */
	public static final String DIAMOND_MEDALLION_MEMBER_TYPE = "DM";

	/** Y. */
	public static final String Y_VALUE = "Y";

	/** Silver medallion membership level. */
	public static final String SILVER_MEDALLION_MEMBER_DESC = "Silver Medallion&#174;";

	/** Gold medallion membership level. */
	public static final String GOLD_MEDALLION_MEMBER_DESC = "Gold Medallion&#174";

	/** Platinum medallion membership level. */
	public static final String PLATINUM_MEDALLION_MEMBER_DESC = "Platinum Medallion&#174;";

	/** Diamond medallion membership level. */
	public static final String DIAMOND_MEDALLION_MEMBER_DESC = "Diamond Medallion&#174;";

	/** Medallion member type. */
	public static final String MEDALLION_MEMBER_TYPE = "medallionMemberType";

	/** Constant for application id of customer login. */
	private static final String LOGIN_APPID = "customerLogin";
	/** Constant for global. */
	private static final String GLOBAL_APPID = "global";

	/** Constant for cookie-map. */
	public static final String COOKIE_MAP = "cookieMap";

	/** Constant for loyalty skymiles number. */
	public static final String LOYALTY_SMNUMER = "lyltId";

	/** Constant for personalize skymiles number. */
	public static final String PERSONALIZE_SM_NUMBER = "personalize";

	/** Constant for personalize first name. */
	public static final String PERSONALIZE_FIRST_NAME = "CustomerFirstName";
	public static final String PERSONALIZE_LAST_NAME = "CustomerLastName";
	public static final String NAME = "name";
	public static final String AGENCY_ID = "OASC";
	public static final String MOBILE = "mobile";
	public static final String LANG_PREF = "pref";
	public static final String OBJECT_GRID_KEY = "global.objInGrid.";
	public static final String PERSIST_SESSION_ATTR_PREFIX = "persist";
	public static final String IBM_ATTR_PREFIX = "IBM";

	public static final String SESSION_CREATE_UPDATE_TS = "sessionCreateTS";
	public static final String SHARED_SESSION_CACHE_KEY = "sharedKey";

	public static final String LOGIN_SSO_COOKIE_NAME = "isin";
	public static final String LOGIN_DLCOM_COOKIE_NAME = "clflg";

	public static final String SESSIONID = "sessionid";
	public static final String SESSION_ID = "sessionid";
	public static final String CORPORATE_ID = "corpid";
	public static final String CORP_TS = "CorpTS";

	/** Constant for post validation id. */
	private static final String POST_VAL_ID = "postValidationId";

	/**
	 * This method is used to get the Persistant key name.
	 * If the key name starts with persist it returns key name for setting and getting from the grid.
	 * 
	 * @param key
	 * @return String
	 */
	private static final String getPersistAttrKey(String key) {
		// Keys already starting with "persist" are returned unchanged, so the prefix is never
		// doubled; "cartID" becomes "persistcartID".
		if (key.startsWith(PERSIST_SESSION_ATTR_PREFIX)) {
			return key; // attribute is implicitly persisted
		}

		return PERSIST_SESSION_ATTR_PREFIX + key; // return persist attr key
	}

	/**
	 * This method will check if we have attribute named key, and return it from
	 * HttpSession if present, else looks for same attribute with "persist"
	 * prefix in the key.
	 * 
	 * @param request
	 * @param key
	 * @return Object
	 */
	public static final Object getFromSession(HttpServletRequest request,
			String key) {

		if (request == null)
			return null;

		HttpSession session = request.getSession();
		if (session == null) {
			logger.warn("getFromSession:session is null :attrName: " + key);
			return null;
		}

		Object obj = session.getAttribute(key);
		// The persist fallback is skipped for keys that already carry the persist or IBM prefix,
		// so lookups never try names such as "persistpersistX" or "persistIBM...".
		if (obj == null && !key.startsWith(PERSIST_SESSION_ATTR_PREFIX)
				&& !key.startsWith(IBM_ATTR_PREFIX)) {
			String persistKey = getPersistAttrKey(key);
			obj = session.getAttribute(persistKey);
			if (obj != null) {
				// The key is reassigned only so the debug log below shows the name that actually
				// matched.
				key = persistKey;
			}
		}
		// Debug-level checks still log at info, and they are forced on in the dvl RAD environment
		// even when debug is off.
		if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
			if (obj == null)
				logger.info("getFromSession : Object is null: attrName: " + key);
			else
				logger.info("getFromSession :attrName: " + key);
		}
		return obj;
	}

	/**
	 * Gets an sessionID somehow.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return sessionID
	 */
	public static final String getSessionId(HttpServletRequest request,
			HttpServletResponse response) {
		String sessionId       = SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request);
		// When no shared cache key is in the cookie, createSharedCache is expected to leave the
		// new id in the "xssid" request attribute; a random UUID is the last resort, so this
		// method never returns null.
		if(sessionId == null){
			SharedCacheUtils.createSharedCache(request,response);
			sessionId = (String) request.getAttribute("xssid");
		}
		if (sessionId == null) {
			sessionId = SessionUtils.generateId();
		}
		return sessionId;
	}

	/**
	 * Get the post validation id.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return field value
	 */
	public static final String getPostValidationId(HttpServletRequest request,
			HttpServletResponse response) {
		String postId = null;

		try {
			postId = (String) SharedCacheUtils.getFromCache(request, response,
					POST_VAL_ID);
		} catch (InvalidSessionException e) {
			//Supressing as postId can be null and can be handled at the next block
		}

		// A missing id, whether absent from the cache or hidden by a failed read, is replaced by a
		// new UUID and saved, so callers always receive a non-null id even when the save fails.
		if (postId == null) {
			postId = SessionUtils.generateId();
			try {
				SharedCacheUtils.saveToSharedCache(request, response,
						POST_VAL_ID, postId, false);

			} catch (InvalidSessionException e) {
				//Suressing as couldn't find a way to handle
			}
		}
		return postId;
	}

	/**
	 * Validate the post. Both post validation id parameter and post validation
	 * id in the session must exist and must be equal.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return field value
	 */
	public static final boolean validPost(HttpServletRequest request,
			HttpServletResponse response) {
		// Throws a NullPointerException when request is null, because the parameter is read before
		// any check.
		return validPost(request, response,
				request.getParameter(POST_VAL_ID));
	}

	/**
	 * Validate the post. The post validation id in the session must exist and
	 * must be equal to the passed-in parameter.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param inputKey
	 *            validation id passed into method
	 * @return field value
	 */
	public static final boolean validPost(HttpServletRequest request,
			HttpServletResponse response, String inputKey) {
		boolean isValid = false;
		String postId = null;
		try {
			postId = (String) SharedCacheUtils.getFromCache(request, response,
					POST_VAL_ID);
		} catch (InvalidSessionException e) {
			//Suppressing the Exception, isValid will be false automatically
		}
		// Both ids must be present and equal, so a missing parameter, a missing cached id, or a
		// failed cache read all make the post invalid.
		if (postId != null && inputKey != null && postId.equals(inputKey)) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * This method is used to get the Logging session ID for Non-struts
	 * application. It returns a unique sxxion Id for logging purpose.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @return String
	 */

	public static final String getLoggingSessionIdForNonStruts(
			HttpServletRequest req, HttpServletResponse res) {
		String startTimeValue = null;
		int starTimeVaLen = 0;
		String loggingSessnID = null;

		if (req != null && res != null) {
			loggingSessnID = SessionUtils.getSessionId(req, res);
		}

		if (loggingSessnID == null || loggingSessnID.isEmpty()) {
			loggingSessnID = SessionUtils.generateId();
		}

		// Ids of 29 characters or more are cut to their first 28, so a 36-character UUID becomes
		// 28 characters and the result is at most 31 once the three millisecond digits are
		// appended below.
		if (loggingSessnID.length() >= 29)
			loggingSessnID = loggingSessnID.substring(0, 28);
		// To make the session unique
		startTimeValue = String.valueOf(System.currentTimeMillis());
		// Appends the last three digits of the current millisecond time, for example 1700000000123
		// adds "123", so two ids built from the same session id in different milliseconds usually
		// differ.
		if (startTimeValue.length() > 2) {
			starTimeVaLen = startTimeValue.length();
			loggingSessnID += startTimeValue.substring(starTimeVaLen
					- 3, starTimeVaLen);

		}

		return loggingSessnID;
	}
	
	/**
	 * This method is used to get the Logging session ID for service call or
	 * App. It returns a unique sxxion Id for logging purpose.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @return String
	 */

	public static final String getLoggingSessionIdForService(
			HttpServletRequest req, HttpServletResponse res) {
		// Passes no request or response, so the id always comes from a fresh UUID rather than from
		// the shared session cookie.
		return getLoggingSessionIdForNonStruts(null, null);
	}

	/**
	 * Returns the attribute from the HTTP session with the key name prefixed by
	 * persist.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param key
	 * @return Object
	 */
	public static final Object getHttpSessionPersistAttribute(
			HttpServletRequest request, String key) {
		key = getPersistAttrKey(key);
		return getFromSession(request, key);
	}

	/**
	 * Add the attribute to the HTTP Session with a key name prefixed by persist
	 * and the token set as value.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param key
	 * @param token
	 */
	public static final void addHttpSessionPersistAttribute(
			HttpServletRequest request, String key, Object token) {
		key = getPersistAttrKey(key);
		addToSession(request, key, token);
	}

	/**
	 * This method is used to add the key name (or attribute name) and its value
	 * to Http Session.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param key
	 * @param value
	 */
	public static final void addToSession(HttpServletRequest request,
			String key, Object value) {
		if (request == null)
			return;

		HttpSession session = request.getSession();
		if (session == null) {
			logger.warn("getFromSession:session is null :attrName: " + key);
			return;
		}

		if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
			logger.debug("addToSession: attrName: " + key);
		}

		session.setAttribute(key, value);

	}

	@SuppressWarnings("rawtypes")
	public static final void addSessionMap(HttpServletRequest request,
			HashMap aMap) {

		if (request == null)
			return;

		HttpSession session = request.getSession();
		if (session != null) {
			// aMap must be non-null and keyed by Strings; a non-String key causes a
			// ClassCastException.
			Set keys = aMap.keySet();
			for (Iterator itr = keys.iterator(); itr.hasNext();) {
				String key = (String) itr.next();
				addToSession(request, key, aMap.get(key));
			}
		}

	}

	public static final HttpSession createHttpSession(
			HttpServletRequest request) {
		if (request == null) {
			return null;
		}

		// Creates the session if none exists, then strips every attribute except those prefixed
		// "persist" or "IBM", so persisted values survive the reset.
		HttpSession session = request.getSession(true);
		removeAllSessionAttributes(session);
		// The creation timestamp is the marker isValidSession relies on; a session lacking it is
		// treated as invalid.
		addToSession(request, SESSION_CREATE_UPDATE_TS, String.valueOf(System
				.currentTimeMillis()));
		String sharedSessionCacheKey = SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request);
		// Records the shared cache key from the cookie, so isValidSession can later detect when
		// the cookie no longer matches this session.
		if (sharedSessionCacheKey != null) {
			addToSession(request, SHARED_SESSION_CACHE_KEY, sharedSessionCacheKey);
		}
		return session;

	}

	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * This method removes all the attributes from the session if they are not
	 * stored to the session grid.
	 * 
	 * @param request
	 *            HttpServletRequest
	 */
	public static void removeAllSessionAttributes(HttpServletRequest request) {
		if (request == null) {
			return;
		}
		removeAllSessionAttributes(request.getSession());
	}

	public static void removeAllSessionAttributes(HttpSession session) {
		if (session != null) {
			Enumeration e = session.getAttributeNames();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Only attributes without the "persist" or "IBM" prefix are removed, so persisted
				// and container-owned attributes stay in place.
				if (!key.startsWith(PERSIST_SESSION_ATTR_PREFIX)
						&& !key.startsWith(IBM_ATTR_PREFIX)) {
					if (logger.isEnabledFor(DeltaLogger.DEBUG)
							|| CoreUtils.isDvlRadEnv()) {
						logger.info("removeAllSessionAttributes: removing "
								+ key);
					}

					session.removeAttribute(key);
				}
			}
		}
	}

	/**
	 * This method removes all the attributes from the session (these are stored
	 * in the session grid).
	 * 
	 * @param session
	 *            HttpSession
	 */
	public static void removeAllPersistedSessionAttributes(HttpSession session) {
		if (session != null) {
			Enumeration e = session.getAttributeNames();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// The inverse of removeAllSessionAttributes: only "persist"-prefixed attributes
				// are removed, and IBM attributes are left alone.
				if (key.startsWith(PERSIST_SESSION_ATTR_PREFIX)) {
					if (logger.isEnabledFor(DeltaLogger.DEBUG)
							|| CoreUtils.isDvlRadEnv()) {
						logger.info("removeAllPersistedSessionAttributes: removing attr: "
								+ key);
					}
					session.removeAttribute(key);
				}
			}
		}
	}

	/**
	 * Removes a persisted attribute from the HTTP session, together with the
	 * attribute stored under the plain key name.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param key
	 */
	public static final void removeFromPersistedSession(
			HttpServletRequest request, String key) {
		// Unlike getFromSession, this has no null check on request, so a null request throws a
		// NullPointerException.
		HttpSession session = request.getSession();
		if (session != null) {
			session.removeAttribute(getPersistAttrKey(key));
			// Removes both "persist"+key and the plain key, so a value stored under either name is
			// cleared.
			session.removeAttribute(key); // in case someone misuses HttpSession
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				logger.info("removeFromSession: removing attr: " + key);
			}
		}
	}

	/**
	 * Removes an attribute from the HTTP session.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param key
	 */
	public static final void removeFromSession(HttpServletRequest request,
			String key) {
		HttpSession session = request.getSession();
		if (session != null) {

			session.removeAttribute(key);
			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				logger.info("removeFromSession: removing attr: " + key);
			}
		}
	}

	public static final void removeAllSessionFields(HttpServletRequest request,
			String appID) {

		// appID is not used; every non-persisted attribute is removed regardless of the
		// application.
		removeAllSessionAttributes(request.getSession());
	}

	/*
	 * If the HTTP session does not include the attribute set here, it is not
	 * valid Return boolean Returns true ,if http session is valid. Returns
	 * false , if http session is invalid.
	 */
	public static final boolean isValidSession(HttpServletRequest request) {

		// Passing false means no session is created here; a missing session, a new one, or one
		// without the creation timestamp all count as invalid.
		HttpSession session = request.getSession(false);

		if (session == null || session.isNew()
				|| session.getAttribute(SESSION_CREATE_UPDATE_TS) == null) {

			if (logger.isEnabledFor(DeltaLogger.DEBUG)
					|| CoreUtils.isDvlRadEnv()) {
				logger.log(
						DeltaLogger.INFO,
						"isValidSession: Http Session not valid : session.isNew()="
								+ (session != null ? session.isNew() : "null")
								+ " :session.getAttribute(LAST_SESSION_UPDATE_TS)="
								+ (session != null ? session
										.getAttribute(SESSION_CREATE_UPDATE_TS)
										: "null"), request);
			}
			return false;
		}

		String sharedSessionCacheKey = SharedCacheUtils
				.getSharedSessionCacheKeyFromCookie(request);
		String sharedKeyFromHttpSession = (String) getFromSession(request, SHARED_SESSION_CACHE_KEY);
		
		// A session that has a stored shared key is invalid when the cookie key is missing or
		// differs, ignoring case. A session with no stored key skips this check entirely.
		if (sharedKeyFromHttpSession != null && (sharedSessionCacheKey == null
				|| !sharedSessionCacheKey.equalsIgnoreCase(sharedKeyFromHttpSession))) {
			if (logger.isEnabledFor(DeltaLogger.INFO)) {
				logger.log(DeltaLogger.INFO,
						"isValidSession: Shared Session Key Mismatch: session set to expired: sharedSessionCacheKey="
								+ sharedSessionCacheKey
								+ " :sharedKeyFromHttpSession="
								+ sharedKeyFromHttpSession, request);
			}
			return false;
		}
		return true;
	}


	public static void invalidateSession(HttpServletRequest request,
			HttpServletResponse response) {
		// Login state is cleared first, then local non-persisted attributes, and finally the
		// shared cache and its cookies.
		LoginSessionUtils.invalidateLogin(request, response);
		removeAllSessionAttributes(request);
		invalidateSharedSession(request, response);
	}

	public static void invalidateSharedSession(HttpServletRequest request,
			HttpServletResponse response) {
		LoginSessionUtils.removeLoginMapFromCache(request, response);
		LoginSessionUtils.removeLoginCookies(request, response);
		// Shared cache data is removed before its cookies are expired, because the removal may
		// rely on the cookie key that is still present in the request.
		SharedCacheUtils.removeSharedCache(request, response);
		SharedCacheUtils.expireSharedSessionCookies(request, response);
	}

	public static Map<String, Object> initSharedCache(String key,
			Map<String, Object> map, HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> sharedSessionMap = ReferrerUtils
				.addReferrerToSession(key, map, request, response);
		return sharedSessionMap;

	}


}
