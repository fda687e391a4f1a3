package com.cynorix.commons.session.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.wxs.util.CacheUtils;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;
import com.cynorix.commons.session.wxs.util.WXSGridUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.RequestUtils;
import com.cynorix.commons.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class that records, per session, the request parameters and hit timing of recently
 * visited URLs in the shared cache, and feeds those counts to ExcessiveHitsUtil.
 */
public class ParamMapUtils {
	private static DeltaLogger logger = new DeltaLogger(ParamMapUtils.class.getName());

	private boolean logEnabled = false;

	// context paths excluded from param map updates.
	private static final String CUST_LOGIN = "/custlogin";
	private static HashSet<String> excludedContextPaths = new HashSet<String>();

	// context paths for which session errors are rethrown
	private static HashSet<String> sessionExpiryEnabledContextPaths = new HashSet<String>();

	// parameters not stored in the param map.
	private static HashSet<String> EXCLUDED_PARAMETERS = new HashSet<String>();

	// singleton instance
	protected static ParamMapUtils instance = new ParamMapUtils();

	public static final String URI_PARAM_MAP = "uriParamMap";
	/**
	 * Set once in the static block from parammaputil.max.entries, default 20. Above this size,
	 * stale entries are pruned from the shared map on each save.
	 */
	public static int PARAM_MAP_MAX_ENTRIES;

	private static final String FIRST_POST = "p_fp"; // time of the first post
	private static final String LAST_POST = "p_lp"; // time of the last post
	private static final String POST_COUNT = "p_ct";
	private static final String POST_COUNT_1 = "1";
	private static final String EXCESS_PAGE_LIMIT_SEV_3 = "p_eh3";
	public static final String URI = "p_uri"; // request URI

	static {
		// initialize excluded context paths
		String excludedCtxPathStr = GlobalProperties.get("parammaputil.excluded.contextpaths");
		if (excludedCtxPathStr != null) {
			String[] excludedCtxPaths = excludedCtxPathStr.split(",");
			for (String path : excludedCtxPaths) {
				excludedContextPaths.add(path.trim());
			}
			// CUST_LOGIN is added only when the property is present, so without the property no
			// context path is excluded at all.
			excludedContextPaths.add(CUST_LOGIN);
		}

		// initialize sessionExpiryEnabledContextPaths
		String sessexpEnabledPathStr = GlobalProperties.get("parammaputil.sessionexpiry.enabled.contextpaths");
		if (sessexpEnabledPathStr != null) {
			String[] sessExpCtxPaths = sessexpEnabledPathStr.split(",");
			for (String path : sessExpCtxPaths) {
				sessionExpiryEnabledContextPaths.add(path.trim());
			}
		}

		//initialize parameters to be excluded from the param map..

		String excludedParameters = GlobalProperties.get("parammaputil.excluded.parameters");
		if (excludedParameters != null) {
			String[] excludedParametersList = excludedParameters.split(",");
			for (String params : excludedParametersList) {
				// Names are lower-cased and trimmed here because lookups in updateParamMap
				// normalise request parameter names the same way.
				EXCLUDED_PARAMETERS.add(params.toLowerCase().trim());
			}
		}

		// initialize parammaputil.max.entries
		PARAM_MAP_MAX_ENTRIES = GlobalProperties.getInt("parammaputil.max.entries", 20);
	}

	private ParamMapUtils() {
		init();
	}

	private void init() {
		// Logging is enabled only outside production, integration and staging environments.
		if (!CoreUtils.isProductionEnv() && !CoreUtils.isIntEnv() && !CoreUtils.isStgEnv()) {
			logEnabled = true;
		}
	}

	private static ParamMapUtils getInstance() {
		return instance;
	}

	public static boolean isLogEnabled() {
		return getInstance().logEnabled;
	}

	/**
	 * Update Parameter map
	 *
	 * @param request
	 * @param response
	 * @throws InvalidSessionException
	 * @throws ExcessiveHitsException
	 */
	public static void updateParamMap(HttpServletRequest request, HttpServletResponse response) throws InvalidSessionException, ExcessiveHitsException {
		updateParamMap(request, response, null);
	}

	/**
	 * Save paramMap in shared cache.
	 *
	 * @param request
	 * @param response
	 * @param url
	 * @throws InvalidSessionException
	 * @throws ExcessiveHitsException
	 */
	public static void updateParamMap(HttpServletRequest request, HttpServletResponse response, String url) throws InvalidSessionException, ExcessiveHitsException {
		// first do hasRejectedSession check for the current request.
		ExcessiveHitsUtil.hasRejectedSession(request, response);

		final HashMap<String, String> paramMap;
		final Map<String, String[]> requestParamsMap;
		final String contextPath = request.getContextPath();
		boolean excludedPath = false;

		if (url == null) {
			url = RequestUtils.getRequestURL(request);
		}
		// Suppress updating ParamMap for DWR and Struts AJAX POST requests.
		boolean isDWRPost = RequestUtils.isDwrPost(request);
		boolean isStrutsAjaxPost = RequestUtils.isStrutsAjaxPost(request);

		/* for excluded context paths, skip storing parameters on the login path
		 * or when no shared session cookie is set.
		 */
		if (excludedContextPaths.contains(contextPath)) {
			// An excluded context path still stores parameters when a shared session cookie
			// exists. The login path never stores them.
			if (contextPath.equalsIgnoreCase(CUST_LOGIN) || SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request) == null) {
				excludedPath = true;
			}
		}

		if (isDWRPost || isStrutsAjaxPost) {
			excludedPath = true;
		}

		requestParamsMap = request.getParameterMap();

		if (requestParamsMap != null && !requestParamsMap.isEmpty() && !excludedPath) {
			// The map is sized at the parameter count plus 5. That leaves room for the tracking
			// keys and xssidsec without resizing at load factor 1.
			paramMap = new HashMap<String, String>(requestParamsMap.size() + 5, 1.0f); // setting loadfactor to 1 to prevent rehashing
			for (String name : requestParamsMap.keySet()) {
				if (!EXCLUDED_PARAMETERS.contains(name.toLowerCase().trim())) {
					// add parameter only for non-excluded parameters.
					paramMap.put(name, request.getParameter(name)); // getParameter() returns only the first value.
				}
			}
			// The secure key is attached only over HTTPS. getParamMap later rejects any stored map
			// whose xssidsec differs from the current secure key.
			if (url.startsWith(RequestUtils.HTTPS) && RequestUtils.isSecure(request)) {
				// generate new key only if current page is accessed thru secure, else we won't have the key cached
				String secureKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, false);
				if (secureKey != null) {
					paramMap.put("xssidsec", secureKey);
				}
			}
		} else {
			paramMap = null;
		}

		// Update ParamMap for PageView Details
		final LinkedHashMap<String, HashMap<String, String>> sharedParamMap = getSharedParamMap(request, response);
		// Page details are recorded even when parameters are skipped or absent, so hit counting
		// still happens. An empty map stands in for the parameters.
		HashMap<String, String> newParamMap = updateParamMapPageDetails(request, response, sharedParamMap, (paramMap == null) ? new HashMap<String, String>(5) : paramMap, url, null);

		// Check if there is a URI with paramaters
		HashMap<String, String> uriParamMap = null;
		String uri = null;
		if (request.getQueryString() != null) {
			uri = RequestUtils.getRequestURI(request);
			uriParamMap = updateParamMapPageDetails(request, response, sharedParamMap, null, null, uri);
			// The URI entry (path without query) is tracked separately from the full URL, so hits
			// on one path with varying queries are counted together.
			sharedParamMap.put(uri, uriParamMap);
		}

		// save to shared cache
		saveParamMap(request, response, url, sharedParamMap, newParamMap);

		// check for excessive hits for the url
		ExcessiveHitsUtil.isExcessiveHits(request, response, url, newParamMap);

		// check for excessive hits for the uri
		ExcessiveHitsUtil.isExcessiveHits(request, response, uri, uriParamMap);
	}

	/**
	 * Update Page Details in the paramap
	 *
	 * @param request
	 * @param response
	 * @param sharedParamMap
	 * @param paramMap
	 * @param path
	 * @param uri
	 * @return
	 * @throws InvalidSessionException
	 * @throws ExcessiveHitsException
	 */
	public static HashMap<String, String> updateParamMapPageDetails(HttpServletRequest request, HttpServletResponse response, LinkedHashMap<String, HashMap<String, String>> sharedParamMap, HashMap<String, String> paramMap, String path, String uri) throws InvalidSessionException, ExcessiveHitsException {

		// Shared-map key is the path, falling back to uri when no path is given.
		if ((uri != null) && (path == null)) {
			path = uri;
		}
		HashMap<String, String> prevParamMap = sharedParamMap.get(path);
		// No parameters given: reuse the previous map for this path
		if (paramMap == null) {
			if (prevParamMap != null) {
				paramMap = prevParamMap;
			} else {
				paramMap = new HashMap<String, String>(5);
				paramMap.put(FIRST_POST, String.valueOf(System.currentTimeMillis())); // Save timestamp of first post.
			}
		}

		int cnt = 1;
		if (prevParamMap != null) {
			// as we want the req url order to be the insertion order
			// remove and re-add the url, instead of overwrite
			sharedParamMap.remove(path);
			cnt = getCount(prevParamMap) + 1;

			String firstPost = prevParamMap.get(FIRST_POST);
			String lastPost = prevParamMap.get(LAST_POST);

			if (firstPost == null) {
				firstPost = String.valueOf(System.currentTimeMillis());
			}
			if (lastPost == null) {
				lastPost = String.valueOf(System.currentTimeMillis());
			}

			// When the difference between last post and current time is more than 1 min,
			// it's a fresh post sequence and hence, restarting count to 1..
			long lastPostTs = Long.parseLong(lastPost);
			// A gap of over 60000 ms (1 min) since the last post restarts the count. For example,
			// a count of 7 followed by a hit 61 s later gives 1 rather than 8.
			if ((System.currentTimeMillis() - lastPostTs) > 60000) {
				cnt = 1;
			}

			// if count reaches the sev 3 threshold then set sev 3 limit count
			if (cnt >= ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3) {
				// The sev 3 limit is carried over from the previous map, or drawn at random once,
				// so it stays fixed for the duration of a burst.
				paramMap.put(EXCESS_PAGE_LIMIT_SEV_3, String.valueOf(getExcessHitsLimitSev3(prevParamMap)));
			}
			// firstPost defaults to now when the previous map has none. A restarted count does not
			// reset it.
			paramMap.put(FIRST_POST, firstPost);
		}
		paramMap.put(LAST_POST, String.valueOf(System.currentTimeMillis())); // Update timestamp of last post..
		paramMap.put(POST_COUNT, String.valueOf(cnt)); // Update PosT Count..

		if (uri != null) {
			paramMap.put(URI, uri);
		}
		return paramMap;
	}

	/**
	 * save paramMap in shared cache.. URL is used as the key..
	 *
	 * @param request
	 * @param response
	 * @param requestURL
	 * @param sharedParamMap
	 * @param paramMap
	 * @throws InvalidSessionException
	 * @throws ExcessiveHitsException
	 */
	private static void saveParamMap(HttpServletRequest request, HttpServletResponse response, String requestURL, LinkedHashMap<String, HashMap<String, String>> sharedParamMap, HashMap<String, String> paramMap) throws InvalidSessionException, ExcessiveHitsException {

		// The save is skipped while the object grid is active but not yet initialised.
		if (CacheUtils.isObjectGridActive() && !WXSGridUtils.isInitialized()) {
			return;
		}
		if (sharedParamMap == null) {
			sharedParamMap = getSharedParamMap(request, response);
		}
		if (paramMap == null) {
			paramMap = new HashMap<String, String>(1);
		}

		sharedParamMap.put(requestURL, paramMap);
		// Clean up non-active entries
		sharedParamMap = removeEldestEntries(sharedParamMap);
		SharedCacheUtils.saveToSharedCache(request, response, URI_PARAM_MAP, sharedParamMap, false);

		// check for excessive hits
		ExcessiveHitsUtil.isExcessiveHits(request, response, sharedParamMap);
	}

	private static final LinkedHashMap<String, HashMap<String, String>> removeEldestEntries(LinkedHashMap<String, HashMap<String, String>> sharedParamMap) {
		// first check if active url & param map is below max. active entries
		// if so we don't need to do anything. Return prev. map.
		if (sharedParamMap.entrySet().size() <= PARAM_MAP_MAX_ENTRIES) {
			return sharedParamMap;
		}

		// add removable entry -- urls which last entered more than 1 min ago.
		int excess = (sharedParamMap.entrySet().size() - PARAM_MAP_MAX_ENTRIES);
		// Only entries idle for at least 1 min are removed, and at most `excess` of them. If too
		// few are idle, the map stays above the limit.
		ArrayList<String> removalList = new ArrayList<String>(excess);
		for (Entry<String, HashMap<String, String>> entry : sharedParamMap.entrySet()) {
			String url = entry.getKey();
			if (removeEldestEntry(entry)) {
				removalList.add(url);
			}

			// if removal list is big enough, no need to iterate further.
			if (removalList.size() >= excess) {
				break;
			}
		}

		// remove from paramMap
		for (String url : removalList) {
			sharedParamMap.remove(url);
		}
		return sharedParamMap;
	}

	private static final boolean removeEldestEntry(Entry entry) {

		String url = (String) entry.getKey();
		HashMap<String, String> paramMap = (HashMap<String, String>) entry.getValue();
		long lastPostTs = 0;
		if (paramMap != null && paramMap.get(LAST_POST) != null) {
			lastPostTs = Long.parseLong(paramMap.get(LAST_POST));
		}
		// Entries with no LAST_POST count as timestamp 0 and are therefore always removable.
		if ((System.currentTimeMillis() - lastPostTs) < 60000) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 for a null map or when the newest entry has no LAST_POST.
	 */
	private static final long getLastActiveTS(LinkedHashMap<String, HashMap<String, String>> sharedParamMap) {
		if (sharedParamMap == null) {
			return -1;
		}
		long lastPostTs = -1;
		// getLastEntry returns null on an empty map, so getValue would then throw.
		Entry<String, HashMap<String, String>> lastEntry = getLastEntry(sharedParamMap);
		HashMap<String, String> paramMap = lastEntry.getValue();

		if (paramMap != null && paramMap.get(LAST_POST) != null) {
			lastPostTs = Long.parseLong(paramMap.get(LAST_POST));
		}
		return lastPostTs;
	}

	private static final Entry<String, HashMap<String, String>> getLastEntry(LinkedHashMap<String, HashMap<String, String>> sharedParamMap) {
		Entry<String, HashMap<String, String>> lastEntry = null;
		// find the last entry
		for (Entry<String, HashMap<String, String>> entry : sharedParamMap.entrySet()) {
			lastEntry = entry;
		}
		return lastEntry;
	}

	/**
	 * retrieve paramMap from shared cache.
	 *
	 * @param request
	 * @param response
	 * @return
	 * @throws InvalidSessionException
	 */
	private static final LinkedHashMap<String, HashMap<String, String>> getSharedParamMap(HttpServletRequest request, HttpServletResponse response) throws InvalidSessionException {
		LinkedHashMap<String, HashMap<String, String>> sharedParamMap = null;

		try {
			// On InvalidSessionException the error is rethrown only for configured context paths.
			// Elsewhere an empty map is used.
			sharedParamMap = (LinkedHashMap<String, HashMap<String, String>>) SharedCacheUtils.getFromCache(request, response, URI_PARAM_MAP);
		} catch (InvalidSessionException e) {

			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.log(DeltaLogger.DEBUG, "Exception in retreiving ParamMap", e, request);
			}
			if (sessionExpiryEnabledContextPaths.contains(request.getContextPath())) {
				throw e;
			}
		}
		if (sharedParamMap == null) {
			// The map is created with access order, so get() also moves an entry to the end of the
			// order.
			sharedParamMap = new LinkedHashMap<String, HashMap<String, String>>(PARAM_MAP_MAX_ENTRIES, 0.75f, true);
		}
		return sharedParamMap;
	}

	public static Map<String, String> getParamMap(HttpServletRequest request, HttpServletResponse response, String requestURL) {
		if (requestURL == null) {
			return null;
		}
		Map<String, String> paramMap = null;
		try {
			// Retrieve shared param map
			LinkedHashMap<String, Map<String, String>> sharedParamMap = (LinkedHashMap<String, Map<String, String>>) SharedCacheUtils.getFromCache(request, response, URI_PARAM_MAP);
			if (sharedParamMap == null) {
				return null;
			}

			// Lookup order is the exact URL, then the URL without its fragment, then the same URL
			// with HTTP and HTTPS swapped.
			paramMap = sharedParamMap.get(requestURL);
			if (paramMap == null && requestURL != null && requestURL.indexOf("#") > -1) {

				// for requestURL with hash tags try to find excluding hash tags
				String tempRequestURL = requestURL.substring(0, requestURL.indexOf("#"));
				paramMap = sharedParamMap.get(tempRequestURL);
			}
			if (paramMap == null) {
				// This means that the request-url is accessed using either HTTP(s).
				// and the paramMap is stored using the other protocol i.e. HTTP or HTTPS
				// If such a request has parameters then the parameters can be persisted
				// using the url with the other protocol.
				// For example if the current page is accessed over HTTP then
				// a form submitted to the HTTPS url will cause
				// the parameters to be persisted with the HTTPS url.
				String newRequestUrl = null;
				if (requestURL.startsWith(RequestUtils.HTTP)) {
					newRequestUrl = StringUtils.replace(requestURL, RequestUtils.HTTP, RequestUtils.HTTPS);
				} else {
					newRequestUrl = StringUtils.replace(requestURL, RequestUtils.HTTPS, RequestUtils.HTTP);
				}
				paramMap = sharedParamMap.get(newRequestUrl);
			}
			if (paramMap != null) {
				/**
				 * Make sure the paramMap is valid for the current xssKey so that tampered values are never used
				 */
				String paramSecureKey = paramMap.get("xssidsec");
				if (paramSecureKey != null) {
					String secureKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, true);
					if (secureKey == null || !paramSecureKey.equals(secureKey)) {
						// paramMap cache key is not available or it's tampered!
						// so don't do anything with it
						logger.log(DeltaLogger.WARN, "paramMap secure key Mismatch for requestURL=" + requestURL, request);
						return null;
					}
				}
				// Tracking keys are stripped so callers see only request parameters. This mutates
				// the map returned from the cache.
				paramMap.remove(FIRST_POST);
				paramMap.remove(LAST_POST);
				paramMap.remove(URI);
				paramMap.remove(POST_COUNT);
				paramMap.remove(EXCESS_PAGE_LIMIT_SEV_3);
			}
		} catch (InvalidSessionException e) {

			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.log(DeltaLogger.DEBUG, "Exception in updating ParamMap", e, request);
			}

		}
		return paramMap;
	}

	public final static int getCount(Map<String, String> paramMap) {
		int cnt = 0;
		if ((paramMap != null) && (paramMap.get(POST_COUNT) != null)) {
			cnt = Integer.parseInt(paramMap.get(POST_COUNT));
		}
		return cnt;
	}

	public final static int getExcessHitsLimitSev3(Map<String, String> paramMap) {
		int cnt = 0;
		if ((paramMap != null) && (paramMap.get(EXCESS_PAGE_LIMIT_SEV_3) != null)) {
			cnt = Integer.parseInt(paramMap.get(EXCESS_PAGE_LIMIT_SEV_3));
		} else {
			Random rand = new Random();
			// The range is inclusive of both bounds. For example, bounds of 10 and 15 give range
			// 6, so the result is 10..15.
			int range = ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3_MAX - ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3 + 1;
			cnt = rand.nextInt(range) + ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3;
		}
		return cnt;
	}
}
