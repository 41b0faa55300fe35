// Stand-in for Google Cloud Messaging (no messaging server here): keeps each token's topics on the
// device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps each token's topics in shared preferences, with no server; unlike Google's GcmPubSub,
 * topic names go unchecked.
 */
public class GcmPubSub {
    private final SharedPreferences mPreferences;

    private GcmPubSub(Context context) {
        mPreferences = context.getSharedPreferences("com.google.android.gms.gcm.GcmPubSub", 0);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) throw new IOException("INVALID_PARAMETERS");
        Set<String> topics = new HashSet<>(mPreferences.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        mPreferences.edit().putStringSet(registrationToken, topics).commit();
        Log.i("GcmPubSub", "subscribed to " + topic);
    }
}
