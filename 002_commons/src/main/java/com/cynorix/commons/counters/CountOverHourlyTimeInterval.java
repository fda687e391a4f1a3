/*
 * Keeps a Count whose total is zeroed on the first update after a HourlyTimeInterval boundary
 * passes. The int constructor passes its argument on as the hour count; the default is one hour.
 */
package com.cynorix.commons.counters;

import com.cynorix.commons.counters.intervals.HourlyTimeInterval;

import org.apache.log4j.Logger;

public class CountOverHourlyTimeInterval extends Count {

	private static final Logger log = Logger.getLogger(CountOverHourlyTimeInterval.class);

	private HourlyTimeInterval hourlyTimeInterval = null;

	public CountOverHourlyTimeInterval() {
		hourlyTimeInterval = new HourlyTimeInterval();
	}

	public CountOverHourlyTimeInterval(int hours) {
		hourlyTimeInterval = new HourlyTimeInterval(hours);
	}

	public boolean isWithinTimeInterval() {
		return hourlyTimeInterval.isWithinTimeInterval();
	}
}
