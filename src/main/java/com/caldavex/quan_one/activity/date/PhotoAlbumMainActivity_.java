/*
 * Subclass that is the activity started for the picture picker, in the form AndroidAnnotations
 * generates: it reads the extras, and once the parent sets its layout it binds the views and
 * clicks, then calls init(). A fragment starts it for its own result.
 */
package com.caldavex.quan_one.activity.date;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * This is the class to start, because only it reads the extras and calls init().
 */
public final class PhotoAlbumMainActivity_ extends PhotoAlbumMainActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys of the intent extras, shared by IntentBuilder_ and injectExtras_.
     */
    public static final String MAXNUM_EXTRA = "maxnum";
    public static final String PATHS_EXTRA = "paths";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ac = AppClass_.getInstance();
        // Extras are read before super.onCreate, because init() runs inside the parent's
        // setContentView and needs maxnum and paths.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_() {
        Bundle args = getIntent().getExtras();
        // With no extras, or a key missing, maxnum stays 0 and paths stays null.
        if (args != null) {
            if (args.containsKey(MAXNUM_EXTRA)) {
                maxnum = args.getInt(MAXNUM_EXTRA);
            }
            if (args.containsKey(PATHS_EXTRA)) {
                paths = args.getStringArrayList(PATHS_EXTRA);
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Built from a support Fragment so the picker's result is delivered to that fragment.
     */
    public static PhotoAlbumMainActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PhotoAlbumMainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        title_right_btn = hasViews.internalFindViewById(R.id.title_right_btn);
        title_right_txt = ((TextView) hasViews.internalFindViewById(R.id.title_right_txt));
        photo_grid = ((GridView) hasViews.internalFindViewById(R.id.photo_grid));
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoAlbumMainActivity_.this.back(view);
            }
        });
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoAlbumMainActivity_.this.rightClick(view);
            }
        });
        // A grid tap reaches pick with the tapped position, an index into pictures.
        photo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoAlbumMainActivity_.this.pick(position);
            }
        });
        // Called last, after title_right_txt and photo_grid, both used by init() and showCount(),
        // are bound.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragmentSupport_;

        /**
         * The context is the fragment's activity, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PhotoAlbumMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Started through the fragment, so its own onActivityResult receives the result for
            // requestCode.
            fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ maxnum(int maxnum) {
            return super.extra(MAXNUM_EXTRA, maxnum);
        }

        public IntentBuilder_ paths(ArrayList<String> paths) {
            return super.stringArrayListExtra(PATHS_EXTRA, paths);
        }
    }
}
