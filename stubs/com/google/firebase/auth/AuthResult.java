// Stand-in for Firebase Auth: the result of a successful sign-up.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
