/*
 * One video of a list the pager pages through: id, cover image and url (the vid playback
 * prepares).
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;

public class FindVideoBean implements Serializable {
    private String id;
    private String imgUrl;
    private String url;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
