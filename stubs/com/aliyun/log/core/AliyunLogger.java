/*
 * Stand-in for Aliyun's log library class com.aliyun.log.core.AliyunLogger, which can't be had (it
 * uploads to Aliyun's log service): it writes each event to the Android log instead.
 */
package com.aliyun.log.core;

import android.util.Log;

import java.util.Map;

public class AliyunLogger {

    private final LogService logService = new LogService();

    public LogService getLogService() {
        return logService;
    }

    public void pushLog(Map<String, String> params, String level, String product, String module, int event) {
        Log.d("AliyunLogger", level + " " + product + "/" + module + " " + event + " " + params);
    }
}
