/*
 * Copies the campaign code, entry URL, referrer and vendor ID from the incoming request into a
 * shared session cache and reads them back later. addReferrerToSession writes each value that is
 * present into a "SharedMap" entry under the caller's key. updateMKCpgn keeps the top-level
 * campaign and vendor entries current, and the getters read those entries by the same key names.
 * InvalidSessionException is swallowed throughout, so callers get null or the map they passed in
 * instead of an error.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.session.util.InvalidSessionException;
import com.cynorix.commons.session.wxs.util.SharedCacheUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReferrerUtils {
private static final DeltaLogger log = new DeltaLogger(ReferrerUtils.class.getName());
	
	private static final String MKCPGN = "MkCpgn";
	private static final String MKCPGN1= "mkcpgn";
	private static final String ENTRY_URL = "entry";
	private static final String VENDORID = "vendorID";
	private static final String REFERRER = "referrer";
	private static final String TYPE = "type";
	
	public static Map<String, Object> addReferrerToSession(String cacheKey, Map<String, Object> cacheMap, HttpServletRequest request, HttpServletResponse response) {
			try {
				// The "MkCpgn" parameter is preferred, then "mkcpgn", then "type"; the first
				// non-null value wins, even if it is empty.
				String mkcpgn = request.getParameter(MKCPGN) != null ? request.getParameter(MKCPGN) : request.getParameter(MKCPGN1);
				if (mkcpgn == null)
					mkcpgn = request.getParameter(TYPE);
				// Each save returns the map that replaces cacheMap; if nothing is saved, the
				// caller's map comes back unchanged.
				if ( mkcpgn != null) {
					cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", MKCPGN, mkcpgn, false);					
				}
				
				String requestURL = RequestUtils.getRequestURL(request);
				// The entry URL is recorded only when the request carries a query string.
				if (requestURL != null && request.getQueryString()!=null) {
					cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", ENTRY_URL, requestURL, false);
				}
				
				String referrer=RequestUtils.getReferer(request);
				if (referrer != null) {
					cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", REFERRER, referrer, false);
				}
				
				String vendorId = request.getParameter(VENDORID);
				if (vendorId != null) {
					cacheMap = SharedCacheUtils.saveToCache(request, response, cacheKey, null, "SharedMap", VENDORID, vendorId, false);					
				}
				
			} catch (InvalidSessionException e) {
			}
		
		// After an invalid session, this is the map from the last save that succeeded, or the
		// caller's map.
		return cacheMap;
	}
	
	public static void updateMKCpgn(HttpServletRequest request, HttpServletResponse response) {
		try {
			String mkcpgn = request.getParameter(MKCPGN) != null ? request.getParameter(MKCPGN) : request.getParameter(MKCPGN1);
			if (mkcpgn == null)
				mkcpgn = request.getParameter(TYPE);
			String referrer = null; 
			if (mkcpgn != null) {
				// A campaign parameter overwrites the stored code. Without one, a stored code is
				// cleared when the referrer is missing or does not contain RequestUtils.DELTA_COM.
				SharedCacheUtils.saveToSharedCache(request, response, MKCPGN, mkcpgn, false);										
			} else if (getMKCpgn(request, response) != null && ((referrer = RequestUtils.getReferer(request)) == null || referrer.indexOf(RequestUtils.DELTA_COM)==-1)) {
				// No referrer from delta.com - reset MKCPGN
				SharedCacheUtils.saveToSharedCache(request, response, MKCPGN, null, false);
			}
	
			String vendorId = request.getParameter(VENDORID);
			// When there is no vendorID parameter but a stored value exists, null is saved, so the
			// vendor ID lasts only on requests that carry it.
			if (vendorId != null || getVendorId(request, response)!=null)
				SharedCacheUtils.saveToSharedCache(request, response, VENDORID, vendorId, false);								
		} catch (InvalidSessionException e) {
		}
	}

	
	/**
	 * Returns null for an invalid session; the cast requires a String to have been stored.
	 */
	public static final String getMKCpgn(HttpServletRequest request, HttpServletResponse response) {
		try {
			return (String) SharedCacheUtils.getFromCache(request, response, MKCPGN);
		} catch (InvalidSessionException e) {
			return null;
		}
	}
	
	public static final String getVendorId(HttpServletRequest request, HttpServletResponse response) {
		try {
			return (String) SharedCacheUtils.getFromCache(request, response, VENDORID);
		} catch (InvalidSessionException e) {
			return null;
		}
	}

	
	public static final String getReferrer(HttpServletRequest request, HttpServletResponse response) {
		try {
			return (String) SharedCacheUtils.getFromCache(request, response, REFERRER);
		} catch (InvalidSessionException e) {
			return null;
		}
	}
	
	public static final String getEntryURL(HttpServletRequest request, HttpServletResponse response) {
		try {
			return (String) SharedCacheUtils.getFromCache(request, response, ENTRY_URL);
		} catch (InvalidSessionException e) {
			return null;
		}
	}
	
	/**
	 * Looks in the stored entry URL first and falls back to the stored referrer; for example, a
	 * key found only in the referrer's query comes from there.
	 */
	public static final String getReferalParam(HttpServletRequest request, HttpServletResponse response, String key) {
		String value = null;
		String entryURL = getEntryURL(request, response);
		value = URLUtils.getParamFromURL(entryURL, key);
		if (value == null) {
			String refererURL = getReferrer(request, response);
			value = URLUtils.getParamFromURL(refererURL,key);
		}
		return value;
	}

}
