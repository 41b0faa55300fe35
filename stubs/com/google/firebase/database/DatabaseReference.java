// Stand-in for Firebase Realtime Database (no database server here): a path in the database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mDatabase, mPath + "/" + pathString);
    }

    /** Writes the value at this path (null removes it). */
    public Task<Void> setValue(Object value) {
        if (value == null) mDatabase.mValues.remove(mPath);
        else mDatabase.mValues.put(mPath, value);
        return Tasks.forResult(null);
    }
}
