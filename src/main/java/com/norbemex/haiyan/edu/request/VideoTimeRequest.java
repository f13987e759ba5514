/*
 * Reports a lecture play: the lecture uid and the played seconds are appended, along with the cmd
 * value, after the shared header. The same command string also serves as the trans code.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;

import com.norbemex.haiyan.edu.tools.Tools;

public class VideoTimeRequest extends BaseRequest {
	/**
	 * Field initialisers run before the constructor body, so cmd already holds this report command
	 * when the constructor copies it into the trans code.
	 */
	String cmd = "hyan_tmat_lecture_play_report";
	String lecture_uid = "";
	String play_seconds = "";
	
	public VideoTimeRequest(){
		setTransCode(cmd);
	}
	
	public String getCmd() {
		return cmd;
	}
	/**
	 * Changing cmd after construction alters only the cmd element; the trans code keeps the value
	 * copied in the constructor.
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getLecture_uid() {
		return lecture_uid;
	}
	public void setLecture_uid(String lecture_uid) {
		this.lecture_uid = lecture_uid;
	}
	public String getPlay_seconds() {
		return play_seconds;
	}
	public void setPlay_seconds(String play_seconds) {
		this.play_seconds = play_seconds;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// The three elements are written in this fixed order, and the fragment is logged before it
		// is returned.
		sXML += "    <cmd>" + cmd + "</cmd>\n";
		sXML += "    <lecture_uid>" + lecture_uid + "</lecture_uid>\n";
		sXML += "    <play_seconds>" + play_seconds + "</play_seconds>\n";
		Tools.printLog("发出的数据"+sXML);

		return sXML;
	}
	
	

}
