/*
 * The app's settings store over SharedPreferences; every value is a string.
 */
package com.caldavex.quan_one.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    private final SharedPreferences sp;

    public ConfigStore(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The server root every URL is built on; the test-settings screen edits it. */
    public String getSERVER() {
        return sp.getString("SERVER", URL.DEFAULT_SERVER);
    }

    public void setSERVER(String server) {
        sp.edit().putString("SERVER", server).apply();
    }

    /** "1" once the user allowed playback over mobile data, "0" until then. */
    public String getYUNXU4G() {
        return sp.getString("YUNXU4G", "0");
    }

    public void setYUNXU4G(String value) {
        sp.edit().putString("YUNXU4G", value).apply();
    }

    /** When the STS token was saved (Util.fmtDateTime); never saved reads as long ago. */
    public String getTOKENINFOTIME() {
        return sp.getString("TOKENINFOTIME", "1970-01-01 00:00:00");
    }

    public void setTOKENINFOTIME(String value) {
        sp.edit().putString("TOKENINFOTIME", value).apply();
    }

    /** The STS token as the server sent it (Util.getTokenInfo reads it). */
    public String getVIDEOTOKEN() {
        return sp.getString("VIDEOTOKEN", "");
    }

    public void setVIDEOTOKEN(String value) {
        sp.edit().putString("VIDEOTOKEN", value).apply();
    }

    /** The user's record of videos seen (Util.getSeeVideoNum reads it). */
    public String getVideoLimit(String userId) {
        return sp.getString("VideoLimit_" + userId, "");
    }

    public void setVideoLimit(String userId, String value) {
        sp.edit().putString("VideoLimit_" + userId, value).apply();
    }

    /** "0" while the home feed is in front and its video may play, "1" while a screen covers it. */
    public String getCanStart() {
        return sp.getString("CanStart", "0");
    }

    public void setCanStart(String value) {
        sp.edit().putString("CanStart", value).apply();
    }
}
