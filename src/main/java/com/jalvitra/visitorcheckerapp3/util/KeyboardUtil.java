package com.jalvitra.visitorcheckerapp3.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * Toggles the soft keyboard rather than hiding it, so the result depends on whether it is
     * currently shown.
     */
    public static void hide(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Same toggle call as hide, so calling it while the keyboard is up hides it.
     */
    public static void show(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


}
