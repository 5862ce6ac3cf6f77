/*
 * Stand-in for SafetyNet's reCAPTCHA client (it needs Google Play services, which this machine
 * lacks).
 */
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {
    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
