/*
 * Keeps a Count that resets against an OverTimeInterval. Its window length and start are static,
 * so setTimeInterval here changes the window for every such counter, while each instance keeps its
 * own last check time.
 */
package com.cynorix.commons.counters;

import com.cynorix.commons.counters.intervals.OverTimeInterval;

import org.apache.log4j.Logger;

public class CountOverTimeInterval extends Count {
	private static final Logger log = Logger.getLogger(CountOverTimeInterval.class);

	private OverTimeInterval overTimeInterval = new OverTimeInterval();

	public boolean isWithinTimeInterval() {
		return overTimeInterval.isWithinTimeInterval();
	}

	public void setTimeInterval(int timeInterval) {
		OverTimeInterval.setTimeInterval(timeInterval);
	}

	public long getTimeInterval() {
		return OverTimeInterval.getTimeInterval();
	}
}
