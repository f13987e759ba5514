/*
 * Holds the error code, error text, redirect address and pop-up message that every response class
 * here inherits. Each starts as an empty string, so it reads as "" rather than null until a setter
 * stores null.
 */
package com.norbemex.haiyan.edu.response;

public class BaseResponse {

    private String errorCode = "";
    private String errorString = "";
    private String redirectUrl = "";
    private String popMsg = "";

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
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
        // Each value is wrapped in single quotes, so an empty field shows as ''.
        return "BaseResponse{" +
                "errorCode='" + errorCode + '\'' +
                ", errorString='" + errorString + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", popMsg='" + popMsg + '\'' +
                '}';
    }
}
