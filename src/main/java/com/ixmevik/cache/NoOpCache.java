/*
 * Implements every cache operation as a no-op: nothing is stored, lookups, inserts and removals
 * return null, and newCacheElement returns null rather than an element.
 */
package com.ixmevik.cache;

/***
 * No cache at all, stores nothing.
 * @see Cache
 */

public class NoOpCache extends Cache {
  public final CacheElement newCacheElement(String key, Object item, int size, long expires) { return null; }
  public final synchronized CacheElement insertElement(CacheElement element) { return null; }
  public final synchronized CacheElement getElement(String key, boolean allowExpired) { return null; }
  public final CacheElement removeElement(CacheElement element) { return null; }
  public final void clear() {}
  public final void clearKeys(String key) {}
  public final void setElementExpires(CacheElement element, long expires) {}
  public final void removeExpired() {}
}
