/*
 * Holds the verify reply: isSuccess gates sendCode in VerifyCodeActivity, and the error codes are
 * only logged.
 */
package com.jalvitra.visitorcheckerapp3.captcha;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reCAPTCHA verify service's answer, read by Gson.
 */
public class RecaptchaVerifyResponse {
    /**
     * Stays false when the reply has no success field.
     */
    private boolean success;

    /**
     * The JSON key has a hyphen, which cannot be a Java name, so Gson maps it here; it is null
     * when the reply carries none.
     */
    @SerializedName("error-codes")
    private List<String> errorCodes;

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrorCodes() {
        return errorCodes;
    }
}
