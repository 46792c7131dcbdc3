/*
 * Stand-in for Aliyun's okhttp wrapper class com.aliyun.qupaiokhttp.HttpRequest, which can't be
 * had: posts a url-encoded form with HttpURLConnection on a background thread and calls back on
 * the main thread.
 */
package com.aliyun.qupaiokhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpRequest");
        t.setDaemon(true);
        return t;
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(String url, RequestParams params, StringHttpRequestCallback callback) {
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    String content;
                    try (InputStream in = conn.getInputStream()) {
                        content = readAll(in);
                    }
                    MAIN.post(() -> {
                        if (callback != null) {
                            callback.onSuccess(content);
                        }
                    });
                } else {
                    fail(callback, code, conn.getResponseMessage());
                }
            } catch (IOException | RuntimeException e) {
                fail(callback, -1, e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private static void fail(StringHttpRequestCallback callback, int errorNo, String msg) {
        MAIN.post(() -> {
            if (callback != null) {
                callback.onFailure(errorNo, msg);
            }
        });
    }

    private static String encode(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (String[] part : params.parts) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(part[0] == null ? "" : part[0], "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(part[1] == null ? "" : part[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
