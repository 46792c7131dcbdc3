/*
 * Stand-in for Aliyun's VOD player SDK class com.aliyun.vodplayer.media.AliyunVodPlayer, a device
 * that can't be had: keeps the player's state and calls back as a player does, but plays nothing.
 * All callbacks are posted to the main thread, never delivered inside the call.
 *
 * Expiry of STS credentials is known only to the server, so the stand-in does nothing about it by
 * itself. The one way its device reports an expired STS token: prepareAsync given a source whose
 * security token text is exactly "expired" posts onTimeExpiredError instead of onPrepared, and the
 * state stays Idle.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    private static final String EXPIRED_TOKEN = "expired";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PlayerState state = PlayerState.Idle;
    private AliyunVidSts source;
    private Surface surface;
    private VideoScalingMode scalingMode = VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private boolean circlePlay;
    private boolean firstFramePending;
    // Bumped by every prepareAsync and by release; a posted callback runs only if unchanged.
    private int generation;

    private OnPreparedListener onPreparedListener;
    private OnFirstFrameStartListener onFirstFrameStartListener;
    private OnTimeExpiredErrorListener onTimeExpiredErrorListener;

    public AliyunVodPlayer(Context context) {
        this.context = context;
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        onFirstFrameStartListener = listener;
    }

    public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener listener) {
        onTimeExpiredErrorListener = listener;
    }

    public void enableNativeLog() {
        // Only switches the native player's logging; nothing to do here.
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
        scalingMode = mode;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepareAsync(AliyunVidSts sts) {
        if (state == PlayerState.Released) {
            return;
        }
        source = sts;
        generation++;
        firstFramePending = false;
        if (sts == null || isEmpty(sts.getVid()) || isEmpty(sts.getAcId())
                || isEmpty(sts.getAkSceret()) || isEmpty(sts.getSecurityToken())) {
            state = PlayerState.Error;
            return;
        }
        state = PlayerState.Idle;
        final int gen = generation;
        if (EXPIRED_TOKEN.equals(sts.getSecurityToken())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation && state != PlayerState.Released
                            && onTimeExpiredErrorListener != null) {
                        onTimeExpiredErrorListener.onTimeExpiredError();
                    }
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || state == PlayerState.Released) {
                    return;
                }
                state = PlayerState.Prepared;
                firstFramePending = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (state != PlayerState.Prepared && state != PlayerState.Paused
                && state != PlayerState.Completed) {
            return;
        }
        state = PlayerState.Started;
        if (!firstFramePending) {
            return;
        }
        firstFramePending = false;
        final int gen = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && state != PlayerState.Released
                        && onFirstFrameStartListener != null) {
                    onFirstFrameStartListener.onFirstFrameStart();
                }
            }
        });
    }

    public void pause() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
    }

    public void stop() {
        if (state != PlayerState.Idle && state != PlayerState.Released) {
            state = PlayerState.Stopped;
        }
    }

    public void release() {
        state = PlayerState.Released;
        generation++;
        source = null;
        surface = null;
        onPreparedListener = null;
        onFirstFrameStartListener = null;
        onTimeExpiredErrorListener = null;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
