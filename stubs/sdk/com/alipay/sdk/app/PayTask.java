package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which can't be had here. Billing is not rebuilt: no
 * payment is made, and every order string is answered as the Alipay app answers an unpaid order.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * @return the unpaid result: status 4000, the order failed to be paid
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
