package com.ixmevik.mdg.tools;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;

/**
 * Static helpers for MDG sessions.
 */
public class MDGToolBox {

	private MDGToolBox() {
	}

	/**
	 * Measures the server time minus the client time: fetches URI_SERVERTIME (attribute TIME,
	 * ms since epoch) past the cache and compares it with the middle of the request time.
	 *
	 * @return the difference in ms, or Long.MIN_VALUE if the server time cannot be had
	 */
	public static long getDeltaTime(MDGSession session) {
		long start = System.currentTimeMillis();
		MDGObject time = MDGObject.getInstance(session, session.getConfig().getProperty("URI_SERVERTIME"),
				MDGSession.BYPASS_CACHE_REQUEST);
		long end = System.currentTimeMillis();
		try {
			return (long) Double.parseDouble(time.getRawValue(0, "TIME")) - (start + end) / 2;
		} catch (RuntimeException e) {
			return Long.MIN_VALUE;
		}
	}
}
