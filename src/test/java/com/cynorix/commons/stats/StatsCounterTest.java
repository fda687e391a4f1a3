/*
 * Checks how StatsCounter rolls a finished minute into its hourly, daily and lifetime counters,
 * and how a HistoryStatsCounter moves a finished hour into its previous slot and history. Each
 * test ends an interval by setting it to -1 instead of waiting.
 */
package com.cynorix.commons.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;
import com.cynorix.commons.counters.intervals.HourlyTimeInterval;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class StatsCounterTest {

	@Test
	void endedMinutesRollIntoHourlyDailyAndLifeTime() {
		StatsCounter counter = new StatsCounter("rollUp");
		HistoryStatsCounter minute = counter.getMinuteStatsCounter();
		CustomTimeInterval minuteInterval = minute.getTimeInterval();
		counter.incrementHitCount();
		counter.incrementHitCount();
		counter.incrementHitCount();
		counter.setMinMaxActiveCalls(2);
		minute.getStats().addResponseTotalTime(300);

		minuteInterval.setTimeInterval(-1); // the minute is over
		counter.checkTimeInterval();
		// Restores a live one-minute window so the hits that follow count toward a running minute.
		minuteInterval.setTimeInterval(60000);
		assertEquals(0, minute.getStats().getTotalHits());
		assertEquals(3, minute.prevStats.getTotalHits());
		assertTrue(minute.getHistHitCounts().matches("\\d+:3,"), minute.getHistHitCounts());

		counter.incrementHitCount();
		counter.incrementErrorCount();
		counter.setMinMaxActiveCalls(4);
		// Before the second roll the hour still holds only the 3 hits of the first minute; hits of
		// the running minute are not yet in it.
		assertEquals(3, counter.getHourlyStatsCounter().getStats().getTotalHits());
		minuteInterval.setTimeInterval(-1);
		counter.checkTimeInterval();

		Stats hour = counter.getHourlyStatsCounter().getStats();
		assertEquals(4, hour.getTotalHits());
		assertEquals(1, hour.getTotalErrors());
		// 1 error in 4 hits is 25 percent, and the 300 of response time spread over 4 hits
		// averages 75.
		assertEquals(25, hour.getErrorsPercent());
		assertEquals(75, hour.getAverageResponseTime());
		assertEquals(4, hour.getMaxActiveCalls());
		// Max and min active calls span both minutes: 4 from the second, 2 from the first.
		assertEquals(2, hour.getMinActiveCalls());
		assertEquals(4, counter.getDailyStatsCounter().getStats().getTotalHits());
		assertEquals(4, counter.getLifeTimeStatsCounter().getStats().getTotalHits());
	}

	@Test
	void anEndedHourGoesToThePreviousHoursSlot() {
		HistoryStatsCounter hourly = new HistoryStatsCounter("hourly", new HourlyTimeInterval(), HistoryStatsCounter.HOURLY);
		Stats five = new Stats();
		five.incrementHitCount(5);
		hourly.increment(five);

		hourly.getTimeInterval().setTimeInterval(-1); // the hour is over
		Stats two = new Stats();
		two.incrementHitCount(2);
		hourly.increment(two);

		Calendar lastHour = Calendar.getInstance();
		lastHour.add(Calendar.HOUR_OF_DAY, -1);
		// The previous hour by hour of day, wrapping past midnight: at 00:10 this is slot 23.
		assertEquals(5, hourly.getHistHitCount(lastHour.get(Calendar.HOUR_OF_DAY)));
		assertEquals(5, hourly.prevStats.getTotalHits());
		assertEquals(2, hourly.getStats().getTotalHits());
		assertTrue(hourly.isWithinTimeInterval()); // the next hour's window is set again
	}
}
