// Stand-in for Firebase's app holder (Firebase is not served here): gives the other Firebase
// stand-ins the application context, which the real one gets from its start-up provider.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null || sInstance.mContext != ActivityThread.currentApplication()) {
            sInstance = new FirebaseApp(ActivityThread.currentApplication());
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
