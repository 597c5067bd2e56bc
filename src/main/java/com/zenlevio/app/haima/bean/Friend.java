/*
 * Holds a chat user's id, display name and avatar URI string. All three are set once in the
 * constructor and only read afterwards.
 */
package com.zenlevio.app.haima.bean;

/**
 * 聊天里的用户：id、昵称、头像地址。
 */
public class Friend {

    private String userId;
    private String userName;
    private String portraitUri;

    /**
     * No argument is checked, so any of the three fields may be null.
     */
    public Friend(String userId, String userName, String portraitUri) {
        this.userId = userId;
        this.userName = userName;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
