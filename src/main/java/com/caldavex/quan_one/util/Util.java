/*
 * Shared helpers: request parameters, toasts and JSON beans.
 */
package com.caldavex.quan_one.util;

import android.content.Context;
import android.widget.Toast;

import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.User;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class Util {

    /** Parameters every request starts with: the logged-in user's id as uid, once there is one. */
    public static RequestParams getRequestParams(Context context) {
        RequestParams params = new RequestParams();
        User user = ((AppClass) context.getApplicationContext()).getUserInfo();
        if (user != null) {
            params.put("uid", user.getId());
        }
        return params;
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static <T> T jsonToBean(String json, Class<T> c) {
        return new Gson().fromJson(json, c);
    }
}
