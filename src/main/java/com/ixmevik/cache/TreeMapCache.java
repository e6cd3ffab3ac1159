/*
 * Holds each element twice: elementsByKey for lookup by key string, and elementsByExpiry, a
 * TreeMap under TreeMapCacheKey whose first key is the element expiring earliest. Lookups drop
 * expired elements on access. removeExpired sweeps expired elements from the front of the tree,
 * and inserts evict from that same front while the cache is full. Both maps and the inherited
 * counters must change together, and the public mutators are synchronized on the cache.
 */
package com.ixmevik.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * A cache that uses expires and the size of elements to automatically release
 * elements. There are currently constraints on how long the cache elements stay
 * valid, and how large the cache can be.
 */
public class TreeMapCache extends com.ixmevik.cache.Cache {

	private HashMap elementsByKey;

	private TreeMap elementsByExpiry;

	public TreeMapCache() {
		elementsByExpiry = new TreeMap();
		elementsByKey = new HashMap();
	}

	public final synchronized void clear() {
		elementsByExpiry = new TreeMap();
		elementsByKey = new HashMap();
		nrRemoves += currentElements;
		currentSize = 0;
		currentElements = 0;
	}

	/**
	 * Matches keys by substring and removes through the iterator, so the tree can change while it
	 * is being walked.
	 */
	public final synchronized void clearKeys(String hasKeyPart) {
		Set ks = elementsByExpiry.keySet();
		Iterator it = ks.iterator();
		while (it.hasNext()) {
			TreeMapCacheKey k = (TreeMapCacheKey) it.next();
			if (k.getKey().indexOf(hasKeyPart) > -1) {
				CacheElement e = (CacheElement) elementsByExpiry.get(k);
				it.remove();
				elementsByKey.remove(k.getKey());
				currentElements--;
				currentSize -= e.getSize();
			}
		}
	}

	public CacheElement getElement(String k) {
		return getElement(k, false);
	}

	/**
	 * The expiry test is strict: an element whose expiry equals the current millisecond is still
	 * returned, while an expired one is removed and counted as a miss.
	 */
	public synchronized CacheElement getElement(String k, boolean ignoreExpires) {
		CacheElement el = (CacheElement) elementsByKey.get(k);
		if (el != null && !ignoreExpires)
			if (el.getExpires() < System.currentTimeMillis()) {
				removeElement(el);
				el = null;
			}
		if (el != null)
			nrHits++;
		else
			nrMisses++;
		nrRequests++;
		return el;
	}

	public synchronized CacheElement insertElement(CacheElement el) {
		// A limit of exactly zero disables inserting, while a negative limit counts as unbounded
		// in isFull.
		if (maxSize == 0 || maxElements == 0)
			return null;

		long elExpires = el.getExpires();
		if (elExpires < System.currentTimeMillis()) {
			// Don't add if expires already passed
			nrInserts++;
			nrRemoves++;
			return null;
		}

		// A replaced element leaves both maps first, since its old expiry may sort it elsewhere.
		CacheElement old = (CacheElement) elementsByKey.get(el.getKey());
		if (old != null)
			removeElement(old);

		// Fullness is checked before the new element goes in: with maxElements 2 and two held, the
		// earliest-expiring element is evicted, then the insert brings the count back to 2.
		while (isFull()) {
			removeOldestElement();
			nrForcedRemoves++;
		}

		nrInserts++;

		elementsByExpiry.put(new TreeMapCacheKey(el.getKey(), new Long(
				elExpires)), el);

		elementsByKey.put(el.getKey(), el);

		// A replaced element has left both maps above, so the totals always grow.
		currentSize += el.getSize();
		currentElements++;
		return old;
	}

	public CacheElement newCacheElement(String key, Object item,
			int sizeInBytes, long expires) {
		return new CacheElement(key, item, sizeInBytes, expires);
	}

	/**
	 * The tree entry is found by key and the element's current expiry, so the expiry must not
	 * change while the element is stored.
	 */
	public final synchronized CacheElement removeElement(CacheElement el) {
		CacheElement elo = (CacheElement) elementsByExpiry.remove(new TreeMapCacheKey(
				el.getKey(), new Long(el.getExpires())));
		if (elo != null) {
			currentElements--;
			currentSize -= el.getSize();
			return (CacheElement) elementsByKey.remove(el.getKey());
		}
		return null;
	}

	public final synchronized void removeExpired() {
		CacheElement oldest;
		TreeMapCacheKey k;
		long now;

		if (elementsByExpiry.isEmpty())
			return;

		now = System.currentTimeMillis();
		while (!elementsByExpiry.isEmpty()) {
			k = (TreeMapCacheKey) elementsByExpiry.firstKey();
			oldest = (CacheElement) elementsByExpiry.get(k);
			if (oldest.getExpires() > now)
				break;
			elementsByKey.remove(k.getKey());
			elementsByExpiry.remove(k);
			currentElements--;
			currentSize -= oldest.getSize();
		}
	}

	private final CacheElement removeOldestElement() {
		CacheElement oldest = null;
		TreeMapCacheKey k = null;
		if (elementsByExpiry.isEmpty())
			return null;
		k = (TreeMapCacheKey) elementsByExpiry.firstKey();
		oldest = (CacheElement) elementsByKey.remove(k.getKey());
		currentElements--;
		currentSize -= oldest.getSize();
		return (CacheElement) elementsByExpiry.remove(k);
	}

	/**
	 * Removes the element, changes its expiry and reinserts it so its tree position matches the
	 * new expiry; nrInserts-- undoes the insert that insertElement counts. A new expiry that has
	 * already passed drops the element.
	 */
	public final synchronized void setElementExpires(CacheElement e,
			long expires) {
		e = removeElement(e);
		if (e != null) {
			e.setExpires(expires);
			insertElement(e);
			nrInserts--;
			nrRemoves--;
		}

	}

}
