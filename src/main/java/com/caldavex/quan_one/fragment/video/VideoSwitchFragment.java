/*
 * Plays one on-demand video inside a swipeable pager page and shows that video's details, likes,
 * follow state and paged comments beside it. Visibility hints and lifecycle callbacks decide when
 * a TextureView is attached; once its surface exists, the detail request starts and canPlay either
 * reuses the shared static player or builds a new one. A new player gets STS credentials from the
 * cached token, or from a fresh server request when the token is an hour old or unreadable, and is
 * then prepared. onPrepared applies per-tier view limits before starting playback. Comment posting
 * adds the new reply to the list first and removes it if the server refuses.
 */
package com.caldavex.quan_one.fragment.video;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.aliyun.common.utils.ToastUtil;
import com.aliyun.qupaiokhttp.HttpRequest;
import com.aliyun.qupaiokhttp.RequestParams;
import com.aliyun.qupaiokhttp.StringHttpRequestCallback;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldavex.quan_one.activity.MainActivity;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.activity.jubao.JuBaoActivity_;
import com.caldavex.quan_one.adapter.FindVideoDetailReplyAdapter;
import com.caldavex.quan_one.aliyun.editor.publish.SecurityTokenInfo;
import com.caldavex.quan_one.application.AM;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.DateReplyBean;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.bean.VideoDetailBean;
import com.caldavex.quan_one.bean.emoticon.EmoticonActivityListBean;
import com.caldavex.quan_one.custom.emoji.EmoteGridView;
import com.caldavex.quan_one.custom.emoji.EmoteView;
import com.caldavex.quan_one.custom.emoji.EmoticonsEditText;
import com.caldavex.quan_one.fragment.base.BaseFragment;
import com.caldavex.quan_one.fragment.video.smartkeyboardmanager.SmartKeyboardManager;
import com.caldavex.quan_one.pull.XListView;
import com.caldavex.quan_one.pull.swipe.SwipeRefreshLayout;
import com.caldavex.quan_one.util.NetWorkUtil;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.Util;
import com.caldavex.quan_one.util.Utils;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the reply-adapter, emoticon-grid, load-more list and pull-to-refresh callbacks, so
 * the adapter, emote view, XListView and SwipeRefreshLayout all call back into this one instance.
 */
@EFragment(R.layout.frament_rank_switch)
public class VideoSwitchFragment extends BaseFragment implements
        FindVideoDetailReplyAdapter.OnReplyActionListener, EmoteGridView.OnEmoticonListener,
        XListView.OnXListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Only written into log messages here, to tell pager pages apart in lifecycle traces.
     */
    public int mPosition;

    private TextureView mTextureView;
    private View mPlayingView;
    @ViewById(R.id.liveplaying_surfaceview)
    FrameLayout mSurfaceContainer;

    @ViewById(R.id.listview)
    XListView listview;

    @FragmentArg
    String id;
    @FragmentArg
    String img_url;

    @ViewById(R.id.empty_img)
    ImageView empty_img;

    @ViewById(R.id.user_logo)
    ImageView userlogo;
    @ViewById(R.id.guanzhu)
    ImageView guanzhu;
    @ViewById(R.id.jubao)
    TextView jubao;
    @ViewById(R.id.pub_jubao)
    TextView pub_jubao;
    @ViewById(R.id.iv_dianzan)
    ImageView ivDianzan;
    @ViewById(R.id.dianzan_count)
    TextView dianzanCount;
    @ViewById(R.id.pinglun_count)
    TextView pinglunCount;

    @ViewById(R.id.pingNum)
    TextView pingNum;

    @ViewById
    View pop_bg;

    @ViewById
    LinearLayout editLl;

    @ViewById(R.id.et_chat)
    EmoticonsEditText et_chat;

    @ViewById(R.id.chat_face_btn)
    ImageView chat_face_btn;

    @ViewById(R.id.chat_layout_emote)
    View chat_layout_emote;

    @ViewById(R.id.comm_rl)
    View comm_rl;

    @ViewById(R.id.publish)
    TextView publish;

    @ViewById(R.id.swipe_layout_two)
    SwipeRefreshLayout swipe_layout;

    /**
     * Stays -1 unless the caller supplies it; initData uses -1 to pick the top-bar report button
     * and hide the bottom report and publish buttons.
     */
    @FragmentArg
    int pos = -1;

    @FragmentArg
    String vid;

    @FragmentArg
    String akId;

    @FragmentArg
    String akSecret;

    @FragmentArg
    String securityToken;

    @FragmentArg
    String type;

    /**
     * Detail of the current video; it is null until the first detail response arrives, which is
     * why every click handler checks it first.
     */
    private VideoDetailBean bean;
    FindVideoDetailReplyAdapter adapter;
    EmoteView chatEivInputview;
    /**
     * Page number for load-more, kept as a string because the server's "p" value is stored as is
     * and parsed with Integer.valueOf whenever it is needed.
     */
    String pageNo = "1";
    /**
     * Request mode read by postData's response handler: 0 replaces the whole detail, 1 appends one
     * more page of comments.
     */
    int isRefresh = 0;

    private static final String TAG = "VideoSwitchFragment";

    /**
     * Two flags that must both be true before a surface is built: the page is the one being shown,
     * and its views exist.
     */
    boolean mIsVisibleToUser, mCreateView;

    private SmartKeyboardManager mSmartKeyboardManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in mPlayingView, and canPlay and the visibility handler test
        // it for null to know whether the views are still alive.
        mPlayingView = inflater.inflate(R.layout.frament_rank_switch, null);
        return mPlayingView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint can arrive before the views exist, and in that case it only records
        // visibility; this flag plus the check below start the surface once the views are ready.
        mCreateView = true;
        if (mIsVisibleToUser) {
            Log.d(TAG, "load data==" + mPosition);
            // 刷新
            initSurface();
        }
        Log.d(TAG, "onActivityCreated==" + mPosition);
    }

    /**
     * Called by the pager as pages change; a page that loses focus stops and releases the shared
     * player, and a page that gains focus after its views exist builds a new surface.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint=" + isVisibleToUser + "====" + mPosition);
        mIsVisibleToUser = isVisibleToUser;
        // The player is static and shared by every instance, so the page being hidden releases it
        // and sets it to null; the next visible page's canPlay then builds its own.
        if (!mIsVisibleToUser && mPlayingView != null && aliyunVodPlayer != null) {
            Log.d(TAG, "release data==" + mPosition);
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
            aliyunVodPlayer = null;
            removeSurface();
        } else if (mIsVisibleToUser && mCreateView) {
            Log.d(TAG, "load data==" + mPosition);
            // 切换
            initSurface();
        }
    }

    /**
     * Releases the player only when this page is the visible one, because a hidden page may be
     * looking at a player that another page now owns; the flags are reset so late callbacks see
     * the page as gone.
     */
    @Override
    public void onDestroyView() {

        if (mIsVisibleToUser) {
            if (aliyunVodPlayer != null) {
                Log.d(TAG, "release data==" + mPosition);
                aliyunVodPlayer.stop();
                aliyunVodPlayer.release();
                aliyunVodPlayer = null;
                removeSurface();
            }
        }
        mCreateView = false;
        mPlayingView = null;
        // 清除
        mIsVisibleToUser = false;
        super.onDestroyView();
        Log.d(TAG, "onDestroyView==" + mPosition);
    }

    /**
     * Pauses only a player that is actually playing, so onResume's Paused check resumes just what
     * was paused here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (aliyunVodPlayer != null && aliyunVodPlayer.isPlaying()) {
            aliyunVodPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy==" + mPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart==" + mPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop==" + mPosition);
    }

    /**
     * Resumes only from the Paused state; a player that is still preparing or already stopped is
     * left alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (aliyunVodPlayer != null && aliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) {
            aliyunVodPlayer.start();
        }
    }

    /**
     * Each call throws away the container's old children and attaches a new full-size, centred
     * TextureView; playback only starts later, in the listener, once the surface exists.
     */
    private boolean initSurface() {
        mTextureView = new TextureView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(params);
        mSurfaceContainer.removeAllViews();
        mSurfaceContainer.addView(mTextureView);
        // onSurfaceTextureAvailable runs once the new view is attached and has a surface, and it
        // is the only place canPlay is reached from.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                // The detail request is sent before the network check, so details and comments
                // load even if the user later declines mobile-data playback.
                onRefresh();
                // "0" in YUNXU4G means mobile-data playback hasn't been allowed yet; the dialog
                // appears only when that is so and a 4G network is detected, and every other case
                // goes straight to canPlay.
                if ("0".equals(ac.cs.getYUNXU4G())) {
                    if (NetWorkUtil.is4GNetworkAvailable(getActivity())) {
                        new AlertDialog.Builder(getActivity()).setMessage("当前网络状态非WiFi，是否继续播放？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming stores "1", so later surfaces skip the dialog;
                                // choosing cancel leaves no player started for this surface.
                                ac.cs.setYUNXU4G("1");
                                canPlay(surface);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).create().show();
                    } else {
                        canPlay(surface);
                    }
                } else {
                    canPlay(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The TextureView releases the SurfaceTexture, which nothing here keeps.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        return true;
    }

    /**
     * Two paths: if this page is visible, alive and a shared player exists, that player is moved
     * onto the new surface and started at once; otherwise a new player is built and needs
     * credentials and prepareAsync, with the start coming later from onPrepared.
     */
    private void canPlay(final SurfaceTexture surface) {
        if (mIsVisibleToUser && mPlayingView != null && aliyunVodPlayer != null) {
            Surface mSurface = new Surface(surface);
            aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            aliyunVodPlayer.setSurface(mSurface);
            aliyunVodPlayer.start();

        } else {
            Log.d(TAG, "surfaceCreated" + this);
            // The old player is read into a local before being stopped and released, and the
            // static field is cleared before initVodPlayer sets a new instance.
            AliyunVodPlayer vodPlayer = aliyunVodPlayer;
            if (vodPlayer != null) {
                vodPlayer.stop();
                vodPlayer.release();
            }
            aliyunVodPlayer = null;
            initVodPlayer();
            // A token that arrives after a swipe has released or replaced this player is not used on it.
            final AliyunVodPlayer player = aliyunVodPlayer;
            Surface mSurface = new Surface(surface);
            aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            aliyunVodPlayer.setSurface(mSurface);

            try {
                // The current time goes through fmtDate's format and parse so it has the same
                // precision as the stored time, which is also parsed with fmtDate.
                Date currentDate = Util.fmtDate.parse(Util.fmtDate.format(new Date()));
                Date date = Util.fmtDate.parse(ac.cs.getTOKENINFOTIME());
                // Whole hours since the token was saved, cut down by integer division: 59 minutes
                // gives 0 and keeps the cached token, 90 minutes gives 1 and fetches a new one; a
                // stored time in the future gives a negative number and also keeps the cache.
                long h = (currentDate.getTime() - date.getTime()) / (1000 * 60 * 60);
                if (h >= 1) {
                    RequestParams params = new RequestParams();
                    params.addFormDataPart("BusinessType", "vodai");
                    params.addFormDataPart("TerminalType", "andorid");
                    params.addFormDataPart("DeviceModel", Build.MODEL);
                    params.addFormDataPart("UUID", Build.ID);
                    params.addFormDataPart("AppVersion", "1.0.0");
                    HttpRequest.post(URL.URL_CREATESECURITYTOKEN, params, new StringHttpRequestCallback() {
                        @Override
                        protected void onSuccess(String content) {
                            super.onSuccess(content);
                            String data = "";
                            try {
                                data = new JSONObject(content).getString("responses");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If "responses" is missing or the body isn't JSON, data stays empty;
                            // the code then relies on getTokenInfo returning null, which skips
                            // both storing and preparing.
                            SecurityTokenInfo securityTokenInfo = Util.getTokenInfo(data);
                            if (securityTokenInfo != null) {
                                // The save time and the raw token are stored together, so the next
                                // canPlay measures the token's age from this moment.
                                ac.cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date()));
                                ac.cs.setVIDEOTOKEN(data);

                                mVidSts = new AliyunVidSts();
                                mVidSts.setVid(vid);
                                mVidSts.setAcId(securityTokenInfo.getAccessKeyId());
                                mVidSts.setAkSceret(securityTokenInfo.getAccessKeySecret());
                                mVidSts.setSecurityToken(securityTokenInfo.getSecurityToken());
                                // Keeps the raw token text in securityTokenJson as well; nothing
                                // else in this class reads it.
                                securityTokenJson = data;
                                if (mVidSts != null && player == aliyunVodPlayer) {
                                    aliyunVodPlayer.prepareAsync(mVidSts);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
                } else {
                    // Within the hour the cached token is used, but if it can't be parsed into a
                    // SecurityTokenInfo a new one is requested exactly as for an expired one.
                    SecurityTokenInfo securityTokenInfo = Util.getTokenInfo(ac.cs.getVIDEOTOKEN());
                    if (securityTokenInfo == null) {
                        RequestParams params = new RequestParams();
                        params.addFormDataPart("BusinessType", "vodai");
                        params.addFormDataPart("TerminalType", "andorid");
                        params.addFormDataPart("DeviceModel", Build.MODEL);
                        params.addFormDataPart("UUID", Build.ID);
                        params.addFormDataPart("AppVersion", "1.0.0");
                        HttpRequest.post(URL.URL_CREATESECURITYTOKEN, params, new StringHttpRequestCallback() {
                            @Override
                            protected void onSuccess(String content) {
                                super.onSuccess(content);
                                String data = "";
                                try {
                                    data = new JSONObject(content).getString("responses");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SecurityTokenInfo securityTokenInfo = Util.getTokenInfo(data);
                                if (securityTokenInfo != null) {
                                    ac.cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date()));
                                    ac.cs.setVIDEOTOKEN(data);
                                    mVidSts = new AliyunVidSts();
                                    mVidSts.setVid(vid);
                                    mVidSts.setAcId(securityTokenInfo.getAccessKeyId());
                                    mVidSts.setAkSceret(securityTokenInfo.getAccessKeySecret());
                                    mVidSts.setSecurityToken(securityTokenInfo.getSecurityToken());
                                    securityTokenJson = data;
                                    if (mVidSts != null && player == aliyunVodPlayer) {
                                        aliyunVodPlayer.prepareAsync(mVidSts);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                            }
                        });
                    } else {
                        // Cached credentials are valid, so the player is prepared at once with no
                        // network round trip.
                        mVidSts = new AliyunVidSts();
                        mVidSts.setVid(vid);
                        mVidSts.setAcId(securityTokenInfo.getAccessKeyId());
                        mVidSts.setAkSceret(securityTokenInfo.getAccessKeySecret());
                        mVidSts.setSecurityToken(securityTokenInfo.getSecurityToken());
                        if (mVidSts != null) {
                            aliyunVodPlayer.prepareAsync(mVidSts);
                        }
                    }
                }
            } catch (ParseException e) {
                // If either date fails to parse, the exception is only printed and prepareAsync is
                // never called, so this surface shows no video.
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true for a second call within 1500 ms of the last accepted one; only accepted calls
     * (false results) move lastClickTime, so repeated fast taps are all measured from the first.
     * Example: calls at 0 ms, 1000 ms and 1600 ms return false, true and false.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean fast;
        if (0 < timeD && timeD < 1500) {
            fast = true;
        } else {
            fast = false;

            lastClickTime = time;
        }
        return fast;
    }

    /**
     * Static, so the click interval is shared across all instances of this fragment.
     */
    private static long lastClickTime;

    /**
     * Clearing the container drops the TextureView; mTextureView is also nulled, and the next
     * initSurface creates a new one.
     */
    private void removeSurface() {
        mSurfaceContainer.removeAllViews();
        mTextureView = null;
    }

    /**
     * Credentials plus vid passed to prepareAsync; every token path rebuilds it. The player
     * declared below is static, so one instance is shared by every page of this fragment.
     */
    private AliyunVidSts mVidSts = null;
    // 播放器
    public static AliyunVodPlayer aliyunVodPlayer = null;


    /**
     * Creates the shared player and wires its listeners; callers must set a surface and call
     * prepareAsync afterwards, since nothing here starts playback.
     */
    private void initVodPlayer() {
        aliyunVodPlayer = new AliyunVodPlayer(getContext());
        final AliyunVodPlayer player = aliyunVodPlayer;
        // Loop playback is switched on, so a finished video starts again on its own.
        aliyunVodPlayer.setCirclePlay(true);

        // Once the first frame shows, playback is paused if the activity on top is not
        // VideoSwitchPlayerActivity, so a player that finishes preparing after the user has left
        // doesn't keep playing.
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {

                if (!(AM.getActivityManager().currentActivity() instanceof VideoSwitchPlayerActivity)) {
                    aliyunVodPlayer.pause();
                }
            }
        });
        // Playback starts here, not in canPlay; the number of recorded views decides whether to
        // start or send the user to the VIP page.
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {

                User user = ac.getUserInfo();
                // isvip 1 may play while more than 200 views have not yet been recorded, isvip 2
                // always plays, and any other value is allowed 50: a user with 51 recorded views
                // gets the VIP prompt, one with 50 plays.
                if (user.getIsvip() == 1) {
                    if (Util.getSeeVideoNum(ac.cs.getVideoLimit(user.getId()))
                            .size() > 200) {
                        Util.goVipK(getActivity(), "观看视频次数达到上限，请充值富豪会员获得无限观看权限。");
                    } else {
                        setCanStart();
                    }
                } else if (user.getIsvip() == 2) {
                    setCanStart();
                } else {
                    if (Util.getSeeVideoNum(ac.cs.getVideoLimit(user.getId()))
                            .size() > 50) {
                        Util.goVipK(getActivity(), "观看视频次数达到上限，请充值会员获得更多观看权限。");
                    } else {
                        setCanStart();
                    }
                }

            }
        });
        // When the player reports expired credentials, a new token is fetched and stored, and the
        // player, if no swipe has replaced it meanwhile, is prepared again with it, which leads back
        // to onPrepared and its limit check.
        aliyunVodPlayer.setOnTimeExpiredErrorListener(new IAliyunVodPlayer.OnTimeExpiredErrorListener() {
            @Override
            public void onTimeExpiredError() {
                RequestParams params = new RequestParams();
                params.addFormDataPart("BusinessType", "vodai");
                params.addFormDataPart("TerminalType", "andorid");
                params.addFormDataPart("DeviceModel", Build.MODEL);
                params.addFormDataPart("UUID", Build.ID);
                params.addFormDataPart("AppVersion", "1.0.0");
                HttpRequest.post(URL.URL_CREATESECURITYTOKEN, params, new StringHttpRequestCallback() {
                    @Override
                    protected void onSuccess(String content) {
                        super.onSuccess(content);
                        String data = "";
                        try {
                            data = new JSONObject(content).getString("responses");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SecurityTokenInfo securityTokenInfo = Util.getTokenInfo(data);
                        if (securityTokenInfo != null) {
                            ac.cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date()));
                            ac.cs.setVIDEOTOKEN(data);
                            mVidSts = new AliyunVidSts();
                            mVidSts.setVid(vid);
                            mVidSts.setAcId(securityTokenInfo.getAccessKeyId());
                            mVidSts.setAkSceret(securityTokenInfo.getAccessKeySecret());
                            mVidSts.setSecurityToken(securityTokenInfo.getSecurityToken());
                            securityTokenJson = data;
                            if (mVidSts != null && player == aliyunVodPlayer) {
                                aliyunVodPlayer.prepareAsync(mVidSts);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }
                });
            }
        });
        // 打开调试log
        aliyunVodPlayer.enableNativeLog();
    }

    String securityTokenJson;

    /**
     * Starts the player, then adds this video's id to the current user's stored view record, which
     * is the count onPrepared checks next time.
     */
    private void setCanStart() {
        aliyunVodPlayer.start();
        String videoLimit = Util.addSeeVideoNum(ac.cs.getVideoLimit(ac.getUserInfo()
                .getId()), id);

        ac.cs.setVideoLimit(ac.getUserInfo().getId(), videoLimit);
    }

    /**
     * Runs after view injection; the emote fragment must already be in the layout, because its
     * lookup result is used without a null check.
     */
    @Override
    @AfterViews
    public void init() {
        if (!TextUtils.isEmpty(img_url)) {
            ImageLoader.getInstance().displayImage(img_url,
                    empty_img, AppClass.options_userlogo);
        }

        chatEivInputview = (EmoteView) getChildFragmentManager().findFragmentById(R.id.chat_eiv_inputview);
        chatEivInputview.setEditText(et_chat);
        chatEivInputview.setListener(this);

        swipe_layout.setOnRefreshListener(this);

        listview.setXListViewListener(this);
        listview.setAdapter(adapter = new FindVideoDetailReplyAdapter(getActivity()));
        listview.setOnScrollListener(new XListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Pull-to-refresh is enabled only when the first row is at the very top (position 0,
            // top 0) and disabled once the first row scrolls out; if the first row is partly
            // scrolled the setting is left as it was.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listview.getChildAt(0);
                    if (firstVisibleItemView != null
                            && firstVisibleItemView.getTop() == 0) {
                        swipe_layout.setEnabled(true);
                    }
                } else {
                    swipe_layout.setEnabled(false);
                }
            }
        });

        adapter.setListener(this);

        /** 隐藏评论布局 **/
        comm_rl.setVisibility(View.GONE);

        // Connects the emoticon panel, its trigger button and the input field to the list, so
        // showing the panel and the soft keyboard is handled in one place.
        mSmartKeyboardManager = new SmartKeyboardManager.Builder(getActivity())
                .setContentView(listview).setEmotionKeyboard(chat_layout_emote)
                .setEditText(et_chat).setEmotionTrigger(chat_face_btn)
                .create();
        requestPermission();
    }

    /**
     * Fills the header from a freshly loaded detail; it runs only for a full refresh, and
     * afterwards the list adapter is pointed at the bean's comment list.
     */
    private void initData(VideoDetailBean bean) {
        // The -1 default puts the report or delete action in the top button; when pos is given, it
        // goes to the bottom button and the publish button is shown.
        if (pos == -1) {
            jubao.setVisibility(View.VISIBLE);
            pub_jubao.setVisibility(View.GONE);
            publish.setVisibility(View.GONE);
        } else {
            jubao.setVisibility(View.GONE);
            pub_jubao.setVisibility(View.VISIBLE);
            publish.setVisibility(View.VISIBLE);
        }
        // 头像
        ImageLoader.getInstance().displayImage(bean.getAvatar(),
                userlogo, AppClass.options_userlogo);
        // The publisher id is compared as a string. On your own video the buttons read as delete
        // and follow is hidden; on another user's video they read as report and follow appears
        // only when isAtten is 0.
        if (ac.getUserInfo().getId().equals("" + bean.getPubUserId())) {
            jubao.setText("删除");
            pub_jubao.setText("删除");

            guanzhu.setVisibility(View.GONE);
        } else {
            jubao.setText("举报");
            pub_jubao.setText("举报");

            if (bean.getIsAtten() == 0) {
                guanzhu.setVisibility(View.VISIBLE);
            } else {
                guanzhu.setVisibility(View.GONE);
            }

        }

        // 点赞数
        dianzanCount.setText(bean.getZambia() + "");
        // 评论数
        pinglunCount.setText(bean.getCnum());
        pingNum.setText(bean.getCnum() + "条评论");
        // 点赞状态
        if (bean.getZambiastate() == 0) {
            ivDianzan.setSelected(false);
        } else {
            ivDianzan.setSelected(true);
        }

        adapter.setList(bean.getCommlist());
        adapter.notifyDataSetChanged();

    }

    /**
     * Opens the publisher's profile; this does nothing until the detail has loaded.
     */
    @Click(R.id.user_logo)
    public void goUserDetail(View v) {
        if (bean != null) {
            Util.startUserInfoActivity(getActivity(), bean.getPubUserId() + "");
        }
    }

    /**
     * Sends the current isAtten as "type" and flips it locally only after the server succeeds.
     */
    @Click(R.id.guanzhu)
    public void gotoGuanzhu(View v) {
        if (bean != null) {
            com.loopj.android.http.RequestParams params = getAjaxParams();
            params.put("otherId", bean.getPubUserId());
            params.put("type", bean.getIsAtten());
            ac.finalHttp.post(getActivity(), URL.ADD_CARE, params,
                    new MyJsonHttpResponseHandler(getActivity()) {

                        @Override
                        public void onSuccessRetCode(JSONObject json)
                                throws Throwable {
                            Util.toast(getActivity(), "已关注该用户");

                            // 0 becomes 1 and the follow button hides; if the flag was already 1
                            // it returns to 0 and the button shows again.
                            bean.setIsAtten(bean.getIsAtten() == 0 ? 1 : 0);
                            if (bean.getIsAtten() == 0) {
                                guanzhu.setVisibility(View.VISIBLE);
                            } else {
                                guanzhu.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Toggles the like: the request type is "2" when already liked and "1" otherwise, and the
     * local state changes only on success.
     */
    @Click(R.id.iv_dianzan)
    public void gotoDianZan(View v) {
        if (bean != null) {
            com.loopj.android.http.RequestParams params = Util
                    .getRequestParams(getActivity());
            params.put("uvId", bean.getId());
            if (bean.getZambiastate() == 1) {
                params.put("type", "2");
            } else {
                params.put("type", "1");
            }
            ac.finalHttp.post(URL.URL_VIDEO_ZAN, params, new MyJsonHttpResponseHandler(
                    getActivity()) {

                @Override
                public void onSuccessRetCode(JSONObject json) throws Throwable {
                    // Example: count 10 and state 0 becomes 11 with the heart selected; the next
                    // click sends type "2" and goes back to 10.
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

    /**
     * Both buttons share this handler; which action runs depends on the top button's label, which
     * initData set to report or delete based on ownership.
     */
    @Click({R.id.jubao, R.id.pub_jubao})
    public void gotoJubao(View v) {
        if (bean != null) {
            if ("举报".equals(jubao.getText().toString())) {
                User user = new User();
                user.setId(bean.getPubUserId() + "");
                user.setNickname(bean.getNickname());
                JuBaoActivity_.intent(getActivity()).other(user)
                        .video(bean).startForResult(20001);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage("确定要删除该视频吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The delete request sends only the video id; on success a
                                        // toast is shown and this page is left as it is.
                                        com.loopj.android.http.RequestParams params = getAjaxParams();
                                        params.put("id", bean.getId());
                                        ac.finalHttp.post(URL.URL_VIDEO_D_VIDEO, params,
                                                new MyJsonHttpResponseHandler() {

                                                    @Override
                                                    public void onSuccessRetCode(JSONObject json)
                                                            throws Throwable {
                                                        Util.toast(getActivity(), "删除成功");
                                                    }
                                                });
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .create().show();
            }
        }
    }

    /**
     * Starts the camera by an implicit action string, so some installed activity must handle that
     * action or startActivity fails.
     */
    @Click(R.id.publish)
    public void publish(View v) {
        Intent intent = new Intent("com.duanqu.qupai.action.camera");
        startActivity(intent);
    }

    /**
     * Reloads the whole detail: mode 0 replaces the bean. Calls before the views exist, or with no
     * id, are ignored.
     */
    @Override
    public void onRefresh() {
        if (mCreateView) {
            isRefresh = 0;
            if (!TextUtils.isEmpty(id)) {
                com.loopj.android.http.RequestParams params = getAjaxParams();
                params.put("id", id);
                postData(params);

                swipe_layout.setRefreshing(true);
            }
        }
    }

    /**
     * One handler serves both modes, using isRefresh as it stands when the response arrives;
     * responses that arrive after onDestroyView are ignored through mCreateView.
     */
    private void postData(com.loopj.android.http.RequestParams params) {
        ac.finalHttp.post(getActivity(), URL.URL_VIDEO_DETAIL, params,
                new MyJsonHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccessRetCode(JSONObject json) throws Throwable {
                        if (mCreateView) {
                            if (isRefresh == 0) {
                                bean = Util.jsonToBean(json.getString("responses"),
                                        VideoDetailBean.class);
                                initData(bean);
                                // cnum is a numeric string; below 21 comments the list gets page
                                // -1, otherwise page 0, and that value controls whether more can
                                // be loaded.
                                if (Integer.valueOf(bean.getCnum()) < 21) {
                                    listview.setPage(-1);
                                } else {
                                    listview.setPage(0);
                                }

                            } else if (isRefresh == 1) {
                                // In append mode the server returns the next page number "p"
                                // together with that page's comments, and the page number becomes
                                // the new pageNo.
                                JSONObject jsonObj = json.getJSONObject("responses");
                                pageNo = jsonObj.getString("p");
                                List<DateReplyBean> list = new Gson().fromJson(
                                        jsonObj.getString("commlist"),
                                        new TypeToken<List<DateReplyBean>>() {
                                        }.getType());
                                // New comments are added to the bean's list, the same list
                                // initData gave the adapter.
                                bean.getCommlist().addAll(list);
                                adapter.notifyDataSetChanged();
                                listview.setPage(Integer.valueOf(pageNo));
                            }
                            // Ends the list's loading state whatever the mode was; the swipe
                            // spinner is stopped separately in onFinish, so it stops on failure
                            // too.
                            listview.stop();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (swipe_layout != null) {
                            swipe_layout.setRefreshing(false);
                        }
                    }

                });
    }

    /**
     * The first load-more after a refresh switches to append mode at page "1"; later calls reuse
     * the page the server returned. A page of 0 or less sends no request.
     */
    @Override
    public void onLoadMore() {
        if (isRefresh == 0) {
            pageNo = "1";
            isRefresh = 1;
        }

        if (Integer.valueOf(pageNo) > 0) {
            com.loopj.android.http.RequestParams params = getAjaxParams();
            params.put("id", bean.getId());
            params.put("p", pageNo);
            postData(params);
        }

    }

    /**
     * Tapping another user's comment stores it in the input's tag as the reply target and shows
     * their name as the hint; tapping your own clears the hint but leaves any earlier tag in
     * place.
     */
    @Override
    public void contentClick(DateReplyBean b) {
        if (!b.getUserid().equals(ac.getUserInfo().getId())) {
            et_chat.setTag(b);
            et_chat.setHint("回复 " + b.getNickname() + " :");
        } else {
            et_chat.setHint("");
        }
        et_chat.setFocusable(true);
        et_chat.setFocusableInTouchMode(true);
        et_chat.requestFocus();
        Utils.openSoftKeyboard(getActivity(), et_chat);
    }

    /**
     * Only your own comments can be deleted; after confirmation the row is found in the adapter by
     * id and removed, and the visible count goes down by one.
     */
    @Override
    public void delete_contentClick(final DateReplyBean bean) {
        if (bean != null
                && bean.getUserid().equals(ac.getUserInfo().getId())) {
            final com.loopj.android.http.RequestParams rp = getAjaxParams();
            rp.put("replyid", bean.getId());
            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage("你确定要删除这条评论吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ac.finalHttp.post(URL.URL_VIDEO_D_COMMENT, rp,
                                            new MyJsonHttpResponseHandler(getActivity()) {

                                                @Override
                                                public void onSuccessRetCode(
                                                        JSONObject json)
                                                        throws Throwable {
                                                    showCustomToast("删除成功");

                                                    // Searches for the first row whose id matches; if
                                                    // none is found, only the counters change.
                                                    List<DateReplyBean> mlist = adapter
                                                            .getList();
                                                    int index = -1;
                                                    for (DateReplyBean b : mlist) {
                                                        if (b.getId() == bean.getId()) {
                                                            index = mlist.indexOf(b);
                                                            break;
                                                        }
                                                    }
                                                    if (index != -1) {
                                                        deleteAnimate(index);
                                                    }
                                                    // The new count is parsed from the label's current
                                                    // text, so the label must hold a plain number, as
                                                    // initData and the reply callback leave it.
                                                    pinglunCount.setText((Integer
                                                            .valueOf(pinglunCount.getText()
                                                                    .toString()) - 1)
                                                            + "");
                                                    pingNum.setText(pinglunCount.getText() + "条评论");
                                                }
                                            });

                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .create().show();

        }

    }

    /**
     * Removes the row and redraws the list at once, with no animation.
     */
    public void deleteAnimate(int index) {
        adapter.remove(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void logoCick(DateReplyBean b) {
        Util.startUserInfoActivity(getActivity(), b.getUserid());
    }

    /**
     * Builds both the request and a local DateReplyBean from the current user; the bean is shown
     * before the server answers and is corrected or removed in replyCallBack.
     */
    void sendPost(String content) {
        if (bean != null) {
            com.loopj.android.http.RequestParams params = getAjaxParams();
            params.put("uvId", bean.getId());
            params.put("content", content);
            params.put("nickname", ac.getUserInfo().getNickname());
            DateReplyBean replyBean = new DateReplyBean();

            // The tag set by contentClick marks this as a reply; its user id is sent as replyuid
            // and its name is shown in the local copy.
            Object tag = et_chat.getTag();
            if (tag != null) {
                DateReplyBean replyTo = (DateReplyBean) tag;
                params.put("replyuid", replyTo.getUserid());
                replyBean.setReplyuid(replyTo.getUserid());
                replyBean.setReplyuname(replyTo.getNickname());
            }
            replyBean.setContent(content);
            User u = ac.getUserInfo();
            replyBean.setAvatar(u.getAvatar());
            replyBean.setNickname(u.getNickname());
            replyBean.setUserid(u.getId());
            replyBean.setCtime(Util.fmtDateTime.format(new Date()));
            // Sex is stored as "1" when the profile holds "男" or "1", and "0" otherwise.
            if ("男".equals(u.getSex()) || "1".equals(u.getSex())) {
                replyBean.setSex("1");
            } else {
                replyBean.setSex("0");
            }
            replyBean.setBirthday(u.getBirthday());
            replyBean.setAge(u.getAge());
            replyBean.setIsvip(u.getIsvip() + "");

            ac.finalHttp.post(URL.URL_VIDEO_COMMENT_REPLY, params, new replyCallBack(replyBean));
        }
    }

    /**
     * Keeps the local reply so that onStart can insert it, success can give it the server id, and
     * failure can take it back out.
     */
    class replyCallBack extends MyJsonHttpResponseHandler {

        DateReplyBean replyBean;

        public replyCallBack(DateReplyBean replyBean) {
            super(getActivity(), "正在发表评论");
            this.replyBean = replyBean;
        }

        /**
         * Adds the reply at the top of the list when the request starts, so it appears before the
         * server answers.
         */
        @Override
        public void onStart() {
            super.onStart();
            bean.getCommlist().add(0, replyBean);
            adapter.notifyDataSetChanged();
        }

        /**
         * The server-issued id is needed for later deletion, which matches rows by id; the count
         * goes up by one, and the input, reply target and keyboard are reset.
         */
        @Override
        public void onSuccessRetCode(JSONObject json) throws Throwable {
            String id = json.getJSONObject("responses").getString("id");
            replyBean.setId(id);
            pinglunCount.setText((Integer.valueOf(pinglunCount.getText()
                    .toString()) + 1)
                    + "");
            pingNum.setText(pinglunCount.getText() + "条评论");
            if (!ac.getUserInfo().getId()
                    .equals(bean.getPubUserId())) {
                ((BaseActivity) getActivity()).closeInput();
            }
            et_chat.setText("");
            et_chat.setHint("");
            et_chat.setTag(null);
            Utils.closeSoftKeyboard(getActivity());

        }

        /**
         * Shows the server's "info" message, sending the user to the VIP page when it matches
         * reply_limit_go_vip, then removes the reply that was added early.
         */
        @Override
        public void onFailRetCode(JSONObject json) {
            if (json.has("responses")
                    && json.optJSONObject("responses").has("info")) {
                if (json.optJSONObject("responses").optString("info")
                        .equals(getString(R.string.reply_limit_go_vip))) {
                    Util.goVipK(getActivity(), json.optJSONObject("responses")
                            .optString("info"));
                } else {
                    Util.toast(getActivity(), json.optJSONObject("responses")
                            .optString("info"));
                }
            }

            bean.getCommlist().remove(replyBean);

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only checks the click interval, showing a slow-down toast when taps come within 1500 ms;
     * nothing else happens to the emoticon here.
     */
    @Override
    public void onEmoticonClick(EmoticonActivityListBean.EmoticonZip.EmoticonImageBean emoticon) {
        if (isFastDoubleClick()) { // 判断点击间隔

            Util.toast(getActivity(), "太快了，休息一下~");
        }
    }

    @Override
    public void onEmoticonLongPress(EmoticonActivityListBean.EmoticonZip.EmoticonImageBean emoticon, int[] pos,
                                    int[] point) {

    }

    @Override
    public void onEmoticonLongPressCancle() {

    }

    /**
     * Shows the comment panel; when the host is MainActivity it first broadcasts isShow 1 so that
     * activity can react.
     */
    @Click(R.id.pinglun)
    public void showCommRl(View v) {
        if (getActivity() instanceof MainActivity) {
            Intent intent = new Intent("com.caldavex.quan_one.activity.UPDATE_ISSHOW");
            intent.putExtra("isShow", 1);
            getActivity().sendBroadcast(intent);
        }
        if (comm_rl.getVisibility() == View.GONE) {
            comm_rl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the comment panel and the keyboard, broadcasting isShow 0 first when the host is
     * MainActivity.
     */
    @Click(R.id.pop_bg)
    public void hideCommRl(View v) {
        if (getActivity() instanceof MainActivity) {
            Intent intent = new Intent("com.caldavex.quan_one.activity.UPDATE_ISSHOW");
            intent.putExtra("isShow", 0);
            getActivity().sendBroadcast(intent);
        }
        Utils.closeSoftKeyboard(getActivity());

        if (comm_rl.getVisibility() == View.VISIBLE) {
            comm_rl.setVisibility(View.GONE);
        }
    }

    /**
     * The emoticon button has no action of its own here, since it was handed to
     * SmartKeyboardManager in init; send posts the input text only when it is not empty.
     */
    @Click({R.id.chat_face_btn, R.id.send_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_face_btn:
                break;

            case R.id.send_btn:
                if (!TextUtils.isEmpty(et_chat.getText().toString())) {
                    String text = et_chat.getText().toString();
                    sendPost(text);
                }
                break;

        }

    }

    @Click(R.id.linearLayout)
    public void layoutBottomClick(View v) {

    }

    /**
     * Camera, microphone and storage permissions checked together by requestPermission.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private boolean permissionGranted = true;
    private static final int PERMISSION_CODES = 1001;

    /**
     * Requests only the permissions not yet granted, and sends no request when all are held.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        List<String> missPermissions = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missPermissions.add(permission);
            }
        }
        if (missPermissions.size() > 0) {
            String[] permissions = new String[missPermissions.size()];
            permissions = missPermissions.toArray(permissions);
            requestPermissions(permissions, PERMISSION_CODES);
        }

    }

    /**
     * Only the first result is checked, so permissionGranted turns false only when the first
     * permission in the request is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CODES:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.showToast(getActivity(),
                            getString(R.string.need_permission));
                    permissionGranted = false;
                } else {
                    permissionGranted = true;
                }
                return;
        }
    }

    /**
     * Shows the new hidden flag as a toast before passing it on to the superclass.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Util.toast(getActivity(),hidden+"");
        super.onHiddenChanged(hidden);
    }

}
