/*
 * Management interface for HistoryStatsCounter. It follows the standard JMX naming convention of a
 * class implementing an interface named after it plus MBean. Each no-argument getter is exposed as
 * a read-only attribute, and each getter that takes an interval index is exposed as an operation.
 * It covers the current period, the previous completed period, single history slots, and the whole
 * history rendered as text.
 */
package com.cynorix.commons.stats;

public interface HistoryStatsCounterMBean  {
    // Overall attributes - can be used as a useful summary.
    public String getName();

    public long getHitCount();
    public long getRejectedCalls();
    public long getRejectedCallsPercent();
    public long getErrorCount();
    public long getErrorPercentage();
    public long getResponseTimeAverage();

    // Previous interval attributes.
    public long getPrevHitCount();
    public long getPrevRejectedCalls();
    public long getPrevRejectedCallsPercent();
    public long getPrevErrorCount();
    public long getPrevErrorPercentage();
    public long getPrevResponseTimeAverage();

    // History attributes - for each history interval.
    public long getHistHitCount(int interval);
    public long getHistResponseTimeAverage(int interval);
    public long getHistErrorCount(int interval);
    public long getHistErrorPercentage(int interval);

    /**
     * Text forms list only slots whose value is non-zero, and read "0" when no slot qualifies.
     */
    public String getHistMaxActiveCalls();
    public String getHistMaxResponseTime();
    public String getHistMinActiveCalls();
    public String getHistMinResponseTime();

    public long getHistMaxActiveCalls(int interval);
    public long getHistMaxResponseTime(int interval);
    public long getHistMinActiveCalls(int interval);
    public long getHistMinResponseTime(int interval);

    public long getMaxActiveCalls();
    public long getMaxResponseTime();
    public long getMinActiveCalls();
    public long getMinResponseTime();

    public long getPrevMaxActiveCalls();
    public long getPrevMaxResponseTime();
    public long getPrevMinActiveCalls();
    public long getPrevMinResponseTime();


    // History attributes in string format
    // "1:11,3:44," means hist[1]:11 hist[3]:44
    public String getHistHitCounts();
    public String getHistResponseTimeAverage();
    public String getHistErrorCounts();
    public String getHistErrorPercentage();
}
