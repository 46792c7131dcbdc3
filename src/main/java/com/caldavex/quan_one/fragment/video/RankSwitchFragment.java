/*
 * Plays one video in a pager of videos and shows its likes, follow state, a report or delete
 * action, and a paged comment thread with an emoji-capable reply box. Playback uses a single
 * static AliyunVodPlayer shared by every instance. The page that becomes visible builds a
 * TextureView. When that surface is ready, the page loads the video details, shows an optional
 * mobile-network prompt, attaches or creates the player, and obtains STS credentials before
 * preparing the vid. A page that becomes invisible or loses its view stops, releases and clears
 * the shared player. Liking, following and comment loading update the bean and views only in
 * success callbacks; replies appear before the server answers and are removed on failure.
 */
package com.caldavex.quan_one.fragment.video;

import android.Manifest;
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

import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for reply actions, emoticon events, list load-more and swipe refresh.
 * The callbacks below are therefore entered from the adapter, the emoji view, the XListView and
 * the SwipeRefreshLayout that init wires up.
 */
@EFragment(R.layout.frament_rank_switch)
public class RankSwitchFragment extends BaseFragment implements FindVideoDetailReplyAdapter.OnReplyActionListener, EmoteGridView.OnEmoticonListener, XListView.OnXListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "RankSwitchFragment";
    /**
     * Within this class it is read only in log messages, where it tells pages apart in the
     * lifecycle trace.
     */
    public int mPosition;
    public static final String UPDATE_VIDEOPLAY = "com.caldavex.quan_one.fragment.video.UPDATE_VIDEOPLAY";
    @ViewById(R.id.user_logo)
    ImageView userlogo;
    @ViewById(R.id.guanzhu)
    ImageView guanzhu;
    @ViewById(R.id.dianzan_count)
    TextView dianzanCount;
    @ViewById(R.id.pinglun_count)
    TextView pinglunCount;
    @ViewById(R.id.empty_img)
    ImageView empty_img;
    @ViewById
    LinearLayout editLl;
    @ViewById
    View pop_bg;
    @FragmentArg
    String img_url;
    @ViewById(R.id.jubao)
    TextView jubao;
    @ViewById(R.id.iv_dianzan)
    ImageView ivDianzan;
    @ViewById(R.id.comm_rl)
    View comm_rl;
    @ViewById(R.id.pub_jubao)
    TextView pub_jubao;
    @ViewById(R.id.publish)
    TextView publish;
    @ViewById(R.id.pingNum)
    TextView pingNum;
    @FragmentArg
    String id;
    @ViewById(R.id.listview)
    XListView listview;
    @ViewById(R.id.swipe_layout_two)
    SwipeRefreshLayout swipe_layout;
    /**
     * Holds the comment rows; init creates it, and initData, comment deletion and replies change
     * its list.
     */
    FindVideoDetailReplyAdapter adapter;
    /**
     * Next comment page to request, kept as the string the server returns. onLoadMore resets it to
     * "1" on the first call after a refresh, and postData replaces it with the response's "p".
     */
    String replyPage = "1";
    /**
     * -1 selects the layout with the top report button; any other value shows the bottom report
     * button and the publish button instead (see initData).
     */
    @FragmentArg
    int pos = -1;
    /**
     * Mode flag read by postData: 0 means the response is a full video detail, 1 means it is a
     * further page of comments. onRefresh sets 0 and the first onLoadMore sets 1.
     */
    int isRefresh = 0;
    /**
     * Last loaded video detail; it stays null until the first refresh succeeds, which is why the
     * click handlers check it first.
     */
    private VideoDetailBean bean;
    @FragmentArg
    String type;
    @ViewById(R.id.et_chat)
    EmoticonsEditText et_chat;
    @ViewById(R.id.chat_face_btn)
    ImageView chat_face_btn;
    EmoteView chatEivInputview;
    @ViewById(R.id.chat_layout_emote)
    View chat_layout_emote;
    /**
     * Static, so the click throttle is shared by every instance of the fragment.
     */
    private static long lastClickTime;
    private static final int PERMISSION_CODES = 1001;
    /**
     * Starts true and is changed only by onRequestPermissionsResult.
     */
    private boolean permissionGranted = true;
    /**
     * Four runtime permissions checked by requestPermission; only the ones not yet granted are
     * requested.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @FragmentArg
    String akId;
    @FragmentArg
    String akSecret;
    @FragmentArg
    String securityToken;
    /**
     * Holds the raw "responses" JSON from the last successful credential request made by this
     * instance.
     */
    String securityTokenJson;
    @FragmentArg
    String vid;
    /**
     * Rebuilt from fresh or cached credentials every time the player is prepared, never reused
     * across prepares.
     */
    private AliyunVidSts mVidSts = null;

    /**
     * 点击时间间隔
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private View mPlayingView;

    /**
     * One player is shared by every instance through this static field, so at most one page holds
     * it. Each release path sets it back to null, which is how canPlay knows to build a new one.
     */
    public static AliyunVodPlayer aliyunVodPlayer = null;

    private TextureView mTextureView;

    @ViewById(R.id.liveplaying_surfaceview)
    FrameLayout mSurfaceContainer;

    private SmartKeyboardManager mSmartKeyboardManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so root-level layout attributes from the layout file are
        // not applied. mPlayingView also serves as the sign that this page has a live view, which
        // setUserVisibleHint and canPlay check.
        mPlayingView = inflater.inflate(R.layout.frament_rank_switch, null);

        return mPlayingView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mCreateView and mIsVisibleToUser together gate initSurface. Whichever comes second, view
        // creation or becoming visible, starts the surface, so it runs once both hold regardless
        // of the order in which the pager calls them.
        mCreateView = true;
        if (mIsVisibleToUser) {
            Log.d(TAG, "load data==" + mPosition);
            initSurface();
        }
        Log.d(TAG, "onActivityCreated==" + mPosition);
    }

    boolean mCreateView;
    boolean mIsVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint=" + isVisibleToUser + "====" + mPosition);
        mIsVisibleToUser = isVisibleToUser;
        // Hiding a page tears down the shared player only when this page's view exists; a page
        // without a view leaves the player alone.
        if (!mIsVisibleToUser) {
            if (mPlayingView != null && aliyunVodPlayer != null) {
                Log.d(TAG, "release data==" + mPosition);
                aliyunVodPlayer.stop();
                aliyunVodPlayer.release();
                aliyunVodPlayer = null;
                removeSurface();
            }
        } else {
            if (mCreateView) {
                Log.d(TAG, "load data==" + mPosition);
                initSurface();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Only the visible page owns the shared player. Releasing it when an off-screen page's
        // view is destroyed would stop a player another page is using.
        if (mIsVisibleToUser) {
            if (aliyunVodPlayer != null) {
                Log.d(TAG, "release data==" + mPosition);
                aliyunVodPlayer.stop();
                aliyunVodPlayer.release();
                aliyunVodPlayer = null;
                removeSurface();
            }
        }
        // Resetting these flags makes later visibility changes skip initSurface, and canPlay skip
        // its reuse branch, until onActivityCreated runs again.
        mCreateView = false;
        mPlayingView = null;
        mIsVisibleToUser = false;
        super.onDestroyView();
        Log.d(TAG, "onDestroyView==" + mPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates a fresh TextureView that fills mSurfaceContainer and replaces any earlier one. All
     * loading waits for onSurfaceTextureAvailable, because the player needs a Surface built from
     * the texture. Always returns true.
     */
    private boolean initSurface() {

        mTextureView = new TextureView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(layoutParams);
        mSurfaceContainer.removeAllViews();
        mSurfaceContainer.addView(mTextureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                // The detail request starts on every surface creation, before the network prompt
                // below and regardless of its outcome.
                onRefresh();
                // While the value read here is "0" and the device reports a 4G network, playback
                // waits on a dialog about not being on WiFi. Confirming stores "1", so later
                // surfaces play without asking. Cancelling leaves "0", so nothing plays and the
                // next surface asks again.
                if ("0".equals(ac.cs.getYUNXU4G())) {
                    if (NetWorkUtil.is4GNetworkAvailable(getActivity())) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("当前网络状态非WiFi，是否继续播放？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ac.cs.setYUNXU4G("1");
                                canPlay(surface);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                        alertDialog.show();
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
                // Returning true has the TextureView release the SurfaceTexture, which nothing here
                // keeps.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        return true;
    }

    /**
     * Attaches the surface to a player and then starts, pauses or prepares it. On the reuse path
     * (hosted in MainActivity, visible, view present, player existing) only the surface and
     * scaling mode change. Otherwise any old player is stopped and released, initVodPlayer builds
     * a new one, and credentials come from cache or a fresh request before prepareAsync.
     */
    private void canPlay(SurfaceTexture surface) {
        if (getActivity() instanceof MainActivity) {
            if (mIsVisibleToUser) {
                if (mPlayingView != null && aliyunVodPlayer != null) {
                    Surface sur = new Surface(surface);
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    aliyunVodPlayer.setSurface(sur);
                    // The reused player starts only if MainActivity is also the current activity
                    // according to AM and the can-start value reads "0"; every other case pauses
                    // it.
                    if (AM.getActivityManager().currentActivity() instanceof MainActivity) {
                        if ("0".equals(ac.cs.getCanStart())) {
                            aliyunVodPlayer.start();
                        } else {
                            aliyunVodPlayer.pause();
                        }
                    } else {
                        aliyunVodPlayer.pause();
                    }
                    return;
                }
            }
        }
        Log.d(TAG, "surfaceCreated" + this);
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
        // The field is cleared before initVodPlayer so the released instance is never touched
        // again on this path.
        aliyunVodPlayer = null;
        initVodPlayer();
        // A token that arrives after a swipe has released or replaced this player is not used on it.
        final AliyunVodPlayer player = aliyunVodPlayer;
        Surface sur = new Surface(surface);
        aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        aliyunVodPlayer.setSurface(sur);
        Date tokenDate;
        try {
            // The current time is formatted and parsed through Util.fmtDate, so both sides of the
            // subtraction pass through the same format as the stored token time.
            Date currentDate = Util.fmtDate.parse(Util.fmtDate.format(new Date()));
            tokenDate = Util.fmtDate.parse(ac.cs.getTOKENINFOTIME());
            long diff = currentDate.getTime() - tokenDate.getTime();//这样得到的差值是毫秒级别
            // Integer division truncates to whole hours. A 5,400,000 ms gap gives 1 and triggers a
            // new token request; a 3,000,000 ms gap gives 0 and the cached token is tried.
            long hours = diff / (1000 * 60 * 60);
            if (hours >= 1) {
                // Requests new STS credentials. The response's "responses" string is parsed into
                // SecurityTokenInfo and also cached with the current time, so the one-hour check
                // above can reuse it.
                RequestParams requestParams = new RequestParams();
                requestParams.addFormDataPart("BusinessType", "vodai");
                requestParams.addFormDataPart("TerminalType", "andorid");
                requestParams.addFormDataPart("DeviceModel", Build.MODEL);
                requestParams.addFormDataPart("UUID", Build.ID);
                requestParams.addFormDataPart("AppVersion", "1.0.0");

                HttpRequest.post(URL.URL_CREATESECURITYTOKEN, requestParams, new StringHttpRequestCallback() {
                    @Override
                    protected void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.d("AliYunLog", "security token response received");
                        // If the body is not JSON or has no "responses", the string stays empty,
                        // and the player is prepared only if Util.getTokenInfo still returns an
                        // object.
                        String responsesStr = "";
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            responsesStr = jsonObject.getString("responses");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SecurityTokenInfo info = Util.getTokenInfo(responsesStr);
                        if (info != null) {
                            // Saves the fetch time and the raw token so the next canPlay within
                            // the hour skips the network.
                            ac.cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date()));
                            ac.cs.setVIDEOTOKEN(responsesStr);
                            mVidSts = new AliyunVidSts();
                            mVidSts.setVid(vid);
                            mVidSts.setAcId(info.getAccessKeyId());
                            mVidSts.setAkSceret(info.getAccessKeySecret());
                            mVidSts.setSecurityToken(info.getSecurityToken());
                            securityTokenJson = responsesStr;
                            if (mVidSts != null && player == aliyunVodPlayer) {
                                aliyunVodPlayer.prepareAsync(mVidSts);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }
                });
            } else {
                // Within the hour the cached token is used. If it cannot be parsed, a new one is
                // fetched exactly as in the branch above.
                SecurityTokenInfo info = Util.getTokenInfo(ac.cs.getVIDEOTOKEN());
                if (info == null) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.addFormDataPart("BusinessType", "vodai");
                    requestParams.addFormDataPart("TerminalType", "andorid");
                    requestParams.addFormDataPart("DeviceModel", Build.MODEL);
                    requestParams.addFormDataPart("UUID", Build.ID);
                    requestParams.addFormDataPart("AppVersion", "1.0.0");

                    HttpRequest.post(URL.URL_CREATESECURITYTOKEN, requestParams, new StringHttpRequestCallback() {
                        @Override
                        protected void onSuccess(String content) {
                            super.onSuccess(content);
                            Log.d("AliYunLog", "security token response received");
                            String responsesStr = "";
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                responsesStr = jsonObject.getString("responses");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SecurityTokenInfo info = Util.getTokenInfo(responsesStr);
                            if (info != null) {
                                ac.cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date()));
                                ac.cs.setVIDEOTOKEN(responsesStr);
                                mVidSts = new AliyunVidSts();
                                mVidSts.setVid(vid);
                                mVidSts.setAcId(info.getAccessKeyId());
                                mVidSts.setAkSceret(info.getAccessKeySecret());
                                mVidSts.setSecurityToken(info.getSecurityToken());
                                securityTokenJson = responsesStr;
                                if (mVidSts != null && player == aliyunVodPlayer) {
                                    aliyunVodPlayer.prepareAsync(mVidSts);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            super.onFailure(errorCode, msg);
                        }
                    });
                } else {
                    mVidSts = new AliyunVidSts();
                    mVidSts.setVid(vid);
                    mVidSts.setAcId(info.getAccessKeyId());
                    mVidSts.setAkSceret(info.getAccessKeySecret());
                    mVidSts.setSecurityToken(info.getSecurityToken());
                    if (mVidSts != null) {
                        aliyunVodPlayer.prepareAsync(mVidSts);
                    }
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the container and the field, so the next initSurface starts from a new
     * TextureView.
     */
    private void removeSurface() {
        mSurfaceContainer.removeAllViews();
        mTextureView = null;
    }

    /**
     * Builds the shared player with looping on and three listeners. The first-frame listener
     * pauses unless playback is allowed, the prepared listener enforces view limits, and the
     * expired-credentials listener fetches a new token and prepares this player again while it
     * is still the shared one.
     */
    private void initVodPlayer() {
        aliyunVodPlayer = new AliyunVodPlayer(getContext());
        final AliyunVodPlayer player = aliyunVodPlayer;
        aliyunVodPlayer.setCirclePlay(true);
        //设置首帧显示
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // Applies the same foreground and can-start test as canPlay once the first frame
                // renders, so a page prepared in the background does not keep playing.
                if (AM.getActivityManager().currentActivity() instanceof MainActivity) {
                    if (!"0".equals(ac.cs.getCanStart())) {
                        aliyunVodPlayer.pause();
                    }
                } else {
                    aliyunVodPlayer.pause();
                }
            }
        });
        //播放video
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Prepared playback starts only within a per-user count. isvip 1 allows up to 200
                // entries returned by Util.getSeeVideoNum, isvip 2 has no cap, and any other value
                // allows up to 50. Over the cap, Util.goVipK shows a prompt and the player is not
                // started here. Example: a user with isvip 0 and 50 recorded entries plays; with
                // 51 they get the prompt.
                User user = ac.getUserInfo();
                if (user.getIsvip() == 1) {
                    if (Util.getSeeVideoNum(ac.cs.getVideoLimit(user.getId())).size() > 200) {
                        Util.goVipK(getActivity(), "观看视频次数达到上限，请充值富豪会员获得无限观看权限。");
                    } else {
                        setCanStart();
                    }
                } else if (user.getIsvip() == 2) {
                    setCanStart();
                } else {
                    if (Util.getSeeVideoNum(ac.cs.getVideoLimit(user.getId())).size() > 50) {
                        Util.goVipK(getActivity(), "观看视频次数达到上限，请充值会员获得更多观看权限。");
                    } else {
                        setCanStart();
                    }
                }
            }
        });
        // When the player reports expired credentials, a new token is requested with no age check.
        // It is cached with the current time, and the player is prepared again with a fresh
        // AliyunVidSts.
        aliyunVodPlayer.setOnTimeExpiredErrorListener(new IAliyunVodPlayer.OnTimeExpiredErrorListener() {
            @Override
            public void onTimeExpiredError() {
                RequestParams requestParams = new RequestParams();
                requestParams.addFormDataPart("BusinessType", "vodai");
                requestParams.addFormDataPart("TerminalType", "andorid");
                requestParams.addFormDataPart("DeviceModel", Build.MODEL);
                requestParams.addFormDataPart("UUID", Build.ID);
                requestParams.addFormDataPart("AppVersion", "1.0.0");

                HttpRequest.post(URL.URL_CREATESECURITYTOKEN, requestParams, new StringHttpRequestCallback() {
                    @Override
                    protected void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.d("AliYunLog", "security token response received");
                        String responsesStr = "";
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            responsesStr = jsonObject.getString("responses");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SecurityTokenInfo info = Util.getTokenInfo(responsesStr);
                        if (info != null) {
                            ac.cs.setTOKENINFOTIME(Util.fmtDateTime.format(new Date()));
                            ac.cs.setVIDEOTOKEN(responsesStr);
                            mVidSts = new AliyunVidSts();
                            mVidSts.setVid(vid);
                            mVidSts.setAcId(info.getAccessKeyId());
                            mVidSts.setAkSceret(info.getAccessKeySecret());
                            mVidSts.setSecurityToken(info.getSecurityToken());
                            securityTokenJson = responsesStr;
                            if (mVidSts != null && player == aliyunVodPlayer) {
                                aliyunVodPlayer.prepareAsync(mVidSts);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }
                });
            }
        });
        aliyunVodPlayer.enableNativeLog();
    }

    /**
     * Starts playback, then records the video id for the logged-in user through
     * Util.addSeeVideoNum and stores the result, which is what the count in onPrepared reads back.
     */
    private void setCanStart() {
        aliyunVodPlayer.start();
        String videoLimit = Util.addSeeVideoNum(ac.cs.getVideoLimit(ac.getUserInfo().getId()), id);
        ac.cs.setVideoLimit(ac.getUserInfo().getId(), videoLimit);
    }

    @Override
    @AfterViews
    public void init() {
        if (!TextUtils.isEmpty(img_url))
            ImageLoader.getInstance().displayImage(img_url, empty_img, AppClass.options_userlogo);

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

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only when the first row sits flush at the top, so
                // dragging down inside a scrolled list scrolls instead of refreshing. When the
                // first item is visible but partly scrolled, the current state is left unchanged.
                if (firstVisibleItem == 0) {
                    View firstChild = listview.getChildAt(0);
                    if (firstChild != null) {
                        if (firstChild.getTop() == 0) {
                            swipe_layout.setEnabled(true);
                        }
                    }
                } else {
                    swipe_layout.setEnabled(false);
                }
            }
        });
        adapter.setListener(this);
        comm_rl.setVisibility(View.GONE);

        mSmartKeyboardManager = new SmartKeyboardManager.Builder(getActivity())
                .setContentView(listview)
                .setEmotionKeyboard(chat_layout_emote)
                .setEditText(et_chat)
                .setEmotionTrigger(chat_face_btn)
                .create();
        requestPermission();
    }

    /**
     * Fills the header views from a freshly loaded detail. It expects a non-null bean and hands
     * the bean's comment list to the adapter.
     */
    private void initData(VideoDetailBean bean) {
        if (pos == -1) {
            jubao.setVisibility(View.VISIBLE);
            pub_jubao.setVisibility(View.GONE);
            publish.setVisibility(View.GONE);
        } else {
            jubao.setVisibility(View.GONE);
            pub_jubao.setVisibility(View.VISIBLE);
            publish.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(bean.getAvatar(), userlogo, AppClass.options_userlogo);
        // pubUserId is turned into a string before it is compared with the login id. On a match
        // the owner sees delete instead of report, and no follow button.
        if (ac.getUserInfo().getId().equals(bean.getPubUserId() + "")) {
            jubao.setText("删除");
            pub_jubao.setText("删除");
            guanzhu.setVisibility(View.GONE);
        } else {
            jubao.setText("举报");
            pub_jubao.setText("举报");
            // The follow button shows only while isAtten is 0.
            if (bean.getIsAtten() == 0)
                guanzhu.setVisibility(View.VISIBLE);
            else
                guanzhu.setVisibility(View.GONE);
        }


        dianzanCount.setText(bean.getZambia() + "");
        pinglunCount.setText(bean.getCnum());
        pingNum.setText(bean.getCnum() + "条评论");
        if (bean.getZambiastate() == 0)
            ivDianzan.setSelected(false);
        else
            ivDianzan.setSelected(true);

        adapter.setList(bean.getCommlist());
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.userlogo)
    public void goUserDetail(View v) {
        if (bean != null)
            Util.startUserInfoActivity(getActivity(), bean.getPubUserId() + "");
    }

    @Click(R.id.guanzhu)
    public void gotoGuanzhu(View v) {
        // Sends the current isAtten as "type". On success the flag flips between 0 and 1, and the
        // follow button's visibility follows it.
        if (bean != null) {
            com.loopj.android.http.RequestParams params = getAjaxParams();
            params.put("otherId", bean.getPubUserId());
            params.put("type", bean.getIsAtten());

            ac.finalHttp.post(getActivity(), URL.ADD_CARE, params,
                    new MyJsonHttpResponseHandler(getActivity()) {

                        @Override
                        public void onSuccessRetCode(JSONObject json) throws Throwable {
                            Util.toast(getActivity(), "已关注该用户");
                            bean.setIsAtten(bean.getIsAtten() == 0 ? 1 : 0);
                            if (bean.getIsAtten() == 0)
                                guanzhu.setVisibility(View.VISIBLE);
                            else
                                guanzhu.setVisibility(View.GONE);
                        }
                    });
        }

    }

    @Click(R.id.iv_dianzan)
    public void gotoDianZan(View v) {
        if (bean != null) {
            com.loopj.android.http.RequestParams ajaxParams = Util.getRequestParams(getActivity());
            ajaxParams.put("uvId", bean.getId());
            // A liked state of 1 sends type "2"; anything else sends "1". The bean changes only
            // after success: state 0 with count 5 becomes state 1 with count 6.
            if (bean.getZambiastate() == 1) {
                //取消
                ajaxParams.put("type", "2");
            } else {
                //点赞
                ajaxParams.put("type", "1");
            }
            ac.finalHttp.post(URL.URL_VIDEO_ZAN, ajaxParams, new MyJsonHttpResponseHandler(getActivity()) {

                @Override
                public void onSuccessRetCode(JSONObject json) throws Throwable {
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

    @Click({R.id.jubao, R.id.pub_jubao})
    public void gotoJubao(View v) {
        // The action is chosen from jubao's text, which initData sets to the same value as
        // pub_jubao, so both buttons behave alike. Report opens JuBaoActivity_ for a result,
        // passing the poster as a User; delete asks for confirmation first.
        if (bean != null) {
            if ("举报".equals(jubao.getText().toString())) {
                User other = new User();
                other.setId(bean.getPubUserId() + "");
                other.setNickname(bean.getNickname());
                JuBaoActivity_.intent(getActivity()).other(other).video(bean).startForResult(20001);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("确定要删除该视频吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.loopj.android.http.RequestParams params = getAjaxParams();
                        params.put("id", bean.getId());

                        ac.finalHttp.post(URL.URL_VIDEO_D_VIDEO, params, new MyJsonHttpResponseHandler() {
                            @Override
                            public void onSuccessRetCode(JSONObject json) throws Throwable {
                                Util.toast(getActivity(), "删除成功");
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
                alertDialog.show();
            }
        }
    }

    @Click(R.id.publish)
    public void publish(View view) {
        startActivity(new Intent("com.duanqu.qupai.action.camera"));
    }

    @Override
    public void onRefresh() {
        if (mCreateView) {
            if (AM.getActivityManager().currentActivity() instanceof MainActivity) {
                isRefresh = 0;
                if (!TextUtils.isEmpty(id)) {
                    com.loopj.android.http.RequestParams params = getAjaxParams();
                    params.put("id", id);
                    postData(params);
                    swipe_layout.setRefreshing(true);
                }
            }
        }

    }

    /**
     * Shared by refresh and load-more; isRefresh decides how the "responses" payload is read.
     * Responses that arrive after the view is gone are ignored.
     */
    private void postData(com.loopj.android.http.RequestParams params) {
        ac.finalHttp.post(getActivity(), URL.URL_VIDEO_DETAIL, params, new MyJsonHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccessRetCode(JSONObject json) throws Throwable {
                if (mCreateView) {
                    if (isRefresh == 0) {
                        bean = Util.jsonToBean(json.getString("responses"), VideoDetailBean.class);
                        initData(bean);
                        // getCnum must hold a decimal integer, or Integer.valueOf throws. A count
                        // below 21 passes -1 to setPage; any other count passes 0.
                        if (Integer.valueOf(bean.getCnum()) < 21)
                            listview.setPage(-1);
                        else
                            listview.setPage(0);
                    } else if (isRefresh == 1) {
                        JSONObject jsonObject = json.getJSONObject("responses");
                        // The next page comes from the server. Once it is 0 or below, onLoadMore
                        // stops sending requests.
                        replyPage = jsonObject.getString("p");
                        List<DateReplyBean> dateCommentBeans = new Gson().fromJson(jsonObject.getString("commlist"), new TypeToken<List<DateReplyBean>>() {
                        }.getType());
                        bean.getCommlist().addAll(dateCommentBeans);
                        adapter.notifyDataSetChanged();
                        listview.setPage(Integer.valueOf(replyPage));
                    }
                    listview.stop();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (swipe_layout != null)
                    swipe_layout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The first call after a refresh switches to comment-page mode starting at "1". Later
        // calls use the page the last response returned: "3" requests page 3, and a returned "0"
        // ends loading. The method expects bean to be loaded already.
        if (isRefresh == 0) {
            replyPage = "1";
            isRefresh = 1;
        }
        if (Integer.valueOf(replyPage) > 0) {
            com.loopj.android.http.RequestParams params = getAjaxParams();
            params.put("id", bean.getId());
            params.put("p", replyPage);
            postData(params);
        }
    }

    @Override
    public void contentClick(DateReplyBean bean) {
        // Tapping another user's comment stores that comment as et_chat's tag, which sendPost
        // reads for replyuid, and sets a hint naming that user. Focus moves to et_chat and the
        // keyboard opens in either case.
        if (!bean.getUserid().equals(ac.getUserInfo().getId())) {
            et_chat.setTag(bean);
            et_chat.setHint("回复 " + bean.getNickname() + " :");
        } else {
            et_chat.setHint("");
        }
        et_chat.setFocusable(true);
        et_chat.setFocusableInTouchMode(true);
        et_chat.requestFocus();
        Utils.openSoftKeyboard(getActivity(), et_chat);
    }

    @Override
    public void delete_contentClick(final DateReplyBean bean) {
        // Only the author's own comments can be deleted. After success the matching row is removed
        // by id and the count text is decremented, which needs numeric text: "12" becomes "11",
        // and the label shows 11 followed by the comments suffix.
        if (bean != null && bean.getUserid().equals(ac.getUserInfo().getId())) {
            final com.loopj.android.http.RequestParams rp = getAjaxParams();
            rp.put("replyid", bean.getId());
            new android.app.AlertDialog.Builder(getActivity()).setMessage("你确定要删除这条评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ac.finalHttp.post(URL.URL_VIDEO_D_COMMENT, rp, new MyJsonHttpResponseHandler(getActivity()) {

                        @Override
                        public void onSuccessRetCode(JSONObject json) throws Throwable {
                            showCustomToast("删除成功");
                            List<DateReplyBean> list = adapter.getList();
                            int i = -1;
                            for (DateReplyBean dateReplyBean : list) {
                                if (dateReplyBean.getId() == bean.getId()) {
                                    i = list.indexOf(dateReplyBean);
                                    break;
                                }
                            }
                            if (i != -1) {
                                deleteAnimate(i);
                            }
                            pinglunCount.setText((Integer.valueOf(pinglunCount.getText().toString()) - 1) + "");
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

    public void deleteAnimate(int position) {

        adapter.remove(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void logoCick(DateReplyBean bean) {
        Util.startUserInfoActivity(getActivity(), bean.getUserid());
    }

    void sendPost(String content) {
        // Builds the request and, alongside it, a local DateReplyBean filled from the current
        // user, so replyCallBack can show the comment before the server replies. A tag on et_chat
        // turns the post into a reply to that comment's author.
        if (bean != null) {
            com.loopj.android.http.RequestParams params = getAjaxParams();
            params.put("uvId", bean.getId());
            params.put("content", content);
            params.put("nickname", ac.getUserInfo().getNickname());
            DateReplyBean replyBean = new DateReplyBean();
            Object tag = et_chat.getTag();
            if (tag != null) {
                DateReplyBean replyTo = (DateReplyBean) tag;
                params.put("replyuid", replyTo.getUserid());
                replyBean.setReplyuid(replyTo.getUserid());
                replyBean.setReplyuname(replyTo.getNickname());
            }
            replyBean.setContent(content);
            User user = ac.getUserInfo();
            replyBean.setAvatar(user.getAvatar());
            replyBean.setNickname(user.getNickname());
            replyBean.setUserid(user.getId());
            replyBean.setCtime(Util.fmtDateTime.format(new Date()));

            // Sex is normalised to "1" when it is "男" (male) or "1", and to "0" for any other
            // value.
            if ("男".equals(user.getSex()) || "1".equals(user.getSex())) {
                replyBean.setSex("1");
            } else {
                replyBean.setSex("0");
            }
            replyBean.setBirthday(user.getBirthday());
            replyBean.setAge(user.getAge());
            replyBean.setIsvip(String.valueOf(user.getIsvip()));
            ac.finalHttp.post(URL.URL_VIDEO_COMMENT_REPLY, params, new replyCallBack(replyBean));

        }
    }

    @Override
    public void onEmoticonClick(EmoticonActivityListBean.EmoticonZip.EmoticonImageBean bean) {

        // Taps inside the throttle window show a "too fast" toast; the method has no other effect.
        if (isFastDoubleClick()) {
            Util.toast(getActivity(), "太快了，休息一下~");
        }
    }

    @Override
    public void onEmoticonLongPress(EmoticonActivityListBean.EmoticonZip.EmoticonImageBean bean, int[] location, int[] point) {

    }

    @Override
    public void onEmoticonLongPressCancle() {

    }

    @Click({R.id.chat_face_btn, R.id.send_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_face_btn:

                break;
            case R.id.send_btn:

                // Empty text is ignored. Sending goes through sendPost, which also needs a loaded
                // bean.
                if (!TextUtils.isEmpty(et_chat.getText().toString())) {
                    sendPost(et_chat.getText().toString());
                }
                break;

        }
    }

    /**
     * Handles replies optimistically. The local bean is inserted at the top when the request
     * starts, gets the server id on success, and is removed again on failure.
     */
    class replyCallBack extends MyJsonHttpResponseHandler {
        DateReplyBean replyBean;

        public replyCallBack(DateReplyBean replyBean) {
            // Passes a progress message to MyJsonHttpResponseHandler along with the activity.
            super(getActivity(), "正在发表评论");
            this.replyBean = replyBean;
        }

        @Override
        public void onStart() {

            super.onStart();
            bean.getCommlist().add(0, replyBean);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccessRetCode(JSONObject json) throws Throwable {

            String id = json.getJSONObject("responses").getString("id");
            replyBean.setId(id);
            // The count text is incremented the same way comment deletion decrements it, so it
            // must stay numeric.
            pinglunCount.setText((Integer.valueOf(pinglunCount.getText().toString()) + 1) + "");
            pingNum.setText(pinglunCount.getText() + "条评论");

            // closeInput on the host activity is called only when the current user id does not
            // equal the video's pubUserId.
            if (!ac.getUserInfo().getId().equals(bean.getPubUserId())) {
                ((BaseActivity) getActivity()).closeInput();
            }
            // Clearing the text, hint and tag makes the next send a top-level comment unless
            // another comment is tapped first.
            et_chat.setText("");
            et_chat.setHint("");
            et_chat.setTag(null);
            Utils.closeSoftKeyboard(getActivity());
        }

        @Override
        public void onFailRetCode(JSONObject json) {
            // A server "info" message is shown as a VIP upgrade prompt when it equals
            // R.string.reply_limit_go_vip, and as a plain toast otherwise. The optimistic entry is
            // removed in every case.
            if (json.has("responses") && json.optJSONObject("responses").has("info")) {

                if (json.optJSONObject("responses").optString("info").equals(getString(R.string.reply_limit_go_vip))) {// 这种情况要引导去升级vip
                    Util.goVipK(getActivity(), json.optJSONObject("responses").optString("info"));
                } else {
                    Util.toast(getActivity(), json.optJSONObject("responses").optString("info"));
                }
            }
            bean.getCommlist().remove(replyBean);
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.pinglun)
    public void showCommRl(View view) {
        // When hosted in MainActivity, broadcasts isShow 1 on the UPDATE_ISSHOW action before
        // opening the comment panel. hideCommRl sends 0, closes the keyboard and hides the panel.
        if (getActivity() instanceof MainActivity) {
            Intent intent = new Intent("com.caldavex.quan_one.activity.UPDATE_ISSHOW");
            intent.putExtra("isShow", 1);
            getActivity().sendBroadcast(intent);
        }
        if (comm_rl.getVisibility() == View.GONE)
            comm_rl.setVisibility(View.VISIBLE);
    }

    @Click(R.id.out)
    public void hideCommRl(View view) {
        if (getActivity() instanceof MainActivity) {
            Intent intent = new Intent("com.caldavex.quan_one.activity.UPDATE_ISSHOW");
            intent.putExtra("isShow", 0);
            getActivity().sendBroadcast(intent);
        }
        Utils.closeSoftKeyboard(getActivity());
        if (comm_rl.getVisibility() == View.VISIBLE)
            comm_rl.setVisibility(View.GONE);
    }

    public void changePlayState(int state) {
        // 0 starts and 1 pauses the shared player; other values, or a null player, do nothing.
        if (aliyunVodPlayer != null) {
            if (state == 0) {
                aliyunVodPlayer.start();
            } else if (state == 1) {
                aliyunVodPlayer.pause();
            }
        }
    }

    @TargetApi(23)
    private void requestPermission() {
        // Collects only the permissions not yet granted and requests them under PERMISSION_CODES;
        // nothing is requested when all four are held.
        List<String> missPermissions = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missPermissions.add(permission);
            }
        }
        if (missPermissions.size() > 0) {
            requestPermissions(missPermissions.toArray(new String[missPermissions.size()]), PERMISSION_CODES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CODES:
                // Only the first entry of grantResults decides permissionGranted, and an empty
                // result array counts as granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.showToast(getActivity(), getString(R.string.need_permission));
                    permissionGranted = false;
                } else {
                    permissionGranted = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Shows the hidden flag as a toast before calling the superclass.
        Util.toast(getActivity(), hidden + "");
        super.onHiddenChanged(hidden);
    }

    @Click(R.id.empty_img)
    public void layoutBottomClick(View v) {

    }
}
