/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

public class ObjectGridException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectGridException(String message) {
		super(message);
	}
}
