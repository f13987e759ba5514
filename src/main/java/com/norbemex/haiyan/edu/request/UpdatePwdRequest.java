/*
 * Carries a password change: verification code, old and new password, and the user's phone number,
 * written as four escaped child elements after the shared header. The fields start as empty
 * strings, so an unset one yields an empty element rather than the text null. No trans code or cmd
 * is set here.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;

public class UpdatePwdRequest extends BaseRequest {
	private String verificationCode = "";
	private String oldPassword = "";
	private String newPassword = "";
	private String userMsisdn = "";

	
	/**
	 * 验证码
	 */
	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}


	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	/**
	 * 用户手机号
	 */
	public String getUserMsisdn() {
		return userMsisdn;
	}

	public void setUserMsisdn(String userMsisdn) {
		this.userMsisdn = userMsisdn;
	}
	
	
	/**
	 * Prints all four fields, each wrapped in single quotes; it plays no part in the XML sent.
	 */
	@Override
	public String toString() {
		return "UpdatePwdRequest{" +
				"verificationCode='" + verificationCode + '\'' +
				", oldPassword='" + oldPassword + '\'' +
				", newPassword='" + newPassword + '\'' +
				", userMsisdn='" + userMsisdn + '\'' +
				'}';
	}

	/**
	 * The element order is fixed: verification_code, old_password, new_password, user_msisdn.
	 * Through escapeText, a value such as a&b is written as a&amp;b.
	 */
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <verification_code>" + escapeText(verificationCode) + "</verification_code>\n";
		sXML += "    <old_password>" + escapeText(oldPassword) + "</old_password>\n";
		sXML += "    <new_password>" + escapeText(newPassword) + "</new_password>\n";
		sXML += "    <user_msisdn>" + escapeText(userMsisdn) + "</user_msisdn>\n";
		return sXML;
	}
}
