/*
 * Stand-in for the editor SDK's com.aliyun.svideo.sdk.external.struct.MediaType, which can't be
 * had: the kinds of media a clip can be.
 */
package com.aliyun.svideo.sdk.external.struct;

public class MediaType {

    public static final int ANY_VIDEO_TYPE = 0;
    public static final int ANY_IMAGE_TYPE = 1;
}
