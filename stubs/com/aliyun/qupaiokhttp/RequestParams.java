/*
 * Stand-in for Aliyun's okhttp wrapper class com.aliyun.qupaiokhttp.RequestParams, which can't be
 * had: form fields of a request, kept in the order they were added.
 */
package com.aliyun.qupaiokhttp;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    // Each entry is {key, value}; read by HttpRequest.
    final List<String[]> parts = new ArrayList<>();

    public RequestParams() {
    }

    public void addFormDataPart(String key, String value) {
        parts.add(new String[] {key, value});
    }
}
