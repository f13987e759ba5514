package com.norbemex.haiyan.edu.request;

import android.content.Context;

/**
 * Asks the platform to send a verification code by SMS to one phone number.
 */
public class VerifiRequest extends BaseRequest {
	private String msisdn = "";

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	@Override
	public String getExtraXMLString(Context context) {
		return "    <user_msisdn>" + escapeText(msisdn) + "</user_msisdn>\n";
	}
}
