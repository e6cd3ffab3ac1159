package com.ixmevik.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/***
 * We define our own subclass of SoftReference which contains not only the value but also the key to make it easier to find the entry in the HashMap after it's been garbage collected.
 */
public class SoftValue extends SoftReference {
	protected final Object key;
	
	/**
	 * value is referenced softly. The key is held strongly, so the map entry can
	 * still be found after value is collected.
	 */
	public SoftValue(Object value, Object key,  ReferenceQueue q) {
		super(value, q);
		this.key = key;
	}
	
	public String toString() {
		// super.get() gives null once the value has been collected.
		return "[["+key+":"+super.get()+"]]";
	}
}
