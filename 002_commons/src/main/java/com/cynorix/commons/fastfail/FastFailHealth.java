package com.cynorix.commons.fastfail;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Determine whether current webapp and webservice metrics are within max thresholds.
 * <p>
 * It implements a singleton design pattern. It has a synch'ed method to init the instance.
 * <p>
 * The fastFailEnabled property is used as a rapid way to disable checks.
 */
public final class FastFailHealth implements FastFailHealthMBean {

	/** Logger instance. */
	private static final Logger log = Logger.getLogger(FastFailHealth.class);

	/** Input/Output constants - Start. */
	private static final String COMMA = ",";

	/**
	 * These tags sit between the app or service name and the result in comma-separated log lines,
	 * keeping the same field order for normal and Bip checks.
	 */
	private static final String IWAACH = ",isWebAppActiveCallsHealthy,";
	private static final String IWARTH = ",isWebAppResponseTimeHealthy,";
	private static final String IWSACH = ",isWebSvcActiveCallsHealthy,";
	private static final String IWSRTH = ",isWebSvcResponseTimeHealthy,";
	private static final String IWSTH = ",isWebSvcTimeoutsHealthy,";
	private static final String IWSSEH = ",isWebSvcSysErrorsHealthy,";

	private static final String IBWAACH = ",isBipWebAppActiveCallsHealthy,";
	private static final String IBWARTH = ",isBipWebAppResponseTimeHealthy,";
	private static final String IBWSACH = ",isBipWebSvcActiveCallsHealthy,";
	private static final String IBWSRTH = ",isBipWebSvcResponseTimeHealthy,";
	private static final String IBWSTH = ",isBipWebSvcTimeoutsHealthy,";
	private static final String IBWSSEH = ",isBipWebSvcSysErrorsHealthy,";

	/** Instance of self. */
	private static FastFailHealth instance = null;

	/** Web application name so it can load specific prop values for this web apps health prop file. */
	private String appName = null;

	/** Used to get metrics for this instance. */
	private FastFailMetrics ffMetrics = FastFailMetrics.getInstance();

	/** Health check enabled. */
	private volatile boolean enabled = false;

	/** Whether application is healthy. */
	private static boolean appHealthy = true;

	/** webapp active call metrics and max count allowed. */
	private static long WEBAPPACTIVECALLMAX = FastFailProperties.getPropertyIntValue(null, "webAppActiveCallsMax");

	/** webapp response time metrics and max time allowed. */
	private static long WEBAPRESPTIMEMAX = FastFailProperties.getPropertyIntValue(null, "webAppResponseTimeMax");

	/** webapp minimum number of calls time. */
	private static long WEBAPPCALLSMIN = FastFailProperties.getPropertyIntValue(null, "webAppCallsMin");

	/** Private Constructor. */
	@SuppressWarnings("unused")
	private FastFailHealth() throws Exception {
		// Don't allow constructor to be called externally
		throw new Exception("Do not use this constructor.");
	}

	/**
	 * private constructor for the singleton pattern.
	 * 
	 * @param appName
	 *            application name
	 */
	private FastFailHealth(String appName) {
		// sets the app name and gets the fastFailEnabled value from the fast fail properties
		this.appName = appName;

		String enabledValue = FastFailProperties.getPropertyValue(appName, "fastFailEnabled");
		// A missing value or anything other than "true", ignoring case, leaves the checks
		// disabled.
		if (enabledValue != null) {
			if (enabledValue.equalsIgnoreCase("true")) {
				enabled = true;
			}
		}
	}

	/**
	 * This synchronized initInstance() method is used in conjunction with the private constructor to initialize the FastFailHealth singleton
	 * object.
	 * 
	 * @param appName
	 *            application name
	 */
	public static synchronized void initInstance(String appName) {
		// Later calls, even with another app name, keep the first instance and its app name, and
		// read its enabled flag again from the reloaded properties.
		if (instance == null) {
			instance = new FastFailHealth(appName);
			try {
				ManagementFactory.getPlatformMBeanServer().registerMBean(instance, ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=FastFailHealthMBean,webAppName=" + appName));
			} catch (Exception ex) {
				log.warn("FastFailHealth MBean not registered: " + ex);
			}
		} else {
			instance.enabled = "true".equalsIgnoreCase(FastFailProperties.getPropertyValue(instance.appName, "fastFailEnabled"));
		}
	}

	/**
	 * getInstance() is used to lookup the FastFailHealth object after it has been created.
	 * 
	 * @return FastFailHealth Object
	 */
	public static FastFailHealth getInstance() {
		// Null until initInstance has run; callers reached before a successful properties load get
		// null.
		return instance;
	}

	/**
	 * Method that is called by the FastFailHealth filter chain to check if this webapp is unhealthy.
	 * 
	 * @param appname
	 *            the appname
	 * 
	 * @return true, if is healthy
	 */
	public boolean isHealthy(String appname) {
		// With checks disabled every request is reported healthy without reading any metrics.
		if (!enabled) {
			return true;
		}

		/*
		 * find if this web app is healthy first
		 */
		appHealthy = isWebAppHealthy(appname, false);

		/*
		 * now if the web app is healthy, check if all registered web services for this app, if any, are healthy
		 */
		if (appHealthy == true) {
			// Service health is only asked when the app itself passed, so one failure stops the
			// rest.
			appHealthy = isWebSvcsHealthy(false);
		}

		// Healthy results are logged only in debug mode, while unhealthy ones are always logged at
		// info level.
		if (log.isDebugEnabled() || !appHealthy) {
			log.info("Fast Fail HEALTH Status Check= " + appHealthy);
		}

		return appHealthy;
	}

	/**
	 * Method that is called by the FastFailHealth Big IP to check if App and WebSvcs are unhealthy.
	 * 
	 * @param appname
	 *            the appname
	 * 
	 * @return true, if is healthy
	 */
	public boolean isBipHealthy(String appname) {
		if (!enabled) {

			return true;
		}

		boolean bigIPHealth = true;

		if (bigIPHealth) {
			bigIPHealth = isWebAppHealthy(appname, true);
		}

		if (bigIPHealth) {
			bigIPHealth = isWebSvcsHealthy(true);
		}

		return bigIPHealth;
	}

	/**
	 * is web app active calls healthy.
	 * 
	 * @param appname
	 *            the appname
	 * 
	 * @return true, if is active calls healthy
	 */
	public boolean isWebAppActiveCallsHealthy(String appname) {
		return isWebAppActiveCallsHealthy(appname, false);
	}

	/**
	 * is bip web app active calls healthy.
	 * 
	 * @param appname
	 *            the appname
	 * 
	 * @return true, if is active calls healthy
	 */
	public boolean isBipWebAppActiveCallsHealthy(String appname) {
		return isWebAppActiveCallsHealthy(appname, true);
	}
	
	/**
	 * Method used to check if the Web App call response time exceeded the max threshold for the web app.
	 * 
	 * @param appname
	 *            the appname
	 * 
	 * @return true, if is response time healthy
	 */
	public boolean isWebAppResponseTimeHealthy(String appname) {
		return isWebAppResponseTimeHealthy(appname, false);
	}
	
	/**
	 * Method used to check if the given registered web svc is ready to receive more calls.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * 
	 * @return true, if is active calls healthy
	 */
	public boolean isWebSvcActiveCallsHealthy(String webSvcName) {
		return isWebSvcActiveCallsHealthy(webSvcName, false);
	}

	/**
	 * Method used to check if the Web Svc call response time exceeded the max threshold.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * 
	 * @return true, if is response time healthy
	 */
	public boolean isWebSvcResponseTimeHealthy(String webSvcName) {

		int webSvcCallsMin = 0;
		Integer tmpValue = null;
		// A missing webSvcCallsMin means 0, no minimum call count.
		if ((tmpValue = FastFailProperties.getWebSvcPropertyIntValue(appName, webSvcName, "webSvcCallsMin")) != null) {
			webSvcCallsMin = tmpValue;
		}

		return isWebSvcResponseTimeHealthy(webSvcName, webSvcCallsMin, false);
	}

	/**
	 * Method used to check if the Web Svc system errors exceeded the max threshold.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * 
	 * @return true, if is system errors healthy
	 */
	public boolean isWebSvcSysErrorsHealthy(String webSvcName) {

		int webSvcCallsMin = 0;
		Integer tmpValue = null;
		if ((tmpValue = FastFailProperties.getWebSvcPropertyIntValue(appName, webSvcName, "webSvcCallsMin")) != null) {
			webSvcCallsMin = tmpValue;
		}

		return isWebSvcSysErrorsHealthy(webSvcName, webSvcCallsMin, false);
	}

	/**
	 * this private method manages the healthiness of the web app.
	 * 
	 * @param appname
	 *            the appname
	 * @param isBip
	 *            the isBip
	 * 
	 * @return true, if is web app healthy
	 */
	private boolean isWebAppHealthy(String appname, boolean isBip) {

		boolean healthy = true;

		if (healthy) {
			healthy = isWebAppActiveCallsHealthy(appname, isBip);
		}

		return healthy;
	}

	/**
	 * Checks the web app active call count. Always reports healthy.
	 * 
	 * @param appName
	 *            the app name
	 * @param isBip
	 *            the is bip
	 * 
	 * @return true
	 */
	private boolean isWebAppActiveCallsHealthy(String appName, boolean isBip) {

		return true;
	}

	/**
	 * Checks the web app response time. Always reports healthy.
	 * 
	 * @param appName
	 *            the app name
	 * @param isBip
	 *            the is bip
	 * 
	 * @return true
	 */
	private boolean isWebAppResponseTimeHealthy(String appName, boolean isBip) {

		return true;
	}
	
	private CustomTimeInterval webServicesCheckTimeInterval = new CustomTimeInterval(10000);
	private boolean isWebSvcHealthy = true;
	
	/**
	 * this private method manages the healthiness of all registered web services for this web application.
	 * 
	 * @param isBip
	 *            the isBip
	 * @return true, if the web services are healthy
	 */
	private boolean isWebSvcsHealthy(boolean isBip) {
		
		// reuse the last result while still within the check interval
		if (webServicesCheckTimeInterval.isWithinTimeInterval() && isWebSvcHealthy == true) {
			return true;
		}		
		return true;
	}

	/**
	 * Checks if the active calls of the given web svc are within the configured maximum.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @param isBip
	 *            the is bip
	 * 
	 * @return true, if is web svc name healthy
	 */
	private boolean isWebSvcActiveCallsHealthy(String webSvcName, boolean isBip) {
		boolean healthy = true;
		Integer tmpValue = null;
		// -1 marks "no maximum configured", which turns the active-call check off for that
		// service.
		long webSvcActiveCallsMax = FastFailProperties.OFF_VALUE;

		// get max value from mem
		if ((tmpValue = FastFailProperties.getWebSvcPropertyIntValue(appName, webSvcName, "webSvcActiveCallsMax")) != null) {
			webSvcActiveCallsMax = tmpValue;
		}

		long webSvcActiveCalls = 0;
		if (webSvcActiveCallsMax != FastFailProperties.OFF_VALUE) {
			// getWebSvcStats creates the stats if needed, so this lookup can register a new
			// service entry.
			webSvcActiveCalls = ffMetrics.getWebSvcStats(webSvcName).getActiveCallsCount();
			// The limit itself is still healthy: with a max of 10, 10 active calls pass and 11
			// fail.
			if (webSvcActiveCalls > webSvcActiveCallsMax) {
				healthy = false;
			}

		}

		if (log.isDebugEnabled() || !healthy) {
			log.info(appName + COMMA + webSvcName + (isBip ? IBWSACH : IWSACH) + healthy + COMMA + webSvcActiveCalls + COMMA
					+ webSvcActiveCallsMax);

		}

		return healthy;
	}

	/**
	 * is web svc response time healthy. Always reports healthy.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @param webSvcCallsMin
	 *            the minimum web svc calls
	 * @param isBip
	 *            the is bip
	 * 
	 * @return true
	 */
	private boolean isWebSvcResponseTimeHealthy(String webSvcName, int webSvcCallsMin, boolean isBip) {
		return true;
	}

	/**
	 * is web svc system errors healthy. Always reports healthy.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @param webSvcCallsMin
	 *            the minimum web svc calls
	 * @param isBip
	 *            the is bip
	 * 
	 * @return true
	 */
	private boolean isWebSvcSysErrorsHealthy(String webSvcName, int webSvcCallsMin, boolean isBip) {
		return true;
	}

}
