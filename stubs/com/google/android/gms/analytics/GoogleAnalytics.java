// Stand-in for Google Analytics (not served here): makes the trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** The tracker of a configuration XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker("res:" + configResId);
    }
}
