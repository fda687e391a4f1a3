/*
 * Holds one process-wide set of configuration properties loaded from a file whose path is set
 * through init. The singleton is built in a static block and sectionProps is static, so every
 * caller shares the same Properties. refresh calls loadSectionPropsFromProperties, which first
 * tries the path with the current environment appended after a dot and, if that fails, the plain
 * path. The getters and collection views read straight from sectionProps.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DeltaProperties extends AbstractRefdataObject implements RefdataObject {

	private static final long serialVersionUID = 1359057843966783704L;
	
	private static final DeltaLogger log = new DeltaLogger(DeltaProperties.class.getName());
	
	public static final String DELTAPROPERTIES_COLLECTION_NAME = "DeltaProperties";

	/**
	 * Shared by all callers; each load adds or overwrites entries rather than clearing them first.
	 */
	static Properties sectionProps;
	protected String path; 

	protected static DeltaProperties instance;

	static {
		instance= new DeltaProperties();
		instance.setCollectionName(DELTAPROPERTIES_COLLECTION_NAME);
		sectionProps = new Properties();
	}

	/**
	 * Only records the path; nothing is read until refresh is called.
	 */
	public static void init(String path) {
		getInstance().setPath(path);
	}

	protected DeltaProperties() {
	}

	public static DeltaProperties getInstance() {
		return instance;
	}

	public static void refresh() throws Exception { 
		try {
				getInstance().loadSectionPropsFromProperties();
		}
		catch(Exception exp) {
			// Logs the failure together with the current path and rethrows it, so callers see the
			// failure.
			log.log(DeltaLogger.ERROR, "DeltaProperties: refresh of section ["+ getInstance().getPath() + "] props from local cache failed.", exp);
			throw exp;
		}
	}
	
	/**
	 * Load the Config Section properties to the static
	 * sectionProps object.
	 * 
	 * @throws IOException
	 */
	public void loadSectionPropsFromProperties() throws IOException {
		try {
			// For example, with path app.properties and environment prod, the first attempt reads
			// app.properties.prod.
			sectionProps.load(new FileInputStream(getLocalCacheFileName(path,CoreUtils.getEnvironment())));
		}
		catch(Exception exp) {
			if ( log.isEnabledFor( DeltaLogger.DEBUG ) ) {
					log.debug(getLocalCacheFileName(path,CoreUtils.getEnvironment()) + "file not present... trying to load " + getLocalCacheFileName(path) + " for DeltaProperties::" + path);
					log.log(DeltaLogger.ERROR, "Error in loadSectionPropsFromProperties() ",exp);
			}
			// Any failure of the first load leads here, not only a missing file; an IOException
			// from this plain-path load propagates to the caller.
			sectionProps.load(new FileInputStream(getLocalCacheFileName(path)));
		}
	}
	
	public static String getLocalCacheFileName(String path)
	{
		String fileName = path;
		
		return fileName;
	}	
	
	public static String getLocalCacheFileName(String path,String env)
	{
		String fileName = path +"."+ env;
		
		return fileName;
	}	
	
	public String getProperty( String name, String defaultValue )
	{
		// The default is returned when the key is absent, including when no file has loaded.
		return sectionProps.getProperty( name, defaultValue );
	}

	public String getProperty( String name )
	{
		return sectionProps.getProperty( name );
	}

	/**
	 * Getter method
	 * 
	 * @return the properties file path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the properties file path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public Enumeration<Object> elements() {
		return sectionProps.elements();
	}

	public Enumeration<Object> keys() {
		return sectionProps.keys();
	}

	public Enumeration<?> propertyNames() {
		return sectionProps.propertyNames();
	}

	public Collection<Object> values() {
		return sectionProps.values();
	}

	public Set<Map.Entry<Object,Object>> entrySet() {
		return sectionProps.entrySet();
	}
	
	public Set<Object> keySet() {
		return sectionProps.keySet();
	}

	public Set<String> stringPropertyNames() {
		return sectionProps.stringPropertyNames();
	}
}
