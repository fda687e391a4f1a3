package com.cynorix.commons.properties;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.refdata.objects.RefdataObject;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.PathUtil;
import com.cynorix.commons.util.RequestUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class LocalProperties extends FilePropertiesLoader
                                                         implements
                                                         RefdataObject {

    private static DeltaLogger log = new DeltaLogger(
            LocalProperties.class.getName());

    /**
     * Every app's keys share this one Properties object and are kept apart by the appname prefix
     * from getKey.
     */
    Properties _localProps = new Properties();

    protected static LocalProperties instance = new LocalProperties();

    static {
        // This runs during class initialisation, so the collection name is set before getInstance
        // can return the instance.
        instance.setCollectionName("DeltaProperties");
    }

    /** Build Date */
    public final static String BUILD_DATE = "builddate";

    @Override
    public Properties getProperties() {
        return _localProps;
    }

    /**
     * Constructor
     */
    protected LocalProperties() {
    }

    /**
     * 
     * @return
     */
    public static LocalProperties getInstance() {
        return instance;
    }

    /**
     * 
     * @param appname
     * @param filename
     * @return
     */
    public static boolean load(String appname, String filename) {

        // A null appname never loads anything. A null filename falls back to the formatted
        // appname, so "app" reads app.properties.
        if (appname == null) {
            return false;
        }

        appname = PathUtil.formatAppNameKey(appname);

        if (filename == null) {
            filename = appname;
        }

        // Goes through the synchronized init, so concurrent loads on the shared instance are
        // serialised; reads are not.
        return getInstance().init(appname, filename);
    }

    /**
     * gets a property for the app name, falling back to the global properties
     * 
     * @param appname
     * @param name
     * @return
     */
    public static String get(String appname, String name) {

        String value = getInstance().getProperty(appname, name);

        if (value == null) {
            // Values from app files take precedence, and GlobalProperties is consulted only on a
            // miss.
            value = GlobalProperties.get(name);
        }
        return value;
    }

    /**
     * a simple get from the request, as it already gives you the app name
     * 
     * @param request
     * @param name
     * @return
     */
    public static String get(HttpServletRequest request, String name) {
        return get(RequestUtils.getContextPath(request), name);
    }

    /**
     * 
     * @param appname
     * @param name
     * @param defaultValue
     * @return
     */
    public static int getIntValue(String appname, String name, int defaultValue) {
        return getInstance().getInt(appname, name, defaultValue);
    }

    /**
     * 
     * @param request
     * @param name
     * @param defaultValue
     * @return
     */
    public static int getIntValue(HttpServletRequest request, String name,
            int defaultValue) {
        return getIntValue(RequestUtils.getContextPath(request), name,
                defaultValue);
    }

    /**
     * 
     * @param appname
     * @param name
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanValue(String appname, String name,
            boolean defaultValue) {
        return getInstance().getBoolean(appname, name, defaultValue);
    }

    /**
     * 
     * @param request
     * @param name
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanValue(HttpServletRequest request,
            String name, boolean defaultValue) {
        return getBooleanValue(RequestUtils.getContextPath(request), name,
                defaultValue);
    }

    /**
     * Gets the build date.
     * 
     * @return the build date
     */
    public static String getBuildDate(String appname) {
        return LocalProperties.get(appname, BUILD_DATE);
    }

}
