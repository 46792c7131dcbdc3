/*
 * Stand-in for the Aliyun VOD player SDK's media info, which can't be had: the qualities the
 * prepared stream offers.
 */
package com.aliyun.vodplayer.media;

import java.util.List;

public class AliyunMediaInfo {
    private final List<String> qualities;

    AliyunMediaInfo(List<String> qualities) {
        this.qualities = qualities;
    }

    public List<String> getQualities() {
        return qualities;
    }
}
