/*
 * Holds one cell of a screen's layout data, filled field by field through setters. The class
 * offers no getter, so no value can be read back through this type. Strings start as "" and
 * numbers at 0.
 */
package com.norbemex.haiyan.edu.info;

/**
 * One cell of a main UI data file: image, size, area, weight, command and grid position.
 */
public class MainUIDataCsvInfo {
    private String imageUrl = "";
    private int imageWidth = 0;
    private int imageHeight = 0;
    private String areaId = "";
    /**
     * Held as a float, unlike the other numeric fields, which are ints.
     */
    private float widthWeight = 0;
    private String command = "";
    private String action = "";
    private String parameter = "";
    /**
     * Row and column place the cell in its grid; both stay 0 until set.
     */
    private int rowNumber = 0;
    private int colNumber = 0;
    private String title = "";

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setWidthWeight(float widthWeight) {
        this.widthWeight = widthWeight;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public void setColNumber(int colNumber) {
        this.colNumber = colNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
