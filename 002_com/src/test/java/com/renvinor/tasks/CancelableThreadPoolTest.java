/*
 * Tests CancelableThreadPool with one worker, so queued work runs one item at a time in the order
 * the pool picks. block parks the worker on a task of priority Integer.MAX_VALUE and waits until
 * that task has started, so every later execute only queues. Counting down the returned latch
 * frees the worker. Tasks record themselves in the synchronized ran and cancelled lists, which the
 * worker and the test thread share. A CountDownLatch tells the test when the expected runs are
 * done.
 */
package com.renvinor.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CancelableThreadPoolTest {
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> cancelled = Collections.synchronizedList(new ArrayList<String>());

    /**
     * run records the name and counts down done, while cancel only records the name, so the two
     * lists show what ran and what was dropped.
     */
    private Task task(final String name, final boolean cancelable, final CountDownLatch done) {
        return new Task() {
            public void run() {
                ran.add(name);
                done.countDown();
            }

            public boolean isCancelable() {
                return cancelable;
            }

            public void cancel() {
                cancelled.add(name);
            }
        };
    }

    /** Keeps the only worker busy until the returned latch opens. */
    private CountDownLatch block(CancelableThreadPool pool) throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        pool.execute(new Runnable() {
            public void run() {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, Integer.MAX_VALUE);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        return release;
    }

    @Test
    public void higherPrioritiesRunFirstAndEqualOnesInOrder() throws InterruptedException {
        CancelableThreadPool pool = new CancelableThreadPool(1);
        CountDownLatch release = block(pool);
        CountDownLatch done = new CountDownLatch(4);
        pool.execute(task("low", true, done), 1);
        pool.execute(task("high-1", true, done), 5);
        // Queued with no priority, it is expected to run after the priority-1 task.
        pool.execute(task("none", true, done));
        pool.execute(task("high-2", true, done), 5);
        release.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // high-1 and high-2 share priority 5, so they run in submission order, ahead of low and
        // none.
        assertEquals(java.util.Arrays.asList("high-1", "high-2", "low", "none"), ran);
    }

    @Test
    public void cancelAllDropsOnlyCancelableTasks() throws InterruptedException {
        CancelableThreadPool pool = new CancelableThreadPool(1);
        CountDownLatch release = block(pool);
        CountDownLatch done = new CountDownLatch(1);
        // This task has its own latch that is never awaited, since it is expected to be cancelled
        // rather than run.
        pool.execute(task("cancelable", true, new CountDownLatch(1)), 2);
        pool.execute(task("kept", false, done), 1);
        pool.cancelAll();
        release.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("kept"), ran);
        assertEquals(Collections.singletonList("cancelable"), cancelled);
    }

    @Test
    public void aFailingTaskLeavesTheWorkerServing() throws InterruptedException {
        CancelableThreadPool pool = new CancelableThreadPool(1);
        pool.execute(new Runnable() {
            public void run() {
                throw new IllegalStateException("task failed");
            }
        });
        CountDownLatch done = new CountDownLatch(1);
        // This task can only finish if the single worker survived the exception thrown by the task
        // before it.
        pool.execute(task("next", true, done));

        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
