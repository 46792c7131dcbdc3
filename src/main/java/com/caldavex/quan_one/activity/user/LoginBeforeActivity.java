/*
 * Shows the pre-login screen, whose buttons open the login, registration and password-recovery
 * screens, plus a test-settings button that is shown or hidden from the app's TEST_SETTING
 * manifest meta-data. On API 23 and above, init() checks a fixed set of runtime permissions and
 * asks only for those not yet granted. The reply arrives in onRequestPermissionsResult, which
 * records it in permissionGranted and shows a toast on denial. The LoginBeforeActivity_ subclass
 * binds the views and wires the click methods, and it calls init() once the layout is set.
 */
package com.caldavex.quan_one.activity.user;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.aliyun.common.utils.ToastUtil;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.activity.reg.ForgetPassWordActivity1_;
import com.caldavex.quan_one.activity.reg.RegFirst_;
import com.caldavex.quan_one.activity.seting.TestSetting_;
import com.caldavex.quan_one.util.Utils;

import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity
public class LoginBeforeActivity extends BaseActivity {
    @ViewById(R.id.ip_test)
    Button ip_test;
    /**
     * Tags the permission request so onRequestPermissionsResult can recognise its own reply among
     * others.
     */
    private static final int PERMISSION_CODES = 1001;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Starts true and is overwritten by each permission reply carrying PERMISSION_CODES.
     */
    private boolean permissionGranted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_before);
        setSwipeBackEnable(false);
        try {
            // Only the exact value "open" shows the button; any other value hides it. If the
            // package lookup fails, the trace is printed and the button keeps the visibility set
            // in the layout.
            if (getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TEST_SETTING")
                    .equals("open")) {
                ip_test.setVisibility(View.VISIBLE);
            } else {
                ip_test.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        super.init();
        // Runtime permissions exist from API 23; on older versions they are granted at install, so
        // nothing is requested.
        if(Build.VERSION.SDK_INT>=23) {
            requestPermission();
        }
    }
    @TargetApi(23)
    private void requestPermission(){
        int checkResult = -1;
        List<String> requestPermissions = new ArrayList<>(); // 存储所有需要请求的权限。
        // Collects only the permissions not yet granted; e.g. with camera and audio already
        // allowed, the request holds location and the two storage permissions.
        for (String permission : PERMISSIONS){
            checkResult = ContextCompat.checkSelfPermission(this, permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED){
                requestPermissions.add(permission);
            }
        }

        // With everything granted no dialog is shown, so onRequestPermissionsResult is not called
        // and permissionGranted stays true.
        if (requestPermissions.size() > 0){
            requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), PERMISSION_CODES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_CODES:
                // If any entry of grantResults is denied, a toast is shown and the flag becomes
                // false; otherwise the flag becomes true.
                boolean denied = false;
                for (int result : grantResults) {
                    denied |= result == PackageManager.PERMISSION_DENIED;
                }
                if (denied){// 鉴权没不通过。
                    ToastUtil.showToast(this, getString(R.string.need_permission));
                    permissionGranted = false;
                    return;
                }else{
                    permissionGranted = true;
                }
            break;
        }
    }

    @Click(R.id.login)
    public void login(View view) {
        LoginActivity_.intent(this).start();
    }

    @Click(R.id.regBtn)
    public void reg(View view) {
        RegFirst_.intent(this).start();
    }

    @Click(R.id.forgetpassword)
    public void findpassword(View view) {
        ForgetPassWordActivity1_.intent(this).start();
    }
    
    @Click(R.id.ip_test)
    public void ip_test(View view) {
        TestSetting_.intent(mContext).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a keyboard left open by a screen started from
        // here is closed.
        Utils.closeSoftKeyboard(mContext);
    }

}
