/*
 * Renders a string as a QR-code Bitmap of plain text through the QRGEncoder library. The context
 * argument is not used.
 */
package com.jalvitra.visitorcheckerapp3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

public final class QRCodeUtil {

    private static final String TAG_NAME = "QRCodeUtil=>";

    //----------------------------------------------
    public static Bitmap generate(Context context, String strQRCode){

        Log.d(TAG_NAME, "generate, strQRCode=" + strQRCode);
        // Builds the encoder for plain text with no extra data bundle. The last argument sets the
        // bitmap size.
        QRGEncoder qrgEncoder = new QRGEncoder(strQRCode, null, QRGContents.Type.TEXT, 256);

        // Stays null if encoding throws, so callers must check for null before drawing the bitmap.
        Bitmap bitmap = null;
        try {
            // Getting QR-Code as Bitmap
            bitmap = qrgEncoder.encodeAsBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "generate, Exception, e=" + e.getMessage());
        }

        return bitmap;
    }

}
