package com.norbemex.haiyan.edu.response;

/**
 * Shared status fields for every response. Each String starts as "", so a getter returns null only
 * after its setter was given null.
 */
public class BaseResponse {

    private String code = "";
    private String string = "";
    private String redirectUrl = "";
    private String popMsg = "";

    public String getErrorCode() {
        return code;
    }

    public void setErrorCode(String errorCode) {
        code = errorCode;
    }

    public String getErrorString() {
        return string;
    }

    public void setErrorString(String errorString) {
        string = errorString;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getPopMsg() {
        return popMsg;
    }

    public void setPopMsg(String popMsg) {
        this.popMsg = popMsg;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code='" + code + '\'' +
                ", string='" + string + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", popMsg='" + popMsg + '\'' +
                '}';
    }
}
