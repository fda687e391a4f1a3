package com.cynorix.commons.fastfail;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.stats.WebStats;

import java.lang.management.ManagementFactory;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class collects information about the webapp and its registered web svc/s.
 * <p>
 * It implements a Singleton design pattern. It has a synch'ed method to init the instance.
 * 
 */
public final class FastFailMetrics {

	/** Logger instance. */
	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(FastFailMetrics.class);

	/** Singleton instance. */
	private static FastFailMetrics instance = null;

	/** contain's a collection of WebAppStats objects for this instance of the JVM. */
	public HashMap<String, WebStats> webStatsArray = new HashMap<String, WebStats>();

	/** Stats enabled. */
	private static boolean isEnabled = true;
	
	static {
		// Runs when the class loads, so getInstance never returns null once the class is loaded.
		initInstance();
		final String enableStats =  GlobalProperties.get("stats.enabled");
		// Only the exact value "false", ignoring case, turns off JMX registration; the stats are
		// still kept in the map.
		if(enableStats != null && enableStats.equalsIgnoreCase("false")){
			isEnabled = false;
		}
		
	}
	
	/**
	 * Private Constructor. Do not use.
	 * 
	 */
	private FastFailMetrics() {
	}

	/**
	 * This initInstance() method is used in conjunction with the private constructor to initialize the instance object.
	 * <p>
	 * It is safe to call the method multiple times.
	 * 
	 */
	private static synchronized void initInstance() {
		// called from the static initializer
		if (instance == null) {
			instance = new FastFailMetrics();
		}
	}

	/**
	 * This initInstance() method is used in conjunction with the private constructor to initialize the instance object.
	 * <p>
	 * It is safe to call the method multiple times. Builds a hash table with the key name is the webAppName and the value / object is the
	 * WebAppStates objects
	 * 
	 * @param webAppName
	 *            the web app name
	 */
	private static synchronized void initInstance(String webAppName) {
		if (instance == null) {
			initInstance();
		}

		// The web app stats are created or reused on every call, so repeated calls are harmless.
		instance.initWebAppStats(webAppName);

	}

	/**
	 * Creates and registers the web app stats for the given web app, unless they already exist.
	 * <p>
	 * It is safe to call the method multiple times because it checks to make sure the stats have not already been created.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return the web app stats
	 */
	private synchronized WebAppStats initWebAppStats(String webAppName) {

		WebAppStats webAppStats = null;

		// check if exists b/4 creating
		if ((webAppStats = (WebAppStats) webStatsArray.get(webAppName)) == null) {
			webAppStats = new WebAppStats(webAppName);

			// Stored before JMX registration, so the stats remain usable even if registration
			// fails and the exception is dropped.
			webStatsArray.put(webAppName, webAppStats);
			if(isEnabled) {
				try {
					MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
					// An existing MBean under this name is removed first so registering the new
					// one does not fail as a duplicate.
					if (mbeanServer.isRegistered(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webAppName=" + webAppName))) {
						mbeanServer.unregisterMBean(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webAppName=" + webAppName));
					}
					mbeanServer.registerMBean(webAppStats, ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webAppName=" + webAppName));
				} catch (Exception ex) {
				}
			}
		}

		return webAppStats;

	}

	/**
	 * getInstance returns the single object of this FastFailMetrics. It safe to call this method multiple times.
	 * 
	 * @return a FastFailMetrics instance
	 */
	public static FastFailMetrics getInstance() {
		return instance;
	}

	/**
	 * Gets the web stats.
	 * 
	 * @param name the name
	 * @return the web stats
	 */
	public WebStats getWebStats(String name) {
		WebStats webStats = null;

		// The map is read without a lock; only creation is synchronized, and the second lookup
		// inside initWebStats stops two threads from creating the same entry.
		if ((webStats = webStatsArray.get(name)) == null) {
			webStats = initWebStats(name);
		}

		return webStats;
	}
	
	/**
	 * Inits the web stats.
	 * 
	 * @param name the name
	 * @return the web stats
	 */
	private synchronized WebStats initWebStats(String name) {
		WebStats webStats = null;

		// check if exists b/4 creating
		if ((webStats = webStatsArray.get(name)) == null) {
			webStats = new WebStats(name);

			webStatsArray.put(name, webStats);

			if(isEnabled) {
				try {
					MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
					// The name key is webStatsName, unlike webAppName and webSvcName, so the same
					// string gives separate JMX names for each stats type.
					if (mbeanServer.isRegistered(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webStatsName=" + name))) {
						mbeanServer.unregisterMBean(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webStatsName=" + name));
					}
					mbeanServer.registerMBean(webStats, ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webStatsName=" + name));
				} catch (Exception ex) {
				}
			}
		}

		return webStats;

	}	

	/**
	 * Gets the web app stats.
	 * 
	 * @param webAppName
	 *            the web app name
	 * 
	 * @return the web app stats
	 */
	public WebAppStats getWebAppStats(String webAppName) {
		WebAppStats webAppStats = null;

		if ((webAppStats = (WebAppStats) webStatsArray.get(webAppName)) == null) {
			webAppStats = initWebAppStats(webAppName);
		}

		return webAppStats;
	}

	/**
	 * Begins the stats.
	 * 
	 * @param webAppName
	 *            the web app name
	 */
	public void beginStats(String webAppName) {
		getWebAppStats(webAppName).beginStats();
	}

	/**
	 * Increments the rejected count by 1.
	 * 
	 * @param webAppName
	 *            the web app name
	 */
	public void incrementRejectedCount(String webAppName) {
		getWebAppStats(webAppName).incrementRejectedCount();
	}

	/**
	 * Ends the stats.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @param startTime
	 *            the start time
	 */
	public void endStats(String webAppName, long startTime) {
		getWebAppStats(webAppName).endStats(startTime);
	}

	/**
	 * Gets the web svc stats.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * 
	 * @return the web svc stats
	 */
	public WebSvcStats getWebSvcStats(String webSvcName) {
		WebSvcStats webSvcStats = null;

		// Same shared map as the app stats, so a service name equal to the app name gets the app
		// entry and the cast fails.
		if ((webSvcStats = (WebSvcStats) webStatsArray.get(webSvcName)) == null) {
			webSvcStats = initWebSvcStats(webSvcName);

		}

		return webSvcStats;
	}

	/**
	 * Inits the web svc stats.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * 
	 * @return the web svc stats
	 */
	private synchronized WebSvcStats initWebSvcStats(String webSvcName) {
		WebSvcStats webSvcStats = null;

		if ((webSvcStats = (WebSvcStats) webStatsArray.get(webSvcName)) == null) {
			webSvcStats = new WebSvcStats(webSvcName);
			webStatsArray.put(webSvcName, webSvcStats);

			if(isEnabled) {
				try {
					MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
					if (mbeanServer.isRegistered(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webSvcName=" + webSvcName))) {
						mbeanServer.unregisterMBean(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webSvcName=" + webSvcName));
					}
					mbeanServer.registerMBean(webSvcStats, ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=WebStatsMBean,webSvcName=" + webSvcName));
				} catch (Exception ex) {
				}
			}
		}

		return webSvcStats;
	}

	/**
	 * Return stats array.
	 * 
	 * @return the web stats array
	 */
	public HashMap<String, WebStats> getWebStatsArray() {
		// Returns the live map, not a copy; callers see and can change the entries directly.
		return webStatsArray;
	}

}
