/*
 * The server's endpoints, each a full address under the server root, which is a setting
 * (ConfigStore.getSERVER) and is applied again with init when it changes.
 */
package com.caldavex.quan_one.util;

/**
 * Every endpoint is null until init has run; init rewrites all of them at once, so strings already
 * copied elsewhere keep the old root.
 */
public class URL {
    /**
     * Used by ConfigStore.getSERVER when no server has been saved.
     */
    public static final String DEFAULT_SERVER = "http://localhost:8080/";
    public static String SERVER;
    public static String LOGIN;
    public static String REG;
    public static String FORGET_PASSWORD;
    public static String USER_INFO;
    public static String ADD_CARE;
    public static String JUBAO;
    public static String URL_VIDEO_LIST;
    public static String URL_VIDEO_DETAIL;
    public static String URL_VIDEO_ZAN;
    public static String URL_VIDEO_D_VIDEO;
    public static String URL_VIDEO_COMMENT_REPLY;
    public static String URL_VIDEO_D_COMMENT;
    public static String URL_CREATESECURITYTOKEN;
    public static String UPLOAD_ALBUM_IMG;
    public static String SET_PICTURE;
    public static String GROUP_ABLM;
    public static String UPLOAD_GROUP_ABLM;
    public static String EDIT_GROUP_ABLM;

    public static void init(String server) {
        // After this line SERVER always ends with "/": a root given as "x" becomes "x/", so LOGIN
        // becomes "x/user/login". A root that already ends with a slash is kept as it is, and a
        // null root throws here.
        SERVER = server.endsWith("/") ? server : server + "/";
        LOGIN = SERVER + "user/login";
        REG = SERVER + "user/reg";
        FORGET_PASSWORD = SERVER + "user/forget";
        USER_INFO = SERVER + "user/info";
        ADD_CARE = SERVER + "user/care";
        JUBAO = SERVER + "user/report";
        URL_VIDEO_LIST = SERVER + "video/list";
        URL_VIDEO_DETAIL = SERVER + "video/detail";
        URL_VIDEO_ZAN = SERVER + "video/zan";
        URL_VIDEO_D_VIDEO = SERVER + "video/delete";
        URL_VIDEO_COMMENT_REPLY = SERVER + "video/comment";
        URL_VIDEO_D_COMMENT = SERVER + "video/comment/delete";
        URL_CREATESECURITYTOKEN = SERVER + "sts/token";
        UPLOAD_ALBUM_IMG = SERVER + "user/album/upload";
        SET_PICTURE = SERVER + "user/picture";
        GROUP_ABLM = SERVER + "group/album";
        UPLOAD_GROUP_ABLM = SERVER + "group/album/upload";
        EDIT_GROUP_ABLM = SERVER + "group/album/edit";
    }
}
