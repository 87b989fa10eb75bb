/*
 * Mutable holder for the login reply, handed to IOnWxLoginOrBind.onBindOrLoginResult. Its names
 * stay URL-encoded until the reader decodes them.
 */
package com.lz.localgamebkzs.bean;

/**
 * 微信登录的应答 (wxLogin): headurl 与 nickname 为 URL 编码
 */
public class UserAccountBean {
    private int status;
    private String nickname;
    private String headurl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }
}
