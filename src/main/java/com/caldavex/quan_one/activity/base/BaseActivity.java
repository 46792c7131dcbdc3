/*
 * Base of the app's screens: the application, the title-bar views that the X_ subclasses bind,
 * their click handlers, and a swipe from the left edge to the right that closes the screen unless
 * a screen turns it off. Each screen is kept on the activity stack (AM) while it exists.
 */
package com.caldavex.quan_one.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.application.AM;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.util.Util;
import com.caldavex.quan_one.util.Utils;
import com.loopj.android.http.RequestParams;

public class BaseActivity extends AppCompatActivity {
    protected AppClass ac;
    protected Context mContext;
    protected TextView title;
    protected TextView title_right_txt;
    protected ImageView title_left_icon;
    protected ImageView title_right_icon;
    protected View title_left_btn;
    protected View title_right_btn;
    private boolean swipeBackEnable = true;
    /** Where a swipe from the left edge started, or -1. */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        AM.getActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AM.getActivityManager().removeActivity(this);
        super.onDestroy();
    }

    /** Runs once the views are bound. */
    public void init() {
    }

    public void back(View view) {
        finish();
    }

    public void rightClick(View view) {
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < edge ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTitleLeftIcon(int resId) {
        if (title_left_icon != null) {
            title_left_icon.setImageResource(resId);
        }
    }

    public void showCustomToast(String text) {
        Util.toast(this, text);
    }

    public void closeInput() {
        Utils.closeSoftKeyboard(this);
    }

    public RequestParams getAjaxParams() {
        return Util.getRequestParams(this);
    }
}
