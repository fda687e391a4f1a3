/*
 * Holds one period's figures as eight Count objects: running totals of hits, rejected calls,
 * errors and response time, plus the extreme values of response time and active calls. Totals
 * change through increment and decrement, and extremes are passed to Count.setMax or setMin.
 * Percentages and the average are computed by Count against the total hit count.
 * HistoryStatsCounter keeps one instance per period and merges instances by reading these getters.
 */
package com.cynorix.commons.stats;

import com.cynorix.commons.counters.Count;

import org.apache.log4j.Logger;

/**
 * Response statistics.
 */
public class Stats {

    private static final Logger log = Logger.getLogger(Stats.class);

    public Count hitCount = new Count();
    public Count rejectedCalls = new Count();
    public Count responseTimeTotal = new Count();
    public Count errorCount = new Count();
    public Count maxResponseTime = new Count();
    public Count minResponseTime = new Count();
    public Count maxActiveCalls = new Count();
    public Count minActiveCalls = new Count();

    public Stats() { }

    /**
     * Swaps in fresh Count objects under this object's lock instead of zeroing the old ones, so a
     * caller holding a Count returned earlier keeps the old figures.
     */
    public void reInitCount() {
        synchronized(this) {
            hitCount = new Count();
            responseTimeTotal = new Count();
            errorCount = new Count();
            rejectedCalls = new Count();
            maxResponseTime = new Count();
            minResponseTime = new Count();
            maxActiveCalls = new Count();
            minActiveCalls = new Count();
        }
    }

    public long getTotalHits() { return hitCount.getCount(); }

    public long getTotalRejectedCalls() { return rejectedCalls.getCount(); }

    /**
     * Rejected calls and errors are expressed against total hits, and the average spreads
     * responseTimeTotal over the same hit count.
     */
    public long getRejectedCallsPercent() { return rejectedCalls.getPercentage(getTotalHits()); }

    public long getAverageResponseTime() { return responseTimeTotal.getAverage(getTotalHits()); }

    public long getTotalErrors() { return errorCount.getCount(); }

    public long getErrorsPercent() { return errorCount.getPercentage(getTotalHits()); }

    public void incrementHitCount() { hitCount.increment(); }

    public void decrementHitCount() { hitCount.decrement(); }

    public void incrementRejectedCallsCount() { rejectedCalls.increment(); }

    public void decrementRejectedCallsCount() { rejectedCalls.decrement(); }

    public void incrementHitCount(long value) { hitCount.increment(value);  }

    public void decrementHitCount(long value) { hitCount.decrement(value); }

    public void incrementRejectedCallsCount(long value) { rejectedCalls.increment(value); }

    public void decrementRejectedCallsCount(long value) { rejectedCalls.decrement(value); }

    /**
     * Elapsed milliseconds since startTime, narrowed to int, feed the total and both extremes. A
     * start 250 ms ago adds 250 to the total and offers 250 as max and min. No hit is added here,
     * so hits must be counted separately for the average to be per call.
     */
    public void computeResponseTime(long startTime) {
        int mSecs = (int)(System.currentTimeMillis() - startTime);
        responseTimeTotal.addResponseTotalTime(mSecs);
        setMaxResponseTime(mSecs);
        setMinResponseTime(mSecs);
    }

    /**
     * Used when merging: adds an already summed total without offering it as max or min.
     */
    public void addResponseTotalTime(long value) { responseTimeTotal.addResponseTotalTime(value); }

    public void incrementErrorCount() { errorCount.increment(); }

    public void decrementErrorCount() { errorCount.decrement(); }

    public void incrementErrorCount(long value) { errorCount.increment(value); }

    public void decrementErrorCount(long value) { errorCount.decrement(value); }

    /**
     * These return the live Count objects held in the fields.
     */
    public Count getErrorCount() { return errorCount; }

    public Count getHitCount() { return hitCount; }

    public Count getResponseTimeTotal() { return responseTimeTotal; }

    public Count getRejectedCalls() { return rejectedCalls; }

    public long getMaxActiveCalls() { return maxActiveCalls.getCount(); }

    /**
     * Extremes take the value through setMax or setMin instead of adding it.
     */
    public void setMaxActiveCalls(long value) { maxActiveCalls.setMax(value); }

    public long getMaxResponseTime() { return maxResponseTime.getCount(); }

    public void setMaxResponseTime(long value) { maxResponseTime.setMax(value); }

    public long getMinActiveCalls() { return minActiveCalls.getCount(); }

    public void setMinActiveCalls(long value) { minActiveCalls.setMin(value); }  //set Minimum active count

    public long getMinResponseTime() { return minResponseTime.getCount(); }

    public void setMinResponseTime(long value) { minResponseTime.setMin(value);  }  //set Minimum response time
}
