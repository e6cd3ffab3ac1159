package com.ixmevik.util;

/**
 * A job run by a Scheduler at its time or by a NonBlockingFactory on a worker thread.
 *
 * @see Scheduler
 * @see NonBlockingFactory
 */
public interface Producer {
    /**
     * Does the work of the job. A job that must run again adds itself to its scheduler anew.
     */
    void produce();
}
