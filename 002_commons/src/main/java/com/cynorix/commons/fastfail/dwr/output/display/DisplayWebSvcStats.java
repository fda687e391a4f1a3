/*
 * Holds display figures for one web service, named by webSvcName. Like the application figures,
 * call counts, average response times and system error percentages come in prev/curr pairs. These
 * sit next to an active call count and a total. Every value is passed through unchanged by plain
 * accessors.
 */
package com.cynorix.commons.fastfail.dwr.output.display;

public class DisplayWebSvcStats {

    private long webSvcActiveCallsCount = 0;

    private long prevWebSvcCallsCount = 0;

    private long currWebSvcCallsCount = 0;

    private long prevWebSvcResponseTimeAverage = 0;

    private long currWebSvcResponseTimeAverage = 0;

    /**
     * Error percentages are ints while counts and averages are longs, and nothing here checks that
     * they stay between 0 and 100.
     */
    private int prevWebSvcSysErrorsPercent = 0;

    private int currWebSvcSysErrorsPercent = 0;

    /**
     * Unlike the other counters, this name has no Count suffix, so its accessors are
     * getTotalWebSvcCalls and setTotalWebSvcCalls.
     */
    private long totalWebSvcCalls = 0;

    /**
     * Stays null until setWebSvcName is called; it is the only value here that does not start at
     * zero.
     */
    private String webSvcName = null;

	public long getCurrWebSvcCallsCount() {
		return currWebSvcCallsCount;
	}

	public void setCurrWebSvcCallsCount(long currWebSvcCallsCount) {
		this.currWebSvcCallsCount = currWebSvcCallsCount;
	}

	public long getCurrWebSvcResponseTimeAverage() {
		return currWebSvcResponseTimeAverage;
	}

	public void setCurrWebSvcResponseTimeAverage(
			long currWebSvcResponseTimeAverage) {
		this.currWebSvcResponseTimeAverage = currWebSvcResponseTimeAverage;
	}

	public int getCurrWebSvcSysErrorsPercent() {
		return currWebSvcSysErrorsPercent;
	}

	public void setCurrWebSvcSysErrorsPercent(int currWebSvcSysErrorsPercent) {
		this.currWebSvcSysErrorsPercent = currWebSvcSysErrorsPercent;
	}

	public long getPrevWebSvcCallsCount() {
		return prevWebSvcCallsCount;
	}

	public void setPrevWebSvcCallsCount(long prevWebSvcCallsCount) {
		this.prevWebSvcCallsCount = prevWebSvcCallsCount;
	}

	public long getPrevWebSvcResponseTimeAverage() {
		return prevWebSvcResponseTimeAverage;
	}

	public void setPrevWebSvcResponseTimeAverage(
			long prevWebSvcResponseTimeAverage) {
		this.prevWebSvcResponseTimeAverage = prevWebSvcResponseTimeAverage;
	}

	public int getPrevWebSvcSysErrorsPercent() {
		return prevWebSvcSysErrorsPercent;
	}

	public void setPrevWebSvcSysErrorsPercent(int prevWebSvcSysErrorsPercent) {
		this.prevWebSvcSysErrorsPercent = prevWebSvcSysErrorsPercent;
	}

	public long getTotalWebSvcCalls() {
		return totalWebSvcCalls;
	}

	public void setTotalWebSvcCalls(long totalWebSvcCalls) {
		this.totalWebSvcCalls = totalWebSvcCalls;
	}

	public long getWebSvcActiveCallsCount() {
		return webSvcActiveCallsCount;
	}

	public void setWebSvcActiveCallsCount(long webSvcActiveCallsCount) {
		this.webSvcActiveCallsCount = webSvcActiveCallsCount;
	}

	public String getWebSvcName() {
		return webSvcName;
	}

	public void setWebSvcName(String webSvcName) {
		this.webSvcName = webSvcName;
	}
}
