package com.cynorix.commons.util;

/**
 * Common Utility methods for JSP
 */
public class JspUtils {
	private static final DeltaLogger logger = new DeltaLogger(JspUtils.class.getName());

	/**
	 * One shared logger for all callers, created when the class loads.
	 */
	public static DeltaLogger getLogger() {
		return logger;
	}

}
