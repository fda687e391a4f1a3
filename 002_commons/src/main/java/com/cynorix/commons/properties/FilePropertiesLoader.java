package com.cynorix.commons.properties;

import com.cynorix.commons.refdata.objects.AbstractRefdataObject;
import com.cynorix.commons.refdata.objects.RefdataObject;
import com.cynorix.commons.util.Constants;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.FileUtil;
import com.cynorix.commons.util.PathUtil;
import com.cynorix.commons.util.RequestUtils;

import java.io.FileInputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class FilePropertiesLoader extends AbstractRefdataObject
        implements RefdataObject {

    private static DeltaLogger log = new DeltaLogger(
            FilePropertiesLoader.class.getName());

    /** the global component name */
    private static final String GLOBAL = "global";

    protected HashMap<String, String> propMap = new HashMap<String, String>();

    public FilePropertiesLoader() {

    }

    /**
     * initialize the Properties
     * 
     * @param appname
     * @param filename
     */
    public synchronized boolean init(String appname, String filename) {
        return loadProperties(appname, filename);
    }

    /**
     * reload the properties
     * 
     * @param appname
     * @param filename
     */
    public boolean reload(String appname, String filename) {
        return loadProperties(appname, filename);
    }

    /**
     * initialize the Properties
     * 
     * @param appname
     * @param filename
     */
    public boolean loadProperties(String appname, String filename) {
        // Both names go through the same key formatting so file lookups and stored keys agree with
        // later getProperty calls.
        appname = PathUtil.formatAppNameKey(appname);
        filename = PathUtil.formatAppNameKey(filename);
        boolean isInit = false;
        // A bare name such as "app" becomes "app.properties"; a name already ending in the suffix
        // is left unchanged.
        if (!filename.endsWith(".properties")) {
            filename += ".properties";
        }

        String filePath = null;

        /**
         * First try load the base WebApp properties
         */
        filePath = PathUtil.getPropertiesPath(appname) + Constants.FILE_SEPARATOR + filename;
        // The webapp path is tried first and the EAR path only when nothing loaded from it, but
        // the content path is always read afterwards, so its keys overwrite earlier values.
        isInit = load(appname, filePath);
               
     
        /**
         * If not found, try load the EAR properties
         */
        if(!isInit){
            filePath = PathUtil.getEARPropertiesPath(appname);
            filePath = filePath + Constants.FILE_SEPARATOR + filename;
            isInit = load(appname, filePath);       
        }
        
        
        /**
         * now load any properties that are found in BASE CONTENT AEM Package
         * properties
         */
        filePath = PathUtil.getContentPropertiesPath(appname)
                    + Constants.FILE_SEPARATOR + filename;
        boolean contentInit = load(appname, filePath);
        if(contentInit){
            isInit = true;
        }
       
        
        
        
        
        // The lookup cache is cleared only after a successful load; on failure stale cached
        // values, including cached misses, stay in place.
        if (!isInit) {
            log.warn("Property Load FAILED - : appname: " + appname + " :filename: " + filename);           
        } else {   
            // clear memory cache
            synchronized (propMap) {
                propMap.clear();
            }
        }

        return isInit;
    }
   

    /**
     * load properties from the file path. Load common file properties as well as
     * env specific
     * 
     * @param appname
     * @param filepath
     * @return
     */
    private final boolean load(String appname, String filepath) {

        /**
         * load the file without the airline attached
         */
        boolean isNonenvinit = initFile(appname, filepath);
        boolean isInit = false;

        /**
         * Now load the environmental properties.
         */
        String env = CoreUtils.getEnvironment();
        // Overlay files load after the base file and setProperty replaces earlier keys, so the
        // last file read wins: .dvl, then env, swim lane, instance, env.instance, then host
        // airline.
        if (env != null) {
            // load local environmental reference sets first.

            // if RAD Env, then try to load .dvl files

            // first try dvl for the current env initially and then the actual
            // env structure following
            if (CoreUtils.isRadEnv()) {
                initFile(appname, filepath + ".dvl");
            }

            boolean isLocalInit = initFile(appname, filepath + "."
                    + env.toLowerCase());
            if (isLocalInit) {
                isInit = true;
            }

        }

        /**
         * then try load the current swim lane
         */
        String swimlane = CoreUtils.getSwimLane();
        // The swim lane file is skipped when the lane equals the environment, so the same file is
        // not read twice.
        if (swimlane != null && !swimlane.equals(env)) {

            boolean isLocalInit = initFile(appname, filepath + "."
                    + swimlane.toLowerCase());
            if (isLocalInit) {
                isInit = true;
            }
        }

        /**
         * Now load the env + instancename & instancename files
         */
        String instancename = CoreUtils.getInstanceName();

        // Instance files are read only when an environment is set as well.
        if (instancename != null && !instancename.trim().equals("")) {

            instancename = instancename.trim();

            if (env != null) {

                // try initial instance
                boolean isLocalInit = initFile(appname, filepath + "."
                        + instancename);
                if (isLocalInit) {
                    isInit = true;
                }

                // try env and instance
                isLocalInit = initFile(appname, filepath + "."
                        + env.toLowerCase() + "." + instancename);
                if (isLocalInit) {
                    isInit = true;
                }
            }
        }

        /**
         * Now load any hostairlines the user may pick up
         */
        String host = CoreUtils.getHostAirline();
        // This recurses with ".host" appended; the indexOf guard stops a second round once the
        // host suffix is already in the path. For example, "a.properties" leads to
        // "a.properties.host" and nothing further.
        if (filepath.indexOf("." + host) == -1) {
            String hostfilepath = filepath + "." + host;

            boolean isLocalInit = load(appname, hostfilepath);
            if (isLocalInit) {
                isInit = true;
            }
        }

        if (!isInit && !isNonenvinit) {
            log.debug("Load FAILED for property file: " + filepath);
        }
        // Success means the base file or any overlay loaded; a missing base file alone does not
        // fail the load.
        isInit = isInit || isNonenvinit;
        return isInit;
    }

    /**
     * Returns false when the file is missing or reading fails; a failure is logged and never
     * thrown, and keys read before the failure stay in place.
     */
    private final boolean initFile(String appname, String filepath) {
        log.debug("Checking for properties file in :" + filepath);

        boolean isInit = false;
        if (FileUtil.exists(filepath)) {
            try (FileInputStream in = new FileInputStream(filepath)) {
                Properties props = new Properties();
                props.load(in);

                for (String prop : props.stringPropertyNames()) {
                    String value = props.getProperty(prop);
                    if (value != null)
                        value = value.trim();
                    // Values are trimmed and keys carry the app prefix, so the stored key matches
                    // what getKey builds on lookup.
                    getProperties().setProperty(getKey(appname, prop), value);
                }
                
                log.info("\t\t\tLoaded props from: " + filepath);
                isInit = true;
            } catch (Exception e) {
                log.log(DeltaLogger.FATAL, "Error Loading global props from : "
                        + filepath, e);
            }
        }
        return isInit;
    }

    public abstract Properties getProperties();

    /**
     * gets a property, if it does not exist, returns the default value
     * 
     * @param name
     * @param defaultValue
     * @return
     */
    public String getProperty(String appname, String name, String defaultValue) {
        String value = getProperty(appname, name);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * If retrieving global setting use the plain key from the properties files.
     * For other appname, the formatted appname is prefixed to the key
     * 
     * @param appname
     * @param name
     * @return
     */
    private String getKey(String appname, String name) {

        // Global or null appname keeps the plain key; otherwise the app prefix is added unless the
        // name already starts with it, which keeps repeated calls from adding it twice.
        if (name == null) {
            return name;
        }

        if (appname == null || appname.equalsIgnoreCase(GLOBAL)) {
            return name.trim();
        }

        appname = PathUtil.formatAppNameKey(appname);

        if (!name.startsWith(appname)) {
            return appname + name.trim();
        }

        return name;

    }

    /**
     * returns a property, if it does not exist returns null
     * 
     * @param appname
     * @param name
     * @return
     */
    public String getProperty(String appname, String name) {
        if (name == null) {
            return null;
        }
        if (appname != null) {
            appname = PathUtil.formatAppNameKey(appname);
        }
        String key = getKey(appname, name);
        // propMap caches both hits and misses; a cached null falls through and is resolved again.
        String value;
        synchronized (propMap) {
            value = propMap.get(key);
        }

        if (value != null) {
            return value;
        }

        /**
         * Now check if the airline properties are available
         */
        String host = CoreUtils.getHostAirline();
        // Host airline variant "name.host" is tried first through a recursive call; the indexOf
        // check keeps it from recursing again.
        if (name.indexOf("." + host) == -1) {
            String hostnameKey = name + "." + host;
            value = getProperty(appname, hostnameKey);
            if (value != null) {
                return value;
            }
        }

        String instancename = CoreUtils.getInstanceName();

        if (instancename == null) {
            instancename = "";
        }

        // Fallback order runs from most to least specific: env.instance, lane.instance, instance,
        // lane name, lane, env, plain key, then .dvl in RAD only. A null instance becomes "", so
        // keys end in ".".
        value = getProperties().getProperty(
                key + "." + CoreUtils.getEnvironment() + "." + instancename);

        if (value == null) {
            value = getProperties().getProperty(
                    key + "." + CoreUtils.getSwimLane() + "." + instancename);
        }

        if (value == null) {
            value = getProperties().getProperty(key + "." + instancename);
        }

        if (value == null) {
            value = getProperties().getProperty(
                    key + "." + CoreUtils.getSwimLaneName());
        }

        if (value == null) {
            value = getProperties().getProperty(
                    key + "." + CoreUtils.getSwimLane());
        }

        if (value == null) {
            value = getProperties().getProperty(
                    key + "." + CoreUtils.getEnvironment());
        }
        if (value == null) {
            value = getProperties().getProperty(key);
        }

        if (value == null && CoreUtils.isRadEnv()) {
            value = getProperties()
                    .getProperty(key + "." + "dvl");
        }

        /*
         * Added this switcheroo to allow the use of different appnames
         */
        if (value == null && appname != null) {
            // A property whose key is the appname itself maps to another appname, and the lookup
            // is repeated under that name. The case-insensitive check stops a self-mapping from
            // recursing.
            String contextWarPathMapping = (String) getProperties()
                    .getProperty(PathUtil.formatAppNameKey(appname));
            if (contextWarPathMapping != null
                    && contextWarPathMapping.equalsIgnoreCase(appname) == false) {
                value = getProperty(
                        PathUtil.formatAppNameKey(contextWarPathMapping), name);
            }
        }

        /**
         * Try finding the value for a secondary property, if the value the
         * default is in the form {propname}
         */
        if (value != null && value.trim().startsWith("{")
                && value.trim().endsWith("}")) {
            String newkey = value;
            if (newkey.startsWith("{")) {
                newkey = newkey.substring(1);
            }
            if (value.endsWith("}")) {
                newkey = newkey.substring(0, newkey.length() - 1);
            }

            if (!getKey(appname, newkey).equals(key)) {
                String secondaryValue = getProperty(appname, newkey);
                if (secondaryValue == null) {
                    secondaryValue = LocalProperties.get(appname, newkey);
                }
                if (secondaryValue != null) {
                    value = secondaryValue;
                }
            }
        }

        synchronized (propMap) {
            if (value != null) {
                propMap.put(key, value);
                log.warn("Property FOUND for: appname=" + appname + " :name="
                        + name);
            } else if (!propMap.containsKey(key)) {
                // A miss is stored only once so that the "not found" warning is not repeated for a key
                // already cached.
                propMap.put(key, null);
                log.warn("Property not found for: appname=" + appname + " :name="
                        + name);
            }
        }

        return value;
    }
    

    /**
     * 
     * @param appname
     * @param name
     * @param defaultValue
     * @return
     */
    public int getInt(String appname, String name, int defaultValue) {
        String value = getProperty(appname, name);
        int valueInt = defaultValue;
        if (value != null) {
            try {
                // A value that cannot be parsed is logged and the default is returned.
                valueInt = Integer.parseInt(value.trim());
            } catch (Exception ex) {
                log.log(DeltaLogger.WARN,
                        "Error retrieving property: appname=" + appname,
                        " :name=" + name, ex);
            }
        }
        return valueInt;
    }

    /**
     * 
     * @param request
     * @param name
     * @param defaultValue
     * @return
     */
    public int getInt(HttpServletRequest request, String name, int defaultValue) {
        return getInt(RequestUtils.getContextPath(request), name, defaultValue);
    }

    /**
     * 
     * @param appname
     * @param name
     * @param defaultValue
     * @return
     */
    public boolean getBoolean(String appname, String name, boolean defaultValue) {

        String value = getProperty(appname, name);
        boolean valueBoolean = defaultValue;
        if (value != null) {
            value = value.trim();
            // Only true/Y and false/N, in any case, are recognised; any other value gives the
            // default.
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y")) {
                valueBoolean = true;
            } else if (value.equalsIgnoreCase("false")
                    || value.equalsIgnoreCase("N")) {
                valueBoolean = false;
            }
        }

        return valueBoolean;
    }

    /**
     * 
     * @param request
     * @param name
     * @param defaultValue
     * @return
     */
    public boolean getBoolean(HttpServletRequest request, String name,
            boolean defaultValue) {
        return getBoolean(RequestUtils.getContextPath(request), name,
                defaultValue);
    }

    public Enumeration<Object> elements() {
        return getProperties().elements();
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return getProperties().entrySet();
    }

    public Enumeration<Object> keys() {
        return getProperties().keys();
    }

    public Set<Object> keySet() {
        return getProperties().keySet();
    }

    public Enumeration<?> propertyNames() {
        return getProperties().propertyNames();
    }

    public Collection<Object> values() {
        return getProperties().values();
    }

    public Set<String> stringPropertyNames() {
        return getProperties().stringPropertyNames();
    }
}
