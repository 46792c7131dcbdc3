/*
 * Drops what static holders keep of a closed player screen: the input method manager's views of
 * its window (clearContext), its place on the activity stack (clearActivity) and the images held
 * in memory for it (clearAll).
 */
package com.caldavex.quan_one.aliyun.player.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldavex.quan_one.application.AM;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

public class PlayerResourceCleaner {

    public static void clearContext(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : new String[] {"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                if (view instanceof View && ((View) view).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // This platform keeps no such reference.
            }
        }
    }

    public static void clearActivity(Activity activity) {
        AM.getActivityManager().removeActivity(activity);
    }

    public static void clearAll() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
