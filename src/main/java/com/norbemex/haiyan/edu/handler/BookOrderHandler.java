/*
 * Builds a BookOrderResponse from a SAX parse of a reply held in an infobus element. startElement
 * records the name of the element being opened and creates the response at infobus. characters
 * appends each text chunk to the field that name selects, and endElement clears the name so text
 * between elements is dropped. getBookOrderResponse, called after the parse, returns null if no
 * infobus element was seen.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.BookOrderResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class BookOrderHandler extends DefaultHandler {
	
	/**
	 * Created at infobus; a tracked element that comes before it makes characters call through
	 * null.
	 */
	private BookOrderResponse response = null;
	
	private String tagName;
	
	public BookOrderResponse getBookOrderResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new BookOrderResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			String data = new String(ch,start,length);
			// One element's text can arrive over several characters calls, so each field is
			// appended to rather than set.
			if(tagName.equals("error_code")){
				response.setErrorCode(response.getErrorCode()+data);
			}else if(tagName.equals("error_string")){
				response.setErrorString(response.getErrorString()+data);
			}else if(tagName.equals("yc_redirect_request_to")){
				response.setRedirectUrl(response.getRedirectUrl()+data);
			}else if(tagName.equals("new_terminal_mac")){
				response.setNewMac(response.getNewMac()+data);
			}else if(tagName.equals("login_result_msg")){
				response.setMsg(response.getMsg()+data);
			}else if(tagName.startsWith("pop_message")){
				response.setPopMsg(response.getPopMsg()+data);
			}else if(tagName.startsWith("order_uid")){
				// order_uid starts as null, so its first chunk is not appended to "null".
				response.setOrder_uid(response.getOrder_uid() == null ? data : response.getOrder_uid()+data);
			}else if(tagName.startsWith("user_name")){
				response.setUserName(response.getUserName()+data);
			}else if(tagName.startsWith("user_msisdn")){
				response.setUserMsisdn(response.getUserMsisdn()+data);
			}else if(tagName.startsWith("photo_icon_url")){
				response.setPhotoIconUrl(response.getPhotoIconUrl()+data);
			}else if(tagName.startsWith("photo_raw_url")){
				response.setPhotoRawUrl(response.getPhotoRawUrl()+data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
