/*
 * Sets up a fixed window of mins minutes, one by default, counted from each reset with no
 * alignment to the clock. For example, mins 5 gives 300000 ms from the last reset.
 */
package com.cynorix.commons.counters.intervals;

import org.apache.log4j.Logger;

public class OneMinuteTimeInterval extends CustomTimeInterval {
	private static final Logger log = Logger.getLogger(OneMinuteTimeInterval.class);

	private int mins = 1;

	public OneMinuteTimeInterval() {
		super(60 * 1000);
		reset();
	}
	
	public OneMinuteTimeInterval(int mins) {
		super(60 * 1000 * mins);
		this.mins = mins;
		reset();
	}
	
	@Override
	public void reset() {
		if (log.isDebugEnabled()) {
			log.debug("Reseting time interval");
		}
		long current = System.currentTimeMillis();
		resetStartTime(current);
		setTimeInterval((60 * 1000 * mins));
	}
}
