/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.internal.common.project.WaterMark, which
 * can't be had: a watermark image, its size and place on the canvas.
 */
package com.aliyun.svideo.sdk.internal.common.project;

public class WaterMark {

    private String uri;
    private float width;
    private float height;
    private float xCoord;
    private float yCoord;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getxCoord() {
        return xCoord;
    }

    public void setxCoord(float xCoord) {
        this.xCoord = xCoord;
    }

    public float getyCoord() {
        return yCoord;
    }

    public void setyCoord(float yCoord) {
        this.yCoord = yCoord;
    }
}
