/*
 * Holds three strings, lessonNo, suitNo and suitName, each starting as "" so the getters return ""
 * rather than null until a setter stores another value, null included.
 */
package com.norbemex.haiyan.edu.info;

public class DnBookResultInfo2 {
    private String lessonNo = "";
    private String suitNo = "";
    private String suitName = "";

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public String getSuitNo() {
        return suitNo;
    }

    public void setSuitNo(String suitNo) {
        this.suitNo = suitNo;
    }

    public String getSuitName() {
        return suitName;
    }

    public void setSuitName(String suitName) {
        this.suitName = suitName;
    }
}
