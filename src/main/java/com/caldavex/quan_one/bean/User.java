/*
 * A user's profile as the server sends it.
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson builds this class from the JSON that UserTableDao stores, so field names must match the
 * JSON keys. Serializable lets it be passed between screens.
 */
public class User implements Serializable {
    /**
     * Used as the primary key of the single row in the user table.
     */
    private String id;
    private String nickname;
    private String avatar;
    private String sex;
    private String birthday;
    private String age;
    /** 0 a normal user, 1 a "富豪会员" with a larger view limit, 2 no limit. */
    private int isvip;
    /** The user's album. */
    private ArrayList<ImageBean> imglist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public int getIsvip() {
        return isvip;
    }

    public ArrayList<ImageBean> getImglist() {
        // When no album was sent, a fresh empty list is returned. Items added to that list are
        // lost unless they are passed back through setImglist.
        return imglist == null ? new ArrayList<ImageBean>() : imglist;
    }

    public void setImglist(ArrayList<ImageBean> imglist) {
        this.imglist = imglist;
    }
}
