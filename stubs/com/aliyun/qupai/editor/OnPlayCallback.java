/*
 * The editor SDK's callback com.aliyun.qupai.editor.OnPlayCallback (the SDK can't be had): what the
 * preview playback reports; onTextureIDCallback may hand back a replacement texture (0 or less
 * keeps the frame's own).
 */
package com.aliyun.qupai.editor;

public interface OnPlayCallback {

    void onPlayStarted();

    void onSeekDone();

    void onPlayCompleted();

    void onError(int errorCode);

    int onTextureIDCallback(int texture, int width, int height);
}
