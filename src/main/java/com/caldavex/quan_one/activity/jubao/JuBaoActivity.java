/*
 * Report screen: names the user and the video being reported; a reason is chosen and sent to the
 * server, then the screen closes with RESULT_OK.
 */
package com.caldavex.quan_one.activity.jubao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.bean.VideoDetailBean;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class JuBaoActivity extends BaseActivity {
    /**
     * User being reported; init() reads the nickname and submit sends the id, so it must be passed
     * in.
     */
    @Extra
    User other;
    /**
     * Video being reported; submit sends its id.
     */
    @Extra
    VideoDetailBean video;
    @ViewById(R.id.jubao_target)
    TextView jubao_target;
    @ViewById(R.id.jubao_reasons)
    RadioGroup jubao_reasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
    }

    @Override
    public void init() {
        super.init();
        title.setText(R.string.report);
        // The target line is built from the other user's nickname.
        jubao_target.setText("举报 " + other.getNickname() + " 的视频");
        // Adds one radio button per string in the jubao_reasons array, in array order; the group
        // gives each button an id when it is added, and getCheckedRadioButtonId later returns that
        // id.
        for (String reason : getResources().getStringArray(R.array.jubao_reasons)) {
            RadioButton button = new RadioButton(this);
            button.setText(reason);
            jubao_reasons.addView(button);
        }
    }

    @Click(R.id.jubao_submit)
    public void submit(View view) {
        // With nothing chosen the group returns -1, findViewById gives null, and the reason below
        // is sent as an empty string.
        RadioButton checked = findViewById(jubao_reasons.getCheckedRadioButtonId());
        // Base request parameters come from getAjaxParams; the three report fields are added to
        // them.
        RequestParams rp = getAjaxParams();
        rp.put("otherId", other.getId());
        rp.put("videoId", video.getId());
        rp.put("reason", checked == null ? "" : checked.getText().toString());
        ac.finalHttp.post(mContext, URL.JUBAO, rp, new MyJsonHttpResponseHandler(mContext, "正在提交") {
            @Override
            public void onSuccessRetCode(JSONObject response) {
                showCustomToast("举报成功");
                // RESULT_OK tells a caller that started this screen for a result that the report
                // went through, before the screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
