/*
 * A group's album, loaded from the server by the group's id and shown with BYNewUserPicFragment_;
 * in a group of type 2 its images can be added, replaced and deleted.
 */
package com.caldavex.quan_one.activity.group;

import android.os.Bundle;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.activity.user.BYNewUserPicFragment_;
import com.caldavex.quan_one.bean.ImageBean;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The album request is sent once, from init(); each successful reply puts a new fragment in
 * R.id.group_album.
 */
@EActivity
public class GroupAlbumActivity extends BaseActivity {
    /**
     * Sent to the server as the "groupId" parameter and passed on to the fragment.
     */
    @Extra
    String groupId;
    /**
     * Only type 2 turns on the fragment's add button; the type itself is passed on as well.
     */
    @Extra
    int groupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_album);
    }

    @Override
    public void init() {
        super.init();
        title.setText("群相册");
        RequestParams rp = getAjaxParams();
        rp.put("groupId", groupId);
        ac.finalHttp.post(mContext, URL.GROUP_ABLM, rp, new MyJsonHttpResponseHandler(mContext) {
            @Override
            public void onSuccessRetCode(JSONObject response) throws Throwable {
                // The "responses" string of the reply is parsed as the list of album images.
                ArrayList<ImageBean> images = new Gson().fromJson(response.getString("responses"),
                        new TypeToken<ArrayList<ImageBean>>() {
                        }.getType());
                // replace drops any fragment already in R.id.group_album. The images are shown
                // with paging on, at most 2 lines.
                getSupportFragmentManager().beginTransaction().replace(R.id.group_album,
                        BYNewUserPicFragment_.builder().listSource(images).needPage(true).maxLine(2)
                                .needAddBtn(groupType == 2).isGroup(true).groupId(groupId)
                                .groupType(groupType).build()).commit();
            }
        });
    }
}
