/*
 * A user's profile as the server sends it.
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String sex;
    private String birthday;
    private String age;
    /** 0 a normal user, 1 a "富豪会员" with a larger view limit, 2 no limit. */
    private int isvip;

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
}
