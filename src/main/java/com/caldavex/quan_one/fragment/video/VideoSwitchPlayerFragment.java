/*
 * Shows a list of videos as pages the user swipes sideways, starting at a chosen index. The list
 * and the start index come in as fragment arguments. init builds a state-saving pager adapter,
 * where each page is a VideoSwitchFragment_ made from one list entry, and then moves the pager to
 * that index.
 */
package com.caldavex.quan_one.fragment.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.bean.FindVideoBean;
import com.caldavex.quan_one.fragment.base.BaseFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * 视频（横向滑动）
 */
@EFragment(R.layout.fragment_near_switch_player)
public class VideoSwitchPlayerFragment extends BaseFragment {

    @ViewById(R.id.live_playing_viewpager)
    ViewPager mPlayingViewPager;

    PlayingFragmentAdapter playingFragmentAdapter;
    @FragmentArg
    ArrayList<FindVideoBean> urlList;
    @FragmentArg
    int position = 0;

    @Override
    public void init() {
        // The pages are nested in this fragment's view, so its child manager holds them.
        playingFragmentAdapter = new PlayingFragmentAdapter(getChildFragmentManager());
        // init is called only after the views are bound, so mPlayingViewPager is set by this
        // point.
        mPlayingViewPager.setAdapter(playingFragmentAdapter);
        mPlayingViewPager.setCurrentItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class PlayingFragmentAdapter extends FragmentStatePagerAdapter {

        public PlayingFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This position is the page index and hides the field of the same name. The list must
            // have an entry at this index, or get throws.
            FindVideoBean videoBean = urlList.get(position);
            return VideoSwitchFragment_.builder().withImgUrl(videoBean.getImgUrl()).withType("vidsts").withId(videoBean.getId()).
                    withUrl(videoBean.getUrl()).build();
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an error.
            return urlList == null ? 0 : urlList.size();
        }

        @Override
        public int getItemPosition(Object object) {
           // POSITION_NONE makes the adapter treat every page as stale on notifyDataSetChanged, so
           // all pages are rebuilt from urlList.
           return POSITION_NONE;
        }
    }

}
