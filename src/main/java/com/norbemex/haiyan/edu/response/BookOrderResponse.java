/*
 * Adds order and user data to the inherited status fields. These are an order id, a message, a
 * newMac value, a user name and number, and two photo addresses. Every field except order_uid
 * starts as an empty string.
 */
package com.norbemex.haiyan.edu.response;

public class BookOrderResponse extends BaseResponse {

    /**
     * Has no initializer, so it stays null until setOrder_uid is called, unlike the other fields
     * here.
     */
    private String order_uid;
    private String msg = "";
    private String newMac = "";
    private String userName = "";
    private String userMsisdn = "";
    private String photoIconUrl = "";
    private String photoRawUrl = "";

    /**
     * Prints only order_uid, msg and newMac, with no separator between the parts. For example, id
     * "7" with empty msg and newMac gives BookOrderResponse{order_uid='7'msg=''newMac=''}. The
     * user and photo fields and the inherited fields are not printed.
     */
    public String toString() {
        return "BookOrderResponse{order_uid='" + order_uid + "'" +
                "msg='" + msg + "'" +
                "newMac='" + newMac + "'}";
    }

    public String getOrder_uid() {
        return order_uid;
    }

    public void setOrder_uid(String order_uid) {
        this.order_uid = order_uid;
    }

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
