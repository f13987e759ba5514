/*
 * Holds the fields of one created order as strings behind getters and setters. One object can
 * carry both the fields a WeChat pay request needs and the Alipay order string with its signature
 * and sign type. Nothing here builds, checks or signs them. A field never set reads as "", so a
 * caller tests for emptiness rather than null.
 */
package com.norbemex.haiyan.edu.info;

/**
 * An order created for payment: the WeChat pay fields and the Alipay order string. Every field starts as "".
 */
public class WXOrderInfo {
    /**
     * The order's own id, apart from the payment ids that follow.
     */
    private String orderUid = "";
    private String appId = "";
    private String partnerId = "";
    private String perpayId = "";
    /**
     * Named packageValue because package is a Java keyword and can't be a field name.
     */
    private String packageValue = "";
    private String nonceStr = "";
    private String sign = "";
    private String timeStamp = "";
    /**
     * The three aipay fields go together: the order string, its signature and the name of the sign
     * type.
     */
    private String aipay_order_info = "";
    private String aipay_sign = "";
    private String aipay_sign_type = "";

    public String getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(String orderUid) {
        this.orderUid = orderUid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPerpayId() {
        return perpayId;
    }

    public void setPerpayId(String perpayId) {
        this.perpayId = perpayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAipay_order_info() {
        return aipay_order_info;
    }

    public void setAipay_order_info(String aipay_order_info) {
        this.aipay_order_info = aipay_order_info;
    }

    public String getAipay_sign() {
        return aipay_sign;
    }

    public void setAipay_sign(String aipay_sign) {
        this.aipay_sign = aipay_sign;
    }

    public String getAipay_sign_type() {
        return aipay_sign_type;
    }

    public void setAipay_sign_type(String aipay_sign_type) {
        this.aipay_sign_type = aipay_sign_type;
    }
}
