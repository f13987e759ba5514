/*
 * Carries a profile update made of a user name, a receipt photo value and a photo file name. They
 * are appended as three elements after the shared header, under the user-info-set trans code that
 * the constructor sets. The fields default to empty strings, so unset values produce empty
 * elements.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;

import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

public class UserInfoSetRequest extends BaseRequest {
	private String userName = "";
	private String uploadReceipt = "";
	private String photoFileName = "";

	public UserInfoSetRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserInfoSet.toString());
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUploadReceipt() {
		return uploadReceipt;
	}

	public void setUploadReceipt(String uploadReceipt) {
		this.uploadReceipt = uploadReceipt;
	}

	public String getPhotoFileName() {
		return photoFileName;
	}

	public void setPhotoFileName(String photoFileName) {
		this.photoFileName = photoFileName;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <user_name>" + escapeText(userName) + "</user_name>\n";
		sXML += "    <upload_receipt_photo>" + uploadReceipt + "</upload_receipt_photo>\n";
		sXML += "    <upload_photo_file>" + photoFileName + "</upload_photo_file>\n";

		return sXML;
	}

}
