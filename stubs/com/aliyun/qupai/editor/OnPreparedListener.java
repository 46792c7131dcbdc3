/*
 * The editor SDK's callback com.aliyun.qupai.editor.OnPreparedListener (the SDK can't be had):
 * told when the editor's engine is prepared.
 */
package com.aliyun.qupai.editor;

public interface OnPreparedListener {

    void onPrepared();
}
