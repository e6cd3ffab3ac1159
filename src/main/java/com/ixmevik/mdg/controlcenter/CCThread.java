package com.ixmevik.mdg.controlcenter;

import com.ixmevik.log.Log;
import com.ixmevik.util.MutableInteger;

/**
 * A CCThread is a simple Threadable encapsulation that is used by the 
 * <code>MDGControlCenter</code> to support dynamic refreshing of certain
 * GUI-widgets.
 *
 */
public class CCThread extends Thread {

    /* threadable to notify */
    private CCThreadable threadable;
    /* state: 0 = running, 2 = dead */
    private MutableInteger state = new MutableInteger(0);
    /* sleep time */
    private long sleep = Long.MAX_VALUE;

    /**
     * Create a new CCThread. "sleep" arg is specified in 
     * milliseconds.
     *
     */
    public CCThread(CCThreadable t, long millis) {
	super();
	threadable = t;
	sleep = millis;
    }

    /**
     * Sets the sleep interval and wakes up the waiting thread.
     */
    public void setSleep(long millis) {
	sleep = millis;
	// notify() requires holding the monitor of state. It wakes the run loop early, so the new
	// interval applies from the next wait rather than after the old one runs out.
	synchronized(state) {
	    try {
		state.notify();
	    } catch(Exception e) {
		if(Log.isWarnEnabled()) {
		    Log.warn("Could not notify state: CCThread "+hashCode(), e);
		}
	    }
	}
    }// +++

    /**
     * Returns the actual sleep-time.
     */
    public long getSleep() {
	return sleep;
    }// +++

    /**
     * Basic Thread-implementation. Waits until <code>sleep</code> 
     * milliseconds have elapsed and invokes <code>threadCall()</code>
     * on the threadable.
     */
    public void run() {
	while(true) {
	    //check if state has changed to DEAD: if so, kill me
	    synchronized(state) {
		if(state.getValue() == 2) {
		    if(Log.isInfoEnabled()) {
			Log.info("Destroying CCThread "+hashCode());
		    }
		    break;
		}
	    }

	    //wait and refresh until the state changes
	    try {
		synchronized(state) {
		    // threadCall runs while the state monitor is held, so setSleep and destroy block until
		    // it returns. After destroy wakes the wait, threadCall still runs once more before
		    // this condition ends the loop.
		    while(state.getValue() == 0) {
			// Returns after sleep ms or on notify; per Object.wait, 0 waits until notified and a
			// negative value throws.
			state.wait(sleep);
			threadable.threadCall(this);
		    }
		}
	    } catch(InterruptedException ie) {
		// An interrupt does not end the thread: the outer loop re-checks state and resumes
		// waiting.
		if(Log.isWarnEnabled()) {
		    Log.warn("Caught InterruptedException in "+this, ie);
		}
	    }
	}//while
    }// +++
    
    /**
     * Destroys this thread. Afterwards, this instance should 
     * be disposed.
     */
    public void destroy() {
	// Setting state to 2 under the lock and notifying ends both loops in run.
	synchronized(state) {
	    //make sure, run loops
	    state.setValue(2);
	    
	    //let it recognize changed state
	    try {
		state.notify();
	    } catch(Exception e) {
		if(Log.isWarnEnabled()) {
		    Log.warn("Could not immediately destroy me: "+this, e);
		}
	    }
	}
    }
    
    public String toString() {
	return "CCThread@"+hashCode();
    }

}// CCThread
