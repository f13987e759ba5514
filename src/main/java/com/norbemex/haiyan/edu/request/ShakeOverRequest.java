/*
 * Has no fields of its own; the constructor sets the shake-over trans code, so toXMLString emits
 * only the shared header.
 */
package com.norbemex.haiyan.edu.request;

import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

public class ShakeOverRequest extends BaseRequest {
	
	public ShakeOverRequest(){
		setTransCode(NorbemexEnumUtil.TransCode.ShakeOver.toString());
	}

}
