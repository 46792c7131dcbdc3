/*
 * Drives the full-screen video player with the stub server: playback and quality buttons, the
 * details and comments list with its actions, a switch from Wi-Fi to mobile data, error toasts,
 * re-preparing after the play URL expires, and pausing, resuming and resizing. setUp starts the
 * server, logs in a viewer and reports Wi-Fi through Pages.network before any activity starts.
 * Each test calls open, which builds the activity from an intent and runs pending main-thread
 * work; player state is then read by reflection.
 */
package com.caldavex.quan_one.aliyun.player;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.caldavex.quan_one.StubServer;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.jubao.JuBaoActivity_;
import com.caldavex.quan_one.activity.user.UserInfoActivity_;
import com.caldavex.quan_one.bean.DateReplyBean;
import com.caldavex.quan_one.fragment.video.Pages;
import com.caldavex.quan_one.pull.swipe.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The full-screen player on the stub server's video 1 (by the official user, 25 comments).
@RunWith(RobolectricTestRunner.class)
public class FindVideoNoSkinActivityTest {
    private ApiServer server;
    /**
     * Kept so tests can drive the lifecycle and configuration changes after open.
     */
    private ActivityController<FindVideoNoSkinActivity_> controller;
    private FindVideoNoSkinActivity_ activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        StubServer.logIn(server, "13800000030", "secret", "观众");
        // Wi-Fi is the starting network; the network test switches to mobile later.
        Pages.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String akId) {
        // Built with the activity's generated intent builder; only akId varies between tests, and
        // an empty one drives the error test.
        Intent intent = FindVideoNoSkinActivity_.intent(RuntimeEnvironment.getApplication()).type("vidsts")
                .id("1").vid("vid-1").img_url("").akId(akId).akSecret("secret").securityToken("token").get();
        controller = Robolectric.buildActivity(FindVideoNoSkinActivity_.class, intent).setup();
        activity = controller.get();
        // Runs work already due on the main looper; delayed work needs idleFor to advance the
        // clock.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object field(String name) throws Exception {
        // getDeclaredField sees only fields declared in FindVideoNoSkinActivity itself, and
        // setAccessible lets a private one be read.
        Field f = FindVideoNoSkinActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    private AliyunVodPlayer player() throws Exception {
        return (AliyunVodPlayer) field("aliyunVodPlayer");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Lets the screen's delayed refresh run and waits for the details. */
    private void awaitDetails() throws Exception {
        // 200 ms of main-looper time lets the delayed refresh fire; the details then come over the
        // network, so the bottom bar is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StubServer.await(() -> view(R.id.layout_bottom).getVisibility() == View.VISIBLE);
    }

    private String log() {
        // The log menu item opens a dialog whose R.id.log text is the screen's event log; every
        // call opens another dialog.
        shadowOf(activity).clickMenuItem(R.id.log);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.log)).getText().toString();
    }

    @Test
    public void itPlaysShowsTheSurfaceLaterAndOffersQualities() throws Exception {
        open("id");
        // Playback starts at once, while the surface stays invisible until 1500 ms of main-looper
        // time have passed.
        assertTrue(player().isPlaying());
        assertEquals(View.INVISIBLE, view(R.id.surfaceView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, view(R.id.surfaceView).getVisibility());

        LinearLayout qualities = (LinearLayout) view(R.id.quality_layout);
        // Three quality buttons; the second shows 高清 with the background colour 0xff036a96.
        assertEquals(3, qualities.getChildCount());
        Button sd = (Button) qualities.getChildAt(1);
        assertEquals("高清", sd.getText().toString());
        assertEquals(0xff036a96, ((ColorDrawable) sd.getBackground()).getColor());
        // The third button switches to HD; once the player is stopped, a click on the first leaves
        // the quality at HD.
        qualities.getChildAt(2).performClick();
        assertEquals("HD", player().getCurrentQuality());
        player().stop();
        qualities.getChildAt(0).performClick();
        assertEquals("HD", player().getCurrentQuality());

        String log = log();
        // The log must record the first frame and the switch; it is passed as the failure message.
        assertTrue(log, log.contains("首帧显示") && log.contains("切换清晰度：超清"));
    }

    @Test
    public void theListLoadsTheDetailsAndTheirActionsWork() throws Exception {
        open("id");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swipeLayout);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, view(R.id.layout_bottom).getVisibility());
        awaitDetails();
        assertFalse(swipe.isRefreshing());
        // The stub's video starts with no likes and 25 comments, and this viewer gets jubao
        // reading 举报.
        assertEquals("0", text(R.id.dianzan_count));
        assertEquals("25", text(R.id.pinglun_count));
        assertEquals("举报", text(R.id.jubao));

        view(R.id.iv_dianzan).performClick();
        // Each action waits for the server's answer before its effect shows.
        StubServer.await(() -> text(R.id.dianzan_count).equals("1"));
        view(R.id.guanzhu).performClick();
        StubServer.await(() -> view(R.id.guanzhu).getVisibility() == View.GONE);
        view(R.id.jubao).performClick();
        assertEquals(JuBaoActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(R.id.user_logo).performClick();
        assertEquals(UserInfoActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view(R.id.show_keybordbar).performClick();
        assertEquals(View.VISIBLE, view(R.id.comm_rl).getVisibility());
        // Lets the comment bar's posted work run before typing.
        idle();
        ((TextView) view(R.id.et_chat)).setText("好看");
        view(R.id.keyboard_send).performClick();
        // Sending raises the count to 26 and puts the new comment first in the adapter; deleting
        // it after the confirm brings the count back to 25.
        StubServer.await(() -> text(R.id.pinglun_count).equals("26"));
        ListView comments = (ListView) view(R.id.listview);
        DateReplyBean mine = (DateReplyBean) comments.getAdapter().getItem(0);
        assertEquals("好看", mine.getContent());
        idle();
        comments.getChildAt(0).findViewById(R.id.reply_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(() -> text(R.id.pinglun_count).equals("25"));
        view(R.id.close).performClick();
        assertEquals(View.GONE, view(R.id.comm_rl).getVisibility());
    }

    @Test
    public void aRefusedCommentIsWithdrawn() throws Exception {
        // A second logIn with another account before open; for it jubao reads 删除 instead of 举报.
        StubServer.logIn(server, "13900000000", "123456", "");
        open("id");
        awaitDetails();
        assertEquals("删除", text(R.id.jubao));
        ((TextView) view(R.id.et_chat)).setText("第26条");
        view(R.id.keyboard_send).performClick();
        // The refusal shows as a support AlertDialog; afterwards the adapter count minus one is
        // 20.
        StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(20, ((ListView) view(R.id.listview)).getAdapter().getCount() - 1);
    }

    @Test
    public void wifiTo4GPausesAndAsksAndYesResumes() throws Exception {
        open("id");
        Pages.network(ConnectivityManager.TYPE_MOBILE);
        // The broadcast makes the activity check the network again; on mobile it pauses and asks,
        // and the positive button resumes.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(PlayerState.Paused, player().getPlayerState());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player().isPlaying());
    }

    @Test
    public void anErrorStopsAndToastsThePermissionMessageForAnInvalidFile() throws Exception {
        // An empty akId stops the player; without the storage permission the toast gives the
        // permission message, and once WRITE_EXTERNAL_STORAGE is granted a second open toasts the
        // invalid-source message.
        open("");
        assertEquals(PlayerState.Stopped, player().getPlayerState());
        assertEquals("播放失败：没有本地存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("");
        assertEquals("播放失败：播放源无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredUrlIsPreparedAgainAndPlaysOnFromTheSamePosition() throws Exception {
        open("id");
        player().seekTo(25000);
        // Advancing by the URL lifetime makes the player prepare again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AliyunVodPlayer.URL_LIFETIME_MS));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one at the end; 2 means prepared twice.
        assertEquals(2, log().split("准备完成", -1).length - 1);
        assertTrue(player().isPlaying());
        // Playback goes on from the 25000 ms position and the three qualities are offered again.
        assertEquals(25000, player().getCurrentPosition());
        assertEquals(3, ((LinearLayout) view(R.id.quality_layout)).getChildCount());
    }

    @Test
    public void leavingPausesReturningRestoresAndPortraitIsSixteenByNine() throws Exception {
        open("id");
        controller.pause().stop();
        // Pausing and stopping the activity pause the player; restart and resume play again.
        assertEquals(PlayerState.Paused, player().getPlayerState());
        controller.restart().resume();
        assertTrue(player().isPlaying());

        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The portrait height is 9/16 of the width, cut to an int: 1080 wide gives 607.5, stored
        // as 607.
        assertEquals((int) (9.0f * width / 16.0f), view(R.id.surfaceView).getLayoutParams().height);
    }
}
