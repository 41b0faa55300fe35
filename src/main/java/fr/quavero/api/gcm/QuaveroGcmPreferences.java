/*
 * Keeps two token-and-version pairs in the app-private preferences file "GCMPreferences": a plain
 * pair and a pair whose keys start with "server". Static helpers take a Context to read and write
 * them, and the class holds no state of its own, so every call goes back to the stored
 * preferences.
 */
package fr.quavero.api.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class QuaveroGcmPreferences {

    private static final String REGISTRATION_TOKEN = "registrationToken";
    private static final String REGISTRATION_VERSION = "registrationVersion";

    private static final String SERVER_REGISTRATION_TOKEN = "serverRegistrationToken";
    private static final String SERVER_REGISTRATION_VERSION = "serverRegistrationVersion";

    /**
     * Every helper fetches the file by this same name, so all of them share one store.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE);
    }

    public static String getRegistrationToken(Context context) {
        // Returns the empty string when no token was ever stored, and the server token getter does
        // the same.
        return getPreferences(context).getString(REGISTRATION_TOKEN, "");
    }

    public static void setRegistrationToken(Context context, String token) {
        // apply() makes the value visible to the next read at once, but it writes to disk in the
        // background and reports no failure.
        getPreferences(context).edit().putString(REGISTRATION_TOKEN, token).apply();
    }

    public static int getRegistrationVersion(Context context) {
        // Both version getters return 0 when no value is set.
        return getPreferences(context).getInt(REGISTRATION_VERSION, 0);
    }

    public static void setRegistrationVersion(Context context, int version) {
        getPreferences(context).edit().putInt(REGISTRATION_VERSION, version).apply();
    }

    public static String getServerRegistrationToken(Context context) {
        return getPreferences(context).getString(SERVER_REGISTRATION_TOKEN, "");
    }

    public static void setServerRegistrationToken(Context context, String token) {
        getPreferences(context).edit().putString(SERVER_REGISTRATION_TOKEN, token).apply();
    }

    public static int getServerRegistrationVersion(Context context) {
        return getPreferences(context).getInt(SERVER_REGISTRATION_VERSION, 0);
    }

    public static void setServerRegistrationVersion(Context context, int version) {
        getPreferences(context).edit().putInt(SERVER_REGISTRATION_VERSION, version).apply();
    }
}
