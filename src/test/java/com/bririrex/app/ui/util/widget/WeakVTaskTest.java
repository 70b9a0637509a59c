/*
 * Robolectric test of WeakVTask's start folding. Three starts are made while the first background
 * run is blocked on a latch; the latch is then released and the main looper is idled until results
 * arrive. Exactly two runs and results [1, 2] show that the two extra starts merged into a single
 * rerun. weakRef must still point at the owner, which the test keeps strongly reachable.
 */
package com.bririrex.app.ui.util.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts that come while a load runs fold into one more run, as the album lists rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeakVTaskTest {

    /**
     * Sleeps 10 ms and idles the main looper until the list reaches the size or 5 seconds pass;
     * idling lets posted onPostExecute calls run, and a timeout returns quietly, leaving the
     * asserts to fail.
     */
    private static void idleUntil(List<?> list, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsDuringARunFoldIntoOneRetry() throws Exception {
        final Object owner = new Object();
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();
        final List<Integer> results = new ArrayList<Integer>();
        WeakVTask<Object, Void, Integer> task = new WeakVTask<Object, Void, Integer>(owner) {
            @Override
            protected Integer runInBackground(Void data) {
                try {
                    // The 5-second timeout keeps a lost latch from hanging the test; the second
                    // run passes at once, since the count is already zero by then.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignore) {
                }
                return runs.incrementAndGet();
            }

            @Override
            protected void onPostExecute(Integer data) {
                results.add(data);
            }
        };
        task.startVTask();
        task.startVTask();
        task.startVTask();
        release.countDown();
        idleUntil(results, 2);
        // The extra wait and idle give any third run time to post its result, so [1, 2] also shows
        // that no third run happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 2]", results.toString());
        assertEquals(2, runs.get());
        assertEquals(owner, task.weakRef.get());
    }
}
