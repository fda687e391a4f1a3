/*
 * Routes session-style cache reads and writes to one of three stores: the remote object grid
 * through WXSGridUtils, the HTTP session through SessionUtils, or a static in-process HashMap. The
 * choice depends on whether the grid is active, which is read once at class load from
 * GlobalProperties, on whether CoreUtils reports a RAD environment, and on whether the caller
 * passed a request and response. The map helpers build a HashMap that carries its own cacheId and
 * startTs entries, change one entry, and write the whole map back. New maps are written with
 * insert and existing ones with update. Callers that need the session fallback must pass both
 * request and response, because the overloads without them never reach the session.
 */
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
 * Utility for caching interface implementation for session management via grid
 * Enables interacting with Grid rather than via HttpSession
 * For RAD environment, caching will be switched based on objectgrid.active property
 * 
 * --------------------------------------------------------------------
 * | When in RAD  | objectgrid |  request/response not provided      |
 * |   mode?      | active     |     (non-sticky pages)              |
 * ----------------------------------------------------
 * |     No       |    Yes     | Use ObjectGrid                      |
 * |     No       |    No      | Error Not Allowed to provide null   |
 * |     Yes      |    Yes     | Use ObjectGrid                      |
 * |     Yes      |    No      | RAD Use Custom Cache as no request  |
 * |              |            | response is required for grid       |
 * --------------------------------------------------------------------
 * 
 * --------------------------------------------------------------------
 * | When in RAD  | objectgrid |  request/response provided          |
 * |   mode?      | active     |                                     |
 * ----------------------------------------------------
 * |     No       |    Yes     | Use ObjectGrid                      |
 * |     No       |    No      | Use Http Session for caching        |
 * |     Yes      |    Yes     | Use ObjectGrid                      |
 * |     Yes      |    No      | RAD Use Custom Cache as no request  |
 * |              |            | response is required for grid       |
 * --------------------------------------------------------------------
 */
public class CacheUtils {
    
    /** Map constants corresponding to grid */
    public static final String SHARED_MAP = "SharedMap";
    /**
     * Each map name pairs with the grid name of the same prefix, and the static block registers
     * every pair in objectGridNames.
     */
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
    
    /**
     * CACHE_ID and START_TS are the entry keys that createMap writes into each map it builds, so
     * an objectKey equal to either one overwrites that bookkeeping entry.
     */
    public static final String CACHE_ID = "cacheId";
    public static final String GLOBAL = "global";
    /**
     * Only the value "false", in any case and with surrounding spaces trimmed, turns the grid off;
     * a missing property or any other value leaves it active.
     */
    public static final String WXS_OBJECT_GRID_ACTIVE = "wxs.objectgrid.active";
    public static final String KEY = "kEy_";
    public static final String KEY_SECURE_OBJECT = "kEy_secure_";
    public static final String START_TS = "startTs";
    
    // Names of object grids corresponding to map
    private static HashMap<String, String> objectGridNames = new HashMap<String, String>();
    private static DeltaLogger logger;
    /**
     * Set to true at class load only when CoreUtils.isDvlRadEnv() holds.
     */
    protected static boolean logEnabled = false;
    /**
     * Defaults to true and can be cleared only by the static block, so a change to the property
     * takes effect only when the class is next loaded.
     */
    private static boolean isObjectGridActive = true;
    
    static {
        // For example, " FALSE " disables the grid, while "no" or an empty value keeps it active.
        if (GlobalProperties.get(WXS_OBJECT_GRID_ACTIVE) != null
                && GlobalProperties.get(WXS_OBJECT_GRID_ACTIVE).trim().equalsIgnoreCase("false")) {
            isObjectGridActive = false;
        }
        if (CoreUtils.isDvlRadEnv()) {
            logEnabled = true;
        }
        // Populate ObjectGrid Names 
        objectGridNames.put(SHARED_MAP, SHARED_GRID);
        objectGridNames.put(REFDATA_MAP, REFDATA_GRID);
        objectGridNames.put(SMLOGIN_MAP, SMLOGIN_GRID);
        objectGridNames.put(SHOPPING_MAP, SHOPPING_GRID);
        objectGridNames.put(CART_MAP, CART_GRID);
        objectGridNames.put(MERCHANDISING_MAP, MERCHANDISING_GRID);
        logger = new DeltaLogger(CacheUtils.class.getName());
    }
    
    /**
     * Returns the registered grid name, so "CartMap" gives "CartGrid", and an unregistered name
     * gives null; a null name returns null without a lookup.
     */
    public static String getObjectGridName(String mapName) {
        if (mapName != null) {
            return objectGridNames.get(mapName);
        }
        return mapName;
    }
    
    /**
     * Created by the first successful put, and keyed by mapName joined directly to cacheKey, so
     * ("CartMap", "abc") is stored under "CartMapabc".
     */
    private static HashMap<String, Object> localCache = null;

    /**
     * Returns null until a put has created the map, and also for keys stored with a null value.
     */
    private static Object getObjectFromLocalCache(String mapname, String cacheKey) {
        if (localCache == null) {
            return null;
        }
        return  localCache.get(mapname+cacheKey);
    }

    /**
     * Stores only in RAD with the grid inactive; otherwise it logs an error and returns null
     * without storing. A null objToSave keeps the key with a null value, which reads treat the
     * same as a missing entry, and this is how removals work here.
     */
    private static Object putObjectToLocalCache(String mapname, String cacheKey, Object objToSave) {
        if (!CoreUtils.isRadEnv() || isObjectGridActive) {
            logger.error("putObjectToLocalCache: Cannot add object to local cache, this method is only allowed for RAD when wxs is inactive: cacheKey="
                + cacheKey);
            return null;
        }
        if (localCache == null) {
            localCache = new HashMap<String, Object>();
        }
        localCache.put(mapname+cacheKey, objToSave);
        return objToSave;
    }

    /**
     * Picks the store from the environment and the grid flag alone, so the session is never
     * consulted; a blank key is only logged and is still passed on.
     */
    public static Object getObjectFromCache(String mapname, String cacheKey) {
        if (StringUtils.isNullStringorEmpty(cacheKey) && logger.isEnabledFor(DeltaLogger.DEBUG)) {
            logger.debug("cache key is null for read from mapname: " + mapname);
        }
        Object obj = null;
        if (CoreUtils.isRadEnv() && !isObjectGridActive) {
            obj = getObjectFromLocalCache(mapname, cacheKey);
        } else {
            obj = WXSGridUtils.getObjectFromGrid(mapname, cacheKey);
        }
        if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
            logger.log(DeltaLogger.DEBUG, "getObjectFromCache: cacheKey=" + cacheKey
                    + ": mapName=" + mapname + " :currentObjInCache=" + obj);    
        }
        return obj;
    }

    /**
     * With the grid inactive, a request alone is enough to read from the session, because reads
     * don't need the response. Without a request, RAD falls back to the local cache, and other
     * environments log an error and return null.
     */
    public static Object getObjectFromCache(HttpServletRequest request, HttpServletResponse response, String mapname, String cacheKey) {
        if (!isObjectGridActive()) {
            if (request != null) {
                return getObjectFromGrid(request, mapname, cacheKey);
            } else {
                if (CoreUtils.isRadEnv()) {
                    return getObjectFromLocalCache(mapname, cacheKey);
                } else {
                    logger.error("getObjectFromCache: Object grid is not active. Returning null for cacheKey= " + cacheKey);
                    return null;
                }
            }
        }
        return getObjectFromCache(mapname, cacheKey);
    }

    /**
     * Passes a null timeToLive through to the five-argument overload.
     */
    public static String addObjectToCache(String mapName, String cacheKey, Object objToSave) {
        return addObjectToCache(mapName, cacheKey, objToSave, null);
    }
    /**
     * A blank key is replaced by SessionUtils.generateId() and that id is returned, so callers
     * must keep the return value to read the object back. Outside RAD this always goes to
     * WXSGridUtils, even with the grid inactive, and a null object removes the grid entry.
     */
    public static String addObjectToCache(String mapName, String cacheKey, Object objToSave, Integer timeToLive) {
        if (StringUtils.isNullStringorEmpty(cacheKey)) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("cache key is null for add to mapname: " + mapName);
            }
            cacheKey = SessionUtils.generateId();
        }
        if (CoreUtils.isRadEnv() && !isObjectGridActive) {
            putObjectToLocalCache(mapName, cacheKey, objToSave);
        } else {
            if (objToSave == null) {
                WXSGridUtils.removeObjectFromGrid(mapName, cacheKey);
            } else {
                WXSGridUtils.saveObjectInGrid(mapName, cacheKey, objToSave, timeToLive);
            }
        }
        if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
            logger.log(DeltaLogger.DEBUG, "addObjectToCache: cacheKey=" + cacheKey
                    + " :mapName=" + mapName);
        }
        return cacheKey;
    }
    
    public static String addObjectToCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {
        return addObjectToCache(request, response, mapName, cacheKey, objToSave, null);
    }
    /**
     * The session is used only when the grid is inactive and both request and response are
     * present; any other case falls back to the request-less overload, which may generate a key.
     */
    public static String addObjectToCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave, Integer timeToLive) {
        if (!isObjectGridActive() && (request != null && response != null)) {
            return insertObjectToGrid(request, response, mapName, cacheKey, objToSave, timeToLive);
        }
        return addObjectToCache(mapName, cacheKey, objToSave, timeToLive);
    }

    /**
     * In session mode an update calls the same insertObjectToGrid as an add, so the two behave
     * alike there.
     */
    public static String updateObjectToCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {
        if (!isObjectGridActive() && (request != null && response != null)) {
            return insertObjectToGrid(request, response, mapName, cacheKey, objToSave);
        }
        return updateObjectToCache(mapName, cacheKey, objToSave);
    }

    /**
     * In RAD with the grid inactive this writes to the local cache, otherwise to the grid. A null
     * object removes the entry.
     */
    public static String updateObjectToCache(String mapName, String cacheKey, Object objToSave) {
        // Unlike addObjectToCache, a blank key is not replaced here, and the key returned is
        // always the one passed in.
        if (CoreUtils.isRadEnv() && !isObjectGridActive) {
            putObjectToLocalCache(mapName, cacheKey, objToSave);
        } else if (objToSave == null) {
            WXSGridUtils.removeObjectFromGrid(mapName, cacheKey);
        } else {
            WXSGridUtils.updateObjectInGrid(mapName, cacheKey, objToSave);
        }
        
        if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
            logger.log(DeltaLogger.DEBUG, "updateObjectToCache : mapName=" + mapName
                    + ": cacheKey=" + cacheKey);
        }
        return cacheKey;
    }
    
    /**
     * Reads the whole cached map and then one entry; a cached value that isn't a Map makes the
     * cast throw ClassCastException. A missing map or a missing entry yields null.
     */
    public static Object getFromMapInCache(String mapName, String cacheKey, String objectKey) {
        @SuppressWarnings("unchecked")
        Map<String, Object> objectMap = (Map<String, Object>) getObjectFromCache(mapName, cacheKey);
        if (objectMap == null) {
            logger.debug("Object Map not found in mapName=" + mapName
                    + ": mapName=" + mapName + " : cacheKey=" + cacheKey);
            return null;
        }
        Object obj = objectMap.get(objectKey);
        // A missing entry is logged when debug is on or outside production.
        if (obj == null
                && (logger.isEnabledFor(DeltaLogger.DEBUG) || !CoreUtils.isProductionEnv())) {
            logger.debug("Cache Object not found in Object Map : mapName=" + mapName
                    + " :objectKey=" + objectKey);
        }
        return obj;
    }
    
    /**
     * With a null request and response, in a non-RAD environment with the grid inactive, the read
     * returns null and the write goes to WXSGridUtils as a new map.
     */
    public static Map<String, Object> addToMapInCache(String mapName, String cacheKey, String objectKey, Object objToSave) {
        return addToMapInCache(null, null, mapName, cacheKey, objectKey, objToSave);
    }

    /**
     * Puts the object into the cached map, or removes the entry when objToSave is null.
     * A new map is created when none is cached yet.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> addToMapInCache(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, String objectKey, Object objToSave) {
        // Reads through the session-aware overload, so the map comes from the same store that the
        // write-back below chooses.
        Object cacheMap = getObjectFromCache(request, response, mapName, cacheKey);
        Map<String, Object> objectMap = null;
        boolean isNew = false;
        if (cacheMap == null) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("Object Map not found, creating new MAP : mapName=" + mapName);    
            }
            // Removing from a map that doesn't exist returns null and creates nothing.
            if (objToSave == null)
                return null;
            isNew = true;
            // When cacheKey is blank, createMap generates an id, and getCacheId then supplies that
            // id for the insert.
            objectMap = createMap(cacheKey);
        } else {
            objectMap = (Map<String, Object>) cacheMap;
            // A cached map that lacks cacheId gets the caller's key stamped into it, so the
            // write-back has a key to use.
            if (getCacheId(objectMap) == null) {
                objectMap.put(CACHE_ID, cacheKey);
            }   
        }
        if (objToSave == null) {
            // Removing an entry that is absent returns null rather than the map and skips the
            // write-back.
            if (objectMap.get(objectKey) == null)
                return null;
            objectMap.remove(objectKey);
        } else {
            objectMap.put(objectKey, objToSave);
        }
        // In RAD with the grid inactive and both request and response present the map goes to the
        // HTTP session under the caller's key. Every other case goes through
        // insertObjectToGrid/updateObjectInGrid, keyed by the map's own cache id.
        if (CoreUtils.isRadEnv() && !isObjectGridActive && request != null && response != null) {
            saveObjectInGrid(request, response, mapName, cacheKey, objectMap);
        } else {
            if (isNew) {
                // A new map is inserted with no timeToLive; an existing map is updated. Both are
                // keyed by the map's cacheId, which can differ from the caller's cacheKey.
                insertObjectToGrid(request, response, mapName, getCacheId(objectMap), objectMap);
            } else {
                updateObjectInGrid(request, response, mapName, getCacheId(objectMap), objectMap);
            }   
        }
        return objectMap;
    }

    /**
     * Passing a null object turns the add into a removal, and the result is null when the map or
     * the entry is missing.
     */
    public static Map<String, Object> removeFromMapInCache(String mapName, String cacheKey, String objectKey) {
        return addToMapInCache(mapName, cacheKey, objectKey, null);
    }

    /**
     * Builds the map without storing it; startTs holds System.currentTimeMillis() as a String, and
     * a blank key is replaced by a generated id.
     */
    public static Map<String, Object> createMap(String cacheKey) {
        Map<String, Object> cacheMap = new HashMap<String, Object>(10);
        if (StringUtils.isNullStringorEmpty(cacheKey)) {
            cacheKey = SessionUtils.generateId();
        }
        cacheMap.put(CACHE_ID, cacheKey);
        cacheMap.put(START_TS, String.valueOf(System.currentTimeMillis()));
        return cacheMap;
    }

    public static Map<String, Object> createCache(HttpServletRequest request,
            HttpServletResponse response, String mapName, String cacheKey) {
    		return createCache(request, response, mapName, cacheKey, null);
    }

    /**
     * Stores a new map at once. If the insert returns null, cacheId is removed so getCacheId
     * reports null. For example, cacheKey null gives a generated id "X"; the insert returns "X",
     * which differs from null, so "X" is put back and the map is unchanged.
     */
    public static Map<String, Object> createCache(HttpServletRequest request,
            HttpServletResponse response, String mapName, String cacheKey, Integer timeToLive) {
        Map<String, Object> cacheMap = createMap(cacheKey);
        String savedCacheKey = insertObjectToGrid(request, response, mapName, getCacheId(cacheMap), cacheMap, timeToLive);
        if (savedCacheKey == null) {
            cacheMap.remove(CACHE_ID);
        } else if (!savedCacheKey.equals(cacheKey)) {
            cacheMap.put(CACHE_ID, savedCacheKey);
        }
        return cacheMap;
    }

    /**
     * Casts the entry to String, so a non-String cacheId throws ClassCastException.
     */
    public static String getCacheId(Map<String, Object> cacheMap) {
        if (cacheMap == null) {
            return null;
        }
        return (String) cacheMap.get(CACHE_ID);
    }
    
    /**
     * Unlike getObjectFromCache, a missing request outside RAD returns null here without logging
     * an error.
     */
    public static Object getObjectFromGrid(HttpServletRequest request, String mapName, String cacheKey) {
        if (!isObjectGridActive()) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("getObjectFromGrid: WXSGridUtils is not initialized, reading from http session cache");    
            }
            if (request != null) {
                // The session key joins the map name and the cache key, as the local cache does.
                return SessionUtils.getFromSession(request, null, mapName + cacheKey);    
            } else if (CoreUtils.isRadEnv()) {
                return getObjectFromLocalCache(mapName, cacheKey);
            } else {
                return null;
            }
        }
        return WXSGridUtils.getObjectFromGrid(mapName, cacheKey);
    }
    
    public static String insertObjectToGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {
        return insertObjectToGrid(request, response, mapName, cacheKey, objToSave, null);
    }

    public static String insertObjectToGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave, Integer timeToLive) {
        // With the grid inactive, the session store is used when both request and response are
        // given; otherwise RAD uses the local cache and other environments the grid. The key is
        // returned unchanged either way, and timeToLive is ignored.
        if (!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null))) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("insertObjectToGrid: WXSGridUtils is not initialized, writing to http session cache");    
            }
            if (request != null && response != null) {
                // Uses the same joined key as getObjectFromGrid, so a value written here can be
                // read back there.
                SessionUtils.addToSession(request, response, mapName + cacheKey, objToSave);    
            } else {
                // This branch is reached only in RAD with the grid inactive, so the local put
                // always stores.
                putObjectToLocalCache(mapName, cacheKey, objToSave);
            }
            return cacheKey;
        }
        // This also covers a non-RAD environment with the grid inactive when request or response
        // is missing.
        return WXSGridUtils.insertObjectToGrid(mapName, cacheKey, objToSave, timeToLive);
    }
    
    
    /**
     * In session or local mode an update is simply an insert under the same key.
     */
    public static String updateObjectInGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey, Object objToSave) {
        if (!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null))) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("updateObjectInGrid: WXSGridUtils is not initialized, updating http session cache");    
            }
            return insertObjectToGrid(request, response, mapName, cacheKey, objToSave);
        }
        return WXSGridUtils.updateObjectInGrid(mapName, cacheKey, objToSave);
    }
    
	public static String saveObjectInGrid(HttpServletRequest request,
			HttpServletResponse response, String mapName, String cacheKey,
			Object objToSave) {
        // Same routing as updateObjectInGrid, so in session or local mode a save is also an
        // insert.
        if (!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null))) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("updateObjectInGrid: WXSGridUtils is not initialized, updating http session cache");    
            }
            return insertObjectToGrid(request, response, mapName, cacheKey, objToSave);
        }
        return WXSGridUtils.saveObjectInGrid(mapName, cacheKey, objToSave);
	}
	
	/**
     * Saves the object in the grid map.
	 */
	public static String saveObjectInGrid(String mapName, String cacheKey, Object objectToInsert) {
	    // Unlike the other writes here, this overload checks neither the grid flag nor the RAD
	    // flag, so it always calls WXSGridUtils.
	    return WXSGridUtils.saveObjectInGrid(mapName, cacheKey, objectToInsert);
	}

    /**
     * In session mode the entry is removed with removeFromPersistedSession under mapName joined to
     * cacheKey. In RAD without both request and response, null is stored in the local cache, which
     * reads then treat as absent.
     */
    public static void removeObjectFromGrid(HttpServletRequest request, HttpServletResponse response, String mapName, String cacheKey) {
        if (!isObjectGridActive() && (CoreUtils.isRadEnv() || (request != null && response != null))) {
            if (request != null && response != null) {
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("removeObjectFromGrid: WXSGridUtils is not initialized, removing from http session cache");
            }
                SessionUtils.removeFromPersistedSession(request, mapName + cacheKey);
            } else if (CoreUtils.isRadEnv()) {
                putObjectToLocalCache(mapName, cacheKey, null);
            }
            return;
        }
        WXSGridUtils.removeObjectFromGrid(mapName, cacheKey);
    }

    /**
     * Returns the flag fixed at class load, and every routing check in this class depends on it.
     */
    public static boolean isObjectGridActive() {
        return isObjectGridActive;
    }
}
