/*
 * Subclass that is the activity started for the registration screen, in the form AndroidAnnotations
 * generates: once the parent sets its layout it binds the views and clicks, then calls init().
 */
package com.caldavex.quan_one.activity.reg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegFirst_ extends RegFirst implements HasViews, OnViewChangedListener {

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
        // ac is set before super.onCreate so it is ready when the parent's setContentView leads to
        // init().
        ac = AppClass_.getInstance();
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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

    public static RegFirst_.IntentBuilder_ intent(Context context) {
        return new RegFirst_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        phone = ((EditText) hasViews.internalFindViewById(R.id.phone));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        // All three text fields are bound before init() runs and before reg can be clicked.
        nickname = ((EditText) hasViews.internalFindViewById(R.id.nickname));
        // reg_btn is kept only as a local for its click listener.
        View view_reg_btn = hasViews.internalFindViewById(R.id.reg_btn);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegFirst_.this.back(view);
            }
        });
        view_reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the click to the parent's reg(view).
                RegFirst_.this.reg(view);
            }
        });
        // init() runs once everything above is bound.
        init();
    }

    /**
     * The builder offers no extra setters, since the screen takes nothing from its caller.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, RegFirst_.class);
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
    }
}
