/*
 * Runs phone verification as a chain of asynchronous steps, each started only from the previous
 * step's success callback. A SafetyNet reCAPTCHA token is checked through
 * RecaptchaResponseViewModel, and a passing check calls sendCode. Firebase then either verifies on
 * its own (onVerificationCompleted) or sends an SMS, whose id enables the confirm button. signIn
 * turns the credential into a Firebase user, and register stores the number and user id in MyInfo
 * and the account row, then sends AddUserRestMsg through MainActivity. A failed reCAPTCHA shows an
 * alert, a failed SMS step shows a toast, and a wrong code leaves the screen open for another try.
 */
package com.jalvitra.visitorcheckerapp3;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jalvitra.visitorcheckerapp3.captcha.RecaptchaResponseViewModel;
import com.jalvitra.visitorcheckerapp3.captcha.RecaptchaVerifyResponse;
import com.jalvitra.visitorcheckerapp3.captcha.ShowAlert;
import com.jalvitra.visitorcheckerapp3.rest.user.AddUserRestMsg;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfo;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;
import com.jalvitra.visitorcheckerapp3.util.ToastUtil;

import java.util.concurrent.TimeUnit;

/**
 * Verifies the phone number from MainActivity: a reCAPTCHA check, then an SMS code through
 * Firebase. The right code stores the number and registers the user with the server.
 */
public class VerifyCodeActivity extends AppCompatActivity {

    private static final String TAG_NAME = "VerifyCodeActivity=>";

    private EditText et_code;
    private Button btn_confirm;

    private String phoneNumber;
    private String verificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        et_code = findViewById(R.id.et_code);
        btn_confirm = findViewById(R.id.btn_confirm);
        // Stays disabled until onCodeSent stores verificationId, which getCredential needs to pair
        // the typed code with the SMS request.
        btn_confirm.setEnabled(false);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press builds a new credential from the current text, so a wrong code can be
                // corrected and confirmed again without a new SMS.
                signIn(PhoneAuthProvider.getCredential(verificationId, et_code.getText().toString().trim()));
            }
        });

        GlobalDataManager.getInstance().setVerifyCodeActivity(this);
        // Read once; MainActivity.verifyPhoneNumber stored it just before starting this activity.
        phoneNumber = GlobalDataManager.getInstance().getPhoneNumber();

        // If the challenge fails or is cancelled, the alert shows and confirm stays disabled, so
        // no SMS is sent.
        SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.str_recaptcha_site_key))
                .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        checkRecaptchaToken(response.getTokenResult());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG_NAME, "verifyWithRecaptcha, e=" + e.getMessage());
                        showRecaptchaAlert();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (GlobalDataManager.getInstance().getVerifyCodeActivity() == this) {
            GlobalDataManager.getInstance().setVerifyCodeActivity(null);
        }
        super.onDestroy();
    }

    private void checkRecaptchaToken(String token) {
        // With this activity as owner, repeated calls get the same view model instance while the
        // activity lives.
        RecaptchaResponseViewModel viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(RecaptchaResponseViewModel.class);
        // Observing with this as the lifecycle owner delivers the answer only while the activity
        // is started. A null answer and an answer with success false both end in the alert; only
        // success goes on to sendCode.
        viewModel.getRecaptchaObservable(token, getString(R.string.str_recaptcha_secret), "")
                .observe(this, new Observer<RecaptchaVerifyResponse>() {
                    @Override
                    public void onChanged(RecaptchaVerifyResponse response) {
                        if (response != null && response.isSuccess()) {
                            sendCode();
                        } else {
                            Log.e(TAG_NAME, "checkRecaptchaToken, errorCodes="
                                    + (response == null ? null : response.getErrorCodes()));
                            showRecaptchaAlert();
                        }
                    }
                });
    }

    private void showRecaptchaAlert() {
        ShowAlert.showAlertWithButton(this, getString(R.string.str_recaptcha_title),
                getString(R.string.str_recaptcha_failed), "Ok");
    }

    private void sendCode() {
        // The 60-second value bounds how long Firebase waits for automatic SMS retrieval; passing
        // the activity ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // When Firebase verifies without the user typing, the credential arrives
                        // here directly and the confirm button is bypassed.
                        signIn(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        ToastUtil.show(VerifyCodeActivity.this, e.getMessage());
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        // Keeps the id for the confirm button's getCredential call, then allows
                        // the press.
                        verificationId = id;
                        btn_confirm.setEnabled(true);
                    }
                });
    }

    private void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Success hands on the Firebase user id; a failure, such as a wrong or
                            // expired code, only shows a toast, so the user can retry.
                            register(task.getResult().getUser().getUid());
                        } else {
                            ToastUtil.show(VerifyCodeActivity.this, getString(R.string.str_wrong_code));
                        }
                    }
                });
    }

    private void register(String firebaseUserId) {
        // MyInfo and the stored row both get the number and Firebase id before the add-user
        // request is built.
        MyInfo.phoneNumber = phoneNumber;
        MyInfo.firebaseUserId = firebaseUserId;

        AccountInfoDBHelper accountInfoDBHelper = new AccountInfoDBHelper(this);
        // The same row MainActivity.loadAccount read or created, found by address; only phone and
        // Firebase id change.
        AccountInfo accountInfo = accountInfoDBHelper.getRow(MyInfo.accountAddress);
        accountInfo.setPhoneNumber(phoneNumber);
        accountInfo.setFirebaseUserId(firebaseUserId);
        accountInfoDBHelper.updateRow(accountInfo);
        accountInfoDBHelper.close();

        // The request is built on MainActivity rather than on this screen, which finishes right
        // after.
        MainActivity mainActivity = GlobalDataManager.getInstance().getMainActivity();
        new AddUserRestMsg(mainActivity, mainActivity).sendAddUser();
        finish();
    }
}
