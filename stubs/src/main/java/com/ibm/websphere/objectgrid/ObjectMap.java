/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

import java.util.concurrent.ConcurrentHashMap;

/** A session's view of a backing map. Entries expire after the time to live (seconds) set here. */
public class ObjectMap {

	static final class Entry {
		final Object value;
		final long expiresAt;

		Entry(Object value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}

		boolean isExpired() {
			return expiresAt > 0 && System.currentTimeMillis() >= expiresAt;
		}
	}

	private final Session session;
	private final ConcurrentHashMap<Object, Entry> entries;
	private int timeToLive = 0;

	ObjectMap(Session session, ConcurrentHashMap<Object, Entry> entries) {
		this.session = session;
		this.entries = entries;
	}

	/** Sets the time to live, in seconds, of the entries written through this map; 0 is none. */
	public int setTimeToLive(int seconds) {
		int previous = timeToLive;
		timeToLive = seconds;
		return previous;
	}

	public Object get(Object key) throws ObjectGridException {
		Entry entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.isExpired()) {
			entries.remove(key, entry);
			return null;
		}
		return entry.value;
	}

	public Object getForUpdate(Object key) throws ObjectGridException {
		return get(key);
	}

	public void insert(Object key, Object value) throws ObjectGridException {
		if (get(key) != null) {
			throw new ObjectGridException("Duplicate key: " + key);
		}
		put(key, value);
	}

	public void put(Object key, Object value) throws ObjectGridException {
		final Entry entry = newEntry(value);
		session.apply(() -> entries.put(key, entry));
	}

	public void update(Object key, Object value) throws ObjectGridException {
		if (get(key) == null) {
			throw new ObjectGridException("Key not found: " + key);
		}
		put(key, value);
	}

	public boolean remove(Object key) throws ObjectGridException {
		boolean present = get(key) != null;
		session.apply(() -> entries.remove(key));
		return present;
	}

	private Entry newEntry(Object value) {
		return new Entry(value, timeToLive > 0 ? System.currentTimeMillis() + timeToLive * 1000L : 0);
	}
}
