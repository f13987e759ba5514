package com.norbemex.haiyan.edu.response;

public class BookOrderResponse extends BaseResponse {

    /**
     * Unlike the other fields, order_uid has no initial value and stays null until setOrder_uid is
     * called.
     */
    private String order_uid;
    private String msg = "";
    private String newMac = "";

    public String toString() {
        return "LoginResponse{order_uid='" + order_uid + "'" +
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

}
