/*
 * Sets up a window whose length and start are static and so shared by all instances, while
 * lastCheckTime belongs to each instance. isWithinTimeInterval returns true inside the window, or
 * always when the length is negative. The first check to find the window expired restarts it at
 * the current time and returns false. Every other instance then returns false once, as its
 * lastCheckTime is behind the new start; a move made through setStartTime has the same effect.
 */
package com.cynorix.commons.counters.intervals;

import org.apache.log4j.Logger;

public class OverTimeInterval {
	private static final Logger log = Logger.getLogger(OverTimeInterval.class);

	/**
	 * A negative value turns off expiry. setTimeInterval writes it for every instance.
	 */
	private static long timeInterval = 60 * 1000; // 1 min

	// setting the startTime to current
	private static long startTime = System.currentTimeMillis(); 

	/**
	 * A restart counts for this instance only once startTime moves past this value; the value then
	 * catches up to startTime.
	 */
	private long lastCheckTime = System.currentTimeMillis();

	public OverTimeInterval() {
		super();
	}
	
	public OverTimeInterval(long interval) {
		super();
	}
		
	public boolean isWithinTimeInterval() {
		long currTime = System.currentTimeMillis();

		if (log.isDebugEnabled())
			log.debug("isWithinTimeInterval() BEGIN: startTime=" + startTime + " :lastCheckTime=" + lastCheckTime);

		boolean flag = true;
		if (timeInterval < 0) {
			flag = true;
		} else if (lastCheckTime < startTime) {
			flag = resetTimeInterval(currTime);
		} else if (currTime - startTime <= timeInterval) {
			flag = true;
		} else {
			flag = resetTimeInterval(currTime);
		}

		if (log.isDebugEnabled())
			log.debug("isWithinTimeInterval() END : flag=" + flag + ": startTime=" + startTime + " :lastCheckTime=" + lastCheckTime);
		return flag;
	}

	/**
	 * Rechecks both conditions under the instance lock, so a thread that loses the race on the
	 * same instance returns true. This stops one restart from being reported twice.
	 */
	private synchronized boolean resetTimeInterval(long currTime) {
		if (lastCheckTime < startTime) {
			lastCheckTime = startTime;

			if (log.isDebugEnabled())
				log.debug("setting lastCheckTime = startTime");
			return false;
		} else if (currTime - startTime > timeInterval) {
			if (log.isDebugEnabled())
				log.debug("setting startTime = currTime");
			startTime = currTime;
			lastCheckTime = startTime;
			return false;
		}
		return true;
	}

	public static synchronized void setTimeInterval(int timeInterval) {
		OverTimeInterval.timeInterval = timeInterval;
	}

	public static long getStartTime() {
		return startTime;
	}

	public static void setStartTime(long startTime) {
		OverTimeInterval.startTime = startTime;
	}

	public long getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}

	public static long getTimeInterval() {
		return timeInterval;
	}

}
