/*
 * A video's details as the server sends them: publisher, follow and like state, like and comment
 * counts, and the first page of comments.
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;
import java.util.List;

public class VideoDetailBean implements Serializable {
    private String id;
    private String pubUserId;
    private String nickname;
    private String avatar;
    /** 1 when the viewer follows the publisher. */
    private int isAtten;
    /** 1 when the viewer likes the video. */
    private int zambiastate;
    private int zambia;
    private String cnum;
    private List<DateReplyBean> commlist;

    public String getId() {
        return id;
    }

    public String getPubUserId() {
        return pubUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIsAtten() {
        return isAtten;
    }

    public void setIsAtten(int isAtten) {
        this.isAtten = isAtten;
    }

    public int getZambiastate() {
        return zambiastate;
    }

    public void setZambiastate(int zambiastate) {
        this.zambiastate = zambiastate;
    }

    public int getZambia() {
        return zambia;
    }

    public void setZambia(int zambia) {
        this.zambia = zambia;
    }

    public String getCnum() {
        return cnum;
    }

    public List<DateReplyBean> getCommlist() {
        return commlist;
    }
}
