/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectPaster, which can't be had: a
 * paster (animated sticker) over the video; the editor only passes it on.
 */
package com.aliyun.struct.effect;

public class EffectPaster {
}
