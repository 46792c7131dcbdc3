/*
 * The home screen after login: the feed, one RankSwitchFragment_ page per video the server lists.
 * It keeps the settings store's can-start value "0" while it is in front and "1" while another
 * screen covers it, and pauses the shown page's video while covered and resumes it on return.
 * Its title bar's right button opens the more-settings page.
 */
package com.caldavex.quan_one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.activity.seting.SetingMoreActivity;
import com.caldavex.quan_one.bean.FindVideoBean;
import com.caldavex.quan_one.fragment.video.RankSwitchFragment;
import com.caldavex.quan_one.fragment.video.RankSwitchFragment_;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

@EActivity
public class MainActivity extends BaseActivity {
    @ViewById(R.id.main_viewpager)
    ViewPager viewpager;
    private final List<FindVideoBean> videos = new ArrayList<>();
    private FragmentStatePagerAdapter adapter;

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
        title_right_txt.setText("设置");
        viewpager.setAdapter(adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                FindVideoBean video = videos.get(position);
                return RankSwitchFragment_.builder().id(video.getId()).img_url(video.getImgUrl())
                        .vid(video.getUrl()).type("vidsts").pos(position).build();
            }

            @Override
            public int getCount() {
                return videos.size();
            }
        });
        ac.finalHttp.post(mContext, URL.URL_VIDEO_LIST, getAjaxParams(), new MyJsonHttpResponseHandler(mContext) {
            @Override
            public void onSuccessRetCode(JSONObject response) throws Throwable {
                videos.addAll(new Gson().<List<FindVideoBean>>fromJson(response.getString("responses"),
                        new TypeToken<List<FindVideoBean>>() {
                        }.getType()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    @Click(R.id.title_right_btn)
    public void rightClick(View view) {
        startActivity(new Intent(mContext, SetingMoreActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ac.cs.setCanStart("0");
        // Only a video paused here or at its first frame resumes; one the view limits held back
        // stays prepared.
        if (RankSwitchFragment.aliyunVodPlayer != null
                && RankSwitchFragment.aliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) {
            changePlayState(0);
        }
    }

    @Override
    protected void onPause() {
        ac.cs.setCanStart("1");
        changePlayState(1);
        super.onPause();
    }

    /** Starts (0) or pauses (1) the video of the page shown. */
    private void changePlayState(int state) {
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof RankSwitchFragment && page.getUserVisibleHint()) {
                ((RankSwitchFragment) page).changePlayState(state);
            }
        }
    }
}
