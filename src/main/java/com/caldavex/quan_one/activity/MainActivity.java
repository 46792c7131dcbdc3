/*
 * The home screen after login; for now it shows its title bar.
 */
package com.caldavex.quan_one.activity;

import android.os.Bundle;
import android.view.View;

import com.caldavex.quan_one.activity.base.BaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void init() {
        super.init();
        title.setText(R.string.app_name);
        title_left_btn.setVisibility(View.GONE);
    }
}
