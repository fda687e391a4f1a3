/*
 * Sets up a window that ends at the next five-minute mark of the local clock. reset finds the
 * minutes left to that mark, zeroes seconds and milliseconds, and stores the time from now to the
 * mark as the interval. That interval replaces the value passed to the constructor.
 */
package com.cynorix.commons.counters.intervals;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class FiveMinuteTimeInterval extends CustomTimeInterval {
	private static final Logger log = Logger.getLogger(FiveMinuteTimeInterval.class.getName());

	private int mins = 1;

	public FiveMinuteTimeInterval() {
		super(5 * 10000);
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

		// Set the time to next 5 minute mark
		if (min < 5)
			min = 5 - min;
		else if (min < 10)
			min = 10 - min;
		else if (min < 15)
			min = 15 - min;
		else if (min < 20)
			min = 20 - min;
		else if (min < 25)
			min = 25 - min;
		else if (min < 30)
			min = 30 - min;
		else if (min < 35)
			min = 35 - min;
		else if (min < 40)
			min = 40 - min;
		else if (min < 45)
			min = 45 - min;
		else if (min < 50)
			min = 50 - min;
		else if (min < 55)
			min = 55 - min;
		else
			min = 60 - min;

		// For example, at 10:58:30 minute 58 takes the last branch, so 2 minutes are added to
		// 10:58:00. Calendar carries this into the hour, giving 11:00:00 and an interval of 90 s.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, min);

		long nextInterval = next.getTimeInMillis() - current;
		resetStartTime(current);
		setTimeInterval(nextInterval);
	}
}
