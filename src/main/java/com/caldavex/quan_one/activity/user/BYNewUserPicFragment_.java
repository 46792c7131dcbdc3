/*
 * Subclass that makes the annotated album fragment work at runtime, in the form AndroidAnnotations
 * generates for an @EFragment: onCreate injects the arguments, onViewCreated fires onViewChanged,
 * which binds the pager and the page dots and only then calls init. onActivityResult hands the
 * replace results (EXCHANGEALBUM, EXCHANGECAMERA) to their @OnActivityResult methods after the
 * fragment's own onActivityResult. The nested builder puts each argument into a Bundle.
 */
package com.caldavex.quan_one.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.ImageBean;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * The fragment is its own HasViews and its own listener. internalFindViewById searches the view
 * that onCreateView returned, and onViewChanged binds from it, so binding and init() run again for
 * each new view the fragment creates.
 */
public final class BYNewUserPicFragment_ extends BYNewUserPicFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * init_ registers this fragment with this notifier during onCreate, and onViewCreated fires it
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * so internalFindViewById returns null at those times.
     */
    private View contentView_;
    /**
     * The builder writes these keys and injectFragmentArguments_ reads them. A key that changes on
     * only one side leaves the field at its declared value.
     */
    public final static String USER_ID_ARG = "userId";
    public final static String NEED_PAGE_ARG = "needPage";
    public final static String LIST_SOURCE_ARG = "listSource";
    public final static String MAX_LINE_ARG = "maxLine";
    public final static String NEED_ADD_BTN_ARG = "needAddBtn";
    public final static String IS_GROUP_ARG = "isGroup";
    public final static String GROUP_ID_ARG = "groupId";
    public final static String GROUP_TYPE_ARG = "groupType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current static one, so the
        // registerOnViewChangedListener call in init_ attaches to it. The previous notifier is put
        // back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and ac are injected before super.onCreate, so the parent's onCreate already
        // sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; the layout is inflated only when it returns
        // null. attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_pic_fragment_222, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These fields point into the destroyed view, so they are cleared here. onViewChanged
        // binds them again when a new view is created.
        contentView_ = null;
        viewpager = null;
        album_selecter = null;
        page_select0 = null;
        page_select1 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // ac is the application singleton, set before the parent's onCreate runs.
        ac = AppClass_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first; then the views are bound and init() runs on the view just created.
        // Code in init can rely on the bound fields, but earlier lifecycle code cannot.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BYNewUserPicFragmentBuilder builder() {
        return new BYNewUserPicFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        album_selecter = hasViews.internalFindViewById(R.id.album_selecter);
        page_select0 = ((ImageView) hasViews.internalFindViewById(R.id.page_select0));
        page_select1 = ((ImageView) hasViews.internalFindViewById(R.id.page_select1));
        // init runs only after all four views are bound. If an id is missing from the layout, its
        // field is null at this point.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first, then the request code picks the matching method.
        // Any other request code does nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EXCHANGEALBUM:
                BYNewUserPicFragment_.this.exchangeAlbum(resultCode, data);
                break;
            case EXCHANGECAMERA:
                BYNewUserPicFragment_.this.exchangeCamera(resultCode, data);
                break;
        }
    }

    /**
     * Only keys that are present are copied. An argument the builder never set keeps the field's
     * declared value, and a fragment with no arguments keeps all of them. Example:
     * builder().maxLine(2).build() changes only maxLine, to 2.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getString(USER_ID_ARG);
            }
            if (args_.containsKey(NEED_PAGE_ARG)) {
                needPage = args_.getBoolean(NEED_PAGE_ARG);
            }
            if (args_.containsKey(LIST_SOURCE_ARG)) {
                // The list comes back as a Serializable and is cast to ArrayList<ImageBean>, so it
                // must have been put in by listSource for the cast to hold.
                listSource = ((ArrayList<ImageBean> ) args_.getSerializable(LIST_SOURCE_ARG));
            }
            if (args_.containsKey(MAX_LINE_ARG)) {
                maxLine = args_.getInt(MAX_LINE_ARG);
            }
            if (args_.containsKey(NEED_ADD_BTN_ARG)) {
                needAddBtn = args_.getBoolean(NEED_ADD_BTN_ARG);
            }
            if (args_.containsKey(IS_GROUP_ARG)) {
                isGroup = args_.getBoolean(IS_GROUP_ARG);
            }
            if (args_.containsKey(GROUP_ID_ARG)) {
                groupId = args_.getString(GROUP_ID_ARG);
            }
            if (args_.containsKey(GROUP_TYPE_ARG)) {
                groupType = args_.getInt(GROUP_TYPE_ARG);
            }
        }
    }

    /**
     * Each setter writes into the inherited args Bundle and returns the builder, so calls chain.
     * build hands that Bundle to a new fragment.
     */
    public static class BYNewUserPicFragmentBuilder
        extends FragmentBuilder
    {


        @Override
        public BYNewUserPicFragment build() {
            BYNewUserPicFragment_ fragment_ = new BYNewUserPicFragment_();
            // The arguments are set on the new, not yet attached fragment. The fragment keeps its
            // arguments across recreation, so injectFragmentArguments_ can read them again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BYNewUserPicFragmentBuilder userId(String userId) {
            args.putString(USER_ID_ARG, userId);
            return this;
        }

        public BYNewUserPicFragmentBuilder needPage(boolean needPage) {
            args.putBoolean(NEED_PAGE_ARG, needPage);
            return this;
        }

        public BYNewUserPicFragmentBuilder listSource(ArrayList<ImageBean> listSource) {
            args.putSerializable(LIST_SOURCE_ARG, listSource);
            return this;
        }

        public BYNewUserPicFragmentBuilder maxLine(int maxLine) {
            args.putInt(MAX_LINE_ARG, maxLine);
            return this;
        }

        public BYNewUserPicFragmentBuilder needAddBtn(boolean needAddBtn) {
            args.putBoolean(NEED_ADD_BTN_ARG, needAddBtn);
            return this;
        }

        public BYNewUserPicFragmentBuilder isGroup(boolean isGroup) {
            args.putBoolean(IS_GROUP_ARG, isGroup);
            return this;
        }

        public BYNewUserPicFragmentBuilder groupId(String groupId) {
            args.putString(GROUP_ID_ARG, groupId);
            return this;
        }

        public BYNewUserPicFragmentBuilder groupType(int groupType) {
            args.putInt(GROUP_TYPE_ARG, groupType);
            return this;
        }

    }

}
