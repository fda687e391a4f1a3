/*
 * Decides whether a request should be redirected to a mobile page, using a user-agent regex from
 * global properties and a URI-to-target mapping file. getMobileRedirect applies several exits and
 * opt-outs, then stores its verdict in a "mobile" cookie for seven days so later requests can skip
 * the check. A stop_mobi parameter or cookie whose value is "yes" suppresses detection.
 * MOBILE_USER_AGENTS is compiled by init on class load and on reLoad; if the property is absent or
 * fails to compile, the previous value is kept.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.properties.PropertiesLoader;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileUtils {
	private static final DeltaLogger log = new DeltaLogger(MobileUtils.class.getName());

	public static final String USABLENET = "usablenet";
	public static final String STOP_MOBI = "stop_mobi";
	public static final String STOP_MOBI_YES = "yes";
	public static final String MOBILE_USER_AGENTS_PATTERN_PROP = "mobile.user.agents.pattern";
	/**
	 * While null, no user agent is treated as mobile.
	 */
	public static Pattern MOBILE_USER_AGENTS = null;
	public static final String USER_AGENTS = "mobile.user.agents";
	public static final String MOBILE_URL = "mobile.delta.url";
	private static final String TOOLS_PREFIX = "/tools/decorators";
	/**
	 * Only request URIs that are keys in this file can be redirected; each value is the mobile
	 * target for that URI.
	 */
	public static final PropertiesLoader mobileredirectProps = new PropertiesLoader("global","mobileredirect.properties");

	static {
		init();
	}

	public static final synchronized void reLoad() throws Exception {
		reLoad(true);
	}

	/**
	 * Recompiles the user-agent pattern from the current property value; reloadProps is not
	 * consulted.
	 */
	public static final synchronized void reLoad(boolean reloadProps) throws Exception {
		init(); // Reset Locals
	}

	private static final synchronized void init() {
		try {
			if (GlobalProperties.get(MOBILE_USER_AGENTS_PATTERN_PROP) != null) {
				MOBILE_USER_AGENTS = Pattern.compile(GlobalProperties.get(MOBILE_USER_AGENTS_PATTERN_PROP).trim(),Pattern.CASE_INSENSITIVE);
			}
		} catch (Exception ex) {
			log.log("Error setting mobile pattern: " + GlobalProperties.get(MOBILE_USER_AGENTS_PATTERN_PROP), ex);
		}
	}

	/**
	 * Returns the mobile target for the URI, or null; a null requestURI is taken from the request.
	 */
	public static final String getMobileRedirect(HttpServletRequest request, HttpServletResponse response, String requestURI) {
		String usr_agt = null;
		boolean mobile = false;
		boolean stopMobile = false;
		if (requestURI == null)
			requestURI = RequestUtils.getRequestURI(request);
		String mobileCookie = null;
		String referrer = null;
		String mobileRedirect = null;
		String stopValue = null;

		if (RequestUtils.isPostReq(request))
			return null;
		// An "N" cookie records an earlier non-mobile verdict, so detection is skipped while it
		// lasts.
		if ((mobileCookie = CookieUtils.getCookieValue(request, "mobile")) != null && mobileCookie.equalsIgnoreCase("N"))
			return null;
		// check to see if the requestURI is mobile redirectable
		// Is this URI not mapped in mobile properties
		if (!mobileredirectProps.getKeys().contains(requestURI))
			return null;
		// Check if coming from a language site.
		if (RequestUtils.isLangSite(request)) 
			return null;
		// check stop mobile cookie.
		if ((stopValue = CookieUtils.getCookieValue(request, STOP_MOBI)) != null && stopValue.equalsIgnoreCase(STOP_MOBI_YES))
			stopMobile = true;
		// Check if parameter stop_mobi is sent
		if (!stopMobile && (stopValue = request.getParameter(STOP_MOBI)) != null) {
			// A "yes" parameter stops detection and is stored as a cookie; any other value clears
			// the stop cookie and detection proceeds.
			if (stopValue.equalsIgnoreCase(STOP_MOBI_YES)) {
				stopMobile = true;
				CookieUtils.setCookieValue(request, response, STOP_MOBI, stopValue);
			} else {
				CookieUtils.invalidateCookie(request, response, STOP_MOBI);
			}
		}
		// Check if the User agent is a mobile agent
		if (!stopMobile && MOBILE_USER_AGENTS != null && (usr_agt = request.getHeader("User-Agent")) != null) {
			// User agents containing "usablenet" in any case are never treated as mobile.
			if (usr_agt.toLowerCase().indexOf(USABLENET) == -1) {
				try {
					Matcher m = MOBILE_USER_AGENTS.matcher(usr_agt);
					// find lets the pattern match anywhere in the header, not only the whole
					// string.
					if (m.find())
						mobile = true;
				} catch (Exception ex) {
					log.logException(log.ERROR, "Error matching mobile mobile pattern: "
									+ GlobalProperties.get(MOBILE_USER_AGENTS_PATTERN_PROP), ex,request);
				}
			}
		}
		if (mobile) {
			// Cookie lifetime is 7*24*60*60 = 604800 seconds.
			CookieUtils.setCookieValue(request, response, "mobile", "Y", 7 * 24*60 *60, false);
			if (log.isEnabledFor(log.DEBUG)) {
				log.debug("*****REDIRECTING to mobile.cynorix.com: ");
				log.debug(DebugUtil.getBuffer(request));
			}
			// Look up the mobile redirect target for this URI
			mobileRedirect = mobileredirectProps.get(requestURI);
			// For example, an unmapped "/tools/decorators/foo" is looked up again as "/foo".
			if (mobileRedirect == null && requestURI.startsWith(TOOLS_PREFIX)) {
				requestURI = StringUtils.replace(requestURI, TOOLS_PREFIX, "");
				mobileRedirect = mobileredirectProps.get(requestURI);
			}
		} else {
			// When stop_mobi was "yes", the mobile cookie is removed instead of being set to "N",
			// so detection runs again once the opt-out ends.
			if (stopValue != null && stopValue.equalsIgnoreCase(STOP_MOBI_YES)) {
				CookieUtils.invalidateCookie(request, response, "mobile");
			} else {
				// Set the cookie to avoid the check on next request
				CookieUtils.setCookieValue(request, response, "mobile", "N", 7 * 24 * 60 * 60, false);
			}
		}
		return mobileRedirect;
	}

}
