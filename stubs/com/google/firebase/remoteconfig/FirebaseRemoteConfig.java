// Stand-in for Firebase Remote Config (no config server here): values come from the defaults XML
// resource (<defaultsMap><entry><key/><value/></entry>...). A fetch completes at once with an
// empty set, which activateFetched makes active; active values win over the defaults.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();
    private Map<String, String> mFetched;
    private FirebaseRemoteConfigSettings mSettings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public synchronized void setDefaults(int resourceId) {
        mDefaults.clear();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if ("value".equals(parser.getName()) && key != null) {
                    mDefaults.put(key, parser.nextText());
                    key = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "bad defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** No server: completes successfully with nothing new. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        mFetched = new HashMap<>();
        return Tasks.forResult(null);
    }

    /** Makes the last fetched set active; false when there is none to activate. */
    public synchronized boolean activateFetched() {
        if (mFetched == null) return false;
        mActive.clear();
        mActive.putAll(mFetched);
        mFetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = mActive.containsKey(key) ? mActive.get(key) : mDefaults.get(key);
        return value != null ? value : "";
    }

    /** 0 when the key has no value or not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
