package com.norbemex.haiyan.edu.response;

public class ServiceUrlResponse extends BaseResponse {

    /**
     * Read and written through getServiceUrl and setServiceUrl. It starts empty, not null.
     */
    private String url = "";

    public String getServiceUrl() {
        return url;
    }

    public void setServiceUrl(String url) {
        this.url = url;
    }
}
