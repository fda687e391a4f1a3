/*
 * Sets up a window that ends at minute 1 of the hour reached by adding the given number of hours
 * to the current hour; the default is one. reset recomputes this from the clock and replaces the
 * constructor's ten-minute value.
 */
package com.cynorix.commons.counters.intervals;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class HourlyTimeInterval extends CustomTimeInterval {
		private static final Logger log = Logger.getLogger(HourlyTimeInterval.class);

		private int hours = 1;

		public int getHours() {
			return hours;
		}

		public void setHours(int hours) {
			this.hours = hours;
		}

		public HourlyTimeInterval() {
			super(10 * 60 * 1000);
			reset();
		}
		
		public HourlyTimeInterval(int hours) {
			super(10 * 60 * 1000);
			this.hours = hours;
			reset();
		}
		
		@Override
		public void reset() {
			if (log.isDebugEnabled()) {
				log.debug("Reseting time interval");
			}
			long current = System.currentTimeMillis();
			Calendar next = Calendar.getInstance();

			// First set correct mins
			next.set(Calendar.MINUTE, 1);
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			// Then add hours
			next.add(Calendar.HOUR, hours);
			// For example, at 14:40 with hours 1 the mark is 14:01 plus one hour, which is 15:01,
			// so the interval is 21 minutes. At 14:00:30 it is 60.5 minutes.
			long nextInterval = next.getTimeInMillis() - current;
			resetStartTime(current);
			setTimeInterval(nextInterval);
		}
}
