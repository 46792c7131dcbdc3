/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.internal.common.project.AudioMix, which
 * can't be had: music mixed into the video, by id and file, from a start (ms) for a duration (ms).
 */
package com.aliyun.svideo.sdk.internal.common.project;

public class AudioMix {

    public int id;
    public String path;
    public long start;
    public long duration;
}
