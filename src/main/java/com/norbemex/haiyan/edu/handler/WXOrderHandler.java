/*
 * Builds a WXOrderInfo from a SAX parse; it is created when infobus opens, and its payment fields
 * are filled by appending each text chunk to the field the current element name selects.
 * endElement is left as DefaultHandler has it, so tagName keeps the last opened element's name
 * after that element closes. Skipping blank chunks is what stops newlines and indentation between
 * elements from being appended to that field. getWxOrderInfo returns the result, or null without
 * an infobus element.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.info.WXOrderInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class WXOrderHandler extends DefaultHandler {
	
	private WXOrderInfo wxOrderInfo = null;
	
	private String tagName;
	
	public WXOrderInfo getWxOrderInfo() {
		return wxOrderInfo;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			wxOrderInfo = new WXOrderInfo();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			// Turns leftover escapes into ampersands: text sent as "a&amp;amp;b" arrives as
			// "a&amp;b" and is stored as "a&b".
			String data = new String(ch,start,length).replace("&amp;", "&");
			// A chunk of only spaces is dropped even inside a value, so "a b" delivered as "a", "
			// ", "b" is stored as "ab".
			if(data == null || data.trim().equals("")){
				return;
			}
			if(tagName.equals("order_uid")){
				wxOrderInfo.setOrderUid(wxOrderInfo.getOrderUid()+data);
			}else if(tagName.equals("wx_app_id")){
				wxOrderInfo.setAppId(wxOrderInfo.getAppId()+data);
			}else if(tagName.equals("wx_partner_id")){
				wxOrderInfo.setPartnerId(wxOrderInfo.getPartnerId()+data);
			}else if(tagName.equals("wx_perpay_id")){
				wxOrderInfo.setPerpayId(wxOrderInfo.getPerpayId()+data);
			}else if(tagName.startsWith("wx_package_value")){
				wxOrderInfo.setPackageValue(wxOrderInfo.getPackageValue()+data);
			}else if(tagName.startsWith("wx_nonce_str")){
				wxOrderInfo.setNonceStr(wxOrderInfo.getNonceStr()+data);
			}else if(tagName.startsWith("wx_sign")){
				wxOrderInfo.setSign(wxOrderInfo.getSign()+data);
			}else if(tagName.startsWith("wx_time_stamp")){
				wxOrderInfo.setTimeStamp(wxOrderInfo.getTimeStamp()+data);
			}else if(tagName.equals("aipay_order_info")){
				wxOrderInfo.setAipay_order_info(wxOrderInfo.getAipay_order_info()+data);
			}else if(tagName.equals("aipay_sign")){
				wxOrderInfo.setAipay_sign(wxOrderInfo.getAipay_sign()+data);
			}else if(tagName.equals("aipay_sign_type")){
				wxOrderInfo.setAipay_sign_type(wxOrderInfo.getAipay_sign_type()+data);
			}
		}
	}
	
}
