/*
 * STS credentials for the VOD player, as the server's token request returns them.
 */
package com.caldavex.quan_one.aliyun.editor.publish;

public class SecurityTokenInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
