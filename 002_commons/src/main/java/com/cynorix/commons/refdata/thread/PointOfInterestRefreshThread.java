/*
 * Runs a daemon thread that empties the points-of-interest cache at once and then each day at
 * 01:30, sleeping in between. startThread builds the instance under the class lock, and the
 * constructor starts the thread. run loops while _running_thread is non-null; an interrupt ends
 * the loop, after which run starts a replacement thread.
 */
package com.cynorix.commons.refdata.thread;

import com.cynorix.commons.refdata.objects.PointsOfInterests;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PointOfInterestRefreshThread implements Runnable {
	private static final DeltaLogger logger = new DeltaLogger(PointOfInterestRefreshThread.class.getName());
	protected volatile Thread _running_thread;
	private static PointOfInterestRefreshThread pointOfInterestRefreshThread=null;
	private static boolean activateThread = false;
	private static long cacheClearInterval = 86400000;

	public static boolean isActivateThread() {
		return activateThread;
	}


	public static void setActivateThread(boolean activateThread) {
		PointOfInterestRefreshThread.activateThread = activateThread;
	}
	
	private static boolean refreshActive = true;

	
	/**
	 *	Creates a new instance of PointOfInterestRefreshThread
	 *  Starts the Refresh Thread
	 */
	public PointOfInterestRefreshThread()
	{
		if(refreshActive) {
			Thread thread_new=new Thread(this);
			thread_new.setDaemon(true);
			// The reference is stored before start, so the new thread's first loop check already
			// sees it as non-null.
			_running_thread=thread_new;
			thread_new.start();
		}
	}
	
	/**
	 * Method to initialize the time the thread is supposed to sleep for before clearing cache
	 * 
	 * @return
	 */
	private static long getSleepTime()
	{
		Calendar cal = Calendar.getInstance();
		// Adding a day first makes the target always tomorrow at 01:30: at 23:00 on day D the
		// sleep is 2 h 30 min, and at 00:30 it is 25 h.
		cal.add( Calendar.DATE, 1 );
		cal.set(Calendar.HOUR_OF_DAY, 1);
		cal.set( Calendar.MINUTE, 30);
		cacheClearInterval = cal.getTimeInMillis() - System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
		Date nextRefresh = new Date(cal.getTimeInMillis());
		if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
			logger.debug("Setting sleep time for next refresh to "+sdf.format(nextRefresh));
		}
		return cacheClearInterval;
	}	
		
		
	public final static synchronized void startThread() {
		// On the first call activateThread is still false, so the branch runs even when the
		// environment check is true. After that the flag is true, and only the first clause can
		// let a call through.
		if((pointOfInterestRefreshThread==null && refreshActive &&!CoreUtils.isRadEnv())||!activateThread) {
			activateThread = true;
			if(activateThread && 
					pointOfInterestRefreshThread==null){ 
				pointOfInterestRefreshThread = new PointOfInterestRefreshThread();
			}
			if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
				logger.debug("******************Activating PointOfInterest Refresh Thread ");
			}
		}
	}
	
	/**
	 * run method used to clear the cache periodically
	 */
	public void run()
	{
		 while (_running_thread != null) {
			 PointsOfInterests.getInstance().clear();
				try{
					Thread.sleep( getSleepTime() );
				}catch(InterruptedException inexp){
					logger.error("Exception in setting the sleep time of thread"+inexp);
					_running_thread = null;
				}
		  }		
		
		Thread t=new Thread(this);
		t.setDaemon(true);
		_running_thread = t;
		t.start();
	}
	
}
