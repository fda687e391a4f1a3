/*
 * Runs a fixed series of request checks before handing the request to the rest of the filter
 * chain: edge-cache host rejection, tainted-input rejection, excessive-hits rejection, mobile
 * redirect, login-required forwarding, https redirection, login and shared-session validation,
 * post validation, HTTP session creation and expiry, no-cache headers and language redirection.
 * Any check may end the request with a redirect, a forward or a written body and return without
 * calling the chain. init fills static URI sets and per-context flags in filterInitMap from filter
 * init params, GlobalProperties and LocalProperties, and doFilter reads them on every request.
 * initProps must run first in init, because its session-expired URL is seeded into the login-check
 * exclusion set.
 */
package com.cynorix.commons.session.filter;

import com.cynorix.commons.properties.LocalProperties;
import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.util.ExcessiveHitsException;
import com.cynorix.commons.session.util.ExcessiveHitsUtil;
import com.cynorix.commons.session.util.InvalidSessionException;
import com.cynorix.commons.session.util.LoginSessionUtils;
import com.cynorix.commons.session.util.ParamMapUtils;
import com.cynorix.commons.session.util.SessionUtils;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;
import com.cynorix.commons.util.CQUtils;
import com.cynorix.commons.util.CookieUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.FilterUtils;
import com.cynorix.commons.util.ImagePathUtil;
import com.cynorix.commons.util.InputUtils;
import com.cynorix.commons.util.LangUtils;
import com.cynorix.commons.util.MobileUtils;
import com.cynorix.commons.util.RequestUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Filter handles:
 * 1. session expiration
 * 2. rejection of XSS tainted requests
 * 3. mobile and login required redirection
 * 4. secure (https) redirection
 * 5. post validation
 * 6. expires headers
 * 7. language redirection
 *  Description of various init params (also read from global / local properties):
 *  1. createSessionURIList - A comma separated list of URIs for which a new HTTP session is created.
 *  2. excludeSessionCheckURIList - A comma separated list of URIs which are not checked for session expiry.
 *  3. excludeLoginSessionCheckURIList - A comma separated list of URIs which are not checked for a login session.
 *  4. secureURIList - A comma separated list of URIs to be redirected to https.
 *  5. secureURIExcludedList - A comma separated list of URIs which are not redirected to https though part of secureURIList.
 *  6. postValidationURIList - A comma separated list of URIs whose posts must pass validation.
 *  7. sessionExpiredForwardPath - application forward path on session expiry.
 */
public class SessionValidateFilter implements Filter {

	/**
	 * Static, so every instance of the filter in the same class loader logs through one logger.
	 */
	private static DeltaLogger logger = new DeltaLogger (SessionValidateFilter.class.getName ());

	/**
	 * Set in init and used to get the request dispatcher for forwards, so init must complete
	 * before doFilter is called.
	 */
	private FilterConfig filterConfig;

	/**
	 * Each of these strings is both the name looked up in init params or properties and the suffix
	 * of a filterInitMap key that is prefixed with the context path.
	 */
	private static final String HANDLE_HTTPSESSION_EXPIRE = "handleHttpSessionExpire";
	private static final String CREATE_SESSION_URIS = "createSessionURIList";
	private static final String LOGIN_REQUIRED_URIS = "loginRequiredURIList";
	private static final String EXCLUDE_SESSION_CHECK_URIS = "excludeSessionCheckURIList";
	private static final String EXCLUDE_LOGIN_SESSION_CHECK_URIS = "excludeLoginSessionCheckURIList";
	private static final String EXCLUDE_ADD_EXPIRES_URIS = "excludeAddExpiresURIList";
	private static final String EXCLUDE_SESSION_CHECK_APP = "excludeSessionCheckApp";
	private static final String SECURE_URI_LIST = "secureURIList";
	private static final String POST_VALIDATION_URI_LIST = "postValidationURIList";
	private static final String SECURE_URI_EXCLUDED_LIST = "secureURIExcludedList";
	private static final String SESSION_EXPIRED_FWD_PATH = "sessionExpiredForwardPath";
	private static final String SECURE_APP = "secureApp";
	private static final String ADD_EXPIRES_HDR = "addExpiry";
	private static final String LOGGED_IN_APP = "loggedInApp";

	/**
	 * These sets are static, so filter instances loaded by the same class loader add to and read
	 * from the same sets. Entries are built by formatURI and are matched by exact string equality
	 * against the URI from RequestUtils.getRequestURI.
	 */
	private static HashSet<String> createSessionURISList = new HashSet<String> ();
	/**
	 * Holds context paths, not URIs; a context is added only when its createSessionURIList init
	 * param is non-blank, and only then does doFilter run the session creation and expiry block.
	 */
	private static HashSet<String> handleSessionsList = new HashSet<String> ();
	private static HashSet<String> secureURISList = new HashSet<String> ();
	private static HashSet<String> postValidationURISList = new HashSet<String> ();
	private static HashSet<String> secureURISExcludedList = new HashSet<String> ();
	private static HashSet<String> excludeSessionCheckURISList = new HashSet<String> ();
	private static HashSet<String> excludeLoginSessionCheckURISList = new HashSet<String> ();
	/**
	 * URIs that are forwarded to the login-now page when no login cookie is present.
	 */
	private static HashSet<String> loginRequiredURISList = new HashSet<String> ();
	
	/**
	 * URIs for which the no-cache headers are not written even when addExpiry is on.
	 */
	private static HashSet<String> excludeAddExpiresURISList = new HashSet<String> ();
	
	/**
	 * Keys are context path plus constant name, for example "/app" plus "secureApp" gives
	 * "/appsecureApp". Values are Boolean flags, except the session-expired forward path, which is
	 * a String.
	 */
	private static HashMap<String, Object> filterInitMap = new HashMap<String, Object> (); 

	private static final String SESSION_EXPIRED_PARAM = "sessionexpired";
	private static final String CUST_LOGIN = "/custlogin";
	/**
	 * Instance field, switched off in initProps by property or by the RAD environment check.
	 */
	private boolean EDGECACHE_DOMAIN_CHECK_ENABLED = true;

	/**
	 * Defaults below are replaced in initProps when the matching global property is set.
	 */
	private String RELOAD_PATH = "/shared/pages/reload/index.jsp";
	private String SECURE_REDIRECT_ERROR_PATH = "/shared/pages/secureapp/index.jsp";
	private String LOGIN_NOW_PATH = "/shared/forwards/loginNow.jsp";
	/**
	 * Stays null when neither the init param nor the global property gives a forward path;
	 * doFilter then redirects to the global session-expired URL instead of forwarding.
	 */
	private String APP_SESSION_EXPIRED_PATH = null;
	private String GLOBAL_SESSION_EXPIRED_URL = "/custlogin/sessionExpired.action";
	/**
	 * Computed at construction from the insecure base URL constant; initProps may replace it, and
	 * the two selector variants are derived from whatever value it ends with.
	 */
	private String GLOBAL_SYSTEM_ERROR_JSP = RequestUtils.DELTA_INSECURE_URL+"/content/www/en_US/system-unavailable.html";
	/**
	 * Starts equal to the global error page and gets its selector added in initProps.
	 */
	private String XSS_SYSTEM_ERROR_JSP = GLOBAL_SYSTEM_ERROR_JSP;

	private String HHC_SYSTEM_ERROR_JSP = GLOBAL_SYSTEM_ERROR_JSP;

	/**
	 * Script reply for DWR calls; the escaped session-expired URL is placed between these two
	 * pieces so the client navigates there.
	 */
	private static final String DWR_SESSION_EXPIRED_RESP_STR1="throw 'allowScriptTagRemoting is false.';\n//#DWR-INSERT\n//#DWR-REPLY\nwindow.location.replace('";
	private static final String DWR_SESSION_EXPIRED_RESP_STR2="');";
	private static final String JS_CONTENT_TYPE = "text/javascript";
	private static final String JSON_CONTENT_TYPE = "application/json";
	/**
	 * JSON reply for Struts ajax calls, again wrapping the escaped URL between two fixed pieces.
	 */
	private static final String JSON_SESSION_EXPIRED_RESP_STR1="{\"sessionexpired\":true,\"redirectURL\":\"";
	private static final String JSON_SESSION_EXPIRED_RESP_STR2="\"}";
	private static final String CUSTLOGIN_CONTEXT = "/custlogin";
	private static final String SOURCE_URI = "sourceURI";
	private static final String SOURCE = "source";
	/**
	 * Values of the source parameter telling the session-expired page which check ended the
	 * session.
	 */
	private static final String PAGETIMEOUT_PARAM = "pagetimeout";
	private static final String AJAXTIMEOUT_PARAM = "ajaxtimeout";
	private static final String LOGINTIMEOUT_PARAM = "logintimeout";
	private static final String SHAREDTIMEOUT_PARAM = "sharedtimeout";

	/**
	 * Applies global property overrides; the error page is replaced first so that the "xs" and
	 * "hhc" selector variants are built from the final value.
	 */
	private void initProps() {
		if (GlobalProperties.get("loginNowForwardPath") != null) {
			LOGIN_NOW_PATH = GlobalProperties.get("loginNowForwardPath");
		}
		// Disabled when the property is "false" (trimmed, any case) or when running in the RAD
		// environment; any other value or no value leaves it on.
		if ((GlobalProperties.get("edgecacheDomainCheck.enabled") != null && GlobalProperties.get("edgecacheDomainCheck.enabled").trim().equalsIgnoreCase("false")) ||
				CoreUtils.isRadEnv()) {
			EDGECACHE_DOMAIN_CHECK_ENABLED = false;
		}
		if (GlobalProperties.get("reloadPostForwardPath") != null) {
			RELOAD_PATH = GlobalProperties.get("reloadPostForwardPath");
		}

		if (GlobalProperties.get("sessionExpiredForwardURL") != null) {
			GLOBAL_SESSION_EXPIRED_URL = GlobalProperties.get("sessionExpiredForwardURL");
		}

		if (GlobalProperties.get("global.system.error.jsp") != null) {
			GLOBAL_SYSTEM_ERROR_JSP = GlobalProperties.get("global.system.error.jsp");
			// The property holds only a path; it is appended to the insecure base URL constant, so
			// "/err.html" becomes that base followed by "/err.html".
			GLOBAL_SYSTEM_ERROR_JSP = RequestUtils.DELTA_INSECURE_URL+GLOBAL_SYSTEM_ERROR_JSP;
		}

		XSS_SYSTEM_ERROR_JSP = CQUtils.addSelector(GLOBAL_SYSTEM_ERROR_JSP,"xs");
		HHC_SYSTEM_ERROR_JSP = CQUtils.addSelector(GLOBAL_SYSTEM_ERROR_JSP,"hhc");

	}
	/**
	 * Reads every URI list and flag for this filter's context, merging three sources into the
	 * static sets. Sets drop duplicates, so a URI listed in several sources is stored once.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		initProps();

		this.filterConfig = filterConfig;

		// Falls back to the empty string, so formatURI adds no prefix for a root or unknown
		// context.
		String contextPath = "";
		if ((filterConfig.getServletContext() != null) &&
				(filterConfig.getServletContext().getContextPath() != null)) {
			contextPath = filterConfig.getServletContext().getContextPath();
		}

		String createSessionURLS = filterConfig.getInitParameter(CREATE_SESSION_URIS);
		// Only a non-blank createSessionURIList init param enables session handling for the
		// context; the global and local lists are read only inside this branch and cannot enable
		// it on their own.
		if(createSessionURLS != null && !createSessionURLS.trim().equalsIgnoreCase("")){
			String[] createSessionURLSArray =  createSessionURLS.split(",");

			//enables session handling for this context
			handleSessionsList.add(contextPath);

			for(String uri : createSessionURLSArray) {
				uri = formatURI(contextPath, uri);
				createSessionURISList.add(uri.trim());
			}

			// Global and local lists are added to the init-param list, not substituted for it.
			createSessionURLS = GlobalProperties.get(CREATE_SESSION_URIS);
			if(createSessionURLS != null && !createSessionURLS.trim().equalsIgnoreCase("")){
				createSessionURLSArray =  createSessionURLS.split(",");
				for(String uri : createSessionURLSArray) {
					uri = formatURI(contextPath, uri);
					createSessionURISList.add(uri.trim());
				}
			}

			createSessionURLS = LocalProperties.get(contextPath, CREATE_SESSION_URIS);
			if(createSessionURLS != null && !createSessionURLS.trim().equalsIgnoreCase("")){
				createSessionURLSArray =  createSessionURLS.split(",");

				for(String uri : createSessionURLSArray) {
					uri = formatURI(contextPath,uri);
					createSessionURISList.add(uri.trim());
				}

			}

		}

		//Session Exclude Uris
		String excludeSessionCheckURIS = filterConfig.getInitParameter(EXCLUDE_SESSION_CHECK_URIS);
		if(excludeSessionCheckURIS != null && !excludeSessionCheckURIS.trim().equalsIgnoreCase("")){
			String[] excludeSessionCheckURLSArray =  excludeSessionCheckURIS.split(",");

			for(String uri : excludeSessionCheckURLSArray) {
				uri =formatURI(contextPath, uri);
				excludeSessionCheckURISList.add(uri.trim());
			}
		}


		// Unlike session creation, global and local exclusions are read whether or not the init
		// param was set.
		excludeSessionCheckURIS = GlobalProperties.get(EXCLUDE_SESSION_CHECK_URIS);
		if(excludeSessionCheckURIS != null && !excludeSessionCheckURIS.trim().equalsIgnoreCase("")){
			String[] excludeSessionCheckURLSArray =  excludeSessionCheckURIS.split(",");

			for(String uri : excludeSessionCheckURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeSessionCheckURISList.add(uri.trim());
			}
		}

		excludeSessionCheckURIS = LocalProperties.get(contextPath, EXCLUDE_SESSION_CHECK_URIS);
		if(excludeSessionCheckURIS != null && !excludeSessionCheckURIS.trim().equalsIgnoreCase("")){
			String[] excludeSessionCheckURLSArray =  excludeSessionCheckURIS.split(",");

			for(String uri : excludeSessionCheckURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeSessionCheckURISList.add(uri.trim());
			}
		}

		//Login Session Exclude Uris
		excludeLoginSessionCheckURISList.add(GLOBAL_SESSION_EXPIRED_URL);
		// The session-expired URL added just above goes in without formatURI, so it carries no
		// context prefix; the three sources below are then merged with it.
		String excludeLoginSessionCheckURIS = filterConfig.getInitParameter(EXCLUDE_LOGIN_SESSION_CHECK_URIS);
		if(excludeLoginSessionCheckURIS != null && !excludeLoginSessionCheckURIS.trim().equalsIgnoreCase("")){
			String[] excludeLoginSessionCheckURLSArray =  excludeLoginSessionCheckURIS.split(",");

			for(String uri : excludeLoginSessionCheckURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeLoginSessionCheckURISList.add(uri.trim());
			}
		}

		excludeLoginSessionCheckURIS = GlobalProperties.get(EXCLUDE_LOGIN_SESSION_CHECK_URIS);
		if(excludeLoginSessionCheckURIS != null && !excludeLoginSessionCheckURIS.trim().equalsIgnoreCase("")){
			String[] excludeLoginSessionCheckURLSArray =  excludeLoginSessionCheckURIS.split(",");

			for(String uri : excludeLoginSessionCheckURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeLoginSessionCheckURISList.add(uri.trim());
			}
		}

		excludeLoginSessionCheckURIS = LocalProperties.get(contextPath, EXCLUDE_LOGIN_SESSION_CHECK_URIS);
		if(excludeLoginSessionCheckURIS != null && !excludeLoginSessionCheckURIS.trim().equalsIgnoreCase("")){
			String[] excludeLoginSessionCheckURLSArray =  excludeLoginSessionCheckURIS.split(",");

			for(String uri : excludeLoginSessionCheckURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeLoginSessionCheckURISList.add(uri.trim());
			}
		}


		//secure for  login in pages
		String secureURIS = filterConfig.getInitParameter(SECURE_URI_LIST);
		if(secureURIS != null && !secureURIS.trim().equalsIgnoreCase("")){
			String[] secureURISArray =  secureURIS.split(",");

			for(String uri : secureURISArray) {
				uri = formatURI(contextPath, uri);
				secureURISList.add(uri.trim());
			}
		}


		// Secure URIs come only from the init param and local properties; no global list is read.
		secureURIS = LocalProperties.get(contextPath, SECURE_URI_LIST);
		if(secureURIS != null && !secureURIS.trim().equalsIgnoreCase("")){
			String[] secureURISArray =  secureURIS.split(",");

			for(String uri : secureURISArray) {
				uri = formatURI(contextPath, uri);
				secureURISList.add(uri.trim());
			}
		}

		String secureURISExcluded = filterConfig.getInitParameter(SECURE_URI_EXCLUDED_LIST);
		if(secureURISExcluded != null && !secureURISExcluded.trim().equalsIgnoreCase("")){
			String[] secureURISExcludedArray =  secureURISExcluded.split(",");

			for(String uri : secureURISExcludedArray) {
				uri = formatURI(contextPath, uri);
				secureURISExcludedList.add(uri.trim());
			}
		}

		secureURISExcluded = LocalProperties.get(contextPath, SECURE_URI_EXCLUDED_LIST);
		if(secureURISExcluded != null && !secureURISExcluded.trim().equalsIgnoreCase("")){
			String[] secureURISExcludedArray =  secureURISExcluded.split(",");

			for(String uri : secureURISExcludedArray) {
				uri = formatURI(contextPath, uri);
				secureURISExcludedList.add(uri.trim());
			}
		}

		//Post validation Uris
		String postValIdURIS = filterConfig.getInitParameter(POST_VALIDATION_URI_LIST);
		// Requests whose URI is in this set must pass SessionUtils.validPost or are redirected to
		// the error page.
		if(postValIdURIS != null && !postValIdURIS.trim().equalsIgnoreCase("")){
			String[] uriArray =  postValIdURIS.split(",");

			for(String uri : uriArray) {
				uri = formatURI(contextPath, uri);
				postValidationURISList.add(uri.trim());
			}
		}

		postValIdURIS = LocalProperties.get(contextPath, POST_VALIDATION_URI_LIST);
		if(postValIdURIS != null && !postValIdURIS.trim().equalsIgnoreCase("")){
			String[] uriArray =  postValIdURIS.split(",");

			for(String uri : uriArray) {
				uri = formatURI(contextPath, uri);
				postValidationURISList.add(uri.trim());
			}
		}

		//default is false
		filterInitMap.put(contextPath + HANDLE_HTTPSESSION_EXPIRE, new Boolean(false));
		//check if values in local props.
		String handleHttpSessionExpire = LocalProperties.get (contextPath, HANDLE_HTTPSESSION_EXPIRE);
		// A local property, when present at all, decides alone: local "no" with init param "true"
		// gives false, and only an absent local property falls back to the init param.
		if (handleHttpSessionExpire != null) {
			if (handleHttpSessionExpire.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + HANDLE_HTTPSESSION_EXPIRE, new Boolean(true));
			}
		}
		else {
			//set the value based on the filter init params.
			handleHttpSessionExpire = filterConfig.getInitParameter (HANDLE_HTTPSESSION_EXPIRE);
			if (handleHttpSessionExpire != null && handleHttpSessionExpire.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + HANDLE_HTTPSESSION_EXPIRE, new Boolean(true));
			}
		}

		
		//default is false
		filterInitMap.put(contextPath + SECURE_APP, new Boolean(false));
		//check if values in local props.
		String isSecureApp = LocalProperties.get (contextPath, SECURE_APP);
		// Same rule as above: a present local property overrides the init param, and only "true"
		// enables.
		if (isSecureApp != null) {
			if (isSecureApp.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + SECURE_APP, new Boolean(true));
			}
		}
		else {
			//set the value based on the filter init params.
			isSecureApp = filterConfig.getInitParameter (SECURE_APP);
			if (isSecureApp != null && isSecureApp.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + SECURE_APP, new Boolean(true));
			}
		}

		//default is false
		filterInitMap.put(contextPath + ADD_EXPIRES_HDR, new Boolean(false));
		//check if values in local props.
		String addExpiry = LocalProperties.get (contextPath, ADD_EXPIRES_HDR);
		// Same local-over-init rule for the no-cache headers flag.
		if (addExpiry != null) {
			if (addExpiry.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + ADD_EXPIRES_HDR, new Boolean(true));
			}
		}
		else {
			//set the value based on the filter init params.
			addExpiry = filterConfig.getInitParameter (ADD_EXPIRES_HDR);
			if (addExpiry != null && addExpiry.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + ADD_EXPIRES_HDR, new Boolean(true));
			}
		}
		
		// Exclusions for the no-cache headers are merged from init param, global and local
		// properties.
		String excludeAddExpiresURIS = filterConfig.getInitParameter(EXCLUDE_ADD_EXPIRES_URIS);
		if(excludeAddExpiresURIS != null && !excludeAddExpiresURIS.trim().equalsIgnoreCase("")){
			String[] excludeAddExpiresURLSArray =  excludeAddExpiresURIS.split(",");

			for(String uri : excludeAddExpiresURLSArray) {
				uri =formatURI(contextPath, uri);
				excludeAddExpiresURISList.add(uri.trim());
			}
		}
		
		excludeAddExpiresURIS = GlobalProperties.get(EXCLUDE_ADD_EXPIRES_URIS);
		if(excludeAddExpiresURIS != null && !excludeAddExpiresURIS.trim().equalsIgnoreCase("")){
			String[] excludeAddExpiresURLSArray =  excludeAddExpiresURIS.split(",");

			for(String uri : excludeAddExpiresURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeAddExpiresURISList.add(uri.trim());
			}
		}

		excludeAddExpiresURIS = LocalProperties.get(contextPath, EXCLUDE_ADD_EXPIRES_URIS);
		if(excludeAddExpiresURIS != null && !excludeAddExpiresURIS.trim().equalsIgnoreCase("")){
			String[] excludeAddExpiresURLSArray =  excludeAddExpiresURIS.split(",");

			for(String uri : excludeAddExpiresURLSArray) {
				uri = formatURI(contextPath, uri);
				excludeAddExpiresURISList.add(uri.trim());
			}
		}
		
		// by default value will be set to false
		// set the attribute to true only if the attribute is defined and is explicitly set to 'true' else make attribute false
		
		filterInitMap.put(contextPath + LOGGED_IN_APP, new Boolean(false));
		// Same local-over-init rule for the logged-in-app flag, which makes every URI of the
		// context require a login cookie.
		String isLoggedInApp = LocalProperties.get (contextPath, LOGGED_IN_APP);
		if (isLoggedInApp != null) {
			if (isLoggedInApp.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + LOGGED_IN_APP, new Boolean(true));
			}
		}
		else {
			//set the value based on the filter init params.
			isSecureApp = filterConfig.getInitParameter (LOGGED_IN_APP);
			if (isSecureApp != null && isSecureApp.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + LOGGED_IN_APP, new Boolean(true));
			}
		}

		// by default value will be set to false
		// set the attribute to true only if the attribute is defined and is explicitly set to 'true' else make attribute false
		
		filterInitMap.put(contextPath + EXCLUDE_SESSION_CHECK_APP, new Boolean(false));
		// Same rule for the flag that skips login and session checks for the whole context.
		String isExcludeSessionCheckApp = LocalProperties.get (contextPath, EXCLUDE_SESSION_CHECK_APP);
		if (isExcludeSessionCheckApp != null) {
			if (isExcludeSessionCheckApp.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + EXCLUDE_SESSION_CHECK_APP, new Boolean(true));
			}
		}
		else {
			//set the value based on the filter init params.
			isExcludeSessionCheckApp = filterConfig.getInitParameter (EXCLUDE_SESSION_CHECK_APP);
			if (isExcludeSessionCheckApp != null && isExcludeSessionCheckApp.trim ().equalsIgnoreCase ("true")) {
				filterInitMap.put(contextPath + EXCLUDE_SESSION_CHECK_APP, new Boolean(true));
			}
		}

		//Login required Uris
		String loginRequiredURIs = filterConfig.getInitParameter(LOGIN_REQUIRED_URIS);
		// Login-required URIs merge the init param and local properties only.
		if(loginRequiredURIs != null && !loginRequiredURIs.trim().equalsIgnoreCase("")){
			String[] loginRequiredURIsArray =  loginRequiredURIs.split(",");

			for(String uri : loginRequiredURIsArray) {
				uri =formatURI(contextPath, uri);
				loginRequiredURISList.add(uri.trim());
			}
		}
		
		loginRequiredURIs = LocalProperties.get(contextPath, LOGIN_REQUIRED_URIS);
		if(loginRequiredURIs != null && !loginRequiredURIs.trim().equalsIgnoreCase("")){
			String[] loginRequiredURIsArray =  loginRequiredURIs.split(",");

			for(String uri : loginRequiredURIsArray) {
				uri =formatURI(contextPath, uri);
				loginRequiredURISList.add(uri.trim());
			}
		}

		// The init param wins, then the global property; the String is stored both in the instance
		// field and per context in filterInitMap.
		APP_SESSION_EXPIRED_PATH = filterConfig.getInitParameter(SESSION_EXPIRED_FWD_PATH);
		if (APP_SESSION_EXPIRED_PATH != null && !APP_SESSION_EXPIRED_PATH.trim().equalsIgnoreCase("")) {
			filterInitMap.put(contextPath + SESSION_EXPIRED_FWD_PATH, APP_SESSION_EXPIRED_PATH);
		}
		else {
			// With a global value the same path is used for this context.
			if (GlobalProperties.get(SESSION_EXPIRED_FWD_PATH) != null) {
				APP_SESSION_EXPIRED_PATH = GlobalProperties.get(SESSION_EXPIRED_FWD_PATH);
				filterInitMap.put(contextPath + SESSION_EXPIRED_FWD_PATH, GlobalProperties.get(SESSION_EXPIRED_FWD_PATH));
			}
			else {
				// With no path anywhere, session-expiry handling is forced off for the context,
				// even if it was set true above.
				logger.warn("sessionExpireURL param not found in filter init or global props, setting handlesessionexpire to false");
				filterInitMap.put(contextPath + HANDLE_HTTPSESSION_EXPIRE, new Boolean(false));
			}
		}
	}

	/**
	 * Trims, adds a leading slash if missing, then prefixes the context path unless the text
	 * already starts with it: with "/app", " login.action " becomes "/login.action" and then
	 * "/app/login.action", while "/app/x" is kept. The prefix test is a plain startsWith on
	 * characters, and an empty context path never adds anything.
	 */
	private static final String formatURI(String contextPath, String uri) {
		String newURI = uri.trim();
		if(!newURI.startsWith("/")){
			newURI = "/"+newURI;
		}
		if(!newURI.startsWith(contextPath)){
			newURI=contextPath+newURI;
		}
		return newURI;		
	}

	/**
	 * Gives subclasses the servlet context captured in init.
	 */
	protected ServletContext getServletContext() {
		return this.filterConfig.getServletContext();
	}

	/**
	 * Looks up a per-context flag using the servlet API context path; returns null when init
	 * stored nothing for that context.
	 */
	private Object getFilterInitMapParam(HttpServletRequest request, String key) {
		return filterInitMap.get(request.getContextPath() + key);
	}

	/**
	 * Nothing to release; the static sets and map keep their entries.
	 */
	public void destroy() {
	}

	/**
	 * Checks run in a fixed order and the first that sends a response ends the request. The
	 * edge-cache and tainted-input checks run for every request; the rest run only when
	 * FilterUtils.isFilterable is true.
	 */
	public void doFilter (ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Start time for the duration logged in the finally block.
		long startTime = System.currentTimeMillis ();
		boolean isFilterable = FilterUtils.isFilterable (request);
		try {
			try {
				boolean isDWRPost = RequestUtils.isDwrPost (request);
				boolean isStrutsAjaxPost = RequestUtils.isStrutsAjaxPost (request);
				String requestURI = RequestUtils.getRequestURI (request);
				String contextPath =  RequestUtils.getContextPath(request);
				String hostDomain = RequestUtils.getHostDomain(request);
				boolean isValidCustLogin = false;
				boolean hasLoginCookie = false;

				boolean isAppServerURL = RequestUtils.isAppServerURL(request);
				boolean isSecure = RequestUtils.isSecure(request);
				boolean isGetReq = RequestUtils.isGetReq(request);
				// A null URI is turned into the empty string so the indexOf and contains calls
				// below cannot throw.
				if(requestURI == null){
					requestURI = "";
				}

				// App request received through the edge cache domain instead of the app server: drop it
				if(EDGECACHE_DOMAIN_CHECK_ENABLED && hostDomain.indexOf(RequestUtils.DELTA_DOMAIN) == -1 && 
						(hostDomain.indexOf(ImagePathUtil.IMAGE_PATH) > -1 || hostDomain.indexOf(ImagePathUtil.WCM_IMAGES_URL_INTERNAL_CDN)>-1)){
					// JS and CSS files are still served from those hosts; anything else gets a
					// bare 404 and never reaches the chain.
					if(!RequestUtils.isJsCssFile(request)){
						response.setStatus(404);
						logger.log(DeltaLogger.INFO,"App request received to non Delta Domain, sending 404",request);
						return;
					}
				}


				// A tainted request has its cookies cleared. If its URI already contains the
				// global error page address it proceeds through the chain; otherwise it is
				// redirected to the "xs" error page.
				if (InputUtils.isXssFilteringEnabled() && !InputUtils.isValidRequest(request)) {
					if( (request.getRequestURI() != null && request.getRequestURI().indexOf(GLOBAL_SYSTEM_ERROR_JSP) > -1) ) {
						CookieUtils.invalidateAllDeltaComCookies(request,response);
						chain.doFilter (request, response);
						return;				
					}
					CookieUtils.invalidateAllDeltaComCookies(request,response);
					logger.log(DeltaLogger.DEBUG, "Invalid Request (Headers/params tainted)", request);
					// When the request attribute inpututilsFailureCode is present, it is added as
					// one more selector on the error URL.
					String inpututilsFailureCode =(String) request.getAttribute("inpututilsFailureCode");
					String redirectURL = XSS_SYSTEM_ERROR_JSP;
					if(inpututilsFailureCode != null) {
						redirectURL = CQUtils.addSelector(redirectURL,inpututilsFailureCode);
					}
					response.sendRedirect(redirectURL);
					return;
				}

				if (isFilterable) {

					// A rejected-hits cookie, set when ExcessiveHitsException was caught on an
					// earlier request, sends every later filterable request straight to the "hhc"
					// error page.
					if(ExcessiveHitsUtil.hasRejectedCookie(request,response)){
						response.sendRedirect(HHC_SYSTEM_ERROR_JSP);
						return;
					}
					if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isRadEnv()) {
						this.logger.log (DeltaLogger.INFO, "Start processing Request: " + requestURI, request);
					}

					// These are unboxed in the conditions below; init stores all four for its own
					// context.
					Boolean isSecureApp = (Boolean)getFilterInitMapParam(request, SECURE_APP);
					Boolean isExcludeSessionCheckApp = (Boolean)getFilterInitMapParam(request, EXCLUDE_SESSION_CHECK_APP);
					Boolean isLoggedInApp = (Boolean)getFilterInitMapParam(request, LOGGED_IN_APP);
					Boolean sessionExpiryEnabled = (Boolean)getFilterInitMapParam(request, HANDLE_HTTPSESSION_EXPIRE);

					// Computed once and reused by the login-required, https, timeout-source and
					// language checks.
					hasLoginCookie = LoginSessionUtils.hasLoginCookie(request);

					try{
						// The mobile redirect is checked before any login or https rule.
						String mobileRedirectUrl = MobileUtils.getMobileRedirect(request,response,requestURI);
						if(mobileRedirectUrl != null){
							response.sendRedirect(mobileRedirectUrl);
							return;
						}
						
						// Applies when there is no login cookie and either the whole context or
						// this URI requires login. DWR and Struts ajax posts are exempt, and the
						// login-now page is reached by a server-side forward, not a redirect.
						if (hasLoginCookie == false && (isLoggedInApp ||  loginRequiredURISList.contains(requestURI))
								&& isDWRPost == false && !isStrutsAjaxPost) {
							if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
								this.logger.log (DeltaLogger.INFO, "Login Required, redirecting to please login now: " + requestURI, request);
							}	
							filterConfig.getServletContext().getRequestDispatcher(LOGIN_NOW_PATH).forward(request, response);
							return;
						}
						
						boolean redirectToSecure = false;
						// A login cookie over plain http without the xssidsec cookie marks the
						// request for https redirection outside the RAD environment and app-server
						// URLs.
						if(hasLoginCookie && !isSecure && CookieUtils.getCookieValue(request, "xssidsec") == null  && !CoreUtils.isRadEnv() && !isAppServerURL) {
							logger.log(DeltaLogger.WARN, "http post for logged in session: redirecting to https", request);
							redirectToSecure = true;
						}
						
						// Secure contexts or URIs reached over http are redirected only in
						// production; other environments forward to the secure error page.
						// Requests already marked above skip this branch.
						if((isSecureApp || secureURISList.contains(requestURI)) && !secureURISExcludedList.contains(requestURI) && !redirectToSecure &&
								!isAppServerURL && !isSecure && !CoreUtils.isRadEnv() && !isAppServerURL) {
							logger.log(DeltaLogger.WARN, "http post to SECURE APP: redirecting to https", request);
							if(CoreUtils.isProductionEnv()){
								redirectToSecure = true;
							}
							else{
								logger.log(DeltaLogger.ERROR,"http request recieved to secure app: only https mode accepted"+
										"\n\t\t: requestURL: "+RequestUtils.getRequestURL(request), request);
								filterConfig.getServletContext().getRequestDispatcher(SECURE_REDIRECT_ERROR_PATH).forward(request, response);
								return;
							}
						}

						// The param map is updated with the https URL before leaving. GET requests
						// are redirected directly; other methods are forwarded to the reload page
						// with the target in the redirectURL attribute.
						if (redirectToSecure && !CoreUtils.isRadEnv() && !isDWRPost && !isStrutsAjaxPost && !isAppServerURL && !isSecure) {
							String url = RequestUtils.getSecureRequestURL(request);
							ParamMapUtils.updateParamMap (request, response, url);

							// redirect if GET else reload through reload page
							if(isGetReq){
								response.sendRedirect(url);
								return;
							}
							else{
								request.setAttribute("redirectURL", url);
								filterConfig.getServletContext().getRequestDispatcher(RELOAD_PATH).forward(request, response);
								return;
							}
						}
						
						// The login check runs only over https or in RAD, and not for excluded
						// URIs or contexts; isValidCustLogin stays false whenever it is skipped.
						if ((CoreUtils.isRadEnv() || isSecure) && 
								!excludeLoginSessionCheckURISList.contains(requestURI) && 
								!isExcludeSessionCheckApp) {
							isValidCustLogin = LoginSessionUtils.isLoggedOn(request,response);
						}

						//update paramMap onto the session.
						if (!isExcludeSessionCheckApp && !isAppServerURL) {
							ParamMapUtils.updateParamMap (request, response);
						}
						
						//Validate Post
						if(postValidationURISList.contains(requestURI) && 
								!SessionUtils.validPost(request, response)){
							logger.log(DeltaLogger.ERROR, "Post Validation Failed: ", request);
							String redirectURL = XSS_SYSTEM_ERROR_JSP;
							redirectURL = CQUtils.addSelector(redirectURL,"invldpost");
							response.sendRedirect(redirectURL);
							return;
						}
					}
					catch (InvalidSessionException e) {
						if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || 
								(!CoreUtils.isProductionEnv() && !CoreUtils.isStgEnv())){
							this.logger.log (DeltaLogger.INFO, "Session Expired", e, request);
						}
						String referrer = RequestUtils.getReferer(request);
						// The source is logintimeout with a login cookie and sharedtimeout without
						// one.
						String source = LOGINTIMEOUT_PARAM;
						if(!hasLoginCookie) {
							source = SHAREDTIMEOUT_PARAM;
						}
						// Redirect-on-expiry needs a login cookie or session-expiry handling, no
						// valid login, and no loop back to the session-expired page. Example: a
						// POST without login cookie, expiry handling on, no sessionexpired
						// parameter, sends source sharedtimeout.
						if ((hasLoginCookie || (sessionExpiryEnabled)) && 
								!isValidCustLogin && 
								(RequestUtils.isHomeorMain(request) == false ||	//0. if not home/main page, 
										((referrer != null && referrer.indexOf (RequestUtils.DELTA_COM) > -1) ||     //1. or referrer includes delta.com 
												RequestUtils.isPostReq(request))) &&	//2. or method is post 
												request.getParameter (SESSION_EXPIRED_PARAM) == null && //3. and sessionexpired param is null, 
												requestURI.indexOf(GLOBAL_SESSION_EXPIRED_URL) == -1 && 			//4. and request uri is not pointing to global session expired uri, 
												(referrer == null || referrer.indexOf(GLOBAL_SESSION_EXPIRED_URL) == -1)) {	//5. and referrer is also not pointing to global session expired uri
							// The shared session is dropped first, then the reply matches the
							// caller: script for DWR, JSON for Struts ajax accepting JSON, and a
							// redirect otherwise.
							SessionUtils.invalidateSharedSession(request, response);
							if (isDWRPost) {
								setDWRSessionExpiredResponse (request, response);
							}
							else  if (isStrutsAjaxPost && RequestUtils.isAcceptJson(request)) {
								setJsonSessionExpiredResponse (request, response);
							}
							else {
								String sessionExpiredURL = getSessionExpiredURL(request,response,source);
								response.sendRedirect(sessionExpiredURL);
							}
							return;
						}
						else {
							//remove shared session and proceed in the flow
							if (RequestUtils.isHomeorMain(request) && !isValidCustLogin) { 
								SessionUtils.invalidateSharedSession(request, response);
							}
							else if (request.getParameter (SESSION_EXPIRED_PARAM) == null && 
									requestURI.indexOf(GLOBAL_SESSION_EXPIRED_URL) == -1) {
								//fetch back valid shared session params.
								try {
									// Elsewhere, outside the session-expired page, the shared
									// cache and param map are rebuilt; a second
									// InvalidSessionException drops the shared session and is
									// logged but does not stop the request.
									SharedCacheUtils.createSharedCache(request, response);
									//add paramMap
									ParamMapUtils.updateParamMap (request, response);
								}
								catch(InvalidSessionException ex) {
									SessionUtils.invalidateSharedSession(request, response);
									logger.log(DeltaLogger.ERROR, "Exception adding ParamMap  after session expiry", ex, request);
								}
							}
							else if ((hasLoginCookie || (sessionExpiryEnabled)) && 
									!isValidCustLogin && 
									(requestURI.indexOf(GLOBAL_SESSION_EXPIRED_URL)>-1 ||	//request uri or referrer points to global session expired uri
											(referrer != null && referrer.indexOf(GLOBAL_SESSION_EXPIRED_URL)>-1))) {
								// When the URI or referrer is the session-expired page itself, the
								// shared session is dropped and the request goes on to that page.
								SessionUtils.invalidateSharedSession(request, response);
							}
						}
					}

					//session creation and expiry check for contexts configured with createSessionURIList
					if (handleSessionsList.contains(contextPath)) {
						if(createSessionURISList.contains(requestURI)) {
							if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isRadEnv()) {
								this.logger.log(DeltaLogger.INFO,"Creating new HTTPSession for URI :"+requestURI);
							}
							// URIs listed for session creation get a new HTTP session and skip the
							// expiry check.
							SessionUtils.createHttpSession(request, response);
						}
						else {
							// Expiry is enforced only when handling is on, the URI and context are
							// not excluded, the session is invalid, the path has no "/shared/"
							// segment and the request is not already a session-expired follow-up.
							if (sessionExpiryEnabled &&	
									!excludeSessionCheckURISList.contains(requestURI) && !isExcludeSessionCheckApp && 
									!SessionUtils.isValidSession(request, response) && 
									requestURI.indexOf("/shared/") == -1 && request.getParameter(SESSION_EXPIRED_PARAM) == null) {
								if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
									this.logger.log(DeltaLogger.INFO,"Session Expired - uri:"+requestURI, request);
								}
								// Session attributes are cleared before the reply, whichever reply
								// type is chosen.
								SessionUtils.removeAllSessionAttributes (request);
								if (isDWRPost) {
									setDWRSessionExpiredResponse (request, response);
									return;
								}
								else if (isStrutsAjaxPost && RequestUtils.isAcceptJson(request)) {
									setJsonSessionExpiredResponse (request, response);
									return;
								}
								else {
									// A configured forward path takes precedence; otherwise the
									// browser is redirected with source pagetimeout.
									if (APP_SESSION_EXPIRED_PATH != null) {
										filterConfig.getServletContext().getRequestDispatcher(APP_SESSION_EXPIRED_PATH).forward(request, response);
									}
									else {
										String sessionExpiredURL = getSessionExpiredURL(request,response,PAGETIMEOUT_PARAM);
										response.sendRedirect(sessionExpiredURL);
									}
									return;
								}
							}
						}
					}
					
					//If addExpiresHdr is enabled then add Expires header
					Boolean addExpiresHdr = (Boolean)getFilterInitMapParam(request, ADD_EXPIRES_HDR);
					if(addExpiresHdr && response != null && !RequestUtils.isJsCssFile(request) && 
							!excludeAddExpiresURISList.contains(requestURI)) {
						// HTTP 1.1
						response.setHeader("Cache-Control","no-cache, max-age=0, no-store, must-revalidate"); // Directs caches not to store the page under any circumstance

						// HTTP 1.0
						response.setHeader("Pragma","no-cache"); //HTTP 1.0 backward compatibility
						response.setDateHeader("Expires", 0); //Causes the proxy cache to see the page as "stale"
					}

					//language redirection.
					try {
						// Only GET requests without a login cookie are redirected by language; any
						// exception here is logged at INFO and the request proceeds.
						if (!hasLoginCookie && isGetReq) {
							String langUrl = LangUtils.getLanguageRedirect(request,response);
							if (langUrl != null) {
								if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || !CoreUtils.isProductionEnv()) {
									this.logger.log (DeltaLogger.INFO, "LangURL is:" + langUrl, request);
								}
								response.sendRedirect(response.encodeRedirectURL(langUrl));
								return;
							}
						}
					}
					catch (Exception ex) {
						logger.logException (DeltaLogger.INFO, ex, request);
					}
				}

				// Reached only when no check above sent a response.
				chain.doFilter (request, response);
			}
			catch (ExcessiveHitsException ex) {
				// Logs the hit, sets the rejected cookie that the hasRejectedCookie check reads on
				// later requests, then redirects to the "hhc" error page.
				ExcessiveHitsUtil.log(request,response,ex);
				ExcessiveHitsUtil.setRejectedCookie(request,response,ex);
				response.sendRedirect(HHC_SYSTEM_ERROR_JSP);
				return;
			}
			catch (Throwable e) {
				// Any other failure is logged and rethrown as ServletException by logException.
				logException (request, response, e);
			}
		}
		finally {
			// Runs even after an early return, so every request's duration is logged when debug or
			// the development RAD environment is on.
			if (this.logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				this.logger.info ("End processing request: " + request.getRequestURL ().toString () + "  : Duration=" + String.valueOf (System.currentTimeMillis () - startTime));
			}
		}
	}

	/**
	 * Logs Exceptions and Errors through different logger calls and then always throws a
	 * ServletException carrying the original message and cause.
	 */
	private void logException(HttpServletRequest request, HttpServletResponse response, Throwable e) throws IOException, ServletException {
		if (e instanceof Exception) {
			logger.logException (DeltaLogger.ERROR, (Exception) e, request);
		}
		else if (e instanceof Error) {
			logger.log (DeltaLogger.ERROR, (Error) e, request);
		}
		throw new ServletException (e.getMessage (), e);
	}

	/**
	 * Writes a script reply that sends the browser to the session-expired URL with source
	 * ajaxtimeout. Exceptions are logged and not rethrown, and the caller returns right after
	 * either way.
	 */
	private void setDWRSessionExpiredResponse(HttpServletRequest request, HttpServletResponse response) {
		try {
			String uri = RequestUtils.getRequestURI(request);
			if (logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				logger.log(DeltaLogger.INFO, "Returning sessionexpired for dwr call: " + uri, request);
			}
			String sessionExpiredURL = getSessionExpiredURL(request,response, AJAXTIMEOUT_PARAM);
			// The URL is escaped because it is placed inside a quoted string literal in the reply.
			String text = DWR_SESSION_EXPIRED_RESP_STR1 + escapeScriptString(sessionExpiredURL) + DWR_SESSION_EXPIRED_RESP_STR2;
			
			PrintWriter out = response.getWriter();
			if (out != null) {
				out.println(text);
			}
			response.setContentType(JS_CONTENT_TYPE);
		}
		catch (Exception ex) {
			logger.logException(DeltaLogger.ERROR, ex, request);
		}
	}

	/**
	 * Same as the DWR reply but as a JSON body carrying sessionexpired and redirectURL.
	 */
	private void setJsonSessionExpiredResponse(HttpServletRequest request, HttpServletResponse response) {
		try {
			String uri = RequestUtils.getRequestURI(request);
			if (logger.isEnabledFor (DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()) {
				logger.log(DeltaLogger.INFO, "Returning sessionexpired for AJAX call: " + uri, request);
			}
			String sessionExpiredURL = getSessionExpiredURL(request,response, AJAXTIMEOUT_PARAM);
			String text = JSON_SESSION_EXPIRED_RESP_STR1 + escapeScriptString(sessionExpiredURL) + JSON_SESSION_EXPIRED_RESP_STR2;
			
			PrintWriter out = response.getWriter();
			if (out != null) {
				out.println(text);
			}
			response.setContentType(JSON_CONTENT_TYPE);
		}
		catch (Exception ex) {
			logger.logException(DeltaLogger.ERROR, ex, request);
		}
	}

	private static String escapeScriptString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			}
			else if (c == '"') {
				sb.append("\\\"");
			}
			else if (c < 0x20 || c == '\'' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds host domain plus the global session-expired URL, then appends sessionexpired=true,
	 * source and sourceURI in that order via RequestUtils.appendParam. The sessionexpired
	 * parameter is what doFilter checks so the follow-up request is not treated as expired again.
	 */
	private String getSessionExpiredURL(HttpServletRequest request, HttpServletResponse response, String source) {
		String uri = RequestUtils.getRequestURI(request);
		String sessionExpiredURL = RequestUtils.getHostDomain(request)+GLOBAL_SESSION_EXPIRED_URL;
		sessionExpiredURL = RequestUtils.appendParam(sessionExpiredURL, SESSION_EXPIRED_PARAM, Boolean.TRUE.toString());
		sessionExpiredURL = RequestUtils.appendParam(sessionExpiredURL, SOURCE, source);
		sessionExpiredURL = RequestUtils.appendParam(sessionExpiredURL, SOURCE_URI, uri);
		return sessionExpiredURL;
	}
}
