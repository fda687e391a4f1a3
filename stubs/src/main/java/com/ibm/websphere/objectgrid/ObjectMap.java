/*
 * Stand-in for the WebSphere eXtreme Scale client (com.ibm.websphere.objectgrid), which no
 * registry serves: a small in-memory grid in this process.
 */
package com.ibm.websphere.objectgrid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session's view of a backing map. Entries expire after the time to live (seconds) set here.
 * Like a remote grid, the map keeps serialized copies: a value read is never the object written.
 */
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
		return copy(entry.value);
	}

	/**
	 * This stub only reads. The real client also takes an update lock on the key under pessimistic
	 * locking.
	 */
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

	private static Object copy(Object value) throws ObjectGridException {
		if (value == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(value);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (NotSerializableException e) {
			throw new ObjectGridException("Value is not serializable: " + e.getMessage());
		} catch (IOException | ClassNotFoundException e) {
			throw new ObjectGridException("Value cannot be copied: " + e);
		}
	}

	private Entry newEntry(Object value) throws ObjectGridException {
		return new Entry(copy(value), timeToLive > 0 ? System.currentTimeMillis() + timeToLive * 1000L : 0);
	}
}
