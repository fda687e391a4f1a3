/*
 * Keeps a per-browser map named "SharedMap" in a cache, found by the id held in the xssid cookie
 * and copied into a request attribute of the same name. createSharedCache reuses the map the
 * cookie points to, or creates one, initializes it and sets the cookie. Every saveToCache overload
 * ends in the nine-argument saveToCache, which finds or creates the map, stores the value either
 * inline or as a separate cache entry with a "kEy_" reference in the map, then writes the map back
 * and puts it on the request. getFromCache reads the map from the request first, then from the
 * cache, and follows a reference to its entry. Secure entries are saved under their sub-key with
 * the xssidsec cookie value appended, so reading them needs that cookie.
 */
package com.cynorix.commons.session.wxs.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.util.InvalidSessionException;
import com.cynorix.commons.session.util.SessionUtils;
import com.cynorix.commons.util.CookieUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.RequestUtils;
import com.cynorix.commons.util.StringUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * The utility to create, save and retrieve shared cache
 */
public class SharedCacheUtils extends CacheUtils {

	private static DeltaLogger logger = new DeltaLogger(SharedCacheUtils.class.getName());
	
	//Cookie to store the shared cache id
	public static final String SHARED_SESSION_ID_COOKIE = "xssid"; 
	/**
	 * Its value is appended to the save key of secure entries, so a secure entry can only be read
	 * back with the same cookie value.
	 */
	public static final String SECURE_SHARED_SESSION_ID_COOKIE = "xssidsec"; 
	/**
	 * When this property is absent or not a valid integer, the time to live below stays null.
	 */
	public static final String SHARED_MAP_TIME_TO_LIVE_PROP_KEY = "sharedMapTimeToLive"; 
	// The time to live for cache map
	public static Integer SHARED_MAP_TIME_TO_LIVE = null; 
	
	public final static String LAST_SESSION_UPDATE_TS = "LastUpdateTS";
	
	/**
	 * Read once when the class loads; when true, each reference string written by saveToCache gets
	 * a third ":" segment holding the app name.
	 */
	private static boolean addContextPath = GlobalProperties.getBoolean("wxs.sharedcache.add.context", false);
	 
	static {
		if (GlobalProperties.get(SHARED_MAP_TIME_TO_LIVE_PROP_KEY)  != null) {
			try {
				// trim() allows surrounding spaces; a non-numeric value throws, is caught and
				// logged, and leaves the time to live null.
				SHARED_MAP_TIME_TO_LIVE = new Integer(GlobalProperties.get(SHARED_MAP_TIME_TO_LIVE_PROP_KEY ).trim());
			} catch (Exception ex) {
				logger.log(DeltaLogger.ERROR, "Error setting Shared Cache Time to live value: " + 
					"global props value read is: " + SHARED_MAP_TIME_TO_LIVE_PROP_KEY  + "=" + GlobalProperties.get(SHARED_MAP_TIME_TO_LIVE_PROP_KEY), ex);
			}
		}
	}
	
	/**
	 * @param request
	 * @param response
	 * @param cacheKey
	 * @return shared cache
	 */
	public static Map<String, Object> createSharedCache (HttpServletRequest request, HttpServletResponse response, String cacheKey) {
		// Only a missing key falls back to the cookie; a map found that way is returned as it is,
		// without being initialized again or having its cookie reset.
		if (cacheKey == null || cacheKey.trim().equalsIgnoreCase("")) { //Not provided
			cacheKey = getSharedSessionCacheKeyFromCookie(request);
			if (StringUtils.isNotEmpty(cacheKey)) { //Found in cookie
				//Check if the cache exists
				Map <String, Object> objectMap  = (Map <String, Object>) getObjectFromCache(request, response, "SharedMap", cacheKey);
				if (objectMap != null) {
					return objectMap;
				}
			}
		}
		
		// Reached when a key was passed in, when no cookie exists, or when the cookie's map is
		// gone from the cache; cacheKey may still be null here.
		Map <String, Object> cacheMap = createCache (request, response, "SharedMap", cacheKey, SHARED_MAP_TIME_TO_LIVE);
		// The id is read back from the created map because cacheKey may have been null or blank
		// when the map was created.
		cacheKey = CacheUtils.getCacheId(cacheMap);
		//Initializes the shared cache map
		cacheMap = SessionUtils.initSharedCache(cacheKey, cacheMap, request, response);
		//Sets cookie with the cache key
		setSharedSessionCacheKeyCookie (request, response, cacheKey);
		return cacheMap; 
	}
	
	/**
	 * @param request
	 * @param response
	 * @return
	 */
	public static Map<String, Object> createSharedCache (HttpServletRequest request, HttpServletResponse response){
		return createSharedCache (request, response, null);
	}
	
	/**
	 * Removes specified key from shared cache.
	 * 
	 * @param request
	 * @param response
	 * @param objectKey
	 * @param isSecureObject
	 * @throws InvalidSessionException
	 */
	public static void removeFromSharedCache(HttpServletRequest request, HttpServletResponse response,
		String objectKey, boolean isSecureObject) throws InvalidSessionException {
		// A null value takes the removal path in saveToCache, and null values are never blocked by
		// its secure-on-http check.
		saveToSharedCache(request, response, objectKey, null, isSecureObject);
	} // End removeFromSharedCache
	
	/**
	 * Removes specified object, both as secure and as non-secure object.
	 * 
	 * @param request
	 * @param response
	 * @param objectKey
	 * @throws InvalidSessionException
	 */
	public static void removeFromSharedCache(HttpServletRequest request, HttpServletResponse response,
		String objectKey) throws InvalidSessionException {
		// Both calls are needed because saveToCache keeps the secure and non-secure forms of an
		// entry under different save keys.
		saveToSharedCache(request, response, objectKey, null, true);
		saveToSharedCache(request, response, objectKey, null, false);
	} // End removeFromSharedCache
	
	/**
	 * @param request
	 * @param response
	 * @param objectKey
	 * @param objToSave
	 * @param isSecureObject
	 */
	public static Map<String, Object> saveToSharedCache (HttpServletRequest request, HttpServletResponse response, String objectKey, Object objToSave, boolean isSecureObject) 
											throws InvalidSessionException {
		// Without both request and response nothing is saved; callers with no request use the
		// overloads that take cache keys directly.
		if (request != null && response != null)
			return saveToSharedCache(request, response, objectKey, objToSave, isSecureObject, null);
		
		return null;
	}
	
	public static Map<String, Object> saveToSharedCache (HttpServletRequest request, HttpServletResponse response, String objectKey, Object objToSave, boolean isSecureObject, Integer timeToLive) 
    throws InvalidSessionException {
		return saveToCache (request, response, "SharedMap", objectKey, objToSave, isSecureObject);
	}
	
	/**
	 * Null keys make the nine-argument method take the shared id from the cookie and the secure id
	 * from the cookie or a newly generated one.
	 */
	public static Map<String, Object> saveToCache (HttpServletRequest request, HttpServletResponse response, String mapName, String objectKey, Object objToSave, boolean isSecureObject) 
	    throws InvalidSessionException {
		return saveToCache(request, response, null, null, mapName, objectKey, objToSave, isSecureObject);
	}
	
	public static Map<String, Object> saveToCache (HttpServletRequest request, HttpServletResponse response, String mapName, String objectKey, Object objToSave, boolean isSecureObject, Integer timeToLive) throws InvalidSessionException {
		return saveToCache(request, response, null, null, mapName, objectKey, objToSave, isSecureObject, timeToLive);
	}
	
	public static Map<String, Object> saveToCache (HttpServletRequest request, HttpServletResponse response, String cacheKey, String secureCacheKey, String mapName, String objectKey, Object objToSave, boolean isSecureObject) 
    throws InvalidSessionException {
		return saveToCache(request, response, cacheKey, secureCacheKey, mapName, objectKey, objToSave, isSecureObject, null);
	}
	
	/**
	 * With no request, the cookie fallbacks return null, so the caller must pass the cache keys
	 * itself.
	 */
	public static Map<String, Object> saveToCache (String cacheKey, String secureCacheKey, String mapName, String objectKey, Object objToSave, boolean isSecureObject, Integer timeToLive) 
    throws InvalidSessionException {
		return saveToCache(null, null, cacheKey, secureCacheKey, mapName, objectKey, objToSave, isSecureObject, timeToLive);
	}
	
	public static Map<String, Object> saveToCache (String cacheKey, String secureCacheKey, String mapName, String objectKey, Object objToSave, boolean isSecureObject) 
    throws InvalidSessionException {
		return saveToCache(null, null, cacheKey, secureCacheKey, mapName, objectKey, objToSave, isSecureObject, null);
	}
	
	public static Map<String, Object> saveToSharedCache (String cacheKey, String secureCacheKey, String objectKey, Object objToSave, boolean isSecureObject) 
    throws InvalidSessionException {
		return saveToCache(null, null, cacheKey, secureCacheKey, "SharedMap", objectKey, objToSave, isSecureObject, null);
	}
	
	/**
	 * @param request
	 * @param response
	 * @param cacheKey
	 * @param secureCacheKey
	 * @param mapName
	 * @param objectKey
	 * @param objToSave
	 * @param isSecureObject
	 * @param timeToLive
	 * @return
	 * @throws InvalidSessionException
	 */
	public static Map<String, Object> saveToCache (HttpServletRequest request, HttpServletResponse response, String cacheKey, String secureCacheKey, String mapName, String objectKey, Object objToSave, boolean isSecureObject, Integer timeToLive) throws InvalidSessionException {
		//Do not add secure objects into cache for http request.
		if (isSecureObject && objToSave != null && request != null && !RequestUtils.isSecure(request) && !CoreUtils.isRadEnv() && !RequestUtils.isAppServerURL(request)) {
			
			// Thrown only for a non-null secure value on a request that is not secure, outside the
			// RAD environment and not sent to an app server URL; request-less calls and removals
			// pass.
			InvalidSessionException invalidSessionException = new InvalidSessionException("saveToCache: Cannot save isSecureObject on a http(non-secure) post. objectKey=" + objectKey);
			logger.logException(DeltaLogger.ERROR, invalidSessionException, request);
			throw invalidSessionException;
		}
		
		// Only a null or blank key falls back to the cookie.
		if (cacheKey == null || cacheKey.trim().equalsIgnoreCase("")) {
			cacheKey = getSharedSessionCacheKeyFromCookie(request);
		}
		
		Map<String, Object> objectMap = null;
		
		// The literal "null" counts as no key, matching how cookie values are read.
		if (cacheKey != null && !cacheKey.trim().equalsIgnoreCase("") && !cacheKey.trim().equalsIgnoreCase("null")) {
			try {
				objectMap = (Map<String, Object>) getObjectFromCache(request, response, "SharedMap", cacheKey);
			} catch (ClassCastException cex) { //May be have incompatible mismatch
				logger.logException(DeltaLogger.ERROR, "Exception in retrieve, cacheKey=" + cacheKey + " :secureCacheKey="+secureCacheKey+
						" :objectKey=" +objectKey, cex, request);
				try { 
					Object logobj =  getObjectFromCache(request, response, "SharedMap", cacheKey);
					logger.error("getObjectFromCache" + logobj);
				} catch (Exception ex) {
					logger.log("", ex);
				}
			}
			if (objectMap == null) {
				// Removing from a map that no longer exists is a no-op and does not create a new
				// map.
				if (objToSave == null) {
					return null;
				}
				// createSharedCache may return a map under a different id, so cacheKey is read
				// again from the map so the final write goes to the right entry.
				objectMap = createSharedCache(request, response, cacheKey); 
				cacheKey = getCacheId(objectMap); 
			}
		} else { 
			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.debug("getFromSharedCache: map not found, will create new cache entry :cacheKey=" + cacheKey );
			}
			
			// With no key, createSharedCache checks the cookie itself and returns an existing map
			// before creating a new one.
			objectMap = createSharedCache(request, response, cacheKey); 
			cacheKey = getCacheId(objectMap); 
		}
		
		// Store directly in the shared map if it is the uriParamMap or a String less than 500 chars
		if ((mapName.equalsIgnoreCase("SharedMap") && objToSave != null) && (objectKey.equalsIgnoreCase("uriParamMap") || ((objToSave instanceof String) && ((String)objToSave).length() < 500))) {
			// Inline case: the map name is "SharedMap", the value is non-null, and the key is
			// uriParamMap or the value is a String under 500 characters. For example "abc" is put
			// here directly, while a 600-character String or any value for another map name gets a
			// reference entry instead.
			objectMap.put(objectKey, objToSave);
		} else {
			// The key is returned unchanged, so references use the caller's key.
			objectKey = getSharedSubObjectKey(objectKey);
			
			// For a null value only the map's reference is removed; the cache entry it pointed to
			// is left alone.
			if (objToSave == null) {
				if (objectMap != null)
					objectMap.remove(objectKey);
			} else {
				// The current value must be a String; an inline value that does not start with
				// "kEy_" gets a fresh reference below.
				String objSubKey = (String)objectMap.get(objectKey);
				String saveKey = null;
				if (objSubKey == null || objSubKey.trim().equalsIgnoreCase("") || !objSubKey.startsWith("kEy_")) {
					objSubKey = SessionUtils.generateId();
					if (isSecureObject)
						objSubKey = "kEy_secure_" + objSubKey;
					else
						objSubKey = "kEy_" + objSubKey;
				} else {
					// An existing reference keeps its sub-key, and a "kEy_secure_" prefix forces
					// the secure path, so a slot first saved as secure stays secure.
					objSubKey = getObjectSubKey(objSubKey);
					if (objSubKey.startsWith("kEy_secure_"))
						isSecureObject = true;
				}
				saveKey = objSubKey;
				// With no secure key passed in, one is looked up with readOnly false, so it is
				// generated and set as a cookie when missing and a response exists. Example:
				// sub-key "kEy_secure_abc" and secure key "S1" give save key "kEy_secure_abcS1";
				// if the lookup still returns null, the bare sub-key is used.
				if (isSecureObject && (secureCacheKey != null || (secureCacheKey=getSecureSessionCacheKey(request, response, false)) != null)) {
					saveKey += secureCacheKey;
				}

				// The map name, and the app name when addContextPath is set, go after ":" in the
				// stored reference, for example "kEy_secure_abc:OtherMap"; the secure key is never
				// part of it.
				objSubKey += ":" + mapName;
				if (addContextPath) { 
					objSubKey += ":" + RequestUtils.getAppName(request);
				}
				// The value is stored in mapName under saveKey before the map gets its reference
				// to it.
				addObjectToCache (request, response, mapName, saveKey, objToSave, timeToLive);
				objectMap.put(objectKey, objSubKey);
			}
		}
		
		// The changed map is written back under cacheKey after every inline save, removal or new
		// reference.
		updateObjectToCache (request, response, "SharedMap", cacheKey, objectMap);
		
		// Lets getFromCache in the same request use this map without a cache lookup.
		if (request != null)
			request.setAttribute("SharedMap", objectMap);
		
		if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
		  logger.log(DeltaLogger.DEBUG, "saveToSharedCache: objectMap", objectMap);
		}
		
		return objectMap;
	}
	
	/**
	 * @param objectKey
	 * @return
	 */
	private final static String getSharedSubObjectKey(String objectKey) {
		// Returns the key unchanged.
		return objectKey;
	}
	
	/**
	 * @param objectSubKey
	 * @return
	 */
	private final static String getObjectSubKey (String objectSubKey) {
		// Returns the first ":" segment, for example "kEy_abc" from "kEy_abc:OtherMap:app"; a
		// string with no colon comes back whole.
		if (objectSubKey == null)
			return null;
		
		String key[] = objectSubKey.split(":");
		return key[0];
	}
	
	/**
	 * @param objectSubKey
	 * @return
	 */
	private final static String getObjectSubKeyMapName (String objectSubKey) {
		// Returns the second segment, or "SharedMap" when there is none, as for a reference
		// without a map name.
		if (objectSubKey == null)
			return null;
		
		String key[] = objectSubKey.split(":");
		if (key.length > 1)
			return key[1]; 
		return "SharedMap";
	}
	
	/**
	 * @param objectSubKey
	 * @return
	 */
	private final static String getObjectAppName (String objectSubKey) {
		// Returns the third segment, present only when addContextPath was set at save time, or
		// null otherwise.
		if (objectSubKey == null)
			return null;
		
		String key[] = objectSubKey.split(":");
		if (key.length > 2)
			return key[2]; 
		return null;
    }
	
	/**
	 * Get the object stored in cache
	 * 
	 * @param request
	 * @param response
	 * @param objectKey
	 * @return
	 * @throws InvalidSessionException
	 */
	public static Object getFromCache (HttpServletRequest request, HttpServletResponse response, String objectKey) 
											throws InvalidSessionException {
		// Without both request and response nothing is read; use the overload that takes keys.
		if (request != null && response != null)
			return getFromCache(request, response, null, null, objectKey);
		
		return null;
	}
	
	public static Object getFromCache (String cacheKey, String secureCacheKey, String objectKey) throws InvalidSessionException {
		return getFromCache(null, null, cacheKey, secureCacheKey, objectKey);
	}	
	
	/**
	 * @param request
	 * @param response
	 * @param cacheKey
	 * @param secureCacheKey
	 * @param objectKey
	 * @return
	 * @throws InvalidSessionException
	 */
	public static Object getFromCache (HttpServletRequest request, HttpServletResponse response, String cacheKey, String secureCacheKey, String objectKey) throws InvalidSessionException {
		// Only null falls back to the cookie; a blank key is used as it is.
		if (cacheKey == null) {
			cacheKey = getSharedSessionCacheKeyFromCookie(request);
		}
		
		if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
			logger.debug("getFromSharedCache :cacheKey=" + cacheKey + " :secureCacheKey="+secureCacheKey+" :objectKey=" +objectKey);
		}
		
		// Having no key returns null, while having a key whose map is gone throws below.
		if (cacheKey == null) {
			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.debug("getFromSharedCache: map not found :cacheKey=" + cacheKey );
		    }
			return null;
		}
		
		Map<String, Object> objectMap = null;
		//Look in the request first
		if (request != null) {
			try {
				// The request attribute set by saveToCache or an earlier read comes first, saving
				// a cache lookup.
				objectMap = (Map<String, Object>) request.getAttribute("SharedMap");

			} catch (Exception cex) { //May be have incompatible mismatch
				logger.logException(DeltaLogger.ERROR, "Exception in retrieve, cacheKey=" + cacheKey + " :secureCacheKey="+secureCacheKey+" :objectKey=" +objectKey, cex, request);
				try { 
					Object logobj =  request.getAttribute("SharedMap");
					logger.error("request.getAttribute(SHARED_MAP)=" + logobj);
				} catch (Exception ex) {
					logger.log("", ex);
				}
				
			}
		}
		
		if (objectMap == null) {
			try {
				objectMap = (Map <String, Object>) getObjectFromCache(request, response, "SharedMap", cacheKey);
			} catch (ClassCastException cex) { //May be have incompatible mismatch
				logger.logException(DeltaLogger.ERROR, "Exception in retrieve, cacheKey=" + cacheKey + " :secureCacheKey="+secureCacheKey+
						" :objectKey=" +objectKey, cex, request);
				try { 
					Object logobj =  getObjectFromCache(request, response, "SharedMap", cacheKey);
					logger.error("getObjectFromCache" + logobj);
				} catch (Exception ex) {
					logger.log("", ex);
				}
			}
			// Stored on the request so later reads in the same request use the first branch.
			if (objectMap != null && request != null)
				request.setAttribute("SharedMap", objectMap);
		}
		
		if (objectMap == null) {
			// A missing map is reported as an invalid session, logged only when debug is on or in
			// the dev RAD environment, and thrown in every case.
			InvalidSessionException invalidSessionException = new InvalidSessionException("getFromSharedCache: objectMap is null, could have timed out due to session expiry. objectKey=" + objectKey);

			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv())
				logger.logException(DeltaLogger.INFO, invalidSessionException, request);

			throw invalidSessionException;
		}
		
		Object obj = objectMap.get(objectKey);
		
		// uriParamMap is always stored inline and may not be a String, so it is returned before
		// the String cast.
		if (objectKey.equalsIgnoreCase("uriParamMap")) {
			return obj;
		}
		
		boolean isSecureObject = false;
		// Every other value is either an inline String or a reference string; a missing key gives
		// null, which falls through to the inline branch.
		String objSubKeyStr = (String) obj;
		String mapName = getObjectSubKeyMapName(objSubKeyStr);
		String objSubKey = getObjectSubKey(objSubKeyStr);
		
		//Use prefix to determine if it is a string object stored in shared cache or stored in a separate obj cache.
		if (objSubKey != null && objSubKey.startsWith("kEy_")) {
			if (objSubKey.startsWith("kEy_secure_")) {
				// The secure key is only read from the request or cookie, never generated; if it
				// is absent, the bare sub-key is looked up.
				if (secureCacheKey == null)
					secureCacheKey = getSecureSessionCacheKeyFromCookie(request);
				if (secureCacheKey != null)
					objSubKey += secureCacheKey;
			}
			
			// The map name comes from the reference, defaulting to "SharedMap".
			obj = getObjectFromCache (request, response, mapName, objSubKey);
			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.log(DeltaLogger.DEBUG, "getFromSharedCache: Object found : objectKey=" + objectKey + " :objSubKey=" + objSubKey + " :cacheKey=" + cacheKey, request);
			}
			
			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.debug("getFromSharedCache :cacheKey=" + cacheKey + " :secureCacheKey="+secureCacheKey+" :objectKey=" +objectKey + " :value= "+obj);
			}
			return obj;
		} else {
			
			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.debug("getFromSharedCache :cacheKey=" + cacheKey + " :secureCacheKey="+secureCacheKey+" :objectKey=" +objectKey + " :value= "+obj);
			}
			return obj;
		}
	}
	
	/**
	 * @param request
	 * @param response
	 */
	public static void removeSharedCache(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Does nothing when there is no cookie; any failure is logged and not thrown, and the
			// cookies are left as they are (see expireSharedSessionCookies).
			String cacheKey = getSharedSessionCacheKeyFromCookie(request);
			if (StringUtils.isNullStringorEmpty(cacheKey)) {
				return;
			}

			if (logger.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv() || CoreUtils.isQATEnv()) {
				logger.log(DeltaLogger.INFO, "removeSharedCache: Removing Shared Cache: cacheKey=" + cacheKey);
			}

			removeObjectFromGrid(request, response, "SharedMap", cacheKey);
			request.removeAttribute("SharedMap");
		} catch (Exception ex) {
			logger.log(DeltaLogger.ERROR, "removeSharedCache failed", ex, request);
		}
	}
	
	/**
	 * @param request
	 * @return
	 */
	public static String getSharedSessionCacheKeyFromCookie (HttpServletRequest request) {
		if (request == null)
			return null;
		
		// The request attribute comes first so an id set earlier in this request wins over the
		// incoming cookie; an empty or "null" cookie value is treated as missing.
		String value = (String) request.getAttribute(SharedCacheUtils.SHARED_SESSION_ID_COOKIE);
		if (StringUtils.isEmpty(value)) {
			value = CookieUtils.getCookieValue(request, SharedCacheUtils.SHARED_SESSION_ID_COOKIE);
			if (value != null && (value.equalsIgnoreCase("") || value.equalsIgnoreCase("null")))
				value = null;
			else
				request.setAttribute(SHARED_SESSION_ID_COOKIE, value);
		}
		
		return value;
	}
	
	/**
	 * @param request
	 * @param response
	 * @param cacheKey
	 */
	private static void setSharedSessionCacheKeyCookie (HttpServletRequest request, HttpServletResponse response, String cacheKey) {
		if (request == null || response == null)
			return;
		
		// The attribute makes the new id visible at once to getSharedSessionCacheKeyFromCookie,
		// which checks it before the cookie.
		CookieUtils.setCookieValue(request, response, SharedCacheUtils.SHARED_SESSION_ID_COOKIE, cacheKey, -1, true, false, null);
		request.setAttribute(SharedCacheUtils.SHARED_SESSION_ID_COOKIE, cacheKey);
		return;
	}
	
	/**
	 * Clears both ids from the request and resends both cookies empty with a max age of 0, so
	 * later lookups in this request also see no ids.
	 */
	public static void expireSharedSessionCookies(HttpServletRequest request, HttpServletResponse response) {
		if (request == null || response == null) {
			return;
		}
		
		request.removeAttribute(SharedCacheUtils.SHARED_SESSION_ID_COOKIE);
		request.removeAttribute(SharedCacheUtils.SECURE_SHARED_SESSION_ID_COOKIE);
		
		CookieUtils.setCookieValue(request, response, SharedCacheUtils.SHARED_SESSION_ID_COOKIE, "", 0, true, false, null);
		CookieUtils.setCookieValue(request, response, SharedCacheUtils.SECURE_SHARED_SESSION_ID_COOKIE, "", 0, true, true, null);
	}
	
	public static String getSecureSessionCacheKeyFromCookie(HttpServletRequest request) {
		// readOnly true, so a missing secure id is never generated here.
		return getSecureSessionCacheKey(request, null, true);
	} 
	
	/**
	 * With readOnly false and a response present, a missing or empty id is replaced by a new
	 * generated one and sent as the xssidsec cookie.
	 */
	public static String getSecureSessionCacheKey(HttpServletRequest request, HttpServletResponse response, boolean readOnly) {
		if (request == null)
			return null;
		
		String secureCookie = (String)request.getAttribute(SharedCacheUtils.SECURE_SHARED_SESSION_ID_COOKIE);
		if (StringUtils.isNullStringorEmpty(secureCookie)) {
			secureCookie = CookieUtils.getCookieValue(request, SharedCacheUtils.SECURE_SHARED_SESSION_ID_COOKIE);
		}
		
		if (StringUtils.isNullStringorEmpty(secureCookie) && !readOnly && response != null) { 
			secureCookie = SessionUtils.generateId();
			CookieUtils.setCookieValue(request, response, SharedCacheUtils.SECURE_SHARED_SESSION_ID_COOKIE, secureCookie, -1, true, true, null);
		} 
		
		// Storing the id on the request keeps it the same for the rest of the request, even when
		// it was just generated and its cookie has not come back yet.
		if (secureCookie != null) {
			request.setAttribute(SharedCacheUtils.SECURE_SHARED_SESSION_ID_COOKIE, secureCookie);
		}
		
		return secureCookie;
	}
}
