/*
 * The JSON reply handler every request uses. The server answers {"retcode": 0, "responses": ...}
 * on success, which reaches onSuccessRetCode, and a non-zero retcode with responses.info on a
 * refusal, which onFailRetCode shows; a request that fails on the network reaches onFailRetCode
 * too, with the info "网络连接失败". Given a text, a progress dialog shows it while the request
 * runs.
 */
package com.caldavex.quan_one.util.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.caldavex.quan_one.util.Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.Collections;

import cz.msebera.android.httpclient.Header;

public abstract class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
    private Context context;
    private String text;
    private ProgressDialog dialog;

    public MyJsonHttpResponseHandler() {
    }

    public MyJsonHttpResponseHandler(Context context) {
        this.context = context;
    }

    public MyJsonHttpResponseHandler(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public abstract void onSuccessRetCode(JSONObject response) throws Throwable;

    public void onFailRetCode(JSONObject response) {
        JSONObject responses = response.optJSONObject("responses");
        if (context != null && responses != null) {
            Util.toast(context, responses.optString("info"));
        }
    }

    @Override
    public void onStart() {
        if (context != null && text != null) {
            dialog = ProgressDialog.show(context, null, text);
        }
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response.optInt("retcode", -1) != 0) {
            onFailRetCode(response);
            return;
        }
        try {
            onSuccessRetCode(response);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        networkFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        networkFailure();
    }

    /** A request that gets no answer is refused as the server would refuse it, with its own info. */
    private void networkFailure() {
        onFailRetCode(new JSONObject(Collections.singletonMap("responses",
                Collections.singletonMap("info", "网络连接失败"))));
    }
}
