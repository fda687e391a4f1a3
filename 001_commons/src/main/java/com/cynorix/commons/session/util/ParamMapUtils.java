/*
 * Records each request's parameters and per-page hit tracking in a URL-keyed map held in the
 * shared cache under "uriParamMap", and returns the stored parameters when a URL is looked up
 * later. On the write path, updateParamMap filters the request parameters and merges them with
 * timing and count fields through updateParamMapPageDetails. saveParamMap then evicts stale
 * entries, writes the whole map back and hands it to ExcessiveHitsUtil for hit checks. On the read
 * path, getParamMap tries several variants of the URL, checks the stored secure key and removes
 * the tracking fields before returning. The static block reads all configuration once into static
 * sets and limits that every request shares.
 */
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
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helper; the single instance exists only to carry logEnabled.
 */
public class ParamMapUtils {
  private static DeltaLogger logger = new DeltaLogger(ParamMapUtils.class.getName());

  /**
   * Set to true by init only when the environment is none of production, int or stg.
   */
  private boolean logEnabled = false;

  private static final String CUST_LOGIN = "/custlogin";

  /**
   * Context paths whose requests may skip parameter capture; see the cookie condition in
   * updateParamMap.
   */
  private static HashSet<String> excludedContextPaths = new HashSet<String>();

  private static HashSet<String> persistentParamsURIs = new HashSet<String>();

  private static HashSet<String> sessionExpiryEnabledContextPaths = new HashSet<String>();

  /**
   * Holds lower-cased, trimmed names, and request names are lower-cased before lookup, so matching
   * ignores case.
   */
  private static HashSet<String> EXCLUDED_PARAMETERS = new HashSet<String>();

  /**
   * A request with MAX_PARAMS or more parameter names stores no parameters at all, because the
   * size check is strictly less-than.
   */
  public static final int MAX_PARAMS = GlobalProperties.getInt("parammaputil.max.params", 100);
  // Make max param length 1000 characters
  public static final int MAX_PARAMS_LENGTH = GlobalProperties.getInt(
    "parammaputil.max.params.length",
    1000);

  protected static ParamMapUtils instance = new ParamMapUtils();

  public static final String URI_PARAM_MAP = "uriParamMap";

  public static final String PERSISTENT_URI_PARAM_MAP = "persistentUriParamMap";

  /**
   * Eviction threshold for the shared map, read in the static block with a default of 20; it is
   * also the initial capacity of a new map.
   */
  public static int PARAM_MAP_MAX_ENTRIES;

  /**
   * FIRST_POST, LAST_POST, POST_COUNT, URI and EXCESS_PAGE_LIMIT_SEV_3 are tracking keys stored
   * beside the request parameters and removed again by getParamMap.
   */
  private static final String FIRST_POST = "p_fp";

  private static final String LAST_POST = "p_lp";

  /**
   * Epoch millis until which isEvictable keeps the entry; getParamMap does not remove this key.
   */
  private static final String KEEP_ALIVE_UNTIL = "p_ka";

  private static final String POST_COUNT = "p_ct";

  private static final String POST_COUNT_1 = "1";

  private static final String EXCESS_PAGE_LIMIT_SEV_3 = "p_eh3";

  public static final String URI = "p_uri";

  static {
    String excludedCtxPathStr = GlobalProperties.get("parammaputil.excluded.contextpaths");

    if (excludedCtxPathStr != null) {
      String[] excludedCtxPaths = excludedCtxPathStr.split(",");
      for (String path : excludedCtxPaths) {
        excludedContextPaths.add(path.trim());
      }
      // /custlogin is added only inside this null check, so it is excluded only when the property
      // is configured.
      excludedContextPaths.add(CUST_LOGIN);
    }

    // parammaputil.sessionexpiry.enabled.contextpaths
    String sessexpEnabledPathStr = GlobalProperties
      .get("parammaputil.sessionexpiry.enabled.contextpaths");

    if (sessexpEnabledPathStr != null) {
      String[] sessExpCtxPaths = sessexpEnabledPathStr.split(",");
      for (String path : sessExpCtxPaths) {
        sessionExpiryEnabledContextPaths.add(path.trim());
      }

    }

    String excludedParameters = GlobalProperties.get("parammaputil.excluded.parameters");

    if (excludedParameters != null) {
      String[] excludedParametersList = excludedParameters.split(",");
      for (String params : excludedParametersList) {
        EXCLUDED_PARAMETERS.add(params.toLowerCase().trim());
      }
    }

    // parammaputil.persist.param.uri.list

    String persistentParamsURIsStr = GlobalProperties.get("parammaputil.persist.param.uri.list");

    if (persistentParamsURIsStr != null) {
      String[] persistentParamsURIsList = persistentParamsURIsStr.split(",");
      for (String path : persistentParamsURIsList) {
        persistentParamsURIs.add(path.trim());
      }
    }

    PARAM_MAP_MAX_ENTRIES = GlobalProperties.getInt("parammaputil.max.entries", 20);

  }

  private ParamMapUtils() {
    init();
  }

  private void init() {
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

  public static void updateParamMap(HttpServletRequest request, HttpServletResponse response)
          throws InvalidSessionException, ExcessiveHitsException {
    updateParamMap(request, response, null);
  }

  /**
   * When url is null, the current request URL is used and becomes the map key. A request with no
   * parameters, with too many parameters, or on an excluded path still passes a null paramMap
   * downstream, so its hit counts are tracked anyway.
   */
  public static void updateParamMap(HttpServletRequest request, HttpServletResponse response,
          String url) throws InvalidSessionException, ExcessiveHitsException {

    HashMap<String, String> paramMap = null;
    String contextPath = request.getContextPath();

    if (url == null) {
      url = RequestUtils.getRequestURL(request);
    }

    boolean excludedPath = false;

    boolean isDWRPost = RequestUtils.isDwrPost(request);

    boolean isStrutsAjaxPost = RequestUtils.isStrutsAjaxPost(request);


    // The set lookup is case-sensitive, while the /custlogin test inside it ignores case.
    if (excludedContextPaths.contains(contextPath)) {
      /*
       * If Cookie value is null dont block xss cookie try to add.
       */
      if (contextPath.equalsIgnoreCase(CUST_LOGIN)
              || (SharedCacheUtils.getSharedSessionCacheKeyFromCookie(request) == null)) {
        excludedPath = true;
      }
    }

    // DWR and Struts Ajax posts never have their parameters stored, whatever their context path.
    if (isDWRPost || isStrutsAjaxPost) {
      excludedPath = true;
    }

    Map<String, String[]> requestParamsMap = request.getParameterMap();

    // Set the paramMap as request parameters

    if (requestParamsMap != null && !requestParamsMap.isEmpty() && !excludedPath) {

      if (requestParamsMap.size() < MAX_PARAMS) {

        // Sizing five above the parameter count with load factor 1.0 leaves room for the tracking
        // keys and xssidsec added later.
        paramMap = new HashMap<String, String>(requestParamsMap.size() + 5, 1.0f);

        for (String name : requestParamsMap.keySet()) {

          if (!EXCLUDED_PARAMETERS.contains(name.toLowerCase().trim())) {

            // getParameter returns only the first value of a multi-valued parameter. Values of
            // MAX_PARAMS_LENGTH characters or more are dropped silently, so with the default of
            // 1000, a 999-character value is kept.
            String value = request.getParameter(name);

            if (value != null && value.length() < MAX_PARAMS_LENGTH) {
              paramMap.put(name, request.getParameter(name));
            }

          }

        }

        // The secure key is stored only when the URL string has the HTTPS prefix and the request
        // itself reports secure.
        if (url.startsWith(RequestUtils.HTTPS) && RequestUtils.isSecure(request)) {
          /*
           * Store the secure session key under xssidsec so that getParamMap only returns the
           * parameters when the secure session key matches.
           */

          String secureKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, false);

          if (secureKey != null) {
            paramMap.put("xssidsec", secureKey);
          }

        }

      }
    }

    updateParamMap(request, response, url, paramMap);
  }


  /**
   * hasRejectedSession runs before any cache read or write. The order afterwards is: load the map,
   * update the URL entry, optionally update the URI entry, add keep-alive, save, then run the hit
   * checks on both entries.
   */
  public static void updateParamMap(HttpServletRequest request, HttpServletResponse response,
          String url, HashMap<String, String> paramMap) throws InvalidSessionException,
          ExcessiveHitsException {

    ExcessiveHitsUtil.hasRejectedSession(request, response);

    if (paramMap == null) {
      paramMap = new HashMap<String, String>(5);
    }

    LinkedHashMap<String, HashMap<String, String>> sharedParamMap = getSharedParamMap(request,
      response);
    // Update the latest URL details
    paramMap = updateParamMapPageDetails(request, response, sharedParamMap, paramMap, url, null);

    HashMap<String, String> uriParamMap = null;

    String requestURI = RequestUtils.getRequestURI(request);

    // The request URI is ignored when it does not occur in url, for example when a caller passes
    // an explicit url for another page.
    if (url.indexOf(requestURI) == -1) {
      requestURI = null;
    }

    // Add the original URI to the paramMap. Skip if not available or if
    // no query params
    String uri = null;
    // A separate URI-keyed entry is kept only for requests with a query string. It holds tracking
    // fields but no request parameters, so hits are counted per path regardless of query values.
    if (request.getQueryString() != null && requestURI != null) {
      uri = requestURI;
      // Update the latest URI details

      uriParamMap = updateParamMapPageDetails(request, response, sharedParamMap, null, null, uri);

      // The map is written to the cache only once, in saveParamMap below, which stores this URI
      // entry as well.
      sharedParamMap.put(uri, uriParamMap);
    }

    // 60 * 60 * 1000 = 3,600,000 ms past now, which blocks eviction of this entry for that time.
    if (requestURI != null && persistentParamsURIs.contains(requestURI)) {
      // Persist URL for 1 hour.
      paramMap.put(KEEP_ALIVE_UNTIL, String.valueOf(System.currentTimeMillis() + 60 * 60 * 1000));
    }

    // Save the latest URL details along with URI details in
    // secure SharedCache
    saveParamMap(request, response, url, sharedParamMap, paramMap);

    ExcessiveHitsUtil.isExcessiveHits(request, response, url, paramMap);
    // When there is no query string, both uri and uriParamMap are null here.
    ExcessiveHitsUtil.isExcessiveHits(request, response, uri, uriParamMap);
  }

  /**
   * Returns null when the cache has no map or no entry for url, or when reading the session fails.
   * Example: minsToKeepAlive 30 gives 1,800,000 ms past now. Save failures are swallowed, and the
   * updated map is still returned.
   */
  public static HashMap<String, String> updateParamKeepAlive(HttpServletRequest request,
          HttpServletResponse response, String url, int minsToKeepAlive) {

    LinkedHashMap<String, HashMap<String, String>> sharedParamMap = null;

    try {
      sharedParamMap = getSharedParamMap(request, response);
    } catch (InvalidSessionException e) {
      // Ignore exception.
    }

    if (sharedParamMap == null) {
      return null;
    }

    HashMap<String, String> paramMap = sharedParamMap.get(url);

    if (paramMap == null) {
      return null;
    }

    long keepalivemillis = 60 * 1000 * minsToKeepAlive;

    paramMap.put(KEEP_ALIVE_UNTIL, String.valueOf(System.currentTimeMillis() + keepalivemillis));
    try {
      saveParamMap(request, response, url, sharedParamMap, paramMap);
    } catch (Exception e) {
    }

    return paramMap;
  }

  /**
   * The lookup key is path, or uri when path is null. A caller-supplied paramMap replaces the
   * previous entry, but FIRST_POST and the count are carried over. With no paramMap, the previous
   * map itself is reused, or a new one is started with FIRST_POST set.
   */
  public static HashMap<String, String> updateParamMapPageDetails(HttpServletRequest request,
          HttpServletResponse response, LinkedHashMap<String, HashMap<String, String>> sharedParamMap,
          HashMap<String, String> paramMap, String path, String uri) throws InvalidSessionException,
          ExcessiveHitsException {

    if (uri != null && path == null) {
      path = uri;
    }

    HashMap<String, String> prevParamMap = sharedParamMap.get(path);

    if (paramMap == null) {
      if (prevParamMap != null) {
        paramMap = prevParamMap;
      } else {
        paramMap = new HashMap<String, String>(5);
        paramMap.put(FIRST_POST, String.valueOf(System.currentTimeMillis()));
      }
    }

    int cnt = 1;
    if (prevParamMap != null) {
      // The caller must put the returned map back, or the entry is lost from sharedParamMap.
      sharedParamMap.remove(path);
      // Example: a previous p_ct of 4 with the last post 20 s ago gives 5; the same count with the
      // last post 90 s ago resets to 1 below.
      cnt = getCount(prevParamMap) + 1;
      String firstPost = prevParamMap.get(FIRST_POST);
      String lastPost = prevParamMap.get(LAST_POST);

      if (firstPost == null) {
        firstPost = String.valueOf(System.currentTimeMillis());
      }

      if (lastPost == null) {
        lastPost = String.valueOf(System.currentTimeMillis());
      }

      long lastPostTs = Long.parseLong(lastPost);
      // A gap over 60,000 ms since the last hit starts a new counting window.
      if (System.currentTimeMillis() - lastPostTs > 1 * 60 * 1000) {
        cnt = 1;
      }

      // Once the count reaches the severity-3 threshold, the limit is copied from the previous
      // map, or drawn at random the first time, so later hits in the window keep the same limit.
      if (cnt >= ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3) {
        paramMap.put(EXCESS_PAGE_LIMIT_SEV_3, String.valueOf(getExcessHitsLimitSev3(prevParamMap)));
      }

      paramMap.put(FIRST_POST, firstPost);

    }

    paramMap.put(LAST_POST, String.valueOf(System.currentTimeMillis()));
    paramMap.put(POST_COUNT, String.valueOf(cnt));

    if (uri != null) {
      paramMap.put(URI, uri);
    }

    return paramMap;
  }

  /**
   * Returns without saving when the object grid is active but not yet initialized. Otherwise it
   * puts the entry, trims the map, writes the whole map back under URI_PARAM_MAP and checks hits
   * across all entries.
   */
  private static void saveParamMap(HttpServletRequest request, HttpServletResponse response,
          String requestURL, LinkedHashMap<String, HashMap<String, String>> sharedParamMap,
          HashMap<String, String> paramMap) throws InvalidSessionException, ExcessiveHitsException {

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

    // check for eviction criteria
    sharedParamMap = removeEldestEntries(sharedParamMap);

    SharedCacheUtils.saveToSharedCache(request, response, URI_PARAM_MAP, sharedParamMap, false);

    ExcessiveHitsUtil.isExcessiveHits(request, response, sharedParamMap);
  }

  /**
   * Scans in the map's iteration order, oldest first, and removes up to the excess count of
   * evictable entries. Example: with a limit of 20 and 23 entries, the first three evictable
   * entries go. Entries that are kept alive or were hit recently are skipped, so the map can stay
   * above the limit.
   */
  private static final LinkedHashMap<String, HashMap<String, String>> removeEldestEntries(
          LinkedHashMap<String, HashMap<String, String>> sharedParamMap) {

    if (sharedParamMap.entrySet().size() <= PARAM_MAP_MAX_ENTRIES) {
      return sharedParamMap;
    }

    int excess = sharedParamMap.entrySet().size() - PARAM_MAP_MAX_ENTRIES;

    // Keys are collected first and removed after the loop, because removing while iterating the
    // entry set would throw ConcurrentModificationException.
    ArrayList<String> removalList = new ArrayList<String>(excess);

    for (Map.Entry<String, HashMap<String, String>> entry : sharedParamMap.entrySet()) {
      String url = entry.getKey();
      if (isEvictable(entry)) {
        removalList.add(url);
      }
      if (removalList.size() >= excess) {
        break;
      }
    }

    // actual removal
    for (String url : removalList) {
      sharedParamMap.remove(url);
    }

    return sharedParamMap;

  }

  /**
   * An entry is kept while its keep-alive time lies in the future or its last hit is under one
   * minute old. A missing LAST_POST counts as 0, which makes the entry evictable.
   */
  private static final boolean isEvictable(Map.Entry entry) {
    // Do keepalive check
    String url = (String) entry.getKey();
    HashMap<String, String> paramMap = (HashMap<String, String>) entry.getValue();
    if (paramMap != null && paramMap.get(KEEP_ALIVE_UNTIL) != null) {
      long keepalive = Long.parseLong(paramMap.get(KEEP_ALIVE_UNTIL));
      if (System.currentTimeMillis() < keepalive) {
        return false;
      }
    }

    long lastPostTs = 0;

    if (paramMap != null && paramMap.get(LAST_POST) != null) {
      lastPostTs = Long.parseLong(paramMap.get(LAST_POST));
    }

    if (System.currentTimeMillis() - lastPostTs < 1 * 60 * 1000) {
      return false;
    }
    return true;

  }

  /**
   * Returns -1 for a null map or when the final entry in iteration order has no LAST_POST.
   */
  private static final long getLastActiveTS(
          LinkedHashMap<String, HashMap<String, String>> sharedParamMap) {
    if (sharedParamMap == null) {
      return -1;
    }

    long lastPostTs = -1;

    Map.Entry<String, HashMap<String, String>> lastEntry = getLastEntry(sharedParamMap);

    HashMap<String, String> paramMap = lastEntry.getValue();

    if (paramMap != null && paramMap.get(LAST_POST) != null) {
      lastPostTs = Long.parseLong(paramMap.get(LAST_POST));
    }

    return lastPostTs;
  }

  /**
   * Walks the whole map, because LinkedHashMap gives no direct access to its last entry.
   */
  private static final Map.Entry<String, HashMap<String, String>> getLastEntry(
          LinkedHashMap<String, HashMap<String, String>> sharedParamMap) {

    Map.Entry<String, HashMap<String, String>> lastEntry = null;

    for (Map.Entry<String, HashMap<String, String>> entry : sharedParamMap.entrySet()) {
      lastEntry = entry;
    }

    return lastEntry;

  }

  /**
   * InvalidSessionException is logged at debug and swallowed, unless the request's context path is
   * configured for session expiry, in which case it is rethrown. When nothing is cached, an empty
   * map is created with access order on, so get calls move entries to the end.
   */
  private static final LinkedHashMap<String, HashMap<String, String>> getSharedParamMap(
          HttpServletRequest request, HttpServletResponse response) throws InvalidSessionException {

    LinkedHashMap<String, HashMap<String, String>> sharedParamMap = null;
    try {

      sharedParamMap = (LinkedHashMap<String, HashMap<String, String>>) SharedCacheUtils
          .getFromCache(request, response, URI_PARAM_MAP);
    } catch (InvalidSessionException e) {
      if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
        logger.log(
          DeltaLogger.DEBUG,
          "Exception in retreiving " + "ParamMap",
          e,
          request);
      }

      if (sessionExpiryEnabledContextPaths.contains(request.getContextPath())) {
        throw (e);
      }
    }

    if (sharedParamMap == null) {
      sharedParamMap = new LinkedHashMap<String, HashMap<String, String>>(PARAM_MAP_MAX_ENTRIES,
          0.75f,
          true);
    }

    return sharedParamMap;
  }

  /**
   * Lookup order: the exact URL, then the URL without its '#' fragment, then the host domain
   * prefixed for a relative path, then the same URL with its HTTP/HTTPS prefix swapped. Returns
   * null when the URL is null, the cache holds no map, no variant matches, or the secure key does
   * not match.
   */
  public static Map<String, String> getParamMap(HttpServletRequest request,
          HttpServletResponse response, String requestURL) {

    if (requestURL == null) {
      return null;
    }

    Map<String, String> paramMap = null;

    try {

      LinkedHashMap<String, Map<String, String>> sharedParamMap = (LinkedHashMap<String, Map<String, String>>) SharedCacheUtils
          .getFromCache(request, response, URI_PARAM_MAP);

      // InvalidSession
      if (sharedParamMap == null) {
        return null;
      }
      paramMap = sharedParamMap.get(requestURL);

      // Check if parameters available for '#'
      if (paramMap == null && requestURL != null && requestURL.indexOf("#") > -1) {
        String tempRequestURL = requestURL.substring(0, requestURL.indexOf("#"));
        paramMap = sharedParamMap.get(tempRequestURL);
      }

      // For example, "/acct/view" becomes the secure host domain followed by "/acct/view", and
      // that host-qualified form is also what the scheme swap below works on.
      if (paramMap == null && requestURL != null && requestURL.startsWith("/")) {
        // URL does not have host added., Try with the host
        requestURL = RequestUtils.getHostSecureDomain(request) + requestURL;

        paramMap = sharedParamMap.get(requestURL);
      }

      // Support http / https check
      if (paramMap == null) {

        String newRequestUrl = null;
        if (requestURL.startsWith(RequestUtils.HTTP)) {
          newRequestUrl = StringUtils.replace(requestURL, RequestUtils.HTTP, RequestUtils.HTTPS);
        } else {
          newRequestUrl = StringUtils.replace(requestURL, RequestUtils.HTTPS, RequestUtils.HTTP);
        }
        paramMap = sharedParamMap.get(newRequestUrl);
      }

      // A stored xssidsec means the parameters were captured over a secure request, so they are
      // returned only when the current secure session key is equal to it.
      if (paramMap != null) {
        String paramSecureKey = paramMap.get("xssidsec");

        if (paramSecureKey != null) {
          String secureKey = SharedCacheUtils.getSecureSessionCacheKey(request, response, true);
          // Validate whether secure cookie match with xssidsec in paramMap
          if (secureKey == null || (!paramSecureKey.equals(secureKey))) {
            logger.log(
              DeltaLogger.WARN,
              "paramMap secure key Mismatch for requestURL=" + requestURL,
              request);
            return null;
          }
        }

        // Strip the internal tracking entries
        paramMap.remove(FIRST_POST);
        paramMap.remove(LAST_POST);
        paramMap.remove(URI);
        paramMap.remove(POST_COUNT);
        paramMap.remove(EXCESS_PAGE_LIMIT_SEV_3);
      }
    } catch (InvalidSessionException e) {
      if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
        logger.log(
          DeltaLogger.DEBUG,
          "Exception in updating " + "ParamMap",
          e,
          request);
      }
    }

    return paramMap;

  }

  /**
   * Returns 0 when the map or the count is absent; a non-numeric count makes Integer.parseInt
   * throw NumberFormatException.
   */
  public static final int getCount(Map<String, String> paramMap) {
    int cnt = 0;
    if (paramMap != null && paramMap.get(POST_COUNT) != null) {
      cnt = Integer.parseInt(paramMap.get(POST_COUNT));
    }
    return cnt;
  }

  /**
   * Without a stored value, it draws uniformly from MAX_PAGE_HITS_SEV_3 to
   * MAX_PAGE_HITS_SEV_3_MAX, both inclusive. Example: bounds 50 and 60 give a range of 11, so
   * nextInt yields 0..10 and the result is 50..60.
   */
  public static final int getExcessHitsLimitSev3(Map<String, String> paramMap) {
    int cnt = 0;
    if (paramMap != null && paramMap.get(EXCESS_PAGE_LIMIT_SEV_3) != null) {
      cnt = Integer.parseInt(paramMap.get(EXCESS_PAGE_LIMIT_SEV_3));
    } else {
      // Return a random value between MAX_PAGE_HITS_SEV_3 and MAX_PAGE_HITS_SEV_3_MAX
      Random rand = new Random();
      int range = ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3_MAX
              - ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3 + 1;
      cnt = rand.nextInt(range) + ExcessiveHitsUtil.MAX_PAGE_HITS_SEV_3;
    }
    return cnt;
  }
}
