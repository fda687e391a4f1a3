package com.cynorix.commons.util;

import com.cynorix.commons.util.string.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a collection of methods often useful for Strings.
 *
 */
public class StringUtils {
	
	private static final char ZERO_CHAR = '0';

	/**
	 * Returns the a String of the passed in string in "Name Case"
	 * 
	 * example: toNameCase ("jOhN Smith");
	 * 
	 * Returns John Smith
	 * 
	 * @param s
	 *            String
	 * @return String
	 */
	public static String toNameCase (String s) {
		if (s == null)
			return null;
	
		boolean in_word = false;
		StringBuffer r = new StringBuffer();
		for (int x = 0; x < s.length(); x++) {
			char c = s.charAt(x);
			Character l;
	
			if (Character.isLetter(c)) {
				if (in_word == false) {
					in_word = true;
					l = new Character(Character.toUpperCase(c));
				} else {
					in_word = true;
					l = new Character(Character.toLowerCase(c));
				}
			} else {
				in_word = false;
				l = new Character(c);
			}
	
			r.append(l);
		}
		return r.toString();
	}
	
	/**
	 * <p>Strip the invalid characters from a String, based on a list of valid
	 * characters.</p>
	 * 
	 * <p>An example of a list of valid characters: probing the alphanumeric
	 * date of birth: {"0","1","2","3","4","5","6","7","8","9","/"}</p>
	 */
	public static final String removeInvalidChar(String[] validList, String inputString) {
    
    // Populate the hashset
    HashSet validCharsHashSet = new HashSet();
    for (int i = 0; i < validList.length; i++) {
        validCharsHashSet.add(validList[i]);
    }
    
    return StringUtils.removeInvalidChar(validCharsHashSet, inputString);
	}
	
	/**
	 * The calling method already knows the valid characters (hence the hashset)
	 * and is passing it in. Invalid characters are replaced with blanks.
	 */
	public static final String removeInvalidChar(HashSet validCharHSet, String inputString) {
		if (inputString != null && !inputString.equals("")) {
			StringBuffer tmpStringBfr = new StringBuffer();
	
			// Loop through each character
			for (int i = 0; i < inputString.length(); i++) {
				// Keep a valid character, replace anything else with a blank.
				if (validCharHSet.contains(String.valueOf(inputString.charAt(i)))) {
					tmpStringBfr.append(inputString.charAt(i));
				} else {
					tmpStringBfr.append(" ");
				}
			}
			return tmpStringBfr.toString();
		} else {
			return inputString;
		}
	}
	
	/**
	 * <p>This method strips out dashes and apostrophes, and replaces them with
	 * blanks.
	 */
	public static final String replaceDashesAndApostrophes(String name) {
		if (name == null) {
			return null;
		}
		
		String newName = name.replace('-', ' ');
		newName = newName.replace('\'', ' ');
			
		return newName;
	}
	
	/**
	 * Reverse a string
	 * 
	 * <p>An example:
	 * <pre>
	 * String s = "12345";
	 * String r = StringUtils.reverse(s);
	 * System.out.println(r);		// will be 54321
	 * </pre>
	 * @param st original String
	 * @return String the reverse of the string
	 */
	public static String reverse(String st) {
		if (st == null) {
			return null;
		}
		char[] s = st.toCharArray();
		int j = st.length() - 1;
		// Swaps from both ends toward the middle; on an odd length the middle char stays where it
		// is, and empty or one-char input skips the loop.
		for (int i = 0; i < j; i++, j--) {
			char c = s[i];
			s[i] = s[j];
			s[j] = c;
		}
		return new String(s);
	}
	
	/**
	 * Remove the last character from the string to cut the terminating newline
	 * 
	 * Example:
	 * 
	 * String st = "Chop me off\r\n";
	 * String answer = StringUtils.chop(st);
	 * 
	 * System.out.println(answer);
	 * 
	 * Outputs: "Chop me off"
	 * 
	 * @param st
	*            String
	* @return String
	 */
	public static String chop(String st) {
		// added for null string.
		if (st == null) {
			return null;
		}

		StringBuffer strbuf = new StringBuffer(st);
		// Drops exactly one char, so "x\r\n" becomes "x\r". An empty string stays empty.
		strbuf.setLength(Math.max(0, st.length() - 1));
		return strbuf.toString();
	}
	
	/**
	 * format a URL
	 */
	public static final String formatURL(String url) {
		return RequestUtils.formatURL (url);
	}

	/**
	 * Recursive on the tail after each match, so the replacement text is never searched again:
	 * replace("aa","a","aa") gives "aaaa", not an endless loop. Recursion depth grows with the
	 * match count, so a very long line with many hits can exhaust the stack.
	 */
	private static String searchAndReplaceLine (String in, String search, String replace) {
		// An empty search string would match at every index and never shorten the input; returning
		// the input unchanged here is what ends the recursion.
		if (search == null || search.equals ("") || in == null || replace == null)
			return in;
	
		int matchIndex = in.indexOf (search);
		if (matchIndex == -1)
			return in;
	
		String head;
		if (matchIndex > 0)
			head = in.substring (0, matchIndex);
		else
			head = "";
	
		String tail;
		if (in.length () > matchIndex + search.length ())
			tail = in.substring (matchIndex + search.length ());
		else
			tail = "";
	
		String replacement = replace;
	
		return new String (head + replacement + searchAndReplaceLine (tail, search, replace));
	
	}

	/**
	 * Search a String for Patterns
	 * 
	 * You could use this to search for a set of strings and replace them in a
	 * template document vertical scheduler: $$WPAGER$$, etc.
	 */
	public static String replace (String in, String search, String replace) {
		return searchAndReplaceLine (in, search, replace);
	}

	/**
	 * Search a vector for a search string and replace them w/ the specified
	 * string.
	 * 
	 * vertical scheduler: $$WPAGER$$, etc.
	 */
	public static Vector searchAndReplace (Vector lines, String search, String replace) {
		Hashtable ht = new Hashtable();
		ht.put (search, replace);
		return searchAndReplace (lines, ht);
	}

	public static Vector searchAndReplaceMulti (Vector lines, String begin_search,
	String end_search, Vector replace) {

		Vector newlines = new Vector();
		Enumeration lineset = lines.elements ();
	
		// for every line of user selection
		while (lineset.hasMoreElements ()) {
			// Every element of lines must be a String or the cast throws. A null begin_search or
			// end_search makes indexOf throw.
			String r = (String) lineset.nextElement ();
			int r1 = r.indexOf (begin_search);
			// A fresh enumeration of replace for each line, so every matched block gets the full
			// replacement list from its first element.
			Enumeration rtmp = replace.elements ();
	
			// either it is not found or it's found and there is only one replace
			// string.
			if (r1 != -1) {
				// With several replacements the first goes after the text before the start marker,
				// the middle ones become lines of their own, and the last goes before the text
				// after the end marker. When the marker is at column 0 the first replacement is
				// not emitted on its own but becomes t2 on line 252.
				if (replace.size () > 1) {
					if (r1 > 0) {
						newlines.addElement (new String (r.substring (0, r1) + rtmp.nextElement ()));
					}
	
					String t2 = (String) rtmp.nextElement ();
	
					while (rtmp.hasMoreElements ()) {
						newlines.addElement (t2);
						t2 = (String) rtmp.nextElement ();
					}
	
					// Starts with the line holding the start marker, so a block that opens and
					// closes on one line consumes no further input lines.
					while (lineset.hasMoreElements ()) {
						if (r.indexOf (end_search) != -1) {
							break;
						}
	
						r = (String) lineset.nextElement ();
					}
	
					// means there is a start but cannot find the corresponding
					// end
					if (r.indexOf (end_search) == -1) {
						// An unclosed block discards every change made so far and returns the
						// caller's own Vector, not a copy.
						return lines;
					}
	
					r1 = r.indexOf (end_search);
					// The end marker is searched from the line's start, so an end marker that sits
					// before the start marker on the same line still closes the block.
					r1 += end_search.length ();
	
					newlines.addElement (new String (t2 + r.substring (r1)));
	
				} else {
					StringBuffer ss = new StringBuffer();
					if (r1 > 0) {
						ss.append (r.substring (0, r1));
					}
	
					// With an empty replace Vector nextElement throws here; the multi-element
					// branch above needs at least one element too.
					ss.append (rtmp.nextElement ());
	
					while (lineset.hasMoreElements ()) {
						if (r.indexOf (end_search) != -1) {
							break;
						}
	
						r = (String) lineset.nextElement ();
					}
	
					// means there is a start but cannot find the corresponding
					// end
					if (r.indexOf (end_search) == -1) {
						return lines;
					}
	
					r1 = r.indexOf (end_search);
					r1 += end_search.length ();
					ss.append (r.substring (r1));
					newlines.addElement (ss.toString());
	
				}
			} else {
				newlines.addElement (r);
			}
		}
	
		return newlines;
	}

	public static Vector searchAndReplaceMulti (Vector lines, String begin_search,
		String end_search, String replace) {
		Vector v = new Vector();
		v.addElement (replace);
	
		return searchAndReplaceMulti (lines, begin_search, end_search, v);
	}

	/**
	 * case irrelevant...
	 */

	public static Vector searchAndReplaceMultiIgnoreCase (Vector lines, String begin_search,
	String end_search, Vector replace) {

		Vector newlines = new Vector();
		Enumeration lineset = lines.elements ();
	
		// for every line of user selection
		while (lineset.hasMoreElements ()) {
			String r = (String) lineset.nextElement ();
			// Upper-casing both sides keeps indexes aligned only when toUpperCase keeps the
			// length; a char that widens when upper-cased (for example 'ß' to "SS") shifts every
			// later index.
			int r1 = r.toUpperCase ().indexOf (begin_search.toUpperCase ());
			Enumeration rtmp = replace.elements ();
	
			// either it is not found or it's found and there is only one replace
			// string.
			if (r1 != -1) {
				if (replace.size () > 1) {
					if (r1 > 0) {
						newlines.addElement (new String (r.substring (0, r1) + rtmp.nextElement ()));
					}
	
					String t2 = (String) rtmp.nextElement ();
	
					while (rtmp.hasMoreElements ()) {
						newlines.addElement (t2);
						t2 = (String) rtmp.nextElement ();
					}
	
					while (lineset.hasMoreElements ()) {
						if (r.toUpperCase ().indexOf (end_search.toUpperCase ()) != -1) {
							break;
						}
	
						r = (String) lineset.nextElement ();
					}
	
					// means there is a start but cannot find the corresponding
					// end
					if (r.toUpperCase ().indexOf (end_search.toUpperCase ()) == -1) {
						return lines;
					}
	
					r1 = r.toUpperCase ().indexOf (end_search.toUpperCase ());
					// Adds the original end_search length, which matches the upper-cased length
					// under the same length-keeping rule.
					r1 += end_search.length ();
	
					newlines.addElement (new String (t2 + r.substring (r1)));
	
				} else {
					StringBuffer ss = new StringBuffer();
					if (r1 > 0) {
						ss.append (r.substring (0, r1));
					}
	
					ss.append (rtmp.nextElement ());
	
					while (lineset.hasMoreElements ()) {
						if (r.toUpperCase ().indexOf (end_search.toUpperCase ()) != -1) {
							break;
						}
	
						r = (String) lineset.nextElement ();
					}
	
					// means there is a start but cannot find the corresponding
					// end
					if (r.toUpperCase ().indexOf (end_search.toUpperCase ()) == -1) {
						return lines;
					}
	
					r1 = r.toUpperCase ().indexOf (end_search.toUpperCase ());
					r1 += end_search.length ();
					ss.append (r.substring (r1));
					newlines.addElement (ss.toString());
	
				}
			} else {
				newlines.addElement (r);
			}
		}
		return newlines;
	}

	public static Vector searchAndReplaceMultiIgnoreCase (Vector lines, String begin_search,
		String end_search, String replace) {
		Vector v = new Vector();
		v.addElement (replace);
	
		return searchAndReplaceMultiIgnoreCase (lines, begin_search, end_search, v);
	}

	/**
	 * Search a vector for a search string and replace them w/ the specified
	 * string.
	 * 
	 * vertical scheduler: $$WPAGER$$, etc.
	 */

	public static Vector searchAndReplace (Vector lines, Hashtable pairs) {
		Vector newlines = new Vector();
		Enumeration lineset = lines.elements ();
	
		while (lineset.hasMoreElements ()) {
			String r = (String) lineset.nextElement ();
	
			// Keys and values are read by two separate enumerations of the same Hashtable, which
			// line up only because the table is not changed between the two calls. Pairs are
			// applied in hash order, not insertion order, so one pair's output can be matched by a
			// later pair.
			Enumeration searches = pairs.keys ();
			Enumeration replaces = pairs.elements ();
	
			while (searches.hasMoreElements ()) {
				String s = (String) searches.nextElement ();
				String k = (String) replaces.nextElement ();
				r = searchAndReplaceLine (r, s, k);
			}
	
			newlines.addElement (r);
		}
	
		return newlines;
	}

	/**
	* zero-pads a value, e.g. to pad single digit values to be double digits or
	* longer. use it like this: StringUtils.leftPad (5, 2) --> the result
	* would be "05"
	*/

	public static String leftPad (int val, int len) {
		StringBuffer buf = new StringBuffer();
		// Capacity is only a hint; the loop below decides the real width.
		buf.ensureCapacity (len + 1);
		
		// Pads with zeros in front of the whole number text, so a negative value gives "0-5" for
		// leftPad(-5, 3). A value already len digits or longer is left as is.
		buf.insert (0, val);
		while (buf.length () < len) {
			buf.insert (0, ZERO_CHAR);
		}
	
		return buf.toString ();
	}
	
	/**
	 * String padder for Deltamatic Template Data - Appends '.' in between the data
	 * and column separator ':'. Size of the field is passed as argument
	 * eg: CLAIMNO:1234567890...:
	 * 		465785386347637:
	 * 		7834:
	 */
	public static String padDeltamaticTemplateData(String deltamaticDataStringToPad, int DeltamaticTemplateDataFldSize ) {
		StringBuffer buildStr = new StringBuffer("");
		
		/** If length of data passed is already greater than data field width
		 * do nothing. Just return the original data
		 */
		if(deltamaticDataStringToPad.length() > DeltamaticTemplateDataFldSize) {
			return deltamaticDataStringToPad;
		}
		
		// Append data string to buffer
		buildStr.append(deltamaticDataStringToPad);
		
		// Find the length of blankspace to be filled up
		int lenDiff = DeltamaticTemplateDataFldSize - deltamaticDataStringToPad.length();
		// Make room for column separator ':' and create a '.' by subtracting 1
		int noOfDotsToAdd = lenDiff - 1;
		
		if(noOfDotsToAdd > 0) {
			// If there are no blank spaces to fill up then bypass the loop
			for (int idx = 0 ; idx < noOfDotsToAdd;idx++) {
				buildStr.append(".");
			}	
		}	
		// Append the column separator
		buildStr.append(":");
		return buildStr.toString();
	}
	
	/**
	 * <p>Method to strip a character that could be contained repeatedly within
	 * a string.
	 * 
	 * <p>Example:
	 * stripCharacter("LAST-NAME-1", "-") would return "LASTNAME1".
	 * 
	 * @param stringToStrip - string containing character to strip
	 * @param characterToStrip - character to strip
	 * @return - stripped string
	 */
	public static String stripCharacter(String stringToStrip, String characterToStrip) {
		int idx = stringToStrip.indexOf(characterToStrip);
		if (idx == -1) {	// not found
			return stringToStrip;
		}
		String stripped = new String();
		String beforeIdx = new String();
		String afterIdx = new String();
		
		// Each pass keeps the text before the match and goes on with the rest. The rest is kept on
		// line 543 only when it is not just the stripped token, which is why a trailing token is
		// dropped too.
		while ((idx != -1) && (idx < stringToStrip.length())) {
			
			beforeIdx = stringToStrip.substring(0, idx);
			
			idx += characterToStrip.length();
			
			if (idx < stringToStrip.length()) {
				afterIdx = stringToStrip.substring(idx, stringToStrip.length());
			} else {
				afterIdx = "";
			}
			
			//	 build the new string.
			stripped = stripped + beforeIdx;
			stringToStrip = afterIdx;
			
			// A rest equal to the token would end the loop with afterIdx holding the token; line
			// 542 then drops it.
			if (stringToStrip.equals(characterToStrip)) {
				idx = -1;
			} else {						
				idx = stringToStrip.indexOf(characterToStrip);
			}
		}
		
		if (afterIdx.length() > 0) {
			if (!afterIdx.equals(characterToStrip)) {
				stripped = stripped + afterIdx;
			}
		}
		return stripped;
	}

	/**
	 * <p>Get all digits only from this String.</p>
	 * 
	 * @param string
	 * @return String containing digits encountered in the original string.
	 */
	public static String getDigits (String string) {
		StringBuffer sb = new StringBuffer();
		if (string == null)
			return string;
	
		for (int i = 0; i < string.length(); i++) {
			if (Character.isDigit (string.charAt (i))) {
				sb.append (string.charAt (i));
			}
		}
		return sb.toString();
	}

	/**
	 * <p>Determine if the string passed in is all digits or not. Return true if
	 * all digits or false otherwise.</p>
	 * 
	 * @param string
	 * @return
	 */
	public static boolean allDigits (String string) {
		StringBuffer sb = new StringBuffer();
		if (string == null)
			return false;
	
		for (int i = 0; i < string.length(); i++) {
			if (!Character.isDigit (string.charAt (i)))
				return false;
		}
		return true;
	}

	public static final String[] toArray (HashSet hSet) {
	// Returns null, not an empty array, for a null or empty set; all members must be Strings and
	// not null for the sort.
	if ((hSet == null) || (hSet.size() == 0)) {
		return null;
	}
	
	// Sort and return the array
	String[] objs = new String[hSet.size()];
	Iterator iterator = hSet.iterator();
	int i = 0;
	while (iterator.hasNext()) {
		objs[i++] = (String) iterator.next(); 
	}
	
	Arrays.sort(objs);
	
	return objs;
	}

	/**
	 * <p>Determine if the string passed in is alphanumeric or not. Return true
	 * if all alphanumeric or false otherwise.</p>
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isAlphanumeric (String string) {
		StringBuffer sb = new StringBuffer();
		if (string == null)
			return false;
	
		for (int i = 0; i < string.length(); i++) {
			if (!Character.isDigit (string.charAt (i))
				&& !Character.isLetter (string.charAt (i)))
				return false;
		}
		return true;
	}
	
	public static final String[] toArray (HashMap hMap) {
	
	// Null for an empty map as well. Values come out in HashMap iteration order and must be
	// Strings.
	if ((hMap == null) || (hMap.size() == 0)) {
		return null;
	}
	
	// Collect and return the values
	String[] values = new String[hMap.size()];
	Map.Entry m = null;
	int index = 0;
	Iterator iter = hMap.entrySet().iterator();
	while (iter.hasNext()) {
		m = (Map.Entry) iter.next(); 
		values[index] = (String) m.getValue();
		index++;
	}
	
	return values;
	
	}

	/**
	 * <p>Determines how many times a particular search String is contained
	 * within the input String</p>
	 * 
	 * <p>Example:
	 * If you have the input String as:
	 * inputString = "This is a test"; 
	 * 
	 * StringUtils.getNbrOfOccurrences(inputString, Character.toString('s')) = 3
	 */
	public static int getNbrOfOccurrences(String inputString, String searchString) {
	     
	    int occurrences = 0;
	    if (inputString == null) {
	        return occurrences;
	    }
	    
	    if (searchString == null) {
	        return occurrences;
	    }
	    
	    if (inputString.equals("")) {
	        return occurrences;
	    }    
	        
	    if (searchString.equals("")) {
	        return occurrences;
	    }
	
	    int fromIndex = 0;
	    int newIndex = 0;
	    
	    while (newIndex != -1) {
	
	        newIndex = inputString.indexOf(searchString, fromIndex);
	      
	        if (newIndex != -1) {
	            // Moves past the whole match so occurrences never overlap: "aaa" counted for "aa"
	            // is 1.
	            fromIndex = newIndex+searchString.length();
	            occurrences++;
	        }
	    }
	    return occurrences; 
	}
	
	/**
	 * Removes the special character(s) passed.
	 * @param inputString
	 * @param charArray
	 * @return - String with the special characters removed
	 */
	public static final String removeSpecialCharacters
	(String inputString, String[] charArray) {
    
	if (
	        inputString != null && !inputString.equals("")
	        ) {
	         
            // Populate the hashset
	        HashSet invalidCharsHashSet = new HashSet();
	        for (int i = 0; i < charArray.length; i++) {
	            invalidCharsHashSet.add(charArray[i]);
	        }
	        
	        StringBuffer tmpStringBfr = new StringBuffer();
	        // Loop through each character
	        for (int i = 0; i < inputString.length(); i++) {
	                                            
	            // If it is a not a special character, then update.
	            if (!invalidCharsHashSet.contains(
	                    String.valueOf(inputString.charAt(i)))) {
	                tmpStringBfr.append(inputString.charAt(i));
	            }
	        }
	        // Update string
	        return tmpStringBfr.toString();
	    } else {
	        return inputString;
	    }
	}

	/**
	 * Method to remove apostrophe, dash and space in the string.
	 * 
	 * @param value - Input String .
	 */
	public static final String removeAposDashSpace(String value) {
		if ( value == null ) {
			return value;
		}
	//  Initialize the char array
		char[] temp = null;
		String outputValue = new String();
		// Trimming first only drops outer whitespace; inner spaces are removed by the test below.
		temp = value.trim().toCharArray();
		for (int i = 0; i < temp.length; i++) {
			if ((temp[i]!= '\'')&&(temp[i]!= ' ')&&(temp[i]!= '-')) {
				outputValue=outputValue.concat(String.valueOf(temp[i]));
			}
		}
		return outputValue;
    }

	/**
	 * <p>Make a request parameter sanitized by replacing
	 * &lt; and &gt; with their HTML representation
	 * (&amp;lt and &amp;gt respectively).</p>
	 * 
	 * @param paramName - name of the parameter to cleanse
	 * @return
	 */
	public static String sanitize( String paramName ) {
		// A null paramName throws at the first length() call. The entities are written without the
		// ';' that XML needs.
		String lparam = paramName;
		StringBuffer cleansed = new StringBuffer( );
		String cleanParam = null;
		
		for ( int i = 0; i < lparam.length(); i++ ) {
    		if ( lparam.charAt(i) == '<' ) {
    			cleansed.append("&lt");
    		} else if ( lparam.charAt(i) == '>' ) {
    			cleansed.append("&gt");
    		} else {
    			cleansed.append(lparam.charAt(i));
    		}  	
    	}
		cleanParam = cleansed.toString();
		return cleanParam;
	}


	/**
	 * This replaces leading zero with white space. If a
	 * 2 character string is passed in it is returned as is.
	 */
	public static final String replaceLeadingZeroWithWhiteSpace(String s) {
		
		if (s == null) {
			return s;
		}
		
		// This we are doing just for application category code and value code.
		// So if real values like 1,14 etc is passed in it should be adjusted.
		// Hence treating a length of less than 3 as such and returning it as is.
		s = s.trim();
		if (s.length() < 3) {
			return s;
		}
		
		if (s.charAt(0) == '0') {
			s = s.substring(1);
			s = " " + s; 
		}
		
		return s;
	}
	
	/**
	 * <p>Append a single URI parameter to a URI</p>
	 * 
	 * @param url - URI to which the parameter should be appended
	 * @param paramName - parameter name
	 * @param value - parameter value
	 * @return - URI containing the new URI parameter
	 */
	public static final String appendURLParam(String url, String paramName, String value) {
		return RequestUtils.appendParam(url, paramName, value);
	}
	
	/**
	 * <p>Strip to the 1st String found when the String is
	 * delimited by "-".</p>
	 * 
	 * <p>Example: an input String of "SATISFACTORY-- UNSATISFACTORY"
	 * would return "SATISFACTORY"</p>
	 * 
	 * @param s
	 * @return
	 */
	public static final String stripText(String s) {
		
		if (s == null) {
			return s;
		}
		
		String DELIM = "-";
		String newString = null;
		s = s.trim();
		StringTokenizer st = new StringTokenizer(s, DELIM);
		
		// Throws when s is empty or made only of dashes, since there is no first token. Runs of
		// dashes count as one delimiter.
		newString = st.nextToken();

		return newString;
	}
	
	/**
	 * <p>Get all letters only from this String.</p>
	 * 
	 * @param string
	 * @return String containing letters encountered in the original string.
	 */
	public static String getLetters (String string) {
		StringBuffer sb = new StringBuffer();
		if (string == null)
			return string;
	
		int len = string.length();
		for (int i = 0; i < len; i++) {
			char c = string.charAt (i);
			if (Character.isLetter (c)) {
				sb.append (c);
			}
		}
		// The result holds letters only, so this trim changes nothing.
		return sb.toString().trim();
	}
	
	/**
	 * <p>Append a string to a String array
	 * 
	 * @param inputArray - String array
	 * @param str - String to add
	 * @return
	 */
	public static String[] append(String[] inputArray, String str) {
		String[] newString = null;
		if (inputArray == null) {
			newString = new String[1];
			newString[0] = str;
			return newString;
		}
		newString = new String[inputArray.length + 1];
		
		for (int i = 0; i < inputArray.length; i++) {
			newString[i] = inputArray[i];
		}
		newString[newString.length - 1] = str;
		
		return newString;
	}
	
	/**
	 * Method to remove Leading Zeros from a String.
	 * @param str - String from which leading zeros need to be removed.
	 * @return String without leading zeroes at the front.
	 */
	public static String removeLeadingZeros(String str) {
	    if (str == null) {
	        return null;
	    }
	    char[] chars = str.toCharArray();
	    int index;
	    // An all-zero string becomes "", not "0".
	    for (index = 0; (index < str.length()) && (chars[index] == '0'); index++);
	    return (index == 0) ? (str) : (str.substring(index));
	}
	
	/**
	 * Writes the array of string to a string.
	 * @param arr String array to be written as a string.
	 * @param separator - Separator between the elements.
	 * @return String - String version of the array with elements separated by separator provided.
	 */
	public static String arrayToString(String[] arr, String separator) {
	        StringBuffer result = new StringBuffer();
	        if (arr != null && arr.length > 0) {
	            result.append(arr[0]);
	            for (int i=1; i<arr.length; i++) {
	                result.append(separator);
	                result.append(arr[i]);
	            }
	        }
	        return result.toString();
	    }
	
	public static boolean contains(String input, String searchString) {
		if (input == null || searchString == null)
			return false;
		// Whitespace-only input is turned into "", so only an empty searchString can match it.
		input = isEmpty(input) ? "" : input; 
		return input.indexOf(searchString) != -1;
	}
	
	public static String decodeIntoXml(String decoded) {
		// '&' has to be escaped first; doing it later would turn the '&' of entities made by the
		// other steps into "&amp;".
		decoded = StringHelper.replace(decoded, "&", "&amp;");
		decoded = StringHelper.replace(decoded, "<", "&lt;");
		decoded = StringHelper.replace(decoded, ">", "&gt;");
		decoded = StringHelper.replace(decoded, "'", "&apos;");
		decoded = StringHelper.replace(decoded, "\"", "&quot;");
		return decoded;
	}
	
	public static String dotAppender(String firstName) {
		String dotted = "";
		if (firstName != null) {
			// Splitting on a single space leaves empty strings for runs of spaces; isNotEmpty
			// skips them. Every one-char word gets a dot: "j  r smith" becomes "j. r. smith".
			String[] words = firstName.split(" ");
			for (String word : words) {
				if (isNotEmpty(word)) {
					if (word.length() == 1) {
						word = word + ".";
					}
					dotted = dotted + word + " ";
				}
			}
			dotted = dotted.trim();
		}
		return dotted;
	}
	
	public static String ellipsisAppender(String toSubstringText, int maxLength) {
		String ellipsisAppended = toSubstringText;
		if (toSubstringText != null && toSubstringText.length() > maxLength) {
			// The result can be up to maxLength + 3 chars long. A negative maxLength makes
			// substring throw.
			ellipsisAppended = toSubstringText.substring(0, maxLength) + "...";
		}
		return ellipsisAppended;
	}

	public static boolean findStringPattern(String regex, String parentString) {
		boolean confirmation = false;
		Pattern criteria = Pattern.compile(regex);
		Matcher locator = criteria.matcher(parentString);
		if (locator.find()) {
			confirmation = true;
		}
		return confirmation;
	}
	
	public static String formatDecimal(String string, int places) {
		int point = string.indexOf(".");
		if(point > -1) {
			String s = string.substring(0, point+1);
			String dec = string.substring(point+1, string.length());
			if(dec.length() < places) {
				// For "1.5" with 3 places this gives "1.500"; extra decimals are cut off, not
				// rounded.
				dec = StringUtils.padEnd(dec, places, '0');
			} else {
				dec = dec.substring(0, places);
			}
			return s + dec;
		} else {
			// With no point, "12" and 2 places gives "12.00"; 0 places gives "12.", keeping the
			// point.
			return string + StringUtils.padEnd(".", places+1, '0');
		}
	}
	
	public static String formatDouble(Double d) {
		
		// intValue truncates and clamps to the int range, so only whole values that fit in an int
		// print without ".0". A null d throws.
		int i = d.intValue();
		
		if(i==d.doubleValue())
			return ""+i;
		else
		return d.toString();
	}
	
	public static String formatField(String field, String defaultString) {
		if (StringUtils.isEmpty(field)) 
			return defaultString;
		return field.trim();
	}
	
	public static boolean getBooleanValue(String val) {
		boolean result = false;
		// Any value other than Y or N also gives false.
		if (StringHelper.isEmpty(val))  
			result = false;
		else if (val.equalsIgnoreCase("Y"))
			result = true;
		else if (val.equalsIgnoreCase("N"))
			result = false;
			
		return result; 
	}

	public static String getFormattedName(String firstName, String lastName) {
		String name = "";
		name = StringUtils.dotAppender(StringHelper.toCamelCase(firstName)).concat(" ");
		name += StringUtils.toNameCase(lastName);
		
		return name;
	}
	
	public static String getStringPattern(String regex, String parentString, int instanceIndex) {
		String result = "";
		Pattern criteria = Pattern.compile(regex);
		Matcher locator = criteria.matcher(parentString);
		if (locator.find()) {
			// Only the first match is used; instanceIndex picks a capture group, not the nth
			// match, and a group number above the pattern's group count throws.
			result = locator.group(instanceIndex);
		}
		return result;
	}

	public static boolean isDouble(String s) {
		try {
			// trim turns null and blank input into "", which parseDouble rejects, so they give
			// false; "NaN" and "Infinity" give true.
			Double.parseDouble(StringUtils.trim(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isEmpty(String s) {
		if (s == null) {
			return true;
		} else {
			s = s.trim();
			if (s.equals("")) {
				return true;
			}
		}
		return false;
	}

    public static boolean isNullStringorEmpty(String s) {
    	if (s == null) {
    		return true;
    	} else {
    		s = s.trim();
    		// The literal text "null" counts as empty here too, after trimming.
    		if (s.equals("") || s.equals("null")) {
    			return true;
    			}
    	}
    	return false;
    }
	   

	public static boolean isEqual(String s1, String s2) {
		if (StringHelper.isEmpty(s1))
			s1="";
		if (StringHelper.isEmpty(s2))
			s2="";
		return s1.equals(s2);
	}
	
	public static boolean isEqualIgnoreCase(String s1, String s2) {
		if (StringHelper.isEmpty(s1))
			s1="";
		if (StringHelper.isEmpty(s2))
			s2="";
		return s1.equalsIgnoreCase(s2);
	}
	
	public static boolean isFloat(String s) {
		try {
			Float.parseFloat(StringUtils.trim(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(StringUtils.trim(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
	
	public static boolean isNumeric(String s) {
		try {
			Double.parseDouble(StringUtils.trim(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static String pad(int number, int length, char padChar) {
		return pad(Integer.toString(number), length, padChar);
	}
	
	public static String pad(String string, int length, char padChar) {
		StringBuffer sb = new StringBuffer(trim(string));
		try{
			while (sb.length() < length) {
				// Negative or zero length leaves the string unchanged; longer strings are not cut.
				sb.insert(0, padChar);
			}
		}
		catch( NullPointerException ne ) { 
			return  "";
		}

		return sb.toString();
	}	
	
	public static String padEnd(String string, int length, char padChar) {
		StringBuffer sb = new StringBuffer(string);
		while (sb.length() < length) {
			// Always inserts at the original length, which is the end of the buffer, so this
			// appends. A null string throws in the constructor.
			sb.insert(string.length(), padChar);
		}
		return sb.toString();
	}
	
	public static String parseDatabaseError(String message) {
		
		int closeBracketCount = 0;
		int start = 0;
		
		for (int i = 0; i < message.length(); i++) {
			if(message.charAt(i) == ']') {
				closeBracketCount++;
			}
			// Takes the text after the third ']' and returns up to the next space. With fewer than
			// three ']' start stays 0. With no space after that point, the whole remaining text is
			// the code.
			if(closeBracketCount == 3) {
				start = i + 1;
				break;
			}
		}
		
		String noBrackets = message.substring(start).trim();
		int end = noBrackets.indexOf(' ');
		String code = (end > -1) ? noBrackets.substring(0, end) : noBrackets;
		
		return code;
	}
	
	public static double parseDouble(String string) {
		string = StringUtils.trim(string);
		// Blank, null and unparseable input give 0, which cannot be told apart from a real zero.
		if(!isDouble(string))
			return 0;
		return Double.parseDouble(string);
	}

	public static float parseFloat(String string) {
		string = StringUtils.trim(string);
		if(!isFloat(string))
			return 0;
		return Float.parseFloat(string);
	}
	
	public static int parseInt(String string) {
		string = StringUtils.trim(string);
		if(!isInteger(string))
			return 0;
		return Integer.parseInt(string);
	}
	
	/**
	 * Replace first occurrence of a specified string within another string with a new string.
	 * @param source The source string (e.g. "abcdefabcdef")
	 * @param old The search string (e.g. "cde")
	 * @param newString The replacement string (e.g. "345")
	 * @return The string with the replacement string (e.g. "ab345fabcdef")
	 */
	public static String replaceFirst(String source, String old, String newString) {
        String result = source;
        // A null source throws. An empty old matches at index 0 and puts newString in front.
        int index = source.indexOf(old);
        if (index >= 0) { 
            result = source.substring(0, index) + newString + source.substring(index + old.length());
        }
        return result;
    }
	
	/**
	 * Replace all instances in the string that are the not a upper and lower case alpha with a period
	 * @param string
	 * @return
	 */
	 public static String replaceNonAlpha(String string) { 
         String newString = null; 
         // The replacement is a regex replacement string, so '$' or '\' in the two-argument forms
         // below is read specially.
         if(string != null)
         	newString = string.replaceAll("[^a-zA-Z]", ".");
         
         return newString;
 	} 
	 
	 /**
	  * Parses a string and replaces all characters other than alphabets with the replace character sent in.
	  * @param input The string which needs to be parsed.
	  * @param string The replacement character for all other characters.
	  * @return  String where all the alphabets are retained and all other characters are replaced with specified character.
	  */
	 public static String replaceNonAlpha(String input, String string) { 
         return input.replaceAll("[^a-zA-Z]", string);
 	} 
	 
	 /**
	 * Replace all instances in the string that are the not a upper and lower case alpha numeric with a period
	 * @param string
	 * @return
	 */
	public static String replaceNonAlphaNumeric(String string) { 
        String newString = null;  
        if(string != null)
        	newString = string.replaceAll("[^a-zA-Z0-9]", ".");
        
        return newString;
	}
	
	 /**
	  * Parses a string and replaces all characters other than alphabets and numbers with the replace character sent in.
	  * @param input The string which needs to be parsed.
	  * @param string The replacement character for all other characters.
	  * @return  String where all the alphabets and numbers are retained and all other characters are replaced with specified character.
	  */
	 public static String replaceNonAlphaNumeric(String input, String string) { 
        return input.replaceAll("[^a-zA-Z0-9]", string);
	} 
	 
	public static String[] split (String string) {
		return split(string, " ");
	}

	/**
	 * <p>This method split a String by a specified delimiter and adds the
	 * delimited String to an Array</p>
	 * 
	 * <p>An example:
	 * <pre>
	 * String[] searchResult = StringUtils.split("This is a test", " ");
	 * 
	 * This example will split the string above into an array of 4.
	 * searchResult[0] = This,
	 * searchResult[1] = is,
	 * searchResult[2] = a,
	 * searchResult[3] = test
	 * @param string String to be split
	 * @param delimiters Delimiters
	 * @return String[] String Array of split strings
	 */
	public static String[] split(String string, String delimiters) {
		List<String> tokenList = new ArrayList<String>();
		// Each char in delimiters is its own delimiter and empty tokens are dropped; a null string
		// throws.
		StringTokenizer st = new StringTokenizer(string, delimiters);
		while (st.hasMoreTokens()) {
			tokenList.add(st.nextToken());
		}
		String[] tokenArray = new String[tokenList.size()];
		for (int i = 0; i < tokenArray.length; i++ ) {
			tokenArray[i] = tokenList.get(i);
		}
		
		return tokenArray;
	}
	
	/**
	 * Splits input string into parts based on the maximum number of characters passed.
	 * For example String input = "12345678"; the result string will have "1234" and "5678' as two components
	 * @param input - input string to be split into parts
	 * @param maxNumberOfChars - maximum number of characters
	 * @return  String[] String Array of split strings
	 */
	public static String[] split(String input, int maxNumberOfChars) {
		List<String> tokenList = new ArrayList<String>();
		if (isNotEmpty(input) && maxNumberOfChars > 0) {
			int start = 0;
			int end = maxNumberOfChars;
			// For "12345678" with 4: cuts [0,4), then end 8 stops the loop and the rest "5678" is
			// added below.
			for ( ;end < input.length(); end+=maxNumberOfChars) {
				tokenList.add(input.substring(start, end));
				start = end;
			}
			
			// A last chunk that is only whitespace is dropped, though whitespace inside earlier
			// chunks is kept.
			if (isNotEmpty(input.substring(start).trim())) {
				tokenList.add(input.substring(start));			
			}
		} else if (maxNumberOfChars  <= 0) {
			tokenList.add(input);
		}
		
		String[] tokenArray = new String[tokenList.size()];
		for (int i = 0; i < tokenArray.length; i++ ) {
			tokenArray[i] = tokenList.get(i);
		}
		
		return tokenArray;
	}
	
	
	public static ArrayList<String> stringToArrayList (String input, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(input, separator);
		while (tokenizer.hasMoreElements()) {
			list.add((String)tokenizer.nextElement());
		}
		return list;
	}
	
	/**
	 * <p>Get the boolean value for the passed in string token. </p> * 
	 */
	public static boolean toBoolean(String value) {
		if ((isNotEmpty(value) == true) && (value.equalsIgnoreCase("Y"))) {
			return true;
		}
		return false;
	}

	public static String toLowerCase (String string) {
		if (isEmpty(string))
			return "";
		return string.toLowerCase();
	}

	public static String toString(Integer i) {
		String str = "";
		if(i != null) {
			str = i.toString();
		}
		return str;
	}
	
	public static String toUpperCase (String string) {
		if (isEmpty(string))
			return "";
		return string.toUpperCase();
	}	
	
	public static String trim(String string) {
		if (isEmpty(string))
			return "";
		return string.trim();
	}
	
	public static String truncateString(String originalString, int maxLength) {
		
		String newString = trim(originalString);
		// Length is checked after trimming, so the result never has outer spaces; a negative
		// maxLength throws.
		if(newString.length() > maxLength) {
			newString = newString.substring(0, maxLength);
		}
		
		return newString;
	}
	
	/**
	 * <p>This method returns the position of the nth occurrence of string search in string
	 * input starting from position 0.</p>
	 * <p>The return value of this method is the position of the string search within string input
	 * , -1 if it is not found</p>
	 * 
	 * <p>An example:
	 * <pre>
	 * int returnValue = StringUtils.nthIndexOf("This is a test", " ", n);
	 * if n=1   # the answer is 4
	 * if n=2   # the answer is 7
	 * if n=3   # the answer is 9
	 * @param input 
	 * @param search 
	 * @param n Number of times the occurrence is to be found. The search starts with the first occurrence
	 * @return position of the nth occurrence or returns -1 if input or search is null or the occurrence is not found in the string.
	 */
	public static int nthIndexOf(String input, String search, int n) {
		if (input == null || search == null) {
			return -1;
		}
		// Starting at -1 makes the first search begin at 0. Each next search starts one char after
		// the last hit, so matches can overlap: the 2nd "aa" in "aaa" is at 1. n of 0 or less
		// returns -1.
		int i = -1;
		while (n-- > 0) {
			i = input.indexOf(search, i + 1);
			if (i == -1) {
				break;
			}
		}
		return i;
	}

}
