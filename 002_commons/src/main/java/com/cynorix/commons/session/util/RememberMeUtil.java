/*
 * Keeps a few values across visits in one cookie by joining them with a pipe; setRememberMe writes
 * it, getRememberMe splits it back, and the three name accessors pick the first, second and third
 * field. An empty value list clears the cookie instead.
 */
package com.cynorix.commons.session.util;

import com.cynorix.commons.util.CookieUtils;
import com.cynorix.commons.util.DeltaLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RememberMeUtil {

    private static final DeltaLogger log = new DeltaLogger( RememberMeUtil.class.getName() );

    public static final String REMEMBER_ME_COOKIE = "rme";
    public static final String DELIMITER = "|";
    /**
     * Escaped because String.split takes a regular expression, where a bare pipe would split
     * between every character.
     */
    public static final String SPLIT_DELIMITER = "\\|";

    /**
     * Writes an empty value with a lifetime of zero seconds, the same argument position that
     * setRememberMe fills with three years.
     */
    public static void invalidateRememberMe( HttpServletRequest request, HttpServletResponse response ) {
        // Invalidate the cookie
        CookieUtils.setCookieValue( request, response, REMEMBER_ME_COOKIE, "", 0, true, false, null );
    }

    public static void setRememberMe( HttpServletRequest request, HttpServletResponse response, String... values ) {
        try {
            if (values == null || values.length == 0) {
                invalidateRememberMe( request, response );
                return;
            }

            String cookieStr = null;
            // Joins in argument order, so values "a", "b", "c" give "a|b|c"; a null after the
            // first value is appended as the text "null" by string concatenation.
            for (String value : values) {
                if (cookieStr == null) {
                    cookieStr = value;
                }
                else {
                    cookieStr = cookieStr + DELIMITER + value;
                }
            }

            // Still null only when every value was null, because a null first value leaves
            // cookieStr null and the next value replaces it.
            if (cookieStr != null) {
                // cookie kept for three years (in seconds)
                CookieUtils.setCookieValue( request, response, REMEMBER_ME_COOKIE, cookieStr, 94608000, true,
                    false, null );
            }
            else {
                invalidateRememberMe( request, response );
            }

        }
        catch (Exception e) {
            // Errors are logged and swallowed, so callers get no sign that the cookie was not set.
            log.log( "unable to set rememberme cookie value:", e );
        }
    }

    public static String[] getRememberMe( HttpServletRequest request, HttpServletResponse response ) {
        String[] remember = null;
        try {
            String cookieStr = CookieUtils.getCookieValue( request, REMEMBER_ME_COOKIE );
            if (cookieStr != null) {
                // String.split drops trailing empty strings, so "a||" yields a single element and
                // the later fields read as missing.
                remember = cookieStr.split( SPLIT_DELIMITER );
            }
        }
        catch (Exception e) {
            log.log( "unable to parse rememberme cookie value:" +
                     CookieUtils.getCookieValue( request, REMEMBER_ME_COOKIE ), e );
        }
        // Null when the cookie is absent or reading it failed.
        return remember;
    }

    /**
     * Returns the first field, or an empty string when the cookie is absent, empty or unreadable;
     * it never returns null.
     */
    public static String getUserID( HttpServletRequest request, HttpServletResponse response ) {
        String value = "";
        try {
            String[] values = getRememberMe( request, response );
            if (values != null && values.length > 0) {
                value = values[0];
            }
            if (value == null) {
                value = "";
            }
        }
        catch (Exception e) {
            log.log( "unable to get user id from rememberme cookie value:" +
                     CookieUtils.getCookieValue( request, REMEMBER_ME_COOKIE ), e );
        }
        return value;
    }

    /**
     * Same as getUserID but for the second field, so it needs at least two elements.
     */
    public static String getLastName( HttpServletRequest request, HttpServletResponse response ) {
        String value = "";
        try {
            String[] values = getRememberMe( request, response );
            if (values != null && values.length > 1) {
                value = values[1];
            }
            if (value == null) {
                value = "";
            }
        }
        catch (Exception e) {
            log.log( "unable to get last name from rememberme cookie value:" +
                     CookieUtils.getCookieValue( request, REMEMBER_ME_COOKIE ), e );
        }
        return value;
    }

    /**
     * Same again for the third field, needing at least three elements.
     */
    public static String getFirstName( HttpServletRequest request, HttpServletResponse response ) {
        String value = "";
        try {
            String[] values = getRememberMe( request, response );
            if (values != null && values.length > 2) {
                value = values[2];
            }
            if (value == null) {
                value = "";
            }
        }
        catch (Exception e) {
            log.log( "unable to get first name from rememberme cookie value:" +
                     CookieUtils.getCookieValue( request, REMEMBER_ME_COOKIE ), e );
        }
        return value;
    }

}
