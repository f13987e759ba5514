/*
 * Adds one service address to the status fields; it starts empty, not null.
 */
package com.norbemex.haiyan.edu.response;

public class ServiceUrlResponse extends BaseResponse {

    private String serviceUrl = "";

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
