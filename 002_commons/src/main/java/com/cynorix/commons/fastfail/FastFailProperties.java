/*
 * Holds fast-fail settings in static maps that the whole process shares. init and setProperty load
 * them, and the get methods read them. A key containing "*" is split into a web service name and a
 * property name and goes into that service's own map. Any other key goes into a flat map. Stored
 * names get the application name and a dash as a prefix when one is given, and each lookup tries
 * the prefixed name before the plain one. Integer reads return -1 for missing or unparsable
 * values.
 */
package com.cynorix.commons.fastfail;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is used to parse the fast fail properties from Java Properties. 
 * 
 * Note: Any configuration property's value is used based on following rules.
 *  1. Config value with application name prefixed has highest priority. 
 *     If present use it.
 *  2. Config value without application name prefixed. (default value)
 *  3. Fail-Safe value -1 (will turn off Fast Fail feature)
 */
public class FastFailProperties {
    
    private static final Logger log = Logger.getLogger(FastFailProperties.class);

    /**
     * Splits a key at its first "*", so "payment*webSvcCallsMin" is property webSvcCallsMin of
     * service payment; any later "*" stays in the property name.
     */
    private static final String WEB_SVC_INDICATOR = "*";
    public static final int OFF_VALUE = -1;

    //
    // Fast Fail Properties used by both Web Application and Web Service
    //
    public static final String TIME_INTERVAL = "timeInterval";

    public static final String FAST_FAIL_ENABLED = "fastFailEnabled";

    //
    // Web Application (Vertical Service Layer) Fast Fail Properties
    //
    public static final String WEB_APP_ACTIVE_CALLS_MAX = "webAppActiveCallsMax";

    public static final String WEB_APP_CALLS_MIN = "webAppCallsMin";

    public static final String WEB_APP_RESPONSE_TIME_MAX = "webAppResponseTimeMax";

    //
    // Web Service (Horizontal Service Layer) Fast Fail Properties
    //
    public static final String WEB_SVC_ACTIVE_CALLS_MAX = "webSvcActiveCallsMax";

    public static final String WEB_SVC_CALLS_MIN = "webSvcCallsMin";

    public static final String WEB_SVC_RESPONSE_TIME_MAX = "webSvcResponseTimeMax";

    public static final String WEB_SVC_SYS_ERRORS_PERCENT = "webSvcSysErrorsPercent";

    /**
     * Flat settings under their stored keys, "app-key" or plain; a value loaded with a null
     * appName becomes the default that every application falls back to.
     */
    private static HashMap<String,String> fastFailProperties = new HashMap<String, String>();
    /**
     * Per-service maps keyed by the stored service name, such as "shop-payment"; inner maps use
     * plain property names.
     */
    private static HashMap<String,HashMap<String,String>> webSvcProperties = new HashMap<String,HashMap<String,String>>();
    private static HashSet<String> webSvcNames = new HashSet<String>();

    private static final String DASH = "-";

    private FastFailProperties() {
    }
    
    /**
     * Adds each entry of p under appName on top of what is stored, replacing equal keys; a null or
     * empty p changes nothing.
     */
    public static void init(String appName, Properties p) throws Exception {
        if (p != null && (!p.isEmpty())) {
            Iterator i = p.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry)i.next();
                addToProperties(appName, (String)e.getKey(), (String)e.getValue());
            }
        }
    }

    /**
     * For example, "shop" and "timeInterval" give "shop-timeInterval"; a null appName leaves the
     * key unchanged, which is how defaults are stored.
     */
    private static String buildKey(String appName, String key) {
        if (appName != null) {
            return appName + DASH + key;
        }
        return key;
    }

	/**
	 * Integer.valueOf throws on null as well as on text such as "abc", so both a missing value and
	 * a bad one come back as -1.
	 */
	public static int getPropertyIntValue(String appName, String key) {
        String value = getPropertyValue(appName, key);
		int intval = OFF_VALUE;
		try {
		    intval = Integer.valueOf(value);
		} catch (Exception ex) {
		    intval = OFF_VALUE;
		}
		return intval;
	}

    /**
     * A null key gives null. For appName "shop", "payment*webSvcCallsMin" is looked up in the
     * "shop-payment" map, then the "payment" map, then as a generic setting.
     */
    public static String getPropertyValue(String appName, String key) {
        String value=null;
        if (key != null) {
            if (isWebSvcProperty(key)) {
                int webSvcNameEndIndex = key.indexOf(WEB_SVC_INDICATOR);
                String webSvcName = key.substring(0, webSvcNameEndIndex);
                String propertyName = key.substring(webSvcNameEndIndex+1, key.length());
                value = getWebSvcPropertyValue(appName, webSvcName, propertyName);
            } else {
                value = fastFailProperties.get(buildKey(appName,key));
                if (value == null) {
                    value = fastFailProperties.get(key);
                }
            }
        }
        return value;
    }

    /**
     * If the property does not exist, or has a value of null -- it will be added as a new
     * property. If a property already exists, then it will be replaced. If value param 
     * is null, then it will not be set.
     */
    public static void setProperty(String appName, String key, String value) throws Exception {
        addToProperties(appName, key, value);
    }

    /**
     * Returns the shared set itself, not a copy, holding stored names such as "shop-payment"
     * alongside plain ones.
     */
    public static HashSet<String> getWebSvcNames() {
        return webSvcNames;
    }

    /**
     * Returns the stored map for the prefixed name if known, else for the plain name; null for a
     * null or unknown service.
     */
    public static HashMap<String,String> getWebSvcProperties(String appName, String webSvcName) {
        if (webSvcName != null && webSvcNames.contains(buildKey(appName,webSvcName))) {
            return webSvcProperties.get(buildKey(appName,webSvcName));
        } else if (webSvcName != null && webSvcNames.contains(webSvcName)) {
            return webSvcProperties.get(webSvcName);
        }
        return null;
    }

    public static int getWebSvcPropertyIntValue(String appName, String webSvcName, String propertyName) {
        String value = getWebSvcPropertyValue(appName, webSvcName, propertyName);
        int intval = OFF_VALUE;
        if (value != null) {
            try {
                intval = Integer.valueOf(value);
            } catch (Exception ex) {
                // eat exception - return default value -1 
                intval = OFF_VALUE;
            }
        }
        return intval;
    }

    /**
     * Falls back one property at a time. If the service has no map or no such key, the generic
     * setting is used, so "shop-timeInterval" applies to every shop service that does not set its
     * own. A null propertyName gives null.
     */
    public static String getWebSvcPropertyValue(String appName, String webSvcName, String propertyName) {
        String value = null;
        if (propertyName != null) {
            HashMap<String,String> webSvcProps = getWebSvcProperties(appName, webSvcName);
            if (webSvcProps != null) {
                value = webSvcProps.get(propertyName);
            }
            if (value == null) {
                // try to get as a generic property value
                value = getPropertyValue(appName, propertyName);
            }
        }
        return value;
    }

    /**
     * Copies every flat entry under its stored key, for all applications. Service properties are
     * then added as stored name, "*", property, for example "shop-payment*webSvcCallsMin". The
     * order follows HashMap iteration.
     */
    public static LinkedHashMap getLoadedProperties(String appName) {
        LinkedHashMap<String,String> props = new LinkedHashMap<String,String>();
        if (fastFailProperties != null && (!fastFailProperties.isEmpty())) {
            Iterator i = fastFailProperties.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry)i.next();
                String key = (String)e.getKey();
                props.put(key, (String)e.getValue());
            }
        }
        Iterator k = webSvcProperties.entrySet().iterator();
        while (k.hasNext()) {
            Map.Entry e = (Map.Entry)k.next();
            String key = (String)e.getKey();
            if (isWebSvcName(appName, key)) {
                HashMap<String,String> webSvcProps = (HashMap<String,String>)e.getValue();
                Iterator j = webSvcProps.entrySet().iterator();
                while (j.hasNext()) {
                    Map.Entry mEntry = (Map.Entry)j.next();
                    props.put(key + WEB_SVC_INDICATOR + mEntry.getKey(), (String) mEntry.getValue());
                }
            }
        }
        return props;
    }

    private static void addToProperties(String appName, String key, String value) 
                      throws Exception {
        try {
            // Null keys and values are skipped, so a setting cannot be cleared by passing null.
            if (key != null && value != null) {
                if (isWebSvcProperty(key)) {
                    addWebSvcProperty(appName, key, value);
                } else {
                    fastFailProperties.put(buildKey(appName,key),value);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    private static void addWebSvcProperty(String appName, String key, String value) {
        int webSvcNameEndIndex = key.indexOf(WEB_SVC_INDICATOR);
        String webSvcName = key.substring(0,webSvcNameEndIndex);
        if (webSvcName != null) {
            String propertyName = key.substring(webSvcNameEndIndex+1, key.length());
            // The first property seen for a stored service name creates its set entry and empty
            // map; later ones reuse that map.
            if (!webSvcNames.contains(buildKey(appName,webSvcName))) {
                webSvcNames.add(buildKey(appName,webSvcName));
                HashMap<String,String> hMap = new HashMap<String,String>();
                webSvcProperties.put(buildKey(appName,webSvcName),hMap);
            }
            HashMap<String,String> webSvcPropsHMap = webSvcProperties.get(buildKey(appName,webSvcName));
            if (propertyName != null && value != null) {
                webSvcPropsHMap.put(propertyName,value);
            }
        }
    }

    private static boolean isWebSvcProperty(String key) {
        boolean flag = false;
        if (key.indexOf(WEB_SVC_INDICATOR) != -1) {
           flag = true; 
        }
        return flag;
    }

    private static boolean isWebSvcName(String appName, String key) {
        boolean flag = false;
        if (webSvcNames.contains(buildKey(appName, key))) {
            flag = true;
        } else if (webSvcNames.contains(key)) {
            flag = true;
        }
        return flag;
    }

}
