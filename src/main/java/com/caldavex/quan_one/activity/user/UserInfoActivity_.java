/*
 * Subclass that is the activity started for a user's profile, in the form AndroidAnnotations
 * generates: it reads the extras, and once the parent sets its layout it binds the views and
 * clicks, then calls init().
 */
package com.caldavex.quan_one.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoActivity_ extends UserInfoActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra key: the builder's userId writes it and injectExtras_ reads it.
     */
    public static final String USERID_EXTRA = "userId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as the other generated classes: this notifier becomes current, the activity
        // registers with it, and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ac = AppClass_.getInstance();
        // Extras are injected before super.onCreate, because the setContentView inside it triggers
        // init, which sends userId to the server.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_() {
        // An intent without extras, or without this key, leaves userId null, and null is then sent
        // as the id.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey(USERID_EXTRA)) {
                userId = args.getString(USERID_EXTRA);
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; an id that is not in the layout gives null.
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing the notifier right after the layout is set is what binds the fields and runs
        // init(). Each call to setContentView(int) repeats this.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A profile opens with UserInfoActivity_.intent(context).userId(id).start(). Starting
     * UserInfoActivity itself would skip the extra, the binding and init.
     */
    public static UserInfoActivity_.IntentBuilder_ intent(Context context) {
        return new UserInfoActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        user_avatar = ((ImageView) hasViews.internalFindViewById(R.id.user_avatar));
        user_nickname = ((TextView) hasViews.internalFindViewById(R.id.user_nickname));
        user_detail = ((TextView) hasViews.internalFindViewById(R.id.user_detail));
        // The title bar's left button calls back from BaseActivity.
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoActivity_.this.back(view);
            }
        });
        // init runs after every field and listener is bound, and userId was injected earlier in
        // onCreate.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, UserInfoActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity, the result returns to that activity. Any other context starts the
            // activity as a plain start, so requestCode has no effect.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ userId(String userId) {
            // extra returns this builder, so the call chains with start() or startForResult.
            return super.extra(USERID_EXTRA, userId);
        }
    }
}
