/*
 * Keeps a static registry of application names and their filesystem directories, and builds
 * properties and content paths from the data and content directories. init fills the shared
 * applications list and paths map from a servlet context. The getters read those two collections,
 * so getRealPath, getEARPropertiesPath and getAppWCMPath return null until init has registered the
 * name. getPropertiesFilePath combines the computed and registered locations to find the first
 * existing copy of a properties file.
 */
package com.cynorix.commons.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;

public class PathUtil {

	public static final String PROPERTIES_STR=CoreUtils.FILE_SEPARATOR+"properties";
	public static final String EAR_PROPERTIES_PATH="EARPropertiesPath";
	public static final String PROPERTIES_PATH="PropertiesPath";
	public static final String WEBAPP_WCM_PATH="WebappWCMPath";

	public static String EAR_NAME = null;
	public static List<String> applications = new ArrayList<String>();
	/**
	 * Keys are a formatted app name alone, mapping to the real path, or the formatted name plus
	 * EAR_PROPERTIES_PATH, PROPERTIES_PATH or WEBAPP_WCM_PATH. For example, "shop.war" with a
	 * found EAR properties directory is stored under "shopEARPropertiesPath".
	 */
	public static HashMap<String, String> paths = new HashMap<String, String>();


	public static final String EAR_ATTR_KEY="com.ibm.websphere.servlet.enterprise.application.name";
	public static final String WAR_ATTR_KEY="com.ibm.websphere.servlet.application.name";

	public static final String GLOBAL="global";	
	public static final String PROPERTIES="properties";

	private static final String EXTEND="extend";

	/**
	 * Registers the application names and their real, properties and content paths
	 * @param servletContext servlet context of the application
	 * @param alternateAppName additional application name, defaults to the context path
	 */
	public static void init(ServletContext servletContext, String alternateAppName){
		// A null context leaves both collections unchanged.
		if (servletContext == null) {
			return;
		}
		String contextPath="";
		if (servletContext.getContextPath()!=null){
			contextPath=servletContext.getContextPath();
		}

		// If the container does not set these attributes, warname is null. formatAppNameKey then
		// returns null, so the real path is stored under a null key and suffixed keys become
		// strings such as "nullPropertiesPath".
		EAR_NAME = (String) servletContext.getAttribute(EAR_ATTR_KEY);
		String warname=(String)servletContext.getAttribute(WAR_ATTR_KEY);

		if (alternateAppName==null){
			alternateAppName=contextPath;
		}

		// Each call appends three entries with no duplicate check. Context path and alternate name
		// are often equal, so the list can hold repeats.
		applications.add(formatAppNameKey(warname));
		applications.add(formatAppNameKey(contextPath));
		applications.add(formatAppNameKey(alternateAppName));

		String servletpath=servletContext.getRealPath("/");
		paths.put(formatAppNameKey(warname), servletpath);
		paths.put(formatAppNameKey(contextPath), servletpath);
		paths.put(formatAppNameKey(alternateAppName), servletpath);

		// Uses the raw context path, usually with its leading slash, giving
		// realPath/../properties//ctx. The map keys use the formatted name.
		String warPropertiesPath =  servletpath + Constants.FILE_SEPARATOR+".." + PROPERTIES_STR+Constants.FILE_SEPARATOR + contextPath;

		if(FileUtil.exists(warPropertiesPath)){
			//ear path is retrieved off context path
			paths.put(formatAppNameKey(warname)+EAR_PROPERTIES_PATH, warPropertiesPath);
			// This first match is registered under all three names. The war-name and
			// alternate-name checks below then overwrite only their own key, so a directory named
			// after that specific name takes precedence.
			paths.put(formatAppNameKey(contextPath)+EAR_PROPERTIES_PATH, warPropertiesPath);
			paths.put(formatAppNameKey(alternateAppName)+EAR_PROPERTIES_PATH, warPropertiesPath);
		}
		// ear path is retrieved off war name
		warPropertiesPath =  servletpath + Constants.FILE_SEPARATOR+".." + PROPERTIES_STR+Constants.FILE_SEPARATOR + warname;
		if (FileUtil.exists(warPropertiesPath)){
			paths.put(formatAppNameKey(warname)+EAR_PROPERTIES_PATH, warPropertiesPath);
		}
		// ear path is retrieved off passed appName
		warPropertiesPath =  servletpath + Constants.FILE_SEPARATOR+".." + PROPERTIES_STR+Constants.FILE_SEPARATOR + alternateAppName;
		if (FileUtil.exists(warPropertiesPath)){
			paths.put(formatAppNameKey(alternateAppName)+EAR_PROPERTIES_PATH, warPropertiesPath);
		}

		// path from context name
		String propertiesPath=CoreUtils.getDataDirectory()+ Constants.FILE_SEPARATOR + PROPERTIES + Constants.FILE_SEPARATOR + formatAppNameKey(contextPath);
		if(FileUtil.exists(propertiesPath)){			
			paths.put(formatAppNameKey(warname)+PROPERTIES_PATH, propertiesPath);
			paths.put(formatAppNameKey(contextPath)+PROPERTIES_PATH, propertiesPath);
			paths.put(formatAppNameKey(alternateAppName)+PROPERTIES_PATH, propertiesPath);			

		}

		// path from alternate name
		propertiesPath=CoreUtils.getDataDirectory()+ Constants.FILE_SEPARATOR + PROPERTIES  + Constants.FILE_SEPARATOR + formatAppNameKey(alternateAppName);
		if(FileUtil.exists(propertiesPath)){		
			paths.put(formatAppNameKey(alternateAppName)+PROPERTIES_PATH, propertiesPath);			
		}
		
		// path from war name
		propertiesPath=CoreUtils.getDataDirectory()+ Constants.FILE_SEPARATOR + PROPERTIES + Constants.FILE_SEPARATOR + formatAppNameKey(warname);
		if(FileUtil.exists(propertiesPath)){			
			paths.put(formatAppNameKey(warname)+PROPERTIES_PATH, propertiesPath);			
		}
		
		// Web based app path from context name
		String webAppWCMDir=CoreUtils.getContentDirectory()+Constants.FILE_SEPARATOR + contextPath;
		if (FileUtil.exists(webAppWCMDir)){
			paths.put(formatAppNameKey(warname)+WEBAPP_WCM_PATH, webAppWCMDir);
			paths.put(formatAppNameKey(contextPath)+WEBAPP_WCM_PATH, webAppWCMDir);
			paths.put(formatAppNameKey(alternateAppName)+WEBAPP_WCM_PATH, webAppWCMDir);
		}
		// Web based app path from war name
		webAppWCMDir=CoreUtils.getContentDirectory()+Constants.FILE_SEPARATOR + warname;
		if (FileUtil.exists(webAppWCMDir)){
			paths.put(formatAppNameKey(warname)+WEBAPP_WCM_PATH, webAppWCMDir);
		}

		// Web based app path from alternate name
		webAppWCMDir=CoreUtils.getContentDirectory()+Constants.FILE_SEPARATOR + alternateAppName;
		if (FileUtil.exists(webAppWCMDir)){
			paths.put(formatAppNameKey(alternateAppName)+WEBAPP_WCM_PATH, webAppWCMDir);
		}		
	}

	public static final void setContextPath(String contextPath){
		applications.add(formatAppNameKey(contextPath));
	}

	public static final String getEarName(){
		return EAR_NAME;
	}

	public static final String getEARPropertiesPath(String appName){
		return paths.get(formatAppNameKey(appName)+EAR_PROPERTIES_PATH);
	}

	public static final String getPropertiesPath(String appName){
		// Computed directly rather than read from paths, and never checked for existence. The
		// PROPERTIES_PATH entries stored by init are not consulted here.
		return CoreUtils.getDataDirectory()+Constants.FILE_SEPARATOR+PROPERTIES+Constants.FILE_SEPARATOR+formatAppNameKey(appName);
	}

	public static final String getGlobalPropertiesPath(){		
		return getPropertiesPath(GLOBAL);
	}	
	
	public static final String getAppWCMPath(String appName){		
		return paths.get(formatAppNameKey(appName)+WEBAPP_WCM_PATH);
	}		

	public static final String getRealPath(String appName){
		return paths.get(formatAppNameKey(appName));
	}

	public static final String getContentPath(String appname){
		return CoreUtils.getContentDirectory()+Constants.FILE_SEPARATOR+appname;
	}

	public static final String getContentExtendPath(String appname){
		return CoreUtils.getContentDirectory()+Constants.FILE_SEPARATOR + EXTEND + Constants.FILE_SEPARATOR +appname;
	}

	public static final String getContentPropertiesPath(String appname){
		return getContentPropertiesPath()+Constants.FILE_SEPARATOR+appname;
	}

	private static String contentPropertiesPath=null;
	private static final String WAR =".war";

	public static final String getContentPropertiesPath(){
		// Computed once on first use and cached. A later change to the content directory is not
		// picked up.
		if (contentPropertiesPath==null){
			contentPropertiesPath = CoreUtils.getContentDirectory()+PROPERTIES_STR;			
		}
		return contentPropertiesPath;
	}	


	public static List<String> getApplications() {
		return applications;
	}

	public static HashMap<String, String> getPaths() {
		return paths;
	}

	/**
	 * remove "\" and "/" characters and the ".war" suffix
	 * @param key application name
	 * @return formatted key
	 */

	public static String formatAppNameKey(String key){
		// Example: "/shop\\app.war" first loses its slashes, giving "shopapp.war", then the
		// suffix, giving "shopapp". String.replace removes every ".war", so "a.war.war" becomes
		// "a".
		if (key==null){
			return null;
		}
		if (key.indexOf("\\")>-1){
			key= StringUtils.replace(key,"\\","");
		}
		if (key.indexOf("/")>-1){
			key= StringUtils.replace(key,"/","");
		}
		if (key.endsWith(WAR)){
			key= key.replace(WAR, "");
		}
		return key;
	}

	public static String getPropertiesFilePath(String appId,String fileName) {
		// Search order: content properties directory, then data properties directory, then the
		// registered EAR properties path. The first existing file wins.
		StringBuffer filePath = new StringBuffer(getContentPropertiesPath(appId)).append(Constants.FILE_SEPARATOR).append(fileName);
		if (FileUtil.exists(filePath.toString())) {
			return filePath.toString();
		}
		filePath = new StringBuffer(getPropertiesPath(appId)).append(Constants.FILE_SEPARATOR).append(fileName);
		// If the data-directory file is missing and no EAR path is registered, filePath still
		// points at the missing file. The final existence check turns that case into null.
		if (!FileUtil.exists(filePath.toString()) && getEARPropertiesPath(appId) != null) {
			filePath = new StringBuffer(getEARPropertiesPath(appId)).append(Constants.FILE_SEPARATOR).append(fileName);
			if (!FileUtil.exists(filePath.toString())) {
				filePath = null;
			}
		}
		if (filePath == null || !FileUtil.exists(filePath.toString())) {
			return null;
		}
		return filePath.toString();
	}

}
