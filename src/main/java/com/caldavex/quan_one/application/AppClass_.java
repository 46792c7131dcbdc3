/*
 * The application class the manifest names, in the form AndroidAnnotations gives an @EApplication:
 * it keeps the running instance for getInstance().
 */
package com.caldavex.quan_one.application;

public final class AppClass_ extends AppClass {
    private static AppClass INSTANCE_;

    public static AppClass getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }
}
