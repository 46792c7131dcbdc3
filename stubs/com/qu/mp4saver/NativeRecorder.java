/*
 * Stand-in for the editor's native recorder binding com.qu.mp4saver.NativeRecorder, which can't be
 * had (native code): only its callback, through which the recorder reports an export.
 */
package com.qu.mp4saver;

public class NativeRecorder {

    public interface CallBack {

        void onEncoderInfoBack(long t, long wd, long ht, long er, long v, long cw, long ch, long vt, long cb);

        void onDuration(long duration);

        void onError(int errorCode);

        void onExit(int status);
    }
}
