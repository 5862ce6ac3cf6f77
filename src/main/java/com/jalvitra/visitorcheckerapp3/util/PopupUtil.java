/*
 * Builds and shows an alert with a title, a message and a single Ok button, and passes the click
 * to the caller's PopupListener.
 */
package com.jalvitra.visitorcheckerapp3.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PopupUtil {

    public static void show(Context context, String title, String msg, PopupListener listener){

        AlertDialog.Builder adb = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg);

        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int res) {
                // The listener must be non-null by the time of the click. It receives the dialog
                // and the positive-button code, and the dialog then dismisses itself.
                listener.onClick(dialog, res);
            }
        });

        AlertDialog dialog = adb.create();
        dialog.show();
    }
}
