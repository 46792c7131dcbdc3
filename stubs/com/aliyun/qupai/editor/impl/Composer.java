/*
 * Stand-in for the editor's native recorder (com.qu.mp4saver.NativeRecorder), which can't be had:
 * it encodes nothing. It keeps its settings and is completed until a compose starts; it is
 * completed again when finished or reset. A cancel is reported as the recorder's exit with status
 * -1, through its CallBack.
 */
package com.aliyun.qupai.editor.impl;

import com.qu.mp4saver.NativeRecorder;

import java.util.HashMap;
import java.util.Map;

class Composer {

    final Map<String, Integer> params = new HashMap<>();
    NativeRecorder.CallBack callBack;
    long videoHandle;
    long audioHandle;
    String outputPath;
    private boolean completed = true;

    void init() {
        params.clear();
    }

    void setVideoHandle(long handle) {
        videoHandle = handle;
    }

    void setAudioHandle(long handle) {
        audioHandle = handle;
    }

    void setParam(String key, int value) {
        params.put(key, value);
    }

    void setCallBack(NativeRecorder.CallBack callBack) {
        this.callBack = callBack;
    }

    int prepare(int width, int height, String outputPath) {
        this.outputPath = outputPath;
        return 0;
    }

    void start() {
        completed = false;
    }

    boolean isCompleted() {
        return completed;
    }

    void cancel() {
        if (callBack != null) {
            callBack.onExit(-1);
        }
    }

    void finish() {
        completed = true;
    }

    void reset() {
        completed = true;
    }
}
