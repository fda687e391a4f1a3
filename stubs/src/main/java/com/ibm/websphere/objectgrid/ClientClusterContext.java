/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

import java.util.concurrent.ConcurrentHashMap;

/** A connection to the catalog endpoints; it holds the grids by name. */
public class ClientClusterContext {

	final ConcurrentHashMap<String, ObjectGrid> grids = new ConcurrentHashMap<String, ObjectGrid>();
}
