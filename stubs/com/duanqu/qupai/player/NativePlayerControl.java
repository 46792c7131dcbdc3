/*
 * Stand-in for the editor's native player binding com.duanqu.qupai.player.NativePlayerControl,
 * which can't be had (native code): only its callback, through which the player reports.
 */
package com.duanqu.qupai.player;

public class NativePlayerControl {

    public interface CallBack {

        void onStart();

        void onSeekDone();

        void onComplete(int error);

        void onError(int error);

        int onTextureIDCallback(int texture, int width, int height);
    }
}
