/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

import java.util.concurrent.ConcurrentHashMap;

/** One grid: its backing maps by name, shared by every session of the grid. */
public class ObjectGrid {

	final ConcurrentHashMap<String, ConcurrentHashMap<Object, ObjectMap.Entry>> maps = new ConcurrentHashMap<String, ConcurrentHashMap<Object, ObjectMap.Entry>>();

	public Session getSession() throws ObjectGridException {
		return new Session(this);
	}
}
