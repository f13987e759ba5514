package com.norbemex.haiyan.edu.request;

import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

/**
 * Login request: the same fields as a registration, sent under the user_login trans code.
 */
public class LoginRequest extends RegisterRequest {

	public LoginRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserLogin.toString());
	}

}
