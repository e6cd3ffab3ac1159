/*
 * Tests NonBlockingFactory, which runs each Producer handed to create() on a worker thread whose
 * name starts with the description. When no worker can take a producer, create() returns BUSY
 * instead of waiting. The helpers build producers that block on a latch and retry create() until a
 * worker is free.
 */
package com.ixmevik.util;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NonBlockingFactoryTest {
    /**
     * The 5 second bound keeps a worker from blocking forever if the latch is never released.
     */
    static Producer await(final CountDownLatch latch) {
        return new Producer() {
            public void produce() {
                try {
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        };
    }

    /** Hands producer to the factory, retrying while the workers are still busy. */
    static void createWhenFree(NonBlockingFactory f, Producer producer) throws Exception {
        // Gives up silently after 500 tries 10 ms apart, about 5 s, and the later latch await then
        // reports the failure.
        for (int i = 0; i < 500 && f.create(producer, "retry") == NonBlockingFactory.BUSY; i++)
            Thread.sleep(10);
    }

    @Test
    public void producersRunOnWorkerThreads() throws Exception {
        NonBlockingFactory factory = new NonBlockingFactory(2, 3, "DESCR");
        // A Vector, because worker threads add to it while the test thread reads it.
        final Vector<String> threads = new Vector<String>();
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            assertEquals(NonBlockingFactory.OK, factory.create(new Producer() {
                public void produce() {
                    threads.add(Thread.currentThread().getName());
                    done.countDown();
                }
            }, "job"));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (String name : threads)
            assertTrue(name, name.startsWith("DESCR-"));
    }

    @Test
    public void busyWhenAllWorkersRunAndIdleWorkerIsReused() throws Exception {
        NonBlockingFactory factory = new NonBlockingFactory(1, 1, "W");
        CountDownLatch release = new CountDownLatch(1);
        assertEquals(NonBlockingFactory.OK, factory.create(await(release), "blocker"));
        // With the single worker held by the blocker, a second create returns BUSY at once.
        assertEquals(NonBlockingFactory.BUSY, factory.create(await(release), "refused"));
        release.countDown();

        final Vector<String> threads = new Vector<String>();
        final CountDownLatch done = new CountDownLatch(1);
        // The throwing producer must not end the worker, since the next producer is expected to
        // run on the same thread.
        createWhenFree(factory, new Producer() {
            public void produce() {
                threads.add(Thread.currentThread().getName());
                throw new IllegalStateException("fails");
            }
        });
        createWhenFree(factory, new Producer() {
            public void produce() {
                threads.add(Thread.currentThread().getName());
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Both names are W-1, so the one worker was reused after finishing a job and after a
        // producer threw.
        assertEquals("[W-1, W-1]", threads.toString());
    }

    @Test
    public void workersBeyondKeepAliveEnd() throws Exception {
        // The expected names show that the second producer ran on a newly created thread, K-2, not
        // on K-1.
        NonBlockingFactory factory = new NonBlockingFactory(0, 1, "K");
        final Vector<String> threads = new Vector<String>();
        final CountDownLatch done = new CountDownLatch(2);
        Producer p = new Producer() {
            public void produce() {
                threads.add(Thread.currentThread().getName());
                done.countDown();
            }
        };
        factory.create(p, "first");
        createWhenFree(factory, p);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[K-1, K-2]", threads.toString());
    }
}
