/*
 * The application: holds the HTTP client every screen posts through, the settings store, the
 * image options for avatars and the logged-in user, whose profile is kept in SQLite.
 */
package com.caldavex.quan_one.application;

import android.app.Application;

import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.dao.UserTableDao;
import com.caldavex.quan_one.util.ConfigStore;
import com.caldavex.quan_one.util.URL;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppClass extends Application {
    public static DisplayImageOptions options_userlogo;
    public AsyncHttpClient finalHttp;
    public ConfigStore cs;
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();
        finalHttp = new AsyncHttpClient();
        cs = new ConfigStore(this);
        URL.init(cs.getSERVER());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        options_userlogo = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /** The logged-in user, read back from the database after a restart; null before login. */
    public User getUserInfo() {
        if (user == null) {
            user = UserTableDao.getInstance(this).getUser();
        }
        return user;
    }

    public void setUserInfo(User user) {
        this.user = user;
        UserTableDao.getInstance(this).updateUser(user);
    }
}
