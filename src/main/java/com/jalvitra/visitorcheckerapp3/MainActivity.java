/*
 * Runs the app's home screen. On create it fills MyInfo from the single stored account row,
 * creating that row on first start, then shows the account address and wires four buttons: phone
 * verification, QR generation, QR scanning and the visitor list. With location permission it also
 * stores the device's last known position. It registers itself in GlobalDataManager so
 * VerifyCodeActivity can reach it, and clears that entry on destroy. Its public methods are not
 * called within the class; they take scan results and UI requests from outside. visitorCnt links
 * scanQRCode to onScanned: it is set before the scanner opens and sent with the code that comes
 * back.
 */
package com.jalvitra.visitorcheckerapp3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.jalvitra.visitorcheckerapp3.generateqr.DialogPrintQRCode;
import com.jalvitra.visitorcheckerapp3.rest.user.GenerateQRUserRestMsg;
import com.jalvitra.visitorcheckerapp3.rest.user.ScanQRUserRestMsg;
import com.jalvitra.visitorcheckerapp3.rest.user.UpdateUserRestMsg;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfo;
import com.jalvitra.visitorcheckerapp3.sqlite.AccountInfoDBHelper;
import com.jalvitra.visitorcheckerapp3.util.DateUtil;
import com.jalvitra.visitorcheckerapp3.util.PopupListener;
import com.jalvitra.visitorcheckerapp3.util.PopupUtil;
import com.jalvitra.visitorcheckerapp3.util.ToastUtil;
import com.jalvitra.visitorcheckerapp3.wallet.Account;

import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG_NAME = "MainActivity=>";
    /**
     * Request code that onRequestPermissionsResult compares against, so only the location
     * request's answer triggers updateLocation.
     */
    private static final int REQUEST_LOCATION = 1;

    private TextView tv_account_address;
    private EditText et_phone_number, et_visitor_cnt;
    private Button btn_verify, btn_generate_qr, btn_scan, btn_show_list;

    /**
     * Holds the last count that parsed, from scanQRCode; onScanned sends it with every code, so it
     * stays in effect until a later scan press replaces it.
     */
    private int visitorCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv_account_address = findViewById(R.id.tv_account_address);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_visitor_cnt = findViewById(R.id.et_visitor_cnt);
        btn_verify = findViewById(R.id.btn_verify);
        btn_generate_qr = findViewById(R.id.btn_generate_qr);
        btn_scan = findViewById(R.id.btn_scan);
        btn_show_list = findViewById(R.id.btn_show_list);

        // The slot is filled before anything else can open VerifyCodeActivity, which reads it in
        // register to build the add-user request.
        GlobalDataManager.getInstance().setMainActivity(this);

        // Must come before setText, because it is what fills MyInfo.accountAddress; until then the
        // static field holds a previous instance's value or null.
        loadAccount();
        tv_account_address.setText(MyInfo.accountAddress);

        AdMobManager.getInstance().init(this);

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPhoneNumber();
            }
        });
        btn_generate_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GenerateQRUserRestMsg(MainActivity.this, MainActivity.this).sendGenerateQRUser();
            }
        });
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanQRCode();
            }
        });
        btn_show_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ShowListActivity.class));
            }
        });

        // If permission is already granted, the location is read at once; otherwise the answer
        // arrives in onRequestPermissionsResult. A denial leaves MyInfo's coordinates at the
        // values loadAccount read from the row.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        } else {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the slot only while it still points here, so a newer MainActivity that registered
        // after this one, for example after recreation, stays reachable.
        if (GlobalDataManager.getInstance().getMainActivity() == this) {
            GlobalDataManager.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }

    /**
     * The first start makes the install's wallet account and stores it as the one row; later
     * starts read that row back.
     */
    private void loadAccount() {
        AccountInfoDBHelper accountInfoDBHelper = new AccountInfoDBHelper(this);
        // A null list and an empty list are both treated as a first start.
        List<AccountInfo> accountInfos = accountInfoDBHelper.getAll();
        AccountInfo accountInfo;
        if (accountInfos != null && !accountInfos.isEmpty()) {
            // Only the first row is used; any further rows are ignored.
            accountInfo = accountInfos.get(0);
        } else {
            // Only the address, both keys and the created date are set, so phone, coordinates,
            // Firebase id and QR code keep AccountInfo's empty defaults and serverId stays 0.
            Account account = new Account(true);
            accountInfo = new AccountInfo();
            accountInfo.setAccountAddress(account.address);
            accountInfo.setPrivateKey(account.privateKey);
            accountInfo.setPublicKey(account.publicKey);
            accountInfo.setCreatedDate(DateUtil.fromDateToStr(new Date()));
            accountInfoDBHelper.addRow(accountInfo);
        }
        accountInfoDBHelper.close();
        Log.d(TAG_NAME, "loadAccount, accountAddress=" + accountInfo.getAccountAddress());

        // Every MyInfo field is overwritten, so nothing left from an earlier instance survives; a
        // new account gives serverId 0, which updateLocation checks.
        MyInfo.accountAddress = accountInfo.getAccountAddress();
        MyInfo.privateKey = accountInfo.getPrivateKey();
        MyInfo.publicKey = accountInfo.getPublicKey();
        MyInfo.longitude = accountInfo.getLongitude();
        MyInfo.latitude = accountInfo.getLatitude();
        MyInfo.phoneNumber = accountInfo.getPhoneNumber();
        MyInfo.firebaseUserId = accountInfo.getFirebaseUserId();
        MyInfo.qrCode = accountInfo.getQrCode();
        MyInfo.serverId = accountInfo.getServerId();
    }

    private void verifyPhoneNumber() {
        // Trimming makes input of only spaces count as empty; no other format check is made here.
        String phoneNumber = et_phone_number.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.show(this, getString(R.string.str_input_phone_number));
            return;
        }
        // The number is handed over through GlobalDataManager rather than an Intent extra;
        // VerifyCodeActivity reads it once in onCreate.
        GlobalDataManager.getInstance().setPhoneNumber(phoneNumber);
        startActivity(new Intent(this, VerifyCodeActivity.class));
    }

    private void scanQRCode() {
        try {
            // Empty text, non-digits, or numbers outside int range such as "3000000000" throw and
            // stop the scan; any int, including 0 or a negative value, passes.
            visitorCnt = Integer.parseInt(et_visitor_cnt.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.show(this, getString(R.string.str_input_visitor_cnt));
            return;
        }
        startActivity(BarcodeReaderActivity.getLaunchIntent(this, true, false));
    }

    /**
     * Stores the last location Android knows and, once the user is registered, sends it.
     */
    private void updateLocation() {
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        Location location = null;
        // getProviders(true) lists only enabled providers. The first provider with a cached fix
        // wins, and later ones are skipped. No new fix is requested, so with no cached position
        // the method returns without changes.
        for (String provider : locationManager.getProviders(true)) {
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        Log.d(TAG_NAME, "updateLocation, location=" + location);
        if (location == null) {
            return;
        }

        // Coordinates are stored as text, e.g. 37.5665 becomes "37.5665", matching AccountInfo's
        // String fields.
        MyInfo.longitude = String.valueOf(location.getLongitude());
        MyInfo.latitude = String.valueOf(location.getLatitude());

        AccountInfoDBHelper accountInfoDBHelper = new AccountInfoDBHelper(this);
        // Looks up the row loadAccount read or created, keyed by address, and rewrites only the
        // two coordinates.
        AccountInfo accountInfo = accountInfoDBHelper.getRow(MyInfo.accountAddress);
        accountInfo.setLongitude(MyInfo.longitude);
        accountInfo.setLatitude(MyInfo.latitude);
        accountInfoDBHelper.updateRow(accountInfo);
        accountInfoDBHelper.close();

        // While serverId is still 0 the position is only kept locally; once it is nonzero, each
        // call also sends an update request.
        if (MyInfo.serverId != 0) {
            new UpdateUserRestMsg(this, this).sendUpdateUser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the request is interrupted, hence the length check
        // before reading index 0.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        }
    }

    /**
     * Toggles every input and button together; the address label is display-only and is left
     * alone.
     */
    public void enableUIs(boolean enable) {
        et_phone_number.setEnabled(enable);
        et_visitor_cnt.setEnabled(enable);
        btn_verify.setEnabled(enable);
        btn_generate_qr.setEnabled(enable);
        btn_scan.setEnabled(enable);
        btn_show_list.setEnabled(enable);
    }

    public void openDialogPrintQRCode(String qrCode) {
        Bundle bundle = new Bundle();
        // The dialog gets the code through its arguments under this key.
        bundle.putString("key_qr_code", qrCode);
        DialogPrintQRCode dialogPrintQRCode = new DialogPrintQRCode();
        dialogPrintQRCode.setArguments(bundle);
        dialogPrintQRCode.show(getFragmentManager(), "DialogPrintQRCode");
    }

    public void successScanFromServer(String msg) {
        // The ad runs from the popup's click listener, so it comes after the check-in message
        // rather than with it.
        PopupUtil.show(this, getString(R.string.str_check_in), msg, new PopupListener() {
            @Override
            public void onClick(DialogInterface dialog, int res) {
                AdMobManager.getInstance().show();
            }
        });
    }

    public void onScanned(Barcode barcode, int barcodeFormat) {
        Log.d(TAG_NAME, "onScanned, barcodeFormat=" + barcodeFormat);
        // A null barcode is ignored; otherwise its raw text goes to the server with the visitor
        // count set by the last scanQRCode.
        if (barcode != null) {
            new ScanQRUserRestMsg(this, this).sendScanQR(barcode.rawValue, visitorCnt);
        }
    }

    /**
     * More than one code in view sends nothing; the user is only asked to scan one.
     */
    public void onScannedMultiple(List<Barcode> list) {
        ToastUtil.show(this, getString(R.string.str_scan_one_code));
    }

    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
        // Only the size is logged; this path sends nothing to the server.
        Log.d(TAG_NAME, "onBitmapScanned, size=" + sparseArray.size());
    }

    public void onScanError(String errorMessage) {
        ToastUtil.show(this, getString(R.string.str_scan_error) + " " + errorMessage);
    }

    public void onCameraPermissionDenied() {
        ToastUtil.show(this, getString(R.string.str_camera_permission_denied));
    }
}
