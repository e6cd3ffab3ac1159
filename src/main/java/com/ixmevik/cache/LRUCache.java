/*
 * Least-recently-used cache that pairs a Hashtable for key lookup with a CacheElementList holding
 * elements in use order. Each insert or successful lookup takes the element out of the list and
 * appends it at the end. When appendElement hands back a displaced element, that element is also
 * removed from the hashtable, keeping the two structures in step. Elements must be
 * LinkedCacheElement instances, which newCacheElement produces.
 */
package com.ixmevik.cache;

import java.util.Enumeration;
import java.util.Hashtable;

/***
 * Cache with LRU algorithm.
 * An hashtable for the cache elements with fast access 
 * and a CacheElementList keeping track of order and size.
 * @see Cache
 */

public class LRUCache extends Cache {
	protected Hashtable hash;
	protected CacheElementList list;

	public LRUCache() {
		hash = new Hashtable();
		list = new CacheElementList(this);
	}

	public CacheElement newCacheElement(String key, Object item, int size, long expires) {
		return new LinkedCacheElement(key, item, size, expires);
	}

	public synchronized CacheElement insertElement(CacheElement element) {
		// A zero size or element limit disables storage entirely, and such inserts are not
		// counted.
		if (maxSize == 0 || maxElements == 0) return null;
		if (element.getExpires() < System.currentTimeMillis()) {
			nrInserts++; nrRemoves++;
			return null;
		}
		LinkedCacheElement old = (LinkedCacheElement) hash.put(element.getKey(), element);
		nrInserts++;
		// The replaced element must leave the list before the new one is appended, or the list
		// would hold both.
		if (old != null) list.removeElement(old);
		CacheElement forcedOldElement = list.appendElement((LinkedCacheElement)element);
		// An element pushed out by the append is dropped from the hashtable too and counted as a
		// forced remove.
		if (forcedOldElement != null) {
			hash.remove(forcedOldElement.getKey());
			nrForcedRemoves++;
		}
		return old;
	}

	public synchronized CacheElement getElement(String key) {
		return getElement(key, false);
	}

	public synchronized CacheElement getElement(String key, boolean allowExpired) {
		LinkedCacheElement element = (LinkedCacheElement) hash.get(key);
		if (allowExpired == false && element != null) {
			// An expired entry is removed through removeElement so both structures lose it, and
			// the lookup counts as a miss.
			if (System.currentTimeMillis() > element.getExpires()) {
				removeElement(element);
				element = null;
			}
		}
		if (element != null) {
			nrHits++;
			// A hit moves to the end of the list, marking it most recently used.
			list.removeElement(element);
			CacheElement forcedOldElement = list.appendElement(element);
			if (forcedOldElement != null) hash.remove(forcedOldElement.getKey());
			nrRemoves--;
		}
		else
			nrMisses++;
		nrRequests++;
		return element;
	}

	public synchronized CacheElement removeElement(CacheElement element) {
		CacheElement removedElement = (CacheElement) hash.remove(element.getKey());
		if (removedElement != null) list.removeElement((LinkedCacheElement)removedElement);
		return removedElement;
	}

	public synchronized void clear() {
		hash.clear();
		list.clear();
	}

	public synchronized void clearKeys(String keypart) {
		Enumeration enumeration = hash.keys();
		for(;enumeration.hasMoreElements();) {
			String key = (String)enumeration.nextElement();
			// keypart may occur anywhere in the key, e.g. "user" matches "a.user.1".
			if(key.indexOf(keypart) >= 0)
				if (getElement(key) != null) removeElement(getElement(key));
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
			if (element.getExpires() < System.currentTimeMillis()) {
				hash.remove(key);
				// The element is unlinked from the list as well as the hashtable so both hold the
				// same entries.
				list.removeElement((LinkedCacheElement)element);
			}
		}
	}

	// Sizes of the hashtable and the list.
	protected final String getRealStats() {
		return "Hashtable size: " + hash.size() + " List length " + list.getRealLength();
	}
}
