package com.cynorix.commons.data;

import java.io.Serializable;

/**
 * This class contains debug data.
 * 
 */
public final class DebugData implements Serializable {

	/** Debug data. */
	private String data = "";

	/** Debug data type. */
	private int type = 0;

	/**
	 * Instantiates a new debug data.
	 */
	@SuppressWarnings("unused")
	private DebugData() {
	}

	/**
	 * Instantiates a new debug data.
	 * 
	 * @param data
	 *            the debug data
	 * @param type
	 *            the debug data type
	 */
	public DebugData(String data, int type) {
		// Null is accepted and stored as given, so toString() may return null even though the
		// field starts as an empty string.
		this.data = data;
		this.type = type;
	}

	/**
	 * Gets the debug data.
	 * 
	 * @return the debug data
	 */
	public final String getData() {
		return data;
	}

	/**
	 * Gets the debug data type.
	 * 
	 * @return the debug data type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// Returns only the data text; the type is left out, so two instances with different types
		// can print the same.
		return data;
	}
}
