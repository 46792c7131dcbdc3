/*
 * Plays one video full screen through the Aliyun VOD player on a SurfaceView, and around it shows
 * the publisher's details, buttons to like, follow and report or delete, and a comment list
 * fetched from the server. init registers the surface with the player and creates the player with
 * weak-reference listeners. It then builds a vidsts source from injected fields, calls
 * prepareAsync and wires the views; the swipe layout's refresh callback, onRefresh, loads the
 * detail bean and fills the views through initData. Player events come back through static
 * listener classes into private on* methods. Those methods share the flags inSeek, isCompleted,
 * replay and mAutoPlay, and add timestamped lines to logStrs, which the options menu can show. A
 * new comment is added to the list as soon as it is sent and is removed again if the server
 * rejects it.
 */
package com.caldavex.quan_one.aliyun.player;

import utils.DisplayUtil;
import utils.NetWatchdog;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.QualityLanguage;
import com.loopj.android.http.RequestParams;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.activity.date.DateEmoticonsKeyBoardBar;
import com.caldavex.quan_one.activity.jubao.JuBaoActivity_;
import com.caldavex.quan_one.adapter.FindVideoDetailReplyAdapter;
import com.caldavex.quan_one.aliyun.player.utils.PlayerResourceCleaner;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.DateReplyBean;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.bean.VideoDetailBean;
import com.caldavex.quan_one.custom.emoji.EmoticonsEditText;
import com.caldavex.quan_one.pull.XListView;
import com.caldavex.quan_one.pull.swipe.SwipeRefreshLayout;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.Util;
import com.caldavex.quan_one.util.Utils;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;

import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全屏视频播放及评论页
 */
@EActivity
public class FindVideoNoSkinActivity extends BaseActivity implements DateEmoticonsKeyBoardBar.OnKeyBoardBarViewListener,
        FindVideoDetailReplyAdapter.OnReplyActionListener, XListView.OnXListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag for surface and progress messages; onFirstFrameStart also uses it as the prefix of
     * its VcPlayerLog tag.
     */
    private static final String TAG = FindVideoNoSkinActivity.class.getSimpleName();

    /**
     * Static, so every instance shares it. While it is true, onPrepared starts playback after
     * every prepare, whatever mAutoPlay says.
     */
    public static boolean sAutoPlay = true;
    /**
     * One-shot request to start the next prepared stream. The 4G dialog and onStopped set it, and
     * onPrepared always clears it at its end.
     */
    public boolean mAutoPlay = false;

    /**
     * Created in init and filled by initData. replyCallBack edits bean.getCommlist() and then
     * notifies this adapter, while deleteAnimate removes entries through the adapter itself.
     */
    FindVideoDetailReplyAdapter adapter;

    /**
     * With securityToken below, these form the credential triple that setPlaySource copies into
     * AliyunVidSts, but only when type is "vidsts"; for any other type no source is built.
     */
    @Extra
    String akId;
    @Extra
    String akSecret;
    @Extra
    String securityToken;

    /**
     * 提供player的实例，用于对播放行为的控制
     */
    private AliyunVodPlayer aliyunVodPlayer;

    /**
     * Comment panel. init hides it, showCommRl shows it, and hideCommRl and closeCommRl hide it
     * again and close the soft keyboard.
     */
    @ViewById(R.id.comm_rl)
    View commRl;
    @ViewById
    EmoticonsEditText et_chat;
    @ViewById
    View pop_bg;
    @ViewById(R.id.keyboard)
    DateEmoticonsKeyBoardBar keyBoardBar;
    @ViewById
    SwipeRefreshLayout swipeLayout;
    @ViewById(R.id.listview)
    XListView listview;
    @ViewById(R.id.empty_img)
    ImageView empty_img;
    /**
     * onRefresh resets this to 0; nothing in this class reads it.
     */
    int isRefresh = 0;
    /**
     * Bottom bar. init hides it, and it becomes visible only after a detail request succeeds in
     * onRefresh.
     */
    @ViewById(R.id.layout_bottom)
    View layoutBottom;
    /** The row that shows the quality buttons built in onPrepared. */
    @ViewById(R.id.quality_layout)
    LinearLayout qualityLayout;
    /**
     * Kept INVISIBLE from init until surfaceViewHandler fires 1.5 s after the first frame.
     */
    @ViewById(R.id.surfaceView)
    SurfaceView surfaceView;
    /**
     * Chooses the play source in setPlaySource; only "vidsts" is handled.
     */
    @Extra
    String type;
    @Extra
    String vid;
    @Extra
    String img_url;
    @ViewById(R.id.user_logo)
    ImageView userlogo;
    @ViewById(R.id.dianzan_count)
    TextView dianzanCount;
    @ViewById(R.id.pinglun_count)
    TextView pinglunCount;
    @ViewById(R.id.iv_dianzan)
    ImageView ivDianzan;
    @ViewById(R.id.guanzhu)
    ImageView guanzhu;

    @ViewById(R.id.pingNum)
    TextView pingNum;
    /**
     * Video id sent with the detail request; when it is empty, onRefresh sends no request.
     */
    @Extra
    String id;
    /**
     * The label also acts as a mode switch: initData sets it to 举报 or 删除, and the click handler
     * reads the text back to choose between reporting and deleting.
     */
    @ViewById(R.id.jubao)
    TextView jubao;

    /**
     * Null until the first detail response arrives, and replaced by each later refresh. The
     * follow, like, report and avatar handlers ignore taps while it is null.
     */
    private VideoDetailBean bean;

    /**
     * Player state taken in onStop and replayed by resumePlayerState in onResume; it is null until
     * the first onStop.
     */
    private IAliyunVodPlayer.PlayerState mPlayerState;
    private NetWatchdog netWatchdog;
    /**
     * Kept so that repeated wifi-to-4G events reuse the check for a dialog already showing instead
     * of stacking new ones.
     */
    private AlertDialog netChangeDialog;
    /**
     * Prefix for every logStrs entry: wall-clock time to the millisecond, such as 14:03:07.215.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Inflates the menu that holds the log item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.aliyun.vodplayer.demo.R.menu.menu_log, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the window flags and the content view are set here; everything that depends on views or
     * injected fields is done in init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen is the starting mode; onConfigurationChanged later clears or sets this flag
        // to match the orientation.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置内容
        setContentView(R.layout.activity_findvideo_noskin);
    }

    /**
     * Order matters here: the surface callback is registered, then the player is created, then the
     * source is built from the injected fields, and only then are prepareAsync and the detail
     * refresh started.
     */
    @Override
    public void init() {
        super.init();

        // Shows the placeholder image in empty_img while the video loads; with no img_url the view
        // is left as it is.
        if (!TextUtils.isEmpty(img_url)) {
            ImageLoader.getInstance().displayImage(img_url, empty_img,
                    ((AppClass) getApplication()).options_userlogo);
        }

        setTitleLeftIcon(R.drawable.title_back_icon_normal_dark);

        // 先隐藏，首帧出现后延迟1.5秒再展示
        surfaceView.setVisibility(View.INVISIBLE);

        // 设置surface的生命周期回调
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            /**
             * surface创建，准备好surface，传给sdk
             * {@inheritDoc}
             */
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated");
                // Hands the new surface to the player. It relies on aliyunVodPlayer, which
                // initVodPlayer assigns further down in init, and there is no null check.
                aliyunVodPlayer.setDisplay(holder);
            }

            /**
             * 当surface大小变化时调用
             * {@inheritDoc}
             */
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                Log.d(TAG, "surfaceChanged");
                // Lets the player re-layout its output, for example after onConfigurationChanged
                // changes the surface's size.
                aliyunVodPlayer.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Nothing is released here; the player is stopped and released only in onDestroy.
                Log.d(TAG, "surfaceDestroyed");
            }
        });

        // Must come before setPlaySource and prepareAsync, because prepareAsync uses
        // aliyunVodPlayer and the mVidSts that setPlaySource builds.
        initVodPlayer();

        // 设置视频源
        setPlaySource();

        // 播放器日志
        logStrs.add(format.format(new Date()) + getString(com.aliyun.vodplayer.demo.R.string.log_start_get_data));

        // 设置网络变化监听器
        netWatchdog = new NetWatchdog(this);
        // Only the wifi-to-4G event does anything; disconnecting and going back to wifi are
        // ignored.
        netWatchdog.setListener(new NetWatchdog.OnNetStateListener() {

            /**
             * 从wifi切换到4G
             */
            @Override
            public void onWifiTo4G() {
                // Playback is paused before the dialog asks whether to continue on mobile data.
                if (aliyunVodPlayer.isPlaying()) {
                    aliyunVodPlayer.pause();
                }
                // A new dialog is built only when none exists or the previous one has been
                // dismissed.
                if (netChangeDialog == null
                        || !netChangeDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            FindVideoNoSkinActivity.this);
                    builder.setTitle(getString(com.aliyun.vodplayer.demo.R.string.net_change_to_4g));
                    builder.setMessage(getString(com.aliyun.vodplayer.demo.R.string.net_change_to_continue));
                    builder.setPositiveButton(getString(com.aliyun.vodplayer.demo.R.string.ok),
                            new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    IAliyunVodPlayer.PlayerState playerState = aliyunVodPlayer
                                            .getPlayerState();
                                    // After Idle, Completed or Stopped the stream must be prepared
                                    // again, so mAutoPlay is set to make onPrepared start it even
                                    // if sAutoPlay is false. A Paused player is resumed, and any
                                    // other state is simply started.
                                    if (playerState == IAliyunVodPlayer.PlayerState.Idle
                                            || playerState == IAliyunVodPlayer.PlayerState.Completed
                                            || playerState == IAliyunVodPlayer.PlayerState.Stopped) {
                                        mAutoPlay = true;
                                        prepareAsync();
                                    } else if (playerState == IAliyunVodPlayer.PlayerState.Paused) {
                                        aliyunVodPlayer.resume();
                                    } else {
                                        aliyunVodPlayer.start();
                                    }
                                }
                            });
                    // Choosing no leaves the player paused, as the listener left it.
                    builder.setNegativeButton(getString(com.aliyun.vodplayer.demo.R.string.no), null);
                    netChangeDialog = builder.create();
                    netChangeDialog.show();
                }
            }

            @Override
            public void onNetDisconnected() {
            }

            @Override
            public void on4GToWifi() {
            }
        });
        netWatchdog.startWatch();

        // Stays hidden until the detail request succeeds and onRefresh shows it.
        layoutBottom.setVisibility(View.GONE);

        listview.setXListViewListener(this);
        // The adapter is assigned inside the call so that the next line and the other callbacks
        // share the same instance.
        listview.setAdapter(adapter = new FindVideoDetailReplyAdapter(this));
        adapter.setListener(this);
        // onRefresh is the callback that loads the detail; refresh below turns the spinner on and
        // calls it.
        swipeLayout.setOnRefreshListener(this);

        commRl.setVisibility(View.GONE);

        keyBoardBar.setOnKeyBoardBarViewListener(this);

        refresh();

        // The video is prepared at once, alongside the detail request; playback does not wait for
        // bean.
        prepareAsync();

        guanzhu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean != null) {
                    RequestParams rp = Util.getRequestParams(mContext);
                    rp.put("otherId", bean.getPubUserId());
                    // The current isAtten value is sent as the request type. For example, with
                    // isAtten 0 the post sends type 0; on success the flag becomes 1 and the
                    // follow button is hidden.
                    rp.put("type", bean.getIsAtten());

                    ac.finalHttp.post(mContext, URL.ADD_CARE, rp,
                            new MyJsonHttpResponseHandler(mContext,
                                    Util.progress_arr[4]) {

                                @Override
                                public void onSuccessRetCode(JSONObject response)
                                        throws Throwable {
                                    Util.toast(FindVideoNoSkinActivity.this, "已关注该用户");
                                    // The local flag is flipped only after the server accepts the
                                    // request, so a failed request leaves both the button and bean
                                    // unchanged.
                                    bean.setIsAtten(bean.getIsAtten() == 0 ? 1
                                            : 0);
                                    if (bean.getIsAtten() == 0) {
                                        guanzhu.setVisibility(View.VISIBLE);
                                    } else {
                                        guanzhu.setVisibility(View.GONE);
                                    }
                                }

                            });
                }
            }
        });

        ivDianzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bean != null) {
                    RequestParams rp = Util.getRequestParams(mContext);
                    rp.put("uvId", bean.getId());

                    // Liked (zambiastate 1) sends type "2" and not liked sends "1"; the local
                    // state changes only when the request succeeds.
                    if (bean.getZambiastate() == 1) {
                        rp.put("type", "2");
                    } else {
                        rp.put("type", "1");
                    }

                    ((AppClass) getApplicationContext())
                            .finalHttp.post(URL.URL_VIDEO_ZAN, rp,
                            new MyJsonHttpResponseHandler(mContext,
                                    Util.progress_arr[3]) {

                                @Override
                                public void onSuccessRetCode(JSONObject response)
                                        throws Throwable {
                                    // The state and the count change together. For example, with
                                    // 12 likes and state 0 the result is state 1, 13 likes and a
                                    // selected icon; the other branch reverses this.
                                    if (bean.getZambiastate() == 0) {
                                        bean.setZambiastate(1);
                                        bean.setZambia(bean.getZambia() + 1);
                                        ivDianzan.setSelected(true);
                                    } else {
                                        bean.setZambiastate(0);
                                        bean.setZambia(bean.getZambia() - 1);
                                        ivDianzan.setSelected(false);
                                    }
                                    dianzanCount.setText(bean.getZambia() + "");
                                }

                            });
                }
            }
        });

        jubao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bean != null) {
                    // The label set in initData decides the branch: 举报 opens the report screen
                    // with request code 20001, and any other label asks to confirm deleting the
                    // video.
                    if ("举报".equals(jubao.getText().toString())) {
                        User other = new User();
                        other.setId(bean.getPubUserId() + "");
                        other.setNickname(bean.getNickname());
                        JuBaoActivity_.intent(mContext).other(other)
                                .video(bean).startForResult(20001);
                    } else {
                        new AlertDialog.Builder(FindVideoNoSkinActivity.this)
                                .setMessage("确定要删除该视频吗？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                RequestParams rp = Util
                                                        .getRequestParams(FindVideoNoSkinActivity.this);
                                                // Deletes by the video's id; on success only a toast
                                                // is shown and the page stays open.
                                                rp.put("id", bean.getId());

                                                ac.finalHttp
                                                        .post(URL.URL_VIDEO_D_VIDEO,
                                                                rp,
                                                                new MyJsonHttpResponseHandler() {

                                                                    @Override
                                                                    public void onSuccessRetCode(
                                                                            JSONObject response)
                                                                            throws Throwable {
                                                                        Util.toast(
                                                                                FindVideoNoSkinActivity.this,
                                                                                "删除成功");
                                                                    }
                                                                });
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).create().show();
                    }
                }
            }
        });
    }

    /**
     * Turns the spinner on and starts onRefresh, which performs the request; a pull on the list
     * calls onRefresh again.
     */
    @UiThread(delay = 200L)
    public void refresh() {
        swipeLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows every logStrs entry, indented and one per line, in a dialog. If aliyunVodPlayer is
        // null the dialog opens empty.
        if (item.getItemId() == com.aliyun.vodplayer.demo.R.id.log) {
            View view = LayoutInflater.from(this).inflate(com.aliyun.vodplayer.demo.R.layout.view_log, null);

            TextView logView = view.findViewById(com.aliyun.vodplayer.demo.R.id.log);

            if (aliyunVodPlayer != null) {
                for (String logStr : logStrs) {
                    logView.append("     " + logStr + "\n");
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.aliyun.vodplayer.demo.R.string.player_log);
            builder.setView(view);
            builder.setPositiveButton(com.aliyun.vodplayer.demo.R.string.ok, null);
            Dialog dialog = builder.create();
            dialog.show();
        }

        // Returns true for every item, so no selection is passed on to other handlers.
        return true;
    }

    private void initData(VideoDetailBean bean) {
        jubao.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(bean.getAvatar(), userlogo,
                ((AppClass) getApplication()).options_userlogo);

        // The current user's id is compared with pubUserId as a string. The owner gets a 删除 label
        // and no follow button; anyone else gets 举报, with the follow button shown only while
        // isAtten is 0.
        if (ac.getUserInfo().getId().equals(bean.getPubUserId() + "")) {
            jubao.setText("删除");
            guanzhu.setVisibility(View.GONE);
        } else {
            jubao.setText("举报");
            if (bean.getIsAtten() == 0) {
                guanzhu.setVisibility(View.VISIBLE);
            } else {
                guanzhu.setVisibility(View.GONE);
            }
        }

        dianzanCount.setText(bean.getZambia() + "");
        // The counter text is later parsed with Integer.valueOf by the delete and reply handlers,
        // so it must stay a plain integer.
        pinglunCount.setText(bean.getCnum());
        pingNum.setText(bean.getCnum() + "条评论");
        // Matches the icon's selected state to the like flag: 0 means not selected, any other
        // value means selected.
        if (bean.getZambiastate() == 0) {
            ivDianzan.setSelected(false);
        } else {
            ivDianzan.setSelected(true);
        }

        adapter.setList(bean.getCommlist());
        adapter.notifyDataSetChanged();
    }

    /**
     * on click 评论
     *
     * @param view
     */
    @Click(R.id.show_keybordbar)
    public void showCommRl(View view) {
        // Opens the comment panel only if it is GONE; tapping while it is visible does nothing.
        if (commRl.getVisibility() == View.GONE) {
            commRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throttles seeks. The first seek always goes through and records its time; later seeks are
     * dropped unless more than 1000 ms have passed since the last one accepted. For example, seeks
     * at 0, 600 and 1200 ms: the first and third are sent and the second is dropped. Once
     * isCompleted is set, no seek is sent at all and inSeek is just cleared.
     */
    private void seekTo(int position) {
        if (aliyunVodPlayer == null)
            return;
        if (isCompleted) {
            inSeek = false;
        } else {
            if (lastSeekTime < 0) {
                lastSeekTime = System.currentTimeMillis();
                inSeek = true;
                aliyunVodPlayer.seekTo(position);
            } else {
                long currentSeekTime = System.currentTimeMillis();
                if (currentSeekTime - lastSeekTime > 1000) {
                    inSeek = true;
                    aliyunVodPlayer.seekTo(position);
                    lastSeekTime = currentSeekTime;
                }
            }
        }
    }

    private void prepareAsync() {
        // Priority is vid, then PlayAuth, then local, then vidsts. Only mVidSts is ever assigned
        // in this class, so when type is not "vidsts" nothing is prepared and no prepared callback
        // follows.
        if (mVidSource != null) {
            //准备vid方式的播放源
            aliyunVodPlayer.prepareAsync(mVidSource);
        } else if (mPlayAuth != null) {
            // 准备PlayAuth方式的播放源
            aliyunVodPlayer.prepareAsync(mPlayAuth);
        } else if (mLocalSource != null) {
            // 准备本地视频方式的播放源
            aliyunVodPlayer.prepareAsync(mLocalSource);
        } else if (mVidSts != null) {
            // 准备vidsts方式的播放源
            aliyunVodPlayer.prepareAsync(mVidSts);
        }
    }

    /**
     * Creates the player and registers every callback. Each listener holds the activity only
     * through a WeakReference and forwards to the matching private on* method.
     */
    private void initVodPlayer() {
        // 创建player实例
        aliyunVodPlayer = new AliyunVodPlayer(this);
        String sdDir = Environment
                .getExternalStorageDirectory().getAbsolutePath();
        /**
         * 开启缓存功能
         */
        aliyunVodPlayer.setPlayingCache(true, sdDir + "/test_save_cache", 60 * 60, 300);
        // Playback loops; each new loop reports to onCircleStart, which does nothing.
        aliyunVodPlayer.setCirclePlay(true);

        /**
         * 设置播放器事件监听
         */
        aliyunVodPlayer.setOnCircleStartListener(new MyCircleStartListener(this));
        aliyunVodPlayer.setOnPreparedListener(new MyPrepareListener(this));
        aliyunVodPlayer.setOnFirstFrameStartListener(new MyFirstFrameListener(this));
        aliyunVodPlayer.setOnErrorListener(new MyErrorListener(this));
        aliyunVodPlayer.setOnCompletionListener(new MyCompletionListener(this));
        aliyunVodPlayer.setOnSeekCompleteListener(new MySeekCompleteListener(this));
        aliyunVodPlayer.setOnStoppedListner(new MyStoppedListener(this));
        aliyunVodPlayer.setOnChangeQualityListener(new MyChangeQualityListener(this));
        aliyunVodPlayer.setOnUrlTimeExpiredListener(new MyUrlTimeExpriedListener(this));

        aliyunVodPlayer.enableNativeLog();
    }

    @Override
    public void onRefresh() {
        // Clears the counter on every refresh, before the request is sent.
        isRefresh = 0;
        if (!TextUtils.isEmpty(id)) {

            RequestParams rp = getAjaxParams();
            rp.put("id", id);
            ac.finalHttp.post(mContext, URL.URL_VIDEO_DETAIL, rp,
                    new MyJsonHttpResponseHandler(mContext,
                            Util.progress_arr[1]) {

                        @Override
                        public void onSuccessRetCode(JSONObject response)
                                throws Throwable {
                            // The "responses" field holds the detail as a JSON string. It replaces
                            // bean completely, and initData then redraws the header, the counts
                            // and the comment list.
                            bean = Util.jsonToBean(response
                                    .getString("responses"), VideoDetailBean.class);

                            initData(bean);
                            layoutBottom.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The spinner stops on success and on failure alike, because onFinish
                            // runs after either result.
                            swipeLayout.setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * Empty, so the list never loads further pages.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void contentClick(DateReplyBean bean) {
        // Replying to someone else stores that comment in et_chat's tag, which sendPost turns into
        // replyuid; tapping your own comment only clears the hint.
        if (!bean.getUserid().equals(ac.getUserInfo().getId())) {
            et_chat.setTag(bean);
            et_chat.setHint("回复 " + bean.getNickname() + " :");
        } else {
            et_chat.setHint("");
        }
        et_chat.setFocusable(true);
        et_chat.setFocusableInTouchMode(true);
        et_chat.requestFocus();
        Utils.openSoftKeyboard(this, et_chat);
    }

    @Override
    public void delete_contentClick(final DateReplyBean bean) {
        // Only the author of a comment can delete it; for anyone else, or a null bean, the tap
        // does nothing.
        if (bean != null && bean.getUserid().equals(ac.getUserInfo().getId())) {
            final RequestParams rp = Util.getRequestParams(mContext);
            rp.put("replyid", bean.getId());

            new android.app.AlertDialog.Builder(this).setMessage("你确定要删除这条评论吗？").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ac.finalHttp.post(URL.URL_VIDEO_D_COMMENT, rp,
                                    new MyJsonHttpResponseHandler(FindVideoNoSkinActivity.this,
                                            Util.progress_arr[3]) {

                                        @Override
                                        public void onSuccessRetCode(JSONObject response) throws Throwable {
                                            showCustomToast("删除成功");

                                            // Finds the deleted reply in the adapter's list. If no
                                            // entry matches, position stays -1 and only the
                                            // counters change.
                                            int position = -1;
                                            List<DateReplyBean> l = adapter.getList();
                                            for (DateReplyBean item : l) {
                                                if (item.getId() == bean.getId()) {
                                                    position = l.indexOf(item);
                                                    break;
                                                }
                                            }
                                            if (position != -1) {
                                                deleteAnimate(position);
                                            }

                                            // Takes one off the counter text, for example "5"
                                            // becomes "4" and pingNum shows 4条评论; the text must
                                            // parse as an integer.
                                            pinglunCount.setText((Integer.valueOf(pinglunCount.getText().toString()) -
                                                    1) + "");
                                            pingNum.setText(pinglunCount.getText() + "条评论");
                                        }
                                    });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }

    /**
     * 从列表中删除评论
     */
    public void deleteAnimate(final int position) {

        // Removes the entry at the index and redraws at once, with no animation.
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void logoCick(DateReplyBean bean) {
        // Opens the profile of the comment's author by user id.
        Util.startUserInfoActivity(this, bean.getUserid());
    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {

    }

    @Override
    public void OnSendBtnClick(String msg) {
        // The keyboard bar's send button posts the typed text through sendPost.
        sendPost(msg);
    }

    /**
     * on click 隐藏评论
     *
     * @param view
     */
    @Click(R.id.pop_bg)
    public void hideCommRl(View view) {
        // Tapping the dimmed background closes the panel and the keyboard; the check for
        // visibility makes repeated taps do nothing.
        if (commRl.getVisibility() == View.VISIBLE) {
            commRl.setVisibility(View.GONE);
            Utils.closeSoftKeyboard(this);
        }
    }

    /**
     * on click 隐藏评论
     *
     * @param view
     */
    @Click(R.id.empty_img)
    public void closeCommRl(View view) {
        // Tapping the placeholder image closes the panel in the same way.
        if (commRl.getVisibility() == View.VISIBLE) {
            commRl.setVisibility(View.GONE);
            Utils.closeSoftKeyboard(this);
        }
    }

    /**
     * 评论内容发送
     */
    void sendPost(String str_content) {
        // Closes the inputs first, then builds the request and a local DateReplyBean from the
        // current user's profile. The local item lets replyCallBack show the comment before the
        // server answers.
        Utils.closeSoftKeyboard(this);
        keyBoardBar.hideAutoView();

        RequestParams rp = Util.getRequestParams(mContext);
        rp.put("uvId", bean.getId());
        rp.put("content", str_content);
        rp.put("nickname", ac.getUserInfo().getNickname());

        DateReplyBean replyBean = new DateReplyBean();

        Object object = et_chat.getTag();
        // A tag set by contentClick makes this a reply: its author is sent as replyuid and
        // recorded on the local item.
        if (object != null) {
            DateReplyBean tag_bean = (DateReplyBean) object;
            rp.put("replyuid", tag_bean.getUserid());

            replyBean.setReplyuid(tag_bean.getUserid());
            replyBean.setReplyuname(tag_bean.getNickname());
        }
        replyBean.setContent(str_content);
        User user = ac.getUserInfo();
        replyBean.setAvatar(user.getAvatar());
        replyBean.setNickname(user.getNickname());
        replyBean.setUserid(user.getId());

        // Uses the device's current time, since the server's time is not known until it replies.
        replyBean.setCtime(Util.fmtDateTime.format(new Date()));
        // Normalises sex: "男" or "1" becomes "1", and any other value, null included, becomes "0".
        if ("男".equals(user.getSex()) || "1".equals(user.getSex())) {
            replyBean.setSex("1");
        } else {
            replyBean.setSex("0");
        }
        replyBean.setBirthday(user.getBirthday());
        replyBean.setAge(user.getAge());
        replyBean.setIsvip(user.getIsvip() + "");

        ac.finalHttp.post(URL.URL_VIDEO_COMMENT_REPLY, rp,
                new replyCallBack(replyBean));
    }

    /**
     * 播放鉴权过期，尝试再次尝试播放
     * 1、尝试重新设置播放源
     * 2、尝试停止播放
     * 3、尝试重新请求播放
     */
    private void onUrlTimeExpired(String vid, String quality) {
        // Saves the position and state, rebuilds the source with the same credentials, stops,
        // seeks and prepares again. The saved state is Started when playback was running, and
        // onPrepared then starts playback again on its own.
        urlExpiredPostion = aliyunVodPlayer.getCurrentPosition();
        urlExpiredState = aliyunVodPlayer.getPlayerState();
        setPlaySource();
        aliyunVodPlayer.stop();
        seekTo((int) urlExpiredPostion);
        prepareAsync();
    }

    /**
     * Response handler for one posted comment. It holds the local item so it can insert it at the
     * start and remove it if the post fails.
     */
    class replyCallBack extends MyJsonHttpResponseHandler {

        DateReplyBean replyBean;

        public replyCallBack(DateReplyBean replyBean) {
            super(FindVideoNoSkinActivity.this.mContext, "正在发表评论");
            this.replyBean = replyBean;
        }

        /**
         * The comment is added at the top as soon as the request starts, before any reply from the
         * server.
         */
        @Override
        public void onStart() {
            super.onStart();
            bean.getCommlist().add(0, replyBean);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccessRetCode(JSONObject response)
                throws Throwable {
            // Gives the local item the server's id from responses.id, so it can be matched later
            // when it is deleted.
            String cid = response.getJSONObject("responses").getString("id");
            replyBean.setId(cid);

            // Adds one to the counter, for example "4" becomes "5", and pingNum shows the same
            // number.
            pinglunCount.setText((Integer.valueOf(pinglunCount.getText().toString()) + 1) + "");
            pingNum.setText(pinglunCount.getText() + "条评论");

            if (!ac.getUserInfo().getId().equals(bean.getPubUserId())) {
                closeInput();
            }
            // Clears the text, hint and reply target so the next message is a plain comment.
            et_chat.setText("");
            et_chat.setHint("");
            et_chat.setTag(null);
            Utils.closeSoftKeyboard(mContext);
        }

        @Override
        public void onFailRetCode(JSONObject response) {
            // If the failure info matches the reply_limit_go_vip string, the user is sent to the
            // VIP prompt; any other info is shown as a toast. In every case the item added in
            // onStart is removed again.
            if (response.has("responses") && response.optJSONObject("responses").has("info")) {
                if (response.optJSONObject("responses").optString("info").equals(getString(R.string.reply_limit_go_vip))) {
                    Util.goVipK(FindVideoNoSkinActivity.this, response
                            .optJSONObject("responses").optString("info"));
                } else {
                    Util.toast(FindVideoNoSkinActivity.this, response
                            .optJSONObject("responses").optString("info"));
                }
            }
            bean.getCommlist().remove(replyBean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 播放准备完成时触发
     */
    private void onPrepared() {
        // Logs success, and for any non-local source rebuilds the quality buttons in their row.
        // qualityButtons and the row are cleared first so that preparing again does not add
        // duplicates.
        logStrs.add(format.format(new Date()) + getString(com.aliyun.vodplayer.demo.R.string.log_prepare_success));
        if (mLocalSource == null) {
            qualityButtons.clear();
            qualityLayout.removeAllViews();
            // 初始化清晰度
            mQualities = aliyunVodPlayer.getMediaInfo().getQualities();
            String defaultQuality = aliyunVodPlayer.getCurrentQuality();
            // 根据是否是Mts来展示不同的语言
            int size = mQualities.size();
            for (int i = 0; i < size; i++) {
                String quality = mQualities.get(i);
                Button qButton = new Button(getBaseContext());

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.weight = 1;
                lParams.setMargins(10, 0, 10, 0);

                // Button labels come from the Mts table for vid sources and from the Saas table
                // otherwise, which includes vidsts.
                if (mVidSource != null) {
                    qButton.setText(QualityLanguage.getMtsLanguage(this, quality));
                } else {
                    qButton.setText(QualityLanguage.getSaasLanguage(this, quality));
                }

                qButton.setTextSize(14);
                qButton.setTag(quality);

                // Ids count up from R.id.quality_id, so the button for quality index i gets
                // quality_id + i.
                qButton.setId(R.id.quality_id + i);
                qButton.setTextColor(Color.rgb(0x31, 0x32, 0x33));
                qButton.setBackgroundColor(Color.rgb(0xcf, 0xcf, 0xcf));
                qButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeQuality((Button) v);
                    }
                });
                // The player's current quality is highlighted in white on blue; the others keep
                // dark text on grey.
                if (defaultQuality.equals(quality)) {
                    qButton.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                    qButton.setBackgroundColor(Color.rgb(0x03, 0x6a, 0x96));
                }
                qualityButtons.add(qButton);
                qualityLayout.addView(qButton, lParams);
            }
        }

        inSeek = false;
        // Starts playback if sAutoPlay is set, if mAutoPlay was requested, or if the player was
        // playing when the URL expired. Mute is applied again after the start.
        if (sAutoPlay || mAutoPlay
                || urlExpiredState == IAliyunVodPlayer.PlayerState.Started) {
            aliyunVodPlayer.start();
            logStrs.add(format.format(new Date())
                    + getString(com.aliyun.vodplayer.demo.R.string.log_strart_play));
            if (mMute) {
                aliyunVodPlayer.setMuteMode(mMute);
            }
        }

        // mAutoPlay is cleared whether or not playback started, so it affects only this one
        // prepare.
        mAutoPlay = false;
    }

    /**
     * 首帧显示时触发
     */
    private void onFirstFrameStart() {
        // The first frame ends any seek still pending, and the progress display and its timer
        // start here.
        inSeek = false;

        showVideoProgressInfo();
        showVideoSizeInfo();
        // create_player is read as an absolute time in ms, and the other stages are offsets added
        // to it. For example, if createPts is X and open-url is "120.7", the log time is X + 120,
        // because the cast drops the fraction.
        Map<String, String> debugInfo = aliyunVodPlayer.getAllDebugInfo();
        long createPts = 0;
        if (debugInfo.get("create_player") != null) {
            String time = debugInfo.get("create_player");
            createPts = (long) Double.parseDouble(time);
            logStrs.add(format.format(new Date(createPts))
                    + getString(com.aliyun.vodplayer.demo.R.string.log_player_create_success));
        }
        if (debugInfo.get("open-url") != null) {
            String time = debugInfo.get("open-url");
            long diff = (long) Double.parseDouble(time) + createPts;
            logStrs.add(format.format(new Date(diff))
                    + getString(com.aliyun.vodplayer.demo.R.string.log_open_url_success));
        }
        if (debugInfo.get("find-stream") != null) {
            String time = debugInfo.get("find-stream");
            VcPlayerLog.d(TAG + "dbg0914", "find-Stream time =" + time + " , createpts = " + createPts);
            long diff = (long) Double.parseDouble(time) + createPts;
            logStrs.add(format.format(new Date(diff))
                    + getString(com.aliyun.vodplayer.demo.R.string.log_request_stream_success));
        }

        if (debugInfo.get("open-stream") != null) {
            String time = debugInfo.get("open-stream");
            VcPlayerLog.d(TAG + "dbg0914", "open-Stream time =" + time + " , createpts = " + createPts);
            long diff = (long) Double.parseDouble(time) + createPts;
            logStrs.add(format.format(new Date(diff))
                    + getString(com.aliyun.vodplayer.demo.R.string.log_start_open_stream));

        }
        logStrs.add(format.format(new Date())
                + getString(com.aliyun.vodplayer.demo.R.string.log_first_frame_played));

        // The surface is shown 1500 ms after the first frame, through surfaceViewHandler, so the
        // screen does not go black before the picture is ready.
        surfaceViewHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * 播放出错时触发
     */
    private void onError(int errorCode, int errorExtra, String errorMsg) {
        // The player is stopped on every error. An invalid input file with no write-storage
        // permission gets a message about the permission; any other error shows the player's
        // message.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
        }
        if (errorCode == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()
                && ContextCompat.checkSelfPermission(FindVideoNoSkinActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(),
                    getString(com.aliyun.vodplayer.demo.R.string.toast_fail_msg)
                            + getString(com.aliyun.vodplayer.demo.R.string.toast_no_local_storage_permission), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(com.aliyun.vodplayer.demo.R.string.toast_fail_msg) + errorMsg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 播放完成时触发
     */
    private void onCompletion() {
        // Setting isCompleted makes seekTo ignore seeks from now on. showVideoProgressInfo
        // restarts the timer, so stopUpdateTimer has to come after it to cancel the next tick.
        Log.d(TAG, "onCompletion--- ");
        isCompleted = true;
        inSeek = false;
        showVideoProgressInfo();
        stopUpdateTimer();
    }

    /**
     * 循环播放开始
     */
    private void onCircleStart() {

    }

    /**
     * Seek完成时触发
     */
    private void onSeekComplete() {
        // Clears inSeek so that showVideoProgressInfo reads the position again.
        logStrs.add(format.format(new Date())
                + getString(com.aliyun.vodplayer.demo.R.string.log_seek_completed));
        inSeek = false;
    }

    /**
     * 主动调用stop()后触发
     */
    private void onStopped() {
        logStrs.add(format.format(new Date())
                + getString(com.aliyun.vodplayer.demo.R.string.log_play_stopped));
        // A stop with replay set prepares the stream again and asks for auto-start; replay is then
        // cleared either way, so each request applies to one stop only.
        if (replay) {
            logStrs.add(format.format(new Date())
                    + getString(com.aliyun.vodplayer.demo.R.string.log_start_get_data));
            prepareAsync();
            mAutoPlay = true;
        }
        replay = false;
        inSeek = false;
    }

    /**
     * 切换清晰度成功时触发
     */
    private void onChangeQualitySuccess(String finalQuality) {
        Log.d(TAG, "onChangeQualitySuccess");
        // Clears inSeek and refreshes the progress display for the new quality.
        inSeek = false;
        logStrs.add(format.format(new Date())
                + getString(com.aliyun.vodplayer.demo.R.string.log_change_quality_success));
        showVideoProgressInfo();
    }

    /**
     * 切换清晰度失败时触发
     */
    private void onChangeQualityFail(int code, String msg) {
        Log.d(TAG, "onChangeQualityFail。。。" + code + " ,  " + msg);
        logStrs.add(format.format(new Date())
                + getString(com.aliyun.vodplayer.demo.R.string.log_change_quality_fail));
    }

    /**
     * Switches quality only when the player is Paused, Started or Error; in any other state, such
     * as Idle, the tap does nothing. The chosen button is highlighted and every other button is
     * reset to dark text on the duration colour.
     */
    private void changeQuality(Button qButton) {
        if (aliyunVodPlayer != null) {
            IAliyunVodPlayer.PlayerState playerState = aliyunVodPlayer
                    .getPlayerState();
            if (playerState == IAliyunVodPlayer.PlayerState.Paused
                    || playerState == IAliyunVodPlayer.PlayerState.Started
                    || playerState == IAliyunVodPlayer.PlayerState.Error) {
                qButton.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                qButton.setBackgroundColor(Color.rgb(0x03, 0x6a, 0x96));
                logStrs.add(format.format(new Date())
                        + getString(com.aliyun.vodplayer.demo.R.string.log_change_quality)
                        + qButton.getText());
                aliyunVodPlayer.changeQuality((String) qButton.getTag());
                for (Button item : qualityButtons) {
                    if (!item.equals(qButton)) {
                        item.setTextColor(Color.rgb(0x31, 0x32, 0x33));
                        item.setBackgroundColor(getResources().getColor(
                                com.aliyun.vodplayer.demo.R.color.alivc_info_text_duration));
                    }
                }
            }
        }
    }

    /**
     * 设置播放源
     */
    private void setPlaySource() {
        // Only "vidsts" builds a source, and it is a new object each call; onUrlTimeExpired calls
        // this again with the same credentials.
        if ("vidsts".equals(type)) {
            mVidSts = new AliyunVidSts();
            mVidSts.setVid(vid);
            mVidSts.setAcId(akId);
            mVidSts.setAkSceret(akSecret);
            mVidSts.setSecurityToken(securityToken);
        }
    }

    /**
     * 显示视频的宽高信息
     */
    private void showVideoSizeInfo() {

    }


    /**
     * 显示视频播放数据。根据业务需求可以替换成自己的样式
     */
    private void showVideoProgressInfo() {
        // Reads the position and duration for the log, and skips that while a seek is in progress.
        // The timer is restarted in every case, so this method and progressUpdateTimer form a
        // one-second loop.
        if (aliyunVodPlayer != null && !inSeek) {
            int curPosition = (int) aliyunVodPlayer.getCurrentPosition();
            int duration = (int) aliyunVodPlayer.getDuration();
            Log.d(TAG, "dbg0918 duration = " + duration + " , curPosition = " + curPosition);
            aliyunVodPlayer.getBufferingPosition();
        }
        startUpdateTimer();
    }

    /**
     * 启动进度更新定时器
     */
    private void startUpdateTimer() {
        Log.d(TAG, "setUpdaterListener--- ");
        // Removes any pending tick first, so repeated calls keep only one message in the queue.
        progressUpdateTimer.removeMessages(0);
        progressUpdateTimer.sendEmptyMessageDelayed(0, 1000);
    }

    private void stopUpdateTimer() {
        // Cancels the pending tick, which ends the progress loop until startUpdateTimer is called
        // again.
        progressUpdateTimer.removeMessages(0);
    }

    /**
     * 展示surfaceView，为了避免在播放之前出现黑屏
     */
    public void showsurfaceView() {
        // 如果当前surfaceView没有展示，那么就展示surfaceView
        if (surfaceView.getVisibility() != View.VISIBLE) {
            // Runs from surfaceViewHandler; if the surface is already visible, nothing changes.
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each message calls showVideoProgressInfo, which queues the next message, so the loop runs
     * until stopUpdateTimer or onDestroy removes it.
     */
    private Handler progressUpdateTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showVideoProgressInfo();
        }
    };


    /**
     * Has one job: the delayed message from onFirstFrameStart makes the surface visible.
     */
    private Handler surfaceViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showsurfaceView();
        }
    };

    private float speed = 1;
    private boolean mMute = false;
    private int mScalingMode = 1;
    private List<String> mQualities = new ArrayList<String>();
    /**
     * The quality buttons built in onPrepared; changeQuality goes through them to reset every
     * button except the chosen one.
     */
    private List<Button> qualityButtons = new ArrayList<Button>();
    /**
     * Timestamped player events, shown only from the log menu item; the list keeps growing for the
     * life of the activity.
     */
    private List<String> logStrs = new ArrayList<String>();
    private Handler handler = new Handler();
    /**
     * Read and cleared by onStopped; while it is true, a stop leads straight to a new prepare.
     */
    private boolean replay = false;
    /**
     * True between sending a seek and its completion. Prepare, first frame, completion, stop and
     * quality change also clear it.
     */
    private boolean inSeek = false;
    private boolean isCompleted = false;
    private String mAuthinfo = null;
    private AliyunPlayAuth mPlayAuth = null;
    private AliyunVidSource mVidSource = null;
    private AliyunLocalSource mLocalSource = null;
    private AliyunVidSts mVidSts = null;
    /**
     * 上次seek的时间
     */
    private long lastSeekTime = -1;
    /**
     * With urlExpiredState below, the position and state saved by onUrlTimeExpired; onPrepared
     * reads the state to decide whether to start playback.
     */
    private long urlExpiredPostion = 0;
    private IAliyunVodPlayer.PlayerState urlExpiredState = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Restores whatever savePlayerState recorded in the last onStop.
        resumePlayerState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses through savePlayerState whenever the activity is no longer visible.
        savePlayerState();
    }

    /**
     * 恢复播放器状态
     */
    private void resumePlayerState() {
        //根据之前保存的状态来恢复
        if (mPlayerState == IAliyunVodPlayer.PlayerState.Paused) {
            // Paused stays paused and Started starts again; any other saved state, or null before
            // the first onStop, leaves the player untouched.
            aliyunVodPlayer.pause();
        } else if (mPlayerState == IAliyunVodPlayer.PlayerState.Started) {
            aliyunVodPlayer.start();
        }
    }

    /**
     * 保存播放器状态
     */
    private void savePlayerState() {
        //保存当前播放器状态
        mPlayerState = aliyunVodPlayer.getPlayerState();
        //正在播放则暂停
        if (aliyunVodPlayer.isPlaying()) {
            // The state is saved before this pause, so a video that was playing comes back as
            // Started, not Paused.
            aliyunVodPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        //首先停止播放器
        aliyunVodPlayer.stop();
        // Release comes after stop, and no player call may follow it.
        aliyunVodPlayer.release();

        // Pending messages are removed before the handlers are set to null, so no queued tick runs
        // after this.
        stopUpdateTimer();
        progressUpdateTimer = null;
        surfaceViewHandler.removeMessages(0);
        surfaceViewHandler = null;
        netWatchdog.stopWatch();

        //清除静态资源以及对Activity和Context的引用
        PlayerResourceCleaner.clearContext(this);
        // PlayerResourceCleaner drops the static references to this activity and its context.
        PlayerResourceCleaner.clearActivity(this);
        PlayerResourceCleaner.clearAll();

        Utils.closeSoftKeyboard(mContext);
        keyBoardBar.hideAutoView();
        // super.onDestroy runs last, after the player and the keyboard bar have been shut down.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //屏幕旋转时调用
        int orientation = getResources().getConfiguration().orientation;
        // Portrait leaves full screen and sets the surface to 16:9 across the width; for example,
        // a width of 1080 gives a height of 607 (607.5 truncated). Landscape goes back to full
        // screen, hides the navigation bar and fills the window.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //设置竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            params.height = (int) ((9.0f * DisplayUtil.getWidth(this) / 16.0f));
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //设置横屏
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * 默认的 {@link IAliyunVodPlayer.OnPreparedListener}
     */
    private static class MyPrepareListener implements IAliyunVodPlayer.OnPreparedListener {
        /**
         * Holding the activity weakly keeps the player from keeping a destroyed activity alive;
         * once the activity has been collected, callbacks are dropped. The other listener classes
         * below follow the same pattern.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyPrepareListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onPrepared() {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }

    /**
     * 默认的 {@link IAliyunVodPlayer.OnFirstFrameStartListener}
     */
    private static class MyFirstFrameListener implements IAliyunVodPlayer.OnFirstFrameStartListener {

        /**
         * Forwards the first-frame event to onFirstFrameStart, or drops it if the activity is
         * gone.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyFirstFrameListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onFirstFrameStart() {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }

    /**
     * 默认的 {@link IAliyunVodPlayer.OnErrorListener }
     */
    private static class MyErrorListener implements IAliyunVodPlayer.OnErrorListener {
        /**
         * Forwards errors with their code, extra value and message, or drops them if the activity
         * is gone.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyErrorListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onError(int errorCode, int errorExtra, String errorMsg) {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onError(errorCode, errorExtra, errorMsg);
            }
        }
    }

    /**
     * 播放完成的监听回调
     */
    private static class MyCompletionListener implements IAliyunVodPlayer.OnCompletionListener {
        /**
         * Forwards completion to onCompletion, which sets isCompleted and stops the timer.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyCompletionListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onCompletion() {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompletion();
            }
        }
    }

    /**
     * 循环播放开始的监听回调
     */
    private static class MyCircleStartListener implements IAliyunVodPlayer.OnCircleStartListener {
        /**
         * Forwards the start of each loop to onCircleStart, which does nothing.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyCircleStartListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onCircleStart() {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCircleStart();
            }
        }
    }

    /**
     * Seek完成
     */
    private static class MySeekCompleteListener implements IAliyunVodPlayer.OnSeekCompleteListener {
        /**
         * Forwards seek completion to onSeekComplete, which clears inSeek.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MySeekCompleteListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onSeekComplete() {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onSeekComplete();
            }
        }
    }

    /**
     * 主动停止播放完成的回调
     */
    private static class MyStoppedListener implements IAliyunVodPlayer.OnStoppedListener {
        /**
         * Forwards the stopped event, which fires after stop and may trigger a replay in
         * onStopped.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyStoppedListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onStopped() {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onStopped();
            }
        }
    }

    /**
     * 切换清晰度完成的监听器
     */
    private static class MyChangeQualityListener implements IAliyunVodPlayer.OnChangeQualityListener {
        /**
         * Forwards both the success and the failure of a quality change, each guarded by the same
         * null check.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyChangeQualityListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }


        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualityFail(code, msg);
            }
        }
    }

    /**
     * 播放地址过期的监听回调
     */
    private static class MyUrlTimeExpriedListener implements IAliyunVodPlayer.OnUrlTimeExpiredListener {
        /**
         * Forwards URL expiry with its vid and quality; onUrlTimeExpired ignores both and rebuilds
         * the source from the fields.
         */
        private WeakReference<FindVideoNoSkinActivity> activityWeakReference;

        public MyUrlTimeExpriedListener(FindVideoNoSkinActivity activity) {
            activityWeakReference = new WeakReference<FindVideoNoSkinActivity>(activity);
        }

        @Override
        public void onUrlTimeExpired(String vid, String quality) {
            FindVideoNoSkinActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onUrlTimeExpired(vid, quality);
            }
        }
    }

    /**
     * 点击头像查看发布者详情
     *
     * @param view
     */
    @Click(R.id.user_logo)
    public void goUserDetail(View view) {
        // Opens the publisher's profile only after the detail has loaded; the id is passed as a
        // string.
        if (bean != null) {
            Util.startUserInfoActivity(this, bean.getPubUserId() + "");
        }
    }

}
