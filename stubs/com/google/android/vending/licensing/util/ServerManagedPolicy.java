// Stand-in for the Play licensing library's server-managed policy (licence server not served
// here): access follows the last server response, kept obfuscated in the app's preferences.
package com.google.android.vending.licensing.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerManagedPolicy implements Policy {
    private static final String PREFS = "com.google.android.vending.licensing.ServerManagedPolicy";
    private static final String KEY_LAST_RESPONSE = "lastResponse";

    private final SharedPreferences mPreferences;
    private final Obfuscator mObfuscator;
    private int mLastResponse = RETRY;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mObfuscator = obfuscator;
        String stored = mPreferences.getString(KEY_LAST_RESPONSE, null);
        if (stored != null) {
            try {
                mLastResponse = Integer.parseInt(obfuscator.unobfuscate(stored, KEY_LAST_RESPONSE));
            } catch (ValidationException | NumberFormatException e) {
                mLastResponse = RETRY;
            }
        }
    }

    @Override
    public void processServerResponse(int response, ResponseData rawData) {
        mLastResponse = response;
        mPreferences.edit().putString(KEY_LAST_RESPONSE,
                mObfuscator.obfuscate(String.valueOf(response), KEY_LAST_RESPONSE)).apply();
    }

    /**
     * Only LICENSED grants access, and rawData is ignored; the library's policy also reads
     * validity and retry limits from it and can allow access on RETRY.
     */
    @Override
    public boolean allowAccess() {
        return mLastResponse == LICENSED;
    }
}
