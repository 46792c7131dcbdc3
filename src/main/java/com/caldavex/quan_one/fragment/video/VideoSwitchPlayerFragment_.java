/*
 * Subclass that makes the annotated player fragment work at runtime. onCreate reads the urlList
 * and position arguments into the fields and registers this instance for view-change callbacks.
 * onCreateView inflates the layout. onViewCreated then fires onViewChanged, which looks up every
 * view, attaches the title-button click handlers and only then calls init. The nested builder puts
 * the arguments into a Bundle and creates instances.
 */
package com.caldavex.quan_one.fragment.video;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.FindVideoBean;

import org.androidannotations.api.builder.FragmentBuilder;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class VideoSwitchPlayerFragment_ extends VideoSwitchPlayerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. onViewCreated fires it, and that triggers the view lookups
     * in onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String URL_LIST_ARG = "urlList";
    private View contentView_;
    /**
     * Bundle keys for the two arguments. They must match between the builder and
     * injectFragmentArguments_.
     */
    public final static String POSITION_ARG = "position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is switched to this instance's one while init_ runs, so
        // registerOnViewChangedListener attaches here. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This returns null before onCreateView and after onDestroyView, so onViewChanged can
        // leave fields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass gets the first chance to supply a view. The declared layout is inflated
        // only if it returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_near_switch_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared when the view is destroyed so they do not outlive it. They
        // are assigned again the next time onViewChanged runs. Apart from the pager, these fields
        // are inherited.
        contentView_ = null;
        leftBtn = null;
        title = null;
        rightBtn = null;
        title_left_txt = null;
        title_left_sub_txt = null;
        title_right_txt = null;
        title_left_icon = null;
        title_right_icon = null;
        maction_bar = null;
        mPlayingViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied into the fields here, during onCreate, so they are set before init
        // reads them.
        injectFragmentArguments_();
        ac = AppClass_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, so every lookup below runs against
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoSwitchPlayerFragmentBuilder builder() {
        return new VideoSwitchPlayerFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftBtn = hasViews.internalFindViewById(R.id.title_left_btn);
        title = ((TextView) hasViews.internalFindViewById(com.aliyun.demo.R.id.title));
        rightBtn = hasViews.internalFindViewById(R.id.title_right_btn);
        title_left_txt = ((TextView) hasViews.internalFindViewById(R.id.title_left_txt));
        title_left_sub_txt = ((TextView) hasViews.internalFindViewById(R.id.title_left_sub_txt));
        title_right_txt = ((TextView) hasViews.internalFindViewById(R.id.title_right_txt));
        title_left_icon = ((ImageView) hasViews.internalFindViewById(R.id.title_left_icon));
        title_right_icon = ((ImageView) hasViews.internalFindViewById(R.id.title_right_icon));
        maction_bar = hasViews.internalFindViewById(R.id.maction_bar);
        mPlayingViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.live_playing_viewpager));
        if (leftBtn!= null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Click listeners are attached only for buttons that exist in the layout. A
                    // missing button just has no handler.
                    leftClick(view);
                }

            }
            );
        }
        if (rightBtn!= null) {
            rightBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    rightClick(view);
                }

            }
            );
        }
        // init runs last, after all views are bound, because it uses the pager.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only keys that are present replace the field values. With no arguments, position
            // stays 0 and urlList stays null.
            if (args_.containsKey(POSITION_ARG)) {
                position = args_.getInt(POSITION_ARG);
            }
            if (args_.containsKey(URL_LIST_ARG)) {
                // The list is read back as a Serializable and cast. Whether it is the same list
                // object or a copy depends on how the Bundle was kept.
                urlList = ((ArrayList<FindVideoBean> ) args_.getSerializable(URL_LIST_ARG));
            }
        }
    }

    /**
     * Chained builder. Each with call puts one value into the inherited args Bundle, and build
     * hands that Bundle to a new fragment.
     */
    public static class VideoSwitchPlayerFragmentBuilder
        extends FragmentBuilder
    {


        @Override
        public VideoSwitchPlayerFragment build() {
            VideoSwitchPlayerFragment_ fragment_ = new VideoSwitchPlayerFragment_();
            // The arguments are set before the fragment is attached, so onCreate can read them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public VideoSwitchPlayerFragmentBuilder withPosition(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

        public VideoSwitchPlayerFragmentBuilder withUrlList(ArrayList<FindVideoBean> urlList) {
            args.putSerializable(URL_LIST_ARG, urlList);
            return this;
        }

    }

}
