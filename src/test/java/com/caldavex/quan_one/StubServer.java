package com.caldavex.quan_one;

import android.os.Looper;

import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.Util;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the stub API server on a free loopback port and waits for the app's HTTP answers. */
public final class StubServer {

    /** Starts the server and points the app's server setting at it. */
    public static ApiServer start() throws Exception {
        ApiServer server = new ApiServer(0);
        AppClass_.getInstance().cs.setSERVER(server.url());
        URL.init(server.url());
        return server;
    }

    /** Registers a user on the server (or logs the phone in when taken) and makes it the app's. */
    public static User logIn(ApiServer server, String phone, String password, String nickname)
            throws Exception {
        String form = "phone=" + phone + "&password=" + password + "&nickname="
                + URLEncoder.encode(nickname, "UTF-8");
        JSONObject reply = post(server.url() + "user/reg", form);
        if (reply.getInt("retcode") != 0) {
            reply = post(server.url() + "user/login", form);
        }
        User user = Util.jsonToBean(reply.getString("responses"), User.class);
        AppClass_.getInstance().setUserInfo(user);
        return user;
    }

    /** Posts a form to the server directly, as another client would. */
    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Delivers the main looper's messages until done holds (answers come from other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
