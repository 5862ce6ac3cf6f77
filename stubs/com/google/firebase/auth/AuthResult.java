/*
 * Stand-in for Firebase sign-in, which is not served here: the result of a sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
