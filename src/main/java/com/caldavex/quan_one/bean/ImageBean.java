/*
 * An album image as the server sends it (imgid, imgpath: its address, or file:// while it
 * uploads); the grid's add cell is a bean of its own (new ImageBean(true)).
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public int imgid;
    public String imgpath;
    /** True for the add cell, which shows no image. */
    public boolean isAdd;

    public ImageBean(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public ImageBean(String imgpath) {
        this.imgpath = imgpath;
    }
}
