/*
 * The server's endpoints, each a full address under the server root, which is a setting
 * (ConfigStore.getSERVER) and is applied again with init when it changes.
 */
package com.caldavex.quan_one.util;

public class URL {
    public static final String DEFAULT_SERVER = "http://localhost:8080/";
    public static String SERVER;
    public static String LOGIN;
    public static String REG;
    public static String FORGET_PASSWORD;

    public static void init(String server) {
        SERVER = server.endsWith("/") ? server : server + "/";
        LOGIN = SERVER + "user/login";
        REG = SERVER + "user/reg";
        FORGET_PASSWORD = SERVER + "user/forget";
    }
}
