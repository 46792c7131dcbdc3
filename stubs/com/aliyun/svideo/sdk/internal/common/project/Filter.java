/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.internal.common.project.Filter, which can't
 * be had: a filter kept in the project (type 1 colour effect, 2 animation filter), its resource,
 * start time (ms) and duration (ms), made with its Builder.
 */
package com.aliyun.svideo.sdk.internal.common.project;

public class Filter {

    private String resPath;
    private long startTime;
    private long duration;
    private int type;
    private int id;

    public String getResPath() {
        return resPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {

        private final Filter filter = new Filter();

        public Builder resPath(String resPath) {
            filter.resPath = resPath;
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

        public Builder type(int type) {
            filter.type = type;
            return this;
        }

        public Builder id(int id) {
            filter.id = id;
            return this;
        }

        public Filter build() {
            return filter;
        }
    }
}
