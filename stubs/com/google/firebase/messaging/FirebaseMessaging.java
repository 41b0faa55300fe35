// Stand-in for Firebase Cloud Messaging (no messaging server here): keeps the topics subscribed on
// the device.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.messaging", 0);
    }

    /**
     * The topic is stored as given; the real client strips a leading /topics/ and throws
     * IllegalArgumentException on an invalid name.
     */
    public synchronized void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(preferences().getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        preferences().edit().putStringSet("topics", topics).apply();
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        Set<String> topics = new HashSet<>(preferences().getStringSet("topics", new HashSet<String>()));
        topics.remove(topic);
        preferences().edit().putStringSet("topics", topics).apply();
        Log.i("FirebaseMessaging", "unsubscribed from " + topic);
    }
}
