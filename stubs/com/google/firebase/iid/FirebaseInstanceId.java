// Stand-in for Firebase Instance ID (not served here): the token is made once on the device and
// kept; when it is made, the app's token-refresh service is started.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static FirebaseInstanceId sInstance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String token;
        synchronized (this) {
            SharedPreferences preferences = context.getSharedPreferences("com.google.firebase.iid", 0);
            token = preferences.getString("token", null);
            if (token != null) return token;
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).commit();
        }
        context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
        return token;
    }
}
