package com.cynorix.commons.refdata.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.refdata.objects.RefdataObject;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;
import com.cynorix.commons.util.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServletResponse;

/**
 * Utility class that provides methods to cache Refdata objects in the local file system
 * and refresh the objects from refdata web service
 */
public class RefdataUtil {

	private static final DeltaLogger log = new DeltaLogger(RefdataUtil.class.getName());
	public static String REFDATA_URL_PROPERTY = "refdataURL";
	public static String REFDATA_FILE_CACHE_DIR_PROPERTY = "refdataCacheDirectory";
	public static String REFDATA_FILE_CACHE__DEFAULT_DIR = "/data/refdata";
	public static String PROPERTIES_CACHE_DIR_SUFFIX = "properties";
	public static String XML_FILE_EXTENSION = ".xml";
	public static String PROPERTIES_FILE_EXTENSION = ".properties";

	public static String DOT = ".";
	public static String SLASH = "/";
	
	private static final String APP_NAME = "refdata";

	protected static String refdataCacheDirectory;
	protected static String refdataUrl;

	static {
		refdataCacheDirectory = CoreUtils.getRefdataDirectory();
		if ((refdataCacheDirectory == null) || refdataCacheDirectory.trim().isEmpty()) {
			refdataCacheDirectory = REFDATA_FILE_CACHE__DEFAULT_DIR + SLASH;
		}
		if (CoreUtils.isDvlRadEnv() && getRefdataUrl() != null) {
			refdataUrl = getRefdataUrl(); 
		}else {
			refdataUrl = "http://"+CoreUtils.getAppServerDomain() + ":" + getRefdataPort();
		}
		refdataUrl = URLUtils.update(refdataUrl);
	}
	
	/** Constructs a local cache FileName where the serialized objects are stored.
	 * @param cacheFileName
	 * @return
	 */
	public static String getLocalCacheFileName(String cacheFileName) {
		// Simple concatenation, so the cache directory must end with a separator. For example,
		// "/data/refdata/" + "cities" gives "/data/refdata/cities.xml".
		return getRefdataCacheDirectory() + cacheFileName + XML_FILE_EXTENSION;
	}

	/** Does nothing.
	 */
	public static void refreshFromSource() {
	}

	
	/** This method deserializes a refdata object from the local cache
	 * directory by reading the corresponding xml file.
	 * @param localCacheFileName Corresponds to the local cache file name 
	 * @throws IOException
	 */
	public static void refreshFromLocalCache(String localCacheFileName) throws IOException {
		// Locks on the String object passed in. Callers share the lock only if they pass the same
		// instance, such as an interned literal.
		synchronized(localCacheFileName) {
			ObjectUtil.receiveObject(localCacheFileName);
		}
	}

	/** This method updates a serialized refdata object on the local cache
	 * directory by writing onto the corresponding xml file.
	 * @param localCacheFileName Corresponds to the local cache file name 
	 * @throws IOException
	 */
	public static void updateLocalCache(String localCacheFileName, RefdataObject instance) throws IOException {
		ObjectUtil.sendObject(localCacheFileName, instance);
	}
	
	public static String getRefdataCacheDirectory() {
		return refdataCacheDirectory;
	}
	
	
	public static InputStream getRefdataInputStream(String collection, 
			String subCollection) throws IOException {
		return getRefdataInputStream(collection, subCollection, false);
	}
	
	
	/**
 	 * This method generates a webservice http URL request 
 	 * and returns input stream
	 * @param collection
	 * @param subCollection
	 * @param reload
	 * @return
	 */
	public static InputStream getRefdataInputStream(String collection, 
			String subCollection, boolean reload) throws IOException {

		// Builds <base>/refdata/<collection>[/<subCollection>][?reload=y]. A null or empty
		// subCollection adds nothing.
		String refurl = refdataUrl + SLASH + APP_NAME + SLASH + collection;
		if ((subCollection != null) &&
			(!subCollection.equalsIgnoreCase(""))) {
			refurl = refurl + SLASH + subCollection;
		}
		if (reload) {
			refurl = refurl + "?reload=y";
		}
		URL url = new URL(refurl);
        log.warn("RefDataUtil: making refdata call to: " + url);

        
		URLConnection urlConnection = url.openConnection();
		return urlConnection.getInputStream();
	}	
	
	/** close an input stream
	 * @param inputStrm
	 */
	public static void closeInputStream(InputStream inputStrm) {
		try {
			if (inputStrm != null) {
				inputStrm.close();
			}
		} catch (IOException ioExcp) {
			log.log(DeltaLogger.ERROR, "Error closing InputStream ", ioExcp);
		}
	}
	
	/**
	 * An empty refdata.port property is treated as unset, and the port is then taken from the
	 * environment.
	 */
	public static String getRefdataPort() {
		String serverPort = null;
		serverPort = GlobalProperties.get("refdata.port");
		if(serverPort == null || serverPort.isEmpty()) {
			serverPort = setRefdataPort();
		}
		return serverPort;
	}	

	public static String getRefdataUrl() {
		String refdataUrlInProp = null;
		refdataUrlInProp = GlobalProperties.get("refdataUrl");
		return refdataUrlInProp;
	}	
			
	public static OutputStream getOutStream(HttpServletResponse response) throws IOException {
		return response.getOutputStream();
	}

	/**
	 * Returns null when no known environment matches.
	 */
	public static String setRefdataPort() {
		String serverPort = null;
		if (CoreUtils.isDvlRadEnv()) { 
			serverPort = "21183";
		} else if (CoreUtils.isQATEnv()) { 
			serverPort = "19183";
		} else if (CoreUtils.isStgIntEnv() || CoreUtils.isProductionEnv()) {
			serverPort = "17183";
		}
		return serverPort;
	}	
	
}
