/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectPicture, which can't be had: a
 * picture over the video; the editor only passes it on.
 */
package com.aliyun.struct.effect;

public class EffectPicture {
}
