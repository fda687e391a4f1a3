package com.cynorix.commons.properties;

import com.cynorix.commons.util.DeltaLogger;

import java.util.Properties;

/** Loads the properties of an application from a properties file. */
public class PropertiesLoader extends FilePropertiesLoader {


	/** Logger */
	private final DeltaLogger LOGGER = new DeltaLogger(PropertiesLoader.class.getName());

	/**
	 * Set before loadProperties runs, so get() always uses the app name passed to the constructor.
	 */
	private String APPLICATION_NAME;

	Properties props = new Properties();

	/**
	 * @param appname  - name of the application
	 * @param filepath - properties file to load
	 */
	public PropertiesLoader(String appname, String filepath) {
		super();
		APPLICATION_NAME = appname;
		// Loading starts in the constructor, so props must be initialized by this point; the field
		// initializer handles that.
		LOGGER.log(DeltaLogger.INFO, "Loading from properties file: ", getProperties());


			loadProperties(APPLICATION_NAME,filepath);

	}


	@Override
	public Properties getProperties(){
		return props;
	}

	public String get(String key){
		return getProperty(APPLICATION_NAME, key);

	}




}
