/*
 * Loads SkyPriority settings from global properties once, at class load. The enabled flag is set
 * only for a case-insensitive "true". The fare classes come from a comma-separated list. Later
 * calls read only these static fields, so changing a property has no effect until the class is
 * loaded again.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.HashSet;

import org.apache.log4j.Logger;

public class SkyPriorityUtil {
	private static final Logger logger = Logger.getLogger(SkyPriorityUtil.class);
	
	private static boolean skyPriorityEnabled = false;
	
	private static HashSet skyPriorityFareClasses = null;
    
    static {
    	logger.info("SkyPriority Flag set to " + GlobalProperties.get("skyPriority.enabled"));
    	try {
			if (GlobalProperties.get("skyPriority.enabled") != null && 
					GlobalProperties.get("skyPriority.enabled").equalsIgnoreCase("true")){
				skyPriorityEnabled = true;
			}else{
				skyPriorityEnabled = false;
			}
		} catch (Exception e) {
			// can't handle exception here
		}
    	
    	skyPriorityFareClasses = new HashSet();
    	if( GlobalProperties.get("skypriority.fareclasses") == null ){
    		logger.warn("skypriority.fareclasses" + " property not found in  GlobalProperties");
    	}else{
    		// Only the whole string is trimmed, so spaces around commas stay in the entries;
    		// contains() below then matches exactly and case-sensitively.
    		String[] FARE_CLASSES = GlobalProperties.get("skypriority.fareclasses").trim().
    				split(",");
    		for (int i=0; i< FARE_CLASSES.length; i++){
    			skyPriorityFareClasses.add(FARE_CLASSES[i]);
    		}
    	}
    }
    
    public static boolean isSkyPriorityFare(String fareClass){
    	// An empty set, whether the property is missing or blank, logs a warning on every call and
    	// answers false.
    	if(  (skyPriorityFareClasses == null) || skyPriorityFareClasses.size() == 0 ){
    		logger.warn("skypriority.fareclasses" + " property not found in  GlobalProperties: " + "skyPriorityFareClasses size = 0");
    		return false;
    	}
    	
    	if( fareClass == null ){
    		return false;
    	}
    	return skyPriorityFareClasses.contains(fareClass);
    }
    
    public static boolean isSkyPriorityEnabled(){
    	return skyPriorityEnabled;
    }
}
