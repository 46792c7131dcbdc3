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
}
