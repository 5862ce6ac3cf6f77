/*
 * Stand-in for Firebase's sign-in service, which is not served here: its error type.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
