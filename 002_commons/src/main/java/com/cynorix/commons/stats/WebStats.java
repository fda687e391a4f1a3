/*
 * Records call statistics under one name and exposes them as read-only getters. It counts
 * in-flight calls itself with a Count. Hits, errors, rejections, response times and min/max
 * figures are delegated to a StatsCounter that keeps minute, hourly, daily and lifetime windows. A
 * caller brackets each call with beginStats and endStats(startTime), may check isMaxLimitExceeded
 * against a per-name limit, and reports errors or rejections in between. A static switch read once
 * at class load turns every recording method into a no-op and skips JMX registration, but the
 * getters still read the counters.
 */
package com.cynorix.commons.stats;

import com.cynorix.commons.counters.Count;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class WebStats implements WebStatsMBean {
	private static final org.apache.log4j.Logger log = Logger.getLogger(WebStats.class);
	
	/**
	 * Built in the constructor from the same name and shared by every recording method and getter,
	 * so it is never null after public construction.
	 */
	public StatsCounter statsCounter = null;
	private String name = null;
	/**
	 * Goes up in beginStats and down in endStats, so each beginStats must be matched by one
	 * endStats or the live count drifts and isMaxLimitExceeded misfires.
	 */
	public Count activeCalls = new Count();
	/**
	 * -1 means no limit; it is only replaced when stats are enabled and the per-name property
	 * parses as an int.
	 */
	public int MAX_CALLS_ALLOWED = -1;

	/**
	 * Static, so it applies to every instance and is fixed once the class loads.
	 */
	private static boolean isEnabled = true;
	static {
		String enableStats = GlobalProperties.get("stats.enabled");
		// Only the text "false", in any letter case, disables stats; a missing property or any
		// other value leaves them on.
		if(enableStats != null && enableStats.equalsIgnoreCase("false"))
			isEnabled = false;
	}
	
	/**
	 * A name is required to build the counters and JMX names, so this constructor is kept private.
	 */
	@SuppressWarnings("unused")
	private WebStats(){}
	
	public WebStats(String name) {
		this.name = name;
		statsCounter = new StatsCounter(name);
		
		if(isEnabled){
			// For a name "orders" the limit is read from the key "stats.maxcallsallowed.orders".
			String key = "stats.maxcallsallowed."+name;
			if(GlobalProperties.get(key) != null) {
				try{
					// A value that is not an int throws, is swallowed below, and leaves the limit
					// at -1.
					MAX_CALLS_ALLOWED = Integer.parseInt(GlobalProperties.get(key));
				}catch(Exception ex){	
				}
			}
			
			initJMX();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initJMX() {
		try {

			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			if (mbeanServer.isRegistered(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-MinuteStatsCounter"))) {
				mbeanServer.unregisterMBean(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-MinuteStatsCounter"));
			}

			mbeanServer.registerMBean(statsCounter.getMinuteStatsCounter(), ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-MinuteStatsCounter"));
			
			if (mbeanServer.isRegistered(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-HourlyStatsCounter"))) {
				mbeanServer.unregisterMBean(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-HourlyStatsCounter"));
			}

			mbeanServer.registerMBean(statsCounter.getHourlyStatsCounter(), ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-HourlyStatsCounter"));
			
			if (mbeanServer.isRegistered(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-DailyStatsCounter"))) {
				mbeanServer.unregisterMBean(ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-DailyStatsCounter"));
			}

			mbeanServer.registerMBean(statsCounter.getDailyStatsCounter(), ObjectName.getInstance("com.cynorix.corewebservices.common.stats:type=HistoryStatsCounterMBean,name="+name+"-DailyStatsCounter"));
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns true only when stats are enabled, a limit of 0 or more is set, and the live count is
	 * strictly greater than it. With a limit of 5, six active calls give true and five give false;
	 * a limit of 0 trips on the first active call.
	 */
	public boolean isMaxLimitExceeded(){
		if(!isEnabled) return false;
		
		try{
			if(MAX_CALLS_ALLOWED > -1) {
				if(getActiveCallsCount() > MAX_CALLS_ALLOWED) {
					log.fatal("MAX_CALL_LIMIT exceeded for " + this.name + " getWebSvcActiveCallsCount() = " + getActiveCallsCount());
					return true;
				}
			}
		}catch(Exception ex){
		}

		return false;
	}
	
	/**
	 * The hit is counted first, then the incremented active count is passed on so the windows can
	 * track their min and max concurrency.
	 */
	public void beginStats(){
		if(!isEnabled) return;
		
		try{
			statsCounter.incrementHitCount();
			long actCalls = activeCalls.increment();
			statsCounter.setMinMaxActiveCalls(actCalls);
		}catch(Exception ex){
		}
	}
	
	/**
	 * Decrements the live count before the elapsed time from startTime is folded into the
	 * response-time figures.
	 */
	public void endStats(long startTime){
		if(!isEnabled) return;
		
		try{
			activeCalls.decrement();
			statsCounter.computeResponseTime(startTime);
		}catch(Exception ex){
		}
	}
	
	public void addWebSvcSysErrors(){
		if(!isEnabled) return;
		
		try{
			statsCounter.incrementErrorCount();
		}catch(Exception ex){
		}
	}
	
	/**
	 * A rejection is also counted as an error, so error counts and percentages include rejected
	 * calls.
	 */
	public void incrementRejectedCount(){
		if(!isEnabled) return;
		
		try{
			statsCounter.incrementRejectedCount();
			statsCounter.incrementErrorCount();
		}catch(Exception ex) {
		}
	}
	
	/**
	 * Undoes incrementRejectedCount by lowering both counters, so it should only follow a matching
	 * increment.
	 */
	public void decrementRejectedCount() {
		if(!isEnabled) return;
		
		try {
			statsCounter.decrementRejectedCount();
			statsCounter.decrementErrorCount();
		}catch(Exception ex) {
		}
	}
	
	/*Implementation of WebStatsMBean*/
	@Override
	public long getActiveCallsCount() {
		// A live figure from the Count, not a windowed value.
		return activeCalls.getCount();
	}

	@Override
	public long getMinuteHitCount() {
		return statsCounter.getMinuteStatsCounter().getHitCount();
	}

	@Override
	public long getHourlyHitCount() {
		return statsCounter.getHourlyStatsCounter().getHitCount();
	}

	@Override
	public long getDailyHitCount() {
		return statsCounter.getDailyStatsCounter().getHitCount();
	}
	
	@Override
	public long getLifeTimeHitCount() {
		return statsCounter.getLifeTimeStatsCounter().getHitCount();
	}

	@Override
	public long getMinuteErrorCount() {
		return statsCounter.getMinuteStatsCounter().getErrorCount();
	}

	@Override
	public long getHourlyErrorCount() {
		return statsCounter.getHourlyStatsCounter().getErrorCount();
	}

	@Override
	public long getDailyErrorCount() {
		return statsCounter.getDailyStatsCounter().getErrorCount();
	}
	
	@Override
	public long getLifeTimeErrorCount() {
		return statsCounter.getLifeTimeStatsCounter().getErrorCount();
	}

	@Override
	public long getMinuteErrorPercentage() {
		return statsCounter.getMinuteStatsCounter().getErrorPercentage();
	}

	@Override
	public long getHourlyErrorPercentage() {
		return statsCounter.getHourlyStatsCounter().getErrorPercentage();
	}

	@Override
	public long getDailyErrorPercentage() {
		return statsCounter.getDailyStatsCounter().getErrorPercentage();
	}
	
	@Override
	public long getLifeTimeErrorPercentage() {
		return statsCounter.getLifeTimeStatsCounter().getErrorPercentage();
	}

	@Override
	public long getMinuteResponseTimeAverage() {
		return statsCounter.getMinuteStatsCounter().getResponseTimeAverage();
	}

	@Override
	public long getHourlyResponseTimeAverage() {
		return statsCounter.getHourlyStatsCounter().getResponseTimeAverage();
	}
	
	@Override
	public long getLifeTimeResponseTimeAverage() {
		return statsCounter.getLifeTimeStatsCounter().getResponseTimeAverage();
	}

	public Count getWebSvcRejectedCalls() {
		// Returns the minute window's rejected Count object rather than a number.
		return statsCounter.getMinuteStatsCounter().getStats().getRejectedCalls();
	}
	
	public long getRejectedCallsCount() {
		// Gives the same value as getMinuteRejectedCallsCount.
		return statsCounter.getMinuteStatsCounter().getRejectedCalls();
	}

	@Override
	public long getMinuteRejectedCallsCount() {
		return statsCounter.getMinuteStatsCounter().getRejectedCalls();
	}

	@Override
	public long getHourlyRejectedCallsCount() {
		return statsCounter.getHourlyStatsCounter().getRejectedCalls();
	}

	@Override
	public long getDailyRejectedCallsCount() {
		return statsCounter.getDailyStatsCounter().getRejectedCalls();
	}
	
	@Override
	public long getLifeTimeRejectedCallsCount() {
		return statsCounter.getLifeTimeStatsCounter().getRejectedCalls();
	}

	@Override
	public long getMinuteMaxActiveCalls() {
		return statsCounter.getMinuteStatsCounter().getMaxActiveCalls();
	}

	@Override
	public long getMinuteMaxResponseTime() {
		return statsCounter.getMinuteStatsCounter().getMaxResponseTime();
	}

	@Override
	public long getMinuteMinActiveCalls() {
		return statsCounter.getMinuteStatsCounter().getMinActiveCalls();
	}

	@Override
	public long getMinuteMinResponseTime() {
		return statsCounter.getMinuteStatsCounter().getMinResponseTime();
	}

	@Override
	public long getHourlyMaxActiveCalls() {
		return statsCounter.getHourlyStatsCounter().getMaxActiveCalls();
	}

	@Override
	public long getHourlyMaxResponseTime() {
		return statsCounter.getHourlyStatsCounter().getMaxResponseTime();
	}

	@Override
	public long getHourlyMinActiveCalls() {
		return statsCounter.getHourlyStatsCounter().getMinActiveCalls();
	}

	@Override
	public long getHourlyMinResponseTime() {
		return statsCounter.getHourlyStatsCounter().getMinResponseTime();
	}

	@Override
	public long getDailyMaxActiveCalls() {
		return statsCounter.getDailyStatsCounter().getMaxActiveCalls();
	}

	@Override
	public long getDailyMaxResponseTime() {
		return statsCounter.getDailyStatsCounter().getMaxResponseTime();
	}

	@Override
	public long getDailyMinActiveCalls() {
		return statsCounter.getDailyStatsCounter().getMinActiveCalls();
	}

	@Override
	public long getDailyMinResponseTime() {
		return statsCounter.getDailyStatsCounter().getMinResponseTime();
	}
	
	@Override
	public long getLifeTimeMaxActiveCalls() {
		return statsCounter.getLifeTimeStatsCounter().getMaxActiveCalls();
	}

	@Override
	public long getLifeTimeMaxResponseTime() {
		return statsCounter.getLifeTimeStatsCounter().getMaxResponseTime();
	}

	@Override
	public long getLifeTimeMinActiveCalls() {
		return statsCounter.getLifeTimeStatsCounter().getMinActiveCalls();
	}

	@Override
	public long getLifeTimeMinResponseTime() {
		return statsCounter.getLifeTimeStatsCounter().getMinResponseTime();
	}
	
	@Override
	public String getName(){
		return name;
	}

	public long getWebSvcActiveCallsCount() {
		// Alias of getActiveCallsCount.
		return getActiveCallsCount();
	}
	
	@Override
	public long getDailyResponseTimeAverage() {
		return statsCounter.getDailyStatsCounter().getResponseTimeAverage();
	}

	public StatsCounter getStatsCounter() {
		return statsCounter;
	}
}
