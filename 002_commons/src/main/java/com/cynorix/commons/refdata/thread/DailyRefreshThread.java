/*
 * Keeps one background daemon thread that reloads a fixed set of reference-data caches, then
 * sleeps until 07:45 on the next calendar day and repeats. startThread builds the single instance
 * under the class lock, the constructor starts the thread, and run loops while _running_thread is
 * non-null. Whether a thread starts at all is decided once, when the class loads, from a global
 * property and an environment check.
 */
package com.cynorix.commons.refdata.thread;

import com.cynorix.commons.refdata.objects.AircraftInflightAmenities;
import com.cynorix.commons.refdata.objects.AirlineCarriers;
import com.cynorix.commons.refdata.objects.AirportTerminals;
import com.cynorix.commons.refdata.objects.AncillaryAirComponents;
import com.cynorix.commons.refdata.objects.Attributes;
import com.cynorix.commons.refdata.objects.COSMappings;
import com.cynorix.commons.refdata.objects.CustPfrnOptions;
import com.cynorix.commons.refdata.objects.DLVData;
import com.cynorix.commons.refdata.objects.DeltaAirports;
import com.cynorix.commons.refdata.objects.DeltaCities;
import com.cynorix.commons.refdata.objects.DeltaVacationCitiesByTheme;
import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.refdata.objects.IndustryAircraftTypes;
import com.cynorix.commons.refdata.objects.MbspPgms;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;

import java.util.Calendar;

import org.apache.log4j.Level;

/*
 *
 * Purpose - 
 * 
 * Refreshes all REF DATA cache objects once a day.
 */
public final class DailyRefreshThread implements Runnable {

	private static final DeltaLogger LOGGER = new DeltaLogger(DailyRefreshThread.class.getName());

	/**
	 * The run loop continues while this is non-null; volatile makes a change from another thread
	 * visible to the loop.
	 */
	protected volatile Thread _running_thread;
	private static DailyRefreshThread dailyRefreshThread = null;
	private static int HOUR_OF_DAY = 7;
	private static long lastCacheClearTime = System.currentTimeMillis();
	/**
	 * Every getSleepTime call overwrites this, and run only logs it, so its starting value of 24
	 * hours never drives a sleep.
	 */
	private static long cacheClearInterval = 86400000;

	private static boolean activateThread = false;

	public static boolean isActivateThread() {
		return activateThread;
	}

	public static void setActivateThread(boolean activateThread) {
		DailyRefreshThread.activateThread = activateThread;
	}

	private static boolean refreshActive = true;

	static {
		// A missing property leaves refresh on; the value "false", in any letter case and with
		// surrounding spaces, turns it off, and so does the environment check.
		if ((GlobalProperties.get("dailyRefdataRefresh.active") != null)
				&& GlobalProperties.get("dailyRefdataRefresh.active").trim().equalsIgnoreCase("false")) {
			refreshActive = false;
		}
		if (CoreUtils.isRadEnv()) {
			refreshActive = false;
		}
	}

	private DailyRefreshThread() {
		if (refreshActive) {

			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
			_running_thread = t;
		}
	}

	/**
	 * Method to initialize the time the thread is supposed to sleep for before clearing cache
	 * 
	 * @return
	 */
	private static long getSleepTime() {
		Calendar cal = Calendar.getInstance();
		// Adding a day before setting the time makes the target always tomorrow at 07:45, never
		// later today: at 06:00 on day D the target is D+1 07:45, a sleep of 25 h 45 min; at 20:00
		// the sleep is 11 h 45 min. Seconds keep their current values.
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
		cal.set(Calendar.MINUTE, 45);
		cacheClearInterval = (cal.getTimeInMillis() - System.currentTimeMillis());
		LOGGER.info("Setting sleep time for next refresh to " + cal.toString());
		return cacheClearInterval;
	}

	public final static synchronized void startThread() {
		// The branch is also taken when activateThread was set true beforehand; an instance is
		// then built even with refresh off, but its constructor starts no thread. Once an instance
		// exists and the flag is true, later calls pass this test but create nothing.
		if ((dailyRefreshThread == null && refreshActive) || activateThread) {
			activateThread = true;
			if ((activateThread) && dailyRefreshThread == null) {
				if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
					LOGGER.debug("Activating Subfleet Refresh Thread  activateThread ' " + activateThread
							+ " ' ,  refreshActive is ' " + refreshActive + " ' ");
				}
				dailyRefreshThread = new DailyRefreshThread();
				LOGGER.info("Subfleet Refresh Thread activated.");
			}
		} else {
			LOGGER.info("Returned from startThread() as thread active is ' " + refreshActive
					+ " ' and subFleetRefreshThread is already active ");
		}
	}

	public void run() {
		try {
			while (_running_thread != null) {
				LOGGER.info("Running SubFleet Refresh Thread _running_thread = " + _running_thread);
				LOGGER.info("System.currentTimeMillis()" + System.currentTimeMillis());
				LOGGER.info("lastCacheClearTime" + lastCacheClearTime);
				LOGGER.info("cacheClearInterval" + cacheClearInterval);
				try {
					// Reload errors are caught here so the thread still sleeps and tries again the
					// next day.
					refresh();
				} catch (Exception e) {
					LOGGER.log("Error reloading subfleet cache", e);
				}
				try {
					LOGGER.info("Setting SubFleet Refresh Thread to sleep");
					// An interrupt is only logged; the loop then continues and computes a fresh
					// sleep.
					Thread.sleep(getSleepTime());
				} catch (InterruptedException ie) {
					LOGGER.log(Level.ERROR, "Exception in setting sleep time for SubFleet ", ie);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.ERROR, "Exception in Subfleet Refresh ", ex);
			// Anything that escapes the inner handlers, such as an error from logging or from the
			// sleep calculation, ends the loop.
			_running_thread = null;
		}
		// After the loop ends, a new daemon thread is started on this instance and recorded, so
		// the cycle resumes.
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		_running_thread = t;

	}

	/***************************************************************************
	 * Refresh calls for all object thats are associated with REF DATA cache. Each
	 * call is wrapped in a try/catch block so the Thread can continue to refresh the
	 * objects. The error is logged for failed objects.
	 **************************************************************************/

	public static void refresh() {

		// Each cache reloads in its own try block in this fixed order, so one failing reload is
		// logged and the rest still run.
		try {
			AircraftInflightAmenities.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			AirlineCarriers.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			AirportTerminals.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			AncillaryAirComponents.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			Attributes.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			COSMappings.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			CustPfrnOptions.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			DeltaAirports.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			DeltaCities.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			IndustryAircraftTypes.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			MbspPgms.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			DeltaVacationCitiesByTheme.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

		try {
			DLVData.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}

	}
}
