package fr.quavero.api.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.quavero.api.QuaveroAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background tasks report to completions, failures and timeouts as canceled. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Before
    public void setUp() {
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void multiCompletionGathersEveryTask() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> results = new ArrayList<>();
        final List<Boolean> canceled = new ArrayList<>();
        MultiCompletion<String> all = new MultiCompletion<String>(2) {
            @Override
            public void onCompletion(List<String> r, List<Boolean> c) {
                results.addAll(r);
                canceled.addAll(c);
                done.countDown();
            }
        };

        Background.execute(new Task<String>() {
            @Override
            public void execute(Completion completion) {
                Completions.complete(completion, "route", false);
            }
        }.serial("s"), all);
        Background.execute(new Task<String>() {
            @Override
            public void execute(Completion completion) throws Exception {
                throw new IOException("offline");
            }
        }.serial("s"), all);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("route", results.get(0));
        assertEquals(null, results.get(1));
        assertEquals(false, canceled.get(0));
        assertEquals(true, canceled.get(1));
    }

    @Test
    public void slowTaskTimesOut() throws Exception {
        final CountDownLatch canceled = new CountDownLatch(1);
        Background.execute(new Task<String>() {
            @Override
            public void execute(Completion completion) throws Exception {
                Thread.sleep(5000);
            }
        }.timeout(50), new Completion<String>() {
            @Override
            public void onCompletion(String result, boolean isCanceled) {
                if (isCanceled)
                    canceled.countDown();
            }
        });
        assertTrue(canceled.await(2, TimeUnit.SECONDS));
    }
}
