/*
 * One comment on a video; a reply names the user it answers (replyuid, replyuname).
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;

/**
 * A comment as parsed from the server. Every field is a String, so numeric values such as age and
 * isvip stay as the server's text. The class is Serializable so a comment can travel inside an
 * Intent or Bundle.
 */
public class DateReplyBean implements Serializable {
    private String id;
    private String userid;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * Creation time, kept exactly as the server formats it; nothing here parses it.
     */
    private String ctime;
    /**
     * Set only when the comment answers another user. It names that user's id, with replyuname as
     * the name to show.
     */
    private String replyuid;
    private String replyuname;
    private String sex;
    private String birthday;
    private String age;
    /**
     * A string here, whereas User keeps isvip as an int.
     */
    private String isvip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setReplyuid(String replyuid) {
        this.replyuid = replyuid;
    }

    public String getReplyuname() {
        return replyuname;
    }

    public void setReplyuname(String replyuname) {
        this.replyuname = replyuname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }
}
