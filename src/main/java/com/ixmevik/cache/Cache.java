/*
 * Base for string-keyed caches whose elements carry a byte size and an absolute expiry in
 * milliseconds. Subclasses implement storage, lookup and removal, and they must keep the public
 * counters in step. The base class adds convenience methods that build elements through
 * newCacheElement and wrap getElement. It also works out fullness and the statistics text from
 * those counters. A limit of zero or less leaves that measure unbounded in isFull.
 */
package com.ixmevik.cache;

import java.util.Date;

/**
 * A class representing a Cache.
 */
public abstract class Cache {

	/**
	 * Sum of the sizes of the held elements in bytes; isFull compares it, along with
	 * currentElements, against the limits.
	 */
	public int currentSize;

	public int currentElements;

	public int maxSize;

	public int maxElements;

	public int nrRequests;

	public int nrHits;

	public int nrMisses;

	public int nrInserts;

	public int nrRemoves;

	public int nrForcedRemoves;

	public synchronized CacheElement getElement(String k) {
		return getElement(k, false);
	}

	public abstract CacheElement getElement(String k, boolean ignoreExpires);

	public synchronized Object getItem(String k) {
		return getItem(k, false);
	}

	/**
	 * Returns null both on a miss and when the stored item itself is null.
	 */
	public synchronized Object getItem(String k, boolean ignoreExpires) {
		CacheElement el = getElement(k, ignoreExpires);
		if (el != null)
			return el.getItem();
		return null;
	}

	public abstract CacheElement insertElement(CacheElement el);

	public void insertItem(String key, Object item, int sizeInBytes,
			Date expires) {
		// Converts the Date to epoch milliseconds; a null Date throws NullPointerException.
		insertItem(key, item, sizeInBytes, expires.getTime());
	}

	public void insertItem(String key, Object item, int sizeInBytes,
			long expires) {
		insertElement(newCacheElement(key, item, sizeInBytes, expires));
	}

	/**
	 * Example: maxElements 0, maxSize 2048 and currentSize 2048 count as full, since only the size
	 * limit applies.
	 */
	public boolean isFull() {
		return (currentElements >= maxElements) && (maxElements > 0)
				|| (currentSize >= maxSize) && (maxSize > 0);
	}

	public abstract CacheElement newCacheElement(String key, Object item,
			int sizeInBytes, long expires);

	public abstract CacheElement removeElement(CacheElement el);

	public abstract void removeExpired();

	public synchronized CacheElement removeItem(String key) {
		CacheElement e = getElement(key);
		// Takes back the request that getElement counted, so removals don't add to the hit-rate
		// denominator; the hit or miss it counted still stays.
		nrRequests--;
		if (e != null)
			removeElement(e);
		return e;
	}

	public abstract void setElementExpires(CacheElement e, long expires);

	public synchronized CacheElement setItemExpires(String key, long expires) {
		CacheElement e = getElement(key);
		nrRequests--;
		if (e != null)
			setElementExpires(e, expires);
		return e;
	}

	/**
	 * A positive maxSize under 1024 is raised to 1024, so setLimits(500, 10) stores 1024; this
	 * keeps maxSize / 1024 at least 1 in the percentage lines.
	 */
	public void setLimits(int maxSize, int maxElements) {
		if (maxSize > 0 && maxSize < 1024)
			maxSize = 1024;
		this.maxSize = maxSize;
		this.maxElements = maxElements;
	}

	public abstract void clear();

	public abstract void clearKeys(String hasKeyPart);

	public int size() {
		return currentElements;
	}

	public String statsLine() {
		StringBuffer sb = new StringBuffer();
		sb.append("size:");
		sb.append(currentSize / 1024);
		sb.append("kB");
		if (maxSize > 0) {
			// The percent is worked on whole kilobytes: 3000 bytes used of 10240 gives 2 / 10, so
			// 20%.
			sb.append("(" + (100 * (currentSize / 1024) / (maxSize / 1024))
					+ "%) ");
		} else {
			sb.append(" ");
		}
		sb.append("elements:");
		sb.append(currentElements);
		if (maxElements > 0) {
			sb.append("(" + (100 * currentElements / maxElements) + "%) ");
		} else {
			sb.append(" ");
		}
		sb.append("hits:");
		// Hit rate as a whole percent, 0 before any request to avoid dividing by zero.
		sb.append(nrRequests > 0 ? 100 * nrHits / nrRequests : 0);
		sb.append("%");
		return sb.toString();
	}

	public String statsReport() {
		StringBuffer sb = new StringBuffer();
		sb.append("Size:");
		sb.append(currentSize / 1024);
		sb.append("kByte");
		if (maxSize > 0) {
			sb.append(" (" + (100 * (currentSize / 1024) / (maxSize / 1024))
					+ "%)");
		}
		sb.append(" ");
		sb.append("Elements:");
		sb.append(currentElements);
		if (maxElements > 0) {
			sb.append(" (" + (100 * currentElements / maxElements) + "%)");
		}
		sb.append(" ");
		sb.append("Requests:");
		sb.append(nrRequests);
		sb.append(" ");
		sb.append("Hits:");
		sb.append(nrHits);
		sb.append(" (");
		sb.append(nrRequests > 0 ? 100 * nrHits / nrRequests : 0);
		sb.append("%) ");
		sb.append("Inserts:");
		sb.append(nrInserts);
		sb.append(" ");
		sb.append("Removes:");
		sb.append(nrRemoves);
		sb.append(" Forced:");
		sb.append(nrForcedRemoves);
		return sb.toString();
	}

}
