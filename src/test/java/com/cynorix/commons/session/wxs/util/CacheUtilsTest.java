/*
 * Checks CacheUtils in a local run with the grid off. Calls without a request keep entries in a
 * local cache, a map under one key holds fields that can be removed one at a time, and an update
 * replaces the stored value. Calls that carry a request and response keep entries of different map
 * names apart, even under the same key.
 */
package com.cynorix.commons.session.wxs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cynorix.commons.FakeHttp;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class CacheUtilsTest {

	@Test
	void mapWithoutARequestIsKeptInTheLocalCacheInRadWithTheGridOff() {
		CacheUtils.addToMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat", "12A");
		CacheUtils.addToMapInCache(CacheUtils.SHARED_MAP, "trip-1", "meal", "veg");
		assertEquals("12A", CacheUtils.getFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat"));
		// Removing "seat" must leave the other field, "meal", under the same key "trip-1".
		CacheUtils.removeFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat");
		assertNull(CacheUtils.getFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "seat"));
		assertEquals("veg", CacheUtils.getFromMapInCache(CacheUtils.SHARED_MAP, "trip-1", "meal"));
	}

	@Test
	void updateIsReadBackFromTheLocalCacheInRadWithTheGridOff() {
		CacheUtils.addObjectToCache(CacheUtils.SHARED_MAP, "fare-1", "100");
		// The update replaces "100", so the read gives "120" rather than the first value.
		CacheUtils.updateObjectToCache(CacheUtils.SHARED_MAP, "fare-1", "120");
		assertEquals("120", CacheUtils.getObjectFromCache(CacheUtils.SHARED_MAP, "fare-1"));
	}

	@Test
	void sessionStoreKeepsEntriesOfDifferentMapsApart() {
		HttpServletRequest request = FakeHttp.request("GET", "/commons/trips/");
		HttpServletResponse response = FakeHttp.response(new ArrayList<>());
		CacheUtils.addObjectToCache(request, response, CacheUtils.SHARED_MAP, "trip-2", "shared");
		// The same key "trip-2" under CART_MAP must not overwrite the entry under SHARED_MAP.
		CacheUtils.addObjectToCache(request, response, CacheUtils.CART_MAP, "trip-2", "cart");
		assertEquals("shared", CacheUtils.getObjectFromCache(request, response, CacheUtils.SHARED_MAP, "trip-2"));
	}
}
