/*
 * Checks the screen shown before login: each of its four buttons starts its own screen, the
 * test-settings button depends on the TEST_SETTING meta-data, it asks at launch only for
 * permissions not yet granted and toasts on a denial, and it hides the soft keyboard when the user
 * comes back. Each test launches its own activity.
 */
package com.caldavex.quan_one.activity.user;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.reg.ForgetPassWordActivity1_;
import com.caldavex.quan_one.activity.reg.RegFirst_;
import com.caldavex.quan_one.activity.seting.TestSetting_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginBeforeActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so a permission request made
     * while starting is already recorded.
     */
    private static LoginBeforeActivity_ launch() {
        return Robolectric.buildActivity(LoginBeforeActivity_.class).setup().get();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        LoginBeforeActivity_ activity = launch();
        // Two parallel arrays: button i must start screens[i].
        int[] buttons = {R.id.login, R.id.regBtn, R.id.forgetpassword, R.id.ip_test};
        Class<?>[] screens = {LoginActivity_.class, RegFirst_.class, ForgetPassWordActivity1_.class,
                TestSetting_.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start only.
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void testSettingsButtonIsGoneUnlessTheMetaDataIsOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is edited in the package info before launch, so the activity reads "close"
        // when it starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TEST_SETTING", "close");
        assertEquals(View.GONE, launch().findViewById(R.id.ip_test).getVisibility());
    }

    @Test
    public void asksOnlyForPermissionsNotYetGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // With camera and audio granted, the request lists the other three in this order;
        // assertArrayEquals is order-sensitive.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(launch()).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once all five are granted, launching requests nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void aDenialShowsTheNeedPermissionToast() {
        LoginBeforeActivity_ activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The same request code and permissions are answered twice, first granted and then denied;
        // only the denial shows the toast.
        activity.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningToTheScreenClosesTheKeyboard() {
        ActivityController<LoginBeforeActivity_> controller =
                Robolectric.buildActivity(LoginBeforeActivity_.class).setup();
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown while the activity is stopped, so coming back through restart and
        // resume has to hide it.
        controller.pause().stop();
        imm.showSoftInput(controller.get().findViewById(R.id.login), 0);
        controller.restart().resume();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
