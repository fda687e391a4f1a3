/*
 * Keeps a shared snapshot of the current time that a daemon thread refreshes every
 * cacheClearInterval milliseconds, so callers read a Calendar and millisecond value up to one
 * interval old instead of querying the clock. getInstance creates the single instance through the
 * synchronized startThread, and its constructor starts the run loop, which calls resetTime and
 * then sleeps.
 */
package com.cynorix.commons.util.date;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.util.DeltaLogger;

import java.util.Calendar;

import org.apache.log4j.Level;

public final class CurrentMinuteUtil implements Runnable {
	private static final DeltaLogger LOGGER = new DeltaLogger(
			CurrentMinuteUtil.class.getName());
	protected volatile Thread _running_thread;
	private static CurrentMinuteUtil currentMinuteUtil = null;
	// defines the time interval to run the thread
	private static long cacheClearInterval = 60000;

	private static boolean activateThread = false;

	private Calendar calendar = Calendar.getInstance();
	private long currentMillis = System.currentTimeMillis();

	private static boolean refreshActive = true;

	static {
		// The property overrides the 60000 ms default; a non-numeric value makes parseInt throw
		// while the class loads.
		if (GlobalProperties.get("currentminute.interval") != null)
			cacheClearInterval = Integer.parseInt(GlobalProperties
					.get("currentminute.interval").trim());
	}

	public static boolean isActivateThread() {
		return activateThread;
	}

	public static void setActivateThread(boolean activateThread) {
		CurrentMinuteUtil.activateThread = activateThread;
	}

	private CurrentMinuteUtil() {
		if (refreshActive) {
			Thread t = new Thread(this);
			// Daemon, so the refresh loop does not keep the JVM alive.
			t.setDaemon(true);
			_running_thread = t;
			t.start();
		}
	}

	private static long getSleepTime() {
		return cacheClearInterval;
	}

	public static CurrentMinuteUtil getInstance() {

		// startThread repeats the null check under its lock, so concurrent first callers build
		// only one instance.
		if (currentMinuteUtil == null) {
			startThread();
		}
		return currentMinuteUtil;
	}

	/**
	 * Start the Refresh Thread
	 */
	public static synchronized final void startThread() {

		// Entered when no instance exists and refreshing is enabled, or once activation was
		// requested; the inner check still creates only while the instance is null.
		if ((currentMinuteUtil == null && refreshActive) || activateThread) {
			activateThread = true;
			if (activateThread && currentMinuteUtil == null) {
				if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
					LOGGER.debug("Activating "
							+ "Subfleet Refresh Thread  activateThread ' "
							+ activateThread + " ' , " + " refreshActive is ' "
							+ refreshActive + " ' ");
				}
				// Only one instance to be created
				currentMinuteUtil = new CurrentMinuteUtil();
				LOGGER.info("Subfleet Refresh Thread activated.");
			}
		} else {
			LOGGER.info("Returned from startThread() as thread active is ' "
					+ refreshActive
					+ " ' and subFleetRefreshThread is already active ");
		}
	}

	public void run() {
		try {
			// Loops until _running_thread is cleared, which only the outer catch does here.
			while (_running_thread != null) {
				if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
					LOGGER.debug("Running SubFleet Refresh Thread "
							+ "_running_thread = " + _running_thread);
				}
				try {
					resetTime();
				} catch (Exception e) {
					LOGGER.log("Error reloading subfleet cache", e);
				}
				try {
					if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
						LOGGER.debug("Setting SubFleet Refresh Thread to sleep");
					}
					Thread.sleep(getSleepTime());
				} catch (InterruptedException ie) {
					LOGGER.log(Level.ERROR,
							"Exception in setting sleep time for SubFleet ", ie);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.ERROR, "Exception in Subfleet Refresh ", ex);
			_running_thread = null;
		}
	}

	public void resetTime() {
		try {
			// Assigns a fresh Calendar rather than changing the old one, so a reference a caller
			// already holds keeps its earlier time.
			calendar = Calendar.getInstance();
			currentMillis = System.currentTimeMillis();

		} catch (Exception ex) {
			LOGGER.log(ex);
		}
	}

	/**
	 * Returns the shared Calendar itself; changing it alters what other callers see until the next
	 * refresh.
	 */
	public Calendar getCurrentCalendar() {
		return calendar;
	}

	public long getCurrentMillis() {
		return currentMillis;
	}

}
