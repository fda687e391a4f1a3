/*
 * Defines the read-only management view of WebStats: its name, the live active-call count, and,
 * for the minute, hourly, daily and lifetime windows, hits, errors, error percentage, average
 * response time, rejected calls, and min and max active calls and response time. The name follows
 * the standard MBean rule of implementing class name plus "MBean", so each getter becomes a
 * read-only JMX attribute when a WebStats is registered.
 */
package com.cynorix.commons.stats;

public interface WebStatsMBean {
	public String getName();
	
	/**
	 * The only figure that is not tied to a time window.
	 */
	public long getActiveCallsCount();

	public long getMinuteHitCount();
	
	public long getHourlyHitCount();
	
	public long getDailyHitCount();
	
	public long getMinuteErrorCount();
	
	public long getHourlyErrorCount();
	
	public long getDailyErrorCount();
	
	public long getMinuteErrorPercentage();
	
	public long getHourlyErrorPercentage();
	
	public long getDailyErrorPercentage();
	
	public long getMinuteResponseTimeAverage();
	
	public long getHourlyResponseTimeAverage();
	
	public long getDailyResponseTimeAverage();
	
	public long getMinuteRejectedCallsCount();
	
	public long getHourlyRejectedCallsCount();
	
	public long getDailyRejectedCallsCount();
	
	public long getMinuteMaxActiveCalls();

	public long getMinuteMaxResponseTime();

	public long getMinuteMinActiveCalls();

	public long getMinuteMinResponseTime();

	public long getHourlyMaxActiveCalls();

	public long getHourlyMaxResponseTime();

	public long getHourlyMinActiveCalls();

	public long getHourlyMinResponseTime();

	public long getDailyMaxActiveCalls();

	public long getDailyMaxResponseTime();

	public long getDailyMinActiveCalls();

	public long getDailyMinResponseTime();
	
	public long getLifeTimeErrorCount();
	
	public long getLifeTimeErrorPercentage();
	
	public long getLifeTimeHitCount();
	
	public long getLifeTimeMaxActiveCalls();

	public long getLifeTimeMaxResponseTime();

	public long getLifeTimeMinActiveCalls();

	public long getLifeTimeMinResponseTime();
	
	public long getLifeTimeRejectedCallsCount();
	
	public long getLifeTimeResponseTimeAverage();
	
}
