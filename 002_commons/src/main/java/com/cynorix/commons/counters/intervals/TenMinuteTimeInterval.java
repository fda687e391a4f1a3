/*
 * Sets up a window that ends at the next ten-minute mark of the local clock. reset finds the
 * minutes left to that mark, and the result replaces the value passed to the constructor.
 */
package com.cynorix.commons.counters.intervals;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class TenMinuteTimeInterval extends CustomTimeInterval {
	private static final Logger log = Logger.getLogger(TenMinuteTimeInterval.class);

	private int mins = 1;

	public TenMinuteTimeInterval() {
		super(10 * 10000);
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

		// Set the time to next 10 minute mark
		if (min < 10)
			min = 10 - min;
		else if (min < 20)
			min = 20 - min;
		else if (min < 30)
			min = 30 - min;
		else if (min < 40)
			min = 40 - min;
		else if (min < 50)
			min = 50 - min;
		else
			min = 60 - min;

		// For example, at 10:20:05 minute 20 is not under 20 but is under 30, so 10 minutes are
		// added to 10:20:00. That gives 10:30:00 and an interval of 9 min 55 s.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, min);

		long nextInterval = next.getTimeInMillis() - current;
		resetStartTime(current);
		setTimeInterval(nextInterval);
	}
}
