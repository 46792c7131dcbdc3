/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.external.struct.TailWatermark, which can't
 * be had: an image shown after the video's end, its size, place and duration (seconds).
 */
package com.aliyun.svideo.sdk.external.struct;

public class TailWatermark {

    private final String imgPath;
    private final float sizeX;
    private final float sizeY;
    private final float posX;
    private final float posY;
    private final long duration;

    public TailWatermark(String imgPath, float sizeX, float sizeY, float posX, float posY, long duration) {
        this.imgPath = imgPath;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.posX = posX;
        this.posY = posY;
        this.duration = duration;
    }

    public String getImgPath() {
        return imgPath;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public long getDuration() {
        return duration;
    }
}
