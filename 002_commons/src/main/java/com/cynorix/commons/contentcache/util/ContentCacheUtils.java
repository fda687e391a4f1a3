/*
 * Fetches HTML over HTTP and caches the text per requested URL, optionally expanding embedded
 * dltags:import tags by fetching their urls recursively through the shared instance. The
 * six-argument retrieveHtmlContent does the work, and the shorter overloads fill in defaults.
 * Three structures cooperate under the instance lock: contentMap holds current entries,
 * backupContentMap keeps the last copy of every entry cleared by clearCache, and loadingSet marks
 * URLs being fetched so concurrent callers can be served the backup. Creating an instance calls
 * ContentCacheClearThread.startThread, whose worker periodically calls clearCache on the shared
 * instance.
 */
package com.cynorix.commons.contentcache.util;

import com.cynorix.commons.contentcache.thread.ContentCacheClearThread;
import com.cynorix.commons.util.Constants;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ImagePathUtil;
import com.cynorix.commons.util.PathUtil;
import com.cynorix.commons.util.StringUtils;
import com.cynorix.commons.util.URLUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

/**
 * ContentCacheUtils - retrieves remote HTML content and caches it keyed by
 * URL.
 */

public class ContentCacheUtils {

    private static final DeltaLogger logger = new DeltaLogger(
	    ContentCacheUtils.class.getName());
    protected static ContentCacheUtils instance = new ContentCacheUtils();

    /** Cached content keyed by URL */
    private HashMap<String, String> contentMap = new HashMap<String, String>();
    /**
     * Only ever added to, so a URL once cleared keeps a fallback copy that later failures can
     * restore.
     */
    private HashMap<String, String> backupContentMap = new HashMap<String, String>();
    /**
     * URLs with a caching fetch in progress; emptied by clearCache and by each caching call when
     * it finishes.
     */
    private HashSet<String> loadingSet = new HashSet<String>();

    public ContentCacheUtils() {
	init();
    }

    private void init() {
	ContentCacheClearThread.startThread();
    }

    public static ContentCacheUtils getInstance() {

	return instance;
    }

    public String retrieveHtmlContent(String inputURL) {
	return retrieveHtmlContent(null, inputURL, false, false, true, true);
    }

    public String retrieveHtmlContent(String inputURL,
	    boolean replaceContentDomainPath) {
	return retrieveHtmlContent(null, inputURL, replaceContentDomainPath,
		false, true, true);
    }

    public String retrieveHtmlContent(String inputURL,
	    boolean replaceContentDomainPath, boolean subInclude, boolean cache) {
	return retrieveHtmlContent(null, inputURL, replaceContentDomainPath,
		subInclude, cache, true);
    }

	// for clear the content cache..
    public synchronized void clearCache() {
    	// Copies before clearing so that callers arriving during the refetch, and fetches that
    	// fail, can still fall back to the previous content.
    	backupContentMap.putAll(contentMap);
	contentMap.clear();
	loadingSet.clear();
    }

    public String retrieveHtmlContent(String appname, String inputURL) {
	return retrieveHtmlContent(appname, inputURL, false, false, true, true);
    }

   /**
    * The maps are read and written under the instance lock, which is not held during the
    * fetch itself.
    */
   public String retrieveHtmlContent(String appname, String inputURL,
	    boolean replaceContentDomainPath, boolean subInclude, boolean cache,
	    boolean gzip) {

	String htmlContent = null;
	// When caching, a hit returns at once, and a miss while another caller is loading the same URL
	// returns the backup if one exists. Otherwise the URL is marked loading and this caller
	// fetches, even if another caller is already fetching it without a backup.
	if (cache) synchronized (this) {
	    htmlContent = contentMap.get(inputURL);
	    if (htmlContent != null) {
		return htmlContent;
	    } else {
		if (this.loadingSet.contains(inputURL)
			&& this.backupContentMap.containsKey(inputURL)) {
		    return this.backupContentMap.get(inputURL);
		}
	    }
	    loadingSet.add(inputURL);
	}

	// The cache key stays inputURL while the request goes to the URL that URLUtils.update derives
	// from appname and inputURL, so callers with different appnames share one cache entry for the
	// same inputURL.
	String sourceURL = URLUtils.update(appname, inputURL);
	try {
	    URL url = new URL(sourceURL);
	    URLConnection con = url.openConnection();
	    con.addRequestProperty("Accept-Language", "en");
	    con.addRequestProperty("User-Agent", "Java:" + CoreUtils.getSwimLaneName() +"/"+ CoreUtils.getInstanceName() +"/"+PathUtil.formatAppNameKey(appname));
	    
	    if (gzip) {
		con.setRequestProperty("Accept-Encoding", "gzip,deflate");
	    }

	    // A connection that is not HTTP makes this cast throw, which lands in the catch below and
	    // falls back to the backup.
	    HttpURLConnection httpConnection = (HttpURLConnection) con;
	    int status = httpConnection.getResponseCode();
	    if (status == HttpURLConnection.HTTP_OK) {

		StringBuilder buf = new StringBuilder();
		InputStream inp = con.getInputStream();
		String encoding = null;
		// Decompresses only when the server reports exactly gzip; otherwise the stream is read as
		// is.
		if ((encoding = con.getHeaderField("Content-Encoding")) != null
			&& encoding.equals("gzip")) {
		    inp = new GZIPInputStream(inp);
		    }
		BufferedReader in = new BufferedReader(
			new InputStreamReader(inp));
		String inputLine;
		while (((inputLine = in.readLine()) != null)) {
		    // Each line gets Constants.LINE_SEPARATOR appended, so the result ends with a
		    // separator and the original line endings are normalized to it.
		    buf.append(inputLine).append(Constants.LINE_SEPARATOR);
		}
		in.close();
		htmlContent = buf.toString();

		if (replaceContentDomainPath) {
		    htmlContent = ImagePathUtil.replaceContentDomain(htmlContent);
		}

		if (subInclude) {
		    String[] includes = findImports(htmlContent);
		    if (includes != null) {
		       
		    for (String dltag : includes) {			    	
			    	String importURL = findURL(dltag);
			    	    if (importURL != null) {
					boolean subReplaceContentDomainPath = false;
					boolean subCache = true;
					boolean subInclude1 = false;
					boolean subgzip = true;
					// Attributes are matched as literal substrings, so only these exact spellings
					// in double quotes change the defaults: no path replacement, caching, no
					// nested includes, and gzip.
					if (dltag.indexOf("replaceContentPath=\"true\"") > -1) {
					    subReplaceContentDomainPath = true;
					}
					if (dltag.indexOf("cache=\"false\"") > -1) {
					    subCache = false;
					}
					if (dltag.indexOf("subInclude=\"true\"") > -1) {
					    subInclude1 = true;
					}
					if (dltag.indexOf("gzip=\"false\"") > -1) {
					    subgzip = false;
					}

					// Goes through the shared instance with the same appname; a failed sub-fetch
					// without a backup yields the empty string, so the tag is removed from the
					// page.
					String subContent = getInstance()
						.retrieveHtmlContent(appname,importURL,
							subReplaceContentDomainPath,
							subInclude1, subCache, subgzip);
					htmlContent = StringUtils.replace(htmlContent,
						dltag, subContent);
				    }
				}
		      
		    }
		    }
		if (cache) synchronized (this) {
		contentMap.put(inputURL, htmlContent);
		}
	    } else {
		logger.error("Content retrieve failed for: " + sourceURL
			+ ": status Code= " + status);
 // hold on to the backup if it exists
		synchronized (this) {
		// Restores the backup into contentMap even for non-caching calls; the method then returns
		// the backup, or the empty string when none exists.
		if ((htmlContent = this.backupContentMap.get(inputURL)) != null) {
		    contentMap.put(inputURL, htmlContent);
		}
		}

	    }
	} catch (Exception ex) {
	    logger.log("Excpetion retreiving URL: " + sourceURL, ex);
	    // hold on to the backup if it exists
	    synchronized (this) {
		// This assignment discards anything built before the exception, so the result is the
		// backup or, failing that, the empty string.
		if ((htmlContent = this.backupContentMap.get(inputURL)) != null) {
		    contentMap.put(inputURL, htmlContent);
		}
	    }
	}
	if (cache) synchronized (this) {
	    // Removed only for caching calls, matching where it was added.
	    loadingSet.remove(inputURL);
        }

	if (htmlContent == null) htmlContent = "";

	return htmlContent;
    }
    
    public static final String[] findImports(String text) {
		ArrayList<String> params = null;
		// Each tag runs from its opening text to the first closing tag, and text is cut past that
		// closing tag before the next search; an opening tag without a closing one ends the scan.
		// For a<dltags:import url="x"></dltags:import>b the result is the single whole tag.
		if ((text != null) && (text.indexOf("<dltags:import") > -1)) {
			params = new ArrayList<String>();

			int paramIndex = text.indexOf("<dltags:import");
			while (paramIndex > -1) {
				int closeIndex = text.indexOf("</dltags:import>");
				int endIndex = closeIndex + "</dltags:import>".length();

				if (closeIndex > -1) {
					String param = text.substring(paramIndex, endIndex);
					params.add(param);
					text = text.substring(endIndex);
					paramIndex = text.indexOf("<dltags:import");
				} else {
					paramIndex = -1;
				}
			}
		}
		// return null if we don't find anything
		if (params == null || params.size() == 0) {
			return null;
		}

		return (params.toArray(new String[params.size()]));
	}

	public static final String findURL(String dlimport) {
		ArrayList<String> params = null;
		if ((dlimport != null) && (dlimport.indexOf("url=\"") > -1)) {
			params = new ArrayList<String>();

			// Skips the five characters of url=" and returns everything up to the next double
			// quote: <dltags:import url="/a.html" cache="false"> gives /a.html, while a missing
			// attribute or closing quote gives null.
			int paramIndex = dlimport.indexOf("url=\"");
			paramIndex = paramIndex + 5;
			dlimport = dlimport.substring(paramIndex);
			int endIndex = dlimport.indexOf("\"");
			if (endIndex > -1) {
				return dlimport.substring(0, endIndex);
			}
		}
		// return null if we don't find anything
		return null;
	}

}
