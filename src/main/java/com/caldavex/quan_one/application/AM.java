/*
 * The activity stack: BaseActivity adds each activity when it is created and removes it when it
 * is destroyed, so the last one is the screen on top.
 */
package com.caldavex.quan_one.application;

import android.app.Activity;

import java.util.Stack;

public class AM {
    private static AM instance;
    private final Stack<Activity> activities = new Stack<>();

    public static AM getActivityManager() {
        if (instance == null) {
            instance = new AM();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.lastElement();
    }
}
