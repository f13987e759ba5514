package com.norbemex.haiyan.edu.response;

public class UploadResultResponse extends BaseResponse {

    private String fileName = "";
    /**
     * receipt and desc are reached through getUploadReceipt and getFileDesc. All three fields
     * start empty.
     */
    private String receipt = "";
    private String desc = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadReceipt() {
        return receipt;
    }

    public void setUploadReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getFileDesc() {
        return desc;
    }

    public void setFileDesc(String desc) {
        this.desc = desc;
    }
}
