/*
 * Works out, once at class load, where and how this server runs, from JVM system properties: its
 * environment tier, data directories, instance port, swim lane, web server name and host airline.
 * The static block must finish before any getter is used, because every getter reads fields that
 * the block fills in. The web and app server domains, the RAD instance port and the host airline
 * name are worked out lazily on their first call and then cached in static fields. The only field
 * that can change after load is the host airline, through its setter.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.AirlineCarriers;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Utility class for properties
 * 
 * 
 */
public class CoreUtils {

	public static final String FILE_SEPARATOR = Constants.FILE_SEPARATOR;
	public static final String USER_INSTALL_ROOT_PROPERTY = "user.install.root";
	public static final String APP_SERVER_NAME_PROPERTY = "AppSrvName";
	public static final String HOST_AIRLINE_PROPERTY = "HostAirline";
	public static final String DATA_DIR_PROPERTY = "data.dir";
	public static final String SWIM_LANE_PROPERTY = "SLcname";
	public static final String DEFAULT_DATA_DIR = FILE_SEPARATOR + "data";
	public static final String INSTANCE_NAME = "InstanceName";

	public static final String ENVIRONMENT_PROPERTY = "Environment";
	public static final String ENVIRONMENT_RAD = "rad";
	public static final String ENVIRONMENT_DEVELOPMENT = "dvl";
	public static final String ENVIRONMENT_INTEGRATION = "int";
	public static final String ENVIRONMENT_QA_TEST = "qat";
	public static final String ENVIRONMENT_STAGE = "stg";
	public static final String ENVIRONMENT_PROD = "prd";
	public static String DELTA_COM = "airline.example";
	public static String DOT_DELTA_COM = "." + DELTA_COM;
	/**
	 * A public mutable set, filled in the static block with the six environment codes.
	 */
	public static HashSet<String> DELTA_ENVS = new HashSet<String>();
	public static String LOCALHOST_SERVER = "localhost:9080";

	private static boolean radEnv = false;
	private static boolean dvlEnv = false;
	private static boolean intEnv = false;
	private static boolean qatEnv = false;
	private static boolean stgEnv = false;
	private static boolean productionEnv = false;

	private static String appServerName = System
			.getProperty(APP_SERVER_NAME_PROPERTY);
	private static String dataDirectory = System
			.getProperty(DATA_DIR_PROPERTY);
	private static String swimLaneName = System
			.getProperty(SWIM_LANE_PROPERTY);
	private static String swimLane = "";
	private static String appServerDomain = null;
	private static String webServerDomain = null;
	private static String webServerName = "";
	private static String environment = System.getProperty(ENVIRONMENT_PROPERTY);
	private static String instanceName = System.getProperty(INSTANCE_NAME);
	private static String INSTANCEPORT = null;
	private static String globalPropertiesDir = null;
	private static String contentDir = null;
	private static String refdataDir = null;
	private static String absuffix = "";
	private static String hostAirline = System
			.getProperty(HOST_AIRLINE_PROPERTY);
	private static String hostAirlineName = null;
	static {

		DELTA_ENVS.add(CoreUtils.ENVIRONMENT_RAD);
		DELTA_ENVS.add(CoreUtils.ENVIRONMENT_DEVELOPMENT);
		DELTA_ENVS.add(CoreUtils.ENVIRONMENT_INTEGRATION);
		DELTA_ENVS.add(CoreUtils.ENVIRONMENT_QA_TEST);
		DELTA_ENVS.add(CoreUtils.ENVIRONMENT_STAGE);
		DELTA_ENVS.add(CoreUtils.ENVIRONMENT_PROD);

		// Every branch below sets exactly one environment flag, so exactly one of the isXxxEnv
		// flags is true after load. An unrecognised value such as "uat" is replaced by "rad".
		if (environment != null && !environment.trim().isEmpty()) {
			environment = environment.toLowerCase();
			if (environment.equalsIgnoreCase(ENVIRONMENT_DEVELOPMENT))
				dvlEnv = true;
			else if (environment.equalsIgnoreCase(ENVIRONMENT_QA_TEST))
				qatEnv = true;
			else if (environment.equalsIgnoreCase(ENVIRONMENT_INTEGRATION))
				intEnv = true;
			else if (environment.equalsIgnoreCase(ENVIRONMENT_STAGE))
				stgEnv = true;
			else if (environment.equalsIgnoreCase(ENVIRONMENT_PROD))
				productionEnv = true;
			else if (environment.equalsIgnoreCase(ENVIRONMENT_RAD))
				radEnv = true;
			else {
				environment = ENVIRONMENT_RAD;
				radEnv = true;
			}

		} else {
			radEnv = true; // If no environment to be taken as RAD environment
			environment = ENVIRONMENT_RAD;
			if (System.getProperty(USER_INSTALL_ROOT_PROPERTY) != null
					&& System.getProperty(USER_INSTALL_ROOT_PROPERTY)
							.toUpperCase().indexOf("C:") >= 0) {
				// an install root on the C: drive also means RAD
				radEnv = true;
				environment = ENVIRONMENT_RAD;
			}
		}

		if (dataDirectory == null || dataDirectory.trim().isEmpty())
			dataDirectory = DEFAULT_DATA_DIR;
		// A missing instance name becomes "" so that getInstanceName never returns null.
		if (instanceName == null || instanceName.trim().isEmpty()) {
			instanceName = "";
		}
		if (instanceName != null && !instanceName.trim().isEmpty()) {
			// The port is the second dash-separated part, and only when there are at least three
			// parts. For example "node-9081-x" gives "9081", while "node-9081" gives no port.
			String nameParts[] = instanceName.split("-");
			if (nameParts != null && nameParts.length > 2) {
				INSTANCEPORT = nameParts[1];
			}
		}

		// If the separator is "/", a data directory of "/data" gives "/data/properties/global",
		// "/data/content" and "/data/refdata/".
		globalPropertiesDir = dataDirectory + Constants.FILE_SEPARATOR
				+ "properties" + Constants.FILE_SEPARATOR + "global";
		contentDir = dataDirectory + Constants.FILE_SEPARATOR + "content";
		refdataDir = dataDirectory + Constants.FILE_SEPARATOR + "refdata"
				+ FILE_SEPARATOR;

		String ab = "";
		// The name needs at least three characters and an "a" for its lane. Otherwise substring
		// throws while the class is initializing. Trace for "qrsta1b": the suffix is "b" and getAB
		// returns "B". The name becomes "qrsta1" and the web name becomes "qrs" plus "tw1", giving
		// "qrstw1". The lane is the text before the last "a", "qrst". The web name then gets the
		// lower-case "b", giving "qrstw1b".
		if (swimLaneName != null) {
			// a trailing "a" or "b" is kept as the A/B suffix
			if (swimLaneName.endsWith("a") || swimLaneName.endsWith("b")) {
				ab = swimLaneName.substring(swimLaneName.length() - 1);
				absuffix = ab.toUpperCase();
				swimLaneName = swimLaneName.substring(0,
						swimLaneName.length() - 1);
			}
			swimLaneName = swimLaneName.trim();
			// web server name: "a" replaced by "w" after the first three characters
			webServerName = swimLaneName.substring(0, 3)
					+ StringUtils.replace(swimLaneName.substring(3), "a", "w");
			swimLane = swimLaneName.substring(0,
					swimLaneName.lastIndexOf("a"));
			webServerName = webServerName + ab;
		} else {
			if (isRadEnv()) {
				swimLaneName = ENVIRONMENT_RAD;
				swimLane = swimLaneName;
				webServerName = LOCALHOST_SERVER;
			} else {
				swimLaneName = "";
			}

		}
		if (hostAirline == null)
			hostAirline = "DL";
		
		
	}

	public static boolean isRadEnv() {
		return radEnv;
	}

	/**
	 * The cached hostAirlineName is not cleared here, so a name that was already looked up stays
	 * for the old code.
	 */
	public static  void setHostAirline(String hostAirline) {
		CoreUtils.hostAirline = hostAirline;
	}


	/**
	 * The request is ignored; the result is simply the RAD flag.
	 */
	@Deprecated
	public static boolean isDevEnv(HttpServletRequest request) {
		return isRadEnv();
	}

	/**
	 * @return the dvlEnv
	 */
	public static boolean isDvlEnv() {
		return dvlEnv;
	}

	public static boolean isDvlRadEnv() {
		return isDvlEnv() || isRadEnv();
	}

	public static boolean isDvlQatEnv() {
		return isDvlEnv() || isQATEnv();
	}

	public static boolean isStgIntEnv() {
		return isStgEnv() || isIntEnv();
	}

	/**
	 * @return the intEnv
	 */
	public static boolean isIntEnv() {
		return intEnv;
	}

	/**
	 * @return the qatEnv
	 */
	public static boolean isQATEnv() {
		return qatEnv;
	}

	/**
	 * @return the stgEnv
	 */
	public static boolean isStgEnv() {
		return stgEnv;
	}

	/**
	 * @return the productionEnv
	 */
	public static boolean isProductionEnv() {
		return productionEnv;
	}

	public static String getEnvironment() {
		return environment;
	}

	/**
	 * A port parsed from the instance name wins. Only in RAD with no parsed port is it read from
	 * the "localhost.port" global property and cached. In any other environment without a port,
	 * the result is null.
	 */
	public static String getInstancePort() {
		if (INSTANCEPORT == null && isRadEnv())
			INSTANCEPORT = GlobalProperties.get("localhost.port");
		return INSTANCEPORT;
	}

	/**
	 * @return the appServerName
	 */
	public static String getAppServerName() {
		return appServerName;
	}

	/**
	 * Stays null while the web server name is empty. Once built, it is cached: localhost in RAD,
	 * otherwise the web server name plus the domain suffix held by RequestUtils.
	 */
	public static String getWebServerDomain() {
		if (webServerDomain == null
				&& (webServerName != null && !webServerName.isEmpty())) {
			if (isRadEnv()) {
				webServerDomain = LOCALHOST_SERVER;
			} else {
				webServerDomain = webServerName + RequestUtils.DOT_DELTA_COM;
			}
		}

		return webServerDomain;
	}

	public static String getWebServerName() {
		return webServerName;
	}

	public static String getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * @return the logs directory
	 */
	public static String getLogsDirectory() {
		// Unlike the other directories, this path is built with literal "/" characters rather than
		// the configured separator.
		return dataDirectory + "/was/i1/logs/";
	}

	/**
	 * @return String
	 */
	public static String getRefdataDirectory() {
		return refdataDir;
	}

	public static String getGlobalPropertiesDirectory() {
		return globalPropertiesDir;
	}

	public static String getContentDirectory() {
		return contentDir;
	}

	public static String getInstanceName() {
		return instanceName;
	}

	/**
	 * @return the swimLaneName
	 */
	public static String getSwimLaneName() {
		return swimLaneName;
	}

	/**
	 * Built from the full swim lane name (before the "a" is stripped), not from getSwimLane, and
	 * cached after the first non-empty result.
	 */
	public static String getAppServerDomain() {
		if (appServerDomain == null
				&& (swimLaneName != null && !swimLaneName.isEmpty())) {
			if (isRadEnv()) {
				appServerDomain = LOCALHOST_SERVER;
			} else {
				appServerDomain = swimLaneName + RequestUtils.DOT_DELTA_COM;
			}
		}

		return appServerDomain;
	}

	public static String getHostAirline() {
		return hostAirline;
	}

	/**
	 * Only a non-null name is cached. If the lookup throws or returns null, the field stays null
	 * and the lookup runs again on the next call.
	 */
	public static String getHostAirlineName() {
		if (hostAirlineName == null) {
			try {
				hostAirlineName = AirlineCarriers.getAirlineName(hostAirline);
			} catch (Exception e) {
				hostAirlineName = null;
			}
		}
		return hostAirlineName;
	}

	
	/**
	 * @return the swimLane
	 */
	public static String getSwimLane() {
		return swimLane;
	}

	/**
	 * @return the absuffix
	 */
	public static String getAB() {
		return absuffix;
	}
}
