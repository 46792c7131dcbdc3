/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectCaption, which can't be had: a
 * caption, a text effect.
 */
package com.aliyun.struct.effect;

public class EffectCaption extends EffectText {

    public EffectCaption(String text) {
        super(text);
    }
}
