/*
 * Stand-in for the Aliyun player's com.alivc.player.VcPlayerLog, which can't be had: its debug log.
 */
package com.alivc.player;

import android.util.Log;

public class VcPlayerLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
