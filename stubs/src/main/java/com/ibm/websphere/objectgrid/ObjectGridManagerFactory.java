/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

public class ObjectGridManagerFactory {

	private static final ObjectGridManager MANAGER = new ObjectGridManager();

	public static ObjectGridManager getObjectGridManager() {
		return MANAGER;
	}
}
