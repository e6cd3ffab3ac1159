package com.ixmevik.util;

import java.util.Vector;

/**
 * Runs producers at their time. A daemon thread takes the jobs in time order and hands each
 * one, when due, to the workers of a NonBlockingFactory. If all workers are busy the job stays
 * first and is tried again after one tick. Jobs due at the same time run in the order added.
 */
public class Scheduler {
    private long tick;
    private NonBlockingFactory workers;
    /** Pending jobs sorted by time. */
    private Vector jobs = new Vector();

    /**
     * @param tick the longest time in ms the scheduler thread sleeps before looking at its jobs
     *        again
     * @param keepAliveWorkers idle worker threads kept waiting for jobs
     * @param maxWorkers worker threads running jobs at most
     */
    public Scheduler(long tick, int keepAliveWorkers, int maxWorkers) {
        this.tick = tick;
        workers = new NonBlockingFactory(keepAliveWorkers, maxWorkers, "Scheduler");
        Thread thread = new Thread("Scheduler") {
            public void run() {
                runJobs();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs producer.produce() once, at or soon after time.
     *
     * @param time absolute time in ms, as System.currentTimeMillis()
     */
    public synchronized void addJob(Producer producer, long time) {
        int i = jobs.size();
        while (i > 0 && ((Job) jobs.elementAt(i - 1)).time > time)
            i--;
        jobs.insertElementAt(new Job(producer, time), i);
        notifyAll();
    }

    private synchronized void runJobs() {
        while (true) {
            long wait = tick;
            if (jobs.size() > 0) {
                Job job = (Job) jobs.elementAt(0);
                long now = System.currentTimeMillis();
                if (job.time <= now) {
                    if (workers.create(job.producer, "scheduled job") == NonBlockingFactory.OK) {
                        jobs.removeElementAt(0);
                        continue;
                    }
                } else {
                    wait = Math.min(tick, job.time - now);
                }
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
            }
        }
    }

    private static class Job {
        Producer producer;
        long time;

        Job(Producer producer, long time) {
            this.producer = producer;
            this.time = time;
        }
    }
}
