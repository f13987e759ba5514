/*
 * Mutable holder for a user's account UID, name, msisdn and two photo URLs; GoldItemInfo carries
 * one of these alongside account data.
 */
package com.norbemex.haiyan.edu.info;

public class UserInfo {
    /**
     * Every field starts as "", so getters return non-null values until a setter stores null.
     */
    private String userAccountUid = "";
    private String userName = "";
    private String userMsisdn = "";
    private String photoIconUrl = "";
    private String photoRawUrl = "";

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


    /**
     * Wraps each field in single quotes, so an unset value shows as '' and a null stored through a
     * setter shows as 'null'.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userAccountUid='" + userAccountUid + '\'' +
                ", userName='" + userName + '\'' +
                ", userMsisdn='" + userMsisdn + '\'' +
                ", photoIconUrl='" + photoIconUrl + '\'' +
                ", photoRawUrl='" + photoRawUrl + '\'' +
                '}';
    }
}
