/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.internal.common.project.Project, which can't
 * be had: the editing project. It holds the canvas, the primary track's clips, the export's
 * encoder settings (left unset: 0 fps, gop -1 and quality -1 are not passed on, bitrate 0, codec
 * ordinal 0) and the effects the editor keeps so it can apply them again.
 */
package com.aliyun.svideo.sdk.internal.common.project;

import com.aliyun.svideo.sdk.external.struct.TailWatermark;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Project {

    private final int canvasWidth;
    private final int canvasHeight;
    private final Track primaryTrack = new Track();
    private final List<Filter> animationFilters = new ArrayList<>();
    private Filter colorEffect;
    private String videoMV;
    private int mvId;
    private AudioMix audioMix;
    private int audioMixVolume = 50;
    private boolean silence;
    private WaterMark waterMark;
    private TailWatermark tailWatermark;
    private String canvasPath;
    private String canvasInfo;

    public Project(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public Track getPrimaryTrack() {
        return primaryTrack;
    }

    public int getFps() {
        return 0;
    }

    public int getGop() {
        return -1;
    }

    public int getBps() {
        return 0;
    }

    public int getVideoQuality() {
        return -1;
    }

    public int getVideoCodec() {
        return 0;
    }

    public Filter getColorEffect() {
        return colorEffect;
    }

    public void setColorEffect(Filter colorEffect) {
        this.colorEffect = colorEffect;
    }

    public List<Filter> getAllAnimationFilters() {
        return animationFilters;
    }

    public void addAnimationFilter(Filter filter) {
        animationFilters.add(filter);
    }

    /** Removes the kept filters with the same resource, start and duration. */
    public void removeAnimationFilter(Filter filter) {
        animationFilters.removeIf(f -> Objects.equals(f.getResPath(), filter.getResPath())
                && f.getStartTime() == filter.getStartTime() && f.getDuration() == filter.getDuration());
    }

    public void clearAnimationFilters() {
        animationFilters.clear();
    }

    public String getVideoMV() {
        return videoMV;
    }

    public void setVideoMV(String videoMV) {
        this.videoMV = videoMV;
    }

    public void setMVId(int mvId) {
        this.mvId = mvId;
    }

    public AudioMix getAudioMix() {
        return audioMix;
    }

    public void setAudioMix(AudioMix audioMix) {
        this.audioMix = audioMix;
    }

    public int getAudioMixVolume() {
        return audioMixVolume;
    }

    public void setAudioMixVolume(int audioMixVolume) {
        this.audioMixVolume = audioMixVolume;
    }

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public TailWatermark getTailWatermark() {
        return tailWatermark;
    }

    public void setTailWatermark(TailWatermark tailWatermark) {
        this.tailWatermark = tailWatermark;
    }

    public String getCanvasPath() {
        return canvasPath;
    }

    public void setCanvasPath(String canvasPath) {
        this.canvasPath = canvasPath;
    }

    public String getCanvasInfo() {
        return canvasInfo;
    }

    public void setCanvasInfo(String canvasInfo) {
        this.canvasInfo = canvasInfo;
    }
}
