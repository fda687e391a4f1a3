/*
 * Collects debug text for a servlet request and masks configured sensitive fields in text before
 * it is written out. A static initializer reads the debug flag and the comma-separated masked
 * field list from GlobalProperties once, at class load. The list is kept twice: as the original
 * array, which maskDebugData uses, and as a lower-cased set, which getBuffer uses for request
 * parameters. The request-based addDebug overloads store a DebugProcessor as a request attribute,
 * creating it on first use, so later calls on the same request append to the same processor.
 * getBuffer renders request details, headers and parameters as text, and maskAttribute rewrites
 * XML elements, quoted attributes, JSON members or name=value text so that the value of one named
 * field is hidden.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.DebugProcessor;
import com.cynorix.commons.DeltaException;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class contains utility methods for debugging
 *
 */
public class DebugUtil {

    private static final  	Logger logger = Logger.getLogger(DebugUtil.class);

    public static final String DEBUG_DATA = "debugData";

    /**
     * Set once by setDebugActive during class initialization. Both request-based addDebug
     * overloads return early when it is false.
     */
    private static boolean debugActive = false;

    /**
     * Request attribute name under which the per-request DebugProcessor is stored and looked up.
     * It is not final, so reassigning it changes where every later lookup goes.
     */
    public static String DEBUG_PROCESSOR = "DebugProcessor";

    public static final String CC_TEXT = "ccText";
    public static final String BILLING_CARD_NUMBER = "billingCardNumber";
    public static final String CARD = "card";
    public static final String CREDIT = "credit";
    public static final String CID = "cid";
    private static final String CC_NUMBER = "ccNumber";
    private static final String CC_ID = "ccID";
    public static String EMPTY_STRING = "";

    /**
     * Property key whose value is a comma-separated list of field names to mask, for example
     * "ccNumber, cid".
     */
    public static final String DEBUG_MASKED_FIELDS = "debug.masked.fields";
    /**
     * Entries keep their original case. maskDebugData passes each one to maskAttribute, whose
     * matching is case-sensitive. The field stays null when the property is absent.
     */
    protected static String[] maskedFields = null;
    /**
     * Lower-cased copy of the entries, so getBuffer can match request parameter names whatever
     * their case.
     */
    protected static HashSet<String> maskedFieldsList = new HashSet<String>();

    /**
     * Header that getBuffer reads to report a client address passed on by a proxy.
     */
    private static final String PROXY_CLIENT_IP = "proxy-client-ip";

    static {

        // Runs before the masked field list is read, so the debug flag is set even if reading the
        // list below throws.
        setDebugActive();

        // Any exception here is swallowed. If it happens before maskedFields is assigned,
        // maskedFields stays null and the set stays empty, so nothing is masked.
        try {
            if (GlobalProperties.get(DEBUG_MASKED_FIELDS) != null) {
                logger.debug("Debug maskedFields = " +
                             GlobalProperties.get(DEBUG_MASKED_FIELDS));
                // Entries are trimmed, so "a, b" stores "b"; the set holds them lower-cased.
                maskedFields =
                        GlobalProperties.get(DEBUG_MASKED_FIELDS).trim().split("\\s*,\\s*");

                for (String fieldName : maskedFields) {
                    maskedFieldsList.add(fieldName.toLowerCase());
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Debug output is on only when default.debug.enabled equals "true", ignoring case. A missing
     * property or any other value turns it off.
     */
    private static void setDebugActive() {
        debugActive = true;

        if (GlobalProperties.get("default.debug.enabled") != null &&
            GlobalProperties.get("default.debug.enabled").equalsIgnoreCase("true")) {
            debugActive = true;
        } else {
            debugActive = false;
        }

    }

    /**
     * Show if debugging is active.
     * 
     * @return Returns debugActive.
     */
    public static boolean isDebugActive() {
        return debugActive;
    }

    /**
     * Adds the item to the request's debug processor.  Checks to see if
     * debug is allowed.
     *
     * @param httpRequest request holding the debug processor.
     * @param item text to add.
     * @param type message type.
     */
    public static void addDebug(HttpServletRequest httpRequest, String item,
                                int type) {

        // A null request is ignored, so callers need no null check of their own.
        if (httpRequest == null) {
            return;
        }

        if (!isDebugActive()) {
            return;
        }

        // Reuses the processor already stored on this request, so all items from one request build
        // up in one place. A new processor is created and stored only on the first call.
        DebugProcessor debugProcessor =
            (DebugProcessor)httpRequest.getAttribute(DEBUG_PROCESSOR);

        if (debugProcessor == null) {
            debugProcessor = new DebugProcessor();
            httpRequest.setAttribute(DEBUG_PROCESSOR, debugProcessor);
        }

        // Delegates to the processor overload, which does not check debugActive. The check above
        // is the only gate on this path.
        addDebug(debugProcessor, item, type);
    }

    /**
     * Records the item with message type 1. The exception overload records its items with type 0.
     */
    public static void addDebug(HttpServletRequest httpRequest, String item) {

        addDebug(httpRequest, item, 1);
    }

    public static void addDebug(DebugProcessor debugProcessor, String item) {
        addDebug(debugProcessor, item, 1);
    }

    /**
     * Adds the item to the debug processor.  Does not check if
     * debug is allowed.
     *
     * @param debugProcessor processor to add to.
     * @param item text to add.
     * @param type message type.
     */
    public static void addDebug(DebugProcessor debugProcessor, String item,
                                int type) {

        // A null processor is ignored without error.
        if (debugProcessor == null)
            return;
        debugProcessor.addDebugItem(item, type);
    }

    /**
     * Records an optional message and then the exception with its stack trace, both as type-0
     * items, on the request's processor. It uses the same null-request and debugActive gates as
     * the other request overload and creates the processor if needed.
     */
    public static void addDebug(HttpServletRequest httpRequest, String msg,
                                Exception exception) {

        if (httpRequest == null)
            return;

        if (!isDebugActive())
            return;

        DebugProcessor debugProcessor =
            (DebugProcessor)httpRequest.getAttribute(DEBUG_PROCESSOR);

        if (debugProcessor == null) {
            debugProcessor = new DebugProcessor();
            httpRequest.setAttribute(DEBUG_PROCESSOR, debugProcessor);
        }

        if (msg != null)
            debugProcessor.addDebugItem(msg, 0);

        // Captures the stack trace as text through a StringWriter, so it can be appended to the
        // debug item.
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));
        String exceptionString = sw.toString();

        // A DeltaException item also carries its error number, log message and property. Any other
        // exception gets only its class name and message before the trace.
        if (exception instanceof DeltaException) {
            debugProcessor.addDebugItem(exception.getClass().getName() + ": " +
                                        "\nError Message = " +
                                        ((DeltaException)exception).getMessage() +
                                        "\nError Number = " +
                                        ((DeltaException)exception).getErrorNumber() +
                                        "\nLog Message = " +
                                        ((DeltaException)exception).getLogMessage() +
                                        "\nProperty = " +
                                        ((DeltaException)exception).getProperty()
                                        + "\n\n" + exceptionString,
                                        0);
        } else {
            debugProcessor.addDebugItem(exception.getClass().getName() + ": " +
                                        "\nError Message = " +
                                        exception.getMessage() +
                                        "\n\n" + exceptionString,
                                        0);
        }
    }


    /**
     * Same as getBuffer(request, null), with no leading text.
     */
    public static final String getBuffer(HttpServletRequest request) {
        return getBuffer(request, null);
    }

    /**
     * Builds a multi-line dump of the request, starting with inputStr when it is given. A null
     * request yields just inputStr, or an empty string when that is null too.
     */
    public static final String getBuffer(HttpServletRequest request,
                                         String inputStr) {

        StringBuffer msg = new StringBuffer();

        if (inputStr != null)
            msg.append(inputStr);

        // Any exception while reading the request stops the dump at that point. The text gathered
        // so far is still returned.
        try {
            if (request != null) {

                msg.append("\n******BEGIN Request DEBUG: request.getServerName())=" +
                           request.getServerName());

                msg.append("\nrequest.getRequestURI()=" +
                           request.getRequestURI());

                msg.append("\nrequest.getRequestURL()=" +
                           request.getRequestURL());

                // The query string is filtered by maskDebugData, which matches configured names
                // case-sensitively. The parameters listed below are matched without regard to
                // case.
                msg.append("\nrequest.getQueryString())=" +
                           maskDebugData(request.getQueryString()));

                msg.append("\nrequest.getServletPath())=" +
                           request.getServletPath());

                msg.append("\nrequest.getContextPath())=" +
                           request.getContextPath());

                msg.append("\nrequest.getPathInfo())=" +
                           request.getPathInfo());

                msg.append(":request.getRemoteAddr()=" +
                           request.getRemoteAddr() + ":" + PROXY_CLIENT_IP +
                           "=" + request.getHeader(PROXY_CLIENT_IP) +
                           ":request.getMethod()=" + request.getMethod() +
                           ":request.getScheme()=" + request.getScheme());

                // Header names and values are written exactly as received; no masking applies to
                // them.
                Enumeration enumeration = request.getHeaderNames();

                msg.append("\nHeader Info : ");

                while (enumeration.hasMoreElements()) {

                    String name = (String)enumeration.nextElement();

                    String value = request.getHeader(name);

                    msg.append("\n\t" + name + " = " + value);

                }

                enumeration = request.getParameterNames();

                msg.append("\nInput Parameters : ");

                while (enumeration.hasMoreElements()) {

                    String name = (String)enumeration.nextElement();

                    // A parameter can have several values. Each value gets its own line, with the
                    // name repeated.
                    String values[] = request.getParameterValues(name);

                    if (values != null) {

                        for (int i = 0; i < values.length; i++) {


                            String nm = name.toLowerCase();
                            // Parameter names are lowercased before the lookup, as are the
                            // configured masked field names.
                            if (maskedFieldsList.contains(nm)) {

                                // Replaces every character with an asterisk, so only the length of
                                // the value shows. For example, "4111" prints as "[****]".
                                StringBuffer maskedValue =
                                    new StringBuffer();

                                maskedValue.append(values[i]);

                                for (int index = 0;
                                     index < maskedValue.length(); index++) {
                                    maskedValue.setCharAt(index, '*');
                                }

                                msg.append("\n\t" + name + "=[" + maskedValue +
                                           "]");



                            } else {

                           msg.append("\n\t" + name + "=[" + values[i] + "]");
                            }

                        }

                    }
                }

                msg.append("\n******END Request DEBUG");
            }
        } catch (Exception ex) {

        }

        return msg.toString();
    }

    /**
     * Dumps a map with no leading text, passing null for both the level and the prefix.
     */
    public static final String debugHashMap(Map hMap) {
        return getBuffer(null, hMap, null);
    }

    /**
     * Writes each entry on its own line as key-:-value-:-value class. A null key or a null value
     * is left out of its line. An exception stops the listing but keeps what was already built.
     */
    public static final String getBuffer(Level level, Map hMap,
                                         String inputStr) {

        StringBuffer msg = new StringBuffer();

        if (inputStr != null)
            msg.append(inputStr);

        try {

            if (hMap != null) {

                Map.Entry m = null;
                msg.append("\n\tHashMap value are:");
                for (Iterator i = hMap.entrySet().iterator(); i.hasNext(); ) {
                    m = (Map.Entry)i.next();
                    msg.append("\n\t\t");
                    if (m.getKey() != null) {
                        msg.append(m.getKey());
                    }
                    if (m.getValue() != null) {
                        msg.append("-:-" + m.getValue().toString() + "-:-" +
                                   m.getValue().getClass());
                    }
                }
            }
        } catch (Exception ex) {
        }

        return msg.toString();
    }

    /**
     * Masks the attribute data with asterisk.
     * 
     * @param attrName Name of the attribute (EX: ccText, card)
     * @param input Input String.
     * @return String Returns masked data if present or same data
     */

    public static String maskAttribute(String attrName, String input) {
        // The formats below are tried in a fixed order, and only the first whose opening marker
        // appears in input is applied. Only the occurrences written in that format are rewritten.
        String outputCC = null;
        int beginIndex = -1;
        int endIndex = -1;
        String searchAttr = null;
        // The presence check is case-sensitive and uses attrName before it is trimmed. Input
        // without the name is returned unchanged.
        if (input != null && input.indexOf(attrName)!=-1) {
            try {
                // Remove any leading or trailing spaces/new lines.
                attrName = attrName.trim();

                // outputCC starts as the input, so a branch whose regex matches nothing returns
                // the text unchanged.
                outputCC = input;
                // Check for "<attrName>" followed by "</attrName", if yes replace
                // the element content with ***MASKEDDATA***
                if (((beginIndex = input.indexOf(searchAttr =
                                                 ("<" + attrName + ">"))) !=
                     -1) && // A general ex: <CreditCard>
                ((endIndex = (input.substring(beginIndex)).indexOf("</" +
                                                                   attrName)) !=
                     -1)) { // <CreditCard>***MASKEDDATA***</CreditCard>
                    // The reluctant ".*?" stops at the nearest closing tag, so
                    // "<cid>1</cid><cid>2</cid>" becomes two separately masked elements. Without
                    // DOTALL, "." does not cross line breaks, so content spread over several lines
                    // is not matched and stays as it is.
                    String regex =
                        "<" + attrName + ">" + "." + "*" + "?" + "</" +
                        attrName + ">";
                    String replaceWith =
                        "<" + attrName + ">" + "***MASKEDDATA***" + "</" +
                        attrName + ">";
                    // replaceAll masks every matching element in the input, not just the first.
                    outputCC = input.replaceAll(regex, replaceWith);
                } else if (((beginIndex =
                            input.indexOf(searchAttr = ("<" + attrName + " "))) !=
                            -1) && // A general ex: <CreditCard ...
                (((endIndex =
                   (input.substring(beginIndex)).indexOf("</" + attrName)) !=
                  -1) || // ...</CreditCard>
                 ((endIndex =
                   (input.substring(beginIndex)).indexOf("/" + ">")) !=
                  -1))) { // <CreditCard ***MASKEDDATA***/>
                    // This replaces the element from "<name " up to its own "/>" or its closing tag.
                    String regex =
                        "<" + attrName + " " + "[^>]*?" + "(/>|>.*?</" +
                        attrName + ">)"; // non-greedy search.
                    String replaceWith =
                        "<" + attrName + " " + "***MASKEDDATA***" + "/" +
                        ">";
                    outputCC = input.replaceAll(regex, replaceWith);
                    // Check for "attrName=" terminated by a """
                } else if (((beginIndex =
                             input.indexOf(searchAttr =
                                           (attrName + "=" + "\""))) !=
                            -1) && // General ex: CreditCard="
                ((endIndex =
                  (input.substring(beginIndex + searchAttr.length())).indexOf("\"")) !=
                 -1)) { // General ex : CreditCard="****************"
                    // The class [^\*"] stops at an asterisk or quote and needs at least one
                    // character, so values that are already masked or empty are not matched.
                    String regex =
                        attrName + "=" + "\"" + "[" + "^" + "\\" + "*" +
                        "\"" + "]" + "+" +
                        "\""; // ^ is to exclude char follows it. One or more
                    // chars.
                    String token = null;
                    int replaceLen = 0;
                    StringBuilder replaceString = null;
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(input);
                    int replaceCount = 0;
                    // The matcher walks the original text, while each match calls replaceFirst on
                    // the current input. A masked value holds only asterisks and no longer
                    // matches, so each replaceFirst reaches the next unmasked occurrence. For
                    // example, ccID="1234" has quotes at 5 and 10, which gives 10-5-1=4 and the
                    // result ccID="****".
                    while (matcher.find()) {
                        replaceString = new StringBuilder();
                        token = matcher.group();

                        // Get the length of the token present between 2
                        // """s.
                        replaceLen =
                                (token.lastIndexOf("\"") - token.indexOf("\"") -
                                 1);
                        replaceString.append(attrName + "=" +
                                             ("\""));
                        // Replace len is the no. of chars present between
                        // 2 """s.
                        for (replaceCount = 0;
                             replaceCount < replaceLen; replaceCount++) {
                            replaceString.append("*");
                        }
                        // replace last """.
                        replaceString.append("\"");
                        input =
                                input.replaceFirst(regex, replaceString.toString());
                    }
                    // Returns the input with every occurrence rewritten.
                    outputCC = input;

                    // Check for "xyz":
                } else if (((beginIndex =
                             input.indexOf(searchAttr =
                                           ("\"" + attrName + "\""))) !=
                            -1) && // General ex: "CreditCard"
                ((endIndex =
                  (input.substring(beginIndex)).indexOf("\"")) != -1)) {
                    // General ex : "CreditCard":"***MASKEDDATA***"
                    String regex =
                        "\"" + attrName + "\"" + "\\s*:\\s*" + "(\"" + "[" + "^" +
                        "\"" + "]" + "*" + "\"" + "|[^\",}\\]\\s]+)";
                    // The value can be a quoted string or a bare token that ends at a comma,
                    // brace, bracket or whitespace. Either way it becomes a quoted mask, so "cid":
                    // 123 turns into "cid":"***MASKEDDATA***".
                    String replaceWith =
                        "\"" + attrName + "\"" + ":" + "\"" +
                        "***MASKEDDATA***" + "\"";
                    outputCC = input.replaceAll(regex, replaceWith);
                    // Inputs where the data follows the attribute name
                    // without any tags or quotes.
                } else if (input.contains(attrName)) {
                    // attrName=[...] is masked as a whole; otherwise the
                    // data after attrName= up to the next ",", "{", "}" or the end is
                    // replaced with asterisks.
                    if (((beginIndex =
                          input.indexOf(attrName + "=" + "[")) != -1) &&
                        (((endIndex =
                           (input.substring(beginIndex)).indexOf("]")) !=
                          -1))) {
                        // The bracketed value may hold only letters, digits, spaces and brackets;
                        // any other character ends the match early. For example, ccNumber=[1234
                        // 5678] becomes ccNumber=***MASKEDDATA***.
                        String regex =
                            attrName + "=" + "[\\[0-9 a-z A-Z\\]]+";
                        String replaceWith =
                            attrName + "=" + "***MASKEDDATA***";
                        outputCC = input.replaceAll(regex, replaceWith);
                    } else {
                        // The pattern needs at least one character that is not an asterisk, so
                        // empty or already masked values are not matched, and ends at the first
                        // ",", "{" or "}", or at the end of the input.
                        String regex =
                            attrName + "=" + "[" + "^" + "\\" + "*" + "]" +
                            "+" + "?" + "(" + "[" + ",{}" + "]" + "|$)";
                        // The reluctant match stops at the first comma or brace. For example, in
                        // "cid=123,x=1" the token is "cid=123,".
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(input);
                        String token = null;
                        int replaceLen = 0;
                        StringBuilder replaceString = null;
                        int replaceCount = 0;
                        while (matcher.find()) {
                            replaceString = new StringBuilder();
                            replaceString.append(attrName + "=");
                            token = matcher.group();
                            // If the token ends with "}", the text before "}" is masked and the
                            // "}" is kept.
                            if (token.contains("}")) {
                                // When the token ends at "}", the characters between "=" and "}"
                                // are masked and the brace is kept. For example, "cid=12}" gives
                                // 6-3-1=2 and becomes "cid=**}".
                                replaceLen =
                                        (token.indexOf("}") - token.indexOf("=") -
                                         1);
                                for (replaceCount = 0;
                                     replaceCount < replaceLen;
                                     replaceCount++) {
                                    replaceString.append("*");
                                }
                                replaceString.append("}");
                            } else {
                                // A trailing comma or "{" is excluded from the masked length. For
                                // the token "cid=123," the end is 7 and the "=" is at 3, so three
                                // asterisks are written and the comma is kept, giving "cid=***,".
                                int end = token.endsWith(",") || token.endsWith("{")
                                        ? token.length() - 1 : token.length();
                                replaceLen =
                                        (end - token.indexOf("=") -
                                         1);
                                for (replaceCount = 0;
                                     replaceCount < replaceLen;
                                     replaceCount++) {
                                    replaceString.append("*");
                                }
                                // Appends the terminator that was excluded above, or nothing when
                                // the match ran to the end of the input.
                                replaceString.append(token.substring(end));
                            }
                            // Works like the quoted-attribute loop: each replaceFirst on the
                            // current input rewrites the first occurrence that is not yet masked.
                            input =
                                    input.replaceFirst(regex, replaceString.toString());
                        }
                        outputCC = input;
                    }
                } else if ((beginIndex = input.indexOf(attrName)) > -1) {
                    // find digits in the string after the attribute index
                    // but only check within 30 positions.
                    if (input.length() > beginIndex + 31) {
                        String ccStr = input.substring(beginIndex);
                        ccStr = ccStr.substring(0, 30);
                        ccStr = StringUtils.getDigits(ccStr);
                        // mask 20 characters from the attribute index
                        if (ccStr.length() > 14) {
                            outputCC =
                                    input.substring(0, beginIndex) + "***MASKEDDATA***" +
                                    input.substring(beginIndex + 20);
                        }
                    } else {
                        outputCC =
                                input.substring(0, beginIndex) + "***MASKEDDATA***";
                    }
                } else {
                    outputCC = "***MASKEDDATA***";
                }
            } catch (Exception e) {
                // On any exception the whole result becomes this fixed message instead of partly
                // masked text, so the original input is never returned from this path.
                outputCC =
                        "Error masking credit card data, DebugUtil.maskCreditCardDebugData()";
            }
            return outputCC;
        } else {
            return input;
        }
    }

    /**
     * Masks the data of every configured masked field in the input.
     * 
     * @param input Input String.
     * @return String Returns masked data if present or same data
     */

    public static String maskDebugData(String input) {
        // Calls maskAttribute once for each configured field, in configuration order. Each pass
        // works on the output of the previous one.
        String debug = input;
        // With no configured fields, or with null or empty input, the input is returned unchanged.
        if(maskedFields!=null && maskedFields.length!=0){
            if (debug != null  && !debug.equals("")) {
                try {
                    for (int i=0;i<maskedFields.length;i++){
                        debug = maskAttribute(maskedFields[i], debug);
                    }

                } catch (Exception e) {
                    // An exception in any pass replaces the whole result with the fixed message,
                    // discarding the earlier passes.
                    debug = "Error masking credit card data, DebugUtil.maskCreditCardDebugData()";
                }
            }
        }
        return debug;
    }


}
