/*
 * Robolectric tests for VideoSwitchPlayerActivity and its VideoSwitchFragment pages. They cover
 * details and playback once the surface is ready, token caching, the mobile-data prompt, view
 * limits by VIP level, likes and follows, reporting and deleting, paged comments, replies,
 * avatars, the camera action, emoticons and a denied permission. Each test starts from setUp's
 * server, logged-in viewer, cleared static player and Wi-Fi. open builds the pager at a chosen
 * position and play opens video 1 and waits. view, text and click read the page field, so it must
 * be taken again after a swipe or recreation.
 */
package com.caldavex.quan_one.fragment.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.caldavex.quan_one.StubServer;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.jubao.JuBaoActivity_;
import com.caldavex.quan_one.activity.user.UserInfoActivity_;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.DateReplyBean;
import com.caldavex.quan_one.bean.FindVideoBean;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.bean.VideoDetailBean;
import com.caldavex.quan_one.util.ConfigStore;
import com.caldavex.quan_one.util.Util;
import com.duanqu.qupai.recorder.CameraActivity;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Against the stub server's seed data: videos 1-3 by the official user "1" (13900000000 /
// 123456), video 1 with 25 comments. The viewer is a new user.
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    private ApiServer server;
    /**
     * The user from setUp's login; its id keys the seen record, and setVip rewrites the app's user
     * with the same id.
     */
    private User viewer;
    private ConfigStore cs;
    /**
     * Kept as a controller so a test can recreate the activity, as
     * thePagerOpensOnItsPositionAndSwipingBuildsTheNextPage does.
     */
    private ActivityController<VideoSwitchPlayerActivity> screen;
    private VideoSwitchPlayerActivity activity;
    private VideoSwitchFragment page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        VideoSwitchFragment.aliyunVodPlayer = null;
        viewer = StubServer.logIn(server, "13800000010", "secret", "观众");
        cs = AppClass_.getInstance().cs;
        Pages.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the swipe pager on videos 1-3 at a position and takes the page it shows. */
    private void open(int position) {
        // Each video carries only an id, an empty image URL and a url of "vid-" plus its number,
        // which page.vid later reports.
        ArrayList<FindVideoBean> videos = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            videos.add(Util.jsonToBean("{\"id\":\"" + i + "\",\"imgUrl\":\"\",\"url\":\"vid-" + i + "\"}",
                    FindVideoBean.class));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSwitchPlayerActivity.class)
                .putExtra("urlList", videos).putExtra("position", position);
        screen = Robolectric.buildActivity(VideoSwitchPlayerActivity.class, intent).setup();
        activity = screen.get();
        page = Pages.shown(activity, VideoSwitchFragment.class);
    }

    /** Opens video 1 and waits for its details and for playback to start or be refused. */
    private void play() throws Exception {
        open(0);
        Pages.surfaceReady(page);
        // Waits for details, a player, and then either playback or a dialog, so play also returns
        // when a prompt or the view limit holds playback back.
        StubServer.await(() -> text(R.id.dianzan_count).length() > 0 && player() != null
                && (player().isPlaying() || ShadowDialog.getLatestDialog() != null));
    }

    private static AliyunVodPlayer player() {
        return VideoSwitchFragment.aliyunVodPlayer;
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ListView comments() {
        return (ListView) view(R.id.listview);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void send(String text) throws Exception {
        ((TextView) view(R.id.et_chat)).setText(text);
        // Clearing toasts first lets a test wait for the toast raised by this send, not an earlier
        // one.
        ShadowToast.reset();
        click(R.id.send_btn);
    }

    private void setVip(int isvip) {
        // Replaces the app's user with one holding only id, nickname and VIP level; levels 0, 1
        // and 2 are the ones viewLimitsStartPlaybackOrShowTheVipPrompt checks.
        AppClass_.getInstance().setUserInfo(Util.jsonToBean("{\"id\":\"" + viewer.getId()
                + "\",\"nickname\":\"观众\",\"isvip\":" + isvip + "}", User.class));
    }

    @Test
    public void thePagerOpensOnItsPositionAndSwipingBuildsTheNextPage() throws Exception {
        // open(1) shows video 2; swiping to item 2 and idling lets the pager build the page for
        // video 3.
        open(1);
        assertEquals("2", page.id);
        ViewPager pager = activity.findViewById(R.id.live_playing_viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page = Pages.shown(activity, VideoSwitchFragment.class);
        assertEquals("3", page.id);
        assertEquals("vid-3", page.vid);
        // Turning the device rebuilds the screen on the same video.
        activity = screen.recreate().get();
        page = Pages.shown(activity, VideoSwitchFragment.class);
        assertEquals("3", page.id);
        // The rebuilt page needs its own ready surface before the static player plays again.
        Pages.surfaceReady(page);
        StubServer.await(() -> player() != null && player().isPlaying());
    }

    @Test
    public void aTokenThatArrivesAfterASwipeIsNotUsedOnTheNextPage() throws Exception {
        // Two hours back is older than the one-hour reuse window, so opening the page fetches a
        // new token.
        cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date(System.currentTimeMillis() - 2 * 3600000)));
        String stale = cs.getVIDEOTOKEN();
        open(0);
        Pages.surfaceReady(page);
        ViewPager pager = activity.findViewById(R.id.live_playing_viewpager);
        // The swipe comes before the fetch answers. A null player once the new token arrives shows
        // that the late answer started nothing on page 1.
        pager.setCurrentItem(1);
        StubServer.await(() -> !stale.equals(cs.getVIDEOTOKEN()));
        assertNull(player());
        page = Pages.shown(activity, VideoSwitchFragment.class);
        Pages.surfaceReady(page);
        StubServer.await(() -> player() != null && player().isPlaying());
    }

    @Test
    public void aReadySurfaceLoadsTheDetailsAndPlaysTheVideo() throws Exception {
        play();
        // The details load with the surface: no likes yet, 25 comments, and a first list page of
        // 20 rows.
        assertEquals("0", text(R.id.dianzan_count));
        assertEquals("25", text(R.id.pinglun_count));
        assertEquals("25条评论", text(R.id.pingNum));
        assertEquals(View.VISIBLE, view(R.id.guanzhu).getVisibility());
        assertEquals("举报", text(R.id.jubao));
        assertEquals(View.VISIBLE, view(R.id.jubao).getVisibility());
        assertEquals(View.GONE, view(R.id.pub_jubao).getVisibility());
        assertEquals(20, comments().getAdapter().getCount() - 1);
        assertTrue(player().isPlaying());
        // One play adds one entry to the viewer's seen record, and the cached token parses as
        // token info.
        assertEquals(1, Util.getSeeVideoNum(cs.getVideoLimit(viewer.getId())).size());
        assertNotNull(Util.getTokenInfo(cs.getVIDEOTOKEN()));

        StubServer.logIn(server, "13900000000", "123456", "");
        // Clearing the static player makes play wait for a new player built under the owner's
        // login, not the viewer's.
        VideoSwitchFragment.aliyunVodPlayer = null;
        play();
        // For the owner's own video the report button reads as delete and the follow button is
        // hidden.
        assertEquals("删除", text(R.id.jubao));
        assertEquals(View.GONE, view(R.id.guanzhu).getVisibility());
    }

    /** Plays with the given cached token and returns the token cached afterwards. */
    private String playWithCachedToken(long ageMinutes, String token) throws Exception {
        VideoSwitchFragment.aliyunVodPlayer = null;
        // The age is given in minutes; 59, for example, sets the time 3,540,000 ms back.
        cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date(System.currentTimeMillis() - ageMinutes * 60000)));
        cs.setVIDEOTOKEN(token);
        play();
        assertTrue(player().isPlaying());
        return cs.getVIDEOTOKEN();
    }

    @Test
    public void theTokenIsReusedWithinTheHourAndFetchedWhenOldUnreadableOrExpired() throws Exception {
        String cached = "{\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"securityToken\":\"token\"}";
        // 59 minutes old is reused and 61 is replaced, so the cutoff lies at one hour. A token
        // that cannot be parsed is replaced even at age 0.
        assertEquals(cached, playWithCachedToken(59, cached));
        assertNotEquals(cached, playWithCachedToken(61, cached));
        assertNotEquals("unreadable", playWithCachedToken(0, "unreadable"));
        // The player reports the expiry of a token it is given (the stand-in's "expired").
        String expired = "{\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"securityToken\":\"expired\"}";
        // A token that is fresh by age is still replaced once the player reports it expired.
        assertNotEquals(expired, playWithCachedToken(0, expired));
    }

    @Test
    public void onMobileDataADialogAsksBeforePlaying() throws Exception {
        Pages.network(ConnectivityManager.TYPE_MOBILE);
        open(0);
        Pages.surfaceReady(page);
        // Refusing leaves no player and stores "0" as the mobile-data choice.
        Pages.answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(player());
        assertEquals("0", cs.getYUNXU4G());

        open(0);
        Pages.surfaceReady(page);
        // Agreeing stores "1" and lets playback start.
        Pages.confirm();
        assertEquals("1", cs.getYUNXU4G());
        StubServer.await(() -> player() != null && player().isPlaying());
    }

    /** Plays with this many videos on the viewer's record and tells whether playback started. */
    private boolean playsAfter(int isvip, int seen) throws Exception {
        setVip(isvip);
        // The record is seen copies of "2" joined by commas; seen 3, for example, gives "2,2,2".
        cs.setVideoLimit(viewer.getId(), String.join(",", Collections.nCopies(seen, "2")));
        VideoSwitchFragment.aliyunVodPlayer = null;
        // Clearing dialogs lets play's wait see only a dialog that this play raises.
        ShadowDialog.reset();
        play();
        return player().isPlaying();
    }

    @Test
    public void viewLimitsStartPlaybackOrShowTheVipPrompt() throws Exception {
        // Level 0 plays with 50 entries and is held back at 51 with the video Prepared; level 1
        // moves the cutoff to 200, and level 2 still plays after 1000.
        assertTrue(playsAfter(0, 50));
        assertFalse(playsAfter(0, 51));
        assertEquals(IAliyunVodPlayer.PlayerState.Prepared, player().getPlayerState());
        assertTrue(playsAfter(1, 200));
        assertFalse(playsAfter(1, 201));
        assertTrue(playsAfter(2, 1000));
        // After that last play the record holds 1001 entries: the 1000 seeded plus the video just
        // started.
        assertEquals(1001, Util.getSeeVideoNum(cs.getVideoLimit(viewer.getId())).size());
    }

    @Test
    public void likesAndFollowsChangeOnlyAfterTheServerAgrees() throws Exception {
        play();
        click(R.id.iv_dianzan);
        // The count and the selected state change only after the server answers.
        StubServer.await(() -> text(R.id.dianzan_count).equals("1"));
        assertTrue(view(R.id.iv_dianzan).isSelected());
        click(R.id.iv_dianzan);
        StubServer.await(() -> text(R.id.dianzan_count).equals("0"));
        assertFalse(view(R.id.iv_dianzan).isSelected());

        click(R.id.guanzhu);
        StubServer.await(() -> view(R.id.guanzhu).getVisibility() == View.GONE);
        // A follow hides the button and confirms with a toast.
        assertEquals("已关注该用户", ShadowToast.getTextOfLatestToast());

        // With the server stopped, a like tap raises an error toast and the count stays 0.
        server.stop();
        ShadowToast.reset();
        click(R.id.iv_dianzan);
        StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0", text(R.id.dianzan_count));
    }

    @Test
    public void reportOpensTheReportScreenWhichSendsTheChosenReason() throws Exception {
        play();
        click(R.id.jubao);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(JuBaoActivity_.class.getName(), report.getComponent().getClassName());
        // The report intent carries the video's author and the video itself, both with id 1.
        assertEquals("1", ((User) report.getSerializableExtra("other")).getId());
        assertEquals("1", ((VideoDetailBean) report.getSerializableExtra("video")).getId());

        JuBaoActivity_ screen = Robolectric.buildActivity(JuBaoActivity_.class, report).setup().get();
        assertEquals("举报 圈一官方 的视频", ((TextView) screen.findViewById(R.id.jubao_target)).getText().toString());
        screen.findViewById(R.id.jubao_submit).performClick();
        // Submitting with no reason checked is refused with a toast and does not close the screen.
        StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.jubao_reasons)).getChildAt(3)).setChecked(true);
        screen.findViewById(R.id.jubao_submit).performClick();
        StubServer.await(screen::isFinishing);
        // A successful report finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anOwnVideoIsDeletedAfterConfirming() throws Exception {
        StubServer.logIn(server, "13900000000", "123456", "");
        play();
        click(R.id.jubao);
        // Deleting one's own video needs the positive answer in the confirmation dialog.
        Pages.confirm();
        StubServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Afterwards the server's detail call for video 1 must answer retcode 1.
        assertEquals(1, StubServer.post(server.url() + "video/detail", "id=1").getInt("retcode"));
    }

    @Test
    public void commentsPageInOnScroll() throws Exception {
        play();
        click(R.id.pinglun);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] changes = Pages.changes(comments());
        // Row 19 is the last of the first 20, and selecting it loads the remaining 5 in one change
        // notice.
        comments().setSelection(19);
        StubServer.await(() -> comments().getAdapter().getCount() - 1 == 25);
        assertEquals(1, changes[0]);
        // Row 24, the last one, holds 评论1.
        assertEquals("评论1", ((DateReplyBean) comments().getAdapter().getItem(24)).getContent());
        comments().setSelection(24);
        // Selecting the last row once everything is loaded asks for nothing more; the count stays
        // at 25.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(25, comments().getAdapter().getCount() - 1);
    }

    @Test
    public void aPostedCommentStaysWithItsNewIdAndCanBeDeleted() throws Exception {
        play();
        send("你好");
        StubServer.await(() -> text(R.id.pinglun_count).equals("26"));
        DateReplyBean mine = (DateReplyBean) comments().getAdapter().getItem(0);
        assertEquals("你好", mine.getContent());
        // The posted comment carries an id from the server, and that is the row the delete below
        // removes.
        assertNotNull(mine.getId());
        // The input is cleared once the post succeeds.
        assertEquals("", text(R.id.et_chat));

        click(R.id.pinglun);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        comments().getChildAt(0).findViewById(R.id.reply_delete).performClick();
        Pages.confirm();
        StubServer.await(() -> text(R.id.pinglun_count).equals("25"));
        // Back to 20 rows: the first page without the posted comment.
        assertEquals(20, comments().getAdapter().getCount() - 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCommentIsWithdrawnWithTheServersReasonOrTheVipPrompt() throws Exception {
        StubServer.logIn(server, "13900000000", "123456", "");
        play();
        ShadowDialog.reset();
        // The owner's 26th comment is refused with the VIP prompt, and neither the list nor the
        // count changes.
        send("第26条");
        StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(activity.getString(R.string.reply_limit_go_vip), ((TextView) ShadowDialog
                .getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(20, comments().getAdapter().getCount() - 1);
        assertEquals("25", text(R.id.pinglun_count));

        // Deleting video 1 directly on the server makes the next send fail, and the server's
        // reason appears as a toast.
        StubServer.post(server.url() + "video/delete", "uid=1&id=1");
        send("还在吗");
        StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(20, comments().getAdapter().getCount() - 1);
    }

    @Test
    public void aReplyNamesItsTarget() throws Exception {
        play();
        click(R.id.pinglun);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        comments().getChildAt(0).findViewById(R.id.reply_content).performClick();
        // Tapping a comment's text turns the input hint into a reply to that comment's author.
        assertEquals("回复 圈一官方 :", ((TextView) view(R.id.et_chat)).getHint().toString());
        send("说得好");
        StubServer.await(() -> text(R.id.pinglun_count).equals("26"));
        assertEquals("圈一官方", ((DateReplyBean) comments().getAdapter().getItem(0)).getReplyuname());
        // After sending, the input's tag is null, so the next comment is not a reply.
        assertNull(view(R.id.et_chat).getTag());
    }

    @Test
    public void avatarsOpenTheUsersProfile() throws Exception {
        play();
        click(R.id.user_logo);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the author's id as userId.
        assertEquals("1", profile.getStringExtra("userId"));
        UserInfoActivity_ screen = Robolectric.buildActivity(UserInfoActivity_.class, profile).setup().get();
        StubServer.await(() -> ((TextView) screen.findViewById(R.id.user_nickname)).getText().length() > 0);
        assertEquals("圈一官方", ((TextView) screen.findViewById(R.id.user_nickname)).getText().toString());

        click(R.id.pinglun);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A comment row's avatar opens the same profile, for the commenter with id 1.
        comments().getChildAt(0).findViewById(R.id.reply_avatar).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void theCommentPanelShowsAndHides() throws Exception {
        play();
        assertEquals(View.GONE, view(R.id.comm_rl).getVisibility());
        click(R.id.pinglun);
        assertEquals(View.VISIBLE, view(R.id.comm_rl).getVisibility());
        // Tapping the dimmed background hides the panel again.
        click(R.id.pop_bg);
        assertEquals(View.GONE, view(R.id.comm_rl).getVisibility());
    }

    @Test
    public void publishStartsTheCameraAction() throws Exception {
        play();
        click(R.id.publish);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.duanqu.qupai.action.camera", camera.getAction());
        // The camera action resolves to CameraActivity through the package manager.
        assertEquals(CameraActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(camera, 0).activityInfo.name);
    }

    @Test
    public void emoticonsGoIntoTheCommentAndFastTapsShowTheSlowDownToast() throws Exception {
        play();
        click(R.id.pinglun);
        click(R.id.chat_face_btn);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.chat_layout_emote).getVisibility());
        GridView grid = (GridView) ((ViewGroup) view(R.id.chat_layout_emote)).getChildAt(0);
        // Two taps in a row put both emoticons into the input, and the slow-down toast appears
        // after them.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("😀😂", text(R.id.et_chat));
        assertEquals("太快了，休息一下~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedPermissionShowsTheToast() throws Exception {
        play();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Reports a denial for the permissions the page last requested, under request code 1001.
        page.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
    }
}
