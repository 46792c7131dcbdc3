/*
 * Login: the server checks the phone and password; the user is kept as the logged-in user and
 * the home screen opens. A refusal shows the server's message.
 */
package com.caldavex.quan_one.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caldavex.quan_one.activity.MainActivity_;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.Util;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * The annotation names no layout; the layout comes from onCreate. The class to start is the
 * generated LoginActivity_.
 */
@EActivity
public class LoginActivity extends BaseActivity {
    @ViewById(R.id.phone)
    EditText phone;
    @ViewById(R.id.password)
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void init() {
        super.init();
        // The generated subclass calls init only after it binds the views, so title is non-null
        // here.
        title.setText(R.string.login);
    }

    @Click(R.id.login_btn)
    public void login(View view) {
        RequestParams rp = getAjaxParams();
        // The phone is trimmed but the password is sent exactly as typed, so spaces in a password
        // count.
        rp.put("phone", phone.getText().toString().trim());
        rp.put("password", password.getText().toString());
        ac.finalHttp.post(mContext, URL.LOGIN, rp, new MyJsonHttpResponseHandler(mContext, "正在登录") {
            @Override
            public void onSuccessRetCode(JSONObject response) throws Throwable {
                // The user JSON is read from the "responses" field and stored as the logged-in
                // user before the home screen starts. finish() then takes the login screen off the
                // back stack, so Back does not return to it.
                ac.setUserInfo(Util.jsonToBean(response.getString("responses"), User.class));
                MainActivity_.intent(mContext).start();
                finish();
            }
        });
    }
}
