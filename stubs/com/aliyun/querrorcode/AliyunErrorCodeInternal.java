/*
 * Stand-in for the SDK's error code table com.aliyun.querrorcode.AliyunErrorCodeInternal, which
 * can't be had: without the table a native code is passed on unchanged.
 */
package com.aliyun.querrorcode;

public class AliyunErrorCodeInternal {

    public static int getErrorByNative(int nativeCode) {
        return nativeCode;
    }
}
