/*
 * Hosts a barcode scanner fragment full screen, with auto focus and flash set from launch extras,
 * and forwards each scanner callback to the main activity held in GlobalDataManager.
 * getLaunchIntent writes the extras that onCreate reads back, and missing extras fall back to auto
 * focus on and flash off. A single scan returns the barcode as the activity result, notifies the
 * main activity and closes. A multiple scan forwards the list and also closes. Bitmap results,
 * errors and permission denial are only forwarded and leave the screen open.
 */
package com.jalvitra.visitorcheckerapp3;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.jalvitra.visitorcheckerapp3.scanqr.scanner.BarcodeReaderFragment;

import java.util.List;

public class BarcodeReaderActivity extends AppCompatActivity implements BarcodeReaderFragment.BarcodeReaderListener{
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";
    /**
     * Keys under which onScanned puts the Barcode object and its raw string into the result
     * intent.
     */
    public static String KEY_CAPTURED_BARCODE="key_captured_barcode";
    public static String KEY_CAPTURED_RAW_BARCODE="key_captured_raw_barcode";

    private static final String TAG_NAME = "BarcodeReaderActivity=>";

    private boolean autoFocus = true;
    private boolean useFlash = false;

    private BarcodeReaderFragment mBarcodeReaderFragment;
    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);

        Intent intent = getIntent();
        if (intent != null) {
            autoFocus = intent.getBooleanExtra(KEY_AUTO_FOCUS, true);
            useFlash = intent.getBooleanExtra(KEY_USE_FLASH, false);
        }

        mBarcodeReaderFragment = attachBarcodeReaderFragment();
        // Read once here. If no main activity has been registered yet, every callback below skips
        // forwarding.
        mainActivity = GlobalDataManager.getInstance().getMainActivity();
    }

    private BarcodeReaderFragment attachBarcodeReaderFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        BarcodeReaderFragment fragment = BarcodeReaderFragment.newInstance(autoFocus, useFlash);
        fragment.setListener(this);
        fragmentTransaction.replace(R.id.fm_scanner_container, fragment);
        // Allows the commit even after state has been saved, at the risk of the transaction being
        // lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash) {

        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);
        return intent;
    }

    @Override
    public void onScanned(Barcode barcode, int barcodeFormat) {
        if (mBarcodeReaderFragment != null)
            mBarcodeReaderFragment.pauseScanning();

        // A null barcode sets no result, so the caller receives the default canceled result while
        // the main activity is still given null.
        if(barcode != null)
        {
          Intent dataIntent = new Intent();
          dataIntent.putExtra(KEY_CAPTURED_BARCODE, barcode);
          dataIntent.putExtra(KEY_CAPTURED_RAW_BARCODE, barcode.rawValue);
          setResult(RESULT_OK, dataIntent);

        }

        Log.e(TAG_NAME, "onScanned: " + (barcode != null ? barcode.displayValue : null));

        if(mainActivity != null)
        {
            mainActivity.onScanned(barcode ,barcodeFormat);
        }

        finish();
    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {
        String message = "";
        Log.e(TAG_NAME, "onScannedMultiple: " + list.size());
        for (Barcode barcode : list) {
            message += barcode.displayValue + ", ";
        }


        if(mainActivity != null)
        {
            mainActivity.onScannedMultiple(list);
        }

        finish();
    }

    /**
     * Unlike the scan callbacks, this does not finish, so the scanner stays on screen.
     */
    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
        if(mainActivity != null)
        {
            mainActivity.onBitmapScanned(sparseArray);
        }

    }

    @Override
    public void onScanError(String errorMessage) {
        Log.e(TAG_NAME, "onScanError: " + errorMessage);
        if(mainActivity != null)
        {
            mainActivity.onScanError(errorMessage);
        }
    }

    @Override
    public void onCameraPermissionDenied() {
        if(mainActivity != null)
        {
            mainActivity.onCameraPermissionDenied();
        }
    }

    @Override
    public void onClose() {
        Log.e(TAG_NAME, "onClose");
        finish();
    }

}
