/*
 * Stand-in for Aliyun's VOD player SDK interface com.aliyun.vodplayer.media.IAliyunVodPlayer,
 * a device that can't be had: the player's states, scaling modes and listener interfaces.
 */
package com.aliyun.vodplayer.media;

/**
 * Declares only the player's state and scaling enums and its listener callbacks, with no playback
 * methods to call.
 */
public interface IAliyunVodPlayer {

    enum PlayerState { Idle, Prepared, Started, Paused, Stopped, Completed, Error, Released }

    enum VideoScalingMode { VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnErrorListener {
        void onError(int arg0, int arg1, String msg);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnCircleStartListener {
        void onCircleStart();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnStoppedListener {
        void onStopped();
    }

    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String quality);

        void onChangeQualityFail(int code, String msg);
    }

    interface OnUrlTimeExpiredListener {
        void onUrlTimeExpired(String vid, String quality);
    }

    interface OnTimeExpiredErrorListener {
        void onTimeExpiredError();
    }
}
