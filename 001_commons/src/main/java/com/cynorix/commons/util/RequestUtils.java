/*
 * Static helpers that read an HttpServletRequest arriving through proxies and web servers. They
 * pick the client IP, language and locale, host, scheme and URI from forwarded headers, and fall
 * back to the container's own values when those headers are absent; from these they build
 * absolute, secure, insecure or scheme-relative URLs. A static initializer first overrides the
 * domain, URL, IP-list and XML-routing defaults from GlobalProperties, and many later calls read
 * those shared static values. URL building runs from getScheme and getDomain through getHostDomain
 * into retrieveRequestURL and its secure and insecure variants. The IP checks pass getIPAddress or
 * getProxyClientIP results through isInternalIP and isProxiedIP. No method keeps per-request
 * state.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class RequestUtils {

	private static final DeltaLogger log = new DeltaLogger(RequestUtils.class.getName());

	/**
	 * Most header names come in a mixed-case and a lower-case spelling; the getters try the first
	 * and fall back to the second.
	 */
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	public static final String ACCEPT_LANGUAGE_LC = "accept-language";

	public static final String USER_AGENT = "User-Agent";
	public static final String USER_AGENT_LC = "user-agent";

	public static final String REFERER = "Referer";
	public static final String REFERER_LC = "referer";

	public static final String PROXY_CLIENT_IP = "Proxy-client-ip";
	public static final String PROXY_CLIENT_IP_LC = "proxy-client-ip";

	public static final String TRUE_CLIENT_IP = "True-client-ip";
	public static final String TRUE_CLIENT_IP_LC = "true-client-ip";

	public static final String REFRESH_URL = "refreshURL";

	/**
	 * Request attribute that getRequestURI prefers over request.getRequestURI(), so a forwarded
	 * request reports the URI before the forward.
	 */
	public static final String JAVAX_FORWARD_URI = "javax.servlet.forward.request_uri";

	private static final String GET_REQ = "GET";
	private static final String POST_REQ = "POST";

	/**
	 * These defaults are non-final because the static initializer may replace them from
	 * GlobalProperties; readers see the configured values once the class has loaded.
	 */
	public static String DELTA_COM = "airline-site.example";
	public static String AIRLINE_SITE_COMMON_DOMAIN = "airline-site";
	public static String DOT_DELTA_COM = ".airline-site.example";
	public static String DELTA_PROD_DOMAIN = null;
	public static String DELTA_DOMAIN = "www.airline-site.example";
	public static String DELTA_INTERNAL_PROD_DOMAIN = "www1.airline-site.example";
	public static String DELTA_PROD_SERVER_NAME = "prd";
	public static String DELTA_SECURE_URL = "https://www.airline-site.example";
	public static String DELTA_INSECURE_URL = "http://www.airline-site.example";

	/**
	 * Whitespace-separated lists matched entry by entry through isListed; isXMLTypeRequest needs
	 * both a listed content type and a listed URI.
	 */
	public static String XML_CONTENT_TYPES = "text/xml application/xml";
    public static String XML_CONTENT_TYPES_PRPTY = "xmlContentTypes";
    public static String XML_RECEIVERS_PRPTY = "xmlObjectReceivers";
    public static String XML_RECEIVER_URLS = "/booking/bookingReceiverServlet /awards/receiverServlet /payment/receiverServlet";

	public static String HTTPS = "https:";
	public static String HTTP = "http:";

	public static final String PROXIED_IPS_PROPERTY = "proxied.IPs";
	public static final String INTERNAL_IP_RANGES_PROPERTY = "internal.IP.Ranges";
	/**
	 * Proxy addresses separated by whitespace or commas; isProxiedIP needs an exact match with one
	 * entry.
	 */
	private static String proxiedIPs = "203.0.113.10 203.0.113.11 203.0.113.12 203.0.113.13 203.0.113.14";
	public static final String SHARED_CONTENT = "/shared/";
	private static final String DWR = ".dwr";
	private static final String JS_FILE = ".js";
	private static final String CSS_FILE = ".css";
	private static final String CSS_BUNDLE_FILE = ".cssbundle";
	private static final String JS_BUNDLE_FILE = ".jsbundle";

	public static final String HOME_URI = "/dlhome/index.jsp";
	private static String internalIPRanges = "10.";

	public static final String XFORWARDED_LANGUAGE = "x-language";
	public static final String XORIGINAL_LANGUAGE = "X-OriginalLang";
	public static final String XORIGINAL_LOCALE = "X-OriginalLocale";
	private static final String EN = "en";
	private static final String DASH = "-";
	private static final String ZT = "zt";
	private static final String ZH = "zh";
	private static final String US = "us";

	private static final String X_REQUESTED_HDR = "X-Requested-With";
	private static final String XMLHttpRequest = "XMLHttpRequest";
	private static final String X_FORWARDED_HOST = "X-Forwarded-Host";
	private static final String X_ORIGINAL_HOST = "X-originalhost";

	private static final String X_FORWARDED_SERVER = "X-Forwarded-Server";

	private static final String XFORWARDED_IP = "X-Forwarded-For";
	private static final String XFORWARDED_IP_LC = "x-forwarded-for";

	private static final String XORIGINAL_IP = "X-OriginalIP";
	private static final String XORIGINAL_IP_LC = "x-OriginalIP";

	private static final String XMPCLIENT_IP = "X-mpclientip";
	private static final String XMPCLIENT_IP_LC = "x-mpclientip";
	private static final String MP_CLIENT_IP = "mp_clientip";
	private static final String MP_TRANS = "mptrans";

	private static final String END_CLIENT_IP = "end-client-ip";

	private static final String RELATIVE_PATH_STR = "//";
	private static final String CCID = "ccid";
	private static final String CCNUMBER = "ccNumber";

	private static final String PROXY_CIPHER = "proxy-cipher";
	private static final String PROXY_SECRET_KEYSIZE = "proxy-secret-keysize";
	private static final String PROXY_SSL_ID = "proxy-ssl-id";

	/**
	 * Of these, $WSIS, $WSSC and $WSSN feed isWSSecureRequest, isWSSchemeHTTPS and getWSDomain.
	 */
	private static final String WS_CIPHER_SUITE = "$WSCS";
	private static final String WS_SCHEME = "$WSSC";
	private static final String WS_IS_SECURE_HEADER = "$WSIS";
	private static final String WS_DOMAIN = "$WSSN";
	private static final String WS_PROTOCOL_LEVEL = "$WSPR";	
	private static final String WS_SSL_ID = "$WSSI";
	
	public static final String SCHEME_HTTPS = "https";
	public static final String SCHEME_HTTP = "http";
	private static final String WS_HTTPS_STR = "https";

	private static final String ACCEPT_HDR = "Accept";
	private static final String ACCEPT_JSON = "application/json";
	private static final String ACCEPT_JAVASCRIPT = "text/javascript";

	public static final String STOP_MOBI = "stop_mobi";

	public static final String CONTENT_TYPE  = "content-type";
	public static final String CONTENT_TYPE_APPCN_XML  = "application/xml";
	public static final String CONTENT_TYPE_TEXT_XML  = "text/xml";
	public static final String CONTENT_TYPE_TEXT_HTML  = "text/html";

    private static final String INDEX_JSP = "index.jsp";
	private static final String HOME_INDEX_JSP = "/index.jsp";
	private static final String HTML_URL_SPACE ="%20";
	public static final String HOME = "/dlhome";
	private static final String EMPTY_URI="/";
	private static final String BOOKING = "/booking";
	private static final String AWARDS = "/awards";


	static {
		// An exception while reading properties is only logged and does not stop class loading;
		// fields set before the failure keep their new values and the rest keep their defaults.
		try {
			if(GlobalProperties.get(XML_RECEIVERS_PRPTY) != null){
				XML_RECEIVER_URLS = GlobalProperties.get(XML_RECEIVERS_PRPTY);
			}
			if(GlobalProperties.get(XML_CONTENT_TYPES_PRPTY) != null){
				XML_CONTENT_TYPES = GlobalProperties.get(XML_CONTENT_TYPES_PRPTY);
			}
			if (GlobalProperties.get(PROXIED_IPS_PROPERTY) != null) {
				proxiedIPs = GlobalProperties.get(PROXIED_IPS_PROPERTY);
			}
			if (GlobalProperties.get(INTERNAL_IP_RANGES_PROPERTY) != null) {
				internalIPRanges = GlobalProperties.get(INTERNAL_IP_RANGES_PROPERTY);
			}
			if (GlobalProperties.get("deltacom.host") != null) {
				DELTA_COM = GlobalProperties.get("deltacom.host");
			}
			// Rebuilt from DELTA_COM, so the dotted form follows any host override.
			DOT_DELTA_COM = "." + DELTA_COM;

			// The delta.domain property wins if set; otherwise CoreUtils.isRadEnv() blanks the
			// domain, and outside production www is replaced by CoreUtils.getSwimLane(). With a
			// lane value of qa1, for example, the default becomes qa1.airline-site.example.
			if (GlobalProperties.get("delta.domain")!=null) {
				DELTA_DOMAIN = GlobalProperties.get("delta.domain");
			} else if(CoreUtils.isRadEnv()){
	            DELTA_DOMAIN = "";
			}else{
				if(!CoreUtils.isProductionEnv()){
					DELTA_DOMAIN = StringUtils.replace(DELTA_DOMAIN, "www", CoreUtils.getSwimLane());
				}
			}
			// Copied after the environment adjustment, so outside production it holds the
			// lane-specific domain that isInternalRequest compares against.
			DELTA_PROD_DOMAIN = DELTA_DOMAIN;

			// The insecure and secure site URLs follow the same three-way rule as the domain:
			// property, then blank in a rad environment, then the lane substitution outside
			// production.
			if (GlobalProperties.get("delta.insecure.url")!=null) {
				DELTA_INSECURE_URL = GlobalProperties.get("delta.insecure.url");
			} else if(CoreUtils.isRadEnv()){
				DELTA_INSECURE_URL = "";
			}else{
				if(!CoreUtils.isProductionEnv()){
					DELTA_INSECURE_URL = StringUtils.replace(DELTA_INSECURE_URL, "www", CoreUtils.getSwimLane());
				}
			}

			if (GlobalProperties.get("delta.secure.url")!=null) {
				DELTA_SECURE_URL = GlobalProperties.get("delta.secure.url");
			} else if(CoreUtils.isRadEnv()){
				DELTA_SECURE_URL = "";
			}else{
				if(!CoreUtils.isProductionEnv()){
					DELTA_SECURE_URL = StringUtils.replace(DELTA_SECURE_URL, "www", CoreUtils.getSwimLane());
				}
			}
			if (GlobalProperties.get("airline.site.common.domain")!=null) {
				AIRLINE_SITE_COMMON_DOMAIN = GlobalProperties.get("airline.site.common.domain");
			}
		} catch (Exception ex) {
			log.error("RequestUtils:", ex);
		}
	}

	/**
	 * Returns the request referer value
	 *
	 * @param HttpServletRequest
	 *            request
	 * @return referer, null if it does not exist
	 */
	public static String getReferer(HttpServletRequest request) {
		String referrer = request.getHeader(REFERER);
		if (referrer == null) {
			referrer = request.getHeader(REFERER_LC);
		}
		return referrer;
	}

	/**
	 * Returns the language from an HTTP request with no location. Example: would return "en" for
	 * "en-us"
	 * 
	 * @param HttpServletRequest
	 *            request
	 * @return language, default "en"
	 */
	public static String getLanguageWithoutLocation(HttpServletRequest request) {
		// getLanguage only returns two- or five-character codes, so the cut keeps the language
		// part: fr-ca becomes fr and zt-tw becomes zt.
		String lang = getLanguage(request);
		if (lang != null && lang.length() != 2) {
			lang = lang.substring(0, 2);
		}
		return lang;
	}

	/**
	 * Only a five-character code such as fr-ca carries a location, and characters 3 to 5 give ca;
	 * a two-letter code falls back to us.
	 */
	public static String getLocation(HttpServletRequest request) {
		String lang_loc = getLanguage(request);
		if (lang_loc != null && lang_loc.length() == 5) {
			return lang_loc.substring(3, 5);
		}
		return US;
	}

	/**
	 * True when X-Requested-With equals XMLHttpRequest in any case; the HTTP method is not
	 * checked.
	 */
	final public static boolean isStrutsAjaxPost(HttpServletRequest request) {
		String XRequestedWith = request.getHeader(X_REQUESTED_HDR);
		if (XRequestedWith != null && XRequestedWith.equalsIgnoreCase(XMLHttpRequest)) {
			return true;
		}
		return false;
	}

	final public static String getXForwardedHost(HttpServletRequest request) {
		String forwardedHost = request.getHeader(X_FORWARDED_HOST);
		if (forwardedHost == null) {
			forwardedHost = request.getHeader(X_ORIGINAL_HOST);
		}
		if (forwardedHost != null && forwardedHost.indexOf(",") > -1) {
			forwardedHost = forwardedHost.substring(0, forwardedHost.indexOf(","));
		}
		if (forwardedHost !=null && forwardedHost.indexOf(AIRLINE_SITE_COMMON_DOMAIN)==-1){
			forwardedHost = null;
		}

		if (forwardedHost != null) {
			forwardedHost = forwardedHost.trim();
		}
		return forwardedHost;
	}

	final public static String getXForwardedServer(HttpServletRequest request) {
		String forwardedServer = request.getHeader(X_FORWARDED_SERVER);

		return forwardedServer;
	}

	/**
	 * Compares the extension from getExtension with .dwr, ignoring case.
	 */
	final public static boolean isDwrPost(HttpServletRequest request) {
		String extension = getExtension(request);
		if (extension != null && extension.equalsIgnoreCase(DWR)) {
			return true;
		}
		return false;
	}
	/**
	 * Covers .js, .css and the two bundle suffixes, ignoring case.
	 */
	final public static boolean isJsCssFile(HttpServletRequest request) {
		String extension = getExtension(request);
		if (extension != null && (extension.equalsIgnoreCase(JS_FILE)||
				extension.equalsIgnoreCase(CSS_FILE)|| extension.equalsIgnoreCase(CSS_BUNDLE_FILE)|| extension.equalsIgnoreCase(JS_BUNDLE_FILE))) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the request language taken from the x-language header (with the location
	 * looked up in the Accept-Language header) or from the pref cookie, default "en"
	 *
	 * @param request
	 *            HttpServletRequest
	 * @return language in lower case
	 */
	public static String getLanguage(HttpServletRequest request) {
		String lang = null;

		try {
			// The x-language header takes priority; the pref cookie is read only when that header
			// is absent.
			lang = request.getHeader(XFORWARDED_LANGUAGE);

			if (lang != null) {
			    boolean tradChinese = false;
			    // zt is searched for as zh in Accept-Language, and zt is put back once a location
			    // has been found.
			    if(lang!=null && lang.equalsIgnoreCase(ZT)){
			        tradChinese=true;
			        lang=ZH;
                }
                String accept_lang = request.getHeader(ACCEPT_LANGUAGE);
                if (accept_lang == null) {
                    accept_lang = request.getHeader(ACCEPT_LANGUAGE_LC);
                }
                int loc = -1;
                String loc_lang = null;
                // Case-sensitive search for the language inside Accept-Language, keeping the
                // header from that point on. For example, lang fr with 'en-US,fr-CA;q=0.8' gives
                // loc_lang 'fr-CA;q=0.8'.
                if(lang != null && accept_lang != null  && (loc = accept_lang.indexOf(lang)) > -1) {
                	loc_lang = accept_lang.substring(loc);
                }

                // Adopts the lang-LOC prefix when a dash sits at index 2, so 'fr-CA;q=0.8' yields
                // fr-CA.
                if((loc_lang != null) && (loc_lang.length() > 5) && loc_lang.substring(2,3).equals("-")){
                	lang = loc_lang.substring(0,5);
                }
                // zh-TW becomes zt-TW here, and zt-tw after the final lowercasing.
                if(tradChinese && lang!=null){
                    lang = StringUtils.replace(lang,ZH,ZT);
                }
			} else{

				// The cookie value is used as is and then checked by length below.
				lang = CookieUtils.getCookieValue(request, "pref");

			}
		} catch (Exception ex) {
			log.warn(
				"***********Exception retrieving Language", ex);
		}
		// A missing value, or one that is not two or five characters long, becomes en, so callers
		// get a lower-case two- or five-character code; a cookie of english, for example, yields
		// en. A caught exception also ends here.
		if (lang == null) {
			lang = EN;
		} else if ((lang != null) && (lang.length() != 5 && lang.length() != 2)){
			lang = EN;
		}
		return lang.toLowerCase();
	}

	static public boolean isGetReq(HttpServletRequest request){
	    return (request.getMethod() != null && request.getMethod().equalsIgnoreCase(GET_REQ));
	}

	static public boolean isPostReq(HttpServletRequest request){
	    return (request.getMethod() != null && request.getMethod().equalsIgnoreCase(POST_REQ));
	}

	/**
	 * Language-prefixed form, for example fr-ca-203.0.113.5.
	 */
	static public String getIPAddress(HttpServletRequest request) {
		return getIPAddress(request, true);
	}

	static public String getPrimaryIPAddress(HttpServletRequest request) {
		return getIPAddress(request, false).split(",")[0].trim();
	}

	/**
	 * Takes the first present source in this order: end-client-ip, X-Forwarded-For in both
	 * spellings, getProxyClientIP, then the socket's remote address. The value may still be a
	 * comma list; an empty string is returned when every source is null.
	 */
	static public String getIPAddress(HttpServletRequest request, boolean addLang) {
		String ipAddress = null;

		// Each assignment inside the condition stops the chain at the first non-null value and
		// leaves that value in ipAddress.
		if (
			(ipAddress = request.getHeader(END_CLIENT_IP)) == null &&
			(ipAddress = request.getHeader(XFORWARDED_IP)) == null &&
			(ipAddress = request.getHeader(XFORWARDED_IP_LC)) == null &&
			(ipAddress = getProxyClientIP(request)) == null){
			ipAddress = request.getRemoteAddr();
		}
		if(ipAddress != null ){
			ipAddress = ipAddress.trim();
			if(addLang){
				String lang = getLanguage(request);
				if (lang != null) {
					ipAddress = lang.toLowerCase() + DASH + ipAddress;
				} else {
					ipAddress = "L" + DASH + ipAddress;
				}
			}
		}else
			ipAddress = "";

		return ipAddress;
	}

	/**
	 * True-client-ip wins over proxy-client-ip, each tried in both spellings; null means neither
	 * was sent.
	 */
	static public String getProxyClientIP(HttpServletRequest request) {
		String clientIP = getTrueClientIP(request);
		if(clientIP == null){
			clientIP = request.getHeader(PROXY_CLIENT_IP);
		}
		if(clientIP==null){
			clientIP = request.getHeader(PROXY_CLIENT_IP_LC);
		}

		return (clientIP != null) ? clientIP :null;
	}

	static public String getTrueClientIP(HttpServletRequest request) {
		String clientIP = request.getHeader(TRUE_CLIENT_IP);
		if(clientIP==null){
			clientIP = request.getHeader(TRUE_CLIENT_IP_LC);
		}

		return (clientIP != null) ? clientIP :null;
	}
	static public String getXOriginalIP(HttpServletRequest request) {
		String clientIP = request.getHeader(XORIGINAL_IP);
		if(clientIP==null){
			clientIP = request.getHeader(XORIGINAL_IP_LC);
		}

		return (clientIP != null) ? clientIP :null;
	}

	/**
	 * True when either of the two header names is present, whatever its value.
	 */
	static public boolean isMPHosted(HttpServletRequest request){
		boolean isMPHosted = false;
		if(request.getHeader("X-XMPCLIENT_IP") != null || request.getHeader(XMPCLIENT_IP_LC) != null){
			isMPHosted = true;
		}
		return isMPHosted;
	}

	/**
	 * Returns the X-mpclientip header in either spelling, or null when both are absent.
	 */
	static public String getMPClientIP(HttpServletRequest request) {
		String ipAddress = null;

		if((ipAddress = request.getHeader(XMPCLIENT_IP)) == null &&
			(ipAddress = request.getHeader(XMPCLIENT_IP_LC)) == null ){
			if(ipAddress == null ){
				ipAddress = getXOriginalIP(request);
			}
			return null;
		}

		return ipAddress;
	}

	/**
	 * True for an empty context path or one starting with /index.jsp or /dlhome; getContextPath
	 * turns null into an empty string, so these checks never see null.
	 */
	static public boolean isHomeorMain( HttpServletRequest request ){

		String contextPath = getContextPath(request);
		if ( ( contextPath.equalsIgnoreCase( "" ) ) ||
				contextPath.startsWith(HOME_INDEX_JSP) ||
				contextPath.startsWith(HOME)
			 )
		{
			return true;
		}
		return false;
	}

	/**
	 * True only when both the context path and the request URI are empty strings.
	 */
	static public boolean isMain( HttpServletRequest request ){
		String contextPath = getContextPath(request);
		if ( ( contextPath.equalsIgnoreCase( "" ) )   &&
			 !contextPath.startsWith(HOME_INDEX_JSP)  &&
			 !contextPath.startsWith(HOME)            &&
			  request.getRequestURI().equalsIgnoreCase( "" ) &&
			 !request.getRequestURI().equalsIgnoreCase(EMPTY_URI)   &&
		 	 !request.getRequestURI().startsWith(HOME_INDEX_JSP) ){
			return true;
		}

		return false;
	}

	/**
	 * Substring match, so an appname of awards also matches a context path such as /awardsAdmin.
	 */
	static public boolean isInContext(HttpServletRequest request, String appname){
		String contextPath = getContextPath(request);

		if ( contextPath.indexOf(appname)>-1 ){
			return true;
		}

		return false;
	}

	static public String getContextPath(HttpServletRequest request){
		return (request.getContextPath()!=null) ? request.getContextPath() : "";
	}

	/**
	 * Prefixes a relative URL with the scheme and domain of the request;
	 * absolute http/https URLs are returned unchanged.
	 * 
	 * @return the absolute URL
	 */
	static public String addDomaintoURL(HttpServletRequest request, String sourceUrl) {

		if (!sourceUrl.startsWith("http://") && !sourceUrl.startsWith("https://")) {
			sourceUrl = getHostDomain(request) + sourceUrl;
		}

		return sourceUrl;
	}

	/**
	 * The host comes from a forwarded host that passed getXForwardedHost's domain filter, then the
	 * $WSSN header, then the container's server name. The local port is added only when no
	 * forwarded host was used and either CoreUtils.isRadEnv() holds or the domain contains
	 * CoreUtils.getSwimLaneName(); with port 9080 this gives host:9080.
	 */
	static public String getDomain( HttpServletRequest request ){


		String domain = null;
		String xFwdHost = RequestUtils.getXForwardedHost(request);
		if(xFwdHost!=null){
		    domain = xFwdHost;
		}else{
		    domain = RequestUtils.getWSDomain(request);
		}

		if (domain==null){
		    domain = request.getServerName(); // Pass the server name dynamically
		}

	    if( domain != null && xFwdHost==null && ( CoreUtils.isRadEnv() || domain.indexOf( CoreUtils.getSwimLaneName() ) > -1 ) ){
	        domain = domain + ":" + request.getLocalPort(); // append the server port
	    }

	    return domain;
	}

	static public String getHostDomain( HttpServletRequest request ){


	    String hostUrl = getDomain(request);

	    if ( hostUrl != null ) {
   	        String scheme = getScheme(request);
   	        hostUrl = scheme + hostUrl;
	    }else{
	        hostUrl = "";
	    }

	    return hostUrl;
	}

	/**
	 * Scheme-relative form //host, which a browser resolves with the scheme of the current page.
	 */
	static public String getRelativeDomain( HttpServletRequest request ){

        String hostUrl = getDomain(request);

	    if ( hostUrl != null ) {
	        hostUrl = RELATIVE_PATH_STR + hostUrl;
	    } else{
	        hostUrl = "";
	    }

	    return hostUrl;
	}

	/**
	 * True when the domain starts with CoreUtils.getSwimLaneName(), but never when
	 * CoreUtils.isRadEnv() holds.
	 */
	static public boolean isAppServerURL( HttpServletRequest request ){

		String servername = getDomain(request);

		if( servername != null && servername.startsWith( CoreUtils.getSwimLaneName() ) && !CoreUtils.isRadEnv() ){
			return true;
		}

		return false;
	}

	/**
	 * True whenever CoreUtils.isRadEnv() holds; otherwise the domain must contain the swim lane or
	 * environment string. The webserver flag only supplies the false result.
	 */
	static public boolean isWebServerURL( HttpServletRequest request ){

		boolean webserver = false;

		String hostUrl = getDomain(request);

		if((CoreUtils.isRadEnv() ||
                    hostUrl != null && (hostUrl.indexOf( CoreUtils.getSwimLane() ) > -1
                                        || hostUrl.indexOf( CoreUtils.getEnvironment() ) > -1 ) ) ){
		    return true;
		}

		return webserver;
	}

	static public String getHostSecureDomain( HttpServletRequest request ){


		String hostSecureUrl = getHostDomain(request);
		if (hostSecureUrl!=null && !CoreUtils.isRadEnv() && !isAppServerURL(request)){
    		hostSecureUrl = StringUtils.replace(hostSecureUrl, "http://", "https://");
		}

		return hostSecureUrl;
	}

	/**
	 * Returns the part of the request URI between the context path and the
	 * path info, trimmed and in lower case
	 */
	static public String getServletPath(HttpServletRequest request){

		String requestUri = request.getRequestURI();
	    // Example: URI /booking/search.do/extra with context /booking and path info /extra gives
	    // start 8 and end 18, so the result is /search.do.
	    int startIndex = (request.getContextPath().equals("") ? 0 : request.getContextPath().length());
	    int endIndex   = request.getPathInfo() == null ? requestUri.length() : requestUri.lastIndexOf( request.getPathInfo() );
	    // If the path info is found before the end of the context path, or not at all, endIndex is
	    // raised to startIndex and an empty string results. When both indexes are equal, the whole
	    // URI is returned instead.
	    if ( startIndex > endIndex ){
	    	endIndex = startIndex;
	    } else if ( startIndex ==  endIndex){
	      return requestUri.trim( ).toLowerCase( );
	    }

        return requestUri.substring( startIndex, endIndex ).trim( ).toLowerCase( );

	}

	/**
	 * In production, a domain starting with DELTA_PROD_DOMAIN is external even if it would match a
	 * later prefix. Otherwise the domain must start with the swim lane, the environment or
	 * DELTA_INTERNAL_PROD_DOMAIN, and CoreUtils.isRadEnv() makes every request with a domain
	 * internal.
	 */
	static public boolean isInternalRequest( HttpServletRequest request ){

		String servername = getDomain(request);

		if(CoreUtils.isProductionEnv() && servername != null && servername.startsWith(DELTA_PROD_DOMAIN) ){
			return false;
		}

		if( servername != null && ( servername.startsWith( CoreUtils.getSwimLane() ) ||
								    servername.startsWith( CoreUtils.getEnvironment() ) ||
								    servername.startsWith( DELTA_INTERNAL_PROD_DOMAIN ) ||
								    CoreUtils.isRadEnv() )){
			return true;
		}

		return false;
	}

	static public boolean isInternalIP( HttpServletRequest request){
		// The client-IP headers are taken only from a peer that is itself internal or a listed proxy.
		if (!isInternalIP(request.getRemoteAddr()) && !isProxiedIP(request.getRemoteAddr())) {
			return false;
		}
		String proxyIP = getProxyClientIP(request);

		if(proxyIP!=null){
			return isInternalIP(proxyIP) || isProxiedIP(proxyIP);
		}else{
			String ipStr = getIPAddress(request, false);
			return isInternalIP(ipStr) || isProxiedIP(ipStr);
		}

	}

	/**
	 * Either the domain-based test or the address-based test is enough.
	 */
	static public boolean isInternalRequestOrIP( HttpServletRequest request){
		return isInternalRequest(request) || isInternalIP(request);
	}

	/**
	 * Only the first comma-separated address counts, trimmed; a null list is never internal.
	 */
	static public boolean isInternalIP(String clientIPs) {
		String clientIP = null;
		if(clientIPs != null){
			clientIP = clientIPs.split(",")[0];
		}
		return clientIP != null && clientIP.trim().startsWith(internalIPRanges);
	}

	/**
	 * Same first-address rule as isInternalIP, but with exact matching against proxiedIPs.
	 */
	static public boolean isProxiedIP(String clientIPs) {

		String clientIP = null;

		if(clientIPs != null){
			clientIP = clientIPs.split(",")[0];
		}

		return clientIP != null && isListed(proxiedIPs, clientIP.trim());

	}

	/**
	 * Splits the list on runs of whitespace or commas and needs a case-sensitive exact match; a
	 * null list, a null value or an empty value is never listed. Example: 'text/xml
	 * application/xml' matches application/xml but not application/xml+soap.
	 */
	private static boolean isListed(String list, String value) {
		if (list == null || value == null || value.length() == 0) {
			return false;
		}
		for (String item : list.trim().split("[\\s,]+")) {
			if (item.equals(value)) {
				return true;
			}
		}
		return false;
	}

	static public String getLangLocale(HttpServletRequest request) {
		return request.getHeader(XORIGINAL_LOCALE);
	}

	/**
	 * True when either language header is present, whatever its value.
	 */
	public static boolean isLangSite(HttpServletRequest request) {
	   if(request.getHeader(XFORWARDED_LANGUAGE)==null && request.getHeader(XORIGINAL_LANGUAGE)==null){
		   return false;
	   }else{
	       return true;
	   }
	}

	/**
	 * Extract only the file extension from a request
	 *
	 * @param HttpServletRequest
	 * @return file extension or null
	 */
	static public String getExtension( HttpServletRequest request ){

	    String uri = getRequestURI(request);
		String extension = null;

	    if ( uri != null ) {

		    // Takes everything from the last dot in the URI, so /booking/app.js gives .js; with no
		    // dot, or a dot only at index 0, the result is null.
		    int lastIndex = uri.lastIndexOf( "." );

		    if ( lastIndex > 0 ) {
		    	extension = uri.substring( lastIndex );
		    }
	    }

		return extension;
	}

	/**
	 * Will generate a URL with the proper protocol
	 *
	 * @param request
	 * @return the URL
	 */
	static public String getRequestURL( HttpServletRequest request ){

		String requestURL = null;

		// Both paths start from retrieveRequestURL; secure requests also pass through the https
		// rewrite in getSecureRequestURL.
		if(isSecure(request)){
			requestURL = getSecureRequestURL(request);
		}else{
			requestURL = retrieveRequestURL(request );
		}

		return requestURL;
	}

	static private String retrieveRequestURL(HttpServletRequest request ){

		String requestURL = getHostDomain(request)+getRequestURI(request);
	    String queryString = request.getQueryString();

	    if ( queryString != null ) {
	        requestURL += "?" + queryString;
	    }else if(requestURL.indexOf(HOME_URI)>-1 && !CoreUtils.isDvlRadEnv() ){
	    	requestURL = getHostDomain(request);
	    }

	    return requestURL;
	}

	static public String getSecureRequestURL( HttpServletRequest request ){

		String requestURL = retrieveRequestURL(request );

		if (!CoreUtils.isRadEnv() && !isAppServerURL(request)){
			requestURL = StringUtils.replace(requestURL, "http://", "https://");
	    }

	    return requestURL;
	}
	static public String getInSecureRequestURL( HttpServletRequest request ){

		String requestURL = retrieveRequestURL(request );

		if (!CoreUtils.isRadEnv()){
			requestURL = StringUtils.replace(requestURL, "https://", "http://");
	    }

	    return requestURL;
	}
	static public String getRequestURI( HttpServletRequest request ){

		String requestURI = (String)request.getAttribute(JAVAX_FORWARD_URI);

		if(requestURI == null){
			requestURI = request.getRequestURI().toString();
		}

		// A URI ending in a backslash is rebuilt from the context path and the servlet path.
		// getServletPath reads request.getRequestURI() directly, so there is no recursion, and its
		// part comes back lower-cased.
		if(requestURI.endsWith("\\")){
			String servletPath = getServletPath(request);

			if(servletPath != null && servletPath.length() > 0){
				requestURI = getContextPath(request)+servletPath;
			}
		}

	    return requestURI;
	}

	/**
	 * Appends all the request parameters to a URL
	 *
	 * @param request
	 * @param url
	 * @return New URL
	 */
	static public String appendParams( String url, HttpServletRequest request ){

		// The raw query string goes first; if there is none but parameters exist, a bare ? is
		// added so the & pairs below have a separator.
		if ( request.getQueryString() != null ) {
			url += "?" + request.getQueryString();
        }else if (request.getParameterNames()!=null && request.getParameterNames().hasMoreElements()){
        	url = url + "?" ;
        }

		Enumeration parameterNames = request.getParameterNames();

		while (parameterNames.hasMoreElements()){

			boolean foundInURL = true;
			String name = (String)parameterNames.nextElement();
			String[] values = request.getParameterValues(name);

			// A parameter counts as present when name= appears anywhere in the URL, so names
			// already in the query string are skipped and mainly form-body parameters get added.
			// Example: /pay with query a=1 and a body parameter b of 'x y' becomes /pay?a=1&b=x+y.
			if((url.indexOf(name+"=") < 0)){
				foundInURL = false;
			}

			// ccNumber and ccid are never copied, in any case; each value of a repeated parameter
			// is appended as its own pair.
			if(!foundInURL && name != null && !name.equalsIgnoreCase(CCNUMBER) && !name.equalsIgnoreCase(CCID) ){
				if (values != null && values.length > 0) {
					for (int i = 0; i < values.length; i++) {
						url = url + "&" + name +"="+encodeValue(values[i]);
					}
				}
			}

		}
		return url;
	}

	/**
	 * Form encoding turns spaces into + and & into %26; UTF-8 is a charset every Java runtime must
	 * support, so the raw-value fallback is not reached in practice.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The value is appended as given, so callers must encode it. Examples: /a gives /a?x=1, /a?b=2
	 * gives /a?b=2&x=1, and /a? or /a?b=2& gets x=1 with no extra separator.
	 */
	static public final String appendParam( String url, String paramName, String value){

	    if(url.endsWith("\\")){
	    	url += INDEX_JSP;
	    }

	    if((url.indexOf("?"))<0){
	        url += "?";
	    }else if(!url.endsWith("?") && !url.endsWith("&")){
	        url += "&";
	    }

	    url += paramName + "="+value;

	    return url;
	}

	static private boolean isWSSecureRequest(HttpServletRequest request){
		// Boolean.parseBoolean accepts true in any case; any other value, such as 1, counts as not
		// secure.
		return request.getHeader(WS_IS_SECURE_HEADER)!=null && Boolean.parseBoolean(request.getHeader(WS_IS_SECURE_HEADER));
	}

	static private String getWSScheme(HttpServletRequest request){
		return request.getHeader(WS_SCHEME) ;
	}

	static private String getWSDomain(HttpServletRequest request){
			return request.getHeader(WS_DOMAIN) ;
	}

	static private boolean isWSSchemeHTTPS(HttpServletRequest request){
		String scheme = getWSScheme(request);
		return scheme != null && scheme.equalsIgnoreCase(WS_HTTPS_STR);
	}

	/**
	 * Secure when any of proxy-cipher, proxy-secret-keysize or proxy-ssl-id is present with any
	 * value, when $WSIS parses as true, or when $WSSC is https in any case. getScheme,
	 * getRequestURL and the URLs built from them depend on this check.
	 */
	static public boolean isSecure(HttpServletRequest request){
		return isSunSecureHeadersPresent(request) || isIHSSecureHeadersPresent(request)  ;
	}

	static private boolean isSunSecureHeadersPresent(HttpServletRequest request){
		return request.getHeader(PROXY_CIPHER) != null ||
				request.getHeader(PROXY_SECRET_KEYSIZE) != null ||
				request.getHeader(PROXY_SSL_ID) != null;
	}
	static private boolean isIHSSecureHeadersPresent(HttpServletRequest request){
		return  isWSSecureRequest(request)|| isWSSchemeHTTPS(request);
	}

	/**
	 * Substring match, so 'application/json, text/plain' and 'text/javascript;q=0.5' both count.
	 */
	static public boolean isAcceptJson(HttpServletRequest request){

		String accept = request.getHeader(ACCEPT_HDR);

		if(accept != null && (accept.indexOf(ACCEPT_JSON) > -1 || accept.indexOf(ACCEPT_JAVASCRIPT) > -1)){
			return true;
		}

		return false;
	}

	static public String getScheme(HttpServletRequest request){
		if(isSecure(request)){
			return "https://";
		}else{
			return "http://";
		}
	}
	/**
	 * Replaces Spaces with URL encoding spaces in a given URL
	 *
	 * @param url
	 * @return Formatted Url
	 */
	static final public String formatURL(String url){
		if(url == null){
			return null;
		}else{
			return StringUtils.replace(url, " ", HTML_URL_SPACE);
        }
	}

    static public String getUserAgent(HttpServletRequest request){

        String useragent = request.getHeader(USER_AGENT);

		if(useragent == null){
			useragent = request.getHeader(USER_AGENT_LC);
		}

		// Never returns null; getClientBrowser and getClientOS pass on this raw string without
		// parsing it.
		return (useragent != null) ? useragent : "";
	}

    static public String getClientBrowser(HttpServletRequest request){


		return getUserAgent(request);
	}

    static public String getClientOS(HttpServletRequest request){

		return getUserAgent(request);
	}

	/**
	 * True for a mobile cookie of Y in any case, or when stop_mobi is present as a parameter or
	 * cookie with any value.
	 */
	static public boolean isMobile(HttpServletRequest request){
		String mobileCookie = CookieUtils.getCookieValue(request, "mobile");
		if(mobileCookie != null && mobileCookie.equalsIgnoreCase("Y") || request.getParameter(STOP_MOBI)!=null || CookieUtils.getCookieValue(request, STOP_MOBI)!=null){
			return true;
		}

		return false;
	}

	public static boolean isXMLTypeRequest(HttpServletRequest request){
        String contentType=null;
	    boolean isXmlType=false;
        // The content type comes from getContentType, else the content-type header, else
        // text/html, which is not in the default XML list.
        contentType=(request.getContentType()!=null)?
                        request.getContentType():
                        (request.getHeader(CONTENT_TYPE)!=null)?
                                request.getHeader(CONTENT_TYPE):CONTENT_TYPE_TEXT_HTML;

        // Parameters after ; are dropped and the base type lower-cased, so 'Application/XML;
        // charset=UTF-8' becomes application/xml. The URI from getRequestURI must also equal a
        // listed receiver URL such as /booking/bookingReceiverServlet exactly.
        int semi = contentType.indexOf(';');
        String baseType = (semi > -1 ? contentType.substring(0, semi) : contentType).trim().toLowerCase();
        isXmlType = (isListed(XML_CONTENT_TYPES, baseType) &&
           isListed(XML_RECEIVER_URLS, getRequestURI(request)))?true:false;
	    return isXmlType;
	}

	/**
	 * Strips the leading slash, so /booking gives booking; an empty context path, /, or null comes
	 * back unchanged.
	 */
	public static String getAppName(HttpServletRequest request){
		String contextPath = request.getContextPath();

		if(contextPath!=null && contextPath.length()>1){
			contextPath = contextPath.substring(1);
		}
		return contextPath;
	}
}
