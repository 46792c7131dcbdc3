/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectBean, which can't be had: a
 * resource effect (colour effect, MV or music) by id and file, shown from a start time (ms) for
 * a duration (ms).
 */
package com.aliyun.struct.effect;

public class EffectBean {

    private final int id;
    private final String path;
    private final long startTime;
    private final long duration;

    public EffectBean(int id, String path, long startTime, long duration) {
        this.id = id;
        this.path = path;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }
}
