package com.norbemex.haiyan.edu.response;

/**
 * Reply to user_register and send_verification_code: the result message and a terminal MAC.
 */
public class RegisterResponse extends BaseResponse {
    private String msg = "";
    private String mac = "";

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
