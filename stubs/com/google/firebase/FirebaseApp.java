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

    public static FirebaseApp getInstance() {
        // Asked outside the lock: a background caller may wait here while the application starts,
        // and the application's own start asks for this instance too.
        Context application = ActivityThread.currentApplication();
        synchronized (FirebaseApp.class) {
            if (sInstance == null || sInstance.mContext != application) {
                sInstance = new FirebaseApp(application);
            }
            return sInstance;
        }
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
