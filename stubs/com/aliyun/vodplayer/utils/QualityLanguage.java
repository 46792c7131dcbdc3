/*
 * Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.utils.QualityLanguage, which can't
 * be had: the labels of the stream quality codes, for MTS and for SaaS sources.
 */
package com.aliyun.vodplayer.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QualityLanguage {
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        String[] codes = {"FD", "LD", "SD", "HD", "OD", "2K", "4K"};
        String[] labels = {"流畅", "标清", "高清", "超清", "原画", "2K", "4K"};
        for (int i = 0; i < codes.length; i++) {
            LABELS.put(codes[i], labels[i]);
        }
    }

    public static String getMtsLanguage(Context context, String quality) {
        return getSaasLanguage(context, quality);
    }

    /** The label of a quality code, or the code itself when it has none. */
    public static String getSaasLanguage(Context context, String quality) {
        String label = LABELS.get(quality);
        return label == null ? quality : label;
    }
}
