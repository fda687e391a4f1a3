/*
 * Binds a FilePropertiesLoader to one application name and its own Properties object. The
 * constructor loads the file set at once, and get looks keys up under the stored name.
 */
package com.cynorix.commons.properties;

import com.cynorix.commons.util.DeltaLogger;

import java.util.Properties;

/**
 * Simple properties loader
 * 
 */
public class PropertiesLoader extends FilePropertiesLoader {

    private final DeltaLogger LOGGER = new DeltaLogger(
            PropertiesLoader.class.getName());

    private String APPLICATION_NAME;

    Properties props = new Properties();

    /**
     * Constructor, load properties from filepath
     * 
     * @param appname
     * @param filepath
     */
    public PropertiesLoader(String appname, String filepath) {
        APPLICATION_NAME = appname;
        // This works inside the constructor because field initializers have already run, so
        // getProperties returns a non-null props object.
        loadProperties(APPLICATION_NAME, filepath);
        LOGGER.log(DeltaLogger.INFO, "Loading from local properties file: ",
                getProperties());
    }
    

    @Override
    public Properties getProperties() {
        return props;
    }

    public String get(String key) {
        return getProperty(APPLICATION_NAME, key);
    }

}
