/*
 * Tracks a window that starts at startTime and lasts timeInterval milliseconds, and says whether a
 * given moment is inside it. By default a moment past the end restarts the window and reports
 * false once, so the caller can clear its data. Subclasses override reset to line the new window
 * up with clock boundaries.
 */
package com.cynorix.commons.counters.intervals;

import org.apache.log4j.Logger;

public class CustomTimeInterval {
	private static final Logger log = Logger.getLogger(CustomTimeInterval.class);

	private long timeInterval = -1;

	private long startTime = System.currentTimeMillis();
	
	private CustomTimeInterval() {
	}

	public CustomTimeInterval(int interval) {
		setTimeInterval(interval);
	}
		
	public boolean isWithinTimeInterval(boolean resetIfExpired) {
		long currTime = System.currentTimeMillis();
		return isWithinTimeInterval(currTime, resetIfExpired);
	}
	
	public boolean isWithinTimeInterval() {
		long currTime = System.currentTimeMillis();
		return isWithinTimeInterval(currTime, true);
	}

	public boolean isWithinTimeInterval(long currTime) {
		return isWithinTimeInterval(currTime, true);
	}
	
	/**
	 * A moment exactly at the end still counts as inside. For example, with start 1000 and
	 * interval 500, 1500 gives true and 1501 gives false or a reset. With resetIfExpired false the
	 * window is only reported on, never changed.
	 */
	public boolean isWithinTimeInterval(long currTime, boolean resetIfExpired) {
		boolean flag = true;

		if (currTime - startTime <= timeInterval) {
			flag = true;
		} else {
			if (resetIfExpired) {
				flag = resetTimeInterval(currTime);
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Rechecks under the lock so that a thread finding the window already restarted gets true. The
	 * new start comes from the clock through reset, not from currTime.
	 */
	private synchronized boolean resetTimeInterval(long currTime) {
		if (currTime - startTime > timeInterval) {
			if (log.isDebugEnabled()) {
				log.debug("setting startTime = currTime");
			}
			reset();
			return false;
		}
		return true;
	}

	public void reset() {
		resetStartTime();
	}

	protected void resetStartTime() {
		resetStartTime(System.currentTimeMillis());
	}

	protected void resetStartTime(long currTime) {
		startTime = currTime;
	}

	public void setTimeInterval(long nextInterval) {
		timeInterval = nextInterval;
	}
}
