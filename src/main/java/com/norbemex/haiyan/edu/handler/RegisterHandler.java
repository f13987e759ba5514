/*
 * Reads a registration reply into a RegisterResponse during a SAX parse. The response is made when
 * infobus opens, each text chunk is appended to the field named by the open element, and tagName
 * is cleared at every element end so loose whitespace is ignored. getRegisterResponse returns it,
 * or null if no infobus element appeared.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.RegisterResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class RegisterHandler extends DefaultHandler {
	
	private RegisterResponse response = null;
	
	private String tagName;
	
	public RegisterResponse getRegisterResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new RegisterResponse();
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
				response.setMac(response.getMac()+data);
			}else if(tagName.equals("login_result_msg")){
				response.setMsg(response.getMsg()+data);
			}else if(tagName.startsWith("pop_message")){
				// pop_message text is set, not appended, so if it comes in several chunks only the
				// last one is kept.
				response.setPopMsg(data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
