/*
 * Hosts the more-settings page, SetingMoreFragment_, opened from the home screen's title bar.
 */
package com.caldavex.quan_one.activity.seting;

import android.os.Bundle;

import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.fragment.SetingMoreFragment_;

public class SetingMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    SetingMoreFragment_.builder().build()).commit();
        }
    }
}
