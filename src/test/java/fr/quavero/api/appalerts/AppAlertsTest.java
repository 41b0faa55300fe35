/*
 * Robolectric test of the app alerts client against an HTTP server on the loopback address. The
 * server records the query string of the request and answers with a JSON array holding one
 * notification alert. The test then checks the query parameters it received, the number of alerts
 * parsed, and that showing the alert posts one system notification with the fetched title.
 */
package fr.quavero.api.appalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import fr.quavero.api.app.QuaveroApplication_;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** App alerts: fetched from a server on this machine, then shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class AppAlertsTest {

    @Test
    public void fetchedNotificationAlertIsPosted() throws Exception {
        // A one-slot array lets the handler lambda store the query for the test thread to read.
        final String[] query = new String[1];
        // Port 0 lets the system pick a free port, which is read back later through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/alerts", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "[{\"type\":\"notification\",\"title\":\"New version\",\"message\":\"Please update\",\"extra\":1}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The exact body length is sent as the content length before the bytes are written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppAlert> alerts;
        try {
            DefaultAppAlertsRestClient client = new DefaultAppAlertsRestClient_(activity);
            // The root URL ends with "?", so the client's parameters are added straight after it
            // as the query string.
            client.setRootUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/alerts?");
            alerts = client.getAppAlerts("fr.quavero.demo", "android", "15", "fr", "id1", "1.0", 3);
        } finally {
            // The server is stopped in finally, so a failing request does not leave the port open.
            server.stop(0);
        }

        // Only the start and end of the query are checked: package name and device type come
        // first, version code comes last.
        assertTrue(query[0].startsWith("appPackageName=fr.quavero.demo&deviceType=android"));
        assertTrue(query[0].endsWith("&versionCode=3"));
        assertEquals(1, alerts.size());

        // Showing the notification alert should post one notification through the activity's
        // NotificationManager, which the Robolectric shadow records.
        alerts.get(0).show(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New version", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
