/*
 * Stand-in for Aliyun's VOD player SDK class com.aliyun.vodplayer.media.AliyunVidSts, a device that
 * can't be had: a video source given by vid and STS credentials (access key id, secret, token).
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSts {

    private String vid;
    private String acId;
    private String akSceret;
    private String securityToken;

    public AliyunVidSts() {
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public void setAkSceret(String akSceret) {
        this.akSceret = akSceret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getVid() {
        return vid;
    }

    public String getAcId() {
        return acId;
    }

    public String getAkSceret() {
        return akSceret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
