/*
 * The images a message carries, handed to the image browser.
 */
package com.caldavex.quan_one.bean;

import java.util.List;

public class MessageList {
    public List<ImageBean> imgList;
}
