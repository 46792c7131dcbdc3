/*
 * Registration: phone, password and nickname; the server creates the user, who is then logged in
 * and reaches the home screen. A refusal (the phone is taken) shows the server's message.
 */
package com.caldavex.quan_one.activity.reg;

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

@EActivity
public class RegFirst extends BaseActivity {
    /**
     * Phone, password and nickname fields; reg trims the phone and the nickname but sends the
     * password as typed.
     */
    @ViewById(R.id.phone)
    EditText phone;
    @ViewById(R.id.password)
    EditText password;
    @ViewById(R.id.nickname)
    EditText nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_first);
    }

    @Override
    public void init() {
        super.init();
        title.setText(R.string.reg);
    }

    @Click(R.id.reg_btn)
    public void reg(View view) {
        // The request is getAjaxParams plus the three fields; empty fields go out as empty
        // strings.
        RequestParams rp = getAjaxParams();
        rp.put("phone", phone.getText().toString().trim());
        rp.put("password", password.getText().toString());
        rp.put("nickname", nickname.getText().toString().trim());
        ac.finalHttp.post(mContext, URL.REG, rp, new MyJsonHttpResponseHandler(mContext, "正在注册") {
            @Override
            public void onSuccessRetCode(JSONObject response) throws Throwable {
                // Reads the new user from the "responses" string in the reply and parses it into a
                // User; a missing key throws JSONException, which the method's throws clause
                // passes on.
                ac.setUserInfo(Util.jsonToBean(response.getString("responses"), User.class));
                // Stores the user before starting the home screen, then finishes this screen so
                // that back does not return to registration.
                MainActivity_.intent(mContext).start();
                finish();
            }
        });
    }
}
