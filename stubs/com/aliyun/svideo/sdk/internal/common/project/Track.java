/*
 * Stand-in for the editor SDK's track of a project (its class name isn't known), which can't be
 * had: the clips it plays, in order.
 */
package com.aliyun.svideo.sdk.internal.common.project;

import java.util.ArrayList;
import java.util.List;

public class Track {

    private final List<Clip> clipList = new ArrayList<>();

    public List<Clip> getClipList() {
        return clipList;
    }
}
