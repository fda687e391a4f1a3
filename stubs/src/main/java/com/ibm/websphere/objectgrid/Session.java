/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

import java.util.ArrayList;
import java.util.List;

/**
 * A session on a grid. Outside a transaction every change is applied at once; inside one,
 * changes are kept until commit and dropped by rollback.
 */
public class Session {

	private final ObjectGrid grid;
	private List<Runnable> pending = null;
	private boolean closed = false;

	Session(ObjectGrid grid) {
		this.grid = grid;
	}

	/**
	 * Any non-empty name makes a map here, unlike the real client, which throws for undefined
	 * maps.
	 */
	public ObjectMap getMap(String mapName) throws UndefinedMapException {
		if (mapName == null || mapName.isEmpty()) {
			throw new UndefinedMapException("Undefined map: " + mapName);
		}
		return new ObjectMap(this, grid.maps.computeIfAbsent(mapName, k -> new java.util.concurrent.ConcurrentHashMap<Object, ObjectMap.Entry>()));
	}

	public void begin() throws TransactionAlreadyActiveException, TransactionException {
		if (closed) {
			throw new TransactionException("Session is closed");
		}
		if (pending != null) {
			throw new TransactionAlreadyActiveException("A transaction is already active");
		}
		pending = new ArrayList<Runnable>();
	}

	public void commit() throws NoActiveTransactionException, TransactionException {
		if (pending == null) {
			throw new NoActiveTransactionException("No active transaction");
		}
		List<Runnable> changes = pending;
		pending = null;
		synchronized (grid) {
			for (Runnable change : changes) {
				change.run();
			}
		}
	}

	public void rollback() throws NoActiveTransactionException, TransactionException {
		if (pending == null) {
			throw new NoActiveTransactionException("No active transaction");
		}
		pending = null;
	}

	public boolean isTransactionActive() {
		return pending != null;
	}

	public void close() {
		pending = null;
		closed = true;
	}

	void apply(Runnable change) {
		if (pending != null) {
			pending.add(change);
		} else {
			synchronized (grid) {
				change.run();
			}
		}
	}
}
