package com.ixmevik.cache;

import java.util.Hashtable;
import java.util.Vector;

/***
 * Cache implementation which stores every Element as CacheElement in the hash table.
 * Every new Element is inserted at the right place in the Vector according to its expire Date,
 * so the earliest expire date is at the end of the Vector. Expired elements are therefore
 * removed by scanning from the end of the Vector.
 * @see Cache
 */

public class SortedCache extends Cache {
	protected Hashtable hash;
	/**
	 * Sorted by expiry in descending order: the latest is at index 0 and the soonest at the end.
	 */
	protected Vector expiries;

	public SortedCache() {
		hash = new Hashtable();
		expiries = new Vector();
	}

	public CacheElement newCacheElement(String key, Object item, int size, long expires) {
		return new CacheElement(key, item, size, expires);
	}

	public synchronized CacheElement getElement(String key) {
		return getElement(key, false);
	}

	public synchronized CacheElement getElement(String key, boolean allowExpired) {
		// Every lookup first purges all expired elements, not only the one requested.
		if (!allowExpired) { removeExpired(); }
		CacheElement element = (CacheElement) hash.get(key);
		if (element != null)
			nrHits++;
		else
			nrMisses++;
		nrRequests++;
		return element;
	}

	public synchronized CacheElement insertElement(CacheElement element) {
		CacheElement old = null;
		if (maxSize == 0 || maxElements == 0) return null;
		long expires = element.getExpires();
		if (expires < System.currentTimeMillis()) {
			nrInserts++; nrRemoves++;
			return null;
		}
		// Purging expired elements first lets them free room before live elements are evicted.
		removeExpired();
		old = (CacheElement) hash.get(element.getKey());
		if (old != null) removeElement(old);
		// Evicts from the end, so the element expiring soonest goes first. Fullness is checked
		// before adding, so the new element may overshoot maxSize. Example: maxSize 2048,
		// currentSize 2000, new size 1000 gives 3000.
		while (isFull()) { removeLastElement(); nrForcedRemoves++; }
		hash.put(element.getKey(), element);

		// Insert in correct order in the vector using binary search
		int low = 0;
		int high = expiries.size() - 1;
		int mid = high / 2;
		long midexpires;
		CacheElement midElement;
		// Binary search over descending order, so larger expiries go left. Example: with
		// [30,20,10], inserting 15 ends at low 2 and gives [30,20,15,10]. An equal expiry is
		// inserted in front of the match.
		while (high >= low) {
			mid = low + ((high - low) / 2);
			midElement = ((CacheElement)expiries.elementAt(mid));
			midexpires = midElement.getExpires();
			if (midexpires < expires)
				high = mid - 1;
			else if (midexpires > expires)
				low = mid + 1;
			else {
				low = mid;
				break;
			}
		}
		expiries.insertElementAt(element, low);
		currentElements++;
		currentSize += element.getSize();
		nrInserts++;
		return old;
	}

	/***
	 * Remove an element by reference.
	 */
	public final synchronized CacheElement removeElement(CacheElement element) {
		// CacheElement does not override equals, so this finds the same instance by a linear scan.
		int index = expiries.indexOf(element);
		if (index >= 0) {
			removeElement(index);
			return element;
		}
		else
			return null;
	}

	/***
	 * Removes expired Elements.
	 * Since we expect expires at the end of the vector,
	 * we can poll several times to remove expired Elements instead of relooping through the vector.
	 */
	public final synchronized void removeExpired() {
		long now = System.currentTimeMillis();
		while(expiries.size() > 0) {
			// Elements expiring exactly now are removed too.
			if (((CacheElement)expiries.lastElement()).getExpires() <= now)
				removeLastElement();
			else
				break;
		}
	}

	/***
	 * Helper method. Takes care of every house keeping necessary.
	 * MUST be called from a MUTEX, if necessary.
	 * We remove first from the vector by index.
	 */
	protected final void removeElement(int index) {
		CacheElement element = (CacheElement) expiries.elementAt(index);
		currentSize -= element.getSize();
		currentElements--;
		nrRemoves++;
		// Remove from vector and hash
		expiries.removeElementAt(index);
		hash.remove(element.getKey());
	}

	/***
	 * @see SortedCache#removeElement(int)
	 */
	protected final void removeLastElement() {
		// The vector must not be empty. Callers check its size or isFull first.
		removeElement(expiries.size() - 1);
	}

	/***
	 * Clear all.
	 */
	public final synchronized void clear() {
		expiries = new Vector();
		hash = new Hashtable();
		nrRemoves += currentElements;
		currentSize = 0; currentElements = 0;
	}

	/***
	 * Special Method to remove all Elements whose key contains the keypart.
	 * Since the data structure is using an hashtable and a vector, we must loop through the vector.
	 */
	public final synchronized void clearKeys(String keypart) {
		CacheElement element = null;
		int i = 0;
		while (i < expiries.size()) {
			element = (CacheElement) expiries.elementAt(i);
			String key = element.getKey();
			// i is not advanced after a removal, because the next element shifts down into index
			// i.
			if (key.indexOf(keypart) >= 0) { removeElement(element); }
			else { i++; }
		}
	}

	/***
	 * Reinsert to correct position.
	 * Necessary since elements are sorted in after the expires time.
	 */
	public synchronized void setElementExpires(CacheElement element, long expires) {
		CacheElement old = removeElement(element);
		// Undoes the insert and the removal these two calls count. If the new expiry is already
		// past, insertElement drops the element.
		if (old != null) { old.setExpires(expires); insertElement(old); nrInserts--; nrRemoves--; }
	}
}
