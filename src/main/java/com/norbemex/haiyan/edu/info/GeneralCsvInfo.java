package com.norbemex.haiyan.edu.info;

/**
 * One key,value row of a general or attribute CSV file. Both fields start as "".
 */
public class GeneralCsvInfo {
    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
