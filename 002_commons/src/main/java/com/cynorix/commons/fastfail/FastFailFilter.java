package com.cynorix.commons.fastfail;

import com.cynorix.commons.counters.intervals.CustomTimeInterval;
import com.cynorix.commons.util.FilterUtils;
import com.cynorix.commons.util.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class contains the filter logic checks for all the filters.
 * <p>
 * If the check fails then the user is directed to an unhealthy URL.
 * 
 */
public class FastFailFilter implements Filter {

	/** Logger instance. */
	private static final Logger log = Logger.getLogger(FastFailFilter.class);

	/** Represents a filter's configuration object. */
	private FilterConfig filterConfig;

	/** configuration property file. */
	private File ffPropsFile = null;

	/** Stores the previous property file modification time. */
	private long prevFFPropsFileModified = 0;

	/** Properties resource path in WEB-INF directory. */
	private String propFile = "/WEB-INF/config/fastfail.properties";

	/** Web application name used to store stats. */
	private String appName = null;

	/** Unhealthy URL. */
	private String unhealthyURL = "/errors/ffError.html";

	/** Fast fail filter active. */
	private boolean filterActive = true;

	/** Used to check configuration file if modified. */
	private CustomTimeInterval fileloadInterval = new CustomTimeInterval(600000);

	/** Servlet path prefix of DWR calls. */
	private static final String DWR_CALL = "/dwr";

	/**
	 * Called by WebContainer to indicate that this filter instance is being placed into service.
	 * 
	 * @param filterConfig
	 *            the filter config
	 * 
	 * @throws ServletException
	 *             Servlet exception
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// load config file at application startup
		try {
			log.info("FastFailFilter.init() start");
			this.filterConfig = filterConfig;
			appName = filterConfig.getServletContext().getInitParameter("appName");

			// Without appName there is no key for the stats or health lookups, so the filter turns
			// itself off rather than fail on each request.
			if (appName == null) {
				log.warn("appName InitParameter not found in web.xml : Disabling FastFail Filter");
				filterActive = false;
				return;
			}

			if (filterConfig.getInitParameter("fastfail.properties") != null) {
				propFile = filterConfig.getInitParameter("fastfail.properties");
			}

			if (filterConfig.getInitParameter("unhealthy.url") != null) {
				unhealthyURL = filterConfig.getInitParameter("unhealthy.url");
			}

			log.info(propFile + " " + appName + " " + unhealthyURL);
			loadFastFailProperties(appName);
			log.info("FastFailFilter.init() end");

		} catch (Exception ex) {
			// Any failure during start-up only deactivates the health check; requests still pass
			// through and are still counted.
			filterActive = false;
		}
	}

	/**
	 * Called by the container each time a request/response pair is passed through the chain due to a client request for a resource at the end
	 * of the chain.
	 * <p>
	 * Performs the check (i.e. calls isHealthy()) to make sure the application is ready to receive a request. If the check fails, then the
	 * user is redirected to the unhealthy URL.
	 * <p>
	 * If can filter, also looks up the web app stats (in FastFailMetrics which looks up a hash map to get the stat object) and begin the filter
	 * stats. Then calls the subsequent filter in the chain. When the filters are complete the endStats() method is called.
	 * 
	 * @param req
	 *            the req
	 * @param res
	 *            the res
	 * @param chain
	 *            the chain
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred
	 * @throws ServletException
	 *             the servlet exception
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		// Taken before the reload check and the chain call, so the time measured for endStats
		// includes any properties reload done on this request.
		long startTime = System.currentTimeMillis();
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		// Check if properties file has changed, if so then re-load file
		checkFastFailPropertiesChanged(startTime);

		String resourcePath = RequestUtils.getServletPath(request);

		// Filterable requests and DWR calls get the health check and stats;
		// everything else is passed straight to the next filter
		if (FilterUtils.isFilterable(request) || resourcePath.startsWith(DWR_CALL)) {

			FastFailMetrics fastFailMetrics = FastFailMetrics.getInstance();

			// When inactive the health check is skipped, but the stats below are still gathered,
			// so disabling never blocks traffic.
			if (filterActive) {

				// lookup and find this singleton object
				FastFailHealth fastFailHealth = FastFailHealth.getInstance();

				// end the filter flow if the webapp is unhealthy
				if (!fastFailHealth.isHealthy(appName)) {
					// A rejected request is counted but beginStats is never called for it, so it
					// adds nothing to the active or timed counts.
					fastFailMetrics.incrementRejectedCount(appName);
					response.sendRedirect(unhealthyURL);
					return;

				}

			} else {
				log.info("Fast Fail filter is disabled");
			}

			// begin all statistics for this request
			fastFailMetrics.beginStats(appName);
			// endStats runs in finally so the active count drops even when a later filter or
			// servlet throws.
			try {
				// pass the request down the filter chain
				chain.doFilter(request, response);
			} finally {
				fastFailMetrics.endStats(appName, startTime);
			}

		} else {
			// Requests that are not filterable and not under the DWR prefix get no health check
			// and no stats.
			chain.doFilter(request, response);

		}
	}

	/**
	 * Called by the web container to indicate to a filter that it is being taken out of service. This method is only called once all threads
	 * within the filter's doFilter method have exited or after a timeout period has passed.
	 */
	public void destroy() {
		this.filterConfig = null;
	}

	/**
	 * returns the servlet context for this web app.
	 * 
	 * @return ServletContext object
	 */
	protected ServletContext getServletContext() {
		return this.filterConfig.getServletContext();
	}

	/**
	 * Check if property file has been updated and reload.
	 * 
	 * @param startTime
	 *            start time
	 * 
	 * @throws ServletException
	 *             Servlet exception
	 */
	private void checkFastFailPropertiesChanged(long startTime) throws ServletException {
		// The file is checked at most once per interval, so a changed file may go unnoticed for up
		// to that long; the interval object is built with 600000 ms.
		if (!fileloadInterval.isWithinTimeInterval(startTime)) {
			// Before init has loaded a file, ffPropsFile is null and no reload is tried, so a
			// failed first load is never retried from here.
			if (ffPropsFile != null && ffPropsFile.lastModified() != prevFFPropsFileModified) {
				loadFastFailProperties(appName);
			}
		}
	}

	/**
	 * Load fast fail properties file.
	 * 
	 * @param webAppNm
	 *            the web app nm
	 * 
	 * @throws ServletException
	 *             Servlet exception
	 */
	private synchronized void loadFastFailProperties(String webAppNm) throws ServletException {
		// first make sure that no other thread already loaded the file
		if (ffPropsFile != null && ffPropsFile.lastModified() == prevFFPropsFileModified) {
			// Both the periodic check and this method compare modification times; the second check
			// under the lock stops two threads that both saw a change from loading the file twice.
			return;
		}

		log.info("FastFailFilter.loadFastFailProperties() start");

		ServletContext sc = this.filterConfig.getServletContext();

		try {
			log.info("REAL PATH=" + sc.getRealPath(propFile));

			// get filename and wrap in a File, then store the last modified
			// time
			ffPropsFile = new File(sc.getRealPath(propFile));
			// The time is stored before reading the file, so if loading then fails the same
			// version is not retried until the file changes again.
			prevFFPropsFileModified = ffPropsFile.lastModified();

			// load the fileStream and make properties file.
			InputStream is = sc.getResourceAsStream(propFile);
			Properties fastFailProperties = new Properties();
			fastFailProperties.load(is);
			// The stream is not closed when load throws; the exception only deactivates the
			// filter.
			is.close();

			FastFailProperties.init(webAppNm, fastFailProperties);
			// initInstance builds the health object once, and on a reload sets its enabled flag
			// from the new fastFailEnabled value.
			FastFailHealth.initInstance(appName);
		} catch (Exception exc) {
			filterActive = false;
		}
		log.info("FastFailFilter.loadFastFailProperties() end");

	}

}
