/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectFilter, which can't be had: an
 * animation filter's resource, start time (ms) and duration (ms), made with its Builder.
 */
package com.aliyun.struct.effect;

public class EffectFilter {

    private String path;
    private long startTime;
    private long duration;

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {

        private final EffectFilter filter = new EffectFilter();

        public Builder path(String path) {
            filter.path = path;
            return this;
        }

        public Builder startTime(long startTime) {
            filter.startTime = startTime;
            return this;
        }

        public Builder duration(long duration) {
            filter.duration = duration;
            return this;
        }

        public EffectFilter build() {
            return filter;
        }
    }
}
