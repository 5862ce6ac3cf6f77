/*
 * Stand-in for Firebase sign-in, which is not served here: a credential signs in when its code is
 * the one PhoneAuthProvider sent for its verification id. One phone number is one user, with a
 * user id that stays the same for that number.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sentCodes.get(String.valueOf(credential.verificationId));
        // Entries are never removed, so a code keeps working; real codes expire.
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The verification code is invalid."));
        }
        final FirebaseUser user = new FirebaseUser(
                UUID.nameUUIDFromBytes(sent[0].getBytes(StandardCharsets.UTF_8)).toString());
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
