// Stand-in for Firebase Realtime Database (no database server here): keeps the values written, by
// path, in memory.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    final Map<String, Object> mValues = new ConcurrentHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
