/*
 * Adds a file name, an upload receipt and a file description to the inherited status fields. Each
 * starts as an empty string, so an unset field reads as "" rather than null.
 */
package com.norbemex.haiyan.edu.response;

public class UploadResultResponse extends BaseResponse {

    private String fileName = "";
    private String uploadReceipt = "";
    private String fileDesc = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadReceipt() {
        return uploadReceipt;
    }

    public void setUploadReceipt(String uploadReceipt) {
        this.uploadReceipt = uploadReceipt;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }
}
