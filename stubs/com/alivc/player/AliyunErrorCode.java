/*
 * Stand-in for the Aliyun player's com.alivc.player.AliyunErrorCode, which can't be had: the error
 * codes its player reports.
 */
package com.alivc.player;

public enum AliyunErrorCode {
    ALIVC_ERR_INVALID_INPUTFILE(4003);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
