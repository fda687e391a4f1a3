/*
 * Builds a one-shot view of live call statistics for one web app and for the web services held by
 * the FastFailMetrics singleton. getStats copies lifetime, active and previous/current-minute
 * counters into display objects. It then wraps them, with a text timestamp, in a
 * FastFailMetricsDWR. The service loop runs while holding the metrics instance's monitor.
 */
package com.cynorix.commons.fastfail.dwr.processor;

import com.cynorix.commons.fastfail.FastFailMetrics;
import com.cynorix.commons.fastfail.WebAppStats;
import com.cynorix.commons.fastfail.WebSvcStats;
import com.cynorix.commons.fastfail.dwr.output.FastFailMetricsDWR;
import com.cynorix.commons.fastfail.dwr.output.display.DisplayFastFailMetrics;
import com.cynorix.commons.fastfail.dwr.output.display.DisplayWebSvcStats;
import com.cynorix.commons.stats.HistoryStatsCounter;
import com.cynorix.commons.stats.WebStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FastFailStatsProcessor {

	public FastFailMetricsDWR getStats(String appName) {
		FastFailMetricsDWR result = new FastFailMetricsDWR();
		FastFailMetrics ffMetrics = FastFailMetrics.getInstance();
		result.setTimeStamp(new Date().toString());

		WebAppStats appStats = ffMetrics.getWebAppStats(appName);
		HistoryStatsCounter appMinute = appStats.getStatsCounter().getMinuteStatsCounter();
		DisplayFastFailMetrics app = new DisplayFastFailMetrics();
		app.setTotalWebAppCallsCount(appStats.getLifeTimeHitCount());
		app.setWebAppActiveCallsCount(appStats.getActiveCallsCount());
		app.setPrevWebAppCallsCount(appMinute.getPrevHitCount());
		app.setCurrWebAppCallsCount(appMinute.getHitCount());
		app.setPrevWebAppResponseTimeAverage(appMinute.getPrevResponseTimeAverage());
		app.setCurrWebAppResponseTimeAverage(appMinute.getResponseTimeAverage());
		result.setDisplayFastFailMetrics(app);

		List<DisplayWebSvcStats> svcs = new ArrayList<DisplayWebSvcStats>();
		// Holding the metrics object's monitor keeps any other code that synchronizes on the same
		// instance out while the map values are walked.
		synchronized (ffMetrics) {
			for (WebStats webStats : ffMetrics.getWebStatsArray().values()) {
				// The map can hold other WebStats kinds, and only WebSvcStats entries reach the
				// output.
				if (webStats instanceof WebSvcStats) {
					WebSvcStats svcStats = (WebSvcStats) webStats;
					HistoryStatsCounter svcMinute = svcStats.getStatsCounter().getMinuteStatsCounter();
					DisplayWebSvcStats svc = new DisplayWebSvcStats();
					svc.setWebSvcName(svcStats.getWebSvcName());
					svc.setWebSvcActiveCallsCount(svcStats.getActiveCallsCount());
					svc.setTotalWebSvcCalls(svcStats.getLifeTimeHitCount());
					svc.setPrevWebSvcCallsCount(svcMinute.getPrevHitCount());
					svc.setCurrWebSvcCallsCount(svcMinute.getHitCount());
					svc.setPrevWebSvcResponseTimeAverage(svcMinute.getPrevResponseTimeAverage());
					svc.setCurrWebSvcResponseTimeAverage(svcMinute.getResponseTimeAverage());
					// If the percentage is fractional, the int cast truncates toward zero, so 12.9
					// is shown as 12.
					svc.setPrevWebSvcSysErrorsPercent((int) svcMinute.getPrevErrorPercentage());
					svc.setCurrWebSvcSysErrorsPercent((int) svcMinute.getErrorPercentage());
					svcs.add(svc);
				}
			}
		}
		// The array is sized to the list exactly; with no service entries it is zero-length.
		result.setDisplayWebSvcStats(svcs.toArray(new DisplayWebSvcStats[svcs.size()]));

		return result;
	}
}
