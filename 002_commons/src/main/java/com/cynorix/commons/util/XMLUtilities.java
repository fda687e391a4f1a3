package com.cynorix.commons.util;

import com.cynorix.commons.util.string.StringHelper;

/**
 * XML and HTML helpers for text written raw into generated markup.
 */
public class XMLUtilities {

	/**
	 * Only static helpers; the private constructor keeps the class from being instantiated.
	 */
	private XMLUtilities() {
	}

	/**
	 * Escapes the markup characters of the text with entity references, so it can be written raw
	 * into XML or HTML. A null text passes through as null.
	 */
	public static String useValidEntityReferencesAndHTML(String text) {
		return text == null ? null : StringHelper.decodeIntoXml(text);
	}
}
