// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): anonymous sign-in is done
// on the device, which makes a user id once and keeps it; listeners are told on the main thread.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final String KEY_UID = "anonymousUid";
    private static FirebaseAuth sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.auth", 0);
    }

    /** Null until signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        String uid = preferences().getString(KEY_UID, null);
        return uid != null ? new FirebaseUser(uid) : null;
    }

    /**
     * No server is asked, unlike the real call: the task returned is already complete, and the
     * user id is a random UUID without dashes, kept in this app's preferences.
     */
    public Task<AuthResult> signInAnonymously() {
        final FirebaseUser user;
        synchronized (this) {
            if (getCurrentUser() == null) {
                preferences().edit().putString(KEY_UID, UUID.randomUUID().toString().replace("-", "")).commit();
            }
            user = getCurrentUser();
        }
        for (AuthStateListener listener : mListeners) {
            notify(listener);
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /** The listener is also told once right after it is added. */
    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private void notify(final AuthStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
