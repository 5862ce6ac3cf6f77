/*
 * Stand-in for SafetyNet's reCAPTCHA client (it needs Google Play services, which this machine
 * lacks): the user is taken to have passed the challenge, and the token is a new random one,
 * for the verify service to check.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {
    /**
     * Any siteKey passes here, unlike the real client.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString()));
    }
}
