/*
 * Holds web application call figures for display. Each figure is a long that starts at zero and is
 * only set and read, never computed here. There is a total call count and an active call count.
 * Call counts and average response times each come in a prev/curr pair, and what those refer to is
 * set by whoever fills the object.
 */
package com.cynorix.commons.fastfail.dwr.output.display;

public class DisplayFastFailMetrics {

    private long totalWebAppCallsCount = 0;

    private long webAppActiveCallsCount = 0;

    private long prevWebAppCallsCount = 0;

    private long currWebAppCallsCount = 0;

    /**
     * Averages are stored as longs, so any fraction is gone before a value reaches this object.
     */
    private long prevWebAppResponseTimeAverage = 0;

    private long currWebAppResponseTimeAverage = 0;

    public long getCurrWebAppCallsCount() {
		return currWebAppCallsCount;
	}

	public void setCurrWebAppCallsCount(long currWebAppCallsCount) {
		this.currWebAppCallsCount = currWebAppCallsCount;
	}

	public long getCurrWebAppResponseTimeAverage() {
		return currWebAppResponseTimeAverage;
	}

	public void setCurrWebAppResponseTimeAverage(long currWebAppResponseTimeAverage) {
		this.currWebAppResponseTimeAverage = currWebAppResponseTimeAverage;
	}

	public long getPrevWebAppCallsCount() {
		return prevWebAppCallsCount;
	}

	public void setPrevWebAppCallsCount(long prevWebAppCallsCount) {
		this.prevWebAppCallsCount = prevWebAppCallsCount;
	}

	public long getPrevWebAppResponseTimeAverage() {
		return prevWebAppResponseTimeAverage;
	}

	public void setPrevWebAppResponseTimeAverage(long prevWebAppResponseTimeAverage) {
		this.prevWebAppResponseTimeAverage = prevWebAppResponseTimeAverage;
	}

	public long getTotalWebAppCallsCount() {
		return totalWebAppCallsCount;
	}

	public void setTotalWebAppCallsCount(long totalWebAppCallsCount) {
		this.totalWebAppCallsCount = totalWebAppCallsCount;
	}

	public long getWebAppActiveCallsCount() {
		return webAppActiveCallsCount;
	}

	public void setWebAppActiveCallsCount(long webAppActiveCallsCount) {
		this.webAppActiveCallsCount = webAppActiveCallsCount;
	}

}
