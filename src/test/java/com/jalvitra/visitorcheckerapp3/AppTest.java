package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalvitra.visitorcheckerapp3.rest.user.AddUserRestMsg;
import com.jalvitra.visitorcheckerapp3.wallet.Account;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import visitorserver.VisitorServer;

/** Runs the app under Robolectric against the visitor server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so later tests reuse one server and see the users and visits stored by earlier
     * tests. That is why each test uses its own phone number.
     */
    protected static VisitorServer server;
    protected static int serverPort;

    /** One stand-in a sandbox, on a free port; the app's URLs reach it through the proxy setting. */
    @Before
    public void startServer() throws Exception {
        // Started only once. Later calls leave the server and the proxy settings as they are.
        if (server == null) {
            server = new VisitorServer();
            // Port 0 lets the system pick a free port; start returns the chosen port.
            serverPort = server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(serverPort));
            // VerifyCodeTest changes this path to make the check fail and must set it back
            // afterwards.
            System.setProperty("recaptcha.verify.url", "http://127.0.0.1:" + serverPort + "/recaptcha/api/siteverify");
        }
    }

    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, startNext would find the permission request instead of the activity the
        // test started.
        shadowOf(main).clearNextStartedActivities();  // the location permission request
        return main;
    }

    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the next started activity is of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A condition not met within 15000 ms fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        // Idles once before the first check, so answers already posted to the main looper are
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Every app toast the tests look for carries this prefix; changing it breaks every
        // waitForToast.
        waitFor(() -> ShadowToast.showedToast("1.22 : " + text));
    }

    /** Registers MyInfo's account with this phone number, as VerifyCodeActivity does at its end. */
    protected static void register(MainActivity main, String phoneNumber) throws InterruptedException {
        String address = MyInfo.accountAddress;
        MyInfo.phoneNumber = phoneNumber;
        new AddUserRestMsg(main, main).sendAddUser();
        // Waits until MyInfo.serverId matches as well, so the app has applied the answer and not
        // only the server has stored the user.
        waitFor(() -> server.users.containsKey(address) && MyInfo.serverId == server.users.get(address).serverId);
    }

    /** Registers the install and presses the QR button, as a shop does; returns the shop's code once shown. */
    protected static String openShop(MainActivity main, String phoneNumber) throws InterruptedException {
        register(main, phoneNumber);
        main.findViewById(R.id.btn_generate_qr).performClick();
        // The dialog appears only after the code has arrived, so MyInfo.qrCode is read after it.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogPrintQRCode") != null);
        return MyInfo.qrCode;
    }

    /** Acts as another install: a new account in MyInfo, registered with this phone number. */
    protected static void registerOtherDevice(MainActivity main, String phoneNumber) throws InterruptedException {
        // Overwrites MyInfo's keys and address, so later requests from main are signed as this new
        // account.
        Account account = new Account(true);
        MyInfo.accountAddress = account.address;
        MyInfo.privateKey = account.privateKey;
        MyInfo.publicKey = account.publicKey;
        register(main, phoneNumber);
    }
}
