/*
 * The editor SDK's callback com.aliyun.qupai.editor.OnComposeCallback (the SDK can't be had): what
 * an export reports; progress is a percentage.
 */
package com.aliyun.qupai.editor;

public interface OnComposeCallback {

    void onProgress(int progress);

    void onComplete();

    void onCancel();

    void onError(int errorCode);
}
