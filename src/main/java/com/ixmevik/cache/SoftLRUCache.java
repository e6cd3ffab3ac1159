package com.ixmevik.cache;

import java.util.Iterator;

/***
 * LRU cache whose elements are held by Soft- or WeakReferences.
 *
 * @see Cache
 * @see SoftHashMap
 */
public class SoftLRUCache extends Cache {
	protected SoftHashMap hash;
	protected CacheElementList list;

	/** Use SoftReferences for value (not key!). */
	public final static int REF_SOFT_VALUE = 0;
	/** Use WeakReferences for value (not key!). */
	public final static int REF_WEAK_VALUE = 1;

	public SoftLRUCache() {
		// A hard capacity of 0 means the map keeps no strong references of its own to the
		// elements.
		hash = new SoftHashMap(0, REF_SOFT_VALUE); // No hard references, so we don't need the hard to be > 0
		list = new CacheElementList(this);
	}

	/**
	 * Replaces both the map and the list, so all stored elements are dropped. The counters are
	 * left unchanged.
	 */
	public final void setReferenceType(int refType) {
		hash = new SoftHashMap(0, refType);
		list = new CacheElementList(this);
	}

	public CacheElement newCacheElement(String key, Object item, int size, long expires) {
		return new LinkedCacheElement(key, item, size, expires);
	}

	public synchronized CacheElement insertElement(CacheElement element) {
		// Nothing is stored while either limit is exactly 0, and both limits start at 0.
		if (maxSize == 0 || maxElements == 0) return null;
		if (element.getExpires() < System.currentTimeMillis()) {
			nrInserts++; nrRemoves++;
			return null;
		}
		// put returns the old element only while it has not been collected. A null old means the
		// list is left alone.
		LinkedCacheElement old = (LinkedCacheElement) hash.put(element.getKey(), element);
		nrInserts++;
		if (old != null) list.removeElement(old);
		CacheElement forcedOldElement = list.appendElement((LinkedCacheElement)element);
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
		// An element that has been collected reads as null here and is counted as a miss.
		LinkedCacheElement element = (LinkedCacheElement) hash.get(key);
		if (allowExpired == false && element != null) {
			if (System.currentTimeMillis() > element.getExpires()) {
				hash.remove(key);
				list.removeElement(element);
				element = null;
			}
		}
		if (element != null) {
			nrHits++;
			list.removeElement(element);
			CacheElement forcedOldElement = list.appendElement(element);
			if (forcedOldElement != null) hash.remove(forcedOldElement.getKey());
			nrRemoves--;
		}
		else {
			nrMisses++;
		}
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
		Iterator it = hash.keySet().iterator();
		while(it.hasNext()) {
			String key = (String)it.next();
			// getElement drops an expired or collected match and returns null, so only live matches
			// reach removeElement.
			if(key.indexOf(keypart) >= 0) {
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
		Iterator it = hash.keySet().iterator();
    	while(it.hasNext()) {
            String key = (String)it.next();
            element = (CacheElement) hash.get(key);
    		// The value may have been collected since the keys were copied; get then returns null.
    		if (element != null && element.getExpires() < System.currentTimeMillis()) {
    			hash.remove(key);
        		list.removeElement((LinkedCacheElement)element);
    		}
    	}
    }

	/**
	 * Counts from the map, which first drops collected entries, rather than from currentElements.
	 */
	public int size() { return hash.size(); }

}
