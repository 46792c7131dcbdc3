/*
 * Robolectric tests for the video pages of the home feed. They cover the pager built from the
 * server's videos, the token cache, pausing under other screens and the view limit, plus the like,
 * follow, comment, report and publish controls. setUp starts a server, logs in a viewer, clears
 * the shared static player and reports Wi-Fi. openFeed then builds MainActivity_ and stores the
 * visible RankSwitchFragment, and surfaceReady reports that page's TextureView ready. Every test
 * must call openFeed before view or text, since both read the fragment it stores.
 */
package com.caldavex.quan_one.fragment.video;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.caldavex.quan_one.StubServer;
import com.caldavex.quan_one.activity.MainActivity_;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.jubao.JuBaoActivity_;
import com.caldavex.quan_one.activity.user.UserInfoActivity_;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.DateReplyBean;
import com.caldavex.quan_one.util.ConfigStore;
import com.caldavex.quan_one.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The home feed against the stub server's seed data: videos 1-3 by the official user, video 1
// with 25 comments; the viewer is a new user.
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private ApiServer server;
    private ConfigStore cs;
    /**
     * Kept as a controller rather than a bare activity, so tests can drive pause and resume.
     */
    private ActivityController<MainActivity_> main;
    private RankSwitchFragment page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The player is a static field shared across tests; clearing it keeps an earlier test's
        // player from satisfying the player() != null waits.
        RankSwitchFragment.aliyunVodPlayer = null;
        StubServer.logIn(server, "13800000020", "secret", "观众");
        cs = AppClass_.getInstance().cs;
        // On Wi-Fi no mobile-data prompt stands between a ready surface and playback;
        // onMobileDataADialogAsksBeforePlaying in VideoPageTest shows the prompt that mobile data
        // brings.
        Pages.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the feed and waits until it shows the server's videos. */
    private void openFeed() throws Exception {
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        ViewPager pager = main.get().findViewById(R.id.main_viewpager);
        // Three pages stand for videos 1 to 3. Idling the main looper afterwards lets the pager
        // attach its fragments before shown looks for the visible one.
        StubServer.await(() -> pager.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        page = Pages.shown(main.get(), RankSwitchFragment.class);
    }

    /** The shown page's surface gets ready; waits for its details and its player's first frame. */
    private void surfaceReady() throws Exception {
        Pages.surfaceReady(page);
        // A non-empty like count means the details arrived, and a state other than Idle means the
        // player got its source, whether it then plays or stays prepared.
        StubServer.await(() -> text(R.id.dianzan_count).length() > 0 && player() != null
                && player().getPlayerState() != PlayerState.Idle);
    }

    private static AliyunVodPlayer player() {
        return RankSwitchFragment.aliyunVodPlayer;
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void theFeedPagesTheServersVideosAndPlaysTheShownOne() throws Exception {
        openFeed();
        assertEquals("1", page.id);
        assertEquals(0, page.pos);
        assertEquals("vid-1", page.vid);
        surfaceReady();
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.pub_jubao).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.publish).getVisibility());
        assertEquals(View.GONE, view(R.id.jubao).getVisibility());
        assertEquals("25", text(R.id.pinglun_count));
    }

    @Test
    public void aTokenThatArrivesAfterASwipeIsNotUsedOnTheNextPage() throws Exception {
        // A token time two hours back makes the cached token older than the one-hour reuse window,
        // so opening the page fetches a new one.
        cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date(System.currentTimeMillis() - 2 * 3600000)));
        String stale = cs.getVIDEOTOKEN();
        openFeed();
        Pages.surfaceReady(page);
        ((ViewPager) main.get().findViewById(R.id.main_viewpager)).setCurrentItem(1);
        StubServer.await(() -> !stale.equals(cs.getVIDEOTOKEN()));
        assertNull(player());
        page = Pages.shown(main.get(), RankSwitchFragment.class);
        surfaceReady();
        assertTrue(player().isPlaying());
    }

    @Test
    public void anotherScreenOnTopPausesTheVideoAndComingBackResumesIt() throws Exception {
        openFeed();
        surfaceReady();
        main.pause();
        // CanStart reads "1" while the feed is covered and "0" again after resume.
        assertEquals("1", cs.getCanStart());
        assertEquals(PlayerState.Paused, player().getPlayerState());
        main.resume();
        assertEquals("0", cs.getCanStart());
        assertTrue(player().isPlaying());
    }

    @Test
    public void aVideoReadyWhileCoveredStaysPausedUntilTheFeedIsBack() throws Exception {
        openFeed();
        main.pause();
        // A second screen is built over the paused feed; the surface of the feed's page then
        // becomes ready underneath it.
        Robolectric.buildActivity(UserInfoActivity_.class, new Intent().putExtra("userId", "1")).setup();
        Pages.surfaceReady(page);
        // The player is created but held Paused instead of playing.
        StubServer.await(() -> player() != null && player().getPlayerState() == PlayerState.Paused);
        // Covered, the feed does not refresh the page's details either.
        assertEquals("", text(R.id.dianzan_count));
        main.resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void aVideoTheViewLimitHeldBackDoesNotStartOnReturn() throws Exception {
        // A seen record this long exceeds the limit for a viewer without VIP, so playback is held
        // back behind a dialog.
        cs.setVideoLimit(AppClass_.getInstance().getUserInfo().getId(), "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,"
                + "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1");
        openFeed();
        surfaceReady();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pausing and resuming must leave the held-back video Prepared, not start it.
        main.pause().resume();
        assertEquals(PlayerState.Prepared, player().getPlayerState());
    }

    @Test
    public void aFeedPageDoesWhatTheVideoPageDoes() throws Exception {
        openFeed();
        surfaceReady();
        view(R.id.iv_dianzan).performClick();
        // The like count changes only once the server has answered.
        StubServer.await(() -> text(R.id.dianzan_count).equals("1"));
        view(R.id.guanzhu).performClick();
        StubServer.await(() -> view(R.id.guanzhu).getVisibility() == View.GONE);

        view(R.id.pinglun).performClick();
        assertEquals(View.VISIBLE, view(R.id.comm_rl).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        ListView comments = (ListView) view(R.id.listview);
        int[] changes = Pages.changes(comments);
        // Row 19 is the last of the first 20 comments, and selecting it loads the next page. The
        // adapter reports one row more than it has comments, hence the minus one; 25 means all
        // comments are loaded.
        comments.setSelection(19);
        StubServer.await(() -> comments.getAdapter().getCount() - 1 == 25);
        // The whole second page arrives as a single change notice.
        assertEquals(1, changes[0]);
        // Tapping a comment's text makes the next post a reply to that comment's author.
        comments.getChildAt(0).findViewById(R.id.reply_content).performClick();
        ((TextView) view(R.id.et_chat)).setText("同意");
        view(R.id.send_btn).performClick();
        StubServer.await(() -> text(R.id.pinglun_count).equals("26"));
        assertEquals("圈一官方", ((DateReplyBean) comments.getAdapter().getItem(0)).getReplyuname());
        // The reply is now the first row; selecting row 0 and idling rebinds it, so the delete
        // button tapped belongs to the reply.
        comments.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        comments.getChildAt(0).findViewById(R.id.reply_delete).performClick();
        // Deleting needs a positive answer in the confirmation dialog, after which the count falls
        // back to 25.
        Pages.confirm();
        StubServer.await(() -> text(R.id.pinglun_count).equals("25"));
        view(R.id.out).performClick();
        assertEquals(View.GONE, view(R.id.comm_rl).getVisibility());

        // Each getNextStartedActivity call takes the next intent launched, so the avatar, report
        // and publish taps are checked in order.
        view(R.id.userlogo).performClick();
        assertEquals(UserInfoActivity_.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        view(R.id.pub_jubao).performClick();
        assertEquals(JuBaoActivity_.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        view(R.id.publish).performClick();
        assertEquals("com.duanqu.qupai.action.camera", shadowOf(main.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void aRefusedCommentIsWithdrawnAndAnOwnVideoCanBeDeleted() throws Exception {
        // Logs in as the account that owns the seed videos, so the page offers deletion instead of
        // a report.
        StubServer.logIn(server, "13900000000", "123456", "");
        openFeed();
        surfaceReady();
        ((TextView) view(R.id.et_chat)).setText("第26条");
        ShadowDialog.reset();
        // The owner's 26th comment is refused with a support-library AlertDialog, and the list
        // keeps its first page of 20 rows.
        view(R.id.send_btn).performClick();
        StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(20, ((ListView) view(R.id.listview)).getAdapter().getCount() - 1);

        // For the owner, the pub_jubao button reads as delete.
        assertEquals("删除", text(R.id.pub_jubao));
        view(R.id.pub_jubao).performClick();
        Pages.confirm();
        StubServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
