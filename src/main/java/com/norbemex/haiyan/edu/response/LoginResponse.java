/*
 * Holds the parsed user_login reply as strings with getters and setters. Every field starts as "",
 * so a field the reply lacks reads as empty rather than null.
 */
package com.norbemex.haiyan.edu.response;

/**
 * Reply to user_login: the result message, the account and its user data, and a MAC the server assigns to a new terminal.
 */
public class LoginResponse extends BaseResponse {
    private String msg = "";
    /**
     * A MAC value the reply may carry; "" when none was set.
     */
    private String newMac = "";
    private String userAccountUid = "";
    private String userName = "";
    private String userMsisdn = "";
    /**
     * Two separate photo addresses, icon and raw, each "" unless set.
     */
    private String photoIconUrl = "";
    private String photoRawUrl = "";

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNewMac() {
        return newMac;
    }

    public void setNewMac(String newMac) {
        this.newMac = newMac;
    }

    public String getUserAccountUid() {
        return userAccountUid;
    }

    public void setUserAccountUid(String userAccountUid) {
        this.userAccountUid = userAccountUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMsisdn() {
        return userMsisdn;
    }

    public void setUserMsisdn(String userMsisdn) {
        this.userMsisdn = userMsisdn;
    }

    public String getPhotoIconUrl() {
        return photoIconUrl;
    }

    public void setPhotoIconUrl(String photoIconUrl) {
        this.photoIconUrl = photoIconUrl;
    }

    public String getPhotoRawUrl() {
        return photoRawUrl;
    }

    public void setPhotoRawUrl(String photoRawUrl) {
        this.photoRawUrl = photoRawUrl;
    }
}
