package com.cynorix.commons.session.wxs.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.util.SessionUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Routes cache reads and writes either to the WXS object grid or, when the grid switch is off in a
 * RAD environment, to the HTTP session or a static in-process map.
 */
public class CacheUtils  {

	/*
	 * Map names used in WXS 
	 */
    public static final String SHARED_MAP = "SharedMap";
    public static final String SHARED_GRID = "SharedGrid";
    public static final String REFDATA_MAP = "RefdataMap";
    public static final String REFDATA_GRID = "RefdataGrid";
    public static final String SMLOGIN_MAP = "SmloginMap";
    public static final String SMLOGIN_GRID = "SmloginGrid";
    public static final String SHOPPING_MAP = "ShoppingMap";
    public static final String SHOPPING_GRID = "ShoppingGrid";
    public static final String CART_MAP = "CartMap";
    public static final String CART_GRID = "CartGrid";
    public static final String MERCHANDISING_MAP = "MerchandisingMap";
    public static final String MERCHANDISING_GRID = "MerchandisingGrid";
    public static final String CACHE_ID = "cacheId";
    public static final String GLOBAL = "global";
    public static final String WXS_OBJECT_GRID_ACTIVE = "wxs.objectgrid.active";
    
    /*  
     *  Key prefixes for cache entries.
     */
    
    public static final String KEY = "kEy_";
    public static final String KEY_SECURE_OBJECT = "kEy_secure_";

    
	/* key holding the creation timestamp of a cache map */
    public static final String START_TS = "startTs";
    
    /* object grid names for the wxs map names */
	private static HashMap<String, String> objectGridNames = new HashMap<String, String>();
	
	// Enable log for local testing
    protected static boolean logEnabled = false;
    
    // This is global switch object grid, by default it should be true for all environments.
    private static boolean isObjectGridActive = true;
    

    // local cache to replace ObjectGrid in Rad environment for object grid exception handling
    // DO NOT use this cache in production code!
    private static HashMap<String, Object> localCache = null;
    
	// Static block for reading the object grid switch and registering the object grid names.
	static
	{
	    // The grid stays active unless the property is present and equals "false" ignoring case
	    // and surrounding spaces; any other value, or no value, leaves it on.
	    if(GlobalProperties.get(WXS_OBJECT_GRID_ACTIVE)!=null && GlobalProperties.get(WXS_OBJECT_GRID_ACTIVE).trim().equalsIgnoreCase("false")) {
	    	isObjectGridActive = false;
	    }
		if(CoreUtils.isDvlRadEnv()) logEnabled = true;
		
		// initialize object grid names
		objectGridNames.put(SHARED_MAP, SHARED_GRID);
		objectGridNames.put(REFDATA_MAP, REFDATA_GRID);
		objectGridNames.put(SMLOGIN_MAP, SMLOGIN_GRID);
		objectGridNames.put(SHOPPING_MAP, SHOPPING_GRID);
		objectGridNames.put(CART_MAP, CART_GRID);
		objectGridNames.put(MERCHANDISING_MAP, MERCHANDISING_GRID);
		
	}

	/**
	 * Declared after the static block, so this logger is still null while that block runs; the
	 * block must not log.
	 */
	private static DeltaLogger logger = new DeltaLogger(CacheUtils.class.getName());
    
	// The method will return the object grid name based on the given map.  
    public static String getObjectGridName(String mapName){
    	// Returns null for a null or unregistered map name; only the six maps registered above
    	// resolve to a grid name.
    	return mapName!=null ?objectGridNames.get(mapName):mapName;
    }

    /**
     * Entries are keyed by map name concatenated with cache key, so "CartMap" plus "42" and
     * "CartMa" plus "p42" share one slot.
     */
    private static Object getObjectFromLocalCache(String mapname, String cacheKey) {
    	if(localCache==null) return null;
    	return localCache.get(mapname+cacheKey); 
    }

	/**
	 * Writes are refused unless this is a RAD environment with the grid switched off, so the local
	 * map is only ever populated there.
	 */
	private static Object putObjectToLocalCache(String mapname, String cacheKey, Object objToSave) {
		if(!CoreUtils.isRadEnv() || isObjectGridActive) {
			logger.error("putObjectToLocalCache: Cannot add object to local cache, this method is only allowed for RAD when wxs is inactive: cacheKey="+cacheKey);
			return null;
		}
		// Created lazily on first write; a plain HashMap with no synchronization and no expiry, so
		// entries live until overwritten.
		if(localCache==null) localCache = new HashMap<String, Object>();
    	localCache.put(mapname+cacheKey, objToSave); 
    	return objToSave;
	}

    /**
     * @param cacheKey
     * @return 
     * <BR> gets the object from the cache
     */
    public static Object getObjectFromCache(String mapname, String cacheKey)
    {
        
    	if(StringUtils.isNullStringorEmpty(cacheKey) && logger.isEnabledFor(DeltaLogger.DEBUG))
    	{
    		logger.debug("cache key is null for read from mapname: " + mapname);
    	}

    	Object obj = null;
    	// The local-cache branch applies only when both conditions hold; everywhere else reads go
    	// to the grid, even with the switch off.
    	if (CoreUtils.isRadEnv() && !isObjectGridActive) {
    		obj = getObjectFromLocalCache(mapname, cacheKey);
    	} else {
        	obj = WXSGridUtils.getObjectFromGrid(mapname, cacheKey);
    	}
		
		if(logger.isEnabledFor(DeltaLogger.DEBUG))
    		logger.log(DeltaLogger.DEBUG,
    				"getObjectFromCache: cacheKey="+cacheKey+": mapName="+mapname+" "+":currentObjInCache="+obj);
    	
        return obj;
    }

    
    
    
    /**
     * @param request
     * @param response
     * @param cacheKey
     * @return
     * <BR> gets the object from the right cache. Web cache or session cache
     */
    public static Object getObjectFromCache(HttpServletRequest request, HttpServletResponse response, String mapname, String cacheKey)
    {
    	// With the grid active the request is ignored; otherwise a non-null request reads from the
    	// HTTP session, keyed by cache key alone.
    	if(isObjectGridActive()) {
    	    return  getObjectFromCache(mapname, cacheKey);
    	} 

    	if (request != null) {
    		return getObjectFromGrid(request, mapname, cacheKey);
    	} else if (CoreUtils.isRadEnv()) {
    		return getObjectFromLocalCache(mapname, cacheKey);
    	} else {
    		logger.error("getObjectFromCache: Object grid is not active. Returning null for cacheKey= "+cacheKey);
    	}
    	return null;
    }


    /**
     * @param cacheKey
     * @param objToSave
     * @return the cache key the object was saved under
     * <BR> Save the object in the cache
     */
    public static String addObjectToCache(String mapName, String cacheKey, Object objToSave)
    {
        return addObjectToCache(mapName, cacheKey, objToSave, null);
    }

    public static String addObjectToCache(String mapName, String cacheKey, Object objToSave, Integer timeToLive) {
    	if(StringUtils.isNullStringorEmpty(cacheKey))
    	{
    		if(logger.isEnabledFor(DeltaLogger.DEBUG))
    			logger.debug("cache key is null for add to mapname: " + mapName);
    		// A missing key is replaced by a generated id, so callers must use the returned key to
    		// read the object back.
    		cacheKey = SessionUtils.generateId();
    	}

    	// In the local branch a null object is stored as a null value rather than removed, unlike
    	// the grid branch below.
    	if(CoreUtils.isRadEnv() && !isObjectGridActive) {
    		putObjectToLocalCache(mapName,cacheKey,objToSave);
    	} else if(objToSave == null) {
    		// objToSave is null so consider this a remove call
    		WXSGridUtils.removeObjectFromGrid(mapName, cacheKey);
    	} 
    	else    	
    	    WXSGridUtils.saveObjectInGrid(mapName, cacheKey, objToSave, timeToLive);
    	if(logger.isEnabledFor(DeltaLogger.DEBUG))
    	    logger.log(DeltaLogger.DEBUG,
    	    		"addObjectToCache: cacheKey=" + cacheKey+" :"+
    	    				"mapName="+mapName);

    	return cacheKey;
    }

	public static String addObjectToCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {
		return addObjectToCache(request, response, mapName, cacheKey, objToSave, null);
	}
    
    public static String addObjectToCache(HttpServletRequest request,
			HttpServletResponse response, String mapName, String cacheKey, Object objToSave, Integer timeToLive) {

    	// The session fallback is taken only when both request and response are present; otherwise
    	// this falls through to the grid or local-cache path.
    	if(!isObjectGridActive() && request!=null && response!=null) {
    		return insertObjectToGrid(request, response, mapName, cacheKey,
					objToSave, timeToLive);
    	}
		return addObjectToCache(mapName, cacheKey, objToSave, timeToLive);
	}

	public static String updateObjectToCache(HttpServletRequest request,
			HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {

    	if(!isObjectGridActive() && request!=null && response!=null) {
    		return insertObjectToGrid(request, response, mapName, cacheKey, objToSave);
    	}

		return updateObjectToCache(mapName, cacheKey, objToSave);
	}

	/**
	 * Unlike addObjectToCache, this does not generate a key for an empty one; in RAD with the grid
	 * switched off it writes to the local map, otherwise to the grid.
	 */
	public static String updateObjectToCache(String mapName, String cacheKey, Object objToSave) {
		if(CoreUtils.isRadEnv() && !isObjectGridActive) {
			putObjectToLocalCache(mapName, cacheKey, objToSave);
		} else if(objToSave == null) {
			// Since object is null so we remove this item from the cache.
    		WXSGridUtils.removeObjectFromGrid(mapName, cacheKey);
		} else { 
			WXSGridUtils.updateObjectInGrid(mapName, cacheKey, objToSave);
		}
    	if(logger.isEnabledFor(DeltaLogger.DEBUG))
    	    logger.log(DeltaLogger.DEBUG,
    	    		"updateObjectToCache : mapName=" + mapName + ": cacheKey=" + cacheKey);

		return cacheKey;
	}
    
    
    
    /**
     * @param cacheKey
     * @param objectKey
     * @return an object object from the map
     * <BR>Get object from a map which is stored in cache. The purpose is to treate object stored in map as first class object
     */
    public static Object getFromMapInCache(String mapName, String cacheKey, String objectKey)
    {
    	 // The cached value must be a Map; any other type makes this cast throw
    	 // ClassCastException.
    	 Map<String, Object> objectMap = (Map<String, Object>)getObjectFromCache(mapName, cacheKey);
    	 if( objectMap == null )
    	 {
    		   	logger.debug("Object Map not found in mapName="+mapName+": mapName="+mapName+" : cacheKey="+cacheKey);
    			return null;
    	 }    		 
    	 
    	 Object obj = (Object)objectMap.get(objectKey);
    	 
    	 if( obj == null && ( logger.isEnabledFor(DeltaLogger.DEBUG) || !CoreUtils.isProductionEnv()  ) )
	    		logger.debug("Cache Object not found in Object Map : mapName="+mapName+" :objectKey="+objectKey );
  	 
	     return obj;
    }

    public static Map<String, Object> addToMapInCache(String mapName, String cacheKey, String objectKey, Object objToSave)
    {
    	return addToMapInCache(null, null, mapName, cacheKey, objectKey, objToSave);
    }
    /**
     * Read-modify-write of the whole map with no locking, so two concurrent callers on the same
     * key can overwrite each other's entries.
     */
    public static Map<String, Object> addToMapInCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, String objectKey, Object objToSave)
    {
    	Object cacheMap = getObjectFromCache(request, response, mapName, cacheKey);
		Map<String, Object> objectMap  = null;		
		boolean isNew = false;
		if( cacheMap == null )
    	 {
	    	   	if(logger.isEnabledFor(DeltaLogger.DEBUG))
	    	   		 logger.debug("Object Map not found, creating new MAP : mapName="+mapName);

	    	   	// A remove against a missing map returns null without creating or storing
	    	   	// anything.
	    	   	if(objToSave == null)
	    	   		// no need to create MAP, no object to add anyway
	    	   		return null;
	    	   	
	    	   	isNew = true;
	    	   	objectMap = createMap(cacheKey);
		 } else {		
			 objectMap = (Map<String, Object>) cacheMap;
			 
	    	 // Back-fills the id so the grid write below has a key; an existing id is kept even if
	    	 // it differs from cacheKey.
	    	 if(getCacheId(objectMap) == null)
	    	 {
	    		 // maps stored without a cache id get the given cache key
	    		 objectMap.put(CACHE_ID, cacheKey);
	    	 }
		 }
			 
		if(objToSave == null)
		{
			// objToSave is null so consider this a remove call
			if(objectMap.get(objectKey) == null)
				return null;
			
			objectMap.remove(objectKey);
		} else { 
			objectMap.put(objectKey, objToSave);
		}
		
    	// In RAD with the grid off this goes through the session fallback, which uses the local map
    	// when request or response is missing.
    	if(CoreUtils.isRadEnv() && !isObjectGridActive) {
    		saveObjectInGrid(request, response, mapName, cacheKey, objectMap);
    	} else {
    		if(isNew){
        	    // A brand-new map is inserted and an existing one updated, both under the id
        	    // stored in the map, which may differ from cacheKey.
        	    WXSGridUtils.insertObjectToGrid(mapName, getCacheId(objectMap), objectMap);
    		} else {
        	    WXSGridUtils.updateObjectInGrid(mapName, getCacheId(objectMap), objectMap);    			
    		}
    	}
		
		return objectMap;
    }

    public static Map<String, Object> removeFromMapInCache(String mapName, String cacheKey, String objectKey)
    {
    	return addToMapInCache(mapName, cacheKey, objectKey, null);
    }
    
    /**
     * <BR>Generate new cache for caching map object
     * @return
     */
    public static Map<String, Object> createMap(String cacheKey)
    {
    	// Every map starts with two bookkeeping entries, the cache id and the creation time in
    	// epoch milliseconds as a string, which share the key space with caller entries.
    	Map<String, Object> cacheMap = new HashMap<String, Object>(10);
    	if(StringUtils.isNullStringorEmpty(cacheKey))
			cacheKey = SessionUtils.generateId();
    	cacheMap.put(CACHE_ID, cacheKey);
    	cacheMap.put(START_TS, String.valueOf(System.currentTimeMillis()));
    	return cacheMap;
    }

    public static Map<String, Object> createCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey) {
    	return createCache(request, response, mapName, cacheKey, null);
    }
    
    public static Map<String, Object> createCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Integer timeToLive) {
		Map<String, Object> cacheMap = createMap(cacheKey);
    	// The id stored in the map is used rather than cacheKey, since createMap may have
    	// generated one for an empty key.
    	String savedCacheKey = insertObjectToGrid(request, response, mapName, getCacheId(cacheMap), cacheMap, timeToLive);
    	// A null save result drops the id; a different returned key replaces it, so the map always
    	// carries the key it was stored under.
    	if(savedCacheKey == null)
    		cacheMap.remove(CACHE_ID);
    	else if(!savedCacheKey.equals(cacheKey))
    		cacheMap.put(CACHE_ID, savedCacheKey);
		return cacheMap;
    }
    public static String getCacheId(Map<String, Object> cacheMap)
    {
    	if(cacheMap == null)
    		return null;
    	return (String)cacheMap.get(CACHE_ID);
    }
    
    /**
     * @param request
     * @param cacheKey
     * @return
     * <BR> gets the object from the right cache. Web cache or session cache
     */
    public static Object getObjectFromGrid(HttpServletRequest request, String mapName, String cacheKey)
    {
    	// Without the grid, a request reads the HTTP session under the map name joined with the
    	// cache key; otherwise RAD falls back to the local map.
    	if(!isObjectGridActive())
    	{
    		if(logger.isEnabledFor(DeltaLogger.DEBUG))
    			logger.debug("getObjectFromGrid: WXSGridUtils is not initialized, reading from http session cache");
    		
    		if (request != null) {
    	    	return SessionUtils.getFromSession(request, mapName + cacheKey);
    		} else if (CoreUtils.isRadEnv()) {
    			return getObjectFromLocalCache(mapName, cacheKey);
    		}
    		
    		return null;
    		
    	}
    	return WXSGridUtils.getObjectFromGrid(mapName, cacheKey);
    }

    
    public static String insertObjectToGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {
    	return insertObjectToGrid(request, response, mapName, cacheKey, objToSave, null);
    }
    public static String insertObjectToGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave, Integer timeToLive)
    {
    	// With the grid switched off, a request and response select the HTTP session in any
    	// environment; without them only RAD has a local map, and other environments reach WXSGridUtils.
    	if(!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null)))
    	{
    		if(logger.isEnabledFor(DeltaLogger.DEBUG))
    			logger.debug("insertObjectToGrid: WXSGridUtils is not initialized, writing to http session cache");
    		
    		if (request != null && response != null) {
    	    	SessionUtils.addToSession(request, mapName + cacheKey, objToSave);
    		} else {
    			putObjectToLocalCache(mapName, cacheKey, objToSave);
    		}
    		return cacheKey;
    	}
    	return WXSGridUtils.insertObjectToGrid(mapName, cacheKey, objToSave, timeToLive);
    }
    
    public static String updateObjectInGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave)
    {
    	if(!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null)))
    	{
    		if(logger.isEnabledFor(DeltaLogger.DEBUG))
    			logger.debug("updateObjectInGrid: WXSGridUtils is not initialized, updating http session cache");
    		
    		return insertObjectToGrid(request, response, mapName, cacheKey, objToSave);
    	}
    	
    	return WXSGridUtils.updateObjectInGrid(mapName, cacheKey, objToSave);
    }

    public static String saveObjectInGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave)
    {
    	if(!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null)))
    	{
    		if(logger.isEnabledFor(DeltaLogger.DEBUG))
    			logger.debug("updateObjectInGrid: WXSGridUtils is not initialized, updating http session cache");
    		
    		return insertObjectToGrid(request, response, mapName, cacheKey, objToSave);
    	}
    	
    	return WXSGridUtils.saveObjectInGrid(mapName, cacheKey, objToSave);
    }
    
	public static String saveObjectInGrid(String mapName, String cacheKey,
			Object objToSave) {
		return WXSGridUtils.saveObjectInGrid(mapName, cacheKey, objToSave);
	}
    
    public static void removeObjectFromGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey)
    {
    	// With the grid off in RAD, a removal without request or response stores null in the local
    	// map rather than deleting the key.
    	if(!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null)))
    	{
    		if (request != null && response != null) {
	    		if(logger.isEnabledFor(DeltaLogger.DEBUG))
	    			logger.debug("removeObjectFromGrid: WXSGridUtils is not initialized, removing from http session cache");
	    		
	    		SessionUtils.removeFromPersistedSession(request, mapName + cacheKey);
    		} else if (CoreUtils.isRadEnv()) {
    			putObjectToLocalCache(mapName, cacheKey, null);
    		}
    		
    	} else {
    		WXSGridUtils.removeObjectFromGrid(mapName, cacheKey);
    	}
    }

	public static boolean isObjectGridActive() {
		return isObjectGridActive;
	}
	
}
