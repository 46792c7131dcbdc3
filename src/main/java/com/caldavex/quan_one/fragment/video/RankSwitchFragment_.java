/*
 * Subclass that makes the annotated feed page work at runtime, in the form AndroidAnnotations
 * generates for an @EFragment: onCreate injects the arguments, onViewCreated fires onViewChanged,
 * which binds every view, wires every click and only then calls init. The nested builder puts
 * each argument into a Bundle.
 */
package com.caldavex.quan_one.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.custom.emoji.EmoticonsEditText;
import com.caldavex.quan_one.pull.XListView;
import com.caldavex.quan_one.pull.swipe.SwipeRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that handles argument injection, view binding and click wiring for
 * RankSwitchFragment. Create it through builder() rather than new RankSwitchFragment.
 */
public final class RankSwitchFragment_ extends RankSwitchFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. It collects the listeners registered while onCreate runs, and fires
     * them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view from onCreateView, used for every lookup. It is null before creation and after
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Bundle keys shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them. Renaming one side alone would silently drop that argument.
     */
    public final static String ID_ARG = "id";
    public final static String IMG_URL_ARG = "img_url";
    public final static String POS_ARG = "pos";
    public final static String VID_ARG = "vid";
    public final static String AK_ID_ARG = "akId";
    public final static String AK_SECRET_ARG = "akSecret";
    public final static String SECURITY_TOKEN_ARG = "securityToken";
    public final static String TYPE_ARG = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_'s registration lands on it. The previous
        // notifier is restored afterwards, so nested creations are not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before the view exists, or after it is destroyed, return null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's own layout wins if it returns one; otherwise frament_rank_switch is
        // inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frament_rank_switch, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound view after the view is destroyed, so the fragment holds no references
        // to a dead hierarchy. A later onViewChanged binds them again.
        mSurfaceContainer = null;
        listview = null;
        empty_img = null;
        userlogo = null;
        guanzhu = null;
        jubao = null;
        pub_jubao = null;
        ivDianzan = null;
        dianzanCount = null;
        pinglunCount = null;
        pingNum = null;
        pop_bg = null;
        editLl = null;
        et_chat = null;
        chat_face_btn = null;
        chat_layout_emote = null;
        comm_rl = null;
        publish = null;
        swipe_layout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected in onCreate, before any view is built, so init can rely on them.
        injectFragmentArguments_();
        // Set in AppClass_.onCreate, which runs before any fragment is created.
        ac = AppClass_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views, wires the clicks and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RankSwitchFragmentBuilder builder() {
        return new RankSwitchFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the view with the matching id. A missing view leaves the field null.
        mSurfaceContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.liveplaying_surfaceview));
        listview = ((XListView) hasViews.internalFindViewById(R.id.listview));
        empty_img = ((ImageView) hasViews.internalFindViewById(R.id.empty_img));
        // The userlogo field binds R.id.user_logo, while the user-detail click below is wired to
        // R.id.userlogo.
        userlogo = ((ImageView) hasViews.internalFindViewById(R.id.user_logo));
        guanzhu = ((ImageView) hasViews.internalFindViewById(R.id.guanzhu));
        jubao = ((TextView) hasViews.internalFindViewById(R.id.jubao));
        pub_jubao = ((TextView) hasViews.internalFindViewById(R.id.pub_jubao));
        ivDianzan = ((ImageView) hasViews.internalFindViewById(R.id.iv_dianzan));
        dianzanCount = ((TextView) hasViews.internalFindViewById(R.id.dianzan_count));
        pinglunCount = ((TextView) hasViews.internalFindViewById(R.id.pinglun_count));
        pingNum = ((TextView) hasViews.internalFindViewById(R.id.pingNum));
        pop_bg = hasViews.internalFindViewById(R.id.pop_bg);
        editLl = ((LinearLayout) hasViews.internalFindViewById(R.id.editLl));
        et_chat = ((EmoticonsEditText) hasViews.internalFindViewById(R.id.et_chat));
        chat_face_btn = ((ImageView) hasViews.internalFindViewById(R.id.chat_face_btn));
        chat_layout_emote = hasViews.internalFindViewById(R.id.chat_layout_emote);
        comm_rl = hasViews.internalFindViewById(R.id.comm_rl);
        publish = ((TextView) hasViews.internalFindViewById(R.id.publish));
        swipe_layout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_layout_two));
        // Every listener is attached only if its view exists in the inflated layout, so a layout
        // without that id simply gets no handler.
        View view_userlogo = hasViews.internalFindViewById(R.id.userlogo);
        if (view_userlogo != null) {
            view_userlogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.goUserDetail(view);
                }
            });
        }
        View view_guanzhu = hasViews.internalFindViewById(R.id.guanzhu);
        if (view_guanzhu != null) {
            view_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.gotoGuanzhu(view);
                }
            });
        }
        View view_iv_dianzan = hasViews.internalFindViewById(R.id.iv_dianzan);
        if (view_iv_dianzan != null) {
            view_iv_dianzan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.gotoDianZan(view);
                }
            });
        }
        View view_jubao = hasViews.internalFindViewById(R.id.jubao);
        if (view_jubao != null) {
            view_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.gotoJubao(view);
                }
            });
        }
        // Both report views, jubao and pub_jubao, run the same gotoJubao.
        View view_pub_jubao = hasViews.internalFindViewById(R.id.pub_jubao);
        if (view_pub_jubao != null) {
            view_pub_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.gotoJubao(view);
                }
            });
        }
        View view_publish = hasViews.internalFindViewById(R.id.publish);
        if (view_publish != null) {
            view_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.publish(view);
                }
            });
        }
        View view_pinglun = hasViews.internalFindViewById(R.id.pinglun);
        if (view_pinglun != null) {
            view_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.showCommRl(view);
                }
            });
        }
        View view_out = hasViews.internalFindViewById(R.id.out);
        if (view_out != null) {
            view_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.hideCommRl(view);
                }
            });
        }
        View view_chat_face_btn = hasViews.internalFindViewById(R.id.chat_face_btn);
        if (view_chat_face_btn != null) {
            // The face button and the send button share onClick(view), which has to tell them
            // apart by the view it receives.
            view_chat_face_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.onClick(view);
                }
            });
        }
        View view_send_btn = hasViews.internalFindViewById(R.id.send_btn);
        if (view_send_btn != null) {
            view_send_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankSwitchFragment_.this.onClick(view);
                }
            });
        }
        View view_empty_img = hasViews.internalFindViewById(R.id.empty_img);
        if (view_empty_img != null) {
            view_empty_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the empty-state image goes to layoutBottomClick.
                    RankSwitchFragment_.this.layoutBottomClick(view);
                }
            });
        }
        // init runs last, after every view is bound and every click is wired.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the Bundle overwrite a field; missing keys leave the field's
        // default. A null Bundle injects nothing.
        if (args_ != null) {
            if (args_.containsKey(ID_ARG)) {
                id = args_.getString(ID_ARG);
            }
            if (args_.containsKey(IMG_URL_ARG)) {
                img_url = args_.getString(IMG_URL_ARG);
            }
            if (args_.containsKey(POS_ARG)) {
                // pos is the only int argument; getInt would give 0 for a missing key, but
                // containsKey avoids that.
                pos = args_.getInt(POS_ARG);
            }
            if (args_.containsKey(VID_ARG)) {
                vid = args_.getString(VID_ARG);
            }
            if (args_.containsKey(AK_ID_ARG)) {
                akId = args_.getString(AK_ID_ARG);
            }
            if (args_.containsKey(AK_SECRET_ARG)) {
                akSecret = args_.getString(AK_SECRET_ARG);
            }
            if (args_.containsKey(SECURITY_TOKEN_ARG)) {
                securityToken = args_.getString(SECURITY_TOKEN_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getString(TYPE_ARG);
            }
        }
    }

    /**
     * A fluent builder, for example builder().id("7").pos(2).build(). Each call puts one value
     * into args under its key, and build attaches them to a new fragment.
     */
    public static class RankSwitchFragmentBuilder
        extends FragmentBuilder
    {

        @Override
        public RankSwitchFragment build() {
            RankSwitchFragment_ fragment_ = new RankSwitchFragment_();
            // Arguments are set before the fragment is attached, so onCreate can inject them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public RankSwitchFragmentBuilder id(String id) {
            args.putString(ID_ARG, id);
            // Returns the builder itself so calls can be chained.
            return this;
        }

        public RankSwitchFragmentBuilder img_url(String img_url) {
            args.putString(IMG_URL_ARG, img_url);
            return this;
        }

        public RankSwitchFragmentBuilder pos(int pos) {
            args.putInt(POS_ARG, pos);
            return this;
        }

        public RankSwitchFragmentBuilder vid(String vid) {
            args.putString(VID_ARG, vid);
            return this;
        }

        public RankSwitchFragmentBuilder akId(String akId) {
            args.putString(AK_ID_ARG, akId);
            return this;
        }

        public RankSwitchFragmentBuilder akSecret(String akSecret) {
            args.putString(AK_SECRET_ARG, akSecret);
            return this;
        }

        public RankSwitchFragmentBuilder securityToken(String securityToken) {
            args.putString(SECURITY_TOKEN_ARG, securityToken);
            return this;
        }

        public RankSwitchFragmentBuilder type(String type) {
            args.putString(TYPE_ARG, type);
            return this;
        }
    }
}
