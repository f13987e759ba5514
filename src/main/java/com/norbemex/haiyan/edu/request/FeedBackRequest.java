/*
 * Builds a user_feedback request whose extra XML is one content element holding the escaped text.
 * Unset content sends an empty element.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;

/**
 * Sends the user's feedback text to the platform.
 */
public class FeedBackRequest extends BaseRequest {
	private String content = "";

	public FeedBackRequest() {
		setTransCode("user_feedback");
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getExtraXMLString(Context context) {
		return "    <content>" + escapeText(content) + "</content>\n";
	}
}
