/*
 * Turns the notification payload of an incoming Firebase message into a local notification shown
 * through the notification builder. Messages without a notification payload show nothing.
 */
package fr.quavero.trafficalert.services;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.quavero.api.notification.QuaveroNotificationBuilder;

public class MessagingService extends FirebaseMessagingService {
    public MessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification ref = remoteMessage.getNotification();
        if (ref != null) {
            QuaveroNotificationBuilder builder = new QuaveroNotificationBuilder(this);

            // An empty title or body is skipped, so the builder keeps whatever it had for that
            // field.
            if (!TextUtils.isEmpty(ref.getTitle())) {
                builder.setContentTitle(ref.getTitle());
            }
            if (!TextUtils.isEmpty(ref.getBody())) {
                // The body text is used both as the ticker and as the content text.
                builder.setTicker(ref.getBody()).setContentText(ref.getBody());
            }

            builder.show();
        }
    }
}
