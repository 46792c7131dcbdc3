/*
 * A user's profile as the server sends it.
 */
package com.caldavex.quan_one.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String nickname;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
