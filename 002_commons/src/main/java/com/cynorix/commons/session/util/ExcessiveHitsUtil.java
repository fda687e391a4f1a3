package com.cynorix.commons.session.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;
import com.cynorix.commons.util.CookieUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.RequestUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Counts hits per page and per session, and records rejections in a cookie and in the shared
 * cache. Every public check returns at once when excessive.hits.active is false.
 */
public class ExcessiveHitsUtil {

    /**
     * A severity indicator; means serious offense.  A reject cookie is set for it,
     * and following requests are rejected if we already have it
     */
    public static final int SEV_1 = 1;

    /**
     * A severity indicator; means offense but under max limit
     */
    public static final int SEV_2 = 2;

    /**
     * A severity indicator; means the page hit limit was exceeded
     */
    public static final int SEV_3 = 3;

    /**
     * Indicates that the whole URL is rejected.
     */
    public static final String PATH_ALL = "A";

    /**
     * Cookie name
     */
    public static final String REJECT_COOKIE = "eh_sess";

    /**
     * Maximum hits per session.
     */
    private static final int MAX_SESSION_HITS = GlobalProperties.getInt("excessive.hits.maxsessionhits", 300);


    /**
     * Severity 3 page hits limit.
     */
    public static final int MAX_PAGE_HITS_SEV_3 = GlobalProperties.getInt("excessive.hits.maxpagehits.sev.3", 60);

    /**
     * Maximum severity 3 hits...
     */
    public static final int MAX_PAGE_HITS_SEV_3_MAX = MAX_PAGE_HITS_SEV_3 + 20;


    /**
     * Severity 1 page hits....beyond this page its SEV 1...
     */
    public static final int MAX_PAGE_HITS_SEV_1 = GlobalProperties.getInt("excessive.hits.maxpagehits.sev.1", 120);


    /**
     * OFF/ON switch....
     */
    private final static boolean ACTIVE = GlobalProperties.getBoolean("excessive.hits.active", true);


    /**
     * OFF/ON switch for logging....
     */
    private final static boolean LOGGING_ENABLED = GlobalProperties.getBoolean("excessive.hits.logging.enabled", true);


    /**
     * Cookie path delimiter
     */
    private final static String DELIMITER = "|";

    /**
     * Logger.
     */
    private final static DeltaLogger log = new DeltaLogger(ExcessiveHitsUtil.class.getName());

    /**
     * Determines if the request has excessive hits and throws an exception
     * with a severity.  Severity belongs to any of {@link ExcessiveHitsUtil#SEV_1},
     * {@link ExcessiveHitsUtil#SEV_2}, {@link ExcessiveHitsUtil#SEV_3}.
     *
     * @param request
     * @param path
     * @param paramMap
     * @throws ExcessiveHitsException
     */
    public static void isExcessiveHits(final HttpServletRequest request, final HttpServletResponse response,
                                       String path, final HashMap<String, String> paramMap) throws ExcessiveHitsException {
        //if not active return right away....
        if (!ACTIVE) return;

        //Check for path...
        if ((path == null) || (paramMap == null)) {
            // With no path or no hit map there is nothing to count, so the request passes.
            return;
        }

        //get the count
        int cnt = ParamMapUtils.getCount(paramMap);
        String uri = paramMap.get("p_uri");
        if (uri != null) {
            // A path equal to the stored top-level URI is tagged with the "p_uri:" prefix that
            // isRejected also uses for URIs.
            if (uri.equals(path)) {
                path = "p_uri:" + path;
            }
        }

        // The fixed SEV 1 ceiling is tested first. With the defaults, a count of 121 gives SEV 1
        // and a count between the SEV 3 limit and 120 gives SEV 3.
        if (cnt > MAX_PAGE_HITS_SEV_1) {
            throw new ExcessiveHitsException("Max Page hits exceeded, SEV 1: url=" + path, SEV_1, path);

        } else if (cnt > ParamMapUtils.getExcessHitsLimitSev3(paramMap)) {

            throw new ExcessiveHitsException("Max Page hits exceeded, SEV 3: url=" + path + " :cnt=" + cnt
                    + ": limit=" + ParamMapUtils.getExcessHitsLimitSev3(paramMap),
                    SEV_3, path);
        }
    }

    /**
     * Determines if excessive hits have occured based on a "Linked Hash" Map
     * which stores all the hashmaps of request data in th order the requests were received.
     *
     * @param request
     * @param response
     * @param paramMap
     * @throws ExcessiveHitsException
     */
    public static void isExcessiveHits(final HttpServletRequest request, final HttpServletResponse response,
                                       final LinkedHashMap<String, HashMap<String, String>> paramMap) throws ExcessiveHitsException {
        //if not active return right away....
        if (!ACTIVE) return;

        if (paramMap != null) {

            // Counts stored requests, not page hits; with the default of 300, the 301st entry
            // rejects the whole session.
            if (paramMap.size() > MAX_SESSION_HITS) {

                throw new ExcessiveHitsException("Max Session hits exceeded", SEV_1, PATH_ALL);
            }
        }
    }

    /**
     * Checks to see if the client has a rejected cookie...
     *
     * @param request
     * @param response
     * @return
     */
    public static boolean hasRejectedCookie(final HttpServletRequest request, final HttpServletResponse response) {
        //if not active return right away....
        if (!ACTIVE) return false;

        //gets the cookie value...
        String ehCookie = CookieUtils.getCookieValue(request, REJECT_COOKIE);
        return isRejected(request, ehCookie);
    }


    public static void hasRejectedSession(final HttpServletRequest request,
                                          final HttpServletResponse response) throws ExcessiveHitsException {
        //if not active return right away....
        if (!ACTIVE) return;

        String ehCookie = null;
        try {
            // An invalid session counts as having no stored value, so the request is not rejected.
            ehCookie = (String) SharedCacheUtils.getFromCache(request, response, REJECT_COOKIE);
        } catch (InvalidSessionException ise) {
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                log.log(DeltaLogger.DEBUG, "Exception in hasRejectedSession", ise, request);
            }
        }

        if (isRejected(request, ehCookie)) {
            // Thrown as SEV 2, even though the message text says SEV 3.
            throw new ExcessiveHitsException("Max Page hits exceeded, SEV 3: url="
                    + RequestUtils.getRequestURL(request), SEV_2, RequestUtils.getRequestURL(request));
        }
    }

    /**
     * Determains if the given cookie value representes a reject indicator
     *
     * @param request
     * @param ehCookie
     * @return
     */
    private static boolean isRejected(final HttpServletRequest request, final String ehCookie) {
        //if not active return right away....
        if (!ACTIVE) return false;

        if (ehCookie != null) {
            // "A" in any letter case rejects every URL.
            if (ehCookie.equalsIgnoreCase(PATH_ALL)) {
                return true;
            }
        }


        //get the request uri for top level comparison
        String uri = RequestUtils.getRequestURI(request);
        uri = "p_uri:" + uri;
        String url = RequestUtils.getRequestURL(request);

        url = formatPath(url);
        //format the URL...so we can Compare what is in cookie
        url = CookieUtils.formatCookieValue(url);
        uri = formatPath(uri);
        uri = CookieUtils.formatCookieValue(uri);

        if (ehCookie != null) {

            //Initial comparison
            if (ehCookie.indexOf(url) > -1 || ehCookie.indexOf(uri) > -1) return true;
        }
        return false;
    }

    /**
     * Sets the rejected cookie.
     *
     * @param request
     * @param response
     */
    public static void setRejectedCookie(final HttpServletRequest request, final HttpServletResponse response,
                                         final ExcessiveHitsException excessiveHitsException) {
        //if not active return right away....
        if (!ACTIVE) return;

        //we are only setting cookie for level 1
        if (excessiveHitsException.getSev() != SEV_1) {
            // Only SEV 1 rejections are stored; SEV 2 and SEV 3 leave the cookie untouched.
            return;
        }


        //get the cookie string....
        String ehCookie = CookieUtils.getCookieValue(request, REJECT_COOKIE);

        //format the path
        String path = formatPath(excessiveHitsException.getPath());

        String cookiePathStr = CookieUtils.formatCookieValue(path);

        if (ehCookie == null) {
            ehCookie = "";
        }

        //see if path in the cookie
        if (ehCookie.indexOf(cookiePathStr) > -1) return;
        // Once the cookie is "A", all paths are already rejected and nothing more is added.
        if (ehCookie.equalsIgnoreCase(PATH_ALL)) return;

        //if the 2,000 cap or path is all then mark as all...
        if (ehCookie.length() > 2000 || excessiveHitsException.getPath().equalsIgnoreCase(PATH_ALL)) {
            ehCookie = PATH_ALL;
        } else {

            //append the path...
            ehCookie += DELIMITER + path;

        }
        //set the cookie.
        CookieUtils.setCookieValue(request, response, REJECT_COOKIE, ehCookie, true, null);

        // The shared-cache copy is made cookie-safe and formatted the same way isRejected expects.
        String sessionEhCookie = CookieUtils.substituteLegalCharForIllegalCookieChars(ehCookie);
        sessionEhCookie = CookieUtils.formatCookieValue(sessionEhCookie);
        try {
            SharedCacheUtils.saveToSharedCache(request, response, REJECT_COOKIE, sessionEhCookie, false);
        } catch (InvalidSessionException ise) {
            if (log.isEnabledFor(DeltaLogger.DEBUG)) {
                log.log(DeltaLogger.DEBUG, "Exception in hasRejectedSession", ise, request);
            }
        }
    }


    /**
     * Log the throwing of exception
     *
     * @param request
     * @param response
     * @param excessiveHitsException
     */
    public static void log(final HttpServletRequest request, final HttpServletResponse response,
                           final ExcessiveHitsException excessiveHitsException) {
        if (LOGGING_ENABLED) {
            log.logException(DeltaLogger.WARN, excessiveHitsException, request);
        }
    }

    /**
     * Gets path safe to save in cookie, etc.
     */
    private final static String formatPath(final String path) {
        // Null passes through unchanged, so callers must allow a null result.
        if (path == null) {
            return null;
        }
        String formattedPath = path;
        // A path of 202 or more characters is cut to 200; one of exactly 201 is kept whole.
        if (formattedPath.length() > 201) {
            formattedPath = formattedPath.substring(0, 200);
        }

        //replace illegal cookie chars...
        formattedPath = CookieUtils.substituteLegalCharForIllegalCookieChars(formattedPath);

        return formattedPath;

    }

}
