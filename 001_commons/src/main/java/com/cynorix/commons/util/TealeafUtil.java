/*
 * Reads three tracking identifiers, the header, user and session IDs, from the request cookies
 * TLTHID, TLTUID and TLTSID; each getter is a single cookie lookup and returns whatever
 * CookieUtils returns for a missing cookie.
 */
package com.cynorix.commons.util;

import javax.servlet.http.HttpServletRequest;

public class TealeafUtil {
	
	public static final String TEALEAF_HID = "TLTHID";
	public static final String TEALEAF_UID = "TLTUID";
	public static final String TEALEAF_SID = "TLTSID";
	
	public static final String getTealeafHdrID(HttpServletRequest request) {
		return CookieUtils.getCookieValue(request, TEALEAF_HID);
	}

	public static final String getTealeafUID(HttpServletRequest request) {
		return CookieUtils.getCookieValue(request, TEALEAF_UID);
	}
	public static final String getTealeafSessionID(HttpServletRequest request) {
		return CookieUtils.getCookieValue(request, TEALEAF_SID);
	}

}
