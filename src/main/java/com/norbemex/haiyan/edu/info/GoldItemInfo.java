/*
 * Carries a UserInfo and a UserAccountInfoGetResponse together as one object; both fields are
 * package-private and start null.
 */
package com.norbemex.haiyan.edu.info;

import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;

public class GoldItemInfo {
    UserInfo userInfo;
	UserAccountInfoGetResponse accountInfo;
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public UserAccountInfoGetResponse getAccountInfo() {
		return accountInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public void setAccountInfo(UserAccountInfoGetResponse accountInfo) {
		this.accountInfo = accountInfo;
	}
}
