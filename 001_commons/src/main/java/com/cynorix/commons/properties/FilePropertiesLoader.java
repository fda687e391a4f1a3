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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps a java.util.Properties object and allows properties to be loaded
 * from multiple files. This provides the benefit of having a generic
 * properties file for all environments as well as an environment specific
 * properties file for local environment modifications.<br>
 * <br>
 * Also provides other utilities for a more convienent method of getting
 * properties by string, boolean, etc.
 */
public abstract class FilePropertiesLoader extends AbstractRefdataObject implements RefdataObject {

	/** Logger. */
	private static DeltaLogger log = new DeltaLogger(FilePropertiesLoader.class.getName());

	/** The global appname */
	private static final String GLOBAL = "global";

	/** Stores value of properties for this app indexed by key. */
	protected HashMap<String, String> propMap = new HashMap<String, String>();

	/** Stores keys of properties for this app. */
	protected ArrayList<String> keys = new ArrayList<String>();

	public FilePropertiesLoader() {
		super();
	}

	/**
	 * Method to initialize the object from its properties file.
	 *
	 * @return true if initialized, false otherwise
	 */
	public synchronized boolean init(String appname, String filename) {
		return loadProperties(appname, filename);
	}

	/**
	 * Fore reloading of the the object from its properties file.
	 */
	public synchronized boolean reload(String appname, String filename) {
		return loadProperties(appname, filename);
	}

	/** Loads properties for an application from the specified file. */
	public boolean loadProperties(String appname, String filename) {
		// Both names go through the same formatting as lookup keys, so the file name is built from
		// the formatted form.
		appname = PathUtil.formatAppNameKey(appname);
		filename = PathUtil.formatAppNameKey(filename);

		boolean isInit = false;

		// A bare name such as "app" becomes "app.properties"; a name already ending in the suffix
		// is kept as is.
		if (!filename.endsWith(".properties")) {
			filename = filename + ".properties";
		}

		String filePath = null;
		filePath = PathUtil.getPropertiesPath(appname) + Constants.FILE_SEPARATOR + filename;
		// load from the properties path
		isInit = load(appname, filePath);
		// The EAR path is tried only when nothing at all loaded from the properties path, so the
		// two locations never both apply.
		if (!isInit) {
			filePath = PathUtil.getEARPropertiesPath(appname);
			filePath = filePath + Constants.FILE_SEPARATOR + filename;
			// fall back to the EAR properties path
			isInit = load(appname, filePath);
		}

		// load Content files - these props override the ones loaded above
		filePath = PathUtil.getContentPropertiesPath(appname) + Constants.FILE_SEPARATOR + filename;
		// Loaded after the earlier paths, so a content file's keys overwrite the same keys loaded
		// before; a content file alone is enough to count as initialized.
		boolean contentInit = load(appname, filePath);

		if (contentInit) {
			isInit = true;
		}

		// Failure is logged only when no location loaded anything; a partial load still counts as
		// success.
		if (!isInit) {
			log.warn("Property Load FAILED - : appname: " + appname + " :filename: " + filename);
		} else {
			// A successful load empties the lookup cache so values cached before a reload,
			// including cached misses, are looked up again from the refreshed properties.
			synchronized (propMap) {
				propMap.clear(); // when reloading, we need to empty the map
			}
		}

		return isInit;
	}

	/** Loads properties for an application from the specified file. */
	private final boolean load(String appname, String filepath) {
		// The base file is read first, so every suffixed file read after it overwrites the same
		// keys; later files in this method win.
		boolean baseFileLoaded = initFile(appname, filepath);
		boolean isInit = false;

		String env = CoreUtils.getEnvironment();
		// load environment specific properties
		if (env != null) {
			// load radenv specific properties
			if (CoreUtils.isRadEnv()) {
				// Read before the environment file, so an environment file that sets the same key
				// overrides the .dvl value.
				initFile(appname, filepath + ".dvl");
			}

			boolean isLocalInit = initFile(appname, filepath + "." + env.toLowerCase());
			if (isLocalInit) {
				isInit = true;
			}
		}

		String swimlane = CoreUtils.getSwimLane();
		// Skipped when the swim lane equals the environment, which would only reread the file just
		// loaded.
		if ((swimlane != null) && !swimlane.equals(env)) {
			boolean isLocalInit = initFile(appname, filepath + "." + swimlane.toLowerCase());
			if (isLocalInit) {
				isInit = true;
			}
		}

		String instancename = CoreUtils.getInstanceName();
		// load instance name specific properties
		if ((instancename != null) && !instancename.trim().equals("")) {
			instancename = instancename.trim();
			// Instance files are read only when an environment is set, although only the second
			// name uses it.
			if (env != null) {
				boolean isLocalInit = initFile(appname, filepath + "." + instancename);
				if (isLocalInit) {
					isInit = true;
				}

				isLocalInit = initFile(appname, filepath + "." + env.toLowerCase() + "." + instancename);
				if (isLocalInit) {
					isInit = true;
				}
			}

		}

		// load A or B instance swim lane specific properties
		String ab = CoreUtils.getAB();
		if ((ab != null) && !ab.trim().equals("")) {
			ab = ab.trim();
			if (env != null) {
				boolean isLocalInit = initFile(appname, filepath + "." + ab);
				if (isLocalInit) {
					isInit = true;
				}

				isLocalInit = initFile(appname, filepath + "." + env.toLowerCase() + "." + ab);
				if (isLocalInit) {
					isInit = true;
				}

				isLocalInit = initFile(appname, filepath + "." + ab + "." + env.toLowerCase());
				if (isLocalInit) {
					isInit = true;
				}
			}
		}

		String host = CoreUtils.getHostAirline();

		// load host specific properties, recursing once with the host suffix
		if ((filepath.indexOf("." + host) == -1)) {
			String hostfilepath = filepath + "." + host;
			boolean isLocalInit = load(appname, hostfilepath);
			if (isLocalInit) {
				isInit = true;
			}
		}

		if (!isInit && !baseFileLoaded) {
			log.debug("Load FAILED for property file: " + filepath);
		}

		// True when the base file or any variant was read.
		isInit = (isInit || baseFileLoaded);
		return isInit;
	}

	/** Loads properties from the given file into the backing properties. */
	private final boolean initFile(String appname, String filepath) {
		log.debug("Checking for properties file in :" + filepath);
		boolean isInit = false;
		if (FileUtil.exists(filepath)) {
			// A file that exists but cannot be read or parsed is logged and reported as not
			// loaded; keys read before the failure stay stored.
			try (FileInputStream in = new FileInputStream(filepath)) {
				Properties props = new Properties();
				props.load(in);
				for (String prop : props.stringPropertyNames()) {
					String value = props.getProperty(prop);
					if (value != null) {
						value = value.trim();
					}
					// Keys are appended on every load and reload, so this list can hold
					// duplicates; it stores the raw names, not the app-prefixed keys.
					keys.add(prop);
					// Values are trimmed, and keys are stored under the app-prefixed key from
					// getKey.
					getProperties().setProperty(getKey(appname, prop), value);
				}

				log.info("\t\t\tLoaded props from: " + filepath);
				isInit = true;
			} catch (Exception e) {
				log.log(DeltaLogger.FATAL, "Error Loading global props from : " + filepath, e);
			}
		}

		return isInit;
	}

	/** The properties object backing this object. */
	abstract public Properties getProperties();

	/**
	 * Gets the application specific property value with a default given if that
	 * property value could not be found.
	 */
	public String getProperty(String appname, String name, String defaultValue) {
		String value = getProperty(appname, name);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/** Automatically formats the key. */
	private String getKey(String appname, String name) {
		// A null name stays null so callers can pass it through.
		if (name == null) {
			return name;
		}

		// Global or null app names use the bare trimmed name, with no prefix.
		if ((appname == null) || appname.equalsIgnoreCase(GLOBAL)) {
			return name.trim();
		}

		appname = PathUtil.formatAppNameKey(appname);
		// A name already starting with the formatted app name is returned untrimmed, which keeps
		// prefixing from doubling up.
		if (!name.startsWith(appname)) {
			return appname + name.trim();
		} else {
			return name;
		}
	}

	/** Returns the keys of all loaded properties. */
	public ArrayList<String> getKeys() {
		return keys;
	}

	/**
	 * Gets the application specific property value with no default.<br>
	 * <br>
	 * THIS WILL BE AUTOMATICALLY CALLED TO GET THE VALUE FOR ALL OF THE OTHER
	 * get* METHODS IN HERE.
	 *
	 * @param appname
	 *            Unique name of the airport code or application
	 * @param name
	 *            Unique name of property being retrieved
	 * @return property value or null if not found
	 */
	public String getProperty(String appname, String name) {
		if (name == null) {
			return null;
		}

		/* normalize the appname */
		if (appname != null) {
			appname = PathUtil.formatAppNameKey(appname);
		}

		String key = getKey(appname, name);
		/*
		 * look for value in hash map which may have values for both host and
		 * environment
		 */
		String value;
		synchronized (propMap) {
			value = propMap.get(key);
		}
		if (value != null) {
			return value;
		}

		String host = CoreUtils.getHostAirline();

		/*
		 * look for a value for this host, located in {name}.{host}
		 */
		if (name.indexOf("." + host) == -1) {
			String hostnameKey = name + "." + host;
			value = getProperty(appname, hostnameKey);
			if (value != null) {
				return value;
			}
		}

		//
		// - Now determine the final value.
		// More specific settings (specific AB, instance, env) override less
		// specific ones.
		//
		String instancename = CoreUtils.getInstanceName();
		if (instancename == null) {
			// With no instance name, keys such as "key.env." that end in a dot are looked up.
			instancename = "";
		}

		// try to get a value based on the environment and instance
		value = getProperties().getProperty(key + "." + CoreUtils.getEnvironment() + "." + instancename);

		// try to get a value based on the swimlane and instance
		if (value == null) {
			value = getProperties().getProperty(key + "." + CoreUtils.getSwimLane() + "." + instancename);
		}

		// try to get a value based on the A or B instance
		String ab = CoreUtils.getAB();
		if ((value == null) && (ab != null) && !ab.equalsIgnoreCase("")) {
			value = getProperties().getProperty(key + "." + ab);
			if (value == null) {
				value = getProperties().getProperty(key + "." + CoreUtils.getEnvironment() + "." + ab);
			}
			if (value == null) {
				value = getProperties().getProperty(key + "." + ab + "." + CoreUtils.getEnvironment());
			}
		}

		// try to get a value based on the instance property
		if (value == null) {
			value = getProperties().getProperty(key + "." + instancename);
		}

		// try to get a value based on the swimlane Name in the instance property
		if (value == null) {
			value = getProperties().getProperty(key + "." + CoreUtils.getSwimLaneName());
		}

		// try to get a value based on the swimlane
		if (value == null) {
			value = getProperties().getProperty(key + "." + CoreUtils.getSwimLane());
		}

		// try to get a environment value with just a .
		if (value == null) {
			value = getProperties().getProperty(key + "." + CoreUtils.getEnvironment());
		}

		// try to get a value from properties with just the key
		if (value == null) {
			value = getProperties().getProperty(key);
		}

		// if no value, and this is a RADENV, then look for a .dvl
		// value
		if ((value == null) && CoreUtils.isRadEnv()) {
			value = getProperties().getProperty(key + "." + "dvl");
		}

		// if the appname is mapped to another context, look the name up there
		if ((value == null) && (appname != null)) {
			// The appname itself may be a property whose value names another app; the name is then
			// looked up under that app, unless it maps to itself.
			String contextWarPathMapping = getProperties().getProperty(PathUtil.formatAppNameKey(appname));
			if ((contextWarPathMapping != null) && !contextWarPathMapping.equalsIgnoreCase(appname)) {
				value = getProperty(PathUtil.formatAppNameKey(contextWarPathMapping), name);
			}
		}

		// a value of the form {otherKey} refers to another property
		if ((value != null) && (value.trim().startsWith("{") && value.trim().endsWith("}"))) {
			String newkey = value;
			if (newkey.startsWith("{")) {
				newkey = newkey.substring(1);
			}
			if (value.endsWith("}")) {
				newkey = newkey.substring(0, newkey.length() - 1);
			}

			if (!getKey(appname, newkey).equals(key)) {
				// then we need to get the value like we are looking for the
				// key.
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
				log.warn("Property FOUND for: appname=" + appname + " :name=" + name);
			} else {
				if (!propMap.containsKey(key)) {
					// Caches the miss once, so the warning is logged only on the first lookup of a
					// missing key.
					propMap.put(key, null);
					log.warn("Property not found for: appname=" + appname + " :name=" + name);
				}
			}
		}

		return value;
	}

	/** Gets the value of the specified property as an integer. */
	public int getInt(String appname, String name, int defaultValue) {
		String value = getProperty(appname, name);
		int valueInt = defaultValue;

		if (value != null) {
			try {
				// A value that is not a valid integer is logged and the default is returned.
				valueInt = Integer.parseInt(value.trim());
			} catch (Exception ex) {
				log.log(DeltaLogger.WARN, "Error retrieving property: appname=" + appname, " :name=" + name, ex);
			}
		}

		return valueInt;
	}

	/**
	 * Gets the value of the specified property as an integer.
	 *
	 * @return property value or defaultValue
	 */
	public int getInt(HttpServletRequest request, String name, int defaultValue) {
		return getInt(RequestUtils.getContextPath(request), name, defaultValue);
	}

	/**
	 * Gets the value of the specified property as an Boolean. If the value is
	 * "true" or "Y" then returns true. If it is "false" or "N" then returns
	 * false
	 */
	public boolean getBoolean(String appname, String name, boolean defaultValue) {
		String value = getProperty(appname, name);
		boolean valueBoolean = defaultValue;

		if (value != null) {
			value = value.trim();
			// Any value other than true/Y/false/N, case-insensitive, gives the default.
			if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y")) {
				valueBoolean = true;
			} else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("N")) {
				valueBoolean = false;
			}
		}

		return valueBoolean;
	}

	/**
	 * Gets the value of the specified property as a Boolean. If the value is
	 * "true" or "Y" then returns true. If it is "false" or "N" then returns
	 * false.
	 *
	 * @return property value or defaultValue
	 */
	public boolean getBoolean(HttpServletRequest request, String name, boolean defaultValue) {
		return getBoolean(RequestUtils.getContextPath(request), name, defaultValue);
	}

	/**
	 * Returns an enumeration of all the values in the underlying Properties
	 * object.
	 */
	public Enumeration<Object> elements() {
		return getProperties().elements();
	}

	/**
	 * Returns a set of all the entries in the underlying Properties object.
	 */
	public Set<Map.Entry<Object, Object>> entrySet() {
		return getProperties().entrySet();
	}

	/**
	 * Returns an enumeration of all the keys in the underlying Properties
	 * object.
	 */
	public Enumeration<Object> keys() {
		return getProperties().keys();
	}

	/**
	 * Returns a set of all the keys in the underlying Properties object.
	 */
	public Set<Object> keySet() {
		return getProperties().keySet();
	}

	/**
	 * Returns an enumeration of all the properties in the underlying Properties
	 * object.
	 */
	public Enumeration<?> propertyNames() {
		return getProperties().propertyNames();
	}

	/**
	 * Returns a set of all the values in the underlying Properties object.
	 */
	public Collection<Object> values() {
		return getProperties().values();
	}

	/**
	 * Returns a set of all the string keys in the underlying Properties object.
	 */
	public Set<String> stringPropertyNames() {
		return getProperties().stringPropertyNames();
	}

}
