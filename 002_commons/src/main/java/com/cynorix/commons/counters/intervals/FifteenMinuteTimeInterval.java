/*
 * Sets up a window that ends at the next quarter-hour mark of the local clock. reset works out the
 * minutes left to that mark, and the result replaces the value passed to the constructor.
 */
package com.cynorix.commons.counters.intervals;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class FifteenMinuteTimeInterval extends CustomTimeInterval {
	private static final Logger log = Logger.getLogger(FifteenMinuteTimeInterval.class);

	private int mins = 1;

	public FifteenMinuteTimeInterval() {
		super(15 * 10000);
		reset();
	}

	@Override
	public void reset() {
		if (log.isDebugEnabled()) {
			log.debug("Reseting time interval");
		}
		long current = System.currentTimeMillis();
		Calendar next = Calendar.getInstance();
		int min = next.get(Calendar.MINUTE);

		// Set the time to next 15 minute mark
		if (min < 15)
			min = 15 - min;
		else if (min < 30)
			min = 30 - min;
		else if (min < 45)
			min = 45 - min;
		else
			min = 60 - min;

		// For example, at 10:37:20 minute 37 falls under 45, so 8 minutes are added to 10:37:00.
		// That gives 10:45:00 and an interval of 7 min 40 s. At exactly xx:15 the next mark is
		// xx:30, because the tests use strict less-than.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, min);

		long nextInterval = next.getTimeInMillis() - current;
		resetStartTime(current);
		setTimeInterval(nextInterval);
	}
}
