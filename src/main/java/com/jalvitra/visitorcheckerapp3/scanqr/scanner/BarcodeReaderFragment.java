/*
 * Drives the camera from the preview surface's callbacks. surfaceCreated keeps the holder and
 * calls startCamera, which checks permission, opens the camera, applies the focus and flash
 * options from the arguments, saves the preview size and attaches itself as preview callback. Each
 * frame then goes to onPreviewFrame, which decodes QR codes and reports one code or several to
 * mListener. surfaceDestroyed detaches and releases the camera. mListener must be set before the
 * view's surface appears, since startCamera and the close button call it without checks.
 */
package com.jalvitra.visitorcheckerapp3.scanqr.scanner;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.jalvitra.visitorcheckerapp3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the camera's preview and reads QR codes from its frames (NV21) with ZXing, reporting
 * them to the listener as Vision Barcodes.
 */
public class BarcodeReaderFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG_NAME = "BarcodeReaderFragment=>";
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";
    /**
     * Request code compared in onRequestPermissionsResult to restart the camera only for this
     * request.
     */
    private static final int REQUEST_CAMERA = 1;

    private BarcodeReaderListener mListener;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /**
     * Read on the camera's callback thread in onPreviewFrame; nothing here sets it back to false,
     * so a pause lasts for the fragment's life.
     */
    private boolean isPaused = false;

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode, int barcodeFormat);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();

        void onClose();
    }

    /**
     * The options travel in the arguments Bundle, which the framework restores when it recreates
     * the fragment, unlike constructor parameters.
     */
    public static BarcodeReaderFragment newInstance(boolean autoFocus, boolean useFlash) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_AUTO_FOCUS, autoFocus);
        bundle.putBoolean(KEY_USE_FLASH, useFlash);
        BarcodeReaderFragment fragment = new BarcodeReaderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(BarcodeReaderListener listener) {
        mListener = listener;
    }

    /** Frames that arrive after this are not read. */
    public void pauseScanning() {
        isPaused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_reader, container, false);
        ((SurfaceView)view.findViewById(R.id.sv_camera_preview)).getHolder().addCallback(this);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClose();
            }
        });
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // The camera is opened only here, once a surface exists, since setPreviewDisplay needs the
        // holder.
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mCamera != null) {
            // The callback is removed before stopping so no frame reaches onPreviewFrame after
            // release; setting mCamera to null lets a later surfaceCreated open it anew.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startCamera() {
        // Without permission the listener is told and the request goes out; the camera is started
        // again only from onRequestPermissionsResult.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mListener.onCameraPermissionDenied();
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
            return;
        }
        try {
            // Camera.open with no argument opens the first back-facing camera; any failure from
            // here on is reported through onScanError.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous-picture focus is set only when both asked for and supported; otherwise
            // the camera's default mode stays.
            if (getArguments().getBoolean(KEY_AUTO_FOCUS)
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // getSupportedFlashModes returns null on a camera without flash, hence the null check
            // before contains.
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (getArguments().getBoolean(KEY_USE_FLASH)
                    && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            mCamera.setParameters(parameters);
            // Read after setParameters; onPreviewFrame relies on it to size the frame, e.g.
            // 640x480 means the first 307200 bytes are the luminance plane.
            mPreviewSize = parameters.getPreviewSize();
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Camera.open throws when the camera is missing or in use, setPreviewDisplay on a bad surface
            Log.e(TAG_NAME, "startCamera, e=" + e);
            mListener.onScanError(e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mSurfaceHolder != null) {
            startCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isPaused) {
            return;
        }
        // The crop covers the whole frame; the last argument turns off horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
                mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
        Result[] results;
        try {
            // decodeMultiple can return several QR codes from one frame; NotFoundException means
            // none were found in it.
            results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;  // no code in this frame
        }

        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            Barcode barcode = new Barcode();
            // ZXing results are copied into Vision Barcode objects so listeners keep their
            // Barcode-based signatures; the format is always QR_CODE because only the QR reader
            // runs.
            barcode.format = Barcode.QR_CODE;
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            barcodes.add(barcode);
        }
        // Exactly one code goes to onScanned, any other count to onScannedMultiple; this runs for
        // every frame that decodes, so a code held in view is reported again until pauseScanning.
        if (barcodes.size() == 1) {
            mListener.onScanned(barcodes.get(0), Barcode.QR_CODE);
        } else {
            mListener.onScannedMultiple(barcodes);
        }
    }
}
