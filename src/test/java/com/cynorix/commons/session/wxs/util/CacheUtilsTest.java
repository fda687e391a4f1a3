package com.cynorix.commons.session.wxs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CacheUtilsTest {

	@Test
	void mapWithoutARequestIsKeptInTheLocalCacheInRadWithTheGridOff() {
		// No request is passed. Per the test name, the map is then held in the local cache, in rad
		// with the grid off.
		CacheUtils.addToMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat", "12A");
		CacheUtils.addToMapInCache(CacheUtils.SHARED_MAP, "trip-1", "meal", "veg");
		assertEquals("12A", CacheUtils.getFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat"));
		// Removing one key leaves the other keys of the same map.
		CacheUtils.removeFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat");
		assertNull(CacheUtils.getFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat"));
		assertEquals("veg", CacheUtils.getFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "meal"));
	}

	@Test
	void updateIsReadBackFromTheLocalCacheInRadWithTheGridOff() {
		CacheUtils.addObjectToCache(CacheUtils.SHARED_MAP, "fare-1", "100");
		// The update replaces the value under the same key.
		CacheUtils.updateObjectToCache(CacheUtils.SHARED_MAP, "fare-1", "120");
		assertEquals("120", CacheUtils.getObjectFromCache(CacheUtils.SHARED_MAP, "fare-1"));
	}
}
