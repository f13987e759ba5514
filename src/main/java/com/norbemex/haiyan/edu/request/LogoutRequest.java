/*
 * Has no fields of its own; the constructor sets the logout trans code, so toXMLString emits only
 * the shared header.
 */
package com.norbemex.haiyan.edu.request;

import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

public class LogoutRequest extends BaseRequest {
	
	public LogoutRequest(){
		setTransCode(NorbemexEnumUtil.TransCode.UserLogout.toString());
	}

}
