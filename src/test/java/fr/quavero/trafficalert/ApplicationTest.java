/*
 * Checks that an action needing the overlay permission runs only when the settings report that
 * permission. Without the permission, the action is held back and a notification with the
 * permission notification id is posted.
 */
package fr.quavero.trafficalert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The action that needs the overlay permission waits for it, and a notification asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void overlayPermissionGatesTheAction() {
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable action = new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        };
        // The shadow settings report that drawing overlays is not allowed.
        ShadowSettings.setCanDrawOverlays(false);
        Application.getInstance().checkOverlayPermission(action);
        // Without the permission, the action does not run.
        assertFalse(ran.get());
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the application's overlay permission id.
        assertNotNull(shadowOf(manager).getNotification(Application.OVERLAY_PERMISSION_NOTIFICATION_ID));

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, the same action runs straight away.
        Application.getInstance().checkOverlayPermission(action);
        assertTrue(ran.get());
    }
}
