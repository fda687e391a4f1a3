/*
 * Keeps a Count whose total is zeroed on the first update after a DailyTimeInterval boundary
 * passes. The int constructor passes its argument to DailyTimeInterval as the day count; the
 * default is one day.
 */
package com.cynorix.commons.counters;

import com.cynorix.commons.counters.intervals.DailyTimeInterval;

import org.apache.log4j.Logger;

public class CountOverDailyTimeInterval extends Count {

	private static final Logger log = Logger.getLogger(CountOverDailyTimeInterval.class);

	private DailyTimeInterval dailyTimeInterval = null;

	public CountOverDailyTimeInterval() {
		dailyTimeInterval = new DailyTimeInterval();
	}

	public CountOverDailyTimeInterval(int hours) {
		dailyTimeInterval = new DailyTimeInterval(hours);
	}

	public boolean isWithinTimeInterval() {
		return dailyTimeInterval.isWithinTimeInterval();
	}

}
