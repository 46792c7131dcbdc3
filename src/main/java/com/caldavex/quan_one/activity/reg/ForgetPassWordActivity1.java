/*
 * Password reset: phone and new password; the server sets it and the screen returns to the
 * pre-login screen. An unknown phone shows the server's message.
 */
package com.caldavex.quan_one.activity.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class ForgetPassWordActivity1 extends BaseActivity {
    /**
     * Phone field; submit trims its text before sending.
     */
    @ViewById(R.id.phone)
    EditText phone;
    /**
     * New password field, sent exactly as typed, without trimming.
     */
    @ViewById(R.id.password)
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void init() {
        super.init();
        title.setText(R.string.forget_password);
    }

    @Click(R.id.submit)
    public void submit(View view) {
        // Starts from getAjaxParams and adds the phone and the new password; nothing is checked
        // locally, so empty fields are sent as empty strings.
        RequestParams rp = getAjaxParams();
        rp.put("phone", phone.getText().toString().trim());
        rp.put("password", password.getText().toString());
        // Posts to URL.FORGET_PASSWORD with mContext as the context; only the success callback is
        // overridden here.
        ac.finalHttp.post(mContext, URL.FORGET_PASSWORD, rp, new MyJsonHttpResponseHandler(mContext, "正在提交") {
            @Override
            public void onSuccessRetCode(JSONObject response) {
                showCustomToast("密码已重置，请登录");
                finish();
            }
        });
    }
}
