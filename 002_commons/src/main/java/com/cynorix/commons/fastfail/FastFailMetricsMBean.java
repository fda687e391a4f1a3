package com.cynorix.commons.fastfail;

/**
 * JMX interface to fast fail filter. Used to expose attributes.
 * 
 */
public interface FastFailMetricsMBean {

	/**
	 * Get total count of all web application calls since application started.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return total count
	 */
	public long getTotalWebAppCallsCount(String webAppName);

	/**
	 * Get total count of all web application rejected calls since application started.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return total count
	 */
	public long getTotalWebAppRejectedCalls(String webAppName);

	/**
	 * Get current count of active web application calls.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return current active call count
	 */
	public long getWebAppActiveCallsCount(String webAppName);

	/**
	 * Get previous interval count of web application calls.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return previous periods web application call count
	 */
	public long getPrevWebAppCallsCount(String webAppName);

	/**
	 * Get current interval count of web application calls.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return current periods web application call count
	 */
	public long getCurrWebAppCallsCount(String webAppName);

	/**
	 * Get prev interval count of web application rejected calls.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return previous periods web application rejected calls
	 */
	public long getPrevWebAppRejectedCallsCount(String webAppName);

	/**
	 * Get current interval count of web application rejected calls.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return current periods interval web application rejected calls
	 */
	public long getCurrWebAppRejectedCallsCount(String webAppName);

	/**
	 * Get web application average response time for the previous interval.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return the prev web app response time average
	 */
	public long getPrevWebAppResponseTimeAverage(String webAppName);

	/**
	 * Get web application average response time for the current interval.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return the curr web app response time average
	 */
	public long getCurrWebAppResponseTimeAverage(String webAppName);

	/**
	 * Get current active web service calls count.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the web svc active calls count
	 */
	public long getWebSvcActiveCallsCount(String webSvcName);

	/**
	 * Get previous interval web service call count.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the prev web svc calls count
	 */
	public long getPrevWebSvcCallsCount(String webSvcName);

	/**
	 * Get current interval web service call count.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the curr web svc calls count
	 */
	public long getCurrWebSvcCallsCount(String webSvcName);

	/**
	 * Get previous interval web service average response time.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the prev web svc response time average
	 */
	public long getPrevWebSvcResponseTimeAverage(String webSvcName);

	/**
	 * Get current interval web service average response time.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the curr web svc response time average
	 */
	public long getCurrWebSvcResponseTimeAverage(String webSvcName);

	/**
	 * Get previous interval web service system errors percent.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the prev web svc sys errors percent
	 */
	public int getPrevWebSvcSysErrorsPercent(String webSvcName);

	/**
	 * Get current interval web service system errors percent.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return the curr web svc sys errors percent
	 */
	public int getCurrWebSvcSysErrorsPercent(String webSvcName);

	/**
	 * Get total count of web service calls.
	 * 
	 * @param webSvcName
	 *            the web svc name
	 * @return total count
	 */
	public long getTotalWebSvcCalls(String webSvcName);

	/**
	 * Get web service stats.
	 * 
	 * @param webSvcName
	 *            the web service name
	 * @return the web svc stats
	 */
	public WebSvcStats getWebSvcStats(String webSvcName);

	/**
	 * Get web application stats.
	 * 
	 * @param webAppName
	 *            the web app name
	 * @return the web app stats
	 */
	public WebAppStats getWebAppStats(String webAppName);

}
