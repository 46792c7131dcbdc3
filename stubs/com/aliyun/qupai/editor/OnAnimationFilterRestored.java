/*
 * The editor SDK's callback com.aliyun.qupai.editor.OnAnimationFilterRestored (the SDK can't be
 * had): given the animation filters shown again when the editor's effects are restored.
 */
package com.aliyun.qupai.editor;

import com.aliyun.struct.effect.EffectFilter;

import java.util.List;

public interface OnAnimationFilterRestored {

    void onAnimationFilterRestored(List<EffectFilter> filters);
}
