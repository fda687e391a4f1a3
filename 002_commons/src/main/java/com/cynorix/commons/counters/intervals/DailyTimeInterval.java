/*
 * Sets up a window that ends at 00:01 local time the given number of days ahead. reset measures
 * from now to that mark and stores the result as the interval, which replaces the ten-minute value
 * passed to the constructor.
 */
package com.cynorix.commons.counters.intervals;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class DailyTimeInterval extends CustomTimeInterval {
	private static final Logger log = Logger.getLogger(DailyTimeInterval.class);

	private int days = 1;

	public DailyTimeInterval() {
		super(10 * 60 * 1000);
		reset();
	}
	
	public DailyTimeInterval(int days) {
		super(10 * 60 * 1000);
		this.days = days;
		reset();
	}
	
	@Override
	public void reset() {
		if (log.isDebugEnabled()) {
			log.debug("Reseting time interval");
		}
		long current = System.currentTimeMillis();
		Calendar next = Calendar.getInstance();

		// IMP - First set correct hours & mins
		next.set(Calendar.HOUR_OF_DAY, 0);
		next.set(Calendar.MINUTE, 1);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// Then add days
		next.add(Calendar.DATE, days);
		// For example, at 22:30 with days 1 the mark is 00:01 tomorrow, so the interval is 91
		// minutes in milliseconds.
		long nextInterval = next.getTimeInMillis() - current;
		resetStartTime(current);
		setTimeInterval(nextInterval);
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
