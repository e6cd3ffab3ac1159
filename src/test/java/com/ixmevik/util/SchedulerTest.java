/*
 * Tests Scheduler, which runs each Producer given to addJob on a worker thread at or after its due
 * time in milliseconds. Jobs run in order of due time, and a due job is held back while the
 * workers are busy. Job records when and on which thread it ran and counts down a latch, so tests
 * can wait with a timeout.
 */
package com.ixmevik.util;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SchedulerTest {
    /** Records the time and thread of each run, under a label. */
    static class Job implements Producer {
        final List<String> log;
        final String label;
        final CountDownLatch done;
        /**
         * These are written on the worker thread and read by the test thread.
         */
        volatile long ranAt;
        volatile Thread ranOn;

        Job(List<String> log, String label, CountDownLatch done) {
            this.log = log;
            this.label = label;
            this.done = done;
        }

        public void produce() {
            ranAt = System.currentTimeMillis();
            ranOn = Thread.currentThread();
            log.add(label);
            done.countDown();
        }
    }

    @Test
    public void schedulerRunsProducerAtItsTime() throws Exception {
        Scheduler scheduler = new Scheduler(50L, 1, 2);
        CountDownLatch done = new CountDownLatch(1);
        Job job = new Job(new Vector<String>(), "a", done);
        long due = System.currentTimeMillis() + 150;
        scheduler.addJob(job, due);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(job.ranAt >= due);
        assertNotSame(Thread.currentThread(), job.ranOn);
    }

    @Test
    public void jobsRunInTimeOrderAndMayRescheduleThemselves() throws Exception {
        final Scheduler scheduler = new Scheduler(20L, 1, 1);
        final List<String> log = new Vector<String>();
        final CountDownLatch done = new CountDownLatch(5);
        long now = System.currentTimeMillis();
        scheduler.addJob(new Job(log, "late", done), now + 300);
        scheduler.addJob(new Job(log, "early", done), now + 200);
        // This producer adds itself again 10 ms later until it has run three times. Its due times,
        // now, about now+10 and now+20, all come before early at +200.
        scheduler.addJob(new Producer() {
            int runs;
            public void produce() {
                log.add("again");
                done.countDown();
                if (++runs < 3)
                    scheduler.addJob(this, System.currentTimeMillis() + 10);
            }
        }, now);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A last index of 2 means the three again runs fill the first three slots, and early comes
        // before late even though it was added after it.
        assertEquals(3, log.lastIndexOf("again") + 1);
        assertEquals("[early, late]", log.subList(3, 5).toString());
    }

    @Test
    public void dueJobWaitsForBusyWorker() throws Exception {
        // The test expects the second due job to wait while the first one blocks, so these
        // settings must allow only one running job.
        Scheduler scheduler = new Scheduler(20L, 0, 1);
        final CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        scheduler.addJob(new Producer() {
            public void produce() {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }, 0);
        Job second = new Job(new Vector<String>(), "second", done);
        scheduler.addJob(second, 0);
        // Nothing done within 150 ms shows that the second job was held back, not started on
        // another thread.
        assertFalse(done.await(150, TimeUnit.MILLISECONDS));
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
