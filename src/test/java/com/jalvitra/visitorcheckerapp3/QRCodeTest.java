/*
 * Exercises the QR button of MainActivity. For a registered user, the code the server returns is
 * stored in the row and drawn in the DialogPrintQRCode dialog. That image is decoded again with
 * ZXing to prove it carries the same code. The second test covers the failure paths: an
 * unregistered user, a proxy port nothing listens on, and a missing private key.
 */
package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;

import java.net.ServerSocket;

import org.junit.Test;

public class QRCodeTest extends AppTest {

    @Test
    public void theButtonShowsTheServersCodeAsAQrImage() throws Exception {
        MainActivity main = startMain();
        register(main, "+15550104");

        main.findViewById(R.id.btn_generate_qr).performClick();
        // The button is disabled while the request is in flight and must be enabled again once the
        // dialog appears.
        assertFalse(main.findViewById(R.id.btn_generate_qr).isEnabled());
        waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogPrintQRCode") != null);
        assertTrue(main.findViewById(R.id.btn_generate_qr).isEnabled());

        String qrCode = server.users.get(MyInfo.accountAddress).qrCode;
        assertEquals(qrCode, new AccountInfoDBHelper(main).getRow(MyInfo.accountAddress).getQrCode());
        DialogFragment dialog = (DialogFragment)main.getFragmentManager().findFragmentByTag("DialogPrintQRCode");
        Bitmap bitmap = ((BitmapDrawable)((ImageView)dialog.getDialog().findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
        // The dialog's bitmap is read back as ARGB pixels and handed to ZXing's reader, whose
        // decoded text must equal the server's code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(qrCode, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // Print is pressed only to run its handler. Close must then remove the fragment with the
        // DialogPrintQRCode tag.
        dialog.getDialog().findViewById(R.id.btn_print).performClick();
        dialog.getDialog().findViewById(R.id.btn_close).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogPrintQRCode") == null);
    }

    @Test
    public void aRefusedOrUnsentRequestTellsTheUser() throws Exception {
        MainActivity main = startMain();
        // This test has not registered the install, so the toast shows the server's refusal text
        // "unknown user".
        main.findViewById(R.id.btn_generate_qr).performClick();
        waitForToast("unknown user");

        int closedPort;
        // A socket bound to port 0 gets a free port. Once the socket is closed nothing listens
        // there, so a request through that proxy port cannot be delivered.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The proxy port is restored in finally, so later requests in this sandbox reach the
        // shared server again.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            main.findViewById(R.id.btn_generate_qr).performClick();
            waitForToast(main.getString(R.string.str_error_response2));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(serverPort));
        }

        MyInfo.privateKey = null;  // no key: the request can't be signed
        main.findViewById(R.id.btn_generate_qr).performClick();
        waitForToast(main.getString(R.string.str_error_response3));
        // The button must be usable again after a request that could not be signed.
        assertTrue(main.findViewById(R.id.btn_generate_qr).isEnabled());
    }
}
