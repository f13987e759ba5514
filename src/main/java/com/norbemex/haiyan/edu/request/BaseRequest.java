/*
 * Builds the XML envelope that every request type sends. toXMLString writes an infobus root
 * holding the trans code, the account uid when the saved login flag is set, and the client system,
 * id and version fields, then appends whatever the subclass returns from getExtraXMLString and
 * closes the root.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DeviceUtil;

public class BaseRequest {
	
	/**
	 * Defaults to empty, so a subclass that never calls setTransCode emits an empty trans_code
	 * element.
	 */
	private String transCode = "";

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}
	
	/**
	 * The default adds nothing, so a request type without its own fields serialises to just the
	 * shared header and the closing tag.
	 */
	public String getExtraXMLString(Context context){
		return "";
	}
	
	/**
	 * Escapes one field value for the request XML; every subclass field goes through here once.
	 */
	protected static String escapeText(String value) {
		// The & is replaced first; doing it last would turn each &lt; just produced into &amp;lt;.
		// Example: a<b&c becomes a&lt;b&amp;c, and null is returned as null.
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public String toXMLString(Context context){
		String sXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		
		sXML += "<infobus>\n";
		sXML += "    <trans_code>"+transCode+"</trans_code>\n";
		
		SharedPreferences setting = context.getSharedPreferences(ConstantUtil.getSharedPreferencesName(context), Context.MODE_PRIVATE);
		
		// The uid element appears only when the stored login flag is true, and a missing flag
		// counts as logged out; a missing uid is written as an empty string.
		if(setting.getBoolean("USER_HAS_LOGIN", false)){
			sXML += "    <yc_user_account_uid>"+setting.getString("USER_ACCOUNT_UID", "")
					+"</yc_user_account_uid>\n";
		}
		
		sXML += "    <from_system>海燕微课互动平台(android)</from_system>\n";
		sXML += "    <from_client_id>"+DeviceUtil.getMacAddress(context)+"</from_client_id>\n";		
		sXML += "    <from_client_version>"+DeviceUtil.getAppVersion(context)+"</from_client_version>\n";
		sXML += "    <from_client_desc>海燕微课互动平台(android)</from_client_desc>\n";
		// Escaped before the subclass fields, which escape their own values once.
		sXML = sXML.replace("&", "&amp;");
		sXML += getExtraXMLString(context);

		sXML += "</infobus>";

		return sXML;
	}
}
