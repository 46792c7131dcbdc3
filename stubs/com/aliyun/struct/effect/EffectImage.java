/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectImage, which can't be had: an image
 * drawn over the video (the watermark), its file and its size and place on the canvas.
 */
package com.aliyun.struct.effect;

public class EffectImage {

    public final String path;
    public float width;
    public float height;
    public float x;
    public float y;

    public EffectImage(String path) {
        this.path = path;
    }
}
