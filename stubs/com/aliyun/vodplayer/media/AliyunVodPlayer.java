/*
 * Stand-in for Aliyun's VOD player SDK class com.aliyun.vodplayer.media.AliyunVodPlayer, a device
 * that can't be had: keeps the player's state, position and quality and calls back as a player
 * does, but plays nothing. Every stream it prepares lasts DURATION_MS and offers the qualities
 * LD, SD and HD (SD first); a seek before a prepare sets where the stream starts. All callbacks are posted to the main thread, never delivered inside
 * the call.
 *
 * Expiry of STS credentials is known only to the server, so the stand-in does nothing about it by
 * itself. The one way its device reports an expired STS token: prepareAsync given a source whose
 * security token text is exactly "expired" posts onTimeExpiredError instead of onPrepared, and the
 * state stays Idle. A source missing its vid or credentials is an invalid input: onError.
 *
 * An STS source is played from a play URL that lives URL_LIFETIME_MS from its prepare: a stream
 * still open then (prepared, playing or paused) gets onUrlTimeExpired(vid, quality). A new
 * prepare starts a new lifetime.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alivc.player.AliyunErrorCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    public static final long DURATION_MS = 60000;
    public static final long URL_LIFETIME_MS = 30 * 60 * 1000;
    private static final String EXPIRED_TOKEN = "expired";
    private static final List<String> QUALITIES = Arrays.asList("LD", "SD", "HD");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long createTime = System.currentTimeMillis();
    private final Map<String, String> debugInfo = new HashMap<>();

    private PlayerState state = PlayerState.Idle;
    private boolean circlePlay;
    private boolean mute;
    private boolean firstFramePending;
    private String quality = QUALITIES.get(1);
    /** The position at anchorTime; while Started it advances with the clock. */
    private long position;
    private long anchorTime;
    // Bumped by every prepareAsync and by release; a posted callback runs only if unchanged.
    private int generation;

    private OnPreparedListener onPreparedListener;
    private OnFirstFrameStartListener onFirstFrameStartListener;
    private OnTimeExpiredErrorListener onTimeExpiredErrorListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnCircleStartListener onCircleStartListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnStoppedListener onStoppedListener;
    private OnChangeQualityListener onChangeQualityListener;
    private OnUrlTimeExpiredListener onUrlTimeExpiredListener;
    /** The vid of the stream being played from a play URL, or null. */
    private String urlVid;

    /** Fires when playback reaches the end: loops or completes. */
    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            if (circlePlay) {
                position = 0;
                anchorTime = SystemClock.uptimeMillis();
                mainHandler.postDelayed(this, DURATION_MS);
                if (onCircleStartListener != null) {
                    onCircleStartListener.onCircleStart();
                }
            } else {
                position = DURATION_MS;
                state = PlayerState.Completed;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        }
    };

    private final Runnable urlExpiry = new Runnable() {
        @Override
        public void run() {
            if ((state == PlayerState.Prepared || state == PlayerState.Started
                    || state == PlayerState.Paused) && onUrlTimeExpiredListener != null) {
                onUrlTimeExpiredListener.onUrlTimeExpired(urlVid, quality);
            }
        }
    };

    public AliyunVodPlayer(Context context) {
        debugInfo.put("create_player", String.valueOf(createTime));
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setPlayingCache(boolean enable, String dir, int maxDurationSeconds, long maxSizeMB) {
        // The stand-in downloads nothing, so there is nothing to cache.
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

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnCircleStartListener(OnCircleStartListener listener) {
        onCircleStartListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnStoppedListner(OnStoppedListener listener) {
        onStoppedListener = listener;
    }

    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
        onChangeQualityListener = listener;
    }

    public void setOnUrlTimeExpiredListener(OnUrlTimeExpiredListener listener) {
        onUrlTimeExpiredListener = listener;
    }

    public void enableNativeLog() {
        // Only switches the native player's logging; nothing to do here.
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setSurface(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void setMuteMode(boolean mute) {
        this.mute = mute;
    }

    public void prepareAsync(AliyunVidSts sts) {
        prepare(sts != null && !isEmpty(sts.getVid()) && !isEmpty(sts.getAcId())
                && !isEmpty(sts.getAkSceret()) && !isEmpty(sts.getSecurityToken()),
                sts != null && EXPIRED_TOKEN.equals(sts.getSecurityToken()), sts == null ? null : sts.getVid());
    }

    public void prepareAsync(AliyunVidSource source) {
        prepare(source != null, false, null);
    }

    public void prepareAsync(AliyunPlayAuth source) {
        prepare(source != null, false, null);
    }

    public void prepareAsync(AliyunLocalSource source) {
        prepare(source != null, false, null);
    }

    private void prepare(boolean valid, boolean expired, String vid) {
        if (state == PlayerState.Released) {
            return;
        }
        generation++;
        mainHandler.removeCallbacks(reachEnd);
        mainHandler.removeCallbacks(urlExpiry);
        urlVid = vid;
        firstFramePending = false;
        debugInfo.put("open-url", String.valueOf(System.currentTimeMillis() - createTime));
        if (!valid) {
            state = PlayerState.Error;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode(), 0, "播放源无效");
                    }
                }
            });
            return;
        }
        state = PlayerState.Idle;
        if (vid != null) {
            mainHandler.postDelayed(urlExpiry, URL_LIFETIME_MS);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (expired) {
                    if (onTimeExpiredErrorListener != null) {
                        onTimeExpiredErrorListener.onTimeExpiredError();
                    }
                    return;
                }
                String opened = String.valueOf(System.currentTimeMillis() - createTime);
                debugInfo.put("find-stream", opened);
                debugInfo.put("open-stream", opened);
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
        if (state == PlayerState.Completed) {
            position = 0;
        }
        state = PlayerState.Started;
        anchorTime = SystemClock.uptimeMillis();
        mainHandler.postDelayed(reachEnd, DURATION_MS - position);
        if (firstFramePending) {
            firstFramePending = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onFirstFrameStartListener != null) {
                        onFirstFrameStartListener.onFirstFrameStart();
                    }
                }
            });
        }
    }

    public void resume() {
        if (state == PlayerState.Paused) {
            start();
        }
    }

    public void pause() {
        if (state == PlayerState.Started) {
            position = getCurrentPosition();
            mainHandler.removeCallbacks(reachEnd);
            state = PlayerState.Paused;
        }
    }

    public void stop() {
        if (state != PlayerState.Idle && state != PlayerState.Released) {
            mainHandler.removeCallbacks(reachEnd);
            state = PlayerState.Stopped;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != PlayerState.Released && onStoppedListener != null) {
                        onStoppedListener.onStopped();
                    }
                }
            });
        }
    }

    public void release() {
        mainHandler.removeCallbacks(reachEnd);
        mainHandler.removeCallbacks(urlExpiry);
        state = PlayerState.Released;
        generation++;
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, DURATION_MS));
        anchorTime = SystemClock.uptimeMillis();
        if (state == PlayerState.Started) {
            mainHandler.removeCallbacks(reachEnd);
            mainHandler.postDelayed(reachEnd, DURATION_MS - position);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    public long getCurrentPosition() {
        if (state != PlayerState.Started) {
            return position;
        }
        return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - anchorTime);
    }

    public long getDuration() {
        return state == PlayerState.Idle || state == PlayerState.Error ? 0 : DURATION_MS;
    }

    /** The whole stream counts as buffered. */
    public long getBufferingPosition() {
        return getDuration();
    }

    public AliyunMediaInfo getMediaInfo() {
        return new AliyunMediaInfo(QUALITIES);
    }

    public String getCurrentQuality() {
        return quality;
    }

    public void changeQuality(final String newQuality) {
        final boolean offered = QUALITIES.contains(newQuality);
        if (offered) {
            quality = newQuality;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onChangeQualityListener == null) {
                    return;
                }
                if (offered) {
                    onChangeQualityListener.onChangeQualitySuccess(newQuality);
                } else {
                    onChangeQualityListener.onChangeQualityFail(-1, "不支持的清晰度");
                }
            }
        });
    }

    /** Times of the player's stages: create_player in ms, the others in ms after it. */
    public Map<String, String> getAllDebugInfo() {
        return new HashMap<>(debugInfo);
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    /** Posts a callback that runs only if the player was neither released nor prepared again. */
    private void post(final Runnable callback) {
        final int gen = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && state != PlayerState.Released) {
                    callback.run();
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
