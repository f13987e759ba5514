/*
 * Holds an account name, password, device IMEI and IMSI, a verification code and a new-terminal
 * flag, and serialises them as child elements that BaseRequest.toXMLString appends after the
 * shared header. Nothing here sets cmd or the trans code, so both come only from the setters.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;

public class RegisterRequest extends BaseRequest {
	private String cmd;
	private String user_account;
	private String user_password;
	private String imei;
	private String imsi;
	private String verification_code;
	/**
	 * A primitive, so it is false until setIs_new_terminal is called.
	 */
	private boolean is_new_terminal;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getVerification_code() {
		return verification_code;
	}

	public void setVerification_code(String verification_code) {
		this.verification_code = verification_code;
	}

	public boolean isIs_new_terminal() {
		return is_new_terminal;
	}

	public void setIs_new_terminal(boolean is_new_terminal) {
		this.is_new_terminal = is_new_terminal;
	}

	/**
	 * Lists every field in declaration order for printing; it plays no part in the XML sent.
	 */
	@Override
	public String toString() {
		return "RegisterRequest [cmd=" + cmd + ", user_account=" + user_account
				+ ", user_password=" + user_password + ", imei=" + imei
				+ ", imsi=" + imsi + ", verification_code="
				+ verification_code + ", is_new_terminal=" + is_new_terminal
				+ "]";
	}

	/**
	 * String fields go through escapeText, so an unset one is written as the text null. The
	 * boolean is appended directly as true or false.
	 */
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <cmd>" + escapeText(cmd) + "</cmd>\n";
		sXML += "    <user_account>" + escapeText(user_account) + "</user_account>\n";
		sXML += "    <user_password>" + escapeText(user_password) + "</user_password>\n";
		sXML += "    <imei>" + escapeText(imei) + "</imei>\n";
		sXML += "    <imsi>" + escapeText(imsi) + "</imsi>\n";
		sXML += "    <verification_code>" + escapeText(verification_code)
				+ "</verification_code>\n";
		sXML += "    <is_new_terminal>" + is_new_terminal
				+ "</is_new_terminal>\n";
		return sXML;
	}
}
