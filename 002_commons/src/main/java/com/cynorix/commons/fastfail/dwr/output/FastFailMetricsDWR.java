/*
 * Carries one snapshot of fast-fail metrics to the display side: a time stamp, the web application
 * figures and an array of per-service figures. It computes nothing and stores only what its
 * setters get, and each field is null until then.
 */
package com.cynorix.commons.fastfail.dwr.output;

import com.cynorix.commons.fastfail.dwr.output.display.DisplayFastFailMetrics;
import com.cynorix.commons.fastfail.dwr.output.display.DisplayWebSvcStats;

public class FastFailMetricsDWR {

    private String timeStamp = null;

    private DisplayFastFailMetrics displayFastFailMetrics = null;

    /**
     * The setter keeps the array it is given, and the getter returns that same array.
     */
    private DisplayWebSvcStats[] displayWebSvcStats = null;

    public DisplayFastFailMetrics getDisplayFastFailMetrics() {
        return displayFastFailMetrics;
    }

    public void setDisplayFastFailMetrics(DisplayFastFailMetrics displayFastFailMetrics) {
        this.displayFastFailMetrics = displayFastFailMetrics;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return the displayWebSvcStats
     */
    public DisplayWebSvcStats[] getDisplayWebSvcStats() {
        return displayWebSvcStats;
    }

    /**
     * @param displayWebSvcStats the displayWebSvcStats to set
     */
    public void setDisplayWebSvcStats(DisplayWebSvcStats[] displayWebSvcStats) {
        this.displayWebSvcStats = displayWebSvcStats;
    }

}
