/*
 * Mutable holder for one book store list entry: image address, name, description, list price, UID,
 * hot flag, a discount value, discounted price, and cmd, action and actionParameter strings.
 * Values go in and out only through the accessors, and nothing links the price fields, so
 * discountPrice is never computed here from bookPrices and discountYp.
 */
package com.norbemex.haiyan.edu.info;

public class BookStoreListInfo {
    /**
     * No String field has an initializer, so any field never set stays null, and toString prints
     * it as 'null'.
     */
    private String icon; 			//图片地址
    private String bookName;
    private String bookDesc; 		//教材描述
    private double bookPrices;		// 原价
    private String bookUid; 		//教材UID
    /**
     * Kept as a String, not a boolean; this class gives no meaning to any particular value.
     */
    private String isHot;
    private double discountYp;		// 折扣优惠
    private double discountPrice;	// 折后价
    private String cmd;
    private String action;
    private String actionParameter;

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookDesc() {
		return bookDesc;
	}
	public void setBookDesc(String bookDesc) {
		this.bookDesc = bookDesc;
	}
	public double getBookPrices() {
		return bookPrices;
	}
	public void setBookPrices(double bookPrices) {
		this.bookPrices = bookPrices;
	}
	public String getBookUid() {
		return bookUid;
	}
	public void setBookUid(String bookUid) {
		this.bookUid = bookUid;
	}
	public String getIsHot() {
		return isHot;
	}
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
	public double getDiscountYp() {
		return discountYp;
	}
	public void setDiscountYp(double discountYp) {
		this.discountYp = discountYp;
	}
	public double getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getActionParameter() {
		return actionParameter;
	}
	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}

	/**
	 * Lists every field: Strings are wrapped in single quotes, while the three doubles are printed
	 * bare in Java's default format, e.g. 12.5, or 0.0 when never set.
	 */
	@Override
	public String toString() {
		return "BookStoreListInfo{" +
				"icon='" + icon + '\'' +
				", bookName='" + bookName + '\'' +
				", bookDesc='" + bookDesc + '\'' +
				", bookPrices=" + bookPrices +
				", bookUid='" + bookUid + '\'' +
				", isHot='" + isHot + '\'' +
				", discountYp=" + discountYp +
				", discountPrice=" + discountPrice +
				", cmd='" + cmd + '\'' +
				", action='" + action + '\'' +
				", actionParameter='" + actionParameter + '\'' +
				'}';
	}
}
