/*
 * Subclass that is the activity started for the home screen, in the form AndroidAnnotations
 * generates: once the parent sets its layout it binds the views and clicks, then calls init().
 */
package com.caldavex.quan_one.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This is the class to start: only here are the views bound and init() called, since MainActivity
 * itself does neither.
 */
public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swapped-in notifier catches the setContentView call made inside super.onCreate, so
        // this instance binds its own views. Putting the previous notifier back afterwards leaves
        // any other creation unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate because init(), reached during the parent's setContentView,
        // uses ac.
        ac = AppClass_.getInstance();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifying right after the layout is set runs onViewChanged, and through it init(), inside
     * MainActivity.onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * The left button's listener is attached even though MainActivity.init hides that button.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        title_right_txt = ((TextView) hasViews.internalFindViewById(R.id.title_right_txt));
        title_right_btn = hasViews.internalFindViewById(R.id.title_right_btn);
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.main_viewpager));
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.this.back(view);
            }
        });
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.this.rightClick(view);
            }
        });
        // Called last, once every field init() touches, title and viewpager among them, is bound.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * From an Activity the result comes back to it through requestCode. From any other context
         * the screen is started with no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
