/*
 * Stand-in for the editor's native player (com.duanqu.qupai.player.NativePlayerControl), which
 * can't be had: it decodes nothing. It keeps the clips it is given; its duration is the sum of
 * their play lengths (an image's duration, a video's trimmed span) and its position advances with
 * the clock while it plays. play answers onStart, seek onSeekDone (a seek holds the player at the
 * new position) and reaching the end onComplete(0), through its CallBack, posted to the main
 * thread as a native thread's calls would arrive: later. A stop drops the answers not yet given;
 * the end, or a stop that seeks, goes back to the start.
 */
package com.aliyun.qupai.editor.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.svideo.sdk.external.struct.MediaType;
import com.duanqu.qupai.player.NativePlayerControl;

import java.util.ArrayList;
import java.util.List;

class PlayerEngine {

    record Entry(String path, long fade, int inAnimation, int outAnimation, long length) {
    }

    final List<Entry> clips = new ArrayList<>();
    NativePlayerControl.CallBack callBack;
    long videoHandle;
    long audioHandle;
    boolean playing;
    private long position;
    private long startedAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = () -> {
        playing = false;
        position = 0;
        if (callBack != null) {
            callBack.onComplete(0);
        }
    };

    void init() {
        position = 0;
    }

    void setCallBack(NativePlayerControl.CallBack callBack) {
        this.callBack = callBack;
    }

    void setVideoHandle(long handle) {
        videoHandle = handle;
    }

    void setAudioHandle(long handle) {
        audioHandle = handle;
    }

    void addClip(String path, long startTime, long endTime, long fade, int inAnimation, int outAnimation,
                 int displayMode, int mediaType, long duration) {
        long length = mediaType == MediaType.ANY_IMAGE_TYPE ? duration : endTime - startTime;
        clips.add(new Entry(path, fade, inAnimation, outAnimation, length));
    }

    void clearClips() {
        clips.clear();
    }

    long getDuration() {
        long duration = 0;
        for (Entry clip : clips) {
            duration += clip.length();
        }
        return duration;
    }

    long getCurrentPosition() {
        return playing ? Math.min(getDuration(), position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    void play() {
        run();
        post(() -> callBack.onStart());
    }

    /** The flag's meaning in the native player isn't known; the stand-in only pauses. */
    void pause(boolean flag) {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(end);
    }

    void resume() {
        if (!playing) {
            run();
        }
    }

    void stop(boolean seek) {
        pause(false);
        handler.removeCallbacksAndMessages(null);
        if (seek) {
            position = 0;
        }
    }

    void seek(long to) {
        pause(false);
        position = Math.max(0, Math.min(getDuration(), to));
        post(() -> callBack.onSeekDone());
    }

    /** An export plays the clips through from the start. */
    void startCompose() {
        position = 0;
        run();
    }

    void release() {
        stop(true);
        clips.clear();
        callBack = null;
    }

    private void run() {
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        handler.removeCallbacks(end);
        handler.postDelayed(end, getDuration() - position);
    }

    private void post(Runnable call) {
        handler.post(() -> {
            if (callBack != null) {
                call.run();
            }
        });
    }
}
