/*
 * Runs QuaveroRestApi against a real HTTP server on the loopback interface. One test listens for
 * the task-state broadcasts sent through LocalBroadcastManager as a named task is added and
 * cancelled. The other hands a RestTemplate to the library through a RestClientSupport client and
 * checks how responses map to QuaveroRestException. A 404 with a text body keeps the text as the
 * message, a 500 with JSON gives no message, and an I/O failure becomes REQUEST_TIMEOUT.
 */
package fr.quavero.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import fr.quavero.api.QuaveroAPI;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.rest.spring.api.RestClientSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/** REST base: running-task broadcasts, and error mapping on a client against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class QuaveroRestApiTest {

    private Context context;
    private HttpServer server;
    private String root;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        QuaveroAPI.init(context);
        // Port 0 picks a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /ok answers 200, /missing 404 and every other path 500; only the 404 body is plain
            // text, and the others send a small JSON error.
            int status = path.equals("/ok") ? 200 : path.equals("/missing") ? 404 : 500;
            byte[] body = (path.equals("/missing") ? "No such item" : "{\"error\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", status == 404 ? "text/plain" : "application/json");
            // The exact body length is sent, so the client reads a fixed-length, non-chunked body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port after each test.
        server.stop(0);
    }

    @Test
    public void runningTaskBroadcastsCarryTheTaskId() {
        final List<String> actions = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        // State actions are the base action plus the task id, with TRUE appended on the first
        // broadcast, so the filter must list both names.
        IntentFilter filter = new IntentFilter(QuaveroRestApi.ACTION_TASK_STATE_CHANGED + "load" + QuaveroRestApi.TRUE);
        filter.addAction(QuaveroRestApi.ACTION_TASK_STATE_CHANGED + "load");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        QuaveroRestApi api = QuaveroRestApi_.getInstance_(context);
        api.addRunningTask("load", true);
        assertTrue(api.isTaskRunning("load"));
        api.cancelTasks("load");
        assertFalse(api.hasRunningTasks());
        // LocalBroadcastManager delivers on the main looper, so nothing is counted until it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, actions.size());
        assertEquals(QuaveroRestApi.ACTION_TASK_STATE_CHANGED + "load" + QuaveroRestApi.TRUE, actions.get(0));
    }

    @Test
    public void errorStatusesMapToRestExceptions() {
        final RestTemplate template = new RestTemplate();
        // afterInject works on the template this client returns, and the test keeps sending
        // requests through that same instance.
        new CallerClient(template).install(context);

        // A 200 body comes back as raw text even though it reads as an error object.
        assertEquals("{\"error\":1}", template.getForObject(root + "/ok", String.class));
        try {
            template.getForObject(root + "/missing", String.class);
            fail();
        } catch (QuaveroRestException e) {
            // A text/plain body becomes the message.
            assertEquals(HttpStatus.NOT_FOUND, e.getStatus());
            assertEquals("No such item", e.getMessage());
        }
        try {
            template.getForObject(root + "/broken", String.class);
            fail();
        } catch (QuaveroRestException e) {
            assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, e.getStatus());
            assertNull(e.getMessage());
        }
        try {
            // The error handler is called directly with a connection failure, the kind
            // RestTemplate throws when no response comes back.
            new StringRestErrorHandler(context).onRestClientExceptionThrown(new ResourceAccessException("refused"));
            fail();
        } catch (QuaveroRestException e) {
            assertEquals(HttpStatus.REQUEST_TIMEOUT, e.getStatus());
        }
    }

    /** A caller's REST client, as AndroidAnnotations generates it, handed to the REST base. */
    private static class CallerClient implements RestClientSupport {
        /**
         * Replaced by setRestTemplate, so getRestTemplate returns whichever template was set last.
         */
        private RestTemplate template;

        CallerClient(RestTemplate template) {
            this.template = template;
        }

        void install(Context context) {
            // Passes this client to the library's singleton, which can reach the template through
            // the two methods below.
            QuaveroRestApi_.getInstance_(context).afterInject(this);
        }

        @Override
        public RestTemplate getRestTemplate() {
            return template;
        }

        @Override
        public void setRestTemplate(RestTemplate restTemplate) {
            template = restTemplate;
        }
    }
}
