/*
 * Stand-in for the editor SDK's com.aliyun.struct.encoder.VideoCodecs, which can't be had: the
 * export's video encoders, chosen by ordinal (this order is the stand-in's own).
 */
package com.aliyun.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE, H264_SOFT_OPENH264, H264_SOFT_FFMPEG
}
