// Stand-in for Firebase Analytics (not served here): keeps the user id and properties and logs
// the screens and values it is given; nothing is sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final Map<String, String> mUserProperties = new ConcurrentHashMap<>();
    private volatile String mUserId;

    private FirebaseAnalytics() {
    }

    /**
     * The context argument is not used; every caller shares one instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * The activity is not used, and the call is only logged.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen: " + screenName + " (" + screenClassOverride + ")");
    }

    public void setUserProperty(String name, String value) {
        if (value == null) mUserProperties.remove(name);
        else mUserProperties.put(name, value);
        Log.i(TAG, "user property: " + name + " = " + value);
    }

    public void setUserId(String id) {
        mUserId = id;
        Log.i(TAG, "user id: " + id);
    }
}
