/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectGridManager {

	private final ConcurrentHashMap<String, ClientClusterContext> contexts = new ConcurrentHashMap<String, ClientClusterContext>();

	/** Connects to the catalog endpoints ("host:port[,host:port]"); one context per endpoint list. */
	public ClientClusterContext connect(String catalogServerEndpoints, Object securityConfiguration, URL overrideObjectGridXml) throws ObjectGridException {
		// This stub ignores the security configuration and override XML, which the real client
		// applies when connecting.
		if (catalogServerEndpoints == null || catalogServerEndpoints.trim().isEmpty()) {
			throw new ObjectGridException("No catalog server endpoints given");
		}
		return contexts.computeIfAbsent(catalogServerEndpoints.trim(), k -> new ClientClusterContext());
	}

	public ObjectGrid getObjectGrid(ClientClusterContext context, String gridName) throws ObjectGridException {
		if (context == null) {
			throw new ObjectGridException("Not connected");
		}
		return context.grids.computeIfAbsent(gridName, k -> new ObjectGrid());
	}
}
