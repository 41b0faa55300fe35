/*
 * Checks the defaults QuaveroNotificationBuilder applies after QuaveroAPI.init. The title, small
 * icon and accent colour come from the library's notifications resources, while the text and
 * actions come from the caller. A second test swaps the context's resources so the default icon
 * resolves to the empty drawable, and checks that the builder then sets a different small icon.
 */
package fr.quavero.api.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications built with the library's defaults. */
@RunWith(RobolectricTestRunner.class)
public class QuaveroNotificationBuilderTest {

    @Test
    public void showsNotificationWithDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        QuaveroAPI.init(app);
        // show(7) posts the notification under id 7, which is how it is fetched back below.
        new QuaveroNotificationBuilder(app).setContentText("Leave now").addAction(0, "Stop", new Intent("stop")).show(7);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(app.getString(R.string.notifications_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Leave now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notifications_icon, notification.getSmallIcon().getResId());
        assertEquals(app.getResources().getColor(R.color.notifications_color), notification.color);
        assertEquals(1, notification.actions.length);
    }

    @Test
    public void emptyNotificationIconIsNotUsed() {
        final Application app = RuntimeEnvironment.getApplication();
        QuaveroAPI.init(app);
        // an app whose notifications_icon is the empty drawable
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
                super.getValue(id == R.drawable.notifications_icon ? R.drawable.empty : id, outValue, resolveRefs);
            }
        };
        // Only getResources is overridden, so the builder sees the redirected resources and the
        // application for everything else.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        Notification notification = new QuaveroNotificationBuilder(context).build();
        // The builder must not keep the notifications_icon id once that id resolves to the empty
        // drawable.
        assertNotEquals(R.drawable.notifications_icon, notification.getSmallIcon().getResId());
    }
}
