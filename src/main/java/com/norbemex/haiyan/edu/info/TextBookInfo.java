/*
 * Holds one textbook's icon, name, grade and half-grade order numbers, UID and course id and name
 * as strings defaulting to "", and turns the two order numbers into Chinese labels. The fields are
 * declared after the accessors, which has no effect in Java.
 */
package com.norbemex.haiyan.edu.info;

public class TextBookInfo {

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTextbookName() {
		return textbookName;
	}
	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}
	public String getGradeOrderNo() {
		return gradeOrderNo;
	}
	public void setGradeOrderNo(String gradeOrderNo) {
		this.gradeOrderNo = gradeOrderNo;
	}
	public String getGradeHalfOrderNo() {
		return gradeHalfOrderNo;
	}
	public void setGradeHalfOrderNo(String gradeHalfOrderNo) {
		this.gradeHalfOrderNo = gradeHalfOrderNo;
	}
	public String getTextBookUid() {
		return textBookUid;
	}
	public void setTextBookUid(String textBookUid) {
		this.textBookUid = textBookUid;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	private String icon = "";
	private String textbookName = "";
	private String gradeOrderNo = "";
	private String gradeHalfOrderNo = "";
	private String textBookUid = "";
	private String courseId = "";
	private String courseName = "";
	
	
	/**
	 * Scans the two parallel arrays: gradeOrderNo "3" matches index 2 and returns 三年级. Any value
	 * outside "1" to "6", such as "7" or " 3", returns "". A null gradeOrderNo throws
	 * NullPointerException from equals.
	 */
	public String getGradeName(){
		String retStr = "";
		String[] numbers = { "1", "2", "3", "4", "5", "6" };
		String[] retStrs = { "一年级", "二年级", "三年级","四年级", "五年级", "六年级"};
		for(int i = 0 ; i < numbers.length ; i++){
			if(this.gradeOrderNo.equals(numbers[i])){
				retStr = retStrs[i];
				break;
			}
		}
		return retStr;
	}
	
	/**
	 * Same lookup for the half: "1" gives 上学期, "2" gives 下学期, and any other value gives "".
	 */
	public String getHalfGradeName(){
		String retStr = "";
		String[] numbers = { "1", "2"};
		String[] retStrs = { "上学期", "下学期"};
		for(int i = 0 ; i < numbers.length ; i++){
			if(this.gradeHalfOrderNo.equals(numbers[i])){
				retStr = retStrs[i];
				break;
			}
		}
		return retStr;
	}
}
