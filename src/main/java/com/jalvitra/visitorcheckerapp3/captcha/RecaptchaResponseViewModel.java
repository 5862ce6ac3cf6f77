/*
 * Exposes reCAPTCHA verification to the UI layer as LiveData by passing the token, secret and
 * remote IP straight to a RecaptchaRepository.
 */
package com.jalvitra.visitorcheckerapp3.captcha;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class RecaptchaResponseViewModel extends AndroidViewModel {

    public RecaptchaResponseViewModel(Application application) {
        super(application);
    }

    public LiveData<RecaptchaVerifyResponse> getRecaptchaObservable(String token,
                                                                    String secret,
                                                                    String remoteIp) {
        // A new repository is built on every call, and this view model holds no fields, so nothing
        // carries over between verifications.
        return new RecaptchaRepository().doRecaptchaValidation(token, secret, remoteIp);
    }
}
