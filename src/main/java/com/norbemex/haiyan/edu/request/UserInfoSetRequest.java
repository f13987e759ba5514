package com.norbemex.haiyan.edu.request;

import android.content.Context;

import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

public class UserInfoSetRequest extends BaseRequest {
	private String name = "";
	private String receipt = "";
	private String fileName = "";

	public UserInfoSetRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserInfoSet.toString());
	}

	public String getUserName() {
		return name;
	}

	public void setUserName(String name) {
		this.name = name;
	}

	public String getUploadReceipt() {
		return receipt;
	}

	public void setUploadReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getPhotoFileName() {
		return fileName;
	}

	public void setPhotoFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <user_name>" + escapeText(name) + "</user_name>\n";
		sXML += "    <upload_receipt_photo>" + receipt + "</upload_receipt_photo>\n";
		sXML += "    <upload_photo_file>" + fileName + "</upload_photo_file>\n";

		return sXML;
	}

}
