/*
 * Runs a background daemon worker that empties the shared HTML content cache and then sleeps for
 * the configured interval, repeating until an exception escapes a pass. Configuration is read once
 * in the static block, startThread creates the single instance under the class lock, and the
 * constructor starts the worker only when refreshing is enabled. Each pass calls clearCache, which
 * hands off to ContentCacheUtils.getInstance().clearCache().
 */
package com.cynorix.commons.contentcache.thread;

import com.cynorix.commons.contentcache.util.ContentCacheUtils;
import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;

/**
 * This is a content refresh thread. This is responsible for periodically
 * clearing the html content cache on the fly...
 * 
 */
public final class ContentCacheClearThread implements Runnable {
	private final static DeltaLogger LOGGER = new DeltaLogger(ContentCacheClearThread.class.getName());
	protected volatile Thread _running_thread;

	private static ContentCacheClearThread ContentCacheClearThread = null;
	/**
	 * Sleep between passes in milliseconds; the default 5*60*1000 is 300000, five minutes.
	 */
	private static long cacheClearInterval =  5*60*1000;	
	private static boolean activateThread = false;
	private static boolean refreshActive = true;

	static {
		// Only the value false, ignoring case and surrounding spaces, switches refreshing off; a
		// missing property leaves it on.
		if (GlobalProperties.get("contentcache.clear.active") != null
				&& GlobalProperties.get("contentcache.clear.active").trim()
						.equalsIgnoreCase("false")) {
			refreshActive = false;
		}

		/* Always set refreshActive to false for RAD environments. */
		if (CoreUtils.isRadEnv()) {
			refreshActive = false;
		}
		
		if (GlobalProperties.get("contentcache.clear.interval") != null) {
			// The interval property is taken as milliseconds; a non-numeric value makes parseInt
			// throw during class initialization.
			cacheClearInterval = Integer.parseInt(GlobalProperties
					.get("contentcache.clear.interval").trim());
		}
	}

	public static boolean isActivateThread() {
		return activateThread;
	}

	public static void setActivateThread(boolean activateThread) {
		ContentCacheClearThread.activateThread = activateThread;
	}

	/**
	 * Constructor of the class
	 */
	private ContentCacheClearThread() {
		/* is the refresh thread active? */
		if (refreshActive) {
			Thread t = new Thread(this);
			// A daemon worker does not keep the JVM alive once the other threads finish.
			t.setDaemon(true);
			_running_thread = t;
			t.start();
		}
	}

	private static long getSleepTime() {
		return cacheClearInterval;
	}

	public final synchronized static void startThread() {
		// Returns early only when activateThread is false and either an instance already exists or
		// refreshing is off. The first call with refreshing on passes; a second call passes too,
		// because activateThread is now true, but finds the instance non-null and creates nothing.
		if (!(ContentCacheClearThread == null && refreshActive) && !activateThread) {
			LOGGER
					.info("Returned from startThread() as thread active is ' "
							+ refreshActive
							+ " ' and subFleetRefreshThread is already active ");
			return;
		}
		
		activateThread = true;
		if (activateThread && ContentCacheClearThread == null) {

			if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
				LOGGER
						.debug("Activating Subfleet Refresh Thread  activateThread ' "
								+ activateThread
								+ " ' ,  refreshActive is ' "
								+ refreshActive + " ' ");
			}
			ContentCacheClearThread = new ContentCacheClearThread();
			LOGGER.info("Subfleet Refresh Thread activated.");
		}
	}

	public void run() {
		try {

			// Only the outer catch clears this field, so the loop runs until an unexpected
			// exception escapes a pass.
			while (this._running_thread != null) {
				if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
					LOGGER
							.debug("Running SubFleet Refresh Thread _running_thread = "
									+ _running_thread);
					LOGGER
							.debug("cacheClearInterval"
									+ this.cacheClearInterval);
				}
				try {
					// The first clear happens as soon as the worker starts, before any sleep.
					clearCache();
				} catch (Exception e) {
					LOGGER.log("Error reloading subfleet cache",e);
				}
				try {
					if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
						LOGGER
								.debug("Setting SubFleet Refresh Thread to sleep");
					}

					// If interrupted, the sleep ends early, the interrupt is logged and the loop
					// goes straight to the next clear.
					Thread.sleep(getSleepTime());
				} catch (InterruptedException ie) {
					LOGGER
							.log(
									DeltaLogger.ERROR,
									"Exception in setting sleep time for SubFleet ",
									ie);
				}
			}
		} catch (Exception ex) {
			LOGGER
					.log(DeltaLogger.ERROR,
							"Exception in Subfleet Refresh ", ex);
			this._running_thread = null;
		}
	}

	public void clearCache() {
		try {
			ContentCacheUtils.getInstance().clearCache();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}
	}
}
