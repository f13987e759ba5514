package com.norbemex.haiyan.edu.info;

/**
 * One row of the gold history: icon, title and subtitle. Every field starts as "".
 */
public class AccountHistoryCsvInfo {
    private String icon = "";
    private String title = "";
    private String subTitle = "";

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
