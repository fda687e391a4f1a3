/*
 * Records call statistics for one time granularity (minute, hour, day, or a single lifetime
 * bucket) and keeps a ring of past periods. Recording calls change the current Stats object. When
 * the attached interval expires, checkTimeInterval calls reInitCount, which resets the interval
 * and calls backup. backup moves the current Stats into prevStats and into the history slot for
 * the previous minute, hour or day of month, and then a fresh Stats starts. The MBean getters call
 * jmxReinit first, so a read can lead to a rollover, while the indexed and text history getters
 * read statsHist directly.
 */
package com.cynorix.commons.stats;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;
import com.cynorix.commons.fastfail.FastFailMetrics;

import java.util.Calendar;

/**
 * Keeps count of various types of calls for the specified time interval
 */
public class HistoryStatsCounter implements HistoryStatsCounterMBean{

    /**
     * Length of statsHist, fixed by type in the constructor; the indexed history getters bound
     * their argument by this value, while the text getters walk the array's own length.
     */
    private int maxHist = 1;
    /**
     * One of DAILY, HOURLY, MINUTE or ONETIME; backup does nothing when it is negative.
     */
    private int type = -1;
    private String name = null;
    /**
     * Slot written by the last backup, used to clear the slots skipped since then.
     */
    private int prevHistoryIndex = 0;

    /**
     * History ring indexed by the day of month, hour of day or minute of hour of the period each
     * entry covers; a null slot means no data for that period.
     */
    public Stats[] statsHist = null;
    /**
     * Stats for the running period; replaced by a new object on each reInitCount.
     */
    public Stats stats = new Stats();
    /**
     * Stats of the period that ended at the last backup; the same object that backup stored in
     * statsHist.
     */
    public Stats prevStats = new Stats();

    private CustomTimeInterval timeInterval = null;

    public static final int DAILY = 0;
    public static final int HOURLY = 1;
    public static final int MINUTE = 2;
    public static final int ONETIME = 3;

    /**
     * Lifetime form: with no interval, checkTimeInterval never rolls it over and
     * isWithinTimeInterval always returns false. Its single history slot is filled only through
     * backup.
     */
    public HistoryStatsCounter(String name) {
        this.name = name;
        type = HistoryStatsCounter.ONETIME;
        timeInterval = null;
        statsHist = new Stats[1];
    }

    public HistoryStatsCounter(String name, CustomTimeInterval timeInterval, int type) {
        this.name = name;
        this.type = type;
        this.timeInterval = timeInterval;

        // Days of month 1 to 31 need 32 slots, hours 0 to 23 fit in 25, and minutes 0 to 59 fit in
        // 62; any other type gets one slot.
        if(type == DAILY)
            maxHist = 32; // First index (=0) is not used.
        else if(type == HOURLY)
            maxHist = 25;
        else if(type == MINUTE)
            maxHist = 62;
        else
            maxHist = 1;

        statsHist = new Stats[maxHist];
    }

    /**
     * Files the current stats under the period that just ended, found by taking one unit off the
     * current clock, so it must run right after a boundary; a minute rollover at 10:15 stores
     * under index 14.
     */
    public void backup() {

        int historyIndex = -1;

        if(type < 0) return;

        if(type == DAILY) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.DATE, -1);
            historyIndex = next.get(Calendar.DATE);
            // Guard only: DATE tops out at 31, HOUR_OF_DAY at 23 and MINUTE at 59, all below the
            // sizes the constructor chose.
            if(historyIndex >= maxHist) historyIndex = 1;
        }
        else if(type == HOURLY) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.HOUR_OF_DAY, -1);
            historyIndex = next.get(Calendar.HOUR_OF_DAY);
            if(historyIndex >= maxHist) historyIndex = 1;
        }
        else if(type == MINUTE) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.MINUTE, -1);
            historyIndex = next.get(Calendar.MINUTE);
            if(historyIndex >= maxHist) historyIndex = 1;
        }
        else {
            // ONETIME and any other non-negative type use slot 0.
            historyIndex = 0;
        }

        // reInitCount replaces stats right after this, so this counter's recording calls no longer
        // write to prevStats.
        prevStats = stats;

        // If statsHist was replaced by a shorter array, history is skipped but prevStats is still
        // updated.
        if(statsHist.length > historyIndex) {
            // Reset the stale stats.
            if(historyIndex > prevHistoryIndex) {
                for(int i=prevHistoryIndex + 1; i<historyIndex; i++)
                    statsHist[i] = null;
            }
            else {
                // Wrap-around or a repeated index: clear from after prev to the end, then from 0
                // up to the new slot. With minutes, prev 58 and new 2 clears 59 to 61 and 0 to 1.
                // When the index repeats, every other slot is cleared.
                for(int i=prevHistoryIndex + 1; i<statsHist.length; i++)
                    statsHist[i] = null;

                for(int i=0; i<historyIndex; i++)
                    statsHist[i] = null;
            }
            statsHist[historyIndex] = stats;
            prevHistoryIndex = historyIndex;
        }
    }

    /**
     * Rolls over under this object's lock by resetting the interval, archiving through backup, and
     * then starting a fresh Stats. backup must come before the new Stats, or the finished period
     * would be lost.
     */
    public void reInitCount() {
        synchronized(this) {
            if(timeInterval != null)
                timeInterval.reset();
            backup();
            stats = new Stats();
        }
    }

    /**
     * Merges another counter's figures into this one. StatsCounter.backup passes in the minute
     * counter's stats here. It first rolls this counter over if its own interval has expired, so
     * the merge lands in the current period. Hits, errors, response time total and rejected calls
     * are summed, and the input's max and min values go through the setters.
     */
    public void increment(Stats inputStats) {
        checkTimeInterval();
        stats.incrementHitCount(inputStats.getTotalHits());
        stats.incrementErrorCount(inputStats.getTotalErrors());
        stats.addResponseTotalTime(inputStats.getResponseTimeTotal().getCount());
        stats.incrementRejectedCallsCount(inputStats.getTotalRejectedCalls());
        stats.setMaxActiveCalls(inputStats.getMaxActiveCalls());
        stats.setMaxResponseTime(inputStats.getMaxResponseTime());
        stats.setMinActiveCalls(inputStats.getMinActiveCalls());
        stats.setMinResponseTime(inputStats.getMinResponseTime());
    }

    public String getName() { return name; }

    /**
     * If this counter's interval has expired (checked without a reset), looks up the web stats
     * registered under this counter's name through FastFailMetrics and runs checkTimeInterval on
     * its stats counter. A counter with no interval, such as the lifetime one, does this lookup on
     * every getter call.
     */
    public void jmxReinit() {
        //check if we have within the collection time Interval
        if(!isWithinTimeInterval(false)) {
            WebStats webStats = FastFailMetrics.getInstance().getWebStats(getName());
            webStats.getStatsCounter().checkTimeInterval();
        }
    }

    public long getHitCount() {
        jmxReinit();
        return stats.getTotalHits();
    }
    public long getRejectedCalls() {
        jmxReinit();
        return stats.getTotalRejectedCalls();
    }
    public long getRejectedCallsPercent() {
        jmxReinit();
        return stats.getRejectedCallsPercent();
    }
    public long getErrorCount() {
        jmxReinit();
        return stats.getTotalErrors();
    }
    public long getErrorPercentage() {
        jmxReinit();
        return stats.getErrorsPercent();
    }
    public long getResponseTimeAverage() {
        jmxReinit();
        return stats.getAverageResponseTime();
    }

    /**
     * prevStats values describe the last completed period, not the running one.
     */
    public long getPrevHitCount() {
        jmxReinit();
        return prevStats.getTotalHits();
    }
    public long getPrevRejectedCalls() {
        jmxReinit();
        return prevStats.getTotalRejectedCalls();
    }
    public long getPrevRejectedCallsPercent() {
        jmxReinit();
        return prevStats.getRejectedCallsPercent();
    }
    public long getPrevErrorCount() {
        jmxReinit();
        return prevStats.getTotalErrors();
    }
    public long getPrevErrorPercentage() {
        jmxReinit();
        return prevStats.getErrorsPercent();
    }
    public long getPrevResponseTimeAverage() {
        jmxReinit();
        return prevStats.getAverageResponseTime();
    }

    public long getMaxActiveCalls() {
        jmxReinit();
        return stats.getMaxActiveCalls();
    }

    public long getMaxResponseTime() {
        jmxReinit();
        return stats.getMaxResponseTime();
    }

    public long getMinActiveCalls() {
        jmxReinit();
        return stats.getMinActiveCalls();
    }

    public long getMinResponseTime() {
        jmxReinit();
        return stats.getMinResponseTime();
    }

    public long getPrevMaxActiveCalls() {
        jmxReinit();
        return prevStats.getMaxActiveCalls();
    }

    public long getPrevMaxResponseTime() {
        jmxReinit();
        return prevStats.getMaxResponseTime();
    }

    public long getPrevMinActiveCalls() {
        jmxReinit();
        return prevStats.getMinActiveCalls();
    }

    public long getPrevMinResponseTime() {
        jmxReinit();
        return prevStats.getMinResponseTime();
    }


    /**
     * Returns -1 when the index is outside 0 to maxHist-1 or the slot holds no data. For DAILY,
     * index 0 gives -1, since backup never stores there.
     */
    public long getHistHitCount(int value) {
        if(value >= 0 && value < maxHist && statsHist[value] != null)
            return statsHist[value].getTotalHits();
        return -1;
    }
    public long getHistResponseTimeAverage(int value) {
        if(value >= 0 && value < maxHist && statsHist[value] != null)
            return statsHist[value].getAverageResponseTime();
        return -1;
    }
    public long getHistErrorCount(int value) {
        if(value >= 0 && value < maxHist && statsHist[value] != null)
            return statsHist[value].getTotalErrors();
        return -1;
    }
    public long getHistErrorPercentage(int value) {
        if(value >= 0 && value < maxHist && statsHist[value] != null)
            return statsHist[value].getErrorsPercent();
        return -1;
    }

    // Entry is of the form "index:count".
    public String getHistHitCounts() {
        // Slots that are null or have zero hits are left out, and every entry keeps a trailing
        // comma. With only slot 5 holding 12 hits, the result is "5:12,". When no slot qualifies,
        // the result is "0".
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getTotalHits() > 0)
                text += i + ":" + statsHist[i].getTotalHits() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistResponseTimeAverage() {
        // Slots are chosen by hit count, so a period with no hits shows no average.
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getTotalHits() > 0)
                text += i + ":" + statsHist[i].getAverageResponseTime() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistErrorCounts() {
        // Slots are chosen by error count, so error-free periods are left out.
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getTotalErrors() > 0)
                text += i + ":" + statsHist[i].getTotalErrors() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistErrorPercentage() {
        // Here a slot is listed only if it has errors, even though the percentage is taken against
        // hits.
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getTotalErrors() > 0)
                text += i + ":" + statsHist[i].getErrorsPercent() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistMaxActiveCalls() {
        // Here a slot is left out when this value itself is zero, regardless of its hit count.
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getMaxActiveCalls() != 0)
                text += i + ":" + statsHist[i].getMaxActiveCalls() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistMaxResponseTime() {
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getMaxResponseTime() != 0)
                text += i + ":" + statsHist[i].getMaxResponseTime() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistMinActiveCalls() {
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getMinActiveCalls() != 0)
                text += i + ":" + statsHist[i].getMinActiveCalls() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    public String getHistMinResponseTime() {
        String text = "";
        for(int i=0; i<statsHist.length; i++) {
            if(statsHist[i] != null && statsHist[i].getMinResponseTime() != 0)
                text += i + ":" + statsHist[i].getMinResponseTime() + ",";
        }
        if(text.equalsIgnoreCase("")) text = "0";
        return text;
    }

    /**
     * These recording methods write the current stats without an interval check; StatsCounter
     * checks the minute counter's interval before calling them.
     */
    public void incrementHitCount() {
        stats.incrementHitCount();
    }
    public void decrementHitCount() {
        stats.decrementHitCount();
    }
    public void incrementRejectedCallsCount() {
        stats.incrementRejectedCallsCount();
    }
    public void decrementRejectedCallsCount() {
        stats.decrementRejectedCallsCount();
    }
    public void computeResponseTime(long startTime) {
        stats.computeResponseTime(startTime);
    }
    public void incrementErrorCount() {
        stats.incrementErrorCount();
    }
    public void decrementErrorCount() {
        stats.decrementErrorCount();
    }

    public void setMaxActiveCalls(long value) { stats.setMaxActiveCalls(value); }
    public void setMaxResponseTime(long value) { stats.setMaxResponseTime(value); }
    public void setMinActiveCalls(long value) { stats.setMinActiveCalls(value); }
    public void setMinResponseTime(long value) { stats.setMinResponseTime(value); }

    /**
     * Asks with resetIfExpired set, and rolls over through reInitCount when the answer is no.
     */
    protected void checkTimeInterval() {
        //check if we have within the collection time Interval
        if (this.timeInterval != null && !this.timeInterval.isWithinTimeInterval(true)) {
            reInitCount();
        }
    }

    /**
     * Both overloads return false when there is no interval.
     */
    public boolean isWithinTimeInterval() {
        if ((this.timeInterval != null && this.timeInterval.isWithinTimeInterval(false)))
            return true;
        return false;
    }
    public boolean isWithinTimeInterval(boolean resetIfExpired) {
        if ((this.timeInterval != null && this.timeInterval.isWithinTimeInterval(resetIfExpired)))
            return true;
        return false;
    }

    public Stats getStats() { return stats; }
    public void setStats(Stats stats) { this.stats = stats; }

    public Stats[] getStatsHist() { return statsHist; }
    public void setStatsHist(Stats[] statsHist) { this.statsHist = statsHist; }

    public CustomTimeInterval getTimeInterval() { return timeInterval; }

    /**
     * Any type outside the four constants is reported as Undefined.
     */
    public String getType() {
        if(type == DAILY) return "Daily";
        else if(type == HOURLY) return "Hourly";
        else if(type == MINUTE) return "Minute";
        else if(type == ONETIME) return "OneTime";
        else return "Undefined";
    }

    /**
     * Same bounds and -1 rule as getHistHitCount.
     */
    public long getHistMaxActiveCalls(int interval) {
        if(interval >= 0 && interval < maxHist && statsHist[interval] != null)
            return statsHist[interval].getMaxActiveCalls();
        return -1;
    }
    public long getHistMaxResponseTime(int interval) {
        if(interval >= 0 && interval < maxHist && statsHist[interval] != null)
            return statsHist[interval].getMaxResponseTime();
        return -1;
    }
    public long getHistMinActiveCalls(int interval) {
        if(interval >= 0 && interval < maxHist && statsHist[interval] != null)
            return statsHist[interval].getMinActiveCalls();
        return -1;
    }
    public long getHistMinResponseTime(int interval) {
        if(interval >= 0 && interval < maxHist && statsHist[interval] != null)
            return statsHist[interval].getMinResponseTime();
        return -1;
    }
}
