package com.ixmevik.util;

import com.ixmevik.log.Log;

import java.util.Vector;

/**
 * Runs producers on a pool of worker threads without ever blocking the caller. A producer is
 * handed to an idle worker, or to a new one while fewer than the maximum are alive; if all are
 * busy it is refused with BUSY. Up to keepAlive idle workers wait for the next producer, the
 * others end when their producer is done. Workers are daemon threads named after the factory.
 */
public class NonBlockingFactory {
    /** The producer was handed to a worker. */
    public static final int OK = 0;
    /** All workers are busy and the maximum is reached; the producer may be tried again later. */
    public static final int BUSY = 1;

    private static final String[] STATE_NAMES = { "OK", "BUSY" };

    private int keepAlive;
    private int max;
    private String name;

    /** Idle workers, waiting for a producer. */
    private Vector idle = new Vector();
    private int alive;
    private int created;

    /**
     * @param keepAlive idle workers kept waiting for the next producer
     * @param max workers alive at most
     * @param name prefix of the worker thread names
     */
    public NonBlockingFactory(int keepAlive, int max, String name) {
        this.keepAlive = keepAlive;
        this.max = max;
        this.name = name;
    }

    /**
     * Starts producer on a worker thread and returns at once.
     *
     * @param description tells the job in log output
     * @return OK or BUSY
     */
    public int create(Producer producer, String description) {
        Worker worker;
        synchronized (this) {
            if (idle.size() > 0) {
                worker = (Worker) idle.remove(idle.size() - 1);
                worker.producer = producer;
                worker.description = description;
                notifyAll();
                return OK;
            }
            if (alive >= max) {
                if (Log.isDebugEnabled())
                    Log.debug(name + ": all " + max + " workers busy, refused " + description);
                return BUSY;
            }
            worker = new Worker(name + "-" + (++created), producer, description);
            alive++;
        }
        worker.start();
        return OK;
    }

    /**
     * The name of a state returned by create, e.g. "BUSY".
     */
    public static String retState2String(int state) {
        return STATE_NAMES[state];
    }

    private class Worker extends Thread {
        Producer producer;
        String description;

        Worker(String threadName, Producer producer, String description) {
            super(threadName);
            this.producer = producer;
            this.description = description;
            setDaemon(true);
        }

        public void run() {
            while (true) {
                try {
                    producer.produce();
                } catch (Throwable t) {
                    if (Log.isWarnEnabled())
                        Log.warn(getName() + ": " + description + " failed", t);
                }
                synchronized (NonBlockingFactory.this) {
                    producer = null;
                    if (idle.size() >= keepAlive) {
                        alive--;
                        return;
                    }
                    idle.addElement(this);
                    while (producer == null) {
                        try {
                            NonBlockingFactory.this.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }
}
