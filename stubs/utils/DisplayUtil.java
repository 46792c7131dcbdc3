/*
 * Stand-in for the Aliyun player demo's utils.DisplayUtil, outside code that can't be had: the
 * screen's width.
 */
package utils;

import android.content.Context;

public class DisplayUtil {

    /** The screen's width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
