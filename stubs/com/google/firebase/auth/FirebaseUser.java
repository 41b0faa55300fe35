// Stand-in for Firebase Authentication (no sign-in service here): a signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
