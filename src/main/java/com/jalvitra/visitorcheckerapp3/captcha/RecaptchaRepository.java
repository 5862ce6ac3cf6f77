/*
 * Each call to doRecaptchaValidation starts its own thread, which calls verify. verify sends one
 * form-encoded POST with the secret, the token and the remote IP, then parses the JSON reply with
 * Gson. postValue hands the result, or null on failure, to the returned LiveData.
 */
package com.jalvitra.visitorcheckerapp3.captcha;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Checks a reCAPTCHA token with the verify service. The system property recaptcha.verify.url
 * replaces Google's address (the stand-in server answers it in tests).
 */
public class RecaptchaRepository {
    private static final String TAG_NAME = "RecaptchaRepository=>";
    private static final String VERIFY_URL = "https://www.google.com/recaptcha/api/siteverify";

    /**
     * Posts on a background thread; the LiveData gets the parsed answer, or null when the service
     * could not be reached or read.
     */
    public LiveData<RecaptchaVerifyResponse> doRecaptchaValidation(final String token,
                                                                   final String secret,
                                                                   final String remoteIp) {
        final MutableLiveData<RecaptchaVerifyResponse> data = new MutableLiveData<>();
        // A new thread per call keeps the network out of the main thread, where Android forbids
        // it; postValue is the LiveData method meant for background threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                data.postValue(verify(token, secret, remoteIp));
            }
        }).start();
        return data;
    }

    private RecaptchaVerifyResponse verify(String token, String secret, String remoteIp) {
        try {
            // Each value is URL-encoded so that '&' or '=' inside it cannot split the form, e.g.
            // "a&b" becomes "a%26b".
            String form = "secret=" + URLEncoder.encode(secret, "UTF-8")
                    + "&response=" + URLEncoder.encode(token, "UTF-8")
                    + "&remoteip=" + URLEncoder.encode(remoteIp, "UTF-8");
            // The property is read on every call, so setting it takes effect from the next request
            // without a restart.
            URL url = new URL(System.getProperty("recaptcha.verify.url", VERIFY_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Turning on output makes HttpURLConnection send a POST with this body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body stream is closed before reading, which completes the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // A non-2xx status makes getInputStream throw an IOException, so an error status also
            // yields null.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, RecaptchaVerifyResponse.class);
            }
        } catch (IOException | JsonParseException e) {
            Log.e(TAG_NAME, "verify, e=" + e);
            return null;
        }
    }
}
