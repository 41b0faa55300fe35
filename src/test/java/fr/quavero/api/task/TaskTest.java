/*
 * Exercises the task runner under Robolectric in three ways: two serial background tasks feeding
 * one MultiCompletion, a task cut short by its timeout, and serial UI tasks that are canceled
 * before the main looper runs them. Background results are awaited through latches with a time
 * bound, so a missing report fails the test instead of hanging it. UI work runs only when the test
 * idles the main looper, which lets the test cancel tasks that are already queued.
 */
package fr.quavero.api.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fr.quavero.api.QuaveroAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tasks report to completions once, failures and timeouts as canceled; serial UI tasks run in turn. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Before
    public void setUp() {
        // Gives the library the Robolectric application before each test, ahead of any task call.
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void multiCompletionGathersEveryTask() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> results = new ArrayList<>();
        final List<Boolean> canceled = new ArrayList<>();
        // The count of 2 matches the two tasks below. Per the assertions, onCompletion fires once
        // both have reported, with results and cancel flags indexed in submission order.
        MultiCompletion<String> all = new MultiCompletion<String>(2) {
            @Override
            public void onCompletion(List<String> r, List<Boolean> c) {
                results.addAll(r);
                canceled.addAll(c);
                done.countDown();
            }
        };

        // Both tasks share the serial key "s", so they run in turn, the first before the second.
        Background.execute(new Task<String>() {
            @Override
            public void execute(Completion completion) {
                Completions.complete(completion, "route", false);
            }
        }.serial("s"), all);
        Background.execute(new Task<String>() {
            @Override
            public void execute(Completion completion) throws Exception {
                // A thrown exception is expected to report as canceled with a null result, as the
                // checks on index 1 show.
                throw new IOException("offline");
            }
        }.serial("s"), all);

        // The five-second bound turns a lost report into a failure rather than a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("route", results.get(0));
        assertEquals(null, results.get(1));
        assertEquals(false, canceled.get(0));
        assertEquals(true, canceled.get(1));
    }

    @Test
    public void slowTaskTimesOut() throws Exception {
        final CountDownLatch canceled = new CountDownLatch(1);
        final AtomicInteger reports = new AtomicInteger();
        Background.execute(new Task<String>() {
            @Override
            public void execute(Completion completion) throws Exception {
                // The sleep is far longer than the 50 ms timeout, so only the timeout can report
                // in time.
                Thread.sleep(5000);
            }
        }.timeout(50), new Completion<String>() {
            @Override
            public void onCompletion(String result, boolean isCanceled) {
                reports.incrementAndGet();
                if (isCanceled)
                    canceled.countDown();
            }
        });
        // Two seconds covers the 50 ms timeout but not the 5 s sleep, so success proves the
        // timeout reported.
        assertTrue(canceled.await(2, TimeUnit.SECONDS));
        // The interrupted sleep then throws, which must not report a second time.
        Thread.sleep(300);
        // reports counts every call, canceled or not, so 1 means exactly one report.
        assertEquals(1, reports.get());
    }

    @Test
    public void canceledSerialUiTasksLeaveTheirQueue() {
        final List<String> ran = new ArrayList<>();
        // UI.execute returns the task, which is kept here so it can be canceled later.
        Task first = UI.execute(named("first", ran).serial("ui"));
        Task second = UI.execute(named("second", ran).serial("ui"));
        UI.execute(named("third", ran).serial("ui"));

        // The second waits its turn and the first is posted but not run yet.
        second.cancel();
        first.cancel();
        // Runs everything posted to the main looper; both cancels happen before this.
        shadowOf(Looper.getMainLooper()).idle();

        // Only "third" ran, so neither canceled task ran, and the queue moved on past both of
        // them.
        assertEquals(Arrays.asList("third"), ran);
    }

    /**
     * Records its name when it runs, then completes with that name as a result that is not
     * canceled.
     */
    private static Task<String> named(final String name, final List<String> ran) {
        return new Task<String>() {
            @Override
            public void execute(Completion completion) {
                ran.add(name);
                Completions.complete(completion, name, false);
            }
        };
    }
}
