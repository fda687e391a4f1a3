/*
 * Keeps a per-login string map in a distributed cache region named "SmloginMap", keyed either by a
 * secure session key derived from the request or by a key the caller passes in. Request-based
 * reads first require a login cookie, then reuse a copy stored as a request attribute, then go to
 * the cache, and in a RAD environment finally fetch a serialized map over HTTP and cache it.
 * Writes go through one private helper that creates, edits or removes a single entry, after which
 * the whole map is saved back; the update and clear methods also drop the cached dash JSON entry
 * so it is rebuilt. Logout removes the cache entries and rewrites or expires the login cookies.
 * getDashJson builds a small status JSON, either the stored string for a logged-in user or one
 * assembled from remember-me fields and a cart count.
 */
package com.cynorix.commons.session.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.wxs.util.CacheUtils;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;
import com.cynorix.commons.util.CookieUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;
import com.cynorix.commons.util.RequestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginSessionUtils {

	/**
	 * Shared by all the static methods to log swallowed exceptions and the RAD fetch URL at debug
	 * level.
	 */
	private static DeltaLogger logger = new DeltaLogger(LoginSessionUtils.class.getName());

	/**
	 * Request attribute that holds the LoginSessionData already loaded for this request;
	 * getLoginSessionData reads it before the cache, and addSessionDataToCache refreshes it after
	 * every request-based write.
	 */
	private static final String LOGIN_SESSION_DATA = "loginSessionData";

	/**
	 * Keys of entries in the login session map; SESSIONID also names one of the LOGIN_COOKIES.
	 */
	public static final String SESSIONID = "loginSessId";
	public static final String CUST_ID = "Id";
	public static final String IS_LOGGED_IN = "isLoggedIn";
	public static final String EMAIL_ADDR = "emailAddress";
	public static final String SM_NBR = "skymilesNumber";
	public static final String MEMBERSHIP_LEVEL = "membershipLevel";
	public static final String IS_MEDALLION_MEMBER = "isMedallionMbr";
	public static final String SKYPRIORITY_ELIG = "skyPriorityElig";
	public static final String ENROLL_DT = "enrollmentDate";
	public static final String PWM_IND = "payWithMilesEligibilityInd";
	public static final String IS_PWM_ELIG = "isPayWithMilesEligible";
	public static final String IS_PREMIUM_CUST = "isPremiumCustomer";
	public static final String IS_SKYCLUB_MBR = "isSkyClubMember";
	public static final String SKYCLUB_ENROLL_DT = "skyClubMembershipEnrollDate";
	public static final String SKYCLUB_DISC_DT = "skyClubMembershipDiscontinueDate";
	public static final String PREFERRED_NM = "preferredName";
	public static final String NAME_TITLE = "title";
	public static final String FIRST_NAME = "firstName";
	public static final String MIDDLE_NAME = "middleName";
	public static final String LAST_NAME = "lastName";
	public static final String NAME_SUFFIX = "suffix";
	public static final String TOTAL_MILES = "totalMiles";
	public static final String BALANCE_MILES = "balanceMiles";
	public static final String MQM_BALANCE = "mqmBalance";
	public static final String MQS_BALANCE = "mqSegmentBalance";
	public static final String MGM_GIFT_ELIG = "mqmGiftEligibilityInd";
	public static final String ROLLOVER_MQM = "rolloverMQM";
	public static final String PREV_YEAR_MQM = "prevYearMQM";
	public static final String PREV_YEAR_MQS = "prevYearMQS";
	public static final String PREV_YEAR_MQD = "prevYearMQD";
	public static final String CURR_YEAR_MQM = "currentYearMQM";
	public static final String CURR_YEAR_MQS = "currentYearMQS";
	public static final String CURR_YEAR_MQD = "currentYearMQD";
	public static final String LIFETIME_MQM = "lifetimeMQM";

	public static final String MILLION_MILER_DESCR = "millionMilerMemberDesc";
	public static final String MILLION_MILER_TIER = "millionMilerMemberTier";
	public static final String MILLION_MILER_EFF_DT = "millionMilerTierEffectiveDate";
	public static final String MILLION_MILER_GIFT_ELIG_IND = "millionMilerGiftingEligibilityInd";

	public static final String COBRAND_CARD_TYPE_LIST = "cobrandCardtypeList";
	public static final String COBRAND_CARD_DESCR_LIST = "cobrandCardtypeDescList";
	public static final String CORP_AGREEMENT_IND = "corporateAgreementFoundInd";
	public static final String CHOICE_BENEFIT_IND = "choiceBenefitInd";
	public static final String MKTNG_LANG_CD = "marketingCommLangCd";
	public static final String PREFERRED_LANG_CD = "preferredLangCd";

	public static final String CURR_TIER_EFF_DT = "currentYearTierEffectiveDate";
	public static final String CURR_TIER_DISC_DT = "currentYearTierDiscontinueDate";
	public static final String FUTURE_TIER_EFF_DT = "futureYearTierEffectiveDate";
	public static final String FUTURE_TIER_DISC_DT = "futureYearTierDiscontinueDate";
	public static final String FUTURE_TIER_CD = "futureYearTierCode";
	public static final String HOME_ARPT_CD_PREF = "custHomeAirportCdPref";
	public static final String HOME_ARPT_CD_DRVD = "custHomeAirportCdDerived";
	public static final String CUST_ADDR_STATE_PROV_CD = "custAddrStateProvCd";
	public static final String CUST_ADDR_COUNTRY_CD = "custAddrCountryCd";
	public static final String CUST_ADDR_POSTAL_CD = "custAddrPostalCd";

	public static final String USER_NAME_TYPE = "userNameType";
	public static final String IS_SKYMILES_MBR = "isSkymilesMbr";
	public static final String IS_SUBSCRIBED_TO_EMAIL_STMTS = "isSubscribedToEmailStmts";
	public static final String LANG_PROMPT_IND = "langPromptInd";
	/**
	 * The map entry under this key holds a prebuilt dash JSON; every update and clear method
	 * removes it after its change so the stored JSON cannot go stale.
	 */
	public static final String DASH_JSON_STR = "dashJsonStr";

	public static final String TRANSIENT_ID = "transientId";

	public static final String GENERAL_MEMBER_TYPE = "FF";
	public static final String SILVER_MEDALLION_MEMBER_TYPE = "FO";
	public static final String GOLD_MEDALLION_MEMBER_TYPE = "GM";
	public static final String PLATINUM_MEDALLION_MEMBER_TYPE = "PM";
	public static final String DIAMOND_MEDALLION_MEMBER_TYPE = "DM";

	public static final String SILVER_MEDALLION_MEMBER_DESC = "Silver Medallion";
	public static final String GOLD_MEDALLION_MEMBER_DESC = "Gold Medallion";
	public static final String PLATINUM_MEDALLION_MEMBER_DESC = "Platinum Medallion";
	public static final String DIAMOND_MEDALLION_MEMBER_DESC = "Diamond Medallion";

	public static final String IROP_IND = "iropInd";

	public static final String CURR_YEAR_COBARND_SPENT = "currYearAnnualCobrandSpent";
	public static final String PREV_YEAR_COBARND_SPENT = "prevYearAnnualCobrandSpent";
	public static final String CURR_YEAR_COBARND_SPENT_DATE = "currYearCobrandSpentThroughDate";
	public static final String COBARND_PARTNER_CODE = "cobrandPartnerCode";
	public static final String COBARND_PRODUCT_CODE = "cobrandProductCode";
	public static final String COBARND_PRODUCT_DESC = "cobrandProductDesc";

	public static final String TIER_IND_360 = "tierInd360";
	public static final String PROMO_CODE_IND = "promoCdInd";
	public static final String IS_OPTIN_SPG = "isOptinSPG";

	public static final String PARTNER_TIER_LVL = "partnerTierLvl";
	public static final String PARTNER_CODE = "partnerCode";

	public static final String SKYCLUB_MBR_TYPE = "skyClubMemberType";
	public static final String SKYCLUB_GUEST_CNT = "skyClubGuestCnt";
	public static final String SKYCLUB_CURR_YEAR_DISC_DATE = "skyClubCurrentYearDiscDate";

	public static final String SKYCLUB_INDIVIDUAL_IND = "I";
	public static final String SKYCLUB_EXECUTIVE_IND = "E";

	public static final String LOYALTY_PROMO_IND = "loyaltyPromoInd";
	public static final String LOYALTY_PROMO_LINK = "loyaltyPromoLink";
	public static final String LOYALTY_PROMO_CODE = "loyaltyPromoCode";

	/**
	 * hasLoginCookie and readRadSessionFromUrl read the LOGIN_DLCOM cookie, and removeLoginCookies
	 * sets it to "N" instead of expiring it.
	 */
	public static final String LOGIN_SSO_COOKIE_NAME = "isin";
	public static final String LOGIN_DLCOM_COOKIE_NAME = "clflg";

	/**
	 * Cookies handled on logout; removeLoginCookies rewrites the three names it sets explicitly
	 * and invalidates each of the others.
	 */
	public static String[] LOGIN_COOKIES = { SESSIONID, "sessionid", "clflg", LOGIN_SSO_COOKIE_NAME, LOGIN_DLCOM_COOKIE_NAME, "corpid", "CorpTS" };

	private static final String LOGINREDIRECT = "loginredirect";
	/**
	 * Returned when nobody is logged in and there is neither usable remember-me data nor a cart
	 * count.
	 */
	private static final String NOT_LOGGED_IN_JSON_STR1_NOT_RMBR = "{\"loggedIn\":false,\"rememberMeIndicator\":false,\"cartCnt\":\"0\"}";
	/**
	 * The fragments are joined in order with the remember-me id, last name, first name and cart
	 * count between them; id "A", last "B", first "C", cart "2" gives
	 * {"loggedIn":false,"rememberMeID":"A","rememberMeIndicator":true,"rememberMeLastName":"B","rememberMeFirstName":"C","cartCnt":"2"}.
	 */
	private static final String NOT_LOGGED_IN_JSON_STR1 = "{\"loggedIn\":false";
	private static final String NOT_LOGGED_IN_JSON_STR2 = ",\"rememberMeID\":\"";
	private static final String NOT_LOGGED_IN_JSON_STR3 = "\",\"rememberMeIndicator\":true";
	private static final String NOT_LOGGED_IN_JSON_STR4 = ",\"rememberMeLastName\":\"";
	private static final String NOT_LOGGED_IN_JSON_STR5 = "\",\"rememberMeFirstName\":\"";
	private static final String NOT_LOGGED_IN_JSON_STR6 = "\",\"cartCnt\":\"";
	private static final String NOT_LOGGED_IN_JSON_STR7 = "\"}";

	/**
	 * Shared-cache key for the cart count that getDashJson puts into the anonymous JSON.
	 */
	private static final String CART_CNT = "cartCount";

	/**
	 * URI of the session-expired page; getDashJson compares it case-insensitively and skips the
	 * login lookup for that page.
	 */
	private static String GLOBAL_SESSION_EXPIRED_URL = "/custlogin/sessionExpired.action";
	static {
		// Read once when the class loads; the default is replaced only when the global property is
		// set.
		if (GlobalProperties.get("sessionExpiredForwardURL") != null) {
			GLOBAL_SESSION_EXPIRED_URL = GlobalProperties.get("sessionExpiredForwardURL");
		}
	}

	/**
	 * Returns null without touching the cache when there is no request or no login cookie. A found
	 * map is wrapped and memoized on the request, so later calls in the same request skip the
	 * cache; a null result is not memoized, so each call looks again.
	 */
	public static final LoginSessionData getLoginSessionData(HttpServletRequest request, HttpServletResponse response) {
		if (request == null || !hasLoginCookie(request)) {
			return null;
		}

		LoginSessionData sessionData = (LoginSessionData) request.getAttribute(LOGIN_SESSION_DATA);
		if (sessionData != null) {
			return sessionData;
		}

		HashMap<String, String> hMap = getLoginSessionMapFromCache(request, response);

		// RAD fallback; initRadSession also stores the fetched map in the cache, so later requests
		// find it there first.
		if (hMap == null && CoreUtils.isRadEnv()) {
			hMap = initRadSession(request, response);
		}

		if (hMap != null) {
			sessionData = new LoginSessionData(hMap);
			request.setAttribute(LOGIN_SESSION_DATA, sessionData);
		}

		return sessionData;

	}

	/**
	 * Keyed lookup with no cookie check and no request memo; returns null when nothing is cached
	 * under the key.
	 */
	public static final LoginSessionData getLoginSessionData(String cacheKey) {
		HashMap<String, String> hMap = getLoginSessionMapFromCache(cacheKey);

		LoginSessionData sessionData = null;
		if (hMap != null) {
			sessionData = new LoginSessionData(hMap);
		}

		return sessionData;
	}

	/**
	 * Returns null when there is no session or no map; for example passing FIRST_NAME reads the
	 * "firstName" entry.
	 */
	public static final String getLoginSessionDataAttribute(HttpServletRequest request, HttpServletResponse response, String attribute) {
		String value = null;
		LoginSessionData sessionData = getLoginSessionData(request, response);
		if (sessionData != null && sessionData.getMap() != null) {
			value = sessionData.getMap().get(attribute);
		}

		return value;
	}

	/**
	 * A null value removes the entry. The dash JSON removal is a second full read-and-save of the
	 * map, done after the first write.
	 */
	public static final void updateLoginSessionDataAttribute(HttpServletRequest request, HttpServletResponse response, String name, String value) {

		addLoginSessionDataAttribute(request, response, name, value);

		// clearing out the seeded cache so it gets refreshed
		addLoginSessionDataAttribute(request, response, DASH_JSON_STR, null);
	}

	/**
	 * Same as the request variant but addressed by an explicit cache key, with no cookie check.
	 */
	public static final void updateLoginSessionDataAttribute(String cacheKey, String name, String value) {

		addLoginSessionDataAttribute(cacheKey, name, value);

		// clearing out the seeded cache so it gets refreshed
		addLoginSessionDataAttribute(cacheKey, DASH_JSON_STR, null);
	}

	/**
	 * Does nothing without a request, a name or a login cookie. The name is trimmed, so " x " and
	 * "x" hit the same entry; with no existing session a non-null value starts a new map holding
	 * just this entry.
	 */
	public static final void addLoginSessionDataAttribute(HttpServletRequest request, HttpServletResponse response, String name, String value) {

		if (request != null && name != null && hasLoginCookie(request)) {
			name = name.trim();
			LoginSessionData sessionData = getLoginSessionData(request, response);

			sessionData = updateLoginSessionDataAttribute(sessionData, name, value);
			addSessionDataToCache(request, response, sessionData);
		}
	}

	/**
	 * Unlike the request variant there is no login-cookie check, and the map is saved only when
	 * the helper returns a session, so removing from an absent session writes nothing.
	 */
	public static final void addLoginSessionDataAttribute(String cacheKey, String name, String value) {
		name = name.trim();
		LoginSessionData sessionData = getLoginSessionData(cacheKey);

		sessionData = updateLoginSessionDataAttribute(sessionData, name, value);
		if (sessionData != null) {
			addSessionDataMapToCache(cacheKey, sessionData.getMap());
		}
	}

	/**
	 * Creates a session only when there is a value to store, and returns null for a removal on no
	 * session. Otherwise it edits the map returned by getMap in place: a null value removes the
	 * key, anything else puts it.
	 */
	private static final LoginSessionData updateLoginSessionDataAttribute(LoginSessionData sessionData, String name, String value) {

		if (sessionData == null) {
			if (value == null) {
				return sessionData;
			}

			HashMap<String, String> hMap = new HashMap<String, String>();
			sessionData = new LoginSessionData(hMap);
		}

		if (value == null) {
			sessionData.getMap().remove(name);
		} else {
			sessionData.getMap().put(name, value);
		}

		return sessionData;
	}

	/**
	 * Casts whatever is stored under the key in "SmloginMap" to a string map without checking its
	 * type.
	 */
	public static final HashMap<String, String> getLoginSessionMapFromCache(String cacheKey) {
		HashMap<String, String> hMap = (HashMap<String, String>) CacheUtils.getObjectFromCache("SmloginMap", cacheKey);

		return hMap;
	}

	/**
	 * Passes true as the third argument to getSecureSessionCacheKey, while the save path passes
	 * false; a null key yields no map.
	 */
	public static final HashMap<String, String> getLoginSessionMapFromCache(HttpServletRequest request, HttpServletResponse response) {
		if (request == null) {
			return null;
		}
		String cacheKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, true);

		if (cacheKey == null) {
			return null;
		}

		HashMap<String, String> hMap = (HashMap<String, String>) CacheUtils.getObjectFromCache(request, response, "SmloginMap",
				cacheKey);

		return hMap;
	}

	/**
	 * Saves the map, then resets the request memo, so later getLoginSessionData calls in the same
	 * request see the new data; request must be non-null for setAttribute.
	 */
	public static final void addSessionDataToCache(HttpServletRequest request, HttpServletResponse response, LoginSessionData sessionData) {
		HashMap<String, String> hMap = null;
		if (sessionData != null) {
			hMap = sessionData.getMap();
		}
		addSessionDataMapToCache(request, response, hMap);
		request.setAttribute(LOGIN_SESSION_DATA, sessionData);
	}

	/**
	 * Key derived with false as the third argument, and the map is written back whole.
	 */
	private static final void addSessionDataMapToCache(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> hMap) {
		String cacheKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, false);
		CacheUtils.saveObjectInGrid(request, response, "SmloginMap", cacheKey, hMap);
	}

	private static final void addSessionDataMapToCache(String cacheKey, HashMap<String, String> hMap) {
		CacheUtils.saveObjectInGrid("SmloginMap", cacheKey, hMap);
	}

	/**
	 * Returns quietly when no cache key can be derived from the request.
	 */
	public static final void removeLoginMapFromCache(HttpServletRequest request, HttpServletResponse response) {
		String cacheKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, true);
		if (cacheKey == null) {
			return;
		}
		CacheUtils.removeObjectFromGrid(request, response, "SmloginMap", cacheKey);
	}

	/**
	 * Invalidates the login session: removes the cached login session data
	 * map and the shared cache, removes the login cookies and expires the
	 * shared session cookies.
	 *
	 * @param request
	 * @param response
	 */
	public static void invalidateLogin(HttpServletRequest request, HttpServletResponse response) {
		removeLoginMapFromCache(request, response);
		SharedCacheUtils.removeSharedCache(request, response);
		removeLoginCookies(request, response);
		SharedCacheUtils.expireSharedSessionCookies(request, response);
	}

	public static void removeLoginCookies(HttpServletRequest request, HttpServletResponse response) {
		// explicitly change the login cookie values, then expire the rest
		CookieUtils.setCookieValue(request, response, LOGIN_DLCOM_COOKIE_NAME, "N", true, null);
		CookieUtils.setCookieValue(request, response, LOGIN_SSO_COOKIE_NAME, "", 0, true, false, null);
		CookieUtils.setCookieValue(request, response, "sessionid", "", 0, true, false, null);

		// Skips the three cookies handled above and invalidates every other name in the list.
		for (String cookieKey : LOGIN_COOKIES) {
			if (!cookieKey.equals(LOGIN_DLCOM_COOKIE_NAME) && !cookieKey.equals(LOGIN_SSO_COOKIE_NAME) && !cookieKey.equals("sessionid")) {
				CookieUtils.invalidateCookie(request, response, cookieKey);
			}
		}

	}

	/**
	 * Returns false when there is no login cookie and true when the cookie and the session data
	 * are both found. A cookie without data throws InvalidSessionException, logged at INFO first
	 * when debug is on or in the listed non-production environments.
	 */
	public static boolean isLoggedOn(HttpServletRequest request, HttpServletResponse response) throws InvalidSessionException {
		boolean isValidLogin = false;
		LoginSessionData loginSessionData = null;
		if (LoginSessionUtils.hasLoginCookie(request)) {

			loginSessionData = LoginSessionUtils.getLoginSessionData(request, response);

			if (loginSessionData == null) {
				InvalidSessionException invalidSessionException = new InvalidSessionException("isValidCustLoginSession: session expired.");
				if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv() || CoreUtils.isQATEnv() || CoreUtils.isIntEnv()) {
					logger.logException(DeltaLogger.INFO, invalidSessionException, request);
				}

				throw invalidSessionException;
			}

			isValidLogin = true;
		}

		return isValidLogin;

	}

	/**
	 * The cookie must start with "Y". Production accepts any such value; elsewhere it must contain
	 * the swim lane, or in stage and int the environment name, or the environment must be RAD. A
	 * value of "N" is rejected everywhere.
	 */
	public static final boolean hasLoginCookie(HttpServletRequest request) {
		String loginCookie = CookieUtils.getCookieValue(request, LOGIN_DLCOM_COOKIE_NAME);

		if (loginCookie != null && loginCookie.startsWith("Y")) {

			// for production, any value starting with Y counts
			if (CoreUtils.isProductionEnv()) {
				return true;
			}

			if (loginCookie.indexOf(CoreUtils.getSwimLane()) > -1) {
				return true;
			}

			// for stage and int, the cookie has to name the environment
			if ((CoreUtils.isStgEnv() || CoreUtils.isIntEnv()) && (loginCookie.indexOf(CoreUtils.getEnvironment()) > -1)) {
				return true;
			}

			// for Rad, any swim lane counts; the login session is then read
			// from the url
			if (CoreUtils.isRadEnv()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns null when no stream could be opened, and also when reading the object fails, since
	 * the IOException is logged and loginMap stays null.
	 */
	public static final HashMap<String, String> initRadSession(HttpServletRequest request, HttpServletResponse response) {

		HashMap<String, String> loginMap = null;

		InputStream sessionInputStream = readRadSessionFromUrl(request, response);

		if (sessionInputStream == null) {
			return null;
		}

		try {
			loginMap = (HashMap<String, String>) ObjectUtil.receiveObject(sessionInputStream);
			// put this in the cache, so this is our session until the clflg
			// cookie expires.
			addSessionDataMapToCache(request, response, loginMap);
		} catch (IOException e) {
			logger.log(e);
		}

		return loginMap;
	}

	/**
	 * Host is the cookie value after its leading "Y", cut to three characters for stg or int
	 * prefixes: "Ystg-600" gives "stg" and "Ydev1" gives "dev1". A value like "Yfoo.bar" fails the
	 * pattern because a dot is not allowed. The raw stream goes to the caller; an IOException is
	 * logged and null returned.
	 */
	public static final InputStream readRadSessionFromUrl(HttpServletRequest request, HttpServletResponse response) {
		String loginCookie = CookieUtils.getCookieValue(request, LOGIN_DLCOM_COOKIE_NAME);
		String cacheKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, true);
		if (loginCookie != null && loginCookie.startsWith("Y") && cacheKey != null) {
			String env = loginCookie.substring(1);

			// convert stg-600 to stg
			if (env.startsWith("stg") || env.startsWith("int")) {
				env = env.substring(0, 3);
			}

			// the environment name must be a single host label
			if (!env.matches("[A-Za-z0-9_-]+")) {
				return null;
			}

			URL url = null;
			try {

				// Host label plus the domain suffix constant, with the session cache key passed as
				// the cacheKey query parameter.
				url = new URL("http://" + env + RequestUtils.DOT_DELTA_COM + "/custlogin/LoginSessionServlet?cacheKey=" + cacheKey);
				if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
					logger.debug("LoginSessionData being retrieved from :" + url);
				}
			} catch (MalformedURLException e) {
				logger.log(e);
			}

			try {
				URLConnection urlConnection = url.openConnection();

				return urlConnection.getInputStream();

			} catch (IOException e) {
				logger.log(e);
			}
		}
		return null;
	}

	/**
	 * Checks if the request parameter LOGINREDIRECT is "true".
	 * 
	 * @param request
	 * @return true if it is a login redirect
	 */
	public static boolean isLoginRedirect(final HttpServletRequest request) {
		final String loginRedirect = request.getParameter(LOGINREDIRECT);
		// Case-insensitive, so "TRUE" also counts; a missing parameter gives false.
		return (loginRedirect != null && loginRedirect.equalsIgnoreCase("true"));
	}

	/**
	 * Returns null when the shared cache throws InvalidSessionException, which is logged, or holds
	 * no value.
	 */
	public static String getTransientIdFromSession(HttpServletRequest request, HttpServletResponse response) {
		try {
			return (String) SharedCacheUtils.getFromCache(request, response, TRANSIENT_ID);
		} catch (InvalidSessionException e) {
			logger.log(e);
		}
		return null;
	}

	/**
	 * An InvalidSessionException is logged and swallowed, so the caller is not told that the save
	 * failed.
	 */
	public static void saveTransientIdToSession(HttpServletRequest request, HttpServletResponse response, String transientId) {
		try {
			SharedCacheUtils.saveToSharedCache(request, response, TRANSIENT_ID, transientId, false);
		} catch (InvalidSessionException e) {
			logger.log(e);
		}
	}

	/**
	 * Two separate writes, each reading and saving the whole map, plus the request memo refresh
	 * each time.
	 */
	public static void clearIropIndicator(final HttpServletRequest request, final HttpServletResponse response) {
		addLoginSessionDataAttribute(request, response, IROP_IND, null);
		// clearing out the seeded cache so it gets refreshed
		addLoginSessionDataAttribute(request, response, DASH_JSON_STR, null);
	}

	/**
	 * Keyed variant; with no map cached under the key neither write saves anything.
	 */
	public static void clearIropIndicator(final String cacheKey) {
		addLoginSessionDataAttribute(cacheKey, IROP_IND, null);
		// clearing out the seeded cache so it gets refreshed
		addLoginSessionDataAttribute(cacheKey, DASH_JSON_STR, null);
	}

	/**
	 * Builds the dash JSON: for a logged in user it comes from the
	 * LoginSessionData, otherwise it is built from the remember-me data and
	 * the cart count.
	 * 
	 * @param request
	 * @param response
	 * @return the dash JSON, or null on error
	 */
	public static String getDashJson(HttpServletRequest request, HttpServletResponse response) {
		return getDashJson(null, request, response, null, null);
	}

	/**
	 * For callers without servlet objects: login data is looked up with xssidsec as the cache key,
	 * the cart count with xssid and xssidsec, and remember-me comes from the pipe-delimited
	 * string.
	 */
	public static String getDashJson(String rememberMeStr, String xssid, String xssidsec) {
		return getDashJson(rememberMeStr, null, null, xssid, xssidsec);
	}

	/**
	 * Any exception anywhere in the lookup or assembly is logged and turns the result into null.
	 */
	private static String getDashJson(String rememberMeStr, HttpServletRequest request, HttpServletResponse response, String xssid, String xssidsec) {

		String dashJson = null;
		LoginSessionData loginSessionData = null;
		String[] rememberMe = null;

		try {
			// without a servlet request, get the loginSessionData with the
			// help of xssidsec from cache
			if (request != null && response != null) {
				// on the session expired page, skip the login session lookup
				final String requestURI = RequestUtils.getRequestURI(request);
				// A null URI still does the lookup; only an exact, case-insensitive match of the
				// expired page skips it.
				if (requestURI == null || !requestURI.equalsIgnoreCase(GLOBAL_SESSION_EXPIRED_URL)) {
					loginSessionData = getLoginSessionData(request, response);
				}

			} else {
				if (loginSessionData == null && xssidsec != null) {
					loginSessionData = getLoginSessionData(xssidsec);
				}

			}

			if (loginSessionData != null && loginSessionData.isLoggedIn()) {
				dashJson = loginSessionData.getDashJsonStr();
			} else {
				String cartCnt = null;

				if (request != null && response != null) {

					// fetch the cart count from the shared cache
					cartCnt = (String) SharedCacheUtils.getFromCache(request, response, CART_CNT);
					// Remember-me is read from the request only when no string was passed in.
					if (rememberMeStr == null) {
						rememberMe = RememberMeUtil.getRememberMe(request, response);
					}

				} else {
					if (xssid != null) {
						cartCnt = (String) SharedCacheUtils.getFromCache(xssid, xssidsec, CART_CNT);
					}
				}

				if (rememberMe == null && rememberMeStr != null) {
					// Split on a literal pipe in the order id, last name, first name;
					// "123|Doe|Jane" gives id "123", last "Doe", first "Jane".
					rememberMe = rememberMeStr.split("\\|");
				}

				// With fewer than three remember-me fields but a cart count, the id and names stay
				// empty strings while rememberMeIndicator is still true; cart "3" alone gives
				// "rememberMeID":"" and "cartCnt":"3".
				if ((rememberMe != null && rememberMe.length >= 3) || cartCnt != null) {

					if (cartCnt == null) {
						cartCnt = "0";
					}

					String rmbrId = "";
					String firstname = "";
					String lastname = "";
					if (rememberMe != null && rememberMe.length >= 3) {
						// Escaped so a quote or backslash in a cookie value cannot end the JSON
						// string early.
						rmbrId = escapeJson(rememberMe[0]);
						lastname = escapeJson(rememberMe[1]);
						firstname = escapeJson(rememberMe[2]);
					}
					dashJson = NOT_LOGGED_IN_JSON_STR1 + NOT_LOGGED_IN_JSON_STR2 + rmbrId + NOT_LOGGED_IN_JSON_STR3 + NOT_LOGGED_IN_JSON_STR4 + lastname
							+ NOT_LOGGED_IN_JSON_STR5 + firstname + NOT_LOGGED_IN_JSON_STR6 + cartCnt + NOT_LOGGED_IN_JSON_STR7;
				} else {
					dashJson = NOT_LOGGED_IN_JSON_STR1_NOT_RMBR;
				}
			}
		} catch (Exception e)
		/*
		 * catch all exceptions so that getDashJson doesnt fail and this is
		 * called from some propertize expression
		 */
		{
			// Null rather than a partial string is handed back to the caller.
			dashJson = null;
			logger.log(e);
		}

		return dashJson;

	}

	// escapes backslashes and double quotes for use inside a JSON string value
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; a"b\ becomes a\"b\\ and a null value is returned as null.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
