/*
 * Keeps cache elements in a Hashtable keyed by element key, with no eviction by size or count, and
 * updates the element count, total size and the request, hit, miss, insert and remove counters in
 * each mutating method. Expiry is checked lazily: a lookup drops an expired entry it finds, and
 * removeExpired sweeps every key. All mutators synchronize on the instance, so clearKeys can
 * re-enter the lookup and removal methods.
 */
package com.ixmevik.cache;

import java.util.Enumeration;
import java.util.Hashtable;

/***
 * A simple HashTable cache.
 * By default its size is unlimited.
 * @see Cache
 */

public class HashCache extends Cache {
	protected Hashtable hash;

	public HashCache() { hash = new Hashtable(); }

	public CacheElement newCacheElement(String key, Object item, int size, long expires) {
		return new CacheElement(key, item, size, expires);
	}

	public synchronized CacheElement insertElement(CacheElement element) {
		// An element already past its expiry is never stored; it counts as both an insert and a
		// remove so the counters stay balanced, and null is returned.
		if (element.getExpires() < System.currentTimeMillis()) {
			nrInserts++; nrRemoves++;
			return null;
		}
		CacheElement old = (CacheElement) hash.put(element.getKey(), element);
		nrInserts++;
		// Replacing a key keeps the element count and swaps the old size for the new one; e.g. old
		// size 10 and new size 4 change currentSize by -6.
		if (old != null)
			currentSize -= old.getSize();
		else
			currentElements++;
		currentSize += element.getSize();
		return old;
	}

	public synchronized CacheElement getElement(String key, boolean allowExpired) {
		CacheElement element = (CacheElement) hash.get(key);
		// The strict > means an element whose expiry equals now is still returned, matching
		// insertElement, which accepts it.
		if (allowExpired == false && element != null) {
			if (System.currentTimeMillis() > element.getExpires()) {
				hash.remove(key);
				currentElements--; currentSize -= element.getSize(); nrRemoves++;
				element = null;
			}
		}
		if (element != null)
			nrHits++;
		else
			nrMisses++;
		nrRequests++;
		return element;
	}

	public synchronized CacheElement removeElement(CacheElement element) {
		CacheElement old = (CacheElement) hash.remove(element.getKey());
		nrRemoves++;
		if (old != null) {
			currentElements--;
			currentSize -= old.getSize();
		}
		return old;
	}

	public synchronized void clear() {
		// Each dropped element counts as one remove; the table is replaced rather than emptied.
		nrRemoves += currentElements;
		hash = new Hashtable();
		currentElements = 0;
		currentSize = 0;
	}

	public synchronized void clearKeys(String keypart) {
		Enumeration enumeration = hash.keys();
		for(;enumeration.hasMoreElements();) {
			String key = (String)enumeration.nextElement();
			if(key.indexOf(keypart) >= 0) {
				// getElement drops expired elements and then returns null
				CacheElement element = getElement(key);
				if (element != null) removeElement(element);
			}
		}
	}

	public synchronized void setElementExpires(CacheElement element, long expires) {
		CacheElement old = (CacheElement) hash.get(element.getKey());
		if (old != null) old.setExpires(expires);
	}

	public synchronized void removeExpired() {
		CacheElement element = null;
		Enumeration enumeration = hash.keys();
		for(;enumeration.hasMoreElements();) {
			String key = (String)enumeration.nextElement();
			element = (CacheElement) hash.get(key);
			// Only an expiry strictly before now is swept, so the edge case of expiry equal to now
			// survives, as in insertElement.
			if (element.getExpires() < System.currentTimeMillis()) {
				hash.remove(key);
				currentElements--; currentSize -= element.getSize(); nrRemoves++;
			}
		}
	}
}
