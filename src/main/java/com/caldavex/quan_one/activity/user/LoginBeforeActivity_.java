/*
 * Subclass that is the activity actually started for this screen: it binds the views and click
 * handlers the parent declares and offers builders for the intent that launches it. In onCreate it
 * sets up its own notifier around super.onCreate, so the parent's setContentView call reaches
 * onViewChanged, which looks up views, attaches listeners and finally calls init(). This order
 * matters because the parent changes ip_test's visibility right after setContentView, so the field
 * must already be bound by then. IntentBuilder_ decides whether a support fragment, a platform
 * fragment or a plain context starts the activity for a result.
 */
package com.caldavex.quan_one.activity.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginBeforeActivity_
        extends LoginBeforeActivity
        implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance; each setContentView overload passes this activity to it after the
     * content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned by replaceNotifier is kept and passed back to replaceNotifier after super.onCreate, so
        // the change made here and in init_ lasts only for the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller asking for the wrong view type gets a ClassCastException
        // where it assigns the result.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so the parent's creation code can already use ac.
        ac = AppClass_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The parent's setContentView(R.layout.login_before) comes through here, so fields are
        // bound and listeners attached before onCreate continues.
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
     * Builders for launching this screen; the fragment variants route a result back to the given
     * fragment.
     */
    public static LoginBeforeActivity_.IntentBuilder_ intent(Context context) {
        return new LoginBeforeActivity_.IntentBuilder_(context);
    }

    public static LoginBeforeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginBeforeActivity_.IntentBuilder_(fragment);
    }

    public static LoginBeforeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new LoginBeforeActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup assigns a field of this class or its ancestors from the current content
        // view; ids absent from the layout give null.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title_right_txt = ((TextView) hasViews.internalFindViewById(R.id.title_right_txt));
        title_left_icon = ((ImageView) hasViews.internalFindViewById(R.id.title_left_icon));
        title_right_icon = ((ImageView) hasViews.internalFindViewById(R.id.title_right_icon));
        title_left_btn = hasViews.internalFindViewById(R.id.title_left_btn);
        title_right_btn = hasViews.internalFindViewById(R.id.title_right_btn);
        ip_test = ((Button) hasViews.internalFindViewById(R.id.ip_test));
        View view_login = hasViews.internalFindViewById(R.id.login);
        View view_reg = hasViews.internalFindViewById(R.id.regBtn);
        View view_forget = hasViews.internalFindViewById(R.id.forgetpassword);
        // The null checks let a layout without a given view still work: that view simply gets no
        // listener.
        if (title_left_btn != null) {
            title_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBeforeActivity_.this.back(view);
                }
            });
        }
        if (title_right_btn != null) {
            title_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBeforeActivity_.this.rightClick(view);
                }
            });
        }
        if (view_login != null) {
            view_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBeforeActivity_.this.login(view);
                }
            });
        }
        if (view_reg != null) {
            view_reg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBeforeActivity_.this.reg(view);
                }
            });
        }
        if (view_forget != null) {
            view_forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBeforeActivity_.this.findpassword(view);
                }
            });
        }
        if (ip_test != null) {
            ip_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBeforeActivity_.this.ip_test(view);
                }
            });
        }
        // Called last so every field and listener exists when init() runs; this is where the
        // permission request starts.
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginBeforeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the launch context, while the fragment itself is kept so
            // the result can go back to it.
            super(fragment.getActivity(), LoginBeforeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginBeforeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is support fragment, then platform fragment, then an Activity context; any
            // other context, such as an application context, falls back to startActivity, which
            // takes no request code, so no result is delivered.
            if (fragmentSupport_ != null) {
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
            // A new PostActivityStarter wrapping the builder's context is returned whichever branch started the
            // activity.
            return new PostActivityStarter(context);
        }
    }

}
