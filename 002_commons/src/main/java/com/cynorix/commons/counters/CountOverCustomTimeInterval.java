/*
 * Keeps a Count whose total is zeroed on the first update after a fixed window of milliseconds has
 * passed. The window then restarts from that moment, and setTimeInterval changes its length for
 * later checks.
 */
package com.cynorix.commons.counters;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;

import org.apache.log4j.Logger;

public class CountOverCustomTimeInterval extends Count {

	private static final Logger log = Logger.getLogger(CountOverCustomTimeInterval.class);

	private CustomTimeInterval customTimeInterval = null;

	public CountOverCustomTimeInterval(int interval) {
		customTimeInterval = new CustomTimeInterval(interval);
	}

	public boolean isWithinTimeInterval() {
		return customTimeInterval.isWithinTimeInterval();
	}

	public void setTimeInterval(int timeInterval) {
		customTimeInterval.setTimeInterval(timeInterval);
	}
}
