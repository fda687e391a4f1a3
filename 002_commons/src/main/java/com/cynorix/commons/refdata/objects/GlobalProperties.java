/*
 * Exposes the "global" section of file-based properties through static accessors backed by one
 * instance that is created when the class loads. Class initialization names the collection and
 * runs init, which empties this instance's own Properties object and then loads the section
 * through the inherited loader. reload repeats that load without clearing first. get, getInt and
 * getBoolean all read from the same "global" section.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.properties.FilePropertiesLoader;
import com.cynorix.commons.util.DeltaLogger;

import java.util.Properties;

public class GlobalProperties extends FilePropertiesLoader implements RefdataObject {

	private static final long serialVersionUID = 1359057843966783704L;

	private static DeltaLogger log = new DeltaLogger(GlobalProperties.class.getName());

	public static final String GLOBAL_SECTION_NAME = "global";

	/**
	 * Backing store returned by getProperties, so the clear in init and the object handed out by
	 * getGlobalProperties are this same Properties instance.
	 */
	Properties _globalProps = new Properties();

	protected String section = GLOBAL_SECTION_NAME;

	/**
	 * Built during class initialization, ahead of the static block below, so getInstance never
	 * returns null.
	 */
	protected static GlobalProperties instance = new GlobalProperties();

	private static boolean initialized = false;

	public static final String RELOAD_POST_FWD_PATH = "reloadPostForwardPath";
	public static final String SESSION_EXPIRED_FWD_PATH = "sessionExpiredForwardPath";
	public static final String SESSION_EXPIRED_FWD_URL = "sessionExpiredForwardURL";
	public static final String GLOBAL_SYSTEM_ERROR_JSP = "global.system.error.jsp";

	static {
		instance.setCollectionName("DeltaProperties");

		try {
			// The flag's initializer has already run by this point, so it is false and init runs
			// once when the class loads.
			if (!initialized)
				init();
		} catch (Exception ex) {
			log.log(DeltaLogger.ERROR, "global.properties initialization failed", ex);
		}
	}

	public static void init() {
		try {
			// Set before loading, so a load that throws still leaves the class marked as
			// initialized.
			initialized = true;

			// Clear values to be replaced
			getInstance().getProperties().clear();
			getInstance().init(GLOBAL_SECTION_NAME, GLOBAL_SECTION_NAME);
			log.info("Initializing global properties!!");

		} catch (Exception ex) {
			log.log(DeltaLogger.ERROR, "global.properties initialization failed", ex);
		}
	}

	public static Properties getGlobalProperties() {
		return getInstance().getProperties();
	}

	@Override
	public Properties getProperties() {
		return _globalProps;
	}

	protected GlobalProperties() {
	}

	public static GlobalProperties getInstance() {
		return instance;
	}

	/**
	 * Unlike init, this does not clear the Properties object before loading.
	 */
	public static void reload() {
		getInstance().init(GLOBAL_SECTION_NAME, GLOBAL_SECTION_NAME);
	}

	public static String get(String name) {
		return getInstance().getProperty(GLOBAL_SECTION_NAME, name);
	}

	public static String get(String name, String defaultValue) {
		return getInstance().getProperty(GLOBAL_SECTION_NAME, name, defaultValue);
	}

	public static int getInt(String name, int defaultValue) {
		return getInstance().getInt(GLOBAL_SECTION_NAME, name, defaultValue);
	}

	public static boolean getBoolean(String name, boolean defaultValue) {
		return getInstance().getBoolean(GLOBAL_SECTION_NAME, name, defaultValue);
	}

}
