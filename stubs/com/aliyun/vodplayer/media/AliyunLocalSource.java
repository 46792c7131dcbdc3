/*
 * Stand-in for the Aliyun VOD player SDK's AliyunLocalSource, a local file source, which can't be had; the app never
 * builds one.
 */
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {
}
