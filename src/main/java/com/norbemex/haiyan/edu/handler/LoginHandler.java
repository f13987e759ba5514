/*
 * Fills a LoginResponse while a SAX parser walks a reply whose fields sit inside an infobus
 * element. The open element's local name is kept in tagName between startElement and endElement.
 * characters uses that name to pick which response field each text chunk is appended to. After the
 * parse, getLoginResponse returns the response built at the last infobus start, or null if there
 * was none.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.LoginResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class LoginHandler extends DefaultHandler {
	
	private LoginResponse response = null;
	
	private String tagName;
	
	public LoginResponse getLoginResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Every start overwrites tagName and every end clears it, so parent text that follows a
		// closed child is dropped.
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new LoginResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			String data = new String(ch,start,length);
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
			}else if(tagName.startsWith("user_account_uid")){
				response.setUserAccountUid(response.getUserAccountUid()+data);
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
