/*
 * Stand-in for the Qupai recorder's camera screen, a device that can't be had: the activity the
 * manifest registers for the action com.duanqu.qupai.action.camera. It only says what it stands
 * for; back closes it.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("拍摄（相机替身）");
        setContentView(text);
    }
}
