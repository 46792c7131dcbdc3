/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.internal.common.project.Clip, which can't be
 * had: one clip of a track, its file and media type, the span played (start and end, ms, for a
 * video), its length (ms; an image plays for it), and its fade and animations.
 */
package com.aliyun.svideo.sdk.internal.common.project;

public class Clip {

    public int mediaType;
    private final String path;
    private final long startTime;
    private final long endTime;
    private final long duration;
    private long fadeDuration;
    private int inAnimation;
    private int outAnimation;
    private int displayMode;

    public Clip(String path, int mediaType, long startTime, long endTime, long duration) {
        this.path = path;
        this.mediaType = mediaType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getFadeDuration() {
        return fadeDuration;
    }

    public void setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public int getInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(int inAnimation) {
        this.inAnimation = inAnimation;
    }

    public int getOutAnimation() {
        return outAnimation;
    }

    public void setOutAnimation(int outAnimation) {
        this.outAnimation = outAnimation;
    }

    public int getDisplayMode() {
        return displayMode;
    }
}
