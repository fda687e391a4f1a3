/*
 * Screens servlet requests for markup and script fragments, and strips such fragments from
 * strings. Detection goes through hasHtmlTags, which first normalises input with
 * cleanWhiteSpaceCharacters and then searches with case-insensitive patterns compiled once in the
 * static block, plus an optional pattern from GlobalProperties. isValidRequest combines the
 * header, parameter, URI and query-string checks. Each failing check logs the offending data and
 * records a short code in the request attribute inpututilsFailureCode. The clean methods instead
 * remove matches repeatedly until the string stops changing.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Class that abstracts the functionality of request filtering
 * for html tags in headers, parameters, URI and query string.
 * 
 */
public class InputUtils {

	private static final DeltaLogger log = new DeltaLogger(InputUtils.class.getName());

	public static final String EMPTY_STRING = "";
	
	public static final String GLOBAL_XSS_ENABLED = "xssFilteringEnabled";
	public static final String GLOBAL_XSS_DB_PATTERN = "xssPattern";

	//cleaning patterns
	public static final String CONTROL_CHARS_PATTERN = "\\s*";

	//searching patterns
	public static final String LT_CHARS_PATTERN = "<";

	/**
	 * These plain substrings are compiled with CASE_INSENSITIVE below, so "<SCRIPT" also matches.
	 * Only a tag opening matches, never a closing "</script".
	 */
	public static final String SCRIPT_PATTERN = "<script";
	public static final String IMG_PATTERN = "<img";
	
	public static final String IFRAME_PATTERN = "<iframe";
	/**
	 * Used with String.replaceAll and no flags, so it matches only lowercase "alert(", with the
	 * parenthesis escaped.
	 */
	public static final String ALERT_PATTERN = "alert\\(";
	public static final String DIV_PATTERN = "<div";
	public static final String OBJECT_PATTERN = "<object";
	
	public static final String JAVA_PATTERN = "<java";
	public static final String JAVA_XMLDECODER_PATTERN = "java.beans.XMLDecoder";
	
	/**
	 * Matches "<xml" or "<?xml" anywhere in a string; it is used only to excuse a bare '<' in
	 * request parameters.
	 */
	public static final String XML_PATTERN = "<(xml|\\?xml)";

	public static final String SQL_SELECT_PATTERN = "[sS][eE][lL][eE][cC][tT]";
	public static final String SQL_UPDATE_PATTERN = "[uU][pP][dD][aA][tT][eE]";
	public static final String SQL_DELETE_PATTERN = "[dD][eE][lL][eE][tT][eE]";
	public static final String SQL_INSERT_PATTERN = "[iI][nN][sS][eE][rR][tT]\\s*[iI][nN][tT][oO]";

	/**
	 * Removed before decoding, so a '#' never reaches URLDecoder or the tag search.
	 */
	private static final String HASH_CHAR = "#";

	public static Pattern scriptPattern = null;
	public static Pattern imgPattern = null;
	public static Pattern iframePattern = null;
	public static Pattern divPattern = null;
	public static Pattern objectPattern = null;
	/**
	 * Optional extra pattern from the xssPattern property. It stays null when the property is
	 * unset, empty or not compilable, and hasHtmlTags then skips it.
	 */
	public static Pattern globalXSSFilterPattern = null;
	
	public static Pattern ltCharPattern = null;
	public static Pattern xmlPattern = null;
	public static Pattern javaPattern = null;
	public static Pattern javaXmlDecoderPattern = null;
	/**
	 * Defaults to true and is overwritten from the xssFilteringEnabled property when that is set;
	 * exposed through the accessors at the end of the class.
	 */
	public static boolean xssFilteringEnabled = true;

	static {

		scriptPattern = Pattern.compile(SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE);
		imgPattern = Pattern.compile(IMG_PATTERN, Pattern.CASE_INSENSITIVE);
		iframePattern = Pattern.compile(IFRAME_PATTERN, Pattern.CASE_INSENSITIVE);
		divPattern = Pattern.compile(DIV_PATTERN, Pattern.CASE_INSENSITIVE);
		objectPattern = Pattern.compile(OBJECT_PATTERN, Pattern.CASE_INSENSITIVE);

		ltCharPattern = Pattern.compile(LT_CHARS_PATTERN, Pattern.CASE_INSENSITIVE);
		xmlPattern = Pattern.compile(XML_PATTERN, Pattern.CASE_INSENSITIVE);
		
		javaPattern = Pattern.compile(JAVA_PATTERN, Pattern.CASE_INSENSITIVE);
		javaXmlDecoderPattern = Pattern.compile(JAVA_XMLDECODER_PATTERN, Pattern.CASE_INSENSITIVE);
		
		
		String xssFiltEnabledStr = GlobalProperties.get(GLOBAL_XSS_ENABLED);
		
		if (xssFiltEnabledStr != null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case, so values such
			// as "yes" or "1" switch filtering off.
			xssFilteringEnabled = Boolean.parseBoolean(xssFiltEnabledStr);
		}
		
		String globPatt = GlobalProperties.get(GLOBAL_XSS_DB_PATTERN);
		
		if ((globPatt != null) && (globPatt.length() > 0)) {
			try {
				// The value is trimmed before compiling. A compile failure is logged with the raw
				// text and leaves the pattern null.
				globalXSSFilterPattern = Pattern.compile(globPatt.trim(), Pattern.CASE_INSENSITIVE);
			} catch (Exception e) {
				log.log("Exception parsing " + GLOBAL_XSS_DB_PATTERN + " prop: " + globPatt, e);
				if (e instanceof PatternSyntaxException) {
				}
			}
		}

	}

	public static String clean(String str) {
		
		// Whitespace is removed before tags, so a split tag such as "<scr ipt" is joined into
		// "<script" and then stripped.
		return cleanHtmlTags(cleanWhiteSpaceCharacters(str));

	}
	

	/**
	 * Normalises input for matching. After '#' is removed, URL decoding turns "a%3Cscript%20b"
	 * into "a<script b", and whitespace removal gives "a<scriptb". A null input is returned as
	 * null.
	 */
	public static String cleanWhiteSpaceCharacters(String str) {
		try {
			// return null as is if input string is null
			if (str == null) {
				return null;
			}
			str = StringUtils.replace(str, HASH_CHAR, EMPTY_STRING);

			return URLDecoder.decode(str, "UTF-8").replaceAll(CONTROL_CHARS_PATTERN, EMPTY_STRING);
		} catch (Exception e) {
			// Reached when decoding fails, for example on a malformed percent escape; whitespace
			// and '#' are then stripped without decoding.
			return str.replaceAll(CONTROL_CHARS_PATTERN, EMPTY_STRING).replaceAll(HASH_CHAR, EMPTY_STRING);
		}

	}

	/**
	 * Removes every "<script" and "<iframe" opening and every lowercase "alert(" until a pass
	 * changes nothing, so nested pieces cannot reassemble. "<scr<scriptipt" becomes "<script"
	 * after one pass and "" after the next. Only the matched text goes, so "<script>x" becomes
	 * ">x".
	 */
	public static String cleanScriptTag(String str) {
		String prev;
		do {
			prev = str;
			str = scriptPattern.matcher(str).replaceAll(EMPTY_STRING);
			str = iframePattern.matcher(str).replaceAll(EMPTY_STRING);
			str = str.replaceAll(ALERT_PATTERN, EMPTY_STRING);
		} while (!str.equals(prev));
		return str;
	}
	
	/**
	 * Uses the same fixed-point loop for "<img" alone.
	 */
	public static String cleanImgTag(String str) {
		String prev;
		do {
			prev = str;
			str = imgPattern.matcher(str).replaceAll(EMPTY_STRING);
		} while (!str.equals(prev));
		return str;
	}
	
	/**
	 * Repeats both cleaners together because removing one kind can create another. In
	 * "<scr<imgipt" the script pass finds nothing, the img pass leaves "<script", and the next
	 * outer pass removes it.
	 */
	public static String cleanHtmlTags(String str) {
		String prev;
		do {
			prev = str;
			str = cleanImgTag(cleanScriptTag(str));
		} while (!str.equals(prev));
		return str;
	}

	/**
	 * Null is never tainted. The five fixed tag patterns are checked in order, stopping at the
	 * first hit, and the configured global pattern runs only when none matched. Input is
	 * normalised first, so encoded or spaced tags such as "%3Cimg" are found.
	 */
	public static boolean hasHtmlTags(String srchTarget) {
		boolean tagsFound = false;
		if (srchTarget != null) {
			
			String str = cleanWhiteSpaceCharacters(srchTarget);
			
			tagsFound = isPatternFound(str, scriptPattern) ||
						isPatternFound(str, imgPattern) ||
						isPatternFound(str, iframePattern) || 
						isPatternFound(str, divPattern) || 
						isPatternFound(str, objectPattern);
			
			if (!tagsFound && (globalXSSFilterPattern != null)) {
				tagsFound = isPatternFound(str, globalXSSFilterPattern);
			}

		}
		return tagsFound;
	}
	
	/**
	 * Returns false instead of throwing when either argument is null. find looks for a match
	 * anywhere, not across the whole string.
	 */
	public static boolean isPatternFound(String str, Pattern pattern) {
		if (str != null && pattern != null) {
			Matcher m = pattern.matcher(str);
			return m.find();
		} else {
			return false;
		}
	}

	/**
	 * Check the Request Parameters and return a bool indicating if the
	 * parameters have html tags in them
	 */
	public static boolean isRequestParamsTainted(HttpServletRequest request) {

		boolean paramsTainted = false;

		// The loop stops at the first tainted name or value.
		for (Enumeration<?> paramNames = request.getParameterNames(); paramNames.hasMoreElements() && !paramsTainted;) {

			String name = (String) paramNames.nextElement();

			// Besides hasHtmlTags, a raw '<' anywhere counts as tainted unless the same string
			// also contains "<xml" or "<?xml". So "a<b" is tainted, while an XML payload is
			// screened only by hasHtmlTags. This '<' test runs on the undecoded text.
			paramsTainted = hasHtmlTags(name) || ((isPatternFound(name, ltCharPattern)) && !isPatternFound(name, xmlPattern));
			
			if (paramsTainted) {
				log.log(DeltaLogger.ERROR, "Request params name tainted: name=" + name, request);
			}

			// Values are checked only when the name passed. Each value of a multi-valued parameter
			// is tested, stopping at the first tainted one.
			if (!paramsTainted) {
				String values[] = request.getParameterValues(name);
				for (String str : values) {
					paramsTainted = hasHtmlTags(str)
							|| ((isPatternFound(str, ltCharPattern)) && !isPatternFound(str, xmlPattern));
					if (paramsTainted) {
						log.log(DeltaLogger.ERROR, "Request params tainted: name=" + name + " :value=" + str, request);
						break;
					}
				}
			}

		}

		if (paramsTainted) {
			// Code "rpt" marks tainted parameters.
			request.setAttribute("inpututilsFailureCode", "rpt");
		}

		return paramsTainted;
	}

	/**
	 * Check the Request Header and return a bool indicating if the headers have
	 * html tags in them
	 */
	public static boolean isRequestHeadersTainted(HttpServletRequest request) {
		boolean headersTainted = false;
		// Only the first value of each header, as returned by getHeader, is checked, and headers
		// get no bare '<' test.
		for (Enumeration<?> headerNames = request.getHeaderNames(); headerNames.hasMoreElements() && !headersTainted;) {

			String name = (String) headerNames.nextElement();
			String value = request.getHeader(name);

			headersTainted = hasHtmlTags(name) || hasHtmlTags(value);
			if (headersTainted) {
				log.log(DeltaLogger.ERROR, "isRequestHeadersTainted: Header tainted: name=" + name + " :value=" + value, request);
			}

		}
		if (headersTainted) {
			// Code "rht" marks tainted headers.
			request.setAttribute("inpututilsFailureCode", "rht");
		}
		return headersTainted;
	}

	public static boolean isRequestURITainted(HttpServletRequest request) {

		// The URI and the query string are tested whole, with hasHtmlTags only; a null query
		// string is not tainted.
		if (hasHtmlTags(request.getRequestURI())) {
			log.log(DeltaLogger.ERROR, "isRequestURITainted: Request URI hasHtmlTags", request);
			request.setAttribute("inpututilsFailureCode", "rut");
			return true;
		}

		return false;
	}

	public static boolean isRequestQueryStringTainted(HttpServletRequest request) {
		if (hasHtmlTags(request.getQueryString())) {
			log.log(DeltaLogger.ERROR, "isRequestQueryStringTainted: Request queryString tainted", request);
			request.setAttribute("inpututilsFailureCode", "rqt");
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the Request is of type XML or contains no html tags in
	 * headers, request parameters, URI and queryString; also true if the check
	 * fails with an exception
	 */
	public static boolean isValidRequest(HttpServletRequest request) {

		// Checks run on headers, parameters, URI and query string in that order and stop at the
		// first failure, so the failure-code attribute names only that first tainted part. Any
		// exception is logged and the request is treated as valid.
		try {

			// XML requests are not checked
			if (RequestUtils.isXMLTypeRequest(request)) {
				return true;
			}

			// check headers, parameters, URI and query string
			if (isRequestHeadersTainted(request) || isRequestParamsTainted(request) || isRequestURITainted(request)
					|| isRequestQueryStringTainted(request)) {
				return false;
			}

			return true;
		} catch (Exception e) {
			log.log(DeltaLogger.ERROR, "InputUtils.isValid() ", e, request);
		}

		return true;
	}

	public static boolean isXssFilteringEnabled() {
		return xssFilteringEnabled;
	}

	public static void setXssFilteringEnabled(boolean xssFilteringEnabled) {
		InputUtils.xssFilteringEnabled = xssFilteringEnabled;
	}

}
