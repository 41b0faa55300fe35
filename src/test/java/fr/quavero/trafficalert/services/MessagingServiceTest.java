/*
 * Builds a RemoteMessage from a Bundle holding the gcm.notification title and body keys and hands
 * it to MessagingService.onMessageReceived. It then reads the posted notification back from the
 * shadow NotificationManager.
 */
package fr.quavero.trafficalert.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message with a notification payload is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void showsPushedNotification() {
        // setupService creates the service and runs its onCreate, giving it a context to reach the
        // notification manager from.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Premium");
        message.putString("gcm.notification.body", "Unlimited requests this week");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification posted since the service started; none is posted
        // before the message arrives.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Premium", shadowOf(notification).getContentTitle().toString());
        assertEquals("Unlimited requests this week", shadowOf(notification).getContentText().toString());
    }
}
