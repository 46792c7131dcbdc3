/*
 * Wires up SetingMoreFragment. During onCreate it registers itself for view-change callbacks and
 * fills the notification manager and application fields. Once the view exists it looks up the
 * title-bar and list views, attaches the left and right button clicks, and then calls init(). The
 * notifyAdapter and blur calls are moved onto the UI thread, and getFileSize runs on a background
 * executor. View fields are cleared in onDestroyView, and the nested builder creates configured
 * instances.
 */
package com.caldavex.quan_one.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;

import org.androidannotations.api.builder.FragmentBuilder;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetingMoreFragment_
        extends SetingMoreFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make this fragment's notifier current while init_ registers the view listener
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while this fragment's notifier is current, so that its registerOnViewChangedListener
        // call attaches to onViewChangedNotifier_. It also runs before super.onCreate, so nm and
        // ac are already set there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that later registrations elsewhere do not land on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. In that case every lookup in
        // onViewChanged yields null, and the later null checks skip the click listeners.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference when the view is torn down, so the fragment holds no stale
        // views. They are bound again on the next onViewChanged.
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
        listview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs an attached activity, which holds during onCreate.
        nm = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        ac = AppClass_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the view. This triggers onViewChanged, which binds
        // the fields and then calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SetingMoreFragmentBuilder builder() {
        return new SetingMoreFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftBtn = hasViews.internalFindViewById(R.id.title_left_btn);
        // Unlike the other ids, this one is taken from com.aliyun.demo.R rather than this app's R.
        title = ((TextView) hasViews.internalFindViewById(com.aliyun.demo.R.id.title));
        rightBtn = hasViews.internalFindViewById(R.id.title_right_btn);
        title_left_txt = ((TextView) hasViews.internalFindViewById(R.id.title_left_txt));
        title_left_sub_txt = ((TextView) hasViews.internalFindViewById(R.id.title_left_sub_txt));
        title_right_txt = ((TextView) hasViews.internalFindViewById(R.id.title_right_txt));
        title_left_icon = ((ImageView) hasViews.internalFindViewById(R.id.title_left_icon));
        title_right_icon = ((ImageView) hasViews.internalFindViewById(R.id.title_right_icon));
        maction_bar = hasViews.internalFindViewById(R.id.maction_bar);
        listview = ((ListView) hasViews.internalFindViewById(R.id.listview));
        // A layout without this id leaves leftBtn null, so no listener is attached.
        if (leftBtn!= null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    leftClick(view);
                }
            });
        }
        if (rightBtn!= null) {
            rightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    rightClick(view);
                }
            });
        }
        // Called last, so init() sees every field bound and both click handlers in place. Missing
        // views are null.
        init();
    }

    @Override
    void notifyAdapter() {
        // Posts the superclass call to the main thread with zero delay, so callers may invoke
        // notifyAdapter from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SetingMoreFragment_.super.notifyAdapter();
            }
        }, 0L);
    }

    @Override
    public void blur(final String imageUri, final Bitmap loadedImage) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SetingMoreFragment_.super.blur(imageUri, loadedImage);
            }
        }, 0L);
    }

    public static class SetingMoreFragmentBuilder
            extends FragmentBuilder {

        @Override
        public SetingMoreFragment build() {
            SetingMoreFragment_ fragment = new SetingMoreFragment_();
            // args is the Bundle gathered by FragmentBuilder. It becomes the fragment's arguments
            // before the fragment is returned.
            fragment.setArguments(args);
            return fragment;
        }

    }

    @Override
    void getFileSize() {
        // Runs the superclass getFileSize off the main thread with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SetingMoreFragment_.super.getFileSize();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler rather
                    // than being swallowed by the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
