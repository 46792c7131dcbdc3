/*
 * A user's profile, loaded from the server by the user's id, with the user's album
 * (BYNewUserPicFragment_: pages of 2 rows; one's own album can be added to). Until it is
 * destroyed it shows the stored user's avatar again whenever the album sets a new one.
 */
package com.caldavex.quan_one.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.Util;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class UserInfoActivity extends BaseActivity {
    /**
     * The id of the profile to show. The generated subclass fills it from the "userId" extra
     * before onCreate, so it is already set when init posts it.
     */
    @Extra
    String userId;
    @ViewById(R.id.user_avatar)
    ImageView user_avatar;
    @ViewById(R.id.user_nickname)
    TextView user_nickname;
    @ViewById(R.id.user_detail)
    TextView user_detail;
    /**
     * Any broadcast whose action is this class's full name reaches this receiver. It reloads the
     * avatar of the stored logged-in user, not of the user loaded for this page.
     */
    private final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImageLoader.getInstance().displayImage(ac.getUserInfo().getAvatar(), user_avatar, AppClass.options_userlogo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void init() {
        super.init();
        // The action is this class's fully qualified name, so senders must use the same string.
        IntentFilter filter = new IntentFilter(UserInfoActivity.class.getName());
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(avatarReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(avatarReceiver, filter);
        }
        RequestParams rp = getAjaxParams();
        rp.put("id", userId);
        ac.finalHttp.post(mContext, URL.USER_INFO, rp, new MyJsonHttpResponseHandler(mContext) {
            @Override
            public void onSuccessRetCode(JSONObject response) throws Throwable {
                User user = Util.jsonToBean(response.getString("responses"), User.class);
                title.setText(user.getNickname());
                user_nickname.setText(user.getNickname());
                // Sex and age are joined with one space and trimmed, so an empty part leaves no
                // stray space. Example: sex "M" and age "" give "M " and then "M".
                user_detail.setText(TextUtils.join(" ", new String[] {user.getSex(), user.getAge()}).trim());
                ImageLoader.getInstance().displayImage(user.getAvatar(), user_avatar, AppClass.options_userlogo);
                // needAddBtn is true only when a user is logged in and has this profile's id. With
                // no logged-in user, no add button is shown.
                User me = ac.getUserInfo();
                // The album fragment replaces whatever is in user_album, so a later successful
                // load swaps the fragment instead of stacking another. maxLine(2) and
                // needPage(true) give the paged album two rows per page.
                getSupportFragmentManager().beginTransaction().replace(R.id.user_album,
                        BYNewUserPicFragment_.builder().userId(userId).listSource(user.getImglist())
                                .needPage(true).maxLine(2)
                                .needAddBtn(me != null && me.getId().equals(user.getId())).build()).commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in init and comes before super.onDestroy.
        unregisterReceiver(avatarReceiver);
        super.onDestroy();
    }
}
