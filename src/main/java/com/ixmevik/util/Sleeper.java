package com.ixmevik.util;

import com.ixmevik.log.Log;

/** 
 * The <b>Sleeper</b> class implements a sleep function which 
 * protects the caller from interrupts on the sleeping thread. 
 * The function tries to sleep until the timewindow is expired.
 */
 
public class Sleeper {
	/** 
	 * Sleep for millisecs milliseconds. 
	 */
	public static void sleep(long millisecs) {
		long then = System.currentTimeMillis(); 
		long remaining = millisecs;
		// An interrupt does not end the wait: remaining is recomputed from the start time, so the
		// total wait stays millisecs and the interrupt is only logged.
		while (System.currentTimeMillis() - then < millisecs) 
			try {
				Thread.currentThread().sleep(remaining);
			}
			catch (InterruptedException ie) {
				if (Log.isInfoEnabled())
					Log.info("Sleeper: sleeping thread was interrupted with " + ie);
				remaining = millisecs - (System.currentTimeMillis() - then);
			}
	}
}
