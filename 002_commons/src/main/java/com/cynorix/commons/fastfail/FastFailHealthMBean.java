package com.cynorix.commons.fastfail;

/**
 * JMX interface to fast fail filter.
 * 
 */
public interface FastFailHealthMBean {

	/**
	 * Is healthy.
	 * 
	 * @param appname
	 *            application name
	 * @return true, if is healthy
	 */
	public boolean isHealthy(String appname);

	/**
	 * Get big ip healthy state.
	 * 
	 * @param appname
	 *            application name
	 * @return true, if is healthy
	 */
	public boolean isBipHealthy(String appname);

	/**
	 * Is web application active calls healthy.
	 * 
	 * @param appname
	 *            application name
	 * @return true, if is active calls healthy
	 */
	public boolean isWebAppActiveCallsHealthy(String appname);

	/**
	 * Is big ip web application active calls healthy.
	 * 
	 * @param appname
	 *            application name
	 * @return true, if is active calls healthy
	 */
	public boolean isBipWebAppActiveCallsHealthy(String appname);

	/**
	 * Is web application response time healthy.
	 * 
	 * @param appname
	 *            application name
	 * @return true, if is response time healthy
	 */
	public boolean isWebAppResponseTimeHealthy(String appname);

	/**
	 * Is web service active calls healthy.
	 * 
	 * @param webSvcName
	 *            web service name
	 * @return true, if is web svc name healthy
	 */
	public boolean isWebSvcActiveCallsHealthy(String webSvcName);

	/**
	 * Is web service response time healthy.
	 * 
	 * @param webSvcName
	 *            web service name
	 * @return true, if is web svc name healthy
	 */
	public boolean isWebSvcResponseTimeHealthy(String webSvcName);

	/**
	 * Is web service system errors healthy.
	 * 
	 * @param webSvcName
	 *            the web service name
	 * @return true, if is web svc name healthy
	 */
	public boolean isWebSvcSysErrorsHealthy(String webSvcName);
}
