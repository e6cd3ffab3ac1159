/*
 * Sort key for the expiry tree. Equal key strings compare as equal whatever their expiry, and
 * equals checks only the key. Different keys sort by earlier expiry first, with ties broken by key
 * string, so ("b", 100) comes before ("a", 200).
 */
package com.ixmevik.cache;

import com.ixmevik.log.Log;

class TreeMapCacheKey implements Comparable {
	private String key;

	private long expires;

	public TreeMapCacheKey(String key, Long expires) {
		if (Log.isAssertEnabled())
			Log.ASSERT(key != null && expires != null, "One of supplied args is null.");
		this.key = key;
		this.expires = expires.longValue();
	}

	public final int compareTo(Object o) {
		TreeMapCacheKey t = null;
		int ret = 0;
		t = (TreeMapCacheKey) o;
		ret = key.compareTo(t.key);
		if (ret == 0)
			return ret;
		if (t.expires > expires)
			return -1;
		else if (t.expires < expires)
			return 1;
		else
			return ret;
	}

	public final boolean equals(Object obj) {
		return obj != null && obj instanceof TreeMapCacheKey ? ((TreeMapCacheKey) obj).key
				.equals(key)
				: false;
	}

	public final String getKey() {
		return key;
	}

	public final String toString() {
		return "TreeMapCacheKey[" + key + ", " + expires + "]";
	}
}
