/*
 * Subclass that is the activity started for the image browser, in the form AndroidAnnotations
 * generates: it reads the extras, and once the parent sets its layout it binds the views and
 * clicks, then calls init().
 */
package com.caldavex.quan_one.activity.image;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.ImageBean;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class ImageBrowserActivity_ extends ImageBrowserActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys match the parent's field names; the builder and injectExtras_ must agree on them.
     */
    public static final String M_POSITION_EXTRA = "mPosition";
    public static final String M_PROFILE_EXTRA = "mProfile";
    /**
     * Instance notifier that setContentView fires to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the static registration on the next line attaches
        // here, not to another screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ac = AppClass_.getInstance();
        // Extras go in before super.onCreate: the parent's setContentView there reaches init(),
        // which sizes the pager and the title from mProfile and mPosition.
        injectExtras_();
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A missing key leaves the field as it was; an absent mPosition stays 0, the first
            // image.
            if (args.containsKey(M_POSITION_EXTRA)) {
                mPosition = args.getInt(M_POSITION_EXTRA);
            }
            if (args.containsKey(M_PROFILE_EXTRA)) {
                // getSerializable returns a plain Serializable; the unchecked cast assumes the
                // sender put an ArrayList of ImageBean, as the builder's mProfile(...) does.
                mProfile = (ArrayList<ImageBean>) args.getSerializable(M_PROFILE_EXTRA);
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
        // Fires onViewChanged only after the layout exists, so the lookups there find the pager.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImageBrowserActivity_.IntentBuilder_ intent(Context context) {
        return new ImageBrowserActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        // The pager is bound before init() runs, and init() sets its adapter.
        image_pager = ((ViewPager) hasViews.internalFindViewById(R.id.image_pager));
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageBrowserActivity_.this.back(view);
            }
        });
        // init() is called after all views and the back click are bound.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ImageBrowserActivity_.class);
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

        public IntentBuilder_ mPosition(int mPosition) {
            return super.extra(M_POSITION_EXTRA, mPosition);
        }

        /**
         * The list travels as a Serializable extra, so its elements need to be serializable when
         * the intent is parcelled.
         */
        public IntentBuilder_ mProfile(ArrayList<ImageBean> mProfile) {
            return super.extra(M_PROFILE_EXTRA, mProfile);
        }
    }
}
