/*
 * Runs one daemon thread that calls refresh() on every reference-data cache class, then sleeps
 * until 07:45 on the next day and repeats. startThread() is the entry point and creates the single
 * instance under the class lock. The private constructor starts the thread only when refreshActive
 * is true. The static block turns refreshActive off when the dailyRefdataRefresh.active property
 * is "false" or CoreUtils.isRadEnv() is true. If run()'s loop ends, run() starts a new thread on
 * the same instance so the refresh cycle continues.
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
import com.cynorix.commons.refdata.objects.MerchPromos;
import com.cynorix.commons.refdata.objects.TaxDetailsByCountry;
import com.cynorix.commons.refdata.objects.TaxesAndFees;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;

import java.util.Calendar;

import org.apache.log4j.Level;

/**
 * This class is for cache clear.
 * 
 */
public final class DailyRefreshThread implements Runnable {
	private static final DeltaLogger LOGGER = new DeltaLogger(
			DailyRefreshThread.class.getName());
	protected volatile Thread _running_thread;
	private static DailyRefreshThread dailyRefreshThread = null;
	private static int HOUR_OF_DAY;
	/**
	 * Set once at class load and only written to the log afterwards.
	 */
	private static long lastCacheClearTime;
	/**
	 * This is only a starting value: every getSleepTime() call overwrites it with the computed
	 * sleep, and run() only logs it.
	 */
	private static long cacheClearInterval;
	/**
	 * Once startThread() sets this to true, later calls pass its outer test again, but the null
	 * check on dailyRefreshThread still prevents a second instance.
	 */
	private static boolean activateThread;
	private static boolean refreshActive;
	static {
		HOUR_OF_DAY = 7; // refresh runs at 07:45 local time
		lastCacheClearTime = System.currentTimeMillis();
		cacheClearInterval = 24 * 60 * 60 * 1000; // 24 hours
		activateThread = false;
		refreshActive = true;
		// Check to know if active param is turned off in run/application props
		if (GlobalProperties.get("dailyRefdataRefresh.active") != null
				&& GlobalProperties.get("dailyRefdataRefresh.active").trim()
						.equalsIgnoreCase("false")) {
			refreshActive = false;
		}
		if (CoreUtils.isRadEnv()) {//turn off Daily Refdata caching in Rad Env.
			refreshActive = false;
     	}
	}

	public static boolean isActivateThread() {
		return activateThread;
	}

	public static void setActivateThread(boolean activateThread) {
		DailyRefreshThread.activateThread = activateThread;
	}

	private DailyRefreshThread() {
		if (refreshActive) {
			Thread t = new Thread(this);
			t.setDaemon(true);
			this._running_thread = t;
			t.start();
		}
	}

	/**
	 * Always targets tomorrow at HOUR_OF_DAY:45, even before that time today. At 10:00 on day D it
	 * sleeps about 21h45m. At 07:00 on day D it sleeps about 24h45m, so the same-day 07:45 slot is
	 * skipped.
	 */
	private static long getSleepTime() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
		cal.set(Calendar.MINUTE, 45);
		cacheClearInterval = cal.getTimeInMillis() - System.currentTimeMillis();
		LOGGER.info("Setting sleep time for next refresh to "
				+ cal.toString());
		return cacheClearInterval;
	}

	public static final synchronized void startThread() {
		// If refreshActive is false but setActivateThread(true) was called first, an instance is
		// still created, yet its constructor starts no thread.
		if ((dailyRefreshThread == null && refreshActive)  || activateThread) {
			activateThread = true;
			if (activateThread && dailyRefreshThread == null) {
				if (LOGGER.isEnabledFor(DeltaLogger.DEBUG)) {
					LOGGER.debug("Activating Subfleet Refresh Thread  activateThread ' "
									+ activateThread
									+ " ' ,  refreshActive is ' " + refreshActive + " ' ");
				}
				dailyRefreshThread = new DailyRefreshThread();
				LOGGER.info("Subfleet Refresh Thread activated.");
			}
		} else {
			LOGGER.info("Returned from startThread() as thread active is ' "
							+ refreshActive + " ' and subFleetRefreshThread is already active ");
		}
	}

	@Override
	public void run() {
		/**
		 * Refreshes the caches, then sleeps until the next day's refresh
		 * time. If the loop ends, a new thread is started.
		 */
		try{
		// _running_thread is volatile, so each pass sees the latest value; the loop ends only when
		// it is null or an exception escapes to the outer catch.
		while (_running_thread != null) {
			LOGGER.info("Running SubFleet Refresh Thread _running_thread = "+_running_thread);
			LOGGER.info("System.currentTimeMillis()"+System.currentTimeMillis());
			LOGGER.info("lastCacheClearTime"+lastCacheClearTime);
			LOGGER.info("cacheClearInterval"+cacheClearInterval);
				// Failures inside refresh() are logged here so the thread still goes on to sleep
				// and retries the next day.
				try {
					refresh();
				} catch (Exception e) {
					LOGGER.log("Error reloading subfleet cache", e);
				}
				try {
					LOGGER.info("Setting SubFleet Refresh Thread to sleep");
					// If the sleep is interrupted, the error is logged and the loop refreshes
					// again at once, without waiting for the scheduled time.
					Thread.sleep(getSleepTime());
				} catch (InterruptedException ie) {
					LOGGER.log(Level.ERROR, "Exception in setting sleep time for SubFleet ", ie);
				}
		}
		} catch(Exception ex) {
			LOGGER.log(Level.ERROR, "Exception in Subfleet Refresh ", ex);
		}
		// _running_thread is briefly null here, then set to the replacement thread before it starts,
		// so its loop condition holds.
		_running_thread = null;
		Thread t = new Thread(this);
		t.setDaemon(true);
		_running_thread = t;
		t.start();
	}

 	/**
 	 * Each cache has its own try block, so one failing refresh is logged and the remaining caches
 	 * in this fixed order are still refreshed. The method is public static, so callers can also
 	 * run it directly without the thread.
 	 */
 	public static void refresh() {
		/**
		 * Clear all the subfleet caches
		 */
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
		try {
			MerchPromos.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}
		try {
			TaxDetailsByCountry.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}
		try {
			TaxesAndFees.refresh();
		} catch (Exception ex) {
			LOGGER.log(ex);
		}
		
	}
}
