/*
 * Stand-in for the Aliyun VOD player SDK's AliyunPlayAuth, a PlayAuth source, which can't be had; the app never
 * builds one.
 */
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {
}
