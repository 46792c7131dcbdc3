/*
 * Drives preview playback and export of an editing Project. It loads the primary-track clips into
 * PlayerEngine, hands the VideoRenderer and AudioControl handles to that engine or to the
 * Composer, and renders on a GLRenderThread. A single state field, read and written under this
 * object's monitor, gates the public operations. The seekState, playState and pendingAction fields
 * defer seek, pause and resume requests until the native engine reports start or seek completion.
 * Effect, audio and watermark settings are first written into the Project, then reapplied after
 * every restart, so they survive stop, clip changes and compose.
 */
package com.aliyun.qupai.editor.impl;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.aliyun.common.gl.EGLSurface;
import com.aliyun.common.license.LicenseInterface;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.common.utils.MediaUtil;
import com.aliyun.log.core.AliyunLogger;
import com.aliyun.log.core.LogService;
import com.aliyun.log.core.LoggerRegistry;
import com.aliyun.querrorcode.AliyunErrorCodeInternal;
import com.aliyun.qupai.editor.OnAnimationFilterRestored;
import com.aliyun.qupai.editor.OnComposeCallback;
import com.aliyun.qupai.editor.OnPasterResumeAndSave;
import com.aliyun.qupai.editor.OnPlayCallback;
import com.aliyun.qupai.editor.OnPreparedListener;
import com.aliyun.struct.effect.EffectBean;
import com.aliyun.struct.effect.EffectCaption;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectImage;
import com.aliyun.struct.effect.EffectPaint;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.effect.EffectPicture;
import com.aliyun.struct.effect.EffectText;
import com.aliyun.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.MediaType;
import com.aliyun.svideo.sdk.external.struct.TailWatermark;
import com.aliyun.svideo.sdk.internal.common.project.AudioMix;
import com.aliyun.svideo.sdk.internal.common.project.Clip;
import com.aliyun.svideo.sdk.internal.common.project.Filter;
import com.aliyun.svideo.sdk.internal.common.project.Project;
import com.aliyun.svideo.sdk.internal.common.project.WaterMark;
import com.duanqu.qupai.player.NativePlayerControl;
import com.qu.mp4saver.NativeRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import checksum.Crc64Util;
import encoder.EncoderParams;
import pool.BufferPool;

/**
 * Callbacks from the native engine and the composer are reposted to mainHandler before they touch
 * playState, seekState, pendingAction or the user callbacks, so those fields are changed on the
 * main thread.
 */
class PlayerControl {
    private static final String TAG = "PlayerControl";
    /**
     * nativeCallback.onError stores this as the state; because it is below STATE_READY, isPrepared
     * then returns false and every guarded operation becomes a no-op.
     */
    private static final int INVALID_VALUE = -1;
    
    /**
     * The numeric order matters: isPrepared tests state >= STATE_READY, so READY, PLAYING,
     * COMPOSING and PAUSED all count as prepared. pausePlayback and seekTo store STATE_COMPOSING,
     * and resumePlayback only continues from it; finishPlayback stores STATE_PAUSED, which blocks
     * seeking until start is called again.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_COMPOSING = 3;
    private static final int STATE_PAUSED = 4;
    private int state = STATE_IDLE;

    private OnPreparedListener preparedListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int SEEK_NONE = 10;
    private static final int SEEK_PENDING = 11;
    /**
     * Becomes SEEK_PENDING when seekTo hands a position to the engine, and returns to SEEK_NONE in
     * onSeekDone or finishPlayback; while it is pending, further seeks queue in pendingSeekTime.
     */
    private int seekState = SEEK_NONE;
    private static final int PLAY_PAUSED = 20;
    private static final int PLAY_RUNNING = 21;
    /**
     * PLAY_RUNNING spans the time from start calling playerEngine.play to the native onStart; in
     * that window seekTo is ignored and pause/resume are deferred. The initial 0 matches neither
     * constant, so it behaves as not running.
     */
    private int playState;
    private int canvasWidth;
    private int canvasHeight;
    private OnPlayCallback playCallback;
    private TailWatermark tailWatermark;
    private Project project;
    private ResourceTracker resourceTracker = new ResourceTracker();
    /**
     * Holds only the latest position requested during a pending seek; earlier requests are
     * overwritten, not queued.
     */
    private volatile Long pendingSeekTime;
    /**
     * Holds PENDING_PAUSE or PENDING_RESUME, and the last request wins; it is cleared whenever
     * pausePlayback or resumePlayback actually runs, and by finishPlayback.
     */
    private volatile Integer pendingAction;
    private LicenseInterface license;

    /**
     * Computed once in the constructor from the clip lengths; clip edits made later do not
     * recompute it.
     */
    private long fadeLimit;
    private Object stateLock = new Object();
    private OnGLThreadPrepared glThreadPreparedListener;
    private VideoRenderer videoRenderer;
    private GLRenderThread renderThread;
    private EffectManager effectManager;
    private AudioControl audioControl;
    private PlayerEngine playerEngine;
    private Composer composer;

    /**
     * Replaced by the constructor argument; used to look up the logger in reportErrorCode and
     * logMediaInfo.
     */
    private String logKey = EditorLogSource.class.getName();

    interface OnGLThreadPrepared {
        void onGLThreadPrepared();
    }

    interface OnGLThreadDestroy {
        void onGLThreadDestroy();
    }

    /**
     * When the engine is already prepared, the new listener fires at once and effects are restored
     * again, so a listener set after prepareEngine still gets onPrepared.
     */
    void setPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
        if (this.isPrepared() && this.preparedListener != null) {
            this.preparedListener.onPrepared();
            effectManager.restoreEffects();
        }
    }

    void setPlayCallback(OnPlayCallback callback) {
        this.playCallback = callback;
    }

    void setGLThreadPreparedListener(OnGLThreadPrepared glThreadPreparedListener) {
        this.glThreadPreparedListener = glThreadPreparedListener;
    }

    // Runs a pause/resume that was requested while a seek or start was still in progress.
    private void applyPendingAction() {
        // Callers reset seekState or playState before calling this; otherwise the pause or resume
        // would see the same condition and just defer itself again.
        if (pendingAction != null) {
            if (pendingAction == PENDING_PAUSE) {
                pausePlayback();
            } else if (pendingAction == PENDING_RESUME) {
                resumePlayback();
            }
        }
    }

    /**
     * Native codes -10, -8 and -7 map to fixed public codes (for example -8 becomes
     * onError(-100003)), and all other codes go through getErrorByNative; without a playCallback
     * the error is only logged.
     */
    private void reportError(int error) {
        Log.e("AliYunLog", "Player error, errorCode:" + error);
        if (playCallback != null) {
            switch (error) {
                case -10:
                    playCallback.onError(-100013);
                    break;
                case -8:
                    playCallback.onError(-100003);
                    break;
                case -7:
                    playCallback.onError(-100002);
                    break;
                default:
                    playCallback.onError(AliyunErrorCodeInternal.getErrorByNative(error));
                    break;
            }
        }
    }

    /**
     * Shared with EffectManager; addEffectFilter acquires a buffer from it for each filter and
     * releases one when the renderer rejects it.
     */
    private BufferPool bufferPool = new BufferPool(65536);
    /**
     * Called by the render thread: onRenderCreate is forwarded to glThreadPreparedListener, and
     * render requests are dropped until the engine is prepared, whatever fromAnimationFilter says.
     */
    private final GLRenderThread.OnRenderCallback renderCallback = new GLRenderThread.OnRenderCallback() {
        @Override
        public void onRenderCreate() {
            if (glThreadPreparedListener != null) {
                glThreadPreparedListener.onGLThreadPrepared();
            }
        }

        @Override
        public void onRequestRender(boolean fromAnimationFilter) {
            if (isPrepared()) {
                videoRenderer.requestRender();
            }
        }
    };

    /**
     * Only the Project copy is read back later: applyOverlays reloads tailWatermark from the
     * project and draws it on the next restart or compose.
     */
    void setTailWatermark(TailWatermark tailWatermark) {
        this.tailWatermark = tailWatermark;
        this.project.setTailWatermark(this.tailWatermark);
    }

    /**
     * Returns -700010 for an index outside the primary track. The engine keeps the clip parameters
     * it got from addClip, so unless it is idle, playback is stopped and the clips are cleared,
     * reloaded with the new fade and animations, and restarted with audio and overlays reapplied.
     */
    int applyClipAnimation(int clipIndex, long duration, int inAnimation, int outAnimation) {
        int ret = 0;
        List<Clip> clipList = this.project.getPrimaryTrack().getClipList();
        if (clipIndex < 0 || clipIndex >= clipList.size()) {
            ret = -700010;
            return ret;
        }
        Clip clip = clipList.get(clipIndex);
        setClipFade(clip, duration);
        clip.setInAnimation(inAnimation);
        clip.setOutAnimation(outAnimation);
        if (!this.isIdle()) {
            abortPlayback();
            playerEngine.clearClips();
            addClipsToEngine();
            applyAudioConfig();
            start();
            applyOverlays();
        }
        return ret;
    }

    private void setClipFade(Clip clip, long duration) {
        // Caps the fade at fadeLimit: with a limit of 1900, a request of 3000 becomes 1900 and a
        // request of 500 stays 500.
        duration = Math.min(fadeLimit, duration);
        clip.setFadeDuration(duration);
    }

    // Half the play duration of the shortest clip, minus 100.
    private long computeFadeLimit() {
        List<Clip> clipList = this.project.getPrimaryTrack().getClipList();
        // Sorts a copy, so the project's clip order is left untouched; an empty primary track
        // makes get(0) throw, so construction needs at least one clip. Example: clips of 4000 and
        // 6000 give 4000 / 2 - 100 = 1900.
        List<Clip> tmpList = new ArrayList<>();
        tmpList.addAll(clipList);
        Collections.sort(tmpList, new Comparator<Clip>() {
            @Override
            public int compare(Clip o1, Clip o2) {
                return compareClips(o1, o2);
            }

            public int compareClips(Clip c1, Clip c2) {
                long a1 = getClipPlayDuration(c1);
                long a2 = getClipPlayDuration(c2);
                // Returns the sign of the difference instead of casting the long difference to
                // int, which could overflow and flip the order for large durations.
                long sub = a1 - a2;
                if (sub == 0) {
                    return 0;
                } else {
                    return sub > 0 ? 1 : -1;
                }
            }
        });
        Clip min = tmpList.get(0);
        return getClipPlayDuration(min) / 2 - 100;
    }

    private long getClipPlayDuration(Clip clip) {
        // Images take their length from getDuration, other media from the trimmed span; start 1000
        // and end 5000 give 4000.
        if (clip.getMediaType() == MediaType.ANY_IMAGE_TYPE)
            return clip.getDuration();
        return clip.getEndTime() - clip.getStartTime();
    }

    private void addClipsToEngine() {
        // Adds clips in primary-track order; the engine accumulates them, so reloading needs
        // playerEngine.clearClips first, as applyClipAnimation does.
        List<Clip> clipList = this.project.getPrimaryTrack().getClipList();
        for (Clip clip : clipList) {
            playerEngine.addClip(clip.getPath(), clip.getStartTime(), clip.getEndTime(), clip.getFadeDuration(),
                    clip.getInAnimation(), clip.getOutAnimation(), clip.getDisplayMode(),  clip.mediaType, clip.getDuration());
        }
    }

    void prepareEngine() {
        // The order is required: the engine is initialised and given its clips, the canvas is
        // sized, and the renderer and audio handles plus nativeCallback are attached. The state
        // becomes READY before the listener and restoreEffects run, so their calls that check
        // isPrepared succeed.
        this.resourceTracker.begin();
        playerEngine.init();
        addClipsToEngine();
        // With no project, the canvas keeps its previous size, which is 0 by 0 before any
        // preparation.
        if (project != null) {
            canvasWidth = project.getCanvasWidth();
            canvasHeight = project.getCanvasHeight();
        }
        videoRenderer.setCanvasSize(canvasWidth, canvasHeight);
        playerEngine.setVideoHandle(videoRenderer.getPlayerHandle());
        audioControl.init();
        playerEngine.setAudioHandle(audioControl.getPlayerHandle());
        playerEngine.setCallBack(nativeCallback);
        setState(STATE_READY);
        Log.d("Test", "renderInit resumeAnimationFilter");
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        this.effectManager.restoreEffects();
    }

    void setSurface(SurfaceHolder holder) {
        // Only the first call after construction or destroyGLThread prepares the engine; later
        // calls just log and go on to swap the surface.
        if (isIdle()) {
            prepareEngine();
        } else {
            Log.e("AliYunLog", "Invalid state, call player control init");
        }
        if (holder != null) {
            final EGLSurface surface = new EGLSurface(holder);
            renderThread.setSurface(surface);
            // attachSurface is queued so it runs on the render thread, the thread that owns the GL
            // context; a null holder prepares the engine without attaching a surface.
            renderThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderThread.attachSurface();
                }
            });
        }
    }

    void setDisplaySize(int width, int height) {
        videoRenderer.setDisplaySize(width, height);
    }

    void destroyGLThread(final OnGLThreadDestroy listener) {
        // Playback is paused and stopped, rendering is halted and the engine and composer handles
        // are zeroed before the queued event releases the renderer, audio and engine. That event
        // runs on the render thread under this object's monitor, so synchronized state checks wait
        // for it, and STATE_IDLE lets a later setSurface prepare again.
        this.effectManager.onGLDestroy();
        pausePlayback();
        abortPlayback();
        renderThread.stopRendering();
        resetTimestamps();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (PlayerControl.this) {
                    renderThread.detachSurface();
                    renderThread.releaseContext();
                    videoRenderer.release();
                    audioControl.release();
                    playerEngine.release();
                    setState(STATE_IDLE);
                    if (listener != null) {
                        listener.onGLThreadDestroy();
                    }
                }
            }
        };
        renderThread.queueDestroyEvent(r);
    }

    void setDisplayMode(int mode) {
        if (videoRenderer != null) {
            videoRenderer.setDisplayMode(mode);
        }
    }

    void setOrientation(int orientation) {
        if (videoRenderer != null) {
            videoRenderer.setOrientation(orientation);
        }
    }

    int startCompose(final String outputPath, final OnComposeCallback callback) {
        int ret = 0;

        // Checks run in this order: license, prepared, project present, and no compose already
        // running. Each failure calls callback.onError and returns; the readiness, project and
        // compose checks return the raw native code, while the callback gets it mapped by
        // getErrorByNative.
        if (license != null
            && !license.isLicenseCompletion()) {
            Log.e("AliYunLog", "License is invalid, so [compose not working]!");
            reportErrorCode(-600002);
            ret = -600002;
            if (callback != null) {
                callback.onError(ret);
            }
            return ret;
        }
        if (!isPrepared()) {
            Log.e("AliYunLog", "Player not prepared");
            if (callback != null) {
                callback.onError(AliyunErrorCodeInternal.getErrorByNative(1073754193));
            }
            ret = 1073754193;
            return ret;
        }
        if (project == null){
            Log.e("AliYunLog", "Project is null");
            if (callback != null) {
                callback.onError(AliyunErrorCodeInternal.getErrorByNative(1073754194));
            }
            ret = 1073754194;
            return ret;
        }
        if (!composer.isCompleted()) {
            Log.e("AliYunLog", "Compose not completed");
            if (callback != null) {
                callback.onError(AliyunErrorCodeInternal.getErrorByNative(1073754195));
            }
            ret = 1073754195;
            return ret;
        }

        // Audio and overlays are pushed to the renderer and audio before encoding, so the export
        // includes the current MV, mix, filters and watermarks.
        applyAudioConfig();
        applyOverlays();
        renderThread.setComposing(true);

        int fps = project.getFps();
        int gop = project.getGop();
        int bitrate = project.getBps();
        int videoQuality = project.getVideoQuality();
        // The codec comes from the project value used as an ordinal of VideoCodecs; a value
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        VideoCodecs videoCodecs = VideoCodecs.values()[project.getVideoCodec()];

        composer.init();
        composer.setVideoHandle(videoRenderer.getComposerHandle());
        composer.setAudioHandle(audioControl.getComposerHandle());
        // Optional parameters are set only when valid: fps above 0, gop other than -1, and quality
        // from 0 to 3. A codec outside the three listed is only logged and leaves the codec id
        // unset, while bitrate and the AAC audio codec are always set.
        if (fps > 0) {
            composer.setParam(EncoderParams.Key.VideoFpsKey.getKey(), fps);
        }

        if (gop != -1) {
            composer.setParam(EncoderParams.Key.VideoGopSizeKey.getKey(), gop);
        }

        if (videoQuality >= 0 && videoQuality <= 3) {
            composer.setParam(EncoderParams.Key.VideoQualityKey.getKey(), videoQuality);
        }

        switch (videoCodecs) {
            case H264_SOFT_FFMPEG:
                composer.setParam(EncoderParams.Key.VideoCodecIdKey.getKey(), EncoderParams.VideoCodecId.ALIVC_CODEC_H264_FFMPEG.getValue());
                break;
            case H264_SOFT_OPENH264:
                composer.setParam(EncoderParams.Key.VideoCodecIdKey.getKey(), EncoderParams.VideoCodecId.ALIVC_CODEC_H264_OPENH264.getValue());
                break;
            case H264_HARDWARE:
                composer.setParam(EncoderParams.Key.VideoCodecIdKey.getKey(), EncoderParams.VideoCodecId.ALIVC_CODEC_H264_HARDWARE.getValue());
                break;
            default:
                Log.e("AliYunLog", "video codec not supported");
                break;
        }
        composer.setParam(EncoderParams.Key.VideoBpsKey.getKey(), bitrate);
        composer.setParam(EncoderParams.Key.AudioCodecIdKey.getKey(), EncoderParams.AudioCodecId.HardwareAAC.getValue());
        // onError and onExit both post to the main thread and check composer.isCompleted() first,
        // so once the composer reports completed, neither finishes it or notifies the callback
        // again.
        composer.setCallBack(new NativeRecorder.CallBack() {
            @Override
            public void onEncoderInfoBack(long t, long wd, long ht, long er, long v,long cw, long ch, long vt, long cb) {
            }

            @Override
            public void onError(final int errorCode) {
                reportErrorCode(errorCode);
                abortPlayback();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!composer.isCompleted()) {
                            composer.finish();
                            if (renderThread != null)
                                renderThread.setComposing(false);
                            if (callback != null) {
                                callback.onError(errorCode);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDuration(final long duration) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A tail watermark adds 2000000 to the denominator: duration 5000000
                            // over getDurationMs 10000000 gives 50, or 41 with the tail watermark.
                            long total = tailWatermark == null ? 0L : 2000000L;
                            int progress = (int) (((duration * 1.f) / (total + getDurationMs())) * 100f);
                            callback.onProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onExit(final int status) {
                // Media info is logged only for a zero exit status, so logMediaInfo always
                // receives 0 as its type.
                if (status == 0)
                    logMediaInfo(outputPath, status);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!composer.isCompleted()) {
                            composer.finish();
                            if (renderThread != null)
                                renderThread.setComposing(false);
                            if (callback != null) {
                                if (status == 0) {
                                    callback.onComplete();
                                } else {
                                    callback.onCancel();
                                }
                            }
                        }
                    }
                });
            }
        });

        // composer.start runs only after a successful prepare; on failure the composer is
        // finished, the render thread leaves composing mode, preview playback is restarted and
        // -600006 is returned in place of the prepare result.
        ret = composer.prepare(project.getCanvasWidth(), project.getCanvasHeight(), outputPath);
        if (ret == 0)
            composer.start();

        if (ret != 0) {
            composer.finish();
            renderThread.setComposing(false);
            start();
            ret = -600006;
            return ret;
        }
        // composeStartNanos feeds the "tc" elapsed time in logMediaInfo. STATE_PLAYING, together
        // with an uncompleted composer, makes start, pausePlayback and seekTo decline while
        // exporting.
        playerEngine.startCompose();
        this.composeStartNanos = System.nanoTime();
        setState(STATE_PLAYING);
        ret = 0;
        return ret;
    }

    private void applyAudioConfig() {
        // A null MV path or audio mix clears that setting, and one whose file exists is applied;
        // one whose file is missing is skipped, so the renderer and audio keep their previous
        // value.
        applyAudioMixVolume(project.getAudioMixVolume());

        String videoMVPath = project.getVideoMV();
        if (videoMVPath == null || FileUtils.isFileExists(videoMVPath)) {
            videoRenderer.setVideoMv(videoMVPath);
        }

        AudioMix mix = project.getAudioMix();
        if (mix == null || (mix.path == null || FileUtils.isFileExists(mix.path))) {
            audioControl.setAudioMix(mix);
        }
    }

    private void applyColorEffect() {
        Filter filter = project.getColorEffect();
        // A colour effect whose resource file is missing is skipped without an error.
        if (filter != null && FileUtils.isFileExists(filter.getResPath())) {
            addEffectFilter(filter.getResPath(), filter.getStartTime(), filter.getDuration());
        }
    }

    private void applyAnimationFilters() {
        for (Filter filter : project.getAllAnimationFilters()) {
            applyAnimationFilter(new EffectFilter.Builder().duration(filter.getDuration()).startTime(filter.getStartTime()).path(filter.getResPath()).build());
        }
    }

    /**
     * Reapplies everything kept in the project: colour effect, silence, EffectManager effects,
     * tail watermark (its duration multiplied by 1000) and watermark image. It also refreshes the
     * tailWatermark field that compose progress reads.
     */
    private void applyOverlays() {
        this.applyColorEffect();
        this.applySilence(project.isSilence());
        this.effectManager.applyEffects();
        tailWatermark = project.getTailWatermark();
        if (tailWatermark != null) {
            this.applyTailWatermark(tailWatermark.getImgPath(), tailWatermark.getSizeX(), tailWatermark.getSizeY(), tailWatermark.getPosX(), tailWatermark.getPosY(),
                    tailWatermark.getDuration() * 1000L);
        }
        WaterMark mark = project.getWaterMark();
        if (mark != null) {
            addImage(toEffectImage(mark));
        }
    }

    /**
     * True for READY through PAUSED; false when idle and after a native error has set
     * INVALID_VALUE.
     */
    private synchronized boolean isPrepared() {
        return this.state >= STATE_READY;
    }

    void restartPlayback() {
        // Audio is configured before start and overlays after it, the same order used by
        // applyVideoMv and applyAudioMix.
        if (this.isPrepared()) {
            applyAudioConfig();
            start();
            applyOverlays();
        }
    }

    void pauseAll() {
        if (this.isPrepared()) {
            effectManager.pause();
            pausePlayback();
        }
    }

    void pauseRenderThread() {
        if (renderThread != null)
            renderThread.setRenderEnabled(false);
    }

    void resumeRenderThread() {
        if (renderThread != null)
            renderThread.setRenderEnabled(true);
    }

    void pausePlayback() {
        // While a seek is pending or start is unconfirmed, the request is only recorded and runs
        // later from applyPendingAction. Otherwise it pauses only a playing engine with no compose
        // running, and stores STATE_COMPOSING, the state resumePlayback looks for.
        if (seekState == SEEK_PENDING || playState == PLAY_RUNNING) {
            pendingAction = PENDING_PAUSE;
            return;
        }
        pendingAction = null;
        if (this.isPrepared() && this.isPlaying()) {
            if (composer.isCompleted()) {
                playerEngine.pause(false);
                setState(STATE_COMPOSING);
            }
        }
    }

    void resumePlayback() {
        // Deferred in the same cases as pausePlayback. It resumes only from STATE_COMPOSING, so
        // after finishPlayback (STATE_PAUSED) start is needed instead.
        if (seekState == SEEK_PENDING || playState == PLAY_RUNNING) {
            pendingAction = PENDING_RESUME;
            return;
        }
        pendingAction = null;
        if (this.isComposing()) {
            playerEngine.resume();
            setState(STATE_PLAYING);
        }
    }

    void start() {
        // Declines while a compose is running. PLAY_RUNNING is set before playerEngine.play, so
        // seeks are ignored and pause/resume deferred until onStart arrives; the colour effect is
        // added after play begins.
        if (this.isPrepared() && !this.isPlaying()) {
            if (!composer.isCompleted())
                return;
            applyAudioConfig();
            setState(STATE_PLAYING);
            playState = PLAY_RUNNING;
            playerEngine.play();
            applyColorEffect();
        }
    }

    void stopPlayback() {
        // The forced finish also works during a compose; overlays are then reapplied for the next
        // start, and a running compose is cancelled.
        finishPlayback(true, true);
        if (this.isPrepared()) {
            applyOverlays();
        }
        if (!composer.isCompleted())
            composer.cancel();
    }

    void abortPlayback() {
        finishPlayback(false, false);
    }

    /**
     * Without force, it does nothing while a compose is running. A pending seek still gets its
     * onSeekDone posted, so listeners waiting for it are released before the seek, play and
     * pending flags are reset and the engine is stopped.
     */
    void finishPlayback(boolean force, boolean seek) {
        if (this.isPrepared() && !this.isPaused() && (force || composer.isCompleted())) {
            pauseRenderThread();
            setState(STATE_PAUSED);
            if (seekState == SEEK_PENDING && playCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playCallback.onSeekDone();
                    }
                });
            }
            seekState = SEEK_NONE;
            playState = PLAY_PAUSED;
            pendingAction = null;
            playerEngine.stop(seek);
        }
    }

    void seekTo(long position) {
        // Ignored while start is unconfirmed, when not prepared, after a stop, or during a
        // compose. Only one engine seek is in flight: seekTo(1000), seekTo(2000) and seekTo(3000)
        // before completion send 1000 now and 3000 from onSeekDone.
        if (playState == PLAY_RUNNING) {
            return;
        }
        if (!this.isPrepared() || this.isPaused()) {
            return;
        }
        if (!composer.isCompleted())
            return;
        pauseRenderThread();

        if (seekState == SEEK_PENDING) {
            pendingSeekTime = position;
        } else {
            pendingSeekTime = null;
            playerEngine.seek(position);
            seekState = SEEK_PENDING;
        }
        // Stores the same state pausePlayback uses, so resumePlayback can continue after the seek.
        setState(STATE_COMPOSING);
    }

    long getCurrentPosition() {
        // Returns 0 before preparation and after finishPlayback.
        if (!this.isPrepared() || this.isPaused()) {
            return 0;
        }
        return playerEngine.getCurrentPosition();
    }

    /**
     * Returns 0 before preparation. Also serves as the denominator of compose progress in
     * onDuration.
     */
    long getDurationMs() {
        if (!this.isPrepared()) {
            return 0;
        }
        return playerEngine.getDuration();
    }

    private synchronized boolean isPaused() {
        return this.state == STATE_PAUSED;
    }

    synchronized boolean isPlaying() {
        return this.state == STATE_PLAYING;
    }

    void resetTimestamps() {
        // Zeroes the renderer and audio handles held by the engine, and by the composer if one is
        // running, before destroyGLThread's queued event releases those objects.
        if (!composer.isCompleted()) {
            composer.reset();
            composer.setVideoHandle(0L);
            composer.setAudioHandle(0L);
        }

        playerEngine.setVideoHandle(0L);
        playerEngine.setAudioHandle(0L);
    }

    void destroyRender() {
        // The render thread releases its resources and quits inside its own queue, then the field
        // is nulled; the methods that use renderThread check it for null.
        if (this.resourceTracker != null) {
            this.resourceTracker.end();
        }
        effectManager.release();
        if (renderThread != null) {
            renderThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (renderThread != null) {
                        renderThread.setRenderCallback(null);
                        renderThread.release();
                        renderThread.quit();
                        renderThread = null;
                    }
                }
            });
        }
    }

    boolean isAudioReady() {
        return this.audioControl.isReady();
    }

    /**
     * Stored in the project as well, so applyOverlays reapplies the silence setting on each
     * restart.
     */
    void setSilence(boolean silence) {
        this.project.setSilence(silence);
        this.applySilence(silence);
    }

    private void applySilence(boolean silence) {
        this.audioControl.setSilence(silence);
    }

    void setMixVolume(int volume) {
        // Not recorded in the project, unlike setAudioMixVolume, so applyAudioConfig does not
        // reapply it.
        audioControl.setMixVolume(volume);
    }

    private static final int PENDING_RESUME = 1001;
    private static final int PENDING_PAUSE = 1002;

    int addPicture(EffectPicture picture) {
        // Returns -500002 before preparation and -600002 when the license lacks function 2.
        int ret = 0;
        if (!isPrepared()) {
            ret = -500002;
            return ret;
        }
        if (this.license != null
            && !this.license.checkLicenseFunction(2)) {
            Log.e("AliYunLog", "License is invalid, so [applyImage not working]!");
            ret = -600002;
            return ret;
        }
        ret = this.effectManager.addPicture(picture);
        return ret;
    }

    void updatePicture(EffectPicture picture) {
        this.effectManager.updatePicture(picture);
    }

    int setColorEffect(EffectBean effect) {
        // The filter is stored in the project (type 1) before the readiness check, so even when
        // -600006 is returned, applyColorEffect adds it on the next start or overlay pass.
        Filter filter = new Filter.Builder().duration(effect.getDuration()).resPath(effect.getPath()).startTime(effect.getStartTime()).type(1).id(effect.getId()).build();
        project.setColorEffect(filter);
        if (!videoRenderer.isReady()) {
            return -600006;
        }
        return addEffectFilter(effect.getPath(), effect.getStartTime(), effect.getDuration());
    }

    int addAnimationFilter(EffectFilter filter) {
        // Recorded in the project as type 2 before the readiness check, so a -600006 result still
        // leaves it to be restored later.
        Filter f = new Filter.Builder().duration(filter.getDuration()).resPath(filter.getPath()).startTime(filter.getStartTime())
                .type(2)
                .build();
        this.project.addAnimationFilter(f);
        if (!videoRenderer.isReady()) {
            return -600006;
        }
        return applyAnimationFilter(filter);
    }

    void removeAnimationFilter(EffectFilter filter) {
        // Built from the same fields and type as addAnimationFilter, so removing it from the
        // project depends on those values matching the stored entry.
        Filter f = new Filter.Builder().duration(filter.getDuration()).startTime(filter.getStartTime()).resPath(filter.getPath()).type(2).build();
        this.project.removeAnimationFilter(f);
        this.effectManager.removeAnimationFilter(filter);
    }

    void clearAnimationFilters() {
        this.project.clearAnimationFilters();
        this.effectManager.clearAnimationFilters();
    }

    int setVideoMv(EffectBean effect) {
        // Setting an MV also clears the project's audio mix, then playback restarts with both
        // applied.
        project.setVideoMV(effect.getPath());
        project.setMVId(effect.getId());
        project.setAudioMix(null);
        if (!videoRenderer.isReady()) {
            return -600006;
        }
        return applyVideoMv();
    }

    int setAudioMix(EffectBean effect) {
        AudioMix audioMix = new AudioMix();
        audioMix.id = effect.getId();
        audioMix.path = effect.getPath();
        audioMix.start = effect.getStartTime();
        audioMix.duration = effect.getDuration();
        project.setAudioMix(audioMix);
        // Restarts playback through applyAudioMix without a renderer readiness check, and always
        // returns 0.
        return applyAudioMix();
    }

    int setCanvasPaint(EffectPaint paint) {
        int ret = 0;

        // A null path returns 1073754192 before anything is stored; otherwise the canvas info is
        // stored before the readiness check, and the native result is mapped through
        // getErrorByNative.
        if(paint.getPath() == null) {
            Log.e("AliYunLog", "effect paint path is null");
            ret = 1073754192;
            return ret;
        }

        project.setCanvasInfo(paint.getCanvasInfo());
        project.setCanvasPath(paint.getPath());
        if (!videoRenderer.isReady()) {
            return -600006;
        }
        return AliyunErrorCodeInternal.getErrorByNative(effectManager.setPaint(paint));
    }

    int setAudioMixVolume(int volume) {
        project.setAudioMixVolume(volume);
        return applyAudioMixVolume(volume);
    }

    int setWatermark(String path, float w, float h, float x, float y) {
        WaterMark mark = new WaterMark();
        mark.setxCoord(x);
        mark.setyCoord(y);
        mark.setWidth(w);
        mark.setHeight(h);
        mark.setUri(path);
        project.setWaterMark(mark);
        // Stored in the project and added now; applyOverlays adds the project's watermark image
        // again on each restart.
        return addImage(this.toEffectImage(mark));
    }

    private EffectImage toEffectImage(WaterMark mark) {
        EffectImage watermark = new EffectImage(mark.getUri());
        watermark.width = mark.getWidth();
        watermark.height = mark.getHeight();
        watermark.x = mark.getxCoord();
        watermark.y = mark.getyCoord();
        return watermark;
    }

    int applyTailWatermark(String path, float w, float h, float x, float y, long duration) {
        // Always returns 0, whatever the renderer does with the values.
        videoRenderer.setTailWatermark(path, w, h, x, y, duration);
        return 0;
    }

    private int applyVideoMv() {
        abortPlayback();
        applyAudioConfig();
        start();
        applyOverlays();
        return 0;
    }

    private int addEffectFilter(String path, long startTime, long duration) {
        // Times are multiplied by 1000, so start 2000 and duration 500 reach the renderer as
        // 2000000 and 500000. A nonzero result returns a buffer to the pool.
        int ret = videoRenderer.addEffectFilter(path, bufferPool.acquire(), startTime * 1000, duration * 1000);
        if (ret != 0) {
            Log.e("AliYunLog", "set effect filter failed, resources path " + path + ", startTime " + startTime + ", duration " + duration);
            bufferPool.release();
        }
        return ret;
    }

    private int applyAnimationFilter(EffectFilter filter) {
        int ret;
        // Returns 1073754197 for null and -500002 before preparation; a rejected filter returns a
        // buffer to the pool.
        if (filter == null) {
            ret = 1073754197;
            return ret;
        }
        if (!this.isPrepared()) {
            ret = -500002;
            return ret;
        }
        ret = this.effectManager.addAnimationFilter(filter);
        if (ret != 0) {
            Log.e("AliYunLog", "set animation filter failed, resources path " + filter.getPath() + ", startTime " + filter.getStartTime() + ", duration " + filter.getDuration());
            bufferPool.release();
        }
        return ret;
    }

    private int applyAudioMix() {
        // Stops playback, applies the mix, and restarts with overlays; it returns 0 even if start
        // declines.
        abortPlayback();
        applyAudioConfig();
        start();
        applyOverlays();
        return 0;
    }

    private int applyAudioMixVolume(int volume) {
        this.audioControl.setAudioMixVolume(volume);
        return 0;
    }

    void setEffectViewport(int w, int h) {
        effectManager.setViewSize(w, h);
    }

    void setPasterResumeCallback(OnPasterResumeAndSave callback) {
        this.effectManager.setOnPasterResumeAndSave(callback);
    }

    void setAnimationRestoreCallback(OnAnimationFilterRestored callback) {
        this.effectManager.setOnAnimationFilterRestored(callback);
    }

    int addTextEffect(Bitmap bitmap, EffectText text) {
        int ret = 0;
        // The bitmap is saved before EffectManager sees the text, so text.textBmpPath already
        // points at the written file.
        if (!isPrepared()) {
            ret = -500002;
            return ret;
        }
        saveTextBitmap(bitmap, text);
        ret = this.effectManager.addText(bitmap, text);
        return ret;
    }

    private void saveTextBitmap(Bitmap bitmap, EffectText text) {
        // The file is named by generateTextFinger under external storage, so an unchanged
        // fingerprint skips the write. On a change, the old file and any file already at the new
        // path are deleted, and the bitmap is written as PNG (the quality value does not affect
        // PNG). textBmpPath is updated only if no IOException occurs.
        if (text.needSaveBmp) {
            File bmpDir = Environment.getExternalStorageDirectory();
            File path = new File(bmpDir, text.generateTextFinger());
            String oldPath = text.textBmpPath;
            if (!TextUtils.equals(path.getPath(), oldPath)) {
                // delete old bitmap
                if (!TextUtils.isEmpty(oldPath)) {
                    File oldFile = new File(oldPath);
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                }
                // delete new bmp if exist
                if (path.exists()) {
                    path.delete();
                }

                try (FileOutputStream out = new FileOutputStream(path)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    text.textBmpPath = path.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    int addPaster(EffectPaster paster) {
        int ret = 0;
        // Same readiness and license checks as addPicture, with the same -500002 and -600002
        // results.
        if (!isPrepared()) {
            ret = -500002;
            return ret;
        }

        if (this.license != null
            && !this.license.checkLicenseFunction(2)) {
            Log.e("AliYunLog", "License is invalid, so [addEffectPaster not working]!");
            ret = -600002;
            return ret;
        }
        ret = this.effectManager.addPaster(paster);
        return ret;
    }

    int addImage(EffectImage image) {
        int ret = 0;
        // Not gated by readiness or license; applyOverlays and setWatermark reach EffectManager
        // through this method.
        ret = this.effectManager.addImage(image);
        return ret;
    }

    int addCaption(Bitmap bitmap, EffectCaption caption) {
        int ret = 0;
        // Checks license function 5 but not readiness, unlike addTextEffect.
        if (this.license != null && !this.license.checkLicenseFunction(5)) {
            ret = -600002;
            return ret;
        }
        saveTextBitmap(bitmap, caption);
        ret = this.effectManager.addCaption(bitmap, caption);
        return ret;
    }

    void updatePaster(EffectPaster paster) {
        this.effectManager.updatePaster(paster);
    }

    void removeAllPasters() {
        this.effectManager.removeAllPasters();
    }

    void removePaster(EffectPaster paster) {
        this.effectManager.removePaster(paster);
    }

    void hidePaster(EffectPaster paster) {
        this.effectManager.hidePaster(paster);
    }

    void updateTextEffect(Bitmap bitmap, EffectText text) {
        saveTextBitmap(bitmap, text);
        this.effectManager.updateText(bitmap, text);
    }

    void updateCaptionEffect(Bitmap bitmap, EffectCaption caption) {
        saveTextBitmap(bitmap, caption);
        this.effectManager.updateCaption(bitmap, caption);
    }

    int getCanvasHeight() {
        return project == null ? 0 : project.getCanvasHeight();
    }

    int getCanvasWidth() {
        return project == null ? 0 : project.getCanvasWidth();
    }

    /**
     * All state reads and writes synchronize on this object, as does the teardown event in
     * destroyGLThread.
     */
    synchronized void setState(int state) {
        this.state = state;
    }

    synchronized boolean isIdle() {
        return this.state == STATE_IDLE;
    }

    synchronized boolean isComposing() {
        return this.state == STATE_COMPOSING;
    }

    PlayerControl(Project project, LicenseInterface license, String logKey) {
        // EffectManager shares the renderer, project and bufferPool. The render thread is created
        // at canvas size and started here, so onRenderCreate can fire before setSurface. fadeLimit
        // is computed last and needs a non-null project with at least one clip.
        this.license = license;
        this.project = project;
        audioControl = new AudioControl();
        videoRenderer = new VideoRenderer();
        playerEngine = new PlayerEngine();
        composer = new Composer();

        this.effectManager = new EffectManager(videoRenderer, project, this.bufferPool);
        this.renderThread = new GLRenderThread(project.getCanvasWidth(), project.getCanvasHeight());
        this.renderThread.setRenderCallback(this.renderCallback);
        this.renderThread.start();
        this.logKey = logKey;
        this.fadeLimit = computeFadeLimit();
    }

    private void reportErrorCode(final int errorCode) {
        // Runs asynchronously on the logger's service, and does nothing when no logger or service
        // is registered under logKey.
        final AliyunLogger logger = LoggerRegistry.getLogger(logKey);
        if (logger != null) {
            LogService logService = logger.getLogService();
            if (logService != null) {
                logService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extParams = new HashMap<>();
                        extParams.put("ec", String.valueOf(errorCode));
                        logger.pushLog(extParams, "debug", "svideo_pro", "edit", 3016);
                    }
                });
            }
        }
    }

    private void logMediaInfo(final String path, final int type) {
        // Runs on the log service and logs nothing if the output file is missing. Any metadata
        // failure replaces the fields with zeros and "unknown", and "cc" and "crc64" are always
        // added. Appending "000" turns the millisecond duration text into microseconds, for
        // example "12345" becomes "12345000".
        final AliyunLogger logger = LoggerRegistry.getLogger(logKey);
        if (logger != null) {
            LogService logService = logger.getLogService();
            if (logService != null) {
                logService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extParams = new HashMap<>();
                        extParams.put("op", path);
                        extParams.put("t", String.valueOf(type));
                        int width = 0;
                        int height = 0;
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                // Elapsed nanoseconds since startCompose divided by 1000; the
                                // width and height locals stay 0 and appear only in the fallback.
                                extParams.put("tc", String.valueOf((System.nanoTime() - composeStartNanos) / 1000));
                                extParams.put("sz", String.valueOf(file.length()));
                                metadataRetriever.setDataSource(path);
                                extParams.put("wd", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                extParams.put("ht", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                extParams.put("fps", String.valueOf(MediaUtil.getFrameRate(path)));
                                extParams.put("br", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                                extParams.put("fm", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
                                extParams.put("dr", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + "000");
                                extParams.put("vdr", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + "000");
                                extParams.put("adr", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + "000");
                            } catch (Exception e) {
                                extParams.put("wd", String.valueOf(width));
                                extParams.put("ht", String.valueOf(height));
                                extParams.put("fps", "0");
                                extParams.put("br", "0");
                                extParams.put("fm", "unknown");
                                extParams.put("dr", "0");
                                extParams.put("vdr", "0");
                                extParams.put("adr", "0");
                            } finally {
                                extParams.put("cc", "h264");
                                extParams.put("crc64", Crc64Util.compute(path));
                            }
                            logger.pushLog(extParams, "debug", "svideo_pro", "edit", 3017);
                        }
                    }
                });
            }
        }
    }

    private long composeStartNanos;
    /**
     * A single retriever is reused for every logMediaInfo call.
     */
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    /**
     * Registered with the engine in prepareEngine; the methods that touch control state post to
     * the main thread.
     */
    private final NativePlayerControl.CallBack nativeCallback =
            new NativePlayerControl.CallBack() {
                @Override
                public void onError(final int error) {
                    // The state is changed before posting, so isPrepared returns false immediately
                    // and later calls stop even before the error reaches the main thread.
                    setState(INVALID_VALUE);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportError(error);
                        }
                    });
                }

                @Override
                public void onStart() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeRenderThread();
                            // playState is reset first so that a pause or resume deferred during
                            // startup runs now instead of deferring again.
                            playState = PLAY_PAUSED;
                            applyPendingAction();
                            if (playCallback != null && isPrepared()) {
                                playCallback.onPlayStarted();
                            }
                        }
                    });
                }

                @Override
                public void onComplete(final int error) {
                    // Completion is ignored while a seek is pending. Otherwise playback is
                    // finished only after an error or when no compose is running, and audio and
                    // overlays are reapplied under the monitor for the next start.
                    if (seekState == SEEK_NONE) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (error != 0 || composer.isCompleted()) {
                                    finishPlayback(true, false);
                                }

                                synchronized (PlayerControl.this) {
                                    if (project != null && isPrepared()) {
                                        applyAudioConfig();
                                        applyOverlays();
                                    }
                                }
                                pauseRenderThread();
                                if (playCallback != null) {
                                    playCallback.onPlayCompleted();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSeekDone() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // seekState is cleared first so the chained seekTo issues a new engine
                            // seek. The render thread stays paused and the seek callback is held
                            // back until no further position is queued.
                            seekState = SEEK_NONE;
                            if (pendingSeekTime != null) {
                                synchronized (pendingSeekTime) {
                                    if (pendingSeekTime != null)
                                        seekTo(pendingSeekTime);
                                }
                            } else {
                                resumeRenderThread();
                                applyPendingAction();
                                if (playCallback != null) {
                                    playCallback.onSeekDone();
                                }
                            }
                        }
                    });
                }

                @Override
                public int onTextureIDCallback(int texture, int width, int height) {
                    // The callback may replace the texture; a result of 0 or below falls back to
                    // the original, so a callback returning 0 leaves the frame unchanged.
                    int result = texture;
                    if (playCallback != null) {
                        result = playCallback.onTextureIDCallback(texture, width, height);
                    }
                    return result > 0 ? result : texture;
                }
            };
}
