/*
 * Holds one ranking row as four strings with getters and setters. Nothing is parsed here, so the
 * total and the rank keep whatever text was set, and a field never set reads as "" rather than
 * null.
 */
package com.norbemex.haiyan.edu.info;

/**
 * One row of the ranking: head icon, nickname, total gold and rank. Every field starts as "".
 */
public class AccountDescInfo {
    private String user_icon = "";
    private String user_name = "";
    private String total_yp = "";
    private String user_rank = "";

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTotal_yp() {
        return total_yp;
    }

    public void setTotal_yp(String total_yp) {
        this.total_yp = total_yp;
    }

    public String getUser_rank() {
        return user_rank;
    }

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }
}
