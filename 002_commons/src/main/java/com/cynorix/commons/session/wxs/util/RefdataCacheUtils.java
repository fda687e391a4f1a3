/*
 * Reads and writes reference data in the refdata map through CacheUtils, giving writes a default
 * time-to-live when the caller passes none, and builds paths for local refdata files.
 */
package com.cynorix.commons.session.wxs.util;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;

public class RefdataCacheUtils  {

	private static DeltaLogger logger = new DeltaLogger(RefdataCacheUtils.class.getName());
	
	// TTL is 90 days in seconds
    private static final Integer TTL = new Integer(90*24*60*60);
    
    public static final String TEXT_FILE_EXTENSION = ".txt";
    
    public static Object getObjectFromCache(String cacheKey)
    {
    	Object obj = CacheUtils.getObjectFromCache(CacheUtils.REFDATA_MAP, cacheKey);
    	if(logger.isEnabledFor(DeltaLogger.DEBUG))
    		logger.debug("getObjectFromCache: Retrieved from Refdata cache: cacheKey=" + cacheKey);
    	
		return obj;
    }
    public static String addObjectToCache(String cachename, Object objToSave)
    {
    	return addObjectToCache(cachename, objToSave, null);
    }
    
    public static String addObjectToCache(String cacheKey, Object objToSave, Integer timeToLive)
    {
    	if(logger.isEnabledFor(DeltaLogger.DEBUG))
    		logger.debug("addObjectToCache: Saving to Refdata cache: cacheKey=" + cacheKey);
    	// A null time-to-live becomes TTL, 90*24*60*60 = 7,776,000.
    	if(timeToLive == null)
    		timeToLive = TTL;
		// CacheUtils returns the key used, generating one when cacheKey is empty; a null objToSave
		// removes the entry unless RAD runs with the grid off.
		return CacheUtils.addObjectToCache(CacheUtils.REFDATA_MAP, cacheKey, objToSave, timeToLive);
    }
    
    public static void writeCollectionObjToLocalXMLFile(String xmlFileName, Object obj)
    {
		//write to local
		try {
			// An IOException is only logged, so the caller carries on without an error.
			ObjectUtil.sendObject(xmlFileName, obj);
		} catch (IOException e) {
			logger.log(e);
		}
    }
    
    public static String getTextFilePath( String textFileName)
    {
		// For "rates" this gives the refdata cache directory followed directly by "rates.txt".
		return RefdataUtil.getRefdataCacheDirectory() + textFileName + TEXT_FILE_EXTENSION;
    }    
}
