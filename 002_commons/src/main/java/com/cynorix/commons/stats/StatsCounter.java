/*
 * Collects call statistics for one name at four granularities. Recording calls go only to the
 * minute counter. When its interval has passed, checkTimeInterval first folds the minute's stats
 * into the hourly, daily and lifetime counters through backup. It then rolls the minute counter
 * over into that counter's own history. All four counters share the name, which
 * HistoryStatsCounter.jmxReinit uses for its lookup.
 */
package com.cynorix.commons.stats;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;
import com.cynorix.commons.counters.intervals.DailyTimeInterval;
import com.cynorix.commons.counters.intervals.HourlyTimeInterval;

import org.apache.log4j.Logger;

/**
 * Counts various calls to the server.
 */
public class StatsCounter {

    private static final Logger log = Logger.getLogger(StatsCounter.class);

    private String name = null;

    public HistoryStatsCounter cumulativeStatsCounter = null;
    public HistoryStatsCounter minuteStatsCounter = null;
    public HistoryStatsCounter hourlyStatsCounter = null;
    public HistoryStatsCounter dailyStatsCounter = null;

    public StatsCounter(String name) {

        this.name = name;

        // The minute interval is 1000*60 = 60,000 ms.
        minuteStatsCounter = new HistoryStatsCounter(name, new CustomTimeInterval(1000*60), HistoryStatsCounter.MINUTE);
        hourlyStatsCounter = new HistoryStatsCounter(name, new HourlyTimeInterval(), HistoryStatsCounter.HOURLY);
        dailyStatsCounter = new HistoryStatsCounter(name, new DailyTimeInterval(), HistoryStatsCounter.DAILY);
        cumulativeStatsCounter = new HistoryStatsCounter(name);
    }

    /**
     * Each target's increment checks its own interval first, so a minute that ends past an hour
     * boundary is added to the new hour. Any exception thrown during the merge is caught and
     * dropped.
     */
    public synchronized void backup() {
        try {
            hourlyStatsCounter.increment(minuteStatsCounter.getStats());
            dailyStatsCounter.increment(minuteStatsCounter.getStats());
            cumulativeStatsCounter.increment(minuteStatsCounter.getStats());
        } catch(Exception e) {
        }
    }

    public void reInitCount() {
        synchronized(this) {
            backup();
        }
    }

    public void incrementHitCount() {
        this.checkTimeInterval();
        minuteStatsCounter.incrementHitCount();
    }

    /**
     * Offers the same value as both maximum and minimum active calls; no interval check runs
     * first.
     */
    public void setMinMaxActiveCalls(long value){
        minuteStatsCounter.setMaxActiveCalls(value);
        minuteStatsCounter.setMinActiveCalls(value);
    }

    public void decrementHitCount() {
        this.checkTimeInterval();
        minuteStatsCounter.decrementHitCount();
    }

    public void incrementRejectedCount() {
        this.checkTimeInterval();
        minuteStatsCounter.incrementRejectedCallsCount();
    }

    public void decrementRejectedCount() {
        this.checkTimeInterval();
        minuteStatsCounter.decrementRejectedCallsCount();
    }

    /**
     * Starts false and is set once; the call that sets it records nothing.
     */
    private boolean addResponseTime = false;
    /**
     * Records elapsed time until the lifetime counter shows more than 5 hits. It then skips
     * exactly the first call after that and records every later call. The lifetime hit count grows
     * when minutes are folded in through backup.
     */
    public void computeResponseTime(long startTime) {
        if ((!addResponseTime) && this.getLifeTimeStatsCounter().getHitCount()>5) {
            addResponseTime = true;
            return;
        }
        this.checkTimeInterval();
        minuteStatsCounter.computeResponseTime(startTime);
    }

    public void incrementErrorCount() {
        this.checkTimeInterval();
        minuteStatsCounter.incrementErrorCount();
    }

    public void decrementErrorCount() {
        this.checkTimeInterval();
        minuteStatsCounter.decrementErrorCount();
    }

    public HistoryStatsCounter getDailyStatsCounter() { return dailyStatsCounter; }

    public HistoryStatsCounter getLifeTimeStatsCounter() { return cumulativeStatsCounter; }

    public HistoryStatsCounter getHourlyStatsCounter() { return hourlyStatsCounter; }

    public HistoryStatsCounter getMinuteStatsCounter() { return minuteStatsCounter; }

    /**
     * The check runs without a reset, so the order is fold, then roll: backup must read the minute
     * stats before minuteStatsCounter.reInitCount replaces them.
     */
    protected void checkTimeInterval() {
        if (!minuteStatsCounter.isWithinTimeInterval(false)) {
            reInitCount();
            minuteStatsCounter.reInitCount();
        }
    }
}
