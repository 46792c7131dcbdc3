/*
 * Stand-in for Aliyun's log library class com.aliyun.log.core.LoggerRegistry, which can't be had:
 * one logger per key, made on first use.
 */
package com.aliyun.log.core;

import java.util.HashMap;
import java.util.Map;

public class LoggerRegistry {

    private static final Map<String, AliyunLogger> LOGGERS = new HashMap<>();

    public static synchronized AliyunLogger getLogger(String key) {
        return LOGGERS.computeIfAbsent(key, k -> new AliyunLogger());
    }
}
