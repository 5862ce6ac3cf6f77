/*
 * Stand-in for SafetyNet's reCAPTCHA client (it needs Google Play services, which this machine
 * lacks): the answer to a passed challenge.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
