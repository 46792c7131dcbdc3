/*
 * Stand-in for Aliyun's okhttp wrapper class com.aliyun.qupaiokhttp.StringHttpRequestCallback,
 * which can't be had: receives a request's result as text, on the main thread.
 */
package com.aliyun.qupaiokhttp;

public class StringHttpRequestCallback {

    public StringHttpRequestCallback() {
    }

    protected void onSuccess(String content) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
