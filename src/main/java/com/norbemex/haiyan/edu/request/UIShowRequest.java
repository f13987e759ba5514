package com.norbemex.haiyan.edu.request;

import android.content.Context;

import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

/**
 * Asks for the CSV files of one screen: command, action and parameter. The fields start as "",
 * since the request cache queries on them.
 */
public class UIShowRequest extends BaseRequest {
	private String command = "";
	private String action = "";
	private String parameter = "";

	public UIShowRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UIShow.toString());
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <cmd>" + escapeText(command) + "</cmd>\n";
		sXML += "    <action>" + escapeText(action) + "</action>\n";
		sXML += "    <action_parameter>" + escapeText(parameter) + "</action_parameter>\n";
		return sXML;
	}
}
