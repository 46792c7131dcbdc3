/*
 * The editor SDK's callback com.aliyun.qupai.editor.OnPasterResumeAndSave (the SDK can't be had):
 * given the pasters shown again when the editor's effects are restored.
 */
package com.aliyun.qupai.editor;

import com.aliyun.struct.effect.EffectPaster;

import java.util.List;

public interface OnPasterResumeAndSave {

    void onPasterResumeAndSave(List<EffectPaster> pasters);
}
