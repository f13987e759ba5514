/*
 * Holds seven display strings for one prize record: icon, msisdn, user name, prize name, prize
 * time, win caption and show text. Each starts as "", and the time is kept as plain text with no
 * parsing or formatting here.
 */
package com.norbemex.haiyan.edu.info;

public class PrizeDataCsvInfo {
	private String icon = "";
	private String msisdn = "";
	private String userName = "";
	private String prizeName = "";
	private String prizeTime = "";
	private String winCaption = "";
	private String showText = "";
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * This setter and the next two all take a parameter called name or time, but each writes only
	 * its own field.
	 */
	public void setUserName(String name) {
		this.userName = name;
	}
	public String getPrizeName() {
		return prizeName;
	}
	public void setPrizeName(String name) {
		this.prizeName = name;
	}
	public String getPrizeTime() {
		return prizeTime;
	}
	public void setPrizeTime(String time) {
		this.prizeTime = time;
	}
	public String getWinCaption() {
		return winCaption;
	}
	public void setWinCaption(String winCaption) {
		this.winCaption = winCaption;
	}
	public String getShowText() {
		return showText;
	}
	public void setShowText(String showText) {
		this.showText = showText;
	}
}
