/*
 * Screens HTTP requests for markup and script fragments, and offers cleaners that strip such
 * fragments from strings. A static initializer compiles case-insensitive tag patterns once and
 * reads global properties for an enabled flag, an optional extra pattern and a string of parameter
 * names exempt from value checks; every call shares these static fields. isValidRequest accepts
 * XML-type requests outright. Otherwise it runs the header, parameter, URI and query-string
 * checks, and the first tainted part stores a failure code attribute on the request. Detection
 * matches text after cleanWhiteSpaceCharacters has decoded it and removed whitespace.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.properties.LocalProperties;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class to check user input (urls, headers, params..) for xss. Consumers should use the isValidRequest(request) method. The methods isRequestHeadersTainted(request),
 * isRequestQueryStringTainted(request) etc should not be consumed (they are called from isValidRequest()).
 * 
 */
public class InputUtils {
  private static final DeltaLogger log = new DeltaLogger(InputUtils.class.getName());
  public static final String EMPTY_STRING = "";

  public static final String GLOBAL_XSS_ENABLED = "xssFilteringEnabled";
  public static final String GLOBAL_XSS_DB_PATTERN = "xssPattern";
  public static final String XSSCHECKEXCLUDEPARAMS = "xssPatternExcludedParams"; // May contain list of specific params

  /**
   * Because \s* also matches empty runs, replaceAll with it deletes every whitespace character and
   * leaves all other text in place.
   */
  public static final String CONTROL_CHARS_PATTERN = "\\s*";
  public static final String LT_CHARS_PATTERN = "<";
  public static final String SCRIPT_PATTERN = "<script";
  public static final String IMG_PATTERN = "<img";
  public static final String IFRAME_PATTERN = "<iframe";
  /**
   * Applied with String.replaceAll, so unlike the compiled tag patterns it matches only lowercase
   * "alert(".
   */
  public static final String ALERT_PATTERN = "alert\\(";

  public static final String DIV_PATTERN = "<div";
  public static final String OBJECT_PATTERN = "<object";
  public static final String JAVA_PATTERN = "<java";
  public static final String JAVA_XMLDECODER_PATTERN = "java.beans.XMLDecoder";
  /**
   * Matches "<xml" or "<?xml"; a parameter name or value containing either anywhere escapes the
   * bare '<' rule.
   */
  public static final String XML_PATTERN = "<(xml|\\?xml)";

  public static final String SQL_SELECT_PATTERN = "[sS][eE][lL][eE][cC][tT]";
  public static final String SQL_UPDATE_PATTERN = "[uU][pP][dD][aA][tT][eE]";
  public static final String SQL_DELETE_PATTERN = "[dD][eE][lL][eE][tT][eE]";
  public static final String SQL_INSERT_PATTERN = "[iI][nN][sS][eE][rR][tT]\\s*[iI][nN][tT][oO]";

  private static final String HASH_CHAR = "#";

  public static Pattern scriptPattern = null;
  public static Pattern imgPattern = null;
  public static Pattern iframePattern = null;
  public static Pattern divPattern = null;
  public static Pattern objectPattern = null;
  public static Pattern globalXSSFilterPattern = null;
  public static Pattern ltCharPattern = null;
  public static Pattern xmlPattern = null;

  public static Pattern javaPattern = null;
  public static Pattern javaXmlDecoderPattern = null;

  /**
   * Defaults to true. When the global property is set, Boolean.parseBoolean replaces the value, so
   * any text other than "true" in any letter case gives false.
   */
  public static boolean xssFilteringEnabled = true;
  /**
   * Holds the exclusion property's text, or the empty string, and is never null once the class is
   * loaded.
   */
  private static String checkExcludedParams;

  static {
    // Runs once when the class loads; later changes to these global properties are not read again.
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
      xssFilteringEnabled = Boolean.parseBoolean(xssFiltEnabledStr);
    }
    String globPatt = GlobalProperties.get(GLOBAL_XSS_DB_PATTERN);
    if (globPatt != null && globPatt.length() > 0) {
      // A pattern that fails to compile is logged and leaves globalXSSFilterPattern null, so
      // detection uses only the built-in tag patterns.
      try {
        globalXSSFilterPattern = Pattern.compile(globPatt.trim(), Pattern.CASE_INSENSITIVE);
      } catch (final Exception e) {
        log.log("Exception parsing xssPattern prop: " + globPatt, e);
        if (e instanceof PatternSyntaxException) {
          // TODO : Goto DBO's and update the xssPattern (side note pattern syntax matters for match searches).
        }
      }
    }
    if (GlobalProperties.get(XSSCHECKEXCLUDEPARAMS) != null) {
      checkExcludedParams = GlobalProperties.get(XSSCHECKEXCLUDEPARAMS);
    } else {
      checkExcludedParams = EMPTY_STRING;
    }
  }

  /**
   * General cleanup: removes whitespace characters and script, iframe, alert and img patterns.
   */
  public static String clean(String str) {
    // Decoding and whitespace removal come first so that hidden tags become visible:
    // "%3Cscript%3E" decodes to "<script>", whose "<script" is then removed, leaving ">".
    return cleanHtmlTags(cleanWhiteSpaceCharacters(str));
  }

  /**
   * The '#' is replaced with the empty string, the rest is URL-decoded as UTF-8 so that '+'
   * becomes a space, and then all whitespace is removed: "a+b%20c#d" becomes "abcd". If decoding
   * throws, for example on a malformed escape like "%zz", only whitespace is stripped. Null gives
   * null.
   */
  public static String cleanWhiteSpaceCharacters(String str) {
    // TODO: expand on cleanup.
    try {
      if (str == null) {
        return null;
      }
      str = StringUtils.replace(str, HASH_CHAR, EMPTY_STRING);
      // URL-decode before stripping whitespace
      return URLDecoder.decode(str, "UTF-8").replaceAll(CONTROL_CHARS_PATTERN, EMPTY_STRING);
    } catch (final Exception e) {
      return str.replaceAll(CONTROL_CHARS_PATTERN, EMPTY_STRING).replaceAll(HASH_CHAR, EMPTY_STRING);
    }
  }

  /**
   * Repeats until a pass changes nothing, because a removal can join the remains into a new match.
   * For example, "<scr<scriptipt" loses its inner "<script" and becomes "<script", which the next
   * pass removes.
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

  public static String cleanImgTag(String str) {
    String prev;
    do {
      prev = str;
      str = imgPattern.matcher(str).replaceAll(EMPTY_STRING);
    } while (!str.equals(prev));
    return str;
  }

  /**
   * Alternates the two cleaners until the text is stable, since removing one kind can rebuild the
   * other. For example, "<scr<imgipt" passes the script cleaner unchanged, loses "<img" to become
   * "<script", and the next round clears it.
   */
  public static String cleanHtmlTags(String str) {
    String prev;
    do {
      prev = str;
      str = cleanScriptTag(str);
      str = cleanImgTag(str);
    } while (!str.equals(prev));
    return str;
  }

  /**
   * General utility method to see if string contains tag characters.
   */
  public static boolean hasHtmlTags(String srchTarget) {
    boolean tagsFound = false;

    if (srchTarget != null) {
      String str = cleanWhiteSpaceCharacters(srchTarget);
      tagsFound = isPatternFound(str, scriptPattern) || isPatternFound(str, imgPattern) || isPatternFound(str, iframePattern) || isPatternFound(str, divPattern)
          || isPatternFound(str, objectPattern);

      if (!tagsFound && (globalXSSFilterPattern != null)) {
        tagsFound = isPatternFound(str, globalXSSFilterPattern);
      }
    }

    return tagsFound;
  }

  /**
   * find() looks for the pattern anywhere in the string, not a whole-string match; a null string
   * or pattern gives false.
   */
  public static boolean isPatternFound(String str, Pattern pattern) {
    boolean tagsFound = false;
    if (str != null && pattern != null) {
      final Matcher m = pattern.matcher(str);
      tagsFound = m.find();
    }
    return tagsFound;
  }

  /**
   * Stops at the first tainted name, or at the first tainted value that is not exempt. Text is
   * tainted when hasHtmlTags finds a tag, or when it holds '<' with no "<xml" or "<?xml" anywhere,
   * so "a<b" fails while "<?xml?><b>" passes unless the global pattern matches. A tainted value is
   * exempt when its parameter name appears as a substring of the per-request or global exclusion
   * string; tainted names are never exempt.
   */
  public static boolean isRequestParamsTainted(HttpServletRequest request) {
    boolean paramsTainted = false;
    final Enumeration<?> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements() && !paramsTainted) {
      final String name = (String) paramNames.nextElement();
      paramsTainted = InputUtils.hasHtmlTags(name) || (InputUtils.isPatternFound(name, ltCharPattern) && !InputUtils.isPatternFound(name, xmlPattern));
      if (paramsTainted) {
        log.log(DeltaLogger.ERROR, "Request params name tainted: name=" + name, request);
      }
      if (!paramsTainted) {
        final String values[] = request.getParameterValues(name);
        for (String str : values) {
          paramsTainted = InputUtils.hasHtmlTags(str) || (InputUtils.isPatternFound(str, ltCharPattern) && !InputUtils.isPatternFound(str, xmlPattern));
          if (paramsTainted) {
            log.log(DeltaLogger.ERROR, "Request params tainted: name=" + name + " :value=" + str, request);
            final String localparamsexcluded = LocalProperties.get(request, XSSCHECKEXCLUDEPARAMS);
            if ((localparamsexcluded != null && localparamsexcluded.indexOf(name) > -1) || checkExcludedParams.indexOf(name) > -1) {
              // Clearing the flag lets the loop go on to the next value and parameter.
              paramsTainted = false;
            } else {
              break;
            }
          }
        }
      }
    }
    if (paramsTainted) {
      // Recorded only when the final result, after any exemptions, is tainted.
      request.setAttribute("inpututilsFailureCode", "rpt");
    }
    return paramsTainted;
  }

  /**
   * Checks request header names and values for html tags.
   */
  public static boolean isRequestHeadersTainted(HttpServletRequest request) {
    boolean headersTainted = false;
    final Enumeration<?> headerNames = request.getHeaderNames();
    while (headerNames.hasMoreElements() && !headersTainted) {
      final String name = (String) headerNames.nextElement();
      final String value = request.getHeader(name);
      headersTainted = InputUtils.hasHtmlTags(name) || InputUtils.hasHtmlTags(value);
      if (headersTainted) {
        log.log(DeltaLogger.ERROR, "isRequestHeadersTainted: Header tainted: name=" + name + " :value=" + value, request);
      }
    }
    if (headersTainted) {
      request.setAttribute("inpututilsFailureCode", "rht");
    }
    return headersTainted;
  }

  /**
   * The container does not decode getRequestURI, but hasHtmlTags URL-decodes the text, so an
   * encoded "%3Cscript" in the path is still caught.
   */
  public static boolean isRequestURITainted(HttpServletRequest request) {
    if (InputUtils.hasHtmlTags(request.getRequestURI())) {
      log.log(DeltaLogger.ERROR, "isRequestURITainted: Request URI hasHtmlTags", request);
      request.setAttribute("inpututilsFailureCode", "rut");
      return true;
    }
    return false;
  }

  /**
   * getQueryString returns null when there is no query, and hasHtmlTags treats null as clean.
   */
  public static boolean isRequestQueryStringTainted(HttpServletRequest request) {
    if (InputUtils.hasHtmlTags(request.getQueryString())) {
      log.log(DeltaLogger.ERROR, "isRequestQueryStringTainted: Request queryString tainted", request);
      request.setAttribute("inpututilsFailureCode", "rqt");
      return true;
    }
    return false;
  }

  /**
   * Checks the request headers, params, URI and query string for html tags. XML type requests are always valid.
   */
  public static boolean isValidRequest(HttpServletRequest request) {
    boolean valid = true;
    try {
      // Check if xml type
      if (RequestUtils.isXMLTypeRequest(request)) {
        return true;
      }
      if (InputUtils.isRequestHeadersTainted(request) || InputUtils.isRequestParamsTainted(request) || InputUtils.isRequestURITainted(request)
          || InputUtils.isRequestQueryStringTainted(request)) {
        valid = false;
      }
    } catch (final Exception e) {
      log.log(DeltaLogger.ERROR, "InputUtils.isValid() ", e, request);
      valid = true; // an unexpected error does not reject the request
    }
    return valid;
  }

  public static boolean isXssFilteringEnabled() {
    return xssFilteringEnabled;
  }

  /**
   * Replaces whatever value the global property set at class load.
   */
  public static void setXssFilteringEnabled(boolean xssFilterEnabled) {
    xssFilteringEnabled = xssFilterEnabled;
  }
}
