/*
 * Launches and wires up the no-skin video screen. The static intent(...) factories return a
 * builder that stores string extras in an Intent. onCreate copies those extras into the parent's
 * fields before the parent's own onCreate runs. Every setContentView call then fires
 * onViewChanged, which finds the views, attaches click handlers and finally calls init(). Extras
 * are read again on setIntent, and refresh() is handed to UiThreadExecutor rather than run directly.
 */
package com.caldavex.quan_one.aliyun.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.demo.R;
import com.caldavex.quan_one.activity.date.DateEmoticonsKeyBoardBar;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.custom.emoji.EmoticonsEditText;
import com.caldavex.quan_one.pull.XListView;
import com.caldavex.quan_one.pull.swipe.SwipeRefreshLayout;

import org.androidannotations.api.UiThreadExecutor;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindVideoNoSkinActivity_ extends FindVideoNoSkinActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys read by injectExtras_; the IntentBuilder_ setters write the same keys as separate
     * string literals, so renaming a key means changing both places.
     */
    public static final String AK_ID_EXTRA = "akId";
    public static final String AK_SECRET_EXTRA = "akSecret";
    public static final String ID_EXTRA = "id";
    public static final String IMG_URL_EXTRA = "img_url";
    public static final String SECURITY_TOKEN_EXTRA = "securityToken";
    public static final String TYPE_EXTRA = "type";
    public static final String VID_EXTRA = "vid";
    /**
     * Per-instance notifier; setContentView notifies it, and onCreate makes it the current
     * notifier so this activity's listener is registered with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the static registration inside init_ attaches to
        // it. The previous notifier is put back afterwards so other activities are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that ac and the extra fields are already set when the
        // parent's onCreate code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns the result to must match the real view
        // class, otherwise a ClassCastException is thrown at that assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ac = AppClass_.getInstance();
        // Extras are applied here once; setIntent applies them again for later intents.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is in place, so onViewChanged can
        // find the new views whichever overload is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; the Fragment variants let startForResult deliver the
     * result to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // View ids come from three different R classes (com.aliyun.demo, the activity package and
        // the editor package); each lookup must use the class that defines that id.
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        title_right_txt = (TextView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.title_right_txt);
        title_left_icon = (ImageView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.title_left_icon);
        title_right_icon = (ImageView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.title_right_icon);
        title_left_btn = hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.title_left_btn);
        title_right_btn = hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.title_right_btn);
        empty_img = (ImageView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.empty_img);
        surfaceView = (SurfaceView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.surfaceView);
        userlogo = (ImageView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.user_logo);
        guanzhu = (ImageView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.guanzhu);
        ivDianzan = (ImageView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.iv_dianzan);
        dianzanCount = (TextView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.dianzan_count);
        pinglunCount = (TextView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.pinglun_count);
        pingNum = (TextView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.pingNum);
        jubao = (TextView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.jubao);
        swipeLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.swipeLayout);
        commRl = hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.comm_rl);
        listview = (XListView) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.listview);
        keyBoardBar = (DateEmoticonsKeyBoardBar) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.keyboard);
        et_chat = (EmoticonsEditText) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.et_chat);
        layoutBottom = hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.layout_bottom);
        qualityLayout = (LinearLayout) hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.quality_layout);
        pop_bg = hasViews.internalFindViewById(R.id.pop_bg);
        View view_show_keybordbar = hasViews.internalFindViewById(com.caldavex.quan_one.activity.R.id.show_keybordbar);
        View view_close = hasViews.internalFindViewById(com.aliyun.demo.editor.R.id.close);
        // Any view can be missing from the layout, so each click handler is attached only when its
        // view was found; a missing view just leaves its handler unattached.
        if(title_left_btn != null){
            title_left_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    back(v);
                }
            });
        }
        if(title_right_btn != null){
            title_right_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    rightClick(v);
                }
            });
        }
        if(view_show_keybordbar != null){
            view_show_keybordbar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    showCommRl(v);
                }
            });
        }
        if(commRl != null){
            commRl.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    hideCommRl(v);
                }
            });
        }
        if(view_close != null){
            view_close.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    closeCommRl(v);
                }
            });
        }
        if(userlogo != null){
            userlogo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    goUserDetail(v);
                }
            });
        }
        // Called last, after every view field and click handler is set, so init() can use them.
        init();
    }

    private void injectExtras_() {
        Bundle args = getIntent().getExtras();
        // Fields change only for keys that are present. Without extras, or for an absent key, the
        // field keeps its earlier value, for example one set from an earlier intent.
        if (args != null) {
            if (args.containsKey(IMG_URL_EXTRA)) {
                img_url = args.getString(IMG_URL_EXTRA);
            }
            if (args.containsKey(TYPE_EXTRA)) {
                type = args.getString(TYPE_EXTRA);
            }
            if (args.containsKey(ID_EXTRA)) {
                id = args.getString(ID_EXTRA);
            }
            if (args.containsKey(VID_EXTRA)) {
                vid = args.getString(VID_EXTRA);
            }
            if (args.containsKey(AK_ID_EXTRA)) {
                akId = args.getString(AK_ID_EXTRA);
            }
            if (args.containsKey(AK_SECRET_EXTRA)) {
                akSecret = args.getString(AK_SECRET_EXTRA);
            }
            if (args.containsKey(SECURITY_TOKEN_EXTRA)) {
                securityToken = args.getString(SECURITY_TOKEN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so fields follow the new intent. Because absent keys are skipped, values
        // from the old intent stay where the new one has no such key.
        injectExtras_();
    }

    @Override
    public void refresh() {
        // Hands the parent's refresh to UiThreadExecutor.runTask with 200L instead of calling it
        // here. FindVideoNoSkinActivity_.super is needed because plain super inside the anonymous
        // Runnable would not refer to the activity's parent class.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FindVideoNoSkinActivity_.super.refresh();
            }
        }, 200L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of these is set, depending on which constructor was used; startForResult
         * checks them to pick the starter.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FindVideoNoSkinActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FindVideoNoSkinActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FindVideoNoSkinActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starter chosen in this order: support fragment, framework fragment, Activity
            // context, and otherwise a plain startActivity. With a non-Activity context the
            // requestCode is dropped and no result comes back. The support-fragment path does not
            // pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a PostActivityStarter built from the builder's context, whichever starter was
            // used.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ img_url(String img_url) {
            return super.extra("img_url", img_url);
        }

        @Override
        public IntentBuilder_ type(String type) {
            return super.extra("type", type);
        }

        public IntentBuilder_ id(String id) {
            return super.extra("id", id);
        }

        public IntentBuilder_ vid(String vid) {
            return super.extra("vid", vid);
        }

        public IntentBuilder_ akId(String akId) {
            return super.extra("akId", akId);
        }

        public IntentBuilder_ akSecret(String akSecret) {
            return super.extra("akSecret", akSecret);
        }

        public IntentBuilder_ securityToken(String securityToken) {
            return super.extra("securityToken", securityToken);
        }
    }
}
