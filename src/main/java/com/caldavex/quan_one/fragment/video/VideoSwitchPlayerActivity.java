/*
 * Hosts the swipe pager of videos: VideoSwitchPlayerFragment_ built from this activity's extras,
 * the FindVideoBean list (urlList) and the start position (position).
 */
package com.caldavex.quan_one.fragment.video;

import android.os.Bundle;

import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.bean.FindVideoBean;

import java.util.ArrayList;

public class VideoSwitchPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sideways swipes page the videos, so they do not close the screen.
        setSwipeBackEnable(false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    VideoSwitchPlayerFragment_.builder()
                            .withUrlList((ArrayList<FindVideoBean>) getIntent().getSerializableExtra(
                                    VideoSwitchPlayerFragment_.URL_LIST_ARG))
                            .withPosition(getIntent().getIntExtra(VideoSwitchPlayerFragment_.POSITION_ARG, 0))
                            .build()).commit();
        }
    }
}
