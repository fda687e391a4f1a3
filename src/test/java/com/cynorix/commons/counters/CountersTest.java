/*
 * Exercises counters and time intervals against the real clock. It covers Count's min/max, average
 * and percentage rules, a custom-interval count that restarts when its window ends, and intervals
 * whose windows end on clock marks. It also covers the one window that all OverTimeInterval
 * instances share through static state. The interval checks compute the expected end with
 * Calendar, then require the time to be inside the window at that instant and outside one
 * millisecond later.
 */
package com.cynorix.commons.counters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;
import com.cynorix.commons.counters.intervals.DailyTimeInterval;
import com.cynorix.commons.counters.intervals.FifteenMinuteTimeInterval;
import com.cynorix.commons.counters.intervals.FiveMinuteTimeInterval;
import com.cynorix.commons.counters.intervals.HourlyTimeInterval;
import com.cynorix.commons.counters.intervals.OneMinuteTimeInterval;
import com.cynorix.commons.counters.intervals.OverTimeInterval;
import com.cynorix.commons.counters.intervals.TenMinuteTimeInterval;
import com.cynorix.commons.counters.intervals.ThirtyMinuteTimeInterval;

import java.util.Calendar;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class CountersTest {

	@Test
	void countKeepsMinMaxAndGivesWholeAveragesAndPercentages() {
		Count min = new Count();
		min.setMin(7); // zero is "unset", so the first value is taken
		min.setMin(9);
		// 3 is below the 7 kept so far, so it replaces it, while 9 was ignored.
		min.setMin(3);
		assertEquals(3, min.getCount());
		Count max = new Count();
		max.setMax(3);
		max.setMax(1);
		assertEquals(3, max.getCount());

		Count errors = new Count();
		errors.increment(10);
		errors.decrement(3);
		// 10 - 3 leaves 7, and 7 * 100 / 9 is 77.7..., so percentages are whole numbers with the
		// fraction dropped.
		assertEquals(77, errors.getPercentage(9));
		// A total of zero gives 0 instead of a division error, and the same holds for the average
		// below.
		assertEquals(0, errors.getPercentage(0));
		// 7 / 3 is 2.33..., so the average is 2.
		assertEquals(2, errors.getAverage(3));
		assertEquals(0, errors.getAverage(0));
	}

	@Test
	void customIntervalCountStartsOverWhenItsWindowHasEnded() {
		// The window length is in milliseconds, here one minute.
		CountOverCustomTimeInterval count = new CountOverCustomTimeInterval(60000);
		count.increment(5);
		count.increment();
		assertEquals(6, count.getCount());
		count.setTimeInterval(-1); // the window is over
		// After the window has ended, the next increment starts the count again from 1 instead of
		// adding to 6.
		count.increment();
		assertEquals(1, count.getCount());
	}

	@Test
	void intervalsEndOnTheirClockMarks() {
		// nextMark(5) at 10:23:45 gives 10:25:00.000, and at exactly 10:25 it gives 10:30, because
		// 25 % 5 is 0 and a full 5 minutes is added.
		assertEndsAt(FiveMinuteTimeInterval::new, () -> nextMark(5));
		assertEndsAt(TenMinuteTimeInterval::new, () -> nextMark(10));
		assertEndsAt(FifteenMinuteTimeInterval::new, () -> nextMark(15));
		assertEndsAt(ThirtyMinuteTimeInterval::new, () -> nextMark(30));
		// From 10:20 the expected end is 10:00 moved on two hours plus one minute, that is
		// 12:01:00.000.
		assertEndsAt(() -> new HourlyTimeInterval(2), () -> startOf(Calendar.HOUR_OF_DAY, 2) + 60000);
		// The daily window ends at 00:01 of the next day.
		assertEndsAt(DailyTimeInterval::new, () -> startOf(Calendar.DATE, 1) + 60000);

		// before is read ahead of the constructor, so before + 180000 cannot pass the end of the
		// three-minute window. The second check reads the clock after construction, so its time
		// plus 180001 is surely past the end.
		long before = System.currentTimeMillis();
		OneMinuteTimeInterval threeMinutes = new OneMinuteTimeInterval(3);
		assertTrue(threeMinutes.isWithinTimeInterval(before + 180000, false));
		assertFalse(threeMinutes.isWithinTimeInterval(System.currentTimeMillis() + 180001, false));
	}

	@Test
	void overTimeIntervalWindowIsSharedByEveryInstance() {
		OverTimeInterval first = new OverTimeInterval();
		OverTimeInterval second = new OverTimeInterval();
		try {
			OverTimeInterval.setTimeInterval(5000);
			// Starting 10 s ago with a 5 s window means the shared window is already over.
			OverTimeInterval.setStartTime(System.currentTimeMillis() - 10000);
			assertFalse(first.isWithinTimeInterval()); // ended: the shared window starts again
			assertTrue(first.isWithinTimeInterval());

			// A last check earlier than the restart is what makes the second instance notice the
			// restart made through the first.
			second.setLastCheckTime(OverTimeInterval.getStartTime() - 1);
			assertFalse(second.isWithinTimeInterval()); // sees the restart once
			assertTrue(second.isWithinTimeInterval());

			OverTimeInterval.setTimeInterval(-1);
			OverTimeInterval.setStartTime(0);
			assertTrue(first.isWithinTimeInterval()); // a negative window never ends
		} finally {
			// The window is static and shared by every instance, so it is reset to one minute
			// starting now, even when an assertion fails.
			OverTimeInterval.setTimeInterval(60 * 1000);
			OverTimeInterval.setStartTime(System.currentTimeMillis());
		}
	}

	/** The window of a new interval ends exactly at the expected time (retried if the clock passes a mark meanwhile). */
	private static void assertEndsAt(Supplier<CustomTimeInterval> make, Supplier<Long> expected) {
		long end;
		CustomTimeInterval interval;
		// If the clock crosses a mark between computing the end and building the interval, both
		// would disagree, so the pair is taken again until the expected end is the same before and
		// after.
		do {
			end = expected.get();
			interval = make.get();
		} while (end != expected.get());
		assertTrue(interval.isWithinTimeInterval(end, false));
		assertFalse(interval.isWithinTimeInterval(end + 1, false));
	}

	/** The next whole multiple of the given minutes on the clock. */
	private static long nextMark(int minutes) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// minutes - (minute % minutes) moves on to the next multiple. At minute 23 with 10 it adds
		// 7 and lands on minute 30.
		next.add(Calendar.MINUTE, minutes - next.get(Calendar.MINUTE) % minutes);
		return next.getTimeInMillis();
	}

	/** The start of the current hour or day, moved on by the given amount. */
	private static long startOf(int field, int amount) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.MILLISECOND, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MINUTE, 0);
		// For a day the hour is cleared as well, so the start is midnight.
		if (field == Calendar.DATE) {
			next.set(Calendar.HOUR_OF_DAY, 0);
		}
		next.add(field, amount);
		return next.getTimeInMillis();
	}
}
