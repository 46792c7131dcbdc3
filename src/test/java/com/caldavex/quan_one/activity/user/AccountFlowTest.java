/*
 * Drives the register, login, password reset and test settings screens end to end against the stub
 * API server, with Robolectric building each activity. Each test gets a server on a free port,
 * which StubServer.start points the app at, and stops it afterwards. submit types into the phone,
 * password and nickname fields, taps the button and waits for either a closing screen or a toast,
 * so both outcomes can be checked: a success opens the next screen, a refusal shows the server's
 * info as a toast and leaves the screen open. The last test covers a server that cannot be
 * reached.
 */
package com.caldavex.quan_one.activity.user;

import android.app.Activity;
import android.widget.EditText;

import com.caldavex.quan_one.StubServer;
import com.caldavex.quan_one.activity.MainActivity_;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.reg.ForgetPassWordActivity1_;
import com.caldavex.quan_one.activity.reg.RegFirst_;
import com.caldavex.quan_one.activity.seting.TestSetting_;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.util.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills the screen's fields in order, taps its button and waits until the screen closes. */
    private static <T extends Activity> T submit(Class<T> screen, int button, String... values)
            throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Values fill these fields in order; the login and reset screens pass two values, leaving
        // the nickname field untouched.
        int[] fields = {R.id.phone, R.id.password, R.id.nickname};
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        // Clears earlier toasts, so a toast from a previous submit neither ends the wait at once
        // nor is read by the asserts.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // StubServer.await polls up to 500 times, 20 ms apart, and fails with "timed out" when
        // neither the screen closes nor a toast appears.
        StubServer.await(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    /**
     * Reads the screen this activity started; when none was started Robolectric returns null and
     * the chained call fails.
     */
    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent()
                .getClassName();
    }

    @Test
    public void registerThenLogInReachesTheHomeScreen() throws Exception {
        Activity reg = submit(RegFirst_.class, R.id.reg_btn, "13800000001", "secret", "小明");
        assertEquals(MainActivity_.class.getName(), opened(reg));
        // A successful registration also stores the new user in AppClass, with the nickname typed
        // in.
        assertEquals("小明", AppClass_.getInstance().getUserInfo().getNickname());

        Activity login = submit(LoginActivity_.class, R.id.login_btn, "13800000001", "secret");
        assertEquals(MainActivity_.class.getName(), opened(login));
    }

    @Test
    public void refusalsShowTheServersMessageAndStay() throws Exception {
        submit(RegFirst_.class, R.id.reg_btn, "13800000002", "secret", "小红");
        // The same phone a second time is refused: the screen shows the server's info and stays
        // open.
        Activity again = submit(RegFirst_.class, R.id.reg_btn, "13800000002", "other", "小红");
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        Activity login = submit(LoginActivity_.class, R.id.login_btn, "13800000002", "wrong");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aResetPasswordIsTheOneThatLogsIn() throws Exception {
        // A reset for a phone never registered is refused with the server's info.
        submit(ForgetPassWordActivity1_.class, R.id.submit, "13800000009", "new");
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        submit(RegFirst_.class, R.id.reg_btn, "13800000003", "old", "小刚");
        Activity reset = submit(ForgetPassWordActivity1_.class, R.id.submit, "13800000003", "new");
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        Activity login = submit(LoginActivity_.class, R.id.login_btn, "13800000003", "new");
        assertEquals(MainActivity_.class.getName(), opened(login));
    }

    @Test
    public void theServerRootSetInTestSettingsIsTheOneCalled() throws Exception {
        TestSetting_ setting = Robolectric.buildActivity(TestSetting_.class).setup().get();
        EditText root = setting.findViewById(R.id.server);
        assertEquals(server.url(), root.getText().toString());
        // With the first server stopped, a request still sent to it would fail, so the
        // registration below passing shows the new root is the one used.
        server.stop();
        ApiServer other = new ApiServer(0);
        try {
            root.setText(other.url());
            setting.findViewById(R.id.save).performClick();
            assertEquals(other.url(), AppClass_.getInstance().cs.getSERVER());
            // Saving rebuilds the URL constants from the new root, here the root followed by
            // "user/login".
            assertEquals(other.url() + "user/login", URL.LOGIN);
            Activity reg = submit(RegFirst_.class, R.id.reg_btn, "13800000004", "secret", "小李");
            assertEquals(MainActivity_.class.getName(), opened(reg));
        } finally {
            other.stop();
        }
    }

    @Test
    public void anUnreachableServerShowsANetworkError() throws Exception {
        // No server answers, so the request fails on the network and MyJsonHttpResponseHandler
        // shows "网络连接失败" while the login screen stays open.
        server.stop();
        Activity login = submit(LoginActivity_.class, R.id.login_btn, "13800000005", "secret");
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
