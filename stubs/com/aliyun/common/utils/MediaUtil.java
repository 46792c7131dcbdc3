/*
 * Stand-in for Aliyun's common library class com.aliyun.common.utils.MediaUtil, which can't be
 * had: media file helpers, read with Android's MediaExtractor.
 */
package com.aliyun.common.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaUtil {

    /** The frame rate of the file's first track that states one, 0 when none does. */
    public static int getFrameRate(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
            return 0;
        } catch (IOException e) {
            return 0;
        } finally {
            extractor.release();
        }
    }
}
