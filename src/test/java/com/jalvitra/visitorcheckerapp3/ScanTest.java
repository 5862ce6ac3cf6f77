/*
 * Drives the visitor check-in. A count is entered, Scan opens BarcodeReaderActivity, and a camera
 * frame built here that carries a QR code is pushed through the preview callback. The server must
 * then record the visit and the app must show a confirmation. scan and showCamera play the
 * device's part. networkDispatchers counts Volley's network threads to show that a scan starts no
 * new request queue. The second test covers an empty count, a denied camera, an unknown code and a
 * missing key.
 */
package com.jalvitra.visitorcheckerapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import visitorserver.VisitorServer;

public class ScanTest extends AppTest {

    /** Enters the count, presses Scan, and lets the device create the preview surface. */
    private static BarcodeReaderActivity scan(MainActivity main, String visitorCnt) {
        ((EditText)main.findViewById(R.id.et_visitor_cnt)).setText(visitorCnt);
        main.findViewById(R.id.btn_scan).performClick();
        BarcodeReaderActivity reader = startNext(main, BarcodeReaderActivity.class);
        // Idles the looper so the reader finishes its start. Each surface callback is then called
        // by hand, as the device would call it when the preview surface exists; showCamera later
        // requires the camera to be previewing.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView preview = (SurfaceView)reader.findViewById(R.id.sv_camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return reader;
    }

    /** The camera's next preview frame (NV21, 640x480) shows this text as a QR code. */
    private static void showCamera(BarcodeReaderActivity reader, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full 640x480 luma plane followed by chroma at half that size, so
        // 640*480*3/2 = 460800 bytes. Filling with 128 makes the chroma neutral.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte)128);
        // Only the luma bytes are written. The 400x400 code is placed at offset (120, 40), which
        // centres it: (640-400)/2 = 120 and (480-400)/2 = 40. Module pixels become 0 and every
        // other pixel 255.
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && matrix.get(x - 120, y - 40);
                frame[y * 640 + x] = (byte)(dark ? 0 : 255);
            }
        }
        // The camera is read from the scanner fragment's mCamera field by reflection, because the
        // test needs that object to deliver a frame to its preview callback.
        Camera camera = ReflectionHelpers.getField(reader.getFragmentManager().findFragmentById(R.id.fm_scanner_container), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static long networkDispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances. Starting a request
        // queue starts dispatchers of its own, so an unchanged count means the scan reused an
        // existing queue.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void scanningAShopsCodeChecksTheVisitorIn() throws Exception {
        MainActivity main = startMain();
        String qrCode = openShop(main, "+15550105");  // this install is the shop too
        // Counted after openShop, so the threads of the app's queue are already included.
        long dispatchers = networkDispatchers();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeReaderActivity reader = scan(main, "3");
        showCamera(reader, qrCode);
        // A decoded frame must finish the reader at once. The visit and the alert arrive later
        // through the main looper.
        assertTrue(reader.isFinishing());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Checked in: 3 visitor(s)".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // The server's visit list is shared by the tests in this sandbox, so only its last entry
        // belongs to this scan.
        VisitorServer.Visit visit = server.visits.get(server.visits.size() - 1);
        assertEquals(MyInfo.accountAddress, visit.shopAccountAddress);
        assertEquals("+15550105", visit.userPhone);
        assertEquals("3", visit.visitorCnt);
        assertEquals("the scan reuses the app's request threads", dispatchers, networkDispatchers());

        // Confirming the alert must lead to an ad being opened, seen as an onAdOpened log line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("AdMobManager=>").stream().anyMatch(log -> log.msg.startsWith("onAdOpened")));
    }

    @Test
    public void anEmptyCountADeniedCameraAndAnUnknownCodeTellTheUser() throws Exception {
        MainActivity main = startMain();
        register(main, "+15550106");

        ((EditText)main.findViewById(R.id.et_visitor_cnt)).setText("");
        // An empty count must end in a toast, with no reader activity started.
        main.findViewById(R.id.btn_scan).performClick();
        waitForToast(main.getString(R.string.str_input_visitor_cnt));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The camera permission has not been granted yet, so this scan must end with the denied
        // toast.
        scan(main, "2");
        waitForToast(main.getString(R.string.str_camera_permission_denied));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The server has no shop for this code and refuses it with "unknown QR code".
        showCamera(scan(main, "2"), "no-such-shop");
        waitForToast("unknown QR code");

        MyInfo.privateKey = null;  // no key: the check-in can't be signed
        showCamera(scan(main, "2"), "no-such-shop");
        waitForToast(main.getString(R.string.str_error_response3));
        // Scan must be usable again after a check-in that could not be signed.
        assertTrue(main.findViewById(R.id.btn_scan).isEnabled());
    }
}
