/*
 * Shows a modal alert with a title, a message and one button; the button only closes it, and back
 * presses or outside touches cannot dismiss it.
 */
package com.jalvitra.visitorcheckerapp3.captcha;

import android.app.AlertDialog;
import android.content.Context;

public class ShowAlert {

    public static void showAlertWithButton(Context context, String title, String message,
                                           String buttonText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, null)
                .create().show();
    }
}
