package com.norbemex.haiyan.edu.info;

/**
 * One cell of a main UI data file: image, size, area, weight, command and grid position.
 */
public class MainUIDataCsvInfo {
    private String imageUrl = "";
    private int imageWidth = 0;
    private int imageHeight = 0;
    private String areaId = "";
    private float widthWeight = 0;
    private String command = "";
    private String action = "";
    private String parameter = "";
    private int rowNumber = 0;
    private int colNumber = 0;
    private String title = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public float getWidthWeight() {
        return widthWeight;
    }

    public void setWidthWeight(float widthWeight) {
        this.widthWeight = widthWeight;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getColNumber() {
        return colNumber;
    }

    public void setColNumber(int colNumber) {
        this.colNumber = colNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
