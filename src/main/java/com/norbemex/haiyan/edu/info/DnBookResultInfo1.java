package com.norbemex.haiyan.edu.info;

/**
 * One lesson of a downloaded book: its number and name. Both fields start as "".
 */
public class DnBookResultInfo1 {
    private String lessonNo = "";
    private String lessonName = "";

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
