/*
 * Shows a long toast at the top centre of the screen, with a fixed prefix before the message.
 */
package com.jalvitra.visitorcheckerapp3.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {

    private static final String TAG_NAME = "ToastUtil=>";

    public static void show(Context context, String msg){
        Log.d(TAG_NAME, "show, msg=" + msg);

        // Fixed text placed before every toast as "1.22 : msg". Changing it changes all toasts.
        String strAppVer = "1.22";
        Log.d(TAG_NAME, "show, version=" + strAppVer);

        Toast toast = Toast.makeText(context, strAppVer + " : " + msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

}
