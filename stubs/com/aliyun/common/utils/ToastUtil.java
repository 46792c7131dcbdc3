/*
 * Stand-in for Aliyun's common library class com.aliyun.common.utils.ToastUtil, which can't be
 * had: shows a short toast.
 */
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
