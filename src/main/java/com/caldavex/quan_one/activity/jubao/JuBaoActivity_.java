/*
 * Subclass that is the activity started for the report screen, in the form AndroidAnnotations
 * generates: it reads the extras, and once the parent sets its layout it binds the views and
 * clicks, then calls init().
 */
package com.caldavex.quan_one.activity.jubao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.bean.VideoDetailBean;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final concrete activity: fills the parent's extras, views and click handlers, then hands off to
 * its init().
 */
public final class JuBaoActivity_ extends JuBaoActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys match the parent's field names; the builder and injectExtras_ must agree on them.
     */
    public static final String OTHER_EXTRA = "other";
    public static final String VIDEO_EXTRA = "video";
    /**
     * Instance notifier that setContentView fires to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the static registration on the next line attaches
        // here, not to another screen's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // ac and the extras are set first because the parent's onCreate sets the layout, which
        // binds the views and runs init(), and init() reads other.
        ac = AppClass_.getInstance();
        injectExtras_();
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_() {
        Bundle args = getIntent().getExtras();
        // With no extras, or with a key absent, other or video stays null.
        if (args != null) {
            if (args.containsKey(OTHER_EXTRA)) {
                // These are Serializable casts, so a value of another type stored under these keys
                // fails here with ClassCastException.
                other = (User) args.getSerializable(OTHER_EXTRA);
            }
            if (args.containsKey(VIDEO_EXTRA)) {
                video = (VideoDetailBean) args.getSerializable(VIDEO_EXTRA);
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged only after the layout exists, so the lookups there find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static JuBaoActivity_.IntentBuilder_ intent(Context context) {
        return new JuBaoActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        jubao_target = ((TextView) hasViews.internalFindViewById(R.id.jubao_target));
        jubao_reasons = ((RadioGroup) hasViews.internalFindViewById(R.id.jubao_reasons));
        // The submit button is kept only as a local, because it needs nothing beyond its click
        // listener.
        View view_jubao_submit = hasViews.internalFindViewById(R.id.jubao_submit);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JuBaoActivity_.this.back(view);
            }
        });
        // Clicking submit calls the parent's submit(view), which posts the report.
        view_jubao_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JuBaoActivity_.this.submit(view);
            }
        });
        // init() comes after the target text and the reason group are bound, since it fills both.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, JuBaoActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An Activity context gets the result in onActivityResult; any other context just
            // starts the screen, and requestCode goes unused.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * User and VideoDetailBean are stored as Serializable extras, which matches the casts in
         * injectExtras_.
         */
        public IntentBuilder_ other(User other) {
            return super.extra(OTHER_EXTRA, other);
        }

        public IntentBuilder_ video(VideoDetailBean video) {
            return super.extra(VIDEO_EXTRA, video);
        }
    }
}
