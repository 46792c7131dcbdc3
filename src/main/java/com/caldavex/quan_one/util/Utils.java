/*
 * Soft keyboard helpers.
 */
package com.caldavex.quan_one.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    /**
     * SHOW_IMPLICIT asks softly, so the system can decline to show the keyboard; the EditText
     * normally needs focus for the request to take effect.
     */
    public static void openSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftKeyboard(Context context) {
        // Only an Activity has the window whose token the hide call needs; for any other Context
        // nothing happens.
        if (context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's token covers the whole window, so the keyboard closes whichever
            // view holds focus; flags 0 hide it unconditionally.
            imm.hideSoftInputFromWindow(
                    ((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
