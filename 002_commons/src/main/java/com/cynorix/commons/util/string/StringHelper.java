package com.cynorix.commons.util.string;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The StringHelper class provides utility methods for String handling.
 */
public class StringHelper {
    /**
     * Private constructor for StringHelper class.
     */
    private StringHelper() {
    }

    /**
     * Tests to see if a specified string is null or is blank.
     * 
     * @param value
     *            the string to test for emptiness.
     * @return true if the specified string is null or contains only
     *         whitespace, otherwise, false.
     * @deprecated use {@link org.apache.commons.lang.StringUtils#isEmpty(String)
     *             isEmpty(String str)}
     */
    @Deprecated
    public static boolean isEmpty(String value) {

        // Null, "" and whitespace-only strings all count as empty here. Every null and blank check
        // in this class goes through this method.
        if (value == null) {

            return true;
        }

        if (value.trim().equals("")) {

            return true;
        }

        return false;
    }

    /**
     * Tests to see if a specified string is neither null nor blank.
     * 
     * @param str
     *            the string to test
     * @return true if the specified string is neither null nor blank
     * @deprecated use
     *             {@link org.apache.commons.lang.StringUtils#isNotEmpty(String)
     *             isNotEmpty(String str)}
     */
    @Deprecated
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Tests whether the contents of two strings are equal.
     * 
     * <p>
     * Returns true if the two strings have the same content. A null string is
     * considered to be equivalent to an empty string.
     * </p>
     * 
     * @param string1 the first string to test.
     * @param string2 the second string to test.
     * @return true if the contents of the two strings are the same.
     */
    @Deprecated
    public static boolean isEqual(String string1, String string2) {

        String tmp1;
        if (isEmpty(string1)) {
            tmp1 = "";
        } else {
            tmp1 = string1;
        }

        String tmp2 = string2;
        if (isEmpty(string2)) {
            tmp2 = "";
        }

        // Null, "" and blank strings all compare equal. Non-blank strings are compared untrimmed,
        // so "a" and "a " differ.
        return tmp1.equals(tmp2);
    }

    /**
     * Tests whether the contents of two strings are equal ignoring case.
     * 
     * <p>
     * Returns true if the two strings have the same content. A null string is
     * considered to be equivalent to an empty string. The case of the strings
     * is irrelavent.
     * </p>
     * 
     * @param string1 the first string to test.
     * @param string2 the second string to test.
     * @return true if the contents of the two strings are the same.
     */
    @Deprecated
    public static boolean isEqualIgnoreCase(String string1, String string2) {

        String string1ss;
        string1ss = string1;

        if (isEmpty(string1)) {
            string1ss = "";
        }

        String string2ss;
        string2ss = string2;

        if (isEmpty(string2)) {
            string2ss = "";
        }

        return string1ss.equalsIgnoreCase(string2ss);
    }

    /**
     * Pads the front of a specified string with a specified length.
     * 
     * @param number
     *            the int to be padded
     * @param length
     *            the pad length.
     * @param aChar
     *            the characters to pad with
     * @return the string pad with aChar to length
     * @deprecated use {@link org.apache.commons.lang.StringUtils#leftPad(String, int, String) leftPad(String str, int size, String padStr)}
     */
    @Deprecated
    public static String pad(int number, int length, char aChar) {
        return pad(Integer.toString(number), length, aChar);
    }

    /**
     * Pads the front of a specified string with a specified length.
     * 
     * <p>
     * Will format a String by padding it with the given character to the left.
     * With '0' this results in the returned value adhereing to the format 0000...value
     * </p>
     * 
     * @param string
     *            the string to pad
     * @param length
     *            the pad length.
     * @param aChar
     *            the characters to pad with
     * @return the string pad with aChar to length
     * @deprecated use {@link org.apache.commons.lang.StringUtils#leftPad(String, int, String) leftPad(String str, int size, String padStr)}
     */
    @Deprecated
    public static String pad(String string, int length, char aChar) {

        // The trim call turns null into "" and strips outer whitespace before padding, so pad("
        // 7", 3, '0') gives "007" and pad(null, 2, '0') gives "00".
        StringBuffer buffer = new StringBuffer(trim(string));

        try {

            // Add pad characters to the beginning until the length is reached
            while (buffer.length() < length) {
                buffer.insert(0, aChar);
            }
        } catch (NullPointerException ne) {

            return "";
        }

        return buffer.toString();
    }

    /**
     * Pads the back of a specified string to a specified length.
     * 
     * <p>
     * Will format a String by padding it with the given character to the right.
     * </p>
     * 
     * @param string
     *            the string to pad
     * @param length
     *            the pad length.
     * @param aChar
     *            the characters to pad with
     * @return the string pad with aChar to length
     * @deprecated use {@link org.apache.commons.lang.StringUtils#rightPad(String, int, String) rightPad(String str, int size, String padStr)}
     */
    @Deprecated
    public static String padEnd(String string, int length, char aChar) {

        StringBuffer buffer = new StringBuffer(string);

        // Add pad characters to the end until the length is reached
        while (buffer.length() < length) {
            // Inserting at the original length always lands after the existing text and before any
            // pad added so far, which makes this an append. padEnd("ab", 4, '.') gives "ab..".
            buffer.insert(string.length(), aChar);
        }

        return buffer.toString();
    }

    /**
     * 
     * @param value
     *            the string to test for the character 'Y'
     * @return true if the string is 'Y', ignoring case
     * @deprecated use {@link org.apache.commons.lang.StringUtils#equalsIgnoreCase(String,String)
     *             equalsIgnoreCase(String, String)} use in combination with {@link org.apache.commons.lang.StringUtils#isNotEmpty(String) isNotEmpty(String str)}
     */
    @Deprecated
    public static boolean toBoolean(String value) {

        if (isNotEmpty(value)) {

            // The value is not trimmed, so " Y" is not treated as true.
            if (value.equalsIgnoreCase("Y")) {
                return true;

            }

        }

        return false;
    }

    /**
     * Seperates a string into its parts based on a seperator pattern and
     * returns the individual fields in an array list.
     * 
     * @param csv
     *            the string to seperate into its parts
     * @param seperator
     *            the pattern where to seperate string on
     * @return array list of the seperated strings
     * @deprecated use {@link #split(String, String)}
     */
    @Deprecated
    public static ArrayList<String> stringToArrayList(String csv, String seperator) {

        ArrayList<String> list = new ArrayList<String>();

        // Each character of seperator is a separate delimiter, and empty fields between adjacent
        // delimiters are dropped.
        StringTokenizer tokenizer = new StringTokenizer(csv, seperator);

        while (tokenizer.hasMoreElements()) {
            list.add((String)tokenizer.nextElement());
        }

        return list;

    }

    /**
     * Replaces all occurrences of one string with another within a string of
     * text.
     * 
     * @param sourceString
     *            the content to process.
     * @param oldString
     *            the old string that will bereplaced.
     * @param newString
     *            the new string that replaces any occurrences of oldString
     * @return the processed string.
     * @deprecated use {@link org.apache.commons.lang.StringUtils#replace(String, String, String) replace(String text, String searchString, String replacement)}
     */
    @Deprecated
    public static String replace(String sourceString, String oldString, String newString) {

        StringBuffer src = new StringBuffer();

        for (int i = 0; i < sourceString.length(); i++) {

            // Near the end of the source there is no room left for a full match, so only single
            // characters are copied from here on.
            if (!(i + oldString.length() > sourceString.length())) {

                if ((sourceString.substring(i, (i + oldString.length()))).equals(oldString)) {
                    src.append(newString);
                    // This moves i to the last character of the match, and the loop's increment
                    // then steps just past it, so matches never overlap. replace("aaa", "aa", "b")
                    // gives "ba".
                    i = i + oldString.length() - 1;
                    continue;
                }
            }
            src.append(sourceString.charAt(i));
        }

        return src.toString();
    }

    /**
     * 
     * Searches for the first occurrence of the string <code>strOld</code> and
     * replaces it with the string <code>strNew</code>.
     * 
     * @param source
     *            the content that is searched.
     * @param strOld
     *            the old String that will be replaced.
     * @param strNew
     *            the new String that replaces the old String
     * @return String the content with the first occurrence of the string
     *         replaced.
     */
    @Deprecated
    public static String replaceFirst(String source, String strOld, String strNew) {

        String retStr = source;
        int index = source.indexOf(strOld);

        if (index >= 0) {

            // Only the first match is replaced. If there is no match, the source is returned as
            // is.
            retStr = source.substring(0, index) + strNew + source.substring(index + strOld.length());
        }

        return retStr;
    }

    /**
     * Decodes the passed in String to xml valid character.
     * 
     * @param Decodestring
     *            the string to be converted
     * @return Returns xml value of the string
     * @deprecated apache-commons, there is no specific method in {@link org.apache.commons.lang.StringUtils StringUtils}
     */
    @Deprecated
    public static String decodeIntoXml(String Decodestring) {

        String xmlValue;
        // The ampersand must be escaped first. Otherwise the ampersands in the entities added by
        // later steps would be escaped again, turning "<" into "&amp;lt;" instead of "&lt;".
        xmlValue = replace(Decodestring, "&", "&amp;");
        xmlValue = replace(xmlValue, "<", "&lt;");
        xmlValue = replace(xmlValue, ">", "&gt;");
        xmlValue = replace(xmlValue, "'", "&apos;");
        xmlValue = replace(xmlValue, "\"", "&quot;");

        return xmlValue;
    }

    /**
     * Returns a string representation of an array of strings.
     * 
     * @param arr
     *            the strings to join.
     * @param aChar
     *            the separator to use
     * @return a string representation of an array of strings
     */
    @Deprecated
    public static String arrayToString(String arr[], String aChar) {

        StringBuffer buffer = new StringBuffer();
        if (arr != null && arr.length > 0) {
            // The separator goes only between elements. Null elements are appended as the text
            // "null", and a null or empty array gives "".
            buffer.append(arr[0]);
            for (int i = 1; i < arr.length; i++) {
                buffer.append(aChar);
                buffer.append(arr[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * Returns true only if the value is 'Y', ignoring case.
     */
    @Deprecated
    public static boolean getBooleanValue(String val) {
        boolean retValue;

        // Anything other than "Y", ignoring case, gives false, including "N", blank and null.
        if (isEmpty(val)) {
            retValue = false;
        } else if (val.equalsIgnoreCase("Y")) {
            retValue = true;
        } else if (val.equalsIgnoreCase("N")) {
            retValue = false;
        } else {
            retValue = false;
        }
        return retValue;
    }

    /** Splits up a given string using a delimiter and return the individual tokens;
     * this method addresses a common mistake of calling String.split with an RE (as opposed to just specifying a single-character delimiter).
     * @param original (must not be <code>null</code>)
     * @param delimiters (must not be <code>null</code>)
     * @return the resulting tokens
     * @throws NullPointerException if any param is <code>null</code>
     * @deprecated {@link org.apache.commons.lang.StringUtils#split(String, String) split(String str, String separators)} is almost the same
     */
    @Deprecated
    public static String[] split(String original, String delimiters) {
        // Since String.split() takes in a regular expression, we
        // cannot split using the string "." or the regular expression will
        // match everything.
        List<String> tokenList = new ArrayList<String>();
        // StringTokenizer treats every character of delimiters as its own separator and never
        // yields empty tokens. split("a,,b", ",") gives ["a", "b"], and split("a.b", ".") splits
        // on a literal dot.
        StringTokenizer st = new StringTokenizer(original, delimiters);
        while(st.hasMoreTokens()) {
        	tokenList.add(st.nextToken());
        }
        String [] tokenArray = new String[tokenList.size()];
        for(int i = 0 ; i < tokenArray.length; i++) {
        	tokenArray[i] = tokenList.get(i);
        }
        return tokenArray;
    }

    /**
     * Splits the provided text into an array, using space as the delimiter.
     *
     * @param text the text to split
     * @return an array of over String, where each element in the array represents text in between the spaces, exclusive
     * @deprecated {@link org.apache.commons.lang.StringUtils#split(String) split(String str)} is almost the same
     */
    @Deprecated
    public static String[] split(String text) {
        return split(text, " ");
    }

    /**
     * Trims a specified string of leading and trailing whitespace. This method calls the
     * {@link java.lang.String#trim()} method, allowing for <tt>null</tt> strings.
     *
     * @param val the string to trim.
     * @return the trimmed string.
     * @deprecated use {@link org.apache.commons.lang.StringUtils#trim(String) trim(String str)}
     */
    @Deprecated
    public static String trim(String val) {
        String value;
        if (isEmpty(val)) {
            value = "";
        }
        else {
            value = val.trim();
        }
        return (value);
    }
    
    /**
     * Casts the value to uppercase. This method calls the
     * {@link java.lang.String#toUpperCase()} method, allowing for <tt>null</tt> strings.
     *
     * @param val the string to cast.
     * @return the cast string.
     * @deprecated use {@link org.apache.commons.lang.StringUtils#upperCase(String) upperCase(String str)}
     */
    @Deprecated
    public static String toUpperCase(String val) {
        String value;
        if (isEmpty(val)) {
            value = "";
        }
        else {
            value = val.toUpperCase();
        }
        return value;
    }
    
    /**
     * Casts the value to lowercase. This method calls the
     * {@link java.lang.String#toLowerCase()} method, allowing for <tt>null</tt> strings.
     *
     * @param val the string to cast.
     * @return the cast string.
     * @deprecated use {@link org.apache.commons.lang.StringUtils#lowerCase(String) lowerCase(String str)}
     */
    @Deprecated
    public static String toLowerCase(String val) {
        String value;
        if (isEmpty(val)) {
            value = "";
        }
        else {
            value = val.toLowerCase();
        }
        return value;
    }

    /**
     * Parses data to a float.
     *
     * Returns 0 if the data cannot be parsed.
     *
     * @param val  the data to be parsed
     * @return the numeric value of the data
     */
    @Deprecated
    public static float parseFloat(String val) {

        float returnValue;
        String tmp = trim(val);
        // The check and the parse both use the trimmed value. Blank or unparseable text gives 0.
        // Float.parseFloat also accepts forms such as "NaN", "Infinity" and "1f".
        if (!isFloat(tmp)) {
            returnValue = 0f;
        } else {
            returnValue = Float.parseFloat(tmp);
        }
        return returnValue;
    }

    /**
     * Parses data to a double.
     *
     * Returns 0 if the data cannot be parsed.
     *
     * @param val  the data to be parsed
     * @return the numeric value of the data
     */
    @Deprecated
    public static double parseDouble(String val) {
        double returnValue;
        String tmp = trim(val);

        if (!isDouble(tmp)) {
            returnValue = 0;
        } else {
            returnValue = Double.parseDouble(tmp);
        }

        return returnValue;
    }

    @Deprecated
    public static boolean isFloat(String val) {
        boolean returnVal;
        try {
            Float.parseFloat(trim(val));
            returnVal = true;
        } catch (NumberFormatException e) {
            returnVal = false;
        }
        return returnVal;
    }

    @Deprecated
    public static boolean isDouble(String val) {
        boolean retVal;

        try {
            Double.parseDouble(trim(val));
            retVal = true;
        } catch (NumberFormatException ne) {
            retVal = false;
        }
        return retVal;
    }

    @Deprecated
    public static int parseInt(String val) {

        int returnValue = 0 ;
        String tmp = trim(val);

        // Text outside the int range fails isInteger, so it gives 0 rather than throwing.
        if (isInteger(tmp)) {
            returnValue = Integer.parseInt(tmp);
        }

        return returnValue;
    }

    @Deprecated
    public static boolean isInteger(String val) {
        boolean returnValue;
        try {
            // trim maps null to "", which Integer.parseInt rejects with NumberFormatException, so
            // null gives false here instead of throwing.
            Integer.parseInt(trim(val));
            returnValue = true;
        } catch (NumberFormatException ne) {
            returnValue = false;
        }

        return returnValue;
    }

    @Deprecated
    public static boolean isNumeric(String val) {
        boolean returnValue;
        try {
            Double.parseDouble(trim(val));
            returnValue = true;
        } catch (NumberFormatException ne) {
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * This is the character code of '0', used as the pad character for decimal places.
     */
    private static final char ZERO_CHAR = 48;

    /**
     * Will enforce a decimal format that will result in the returned value
     * adhereing to the format 9999999.00000000000, padding or cutting the
     * decimal places to the given length.
     *
     * @param value  the data to be formatted
     * @param length  the expected length of the decimal places
     * @return the formatted value
     */
    @Deprecated
    public static String formatDecimal(String value, int length) {

        int point = value.indexOf(".");

        if (point > -1) {
            // The integer part keeps the point, so the point is not added again when s and dec are
            // joined.
            String s = value.substring(0, point + 1);

            String dec = value.substring(point + 1, value.length());

            if (dec.length() < length) {
                dec = padEnd(dec, length, ZERO_CHAR);
            } else {
                // Extra decimals are cut off, not rounded. formatDecimal("1.2399", 2) gives
                // "1.23".
                dec = dec.substring(0, length);
            }

            return s + dec;

        } else {
            // With no point in the value, padEnd(".", length + 1, '0') builds a point followed by
            // length zeros. formatDecimal("12", 2) gives "12.00".
            return value + padEnd(".", length + 1, ZERO_CHAR);
        }
    }

    /**
     * Test for specified String for a value.  If the value is empty it will convert the value to the default string.
     *
     * @param field   the data to be tested for a value.
     * @param defaultString the value to default to when value is empty.
     * @return String Either the field value or the default if the field is empty
     * @deprecated use {@link org.apache.commons.lang.StringUtils#defaultIfEmpty(String, String) defaultIfEmpty(String str, String defaultStr)}
     */
    @Deprecated
    public static String formatField(String field, String defaultString){
        if(isEmpty(field)) {
            return defaultString; }
        else {
            // A non-blank field is returned trimmed, while the default is returned exactly as
            // given.
            return field.trim();
        }
    }

    /**
     * Will format a double value as follows:- If no decimal, display the int
     * value. If decimal display the double value
     *
     * @param d Double value
     * @return the double value
     */
    @Deprecated
    public static String formatDouble(Double d) {

        int i = d.intValue();
        // intValue truncates toward zero, so only whole numbers that fit in an int compare equal.
        // 3.0 gives "3", 3.5 gives "3.5", and 1e10 goes through Double.toString.
        if (i == d.doubleValue()) {
            return i + "";
        } else {
            return d.toString();
        }

    }

    /**
     * Parses a database error message and returns the error code following
     * the third closing bracket.
     *
     * @param aMessage  the message to parse
     * @return the SQL Exception Code
     */
    @Deprecated
    public static String parseDatabaseError(String aMessage) {

        int pos1 = 0;
        int cnt = 0; // Counter

        for ( int ii = 0; ii < aMessage.length(); ii++ ) {

            if (aMessage.charAt(ii) == ']') {
                cnt ++;
            }

            // The count is checked after the current character is counted, so pos1 points just
            // past the third ']'. With fewer than three brackets, pos1 stays 0 and the whole
            // message is used.
            if (cnt == 3) {
                pos1 = ii + 1;
                break;
            }
        }

        aMessage = aMessage.substring(pos1).trim();

        // The code is the text up to the first space after the third bracket. indexOf returns -1
        // when no space follows, and the whole remaining text is the code in that case.
        int pos2 = aMessage.indexOf(' ');
        if (pos2 > -1) {
            aMessage = aMessage.substring(0, pos2);
        }
        return aMessage;

    }

    /**
     * Replaces any non-alpha charaters with a '.'.
     *
     * @param value  the data to parse
     * @return the alpha value of the data
     */
    @Deprecated
    public static String replaceNonAlpha(String value) {

        String result = null;

        if (value != null) {
            // Each non-letter is replaced one for one, so the result keeps the input's length.
            result = value.replaceAll("[^a-zA-Z]",".");
        }

        return result;
    }

    /**
     * Replaces any non-alphanumerical charaters with a '.'.
     *
     * @param value  the data to parse
     * @return the alpha value of the data
     */
    @Deprecated
    public static String replaceNonAlphaNumeric(String value) {
        String result = null;

        if (value != null) {
            result = value.replaceAll("[^a-zA-Z0-9]",".");
        }

        return result;
    }

    /**
     * Replaces any non-alpha charaters with a specified character.
     *
     * @param value  the data to parse
     * @param newChar  the replacement
     * @return the alpha value of the data
     */
    @Deprecated
    public static String replaceNonAlpha(String value, String newChar) {

        // newChar is a regex replacement string, so '$' and '\' in it have special meaning.
        return value.replaceAll("[^a-zA-Z]", newChar);
    }

    /**
     * Replaces any non-alphanumerical charaters with a specified character.
     *
     * @param value  the data to parse
     * @param newChar  the replacement
     * @return the alpha value of the data
     */
    @Deprecated
    public static String replaceNonAlphaNumeric(String value, String newChar) {

        // newChar is a regex replacement string, so '$' and '\' in it have special meaning.
        return value.replaceAll("[^a-zA-Z0-9]", newChar);
    }
    /**
     * Will look for the provided searchString in the input string
     * @param input - string in which the searchString will be searched
     * @param searchString - String to be searched
     * @return true if searchString is found in the input, false otherwise
     */
    @Deprecated
    public static boolean contains(String input, String searchString){
        if(null == input || null == searchString){
            return false;
        }

        // By this point input is non-null. Blank input is treated as "", so it contains only an
        // empty searchString.
        input = isEmpty(input) ? "" : input;

        return input.indexOf(searchString) != -1 ? true : false;
    }

    /**
     * Returns an empty string if the input parameter is null or blank, otherwise returns
     * the trimmed input string.
     *
     * @param input
     * @return string
     */
    @Deprecated
    public static String getValidString(String input) {

        String returnValue = "";

        if (isNotEmpty(input)) {

        // Only non-blank input reaches here, so the result is never null.
        returnValue = input.trim();
        }

        return returnValue;

    }

    /** 
     * Take the string, and split it into tokens of the maxNumberOfChars. 
     */
    @Deprecated
    public static String[] split(String input, int maxNumberOfChars) {
        List<String> tokenList = new ArrayList<String>();
        if (isNotEmpty(input) && maxNumberOfChars > 0) {
            int start = 0;
            int end = maxNumberOfChars;
            // The strict comparison leaves the last full-size chunk to the remainder step, so
            // split("abcd", 2) still gives ["ab", "cd"].
            while (end < input.length()) {
                tokenList.add(input.substring(start, end));
                start = end;
                end = end + maxNumberOfChars;
            }
            // A final chunk is kept only if it is not blank. split("abcde", 2) gives ["ab", "cd",
            // "e"]. Blank input with a positive size gives an empty array.
            if (isNotEmpty(input.substring(start).trim())) {
                tokenList.add(input.substring(start));
            }

        } else if (maxNumberOfChars <= 0) {
            // A size of zero or less returns the input as a single element, and that element is
            // null when the input is null.
            tokenList.add(input);
        }
        String[] tokenArray = new String[tokenList.size()];
        for(int i = 0 ; i < tokenArray.length; i++) {
            tokenArray[i] = tokenList.get(i);
        }
        return tokenArray;
    }
   
    /** Converts the a String into camel case (similar to Title case) where each
     *  of the first character of a word is uppercase and the rest is lower case.
     *  
     *  Words in this sense is defined as strings split by empty spaces.
     * 
     * @param text
     * @return text in camel case
     */
    @Deprecated
    public static String toCamelCase(String text) {  
    	String camelCase = "";	
    	if (text != null) {
	    	// Runs of spaces produce empty words, which are skipped. The result therefore has
	    	// single spaces between words and no spaces at either end.
	    	String[] words = text.split(" ");
	    	for (String word: words) {
	    		if (isNotEmpty(word)) {
				    StringBuffer buffer = new StringBuffer(toLowerCase(word));	  		
				    // Only the first character is upper-cased. The rest of the word was already
				    // lower-cased on the line above.
				    String fchar = toUpperCase(buffer.charAt(0) + "");			    
				    StringBuffer converted = buffer.replace(0, 1, fchar);
				    camelCase += converted + " ";
	    		}
			}
	    	camelCase = camelCase.trim();
    	}
    	return camelCase;
    }
    
    /** Converts the a names where all the words that is one length long is followed by a dot.
     *  Spaces are included within the text
     * 
     * @param firstName
     * @return text with an appended dot after a single letter name
     */
    @Deprecated
    public static String dotAppender(String firstName) {  
    	String dotted = "";	
    	if (firstName != null) {
	    	String[] words = firstName.split(" ");
	    	for (String word: words) {
	    		if (isNotEmpty(word)) {
				    if(word.length() == 1) {		    		
				    	word += ".";		    	
				    }
				    dotted += word + " ";
			    }
			}
	    	dotted = dotted.trim();
    	}
    	return dotted;
    }
    
    /** Shortens the toSubstringText to maxLength characters and appends an
     *  ellipsis if it is longer than maxLength.
     *
     * @param toSubstringText the text to shorten
     * @param maxLength = maximum number of characters that should remain
     * @return the text, shortened and with an appended ellipsis if it was too long
     */
    @Deprecated
    public static String ellipsisAppender(String toSubstringText, int maxLength ){
    	String ellipsisAppended = toSubstringText;
    	if (toSubstringText != null){    		
    		// When the text is cut, the result is maxLength + 3 characters long because of the
    		// "...". Null is returned unchanged.
    		if (toSubstringText.length() > maxLength){
    			ellipsisAppended = toSubstringText.substring(0, maxLength) + "...";
    		}
    	} 
    	return ellipsisAppended;
	}
    
    /** Formats a name by Appending a dot for a single length name
     *  and Formating the name into camel case
     *
     * @param firstName
     * @param lastName
     * @return formatted first name and last name in camel case, separated by a space
     */
    @Deprecated
    public static String getFormattedName(String firstName, String lastName){
    	
    	String name = "";  	
    	
	    // Camel case runs before the dots are added, so "j SMITH" becomes "J." and then "Smith". A
	    // null or blank lastName leaves the trailing space in the result.
	    name = StringHelper.dotAppender(StringHelper.toCamelCase(firstName)).concat(" ");
	    name += StringHelper.toCamelCase(lastName);             
	    	    
	    return name;
    }
    
    /** 
     * Returns a substring of the submitted String, with a cutoff at the 
     * specified length. 
     * Returns blank if text is null/blank/empty.
     * @param originalString
     * @param maxLength
     * @return truncated string or trimmed original string, if its length <= maxLength
     */
    @Deprecated
    public static String truncateString(String originalString, int maxLength){
    	String newString = StringHelper.getValidString(originalString);
    		
    	// The comparison uses the trimmed text, so surrounding whitespace never counts toward
    	// maxLength.
    	if (newString.length() > maxLength) { 			
			newString = newString.substring(0, maxLength);
    	}
    	return newString;
    }
    
    /** If regex pattern present in parentString
     * 
     * @param regex
     * @param parentString
     * @return true if pattern found
     */
    @Deprecated
    public static boolean findStringPattern(String regex, String parentString) {
        boolean confirmation = false;

        Pattern criteria = Pattern.compile(regex);
        Matcher locator = criteria.matcher(parentString);
        if (locator.find()) {
            confirmation = true;
        }
        return confirmation;
    }
    
    /**
     * Gets the regex pattern found in parentString. Uses the 1st instance
     * of pattern found in string using java regex find() Pattern.
     * 
     * @param regex
     * @param parentString
     * @param instanceIndex the group of the match to return
     * @return String extracted from regex pattern
     */
    @Deprecated
    public static String getStringPattern(String regex, String parentString, int instanceIndex) {
        String result = "";

        Pattern criteria = Pattern.compile(regex);
        Matcher locator = criteria.matcher(parentString);
        if (locator.find()) {
            // An index of 0 returns the whole first match. An index above the pattern's group
            // count throws. When nothing matches, "" is returned.
            result = locator.group(instanceIndex);
        }
        
        return result;
    }

    /**
     * Returns true if the input string consists of only alphabet or digits 
     * @param input
     * @return confirmation
     */
    @Deprecated
    public static boolean isAlphaNumeric(String input) {        
        boolean result = false;

        // The * quantifier also matches an empty string, so "" returns true and only null returns
        // false.
        if(input != null && input.matches("[a-zA-Z0-9]*")){
            result = true;
        }

        return result;
    }
    
    /**
     * If integer passed in is null, returns an empty string. Otherwise, 
     * returns integer as a string.
     * 
     * @param i
     * @return
     */
    @Deprecated
    public static String toString(Integer i) {
        String str = "";
        if(i != null) {
            // Null maps to "" rather than the text "null".
            str = i.toString();
        }
        return str;
    }
    
    /**
     * Removes "0" characters from the beginning of the string. If the
     * string is 'null' this function will return 'null' and if the string 
     * consists of only 0's then this function will return an empty string.
     * 
     * @param str
     * @return
     */
    @Deprecated
    public static String removeLeadingZeros(String str) {
    	if (str == null)
    		return null;
    	
    	char [] chars = str.toCharArray();
    	
    	int index = 0;
    	// Only the character '0' is skipped. "000" gives "" and "0a" gives "a".
    	for(index = 0;index < str.length() && chars[index] == '0';index++) {}
    	return (index == 0) ? str : str.substring(index);
    }
}
