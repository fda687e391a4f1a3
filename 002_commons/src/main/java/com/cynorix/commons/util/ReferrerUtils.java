/*
 * Copies campaign, referrer and vendor values from the incoming request into a shared cache under
 * fixed keys, and reads each value back later. The three getters read with the same key constants
 * that addReferrerToSession writes with, so the two sides must stay in step. An
 * InvalidSessionException is swallowed everywhere: the writer returns the map it holds, and the
 * readers return null.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.session.util.InvalidSessionException;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReferrerUtils {

	private static final DeltaLogger log = new DeltaLogger(
			ReferrerUtils.class.getName());

	private static final String MKCPGN = "MkCpgn";

	private static final String MKCPGN1 = "mkcpgn";

	private static final String VENDORID = "vendorID";

	private static final String REFERRER = "referrer";

	private static final String TYPE = "type";
	
	public static Map<String, Object> addReferrerToSession(String cacheKey, Map<String, Object> cacheMap, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			// The mixed-case parameter wins over the lower-case one, and type is used only when
			// both are absent; whichever value is found is stored under the mixed-case key that
			// getMKCpgn reads.
			String mkcpgn = request.getParameter(MKCPGN) != null ? request
					.getParameter(MKCPGN) : request.getParameter(MKCPGN1);
			if (mkcpgn == null)
				mkcpgn = request.getParameter(TYPE);
			if (mkcpgn != null) {
	             // Each save's result replaces cacheMap; when none of the three values is present,
	             // the caller's map is returned unchanged.
	             cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", MKCPGN, mkcpgn,false);
			}

			String referrer = RequestUtils.getReferer(request);
			if (referrer != null) {
                cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", REFERRER, referrer,false);
			}

			String vendorId = request.getParameter(VENDORID);
			if (vendorId != null) {
                cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", VENDORID, vendorId,false);
			}
			return cacheMap;
		} catch (InvalidSessionException logoff) {
			// Nothing to do
		}
		// Reached only after InvalidSessionException; cacheMap then holds the result of whichever
		// saves finished before it.
		return cacheMap;
	}

	public static final String getMKCpgn(HttpServletRequest request,
			HttpServletResponse response) {

		try {
			return (String) SharedCacheUtils.getFromCache(request,
					response, MKCPGN);
		} catch (InvalidSessionException logoff) {
		}
		return null;

	}

	public static final String getVendorId(HttpServletRequest request,
			HttpServletResponse response) {

		try {
			return (String) SharedCacheUtils.getFromCache(request,
					response, VENDORID);
		} catch (InvalidSessionException logoff) {
		}
		return null;

	}

	public static final String getReferrer(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			return (String) SharedCacheUtils.getFromCache(request,
					response, REFERRER);
		} catch (InvalidSessionException logoff) {

		}
		return null;
	}

}
