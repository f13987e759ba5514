/*
 * Holds six strings for one lecture entry: lesson and suit numbers, name, image value, video URL
 * and UID.
 */
package com.norbemex.haiyan.edu.info;

public class DnBookResultInfo3 {
    /**
     * Every field starts as "", so getters return null only after a setter is given null; lessonNo
     * and suitNo repeat the pair held by DnBookResultInfo2.
     */
    private String lessonNo = "";
    private String suitNo = "";
    private String lectureName = "";
    private String lectureImage = "";
    private String videoUrl = "";
    private String lectureUid = "";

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

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getLectureImage() {
        return lectureImage;
    }

    public void setLectureImage(String lectureImage) {
        this.lectureImage = lectureImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLectureUid() {
        return lectureUid;
    }

    public void setLectureUid(String lectureUid) {
        this.lectureUid = lectureUid;
    }
}
