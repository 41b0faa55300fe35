// Stand-in for Google Analytics (not served here): keeps and logs the hits it is sent; nothing
// leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;
    private boolean mAutoActivityTracking, mExceptionReporting;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Keeps the hit, with the current screen name ("&cd") and the tracking id ("&tid"). */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) hit.put("&cd", mScreenName);
        mHits.add(hit);
        Log.i("GoogleAnalytics", "hit: " + hit);
    }
}
