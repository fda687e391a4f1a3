/*
 * Holds shared string constants: Y/N flags, punctuation, HTML and XML markup pieces with their
 * HTML-entity and JSON-escaped forms, masking text, true/false and status words, screen names, URL
 * scheme prefixes, and the names of configuration properties. Every member is a static final
 * String. FILE_SEPARATOR and LINE_SEPARATOR are read from JVM system properties at class load, so
 * they follow the running platform.
 */
package com.cynorix.commons.util;

public class Constants {

    public static final String Y_VALUE = "Y";
    public static final String N_VALUE = "N";
    public static final String EMPTY_STRING = "";
    public static final String HTML_LINE_BREAK = "<BR>";
    public static final String HTML_SPACE = "&nbsp;";
    /**
     * The four-letter text, not a null reference.
     */
    public static final String NULL_STRING_VALUE = "null";
    public static final String COLON_SYMBOL = ":";
    public static final String SEMI_COLON_SYMBOL = ";";
    public static final String COMMA_SYMBOL = ",";
    public static final String PLUS_SYMBOL = "+";
    public static final String DOT_SYMBOL = ".";
    public static final String DASH_SYMBOL = "-";
    public static final String UNDERSCORE_SYMBOL = "_";
    public static final String OPEN_BRACKET = "[";
    public static final String CLOSE_BRACKET = "]";
    /**
     * Holds parentheses, not braces; the curly forms follow below.
     */
    public static final String OPEN_BRACES = "(";
    public static final String CLOSE_BRACES = ")";
    
    
    public static final String OPEN_CURLY_BRACKET = "{";
    public static final String CLOSE_CURLY_BRACKET = "}";

    public static final String AMPERSAND_SIGN = "&";
    public static final String EQUAL_SIGN = "=";
    public static final String QUESTION_SYMBOL = "?";
    public static final String SINGLE_SPACE = " ";
    public static final String BACKSLASH_SIGN = "\\";
    public static final String FOWARDSLASH_SIGN = "/";
    public static final String ASTERISK_SIGN = "*";
    public static final String QUOTE = "\"";
	public static final String NOT_CHAR = "^";

    /**
     * Same value as ASTERISK_SIGN.
     */
    public static final String MASK_CHARS = "*";

   
	//XML De-Serialization
	public static final String END_XML = "</";
	/**
	 * HTML entity forms of the angle brackets and quote, for finding tags in already escaped text.
	 */
	public static final String BEGIN_ENCODE_XML_TAG = "&lt;";
	public static final String END_ENCODE_XML_TAG = "&gt;";
	public static final String END_ENCODE_XML = "&lt;/";
	public static final String ENCODE_QUOTE = "&quot;";
	public static final String CLOSING_ENCODE_XML_TAG = "/&gt;";
	/**
	 * The Java literal holds a backslash followed by "u003c", six characters, matching the escape
	 * as written in JSON text rather than a "<" character.
	 */
	public static final String JSON_ENCODE_BEGIN_XML_TAG = "\\u003c";
	public static final String JSON_ENCODE_END_XML_TAG = "\\u003e";

	public static final String CLOSING_XML_TAG = "/>";
	public static final String BEGIN_XML_TAG = "<";
	public static final String END_XML_TAG = ">";	
	public static final String DATA_MASKED = "***MASKEDDATA***";

	public static final String HASH_SIGN = "#";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String ZERO = "0";
	
	/*
	 * Platform independent separators
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * "\n" on Unix-like systems and "\r\n" on Windows.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/*
	 * Some Screen names
	 */
	public static final String ALERT_SCREEN = "alert";
	public static final String HOME_SCREEN = "home";
	
	/**
	 * Include "://", so a host can be appended directly.
	 */
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	/*
	 * Application properties
	 */
	
	public static final String WEB_SERVER_NAME = "webserver.name";
	/**
	 * Property keys to look up, not the values themselves.
	 */
	public static final String DEFAULT_DEBUG_ENABLED = "default.debug.enabled";
    public static final String COREVALIDATOR_ACTIVE = "corevalidator.active";
    
    public static final String SERVICES_COMPANY = "services.company";
    public static final String LOGIN_NOW_URL = "smlogin.login.now.url";
	
	/**
	 * Outcome labels, compared as exact upper-case text.
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String PARTIAL = "PARTIAL";
	public static final String FAIL = "FAIL";
	
}
