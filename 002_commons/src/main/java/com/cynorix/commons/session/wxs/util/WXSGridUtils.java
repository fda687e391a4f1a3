/*
 * Wraps a WebSphere eXtreme Scale client connection so that callers can insert, overwrite, update,
 * read and remove objects by map name and key. A static initializer runs only when CacheUtils
 * reports the grid as active. It reads the cluster endpoint and a maximum time-to-live from
 * GlobalProperties and connects once, and later grid lookups reuse that shared manager and cluster
 * context. Each data method resolves the map's grid through CacheUtils and opens a new Session. It
 * then fetches the map, optionally applying a checked TTL, performs one operation and closes the
 * session in finally. Failures are logged and turned into null or pass-through return values
 * rather than thrown.
 */
package com.cynorix.commons.session.wxs.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;
import com.cynorix.commons.util.StringUtils;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.NoActiveTransactionException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TransactionAlreadyActiveException;
import com.ibm.websphere.objectgrid.TransactionException;
import com.ibm.websphere.objectgrid.UndefinedMapException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WXSGridUtils {
	private static DeltaLogger logger = new DeltaLogger(WXSGridUtils.class.getName());

	private static final String XML_EXTENSION = ".xml";
	/**
	 * Set to true by the static initializer when CoreUtils.isDvlRadEnv() returns true; otherwise
	 * it keeps its false default.
	 */
	protected static boolean logEnabled = false;
	public static final String WXS_CLUSTER_END_POINT_PROPERTY = "wxs.cep";
	public static final String MAX_TTL_VALUE_PROPERTY = "wxs.max.ttl.value";
	/**
	 * Trimmed value of wxs.cep; stays null when the property is missing or empty, and the connect
	 * call below is still made with that null.
	 */
	private static String connectString = null;
	/**
	 * Grid handles keyed by grid name, filled lazily on first lookup of each name and never
	 * cleared.
	 */
	private static HashMap<String, ObjectGrid> objectGrids = new HashMap<String, ObjectGrid>();
	/**
	 * Both set only by the static initializer; they stay null if the grid is inactive or the
	 * factory call fails.
	 */
	private static ClientClusterContext ccContext = null;
	private static ObjectGridManager ogManager = null;
	/**
	 * Becomes true only after connect returns without throwing.
	 */
	private static boolean isInitialized = false;
	/**
	 * Upper bound applied by getMap to requested TTLs: the parsed property, or 10800 when the
	 * property is absent or not an integer; stays null when the grid is inactive.
	 */
	private static Integer MAX_TTL_VALUE = null;

	static {
		// When the grid is inactive the whole block is skipped, leaving every field above at its
		// default.
		if (CacheUtils.isObjectGridActive()) {
			// The emptiness check runs before trim, so a value made only of whitespace passes and
			// trims to an empty connect string.
			if (GlobalProperties.get(WXS_CLUSTER_END_POINT_PROPERTY) != null && !GlobalProperties.get(WXS_CLUSTER_END_POINT_PROPERTY).isEmpty()) {
				connectString = GlobalProperties.get(WXS_CLUSTER_END_POINT_PROPERTY).trim();
			}

			if (GlobalProperties.get(MAX_TTL_VALUE_PROPERTY) != null && !GlobalProperties.get(MAX_TTL_VALUE_PROPERTY).isEmpty()) {
				try {
					// For example "3600" gives 3600, while "3h" throws NumberFormatException and
					// falls into the default below.
					MAX_TTL_VALUE = new Integer(GlobalProperties.get(MAX_TTL_VALUE_PROPERTY));
				} catch (Exception ex) {
					MAX_TTL_VALUE = new Integer(10800);// default value, if
														// defined value is
														// not valid parse-able
														// integer value
					logger.warn("Invalid value read from global props for " + MAX_TTL_VALUE_PROPERTY + " :value =" + GlobalProperties.get(MAX_TTL_VALUE_PROPERTY));
				}
			} else {
				MAX_TTL_VALUE = new Integer(10800);// default value, if the
													// property is not
													// defined
			}

			// A missing endpoint is only logged; the connect attempt below still runs.
			if (connectString == null) {
				logger.error("wxs.cep property not found in global properties");
			}
			if (CoreUtils.isDvlRadEnv()) {
				logEnabled = true;
			}

			// Any exception from the factory or connect is logged as FATAL and leaves
			// isInitialized false, so the class still loads.
			try {
				ogManager = ObjectGridManagerFactory.getObjectGridManager();
				ccContext = ogManager.connect(connectString, null, null);
				isInitialized = true;
			} catch (Exception e) {
				logger.log(DeltaLogger.FATAL, "Error initializing xtremescale object grid!!!", e);
			}
		}
	}

	/**
	 * Returns null when the grid is inactive or gridName is null. Otherwise the first lookup for a
	 * name asks the manager using the shared context and caches the answer. If the connection
	 * failed, ogManager is null and this call throws NullPointerException to the caller.
	 */
	public static ObjectGrid getObjectGridForGridName(String gridName) throws Exception {
		if (!CacheUtils.isObjectGridActive())
			return null;

		ObjectGrid og = null;
		if (gridName != null) {
			og = objectGrids.get(gridName);
			if (og == null) {
				// A null result is stored too, so that name is looked up again on the next call.
				og = ogManager.getObjectGrid(ccContext, gridName);
				objectGrids.put(gridName, og);
			}
		}
		return og;
	}

	/**
	 * The mapping from map name to grid name is left to CacheUtils; a null grid name produces a
	 * null grid here.
	 */
	public static ObjectGrid getObjectGrid(String mapName) throws Exception {
		String gridName = CacheUtils.getObjectGridName(mapName);
		return getObjectGridForGridName(gridName);
	}

	/**
	 * Passing a null TTL leaves the map's existing time-to-live untouched.
	 */
	public static ObjectMap getMap(Session session, String mapName) throws Exception {
		return getMap(session, mapName, null);
	}

	/**
	 * Returns null when the grid is inactive or session is null. A null TTL is ignored. Zero, or
	 * anything above MAX_TTL_VALUE, is refused with a warning unless the map is "RefdataMap". Any
	 * other value is applied to the map. For example, with a maximum of 10800, a request of 20000
	 * leaves another map's TTL unchanged, but RefdataMap gets 20000. Negative values are not
	 * checked here.
	 */
	public static ObjectMap getMap(Session session, String mapName, Integer timeToLive) throws Exception {
		if (CacheUtils.isObjectGridActive()) {
			if (session != null) {
				ObjectMap map = session.getMap(mapName);
				if (timeToLive != null) {
					if (timeToLive.intValue() == 0 && !mapName.equals("RefdataMap")) {
						logger.warn("Invalid ttl value: Cannot set timeToLive value of 0 for mapName :" + mapName);
						// Clearing the local copy only affects logging; the map is still returned,
						// just without a TTL change.
						timeToLive = null;
					} else if (timeToLive.intValue() > MAX_TTL_VALUE.intValue() && !mapName.equals("RefdataMap")) {
						logger.warn("Invalid ttl value, exceeds max ttl value set in global props: Cannot set timeToLive value :" + timeToLive + " for mapName :" + mapName);
						timeToLive = null;
					} else {
						map.setTimeToLive(timeToLive);
					}
				}
				return map;
			}
		}
		return null;
	}


	public static String insertObjectToGrid(String mapName, String cacheKey, Object obj) {
		return insertObjectToGrid(mapName, cacheKey, obj, null);
	}

	/**
	 * Returns cacheKey after a successful insert. It returns null when the grid is inactive, the
	 * map is missing or any exception occurs. When the key or map name is null or empty, it warns
	 * and hands back cacheKey unchanged.
	 */
	public static String insertObjectToGrid(String mapName, String cacheKey, Object obj, Integer timeToLive) {
		if (!CacheUtils.isObjectGridActive())
			return null;
		if (!(StringUtils.isNullStringorEmpty(cacheKey)) && !(StringUtils.isNullStringorEmpty(mapName))) {
			String savedCacheKey = null;
			Session session = null;
			try {
				// If getObjectGrid returns null, getSession throws NullPointerException, which the
				// generic handler below logs, and the method returns null.
				ObjectGrid grid = getObjectGrid(mapName);
				session = grid.getSession();
				ObjectMap map = getMap(session, mapName, timeToLive);

				if (map == null) {
					logger.error(mapName + " Object map not found: SAVE FAILED for cacheKey=" + cacheKey);
					return null;
				}

				map.insert(cacheKey, obj);

				// Assigned only after insert returns, so any exception leaves the null return
				// value in place.
				savedCacheKey = cacheKey;

				// The level check avoids building the message string when debug logging is off.
				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "insertObjectToGrid: cacheKey=" + cacheKey + " and MapName = " + mapName + " and time to Live=" + timeToLive);
			} catch (ObjectGridException oge) {
				logger.log("Object Grid Exception encountered while retreiving data against key:" + cacheKey + ": mapName: " + mapName, oge);
			} catch (FileNotFoundException fne) {
				logger.log("File Not Found Exception encountered while retreiving data against key:" + cacheKey + ": mapName: " + mapName, fne);
			} catch (URISyntaxException urise) {
				logger.log("URI Syntax Exception encountered while retreiving data against key:" + cacheKey + ": mapName: " + mapName, urise);
			} catch (IOException ioe) {
				logger.log("URI Syntax Exception encountered while retreiving data against key:" + cacheKey + ": mapName: " + mapName, ioe);
			} catch (Exception objInsrtExcp) {
				logger.log("URI Syntax Exception encountered while retreiving data against key:" + cacheKey + ": mapName: " + mapName, objInsrtExcp);
			} finally {
				// The finally block also runs on the early return for a missing map, so the
				// session is closed on every path once it has been opened.
				if (session != null)
					session.close();
			}

			return savedCacheKey;
		} else {
			logger.warn("NULL values found in saveObjectToGrid. :cacheKey=" + cacheKey + " :mapName=" + mapName);
			return cacheKey;
		}
	}

	public static String saveObjectInGrid(String mapName, String cacheKey, Object obj) {
		return saveObjectInGrid(mapName, cacheKey, obj, null);
	}

	/**
	 * Overwrites inside an explicit transaction. getForUpdate locks the entry before put, so
	 * concurrent writers of the same key take turns. It returns cacheKey on every path except an
	 * inactive grid, including failures, so callers cannot tell from the result whether the write
	 * happened.
	 */
	public static String saveObjectInGrid(String mapName, String cacheKey, Object obj, Integer timeToLive) {
		if (!CacheUtils.isObjectGridActive())
			return null;
		if (!(StringUtils.isNullStringorEmpty(cacheKey)) && !(StringUtils.isNullStringorEmpty(mapName))) {
			Session session = null;

			try {
				ObjectGrid grid = getObjectGrid(mapName);

				session = grid.getSession();
				ObjectMap map = getMap(session, mapName, timeToLive);
				// The transaction starts after getMap, so the TTL change is made before the
				// transaction begins. A null map here fails at getForUpdate with an exception that
				// is logged below.
				session.begin();
				// lock the entry before overwriting it
				map.getForUpdate(cacheKey);
				map.put(cacheKey, obj);
				// Commit is reached only when both the lock and the put succeeded.
				session.commit();

				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "saveObjectInGrid: cacheKey=" + cacheKey + ": mapName=" + mapName + " :obj=" + obj);
			} catch (TransactionAlreadyActiveException e) {
				logger.log("xception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName + ": mapName: " + mapName, e);
			} catch (TransactionException e) {
				logger.log("Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, e);
			} catch (ObjectGridException oge) {
				logger.log("Object Grid Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, oge);
			} catch (Exception e) {
				logger.log("Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, e);
			} finally {
				if (session != null) {
					// If anything failed between begin and commit, the transaction is still open.
					// Rolling it back releases the getForUpdate lock before close. Rollback errors
					// are only logged.
					if (session.isTransactionActive()) {
						try {
							session.rollback();
						} catch (NoActiveTransactionException e) {
							logger.log("Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, e);
						} catch (TransactionException e) {
							logger.log(" Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, e);
						}
					}
					session.close();
				}
			}

			return cacheKey;
		} else {
			logger.warn("NULL values found in saveObjectInGrid. :cacheKey=" + cacheKey + ": mapName: " + mapName + " :mapName=" + mapName);
			return cacheKey;
		}
	}

	/**
	 * Updates an existing entry without a TTL change or an explicit transaction. It returns
	 * cacheKey on success and null on failure or a missing map. On null or empty inputs it warns
	 * and hands back cacheKey unchanged.
	 */
	public static String updateObjectInGrid(String mapName, String cacheKey, Object obj) {
		if (!CacheUtils.isObjectGridActive())
			return null;
		if (!(StringUtils.isNullStringorEmpty(cacheKey)) && !(StringUtils.isNullStringorEmpty(mapName))) {
			String savedCacheKey = null;
			Session session = null;
			try {
				ObjectGrid grid = getObjectGrid(mapName);
				session = grid.getSession();
				ObjectMap map = getMap(session, mapName);
				if (map == null) {
					logger.error(mapName + " Object map not found: UPDATE FAILED for cacheKey=" + cacheKey + ": mapName: " + mapName);
					return null;
				}
				map.update(cacheKey, obj);
				savedCacheKey = cacheKey;
				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "updateObjectInGrid: cacheKey=" + cacheKey + ": mapName=" + mapName + " :obj=" + obj);
			} catch (ObjectGridException oge) {
				logger.log("Object Grid Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, oge);
			} catch (FileNotFoundException fne) {
				logger.log("File Not Found Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, fne);
			} catch (URISyntaxException urise) {
				logger.log("URI Syntax Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, urise);
			} catch (IOException ioe) {
				logger.log("URI Syntax Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, ioe);
			} catch (Exception objUpdtExcp) {
				logger.log("URI Syntax Exception encountered while updating data against key:" + cacheKey + ": mapName: " + mapName, objUpdtExcp);
			} finally {
				if (session != null)
					session.close();
			}
			return savedCacheKey;
		} else {
			logger.warn("NULL values found in updateObjectInGrid. :cacheKey=" + cacheKey + ": mapName: " + mapName + " :mapName=" + mapName);
			return cacheKey;
		}
	}

	/**
	 * Removes the key without returning anything; a missing map, any exception and null or empty
	 * inputs are only logged.
	 */
	public static void removeObjectFromGrid(String mapName, String cacheKey) {
		if (!CacheUtils.isObjectGridActive())
			return;
		if (!(StringUtils.isNullStringorEmpty(cacheKey)) && !(StringUtils.isNullStringorEmpty(mapName))) {
			Session session = null;
			try {
				ObjectGrid grid = getObjectGrid(mapName);
				session = grid.getSession();
				ObjectMap map = getMap(session, mapName);
				if (map == null) {
					logger.error(mapName + " Object map not found: REMOVE FAILED for cacheKey=" + cacheKey + ": mapName: " + mapName);
					return;
				}

				map.remove(cacheKey);

				if (logger.isEnabledFor(DeltaLogger.DEBUG))
					logger.log(DeltaLogger.DEBUG, "removeObjectFromGrid: cacheKey=" + cacheKey + ": mapName=" + mapName);
			} catch (UndefinedMapException undfnMapExcp) {
				logger.log("Undefined Map Exception encountered while removing object against the key: " + cacheKey + ": mapName: " + mapName, undfnMapExcp);
			} catch (ObjectGridException objGridExcp) {
				logger.log("Object Grid Exception encountered while removing object against the key: " + cacheKey + ": mapName: " + mapName, objGridExcp);
			} catch (URISyntaxException uriSyntaxExcp) {
				logger.log("URI Syntax Exception encountered while removing object against the key: " + cacheKey + ": mapName: " + mapName, uriSyntaxExcp);
			} catch (IOException objRetvErr) {
				logger.log("URI Syntax Exception encountered while removing object against the key: " + cacheKey + ": mapName: " + mapName, objRetvErr);
			} catch (Exception objRemvExcp) {
				logger.log("URI Syntax Exception encountered while removing object against the key: " + cacheKey + ": mapName: " + mapName, objRemvExcp);
			} finally {
				if (session != null)
					session.close();
			}
		} else {
			logger.warn("NULL values found in removeObjectFromGrid. :cacheKey=" + cacheKey + ": mapName: " + mapName + ": mapName: " + mapName + " :mapName=" + mapName);
		}
	}

	/**
	 * Returns the stored value, or null when the grid is inactive, the key is absent, the map is
	 * missing, an exception occurs or an input is null or empty. A null result therefore does not
	 * tell absence from failure.
	 */
	public static Object getObjectFromGrid(String mapName, String cacheKey) {
		if (!CacheUtils.isObjectGridActive())
			return null;
		Object obj = null;
		if (!(StringUtils.isNullStringorEmpty(cacheKey)) && !(StringUtils.isNullStringorEmpty(mapName))) {
			Session session = null;
			try {
				ObjectGrid grid = getObjectGrid(mapName);
				session = grid.getSession();
				ObjectMap map = getMap(session, mapName);
				if (map == null) {
					logger.error(mapName + " Object map not found: REMOVE FAILED for cacheKey=" + cacheKey + ": mapName: " + mapName);
					return null;
				}
				obj = map.get(cacheKey);

				if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
					logger.log(DeltaLogger.DEBUG, "getObjectFromGrid: cacheKey=" + cacheKey + ": mapName=" + mapName + " :obj=" + obj);
				}
			} catch (UndefinedMapException undfnMapExcp) {
				logger.log("Undefined Map Exception encountered while retrieving object against the key: " + cacheKey + ": mapName: " + mapName, undfnMapExcp);
			} catch (ObjectGridException objGridExcp) {
				logger.log("Object Grid Exception encountered while retrieving object against the key: " + cacheKey + ": mapName: " + mapName, objGridExcp);
			} catch (URISyntaxException uriSyntaxExcp) {
				logger.log("URI Syntax Exception encountered while retrieving object against the key: " + cacheKey + ": mapName: " + mapName, uriSyntaxExcp);
			} catch (IOException objRetvErr) {
				logger.log("URI Syntax Exception encountered while retrieving object against the key: " + cacheKey + ": mapName: " + mapName, objRetvErr);
			} catch (Exception objRetvFrmGridErr) {
				logger.log("URI Syntax Exception encountered while retrieving object against the key: " + cacheKey + ": mapName: " + mapName, objRetvFrmGridErr);
			} finally {
				if (session != null)
					session.close();
			}

			return obj;
		} else {
			logger.warn("NULL values found in getObjectFromGrid. :cacheKey=" + cacheKey + ": mapName: " + mapName + ": mapName: " + mapName);
			return null;
		}
	}

	/**
	 * Serializes obj to "<name>.xml" in the working directory via ObjectUtil.sendObject, reads
	 * that file back as an XML string and deletes it. Two calls with the same name use the same
	 * file path.
	 */
	private static String getSerializeObject(Object obj, String name) throws IOException {
		String fileName = null;
		File xmlEncodFile = null;
		String strObj = null;

		fileName = name + XML_EXTENSION;
		ObjectUtil.sendObject(fileName, obj);
		strObj = convertXMLFileToString(fileName);

		xmlEncodFile = new File(fileName);
		if (xmlEncodFile.exists()) {
			xmlEncodFile.delete();
		}

		return strObj;
	}

	/**
	 * Inverse of getSerializeObject: writes value to "<name>.xml", rebuilds the object with
	 * ObjectUtil.receiveObject, then deletes the file.
	 */
	private static Object getDeserializeObject(String name, String value) throws IOException {
		String fileName = null;
		File xmlEncodFile = null;
		Object obj = null;

		fileName = name + XML_EXTENSION;
		convertStringToXMLFile(fileName, value);
		obj = ObjectUtil.receiveObject(fileName);

		xmlEncodFile = new File(fileName);
		if (xmlEncodFile.exists()) {
			xmlEncodFile.delete();
		}

		return obj;
	}

	/**
	 * Parses the file into a DOM and serializes it with an identity Transformer into a
	 * StringWriter, yielding the file's XML as a string. Exceptions are logged, not thrown.
	 */
	private static String convertXMLFileToString(String xmlFileName) {
		StringWriter stringWriter = null;
		DocumentBuilderFactory documentBuilderFactory = null;
		Document doc = null;
		Transformer transformer = null;

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// This parser feature makes parse reject any document that contains a DOCTYPE
			// declaration.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = documentBuilderFactory.newDocumentBuilder().parse(new FileInputStream(new File(xmlFileName)));
			stringWriter = new StringWriter();
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));
		} catch (Exception e) {
			logger.log(e.getMessage(), e);
		}

		return stringWriter.toString();
	}

	/**
	 * Parses xmlString into a DOM and writes it to xmlFileName through an identity Transformer.
	 * The same DOCTYPE ban applies, and any exception is logged, so the file may not be written.
	 */
	private static void convertStringToXMLFile(String xmlFileName, String xmlString) {
		DocumentBuilderFactory documentBuilderFactory = null;
		Document document = null;
		DocumentBuilder documentBuilder = null;
		Transformer transformer = null;

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(new File(xmlFileName)));
		} catch (Exception e) {
			logger.log(e.getMessage(), e);
		}
	}
		

	/**
	 * Reports whether the startup connection succeeded. The warning is logged only when the grid
	 * is active yet the connection failed, so inactive setups stay quiet.
	 */
	public static final boolean isInitialized() {
		if (!isInitialized && CacheUtils.isObjectGridActive()) {
			logger.warn("WXSGridUtils is not initialized!!!");
		}
		return isInitialized;
	}
}
