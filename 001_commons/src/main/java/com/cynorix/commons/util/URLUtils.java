/*
 * Fills brace-wrapped placeholders in URL strings with runtime values: host names, web-service
 * domains and ports. update first resolves every "{token}" through app-local, then global,
 * properties. It then runs fixed passes for the app server, web server and web-service domains,
 * and ends with port rewriting. Each substitution goes through updateURL, which also adds
 * DOT_DELTACCOM to a bare host and runs the port rewrite again. The default web-service domains
 * are set once, when the class loads.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.properties.LocalProperties;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.ArrayList;

/*****************************************************************************
	<P>
	Description: This class replaces the URL parameters with the actual runtime values.
	<P>
 ****************************************************************************/

public class URLUtils {

	/**
	 * Suffix that updateURL adds to a host that has no dot, and that getServer cuts a host at.
	 */
	public static final String DOT_DELTACCOM = RequestUtils.DOT_DELTA_COM;

	/**
	 * Literal tokens to find in URLs. The two PREFIX forms have no closing brace because they
	 * match per-service tokens such as "{webservices.domain.https.<name>}".
	 */
	public static final String APPSERVER = "{appserver}";
	public static final String WEBSERVER = "{webserver}";
	public static final String WEBSERVICES_HTTPS_PREFIX = "{webservices.domain.https.";
	public static final String WEBSERVICES_HTTP_PREFIX = "{webservices.domain.http.";
	public static final String WEBSERVICES_HTTPS = "{webservices.domain.https}";
	public static final String WEBSERVICES_HTTP = "{webservices.domain.http}";

	/**
	 * Property keys for the tokens above, without the braces.
	 */
	public static final String APPSERVER_PROPS = "appserver";
	public static final String WEBSERVER_PROPS = "webserver";
	public static final String WEBSERVICES_PROPS_HTTPS = "webservices.domain.https";
	public static final String WEBSERVICES_PROPS_HTTP = "webservices.domain.http";
	public static final String SLCNAME_PROPS = "slcname";

	/**
	 * Set in the static block below: a global property wins, otherwise the production, RAD or
	 * other default is used, in that order.
	 */
	public static String WEBSERVICES_DOMAIN_HTTPS = null;
	public static String WEBSERVICES_DOMAIN_HTTP = null;

	private static final DeltaLogger logger = new DeltaLogger(URLUtils.class.getName());

	static {
		// The global property is read once, at class load, so later changes to it do not reach
		// these fields.
		if ((WEBSERVICES_DOMAIN_HTTPS = GlobalProperties.get(WEBSERVICES_PROPS_HTTPS)) == null) {
			if (CoreUtils.isProductionEnv()) {
				WEBSERVICES_DOMAIN_HTTPS = "https://webservices.corp.example";
			} else if (CoreUtils.isRadEnv()) {
				WEBSERVICES_DOMAIN_HTTPS = "https://webservices-st.corp.example";
			} else {
				WEBSERVICES_DOMAIN_HTTPS = "https://webservices-si.corp.example";
			}
		}

		if ((WEBSERVICES_DOMAIN_HTTP = GlobalProperties.get(WEBSERVICES_PROPS_HTTP)) == null) {
			if (CoreUtils.isProductionEnv()) {
				WEBSERVICES_DOMAIN_HTTP = "http://webservices.corp.example";
			} else if (CoreUtils.isRadEnv()) {
				WEBSERVICES_DOMAIN_HTTP = "http://webservices-st.corp.example";
			} else {
				WEBSERVICES_DOMAIN_HTTP = "http://webservices-si.corp.example";
			}
		}
	}

	/**
	 * Strips one leading "{" and one trailing "}", then looks up the key in app-local properties
	 * and falls back to global ones. A value that is itself braced is followed one level, locally
	 * only: "{appserver}" finding "{slcname}" looks up "slcname". If that lookup is empty, the
	 * braced value is returned as it is. A null key gives null.
	 */
	private static final String getProperty(String appname, String key) {
		if (key == null) {
			return null;
		}
		if (key.startsWith("{")) {
			key = key.substring(1);
		}
		if (key.endsWith("}")) {
			key = key.substring(0, key.length() - 1);
		}
		String value = LocalProperties.get(appname, key);
		if (value == null) {
			value = GlobalProperties.get(key);
		}
		if (value != null && value.trim().startsWith("{") && value.trim().endsWith("}")) {
			key = value;
			if (key.startsWith("{")) {
				key = key.substring(1);
			}
			if (value.endsWith("}")) {
				key = key.substring(0, key.length() - 1);
			}
			String secondaryValue = LocalProperties.get(appname, key);
			if (secondaryValue != null) {
				value = secondaryValue;
			}
		}
		return value;
	}

	/**
	 * The generic pass runs before the fixed passes, so a property named like a fixed token (e.g.
	 * "appserver") takes precedence over the computed default. Tokens with no property are left
	 * for the fixed passes. Null input is returned unchanged.
	 */
	public static final String update(String appname, String srcUrl) {
		if (srcUrl == null) {
			return srcUrl;
		}
		String url = srcUrl;
		String[] paramToReplace = findParamsToReplace(srcUrl);
		if (paramToReplace != null) {
			for (String param : paramToReplace) {
				String value = getProperty(appname, param);
				if (value != null) {
					url = updateURL(appname, url, param, value);
				}
			}
		}
		url = updateAppServerURL(appname, url);
		url = updateWebServerURL(appname, url);
		url = updateWebServicesURL(appname, url);
		url = updateLocalPort(appname, url);
		return url;
	}

	public static final String update(String srcUrl) {
		return update(null, srcUrl);
	}

	public static final String[] findParamsToReplace(String srcUrl) {
		ArrayList<String> params = null;
		if (srcUrl != null && srcUrl.indexOf("{") > -1) {
			params = new ArrayList<String>();
			int paramIndex = srcUrl.indexOf("{");
			while (paramIndex > -1) {
				int endIndex = srcUrl.indexOf("}");
				if (endIndex > -1) {
					String param = srcUrl.substring(paramIndex, endIndex + 1);
					params.add(param);
					srcUrl = srcUrl.substring(endIndex + 1);
					paramIndex = srcUrl.indexOf("{");
				} else {
					paramIndex = -1;
				}
			}
		}
		// No tokens found gives null rather than an empty array, so callers must check for null.
		if (params == null || params.size() == 0) {
			return null;
		}
		String[] paramList = new String[params.size()];
		int index = 0;
		for (String str : params) {
			paramList[index] = str;
			index++;
		}
		return paramList;
	}

	public static final String updateAppServerURL(String srcUrl) {
		return updateAppServerURL(null, srcUrl);
	}

	/**
	 * The app server comes from the local "appserver" property, else the swim-lane name, and
	 * slcname defaults to the app server. updateURL wraps bare names in braces, so "SLcname" and
	 * "{SLcname}" hit the same token. Matching is case-sensitive, which is why both spellings are
	 * listed.
	 */
	public static final String updateAppServerURL(String appname, String srcUrl) {
		if (srcUrl == null) {
			return srcUrl;
		}
		String appServer = LocalProperties.get(appname, APPSERVER_PROPS);
		String slcname = LocalProperties.get(appname, SLCNAME_PROPS);
		if (appServer == null) {
			appServer = CoreUtils.getSwimLaneName();
		}
		if (slcname == null) {
			slcname = appServer;
		}
		String url = srcUrl;
		url = updateURL(appname, url, APPSERVER, appServer);
		url = updateURL(appname, url, "SLcname", slcname);
		url = updateURL(appname, url, "{" + SLCNAME_PROPS + "}", slcname);
		url = updateURL(appname, url, "{SLcname}", slcname);
		return url;
	}

	public static final String updateWebServerURL(String srcUrl) {
		return updateWebServerURL(null, srcUrl);
	}

	/**
	 * Same pattern for "{webserver}": the local property first, then the name from CoreUtils.
	 */
	public static final String updateWebServerURL(String appname, String srcUrl) {
		if (srcUrl == null) {
			return srcUrl;
		}
		String webserver = LocalProperties.get(appname, WEBSERVER_PROPS);
		if (webserver == null) {
			webserver = CoreUtils.getWebServerName();
		}
		String url = srcUrl;
		url = updateURL(appname, url, WEBSERVER, webserver);
		return url;
	}

	public static final String updateWebServicesURL(String srcUrl) {
		return updateWebServicesURL(null, srcUrl);
	}

	public static final String updateWebServicesURL(String appname, String srcUrl) {
		return updateWebServicesURL(appname, null, srcUrl);
	}

	/**
	 * The domain is chosen from the first match in this order:
	 * "webservices.domain.https.<servicename>", the plain local key, then the class default. For
	 * servicename "orders" it checks "webservices.domain.https.orders" first. After the exact
	 * tokens are replaced, per-service prefix tokens that have no property of their own get the
	 * general domain.
	 */
	public static final String updateWebServicesURL(String appname, String servicename, String srcUrl) {
		if (srcUrl == null) {
			return null;
		}

		String servicesDomainSecure = null;
		String servicesDomainInsecure = null;

		if (servicename != null) {
			servicesDomainSecure = LocalProperties.get(appname, WEBSERVICES_PROPS_HTTPS + "." + servicename);
			servicesDomainInsecure = LocalProperties.get(appname, WEBSERVICES_PROPS_HTTP + "." + servicename);
		}
		if (servicesDomainSecure == null) {
			servicesDomainSecure = LocalProperties.get(appname, WEBSERVICES_PROPS_HTTPS);
		}
		if (servicesDomainInsecure == null) {
			servicesDomainInsecure = LocalProperties.get(appname, WEBSERVICES_PROPS_HTTP);
		}
		if (servicesDomainSecure == null) {
			servicesDomainSecure = WEBSERVICES_DOMAIN_HTTPS;
		}
		if (servicesDomainInsecure == null) {
			servicesDomainInsecure = WEBSERVICES_DOMAIN_HTTP;
		}
		
		String url = srcUrl;
		url = updateURL(appname, url, WEBSERVICES_HTTPS, servicesDomainSecure);
		url = updateURL(appname, url, WEBSERVICES_HTTP, servicesDomainInsecure);
		
		if (url.indexOf(WEBSERVICES_HTTP_PREFIX) > -1 || 
				url.indexOf(WEBSERVICES_HTTPS_PREFIX) > -1) {
			String[] paramToReplace = findParamsToReplace(url);
			if (paramToReplace != null) {
				for (String param : paramToReplace) {
					String key = null;
					// A per-service token that has its own property is skipped here; only update's
					// generic pass fills it.
					if (param.startsWith(WEBSERVICES_HTTP_PREFIX) && getProperty(appname, param) == null) {
						key = WEBSERVICES_HTTP;
					} else if (param.startsWith(WEBSERVICES_HTTPS_PREFIX) && getProperty(appname, param) == null) {
						key = WEBSERVICES_HTTPS;
					}
					if (key != null) {
						String value = getProperty(appname, key);
						if (value == null) {
							// No property for the base key, so the domain picked above is used for
							// the matching scheme.
							value = WEBSERVICES_HTTP.equals(key) ? servicesDomainInsecure : servicesDomainSecure;
						}
						if (value != null) {
							url = updateURL(appname, url, param, value);
						}
					}
				}
			}
		}
			
		return url;
	}

	/**
	 * Bare names are wrapped in braces before matching. If the token is absent, the URL is
	 * returned untouched, with no host qualifying and no port step. After a replacement, a host
	 * with no dot gets the suffix. With a port, "abc01:8080" becomes "abc01" + suffix + ":8080". A
	 * doubled suffix is collapsed, and otherwise the suffix is appended to the host.
	 */
	public static final String updateURL(String appname, String srcUrl, String updateString, String updateValue) {
		if (srcUrl == null || updateString == null || updateValue == null) {
			return srcUrl;
		}
		String url = srcUrl;
		if (!updateString.startsWith("{")) {
			updateString = "{" + updateString;
		}
		if (!updateString.endsWith("}")) {
			updateString = updateString + "}";
		}
		if (url.indexOf(updateString) > -1) {
			url = StringUtils.replace(url, updateString, updateValue);

			String domain = getDomain(url);
			if (domain != null && domain.indexOf(".") == -1) {
				String server = getServer(url);
				if (domain.indexOf(server + ":") > -1) {
					url = StringUtils.replace(url, server + ":", server + DOT_DELTACCOM + ":");
				} else if (domain.indexOf(DOT_DELTACCOM + DOT_DELTACCOM) > -1) {
					url = StringUtils.replace(url, DOT_DELTACCOM + DOT_DELTACCOM, DOT_DELTACCOM);
				} else {
					url = StringUtils.replace(url, domain, domain + DOT_DELTACCOM);
				}
			}

			// Runs after every substitution, because the new text may have brought in a port.
			url = updateLocalPort(appname, url);

			if (logger.isEnabledFor(DeltaLogger.INFO)) {
				logger.info("Updated :" + srcUrl + ": to :" + url + ":");
			}
		}

		return url;
	}

	public static final String updateLocalPort(String appname, String url) {
		String newURL = url;
		String port = getPort(url);
		if (port != null) {
			String server = getServer(url);
			String newPort = null;
			String swimlane = getSwimlane(server);
			if (newPort == null && swimlane != null) {
				newPort = LocalProperties.get(appname, "port." + port + "." + swimlane);
			}
			if (newPort == null) {
				newPort = LocalProperties.get(appname, "port." + port + "." + server);
			}
			if (newPort == null) {
				newPort = LocalProperties.get(appname, "port." + port);
			}
			if (newPort == null) {
				newPort = LocalProperties.get(appname, port);
			}
			if (newPort != null) {
				newURL = StringUtils.replace(newURL, port, newPort);
				// Re-reads the port so the prefix step works on the mapped value. Clearing newPort
				// makes the last replace depend on the prefix step alone.
				port = getPort(newURL);
				newPort = null;
			}

			if (server.startsWith(CoreUtils.getSwimLaneName()) && !CoreUtils.isRadEnv()) {
				String instancePort = CoreUtils.getInstancePort();
				if (instancePort != null && instancePort.length() == 5 && !port.startsWith("{")) {
					String portPrefix = instancePort.substring(0, 2);
					newPort = portPrefix + port.substring(2);
				}
			} else if (CoreUtils.isRadEnv()) {
				// In RAD, localhost takes the whole instance port. Other hosts use a two-character
				// "<server>.port.prefix", so "45" turns "21080" into "45080".
				if (server.startsWith("localhost")) {
					newPort = CoreUtils.getInstancePort();
				} else {
					String portPrefix = LocalProperties.get(appname, server + ".port.prefix");
					if (portPrefix != null && portPrefix.trim().length() == 2) {
						newPort = portPrefix.trim() + port.substring(2);
					}
				}
			}

			if (newPort != null) {
				newURL = StringUtils.replace(newURL, port, newPort);
			}
		}
		return newURL;
	}

	/**
	 * Cuts the host at the suffix, else at the colon, else at the first dot, so "abc01:8080" gives
	 * "abc01" and "abc01.x" gives "abc01". The URL must be non-null.
	 */
	public static final String getServer(String url) {
		String domain = getDomain(url);
		String server = null;
		if (domain.indexOf(DOT_DELTACCOM) > -1) {
			server = domain.substring(0, domain.indexOf(DOT_DELTACCOM));
		} else if (domain.indexOf(":") > -1) {
			server = domain.substring(0, domain.indexOf(":"));
		} else if (domain.indexOf(".") > -1) {
			server = domain.substring(0, domain.indexOf("."));
		} else {
			server = domain;
		}
		return server;
	}

	/**
	 * The first three characters must appear in DELTA_ENVS. Hosts over 6 characters give the first
	 * 5, lowercased, so "abc0123" gives "abc01". Length 6 gives the first 4, and lengths 4 to 5
	 * give the localhost name, but only in RAD. All other cases give null.
	 */
	public static final String getSwimlane(String url) {
		String server = getServer(url);
		String swimLane = null;
		if (server != null && server.length() > 3) {
			if (CoreUtils.DELTA_ENVS.contains(server.substring(0, 3))) {
				if (server.length() > 6) {
					swimLane = server.substring(0, 5).toLowerCase();
				} else if (server.length() > 5) {
					swimLane = server.substring(0, 4).toLowerCase();
				} else if (CoreUtils.isRadEnv()) {
					swimLane = CoreUtils.LOCALHOST_SERVER;
				}
			}
		}
		return swimLane;
	}

	public static final String getDomain(String srcURL) {
		String domain = srcURL;
		if (domain.indexOf("//") > -1) {
			domain = domain.substring(domain.indexOf("//") + 2);
		}
		if (domain.indexOf("/") > -1) {
			domain = domain.substring(0, domain.indexOf("/"));
		}
		return domain;
	}

	/**
	 * The result may be a braced token such as "{port}", which updateLocalPort's prefix step
	 * leaves alone.
	 */
	public static final String getPort(String domain) {
		String port = null;
		if (domain.indexOf("//") > -1) {
			domain = domain.substring(domain.indexOf("//") + 2);
		}
		if (domain.indexOf(":") > -1) {
			port = domain.substring(domain.indexOf(":") + 1);
			if (port.indexOf("/") > -1) {
				port = port.substring(0, port.indexOf("/"));
			}
		}
		return port;
	}

	/**
	 * Uses the first place where "key=" appears, as a plain substring, and reads up to the next
	 * "&" or the end. An absent key gives null. "key=&" gives an empty string.
	 */
	public static final String getParamFromURL(String url, String key) {
		String value = null;
		if (url == null) {
			return null;
		}
		int beginIndex = 1;
		key = key + "=";
		if ((beginIndex = url.indexOf(key)) > -1) {
			value = url.substring(beginIndex + key.length());
			int endIndex = -1;
			if ((endIndex = value.indexOf("&")) > -1) {
				value = value.substring(0, endIndex);
			}
		}
		return value;
	}

}
