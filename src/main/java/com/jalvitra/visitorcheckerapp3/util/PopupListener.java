/*
 * Callback that PopupUtil runs when the Ok button of its dialog is clicked.
 */
package com.jalvitra.visitorcheckerapp3.util;

import android.content.DialogInterface;

public abstract class PopupListener {

    public abstract void onClick(DialogInterface dialog, int res);
}
