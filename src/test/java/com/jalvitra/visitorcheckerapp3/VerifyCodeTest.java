/*
 * Tests the phone verification flow. An empty number is refused, and a number opens
 * VerifyCodeActivity. The code logged under the FirebaseAuth tag is entered wrongly and then
 * correctly. Only the right code stores the number and registers the user on the server. The
 * second test points the reCAPTCHA check at another path of the local server and expects the
 * failure alert, with confirm left disabled.
 */
package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.jalvitra.visitorcheckerapp3.rest.user.AddUserRestMsg;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfo;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import visitorserver.VisitorServer;

public class VerifyCodeTest extends AppTest {

    private static VerifyCodeActivity openVerifyCode(MainActivity main, String phoneNumber) {
        ((EditText)main.findViewById(R.id.et_phone_number)).setText(phoneNumber);
        main.findViewById(R.id.btn_verify).performClick();
        return startNext(main, VerifyCodeActivity.class);
    }

    private static void enterCode(VerifyCodeActivity verify, String code) {
        ((EditText)verify.findViewById(R.id.et_code)).setText(code);
        verify.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void theCodeFromTheSmsRegistersTheUser() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_verify).performClick();
        waitForToast(main.getString(R.string.str_input_phone_number));
        assertNull(shadowOf(main).getNextStartedActivity());

        VerifyCodeActivity verify = openVerifyCode(main, "+15550101");
        // Waits until an SMS has been logged and confirm is enabled. The code is the text after
        // "code is " in the latest log line.
        waitFor(() -> !ShadowLog.getLogsForTag("FirebaseAuth").isEmpty() && verify.findViewById(R.id.btn_confirm).isEnabled());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");
        String code = sms.get(sms.size() - 1).msg.replaceAll(".*code is ", "");

        // The wrong code is picked to differ from the real one: 000000, or 111111 when the real
        // code is 000000.
        enterCode(verify, code.equals("000000") ? "111111" : "000000");
        waitForToast(main.getString(R.string.str_wrong_code));
        assertFalse(server.users.containsKey(MyInfo.accountAddress));
        // A wrong code must leave the server without this user and the row's phone number empty.
        assertEquals("", new AccountInfoDBHelper(main).getRow(MyInfo.accountAddress).getPhoneNumber());

        enterCode(verify, code);
        // A nonzero server id in the row marks that registration has finished.
        waitFor(() -> new AccountInfoDBHelper(main).getRow(MyInfo.accountAddress).getServerId() != 0);
        AccountInfo row = new AccountInfoDBHelper(main).getRow(MyInfo.accountAddress);
        VisitorServer.User user = server.users.get(row.getAccountAddress());
        assertEquals(user.serverId, row.getServerId());
        assertEquals("+15550101", row.getPhoneNumber());
        assertEquals("+15550101", user.phoneNumber);
        // The row and the server must both hold the Firebase user id that the app kept in MyInfo.
        assertEquals(MyInfo.firebaseUserId, row.getFirebaseUserId());
        assertEquals(row.getFirebaseUserId(), user.firebaseUserId);

        MyInfo.privateKey = null;  // no key: the registration can't be signed
        new AddUserRestMsg(main, main).sendAddUser();
        waitForToast(main.getString(R.string.str_error_response3));
    }

    @Test
    public void aFailedRecaptchaCheckShowsTheAlert() throws Exception {
        // The property is restored in finally because system properties and the server outlive
        // this test.
        System.setProperty("recaptcha.verify.url", "http://127.0.0.1:" + serverPort + "/recaptcha/none");
        try {
            VerifyCodeActivity verify = openVerifyCode(startMain(), "+15550102");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(verify.getString(R.string.str_recaptcha_failed), shadowOf(alert).getMessage().toString());
            assertFalse(verify.findViewById(R.id.btn_confirm).isEnabled());
        } finally {
            System.setProperty("recaptcha.verify.url", "http://127.0.0.1:" + serverPort + "/recaptcha/api/siteverify");
        }
    }
}
