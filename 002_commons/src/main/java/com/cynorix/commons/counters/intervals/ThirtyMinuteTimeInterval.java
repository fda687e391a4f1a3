/*
 * Sets up a window that ends at the next half-hour or full hour of the local clock. reset
 * recomputes the minutes left each time and replaces the value passed to the constructor.
 */
package com.cynorix.commons.counters.intervals;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class ThirtyMinuteTimeInterval extends CustomTimeInterval {
	private static final Logger log = Logger.getLogger(ThirtyMinuteTimeInterval.class);

	private int mins = 1;

	public ThirtyMinuteTimeInterval() {
		super(30 * 10000);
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

		// Set the time to either xx:00 or xx:30
		if (min < 30)
			min = 30 - min;
		else
			min = 60 - min;

		// For example, at 10:29:59 one minute is added to 10:29:00, giving an interval of 1 s. At
		// 10:30:00 thirty minutes are added, so the window ends at 11:00.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, min);

		long nextInterval = next.getTimeInMillis() - current;
		resetStartTime(current);
		setTimeInterval(nextInterval);
	}
}
