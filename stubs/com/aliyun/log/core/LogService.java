/*
 * Stand-in for Aliyun's log library class com.aliyun.log.core.LogService, which can't be had: runs
 * each logging job on a background thread.
 */
package com.aliyun.log.core;

public class LogService {

    public void execute(Runnable job) {
        Thread thread = new Thread(job, "LogService");
        thread.setDaemon(true);
        thread.start();
    }
}
