/*
 * Shared helpers: request parameters, toasts, JSON beans, dates, the STS token, the record of
 * videos seen, the VIP prompt, the user profile screen, progress dialogs and the storage card.
 */
package com.caldavex.quan_one.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldavex.quan_one.activity.user.UserInfoActivity_;
import com.caldavex.quan_one.aliyun.editor.publish.SecurityTokenInfo;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.User;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Util {
    /** Texts of the progress dialogs requests show. */
    public static String[] progress_arr = {"正在加载", "正在加载", "正在删除", "正在提交", "正在处理"};
    /** Keeps hours and minutes, so times written with fmtDateTime parse to the minute. */
    public static SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static SimpleDateFormat fmtDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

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

    /** The credentials in the token text, or null when the text is empty or holds no token. */
    public static SecurityTokenInfo getTokenInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SecurityTokenInfo info = jsonToBean(json, SecurityTokenInfo.class);
            return info == null || TextUtils.isEmpty(info.getAccessKeyId()) ? null : info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The videos in a record of videos seen: their ids, comma-separated, one per start. */
    public static List<String> getSeeVideoNum(String record) {
        if (TextUtils.isEmpty(record)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(record.split(",")));
    }

    public static String addSeeVideoNum(String record, String videoId) {
        return TextUtils.isEmpty(record) ? videoId : record + "," + videoId;
    }

    /** The VIP prompt: shows the message; memberships are not sold in the app. */
    public static void goVipK(Context context, String info) {
        new AlertDialog.Builder(context).setMessage(info).setPositiveButton("确定", null).show();
    }

    public static void startUserInfoActivity(Context context, String userId) {
        UserInfoActivity_.intent(context).userId(userId).start();
    }

    public static ProgressDialog progress(Context context, String text) {
        return ProgressDialog.show(context, null, text);
    }

    /** True when the storage card is there to write to. */
    public static boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
