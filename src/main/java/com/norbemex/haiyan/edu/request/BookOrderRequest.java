/*
 * Carries a book order submission (book uid, quantity, discount_yp, deducted amount, payable
 * total, consignee name, phone and address, and payment type), each held as a string set through
 * its setter. getExtraXMLString writes them as child elements in a fixed order, and
 * BaseRequest.toXMLString places that fragment inside the shared infobus envelope.
 */
package com.norbemex.haiyan.edu.request;

import android.content.Context;

import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.NorbemexEnumUtil;

public class BookOrderRequest extends BaseRequest {
	private String cmd;//访问命令
	/**
	 * All order values, including quantity and prices, stay strings and are written unchanged
	 * apart from escaping; nothing here parses or checks them as numbers.
	 */
	private String book_uid;//课本uid
	private String order_quantity;//订购数量
	private String discount_yp;//海源币
	private String discount_price;//抵扣金额
	private String order_final_price;//应付金额
	private String order_user_name;//收货人姓名
	private String order_address;//收货人地址
	private String order_contact_phone;//收货人电话
	private String pay_type;//支付方式

	/**
	 * Only cmd receives the order-submit code from NorbemexEnumUtil.TransCode; setTransCode is not
	 * called, so the inherited trans code keeps its empty default.
	 */
	public BookOrderRequest() {
		setCmd(NorbemexEnumUtil.TransCode.BookOrderSubmit.toString());
	}

	public String getOrder_address() {
		return order_address;
	}

	public void setOrder_address(String order_address) {
		this.order_address = order_address;
	}

	public String getBook_uid() {
		return book_uid;
	}

	public void setBook_uid(String book_uid) {
		this.book_uid = book_uid;
	}

	public String getOrder_quantity() {
		return order_quantity;
	}

	public void setOrder_quantity(String order_quantity) {
		this.order_quantity = order_quantity;
	}

	public String getDiscount_yp() {
		return discount_yp;
	}

	public void setDiscount_yp(String discount_yp) {
		this.discount_yp = discount_yp;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getOrder_final_price() {
		return order_final_price;
	}

	public void setOrder_final_price(String order_final_price) {
		this.order_final_price = order_final_price;
	}

	public String getOrder_user_name() {
		return order_user_name;
	}

	public void setOrder_user_name(String order_user_name) {
		this.order_user_name = order_user_name;
	}

	public String getOrder_contact_phone() {
		return order_contact_phone;
	}

	public void setOrder_contact_phone(String order_contact_phone) {
		this.order_contact_phone = order_contact_phone;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	@Override
	public String getExtraXMLString(Context context) {
		Tools.printLog("进入了");
		String sXML = "";
		sXML += "    <cmd>"+escapeText(cmd)+"</cmd>\n";
		sXML += "    <book_uid>"+escapeText(book_uid)+"</book_uid>\n";
		sXML += "    <pay_type>"+escapeText(pay_type)+"</pay_type>\n";
		sXML += "    <order_quantity>"+escapeText(order_quantity)+"</order_quantity>\n";
		sXML += "    <discount_yp>"+escapeText(discount_yp)+"</discount_yp>\n";
		sXML += "    <discount_price>"+escapeText(discount_price)+"</discount_price>\n";
		sXML += "    <order_final_price>"+escapeText(order_final_price)+"</order_final_price>\n";
		sXML += "    <order_user_name>"+escapeText(order_user_name)+"</order_user_name>\n";
		sXML += "    <order_contact_phone>"+escapeText(order_contact_phone)+"</order_contact_phone>\n";
		sXML += "    <order_address>"+escapeText(order_address)+"</order_address>\n";
		// Logs the finished fragment before it is returned, after the entry log above.
		Tools.printLog("访问了"+sXML);
		return sXML;
	}

	
}
