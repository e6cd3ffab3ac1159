package com.ixmevik.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A class representing a SoftHashMap
 * 
 * For documentation of each method see Map class in java.util package.
 */
public class SoftHashMap extends AbstractMap {

	/** The internal HashMap that will hold the SoftReference. */
	private final Map map = new HashMap();

	/** The number of "hard" references to hold internally. */
	private final int hardCacheSize;

	/** The FIFO list of hard references, order of last access. */
	private final LinkedList hardCache = new LinkedList();

	/** Reference queue for cleared SoftReference objects. */
	private final ReferenceQueue queue = new ReferenceQueue();

	/**
	 * Entries dropped after the collector cleared their value and queued the reference.
	 */
	private int removes = 0;

	/**
	 * Values pushed off the end of the hard list.
	 */
	private int hardRemoves = 0;

	// Reference types
	public final static int REF_SOFT_VALUE = 0;

	public final static int REF_WEAK_VALUE = 1;

	/**
	 * Always REF_SOFT_VALUE or REF_WEAK_VALUE, because the constructor maps any other value to
	 * soft. The switches' fallback null is therefore not reached.
	 */
	private int referenceType;

	public SoftHashMap(int refType) {
		this(0, refType);
	}

	public SoftHashMap(int hardCacheSize, int refType) {
		this.hardCacheSize = hardCacheSize;
		if (refType != REF_SOFT_VALUE && refType != REF_WEAK_VALUE)
			referenceType = REF_SOFT_VALUE;
		else
			referenceType = refType;
	}

	private final Reference getReference(Object key) {
		switch (referenceType) {
		case REF_SOFT_VALUE:
			return (SoftReference) (map.get(key));
		case REF_WEAK_VALUE:
			return (WeakReference) (map.get(key));
		}
		return null;
	}

	/**
	 * We define our own subclass of SoftReference which contains not only the
	 * value but also the key to make it easier to find the entry in the HashMap
	 * after it's been garbage collected.
	 */
	private class SoftValue extends SoftReference {

		/**
		 * The key is kept in the reference so the map entry can still be found after the value has
		 * been cleared.
		 */
		private final Object key;

		private SoftValue(Object value, Object key, ReferenceQueue queue) {
			super(value, queue);
			this.key = key;
		}

	}

	private class WeakValue extends WeakReference {

		private final Object key;

		private WeakValue(Object value, Object key, ReferenceQueue queue) {
			super(value, queue);
			this.key = key;
		}

	}

	/**
	 * Here we go through the ReferenceQueue and remove garbage collected
	 * SoftValue objects from the HashMap by looking them up using the
	 * SoftValue.key data member.
	 */
	private final void processQueue() {
		Reference ref;
		// poll does not block. The loop ends once no cleared references are waiting.
		while ((ref = queue.poll()) != null) {
			switch (referenceType) {
			case REF_SOFT_VALUE:
				map.remove(((SoftValue) ref).key);
				break;
			case REF_WEAK_VALUE:
				map.remove(((WeakValue) ref).key);
				break;
			}
			removes++;
		}
	}

	private final Reference newReference(Object value, Object key,
			ReferenceQueue queue) {
		switch (referenceType) {
		case REF_SOFT_VALUE:
			return new SoftValue(value, key, queue);
		case REF_WEAK_VALUE:
			return new WeakValue(value, key, queue);
		}
		return null;
	}

	/**
	 * Here we put the key, value pair into the HashMap using a SoftValue
	 * object.
	 */
	public final Object put(Object key, Object value) {

		processQueue(); // throw out garbage collected values first

		// The result is the previous reference. Its value is read below and may already be null if
		// it was cleared.
		Object ret = map.put(key, newReference(value, key, queue));

		if (hardCacheSize > 0) {
			// Strong references, most recent first, keep the last hardCacheSize put or read values
			// from being collected. The same value can take several slots.
			hardCache.addFirst(value);
			if (hardCache.size() > hardCacheSize) {
				// drop off oldest element, causes element to become SoftValue
				// without any hard reference
				hardCache.removeLast();
				hardRemoves++;
			}
		}

		if (ret != null) {
			switch (referenceType) {
			case REF_SOFT_VALUE:
				ret = ((SoftValue) ret).get();
				break;
			case REF_WEAK_VALUE:
				ret = ((WeakValue) ret).get();
				break;
			}
		}
		return ret;
	}

	public final int getRemoves() {
		return removes;
	}

	public final int getHardRemoves() {
		return hardRemoves;
	}

	public final Object get(Object key) {
		Object ret = null;
		if (((ret = getReference(key)) != null)) {
			ret = ((Reference) ret).get();
			if (ret == null) {
				// An entry whose value was cleared is dropped on read. It is not counted in
				// removes.
				map.remove(key);
			} else if (hardCacheSize > 0) {
				// add to hard cache to keep it hard reachable for a while
				hardCache.addFirst(ret);
				if (hardCache.size() > hardCacheSize) {
					// drop off oldest element, causes element to become
					// SoftValue without any hard reference
					hardCache.removeLast();
					hardRemoves++;
				}
			}
		}
		return ret;
	}

	/**
	 * Here we get the SoftValue from the HashMap, look up the hard reference
	 * using SoftValue.get() and return it.
	 */
	public final Object remove(Object key) {
		processQueue(); // throw out garbage collected values first
		Reference ret = null;
		switch (referenceType) {
		case REF_SOFT_VALUE:
			ret = (SoftValue) map.remove(key);
			break;
		case REF_WEAK_VALUE:
			ret = (WeakValue) map.remove(key);
			break;
		}
		// Null means either the key was absent or its value had already been cleared.
		return ret != null ? ret.get() : null;
	}

	/**
	 * The hard list is emptied first so that no strong references remain to values that are being
	 * dropped.
	 */
	public final void clear() {
		if (hardCacheSize > 0)
			hardCache.clear();
		processQueue();
		map.clear();
	}

	/**
	 * Cleared references that are not yet queued are still counted.
	 */
	public final int size() {
		processQueue();
		return map.size();
	}

	public final Set entrySet() {
		processQueue(); // throw out garbage collected values first

		// The internal map holds references, so each entry is copied with the referenced value;
		// entries whose value has been cleared are left out. The copy lets callers remove from the
		// map while they walk it.
		Set entries = new HashSet();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = ((Reference) entry.getValue()).get();
			if (value != null)
				entries.add(new AbstractMap.SimpleEntry(entry.getKey(), value));
		}
		return entries;

	}

	public final String toString() {
		processQueue(); // throw out garbage collected values first
		Iterator it = map.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		Object key;
		while (it.hasNext()) {
			key = it.next();
			sb.append(key.toString() + ":" + map.get(key).toString() + ";");
		}
		String res = sb.toString();
		if (res.length() > 2)
			res = res.substring(0, res.length() - 1);
		return " { " + res + " } ";
	}

	/**
	 * Returns the oldest value in the hard list, or null when the list is empty.
	 */
	public final Object getLastValue() {
		if (hardCache.size() > 0) {
			return hardCache.getLast();
		}
		return null;
	}

	/**
	 * Returns the most recently put or read value, or null when the list is empty.
	 */
	public final Object getFirstValue() {
		if (hardCache.size() > 0) {
			return hardCache.getFirst();
		}
		return null;
	}

	/**
	 * Returns the nth most recent value, or null when n is past the end. A negative n makes
	 * LinkedList.get throw.
	 */
	public final Object getValue(int n) {
		if (hardCache.size() > n) {
			return hardCache.get(n);
		}
		return null;
	}

}
