// Stand-in for Firebase Authentication (no sign-in service here): the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
