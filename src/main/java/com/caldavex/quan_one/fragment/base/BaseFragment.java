/*
 * Base of the app's fragments: the application, the title-bar views that the X_ subclasses bind
 * and their click handlers. It inflates no layout of its own.
 */
package com.caldavex.quan_one.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.util.Util;
import com.loopj.android.http.RequestParams;

public class BaseFragment extends Fragment {
    protected AppClass ac;
    protected View leftBtn;
    protected TextView title;
    protected View rightBtn;
    protected TextView title_left_txt;
    protected TextView title_left_sub_txt;
    protected TextView title_right_txt;
    protected ImageView title_left_icon;
    protected ImageView title_right_icon;
    protected View maction_bar;

    /** Runs once the views are bound. */
    public void init() {
    }

    public void leftClick(View view) {
        getActivity().finish();
    }

    public void rightClick(View view) {
    }

    public RequestParams getAjaxParams() {
        return Util.getRequestParams(getActivity());
    }

    public void showCustomToast(String text) {
        Util.toast(getActivity(), text);
    }
}
