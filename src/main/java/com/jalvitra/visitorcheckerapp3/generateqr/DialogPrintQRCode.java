/*
 * Dialog fragment that turns the QR code string passed in its "key_qr_code" argument into a
 * bitmap, shows it, and offers Close and Print buttons. onCreateDialog inflates the layout, stores
 * the bitmap in a field and wires both buttons. doPrint later reads that stored bitmap, so
 * printing relies on onCreateDialog having run first.
 */
package com.jalvitra.visitorcheckerapp3.generateqr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.print.PrintHelper;

import com.jalvitra.visitorcheckerapp3.R;
import com.jalvitra.visitorcheckerapp3.util.QRCodeUtil;

public class DialogPrintQRCode extends DialogFragment {

    private final static String TAG_NAME = "DialogPrintQRCode=>";
    private OnCompleteListener mCallback;

    private View view;
    private ImageView img_qr_code;
    private Bitmap bitmapQRCode;
    private Button btn_close, btn_print;

    public interface OnCompleteListener {
        void onSavedPath(String path);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The target fragment must implement OnCompleteListener or this cast throws
        // ClassCastException; with no target set the callback is null.
        mCallback = (OnCompleteListener)getTargetFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        view = inflater.inflate(R.layout.dialog_print_qr_code, null);
        builder.setView(view);
        // Callers must supply arguments holding the "key_qr_code" string; without arguments
        // getArguments returns null and the next line throws.
        Bundle bundle = getArguments();
        String qrCode = bundle.getString("key_qr_code");
        Log.d(TAG_NAME, "onCreateDialog, qrCode=" + qrCode);

        img_qr_code = view.findViewById(R.id.img_qr_code);
        // The bitmap is kept in a field because the Print button's handler sends this same image
        // to the printer.
        bitmapQRCode = QRCodeUtil.generate(view.getContext(), qrCode);
        img_qr_code.setImageBitmap(bitmapQRCode);

        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_print = view.findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrint();
            }
        });

        return builder.create();
    }

    private void doPrint() {
        PrintHelper printHelper = new PrintHelper(getActivity());
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // SCALE_MODE_FIT scales the whole bitmap to fit the page without cropping; the first
        // argument is the print job name shown by the system print flow.
        printHelper.printBitmap("droids.jpg - test print", bitmapQRCode);
    }
}
