package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's base response, which can't be had here: errCode 0 is success,
 * -1 failure, -2 cancelled by the user.
 */
public class BaseResp {
	public int errCode;
}
