/*
 * Fills a UserAccountInfoGetResponse from a SAX parse, creating it at the infobus start and
 * storing each text chunk under the field named by the open element; endElement clears that name
 * so text between elements is skipped. Error fields are appended to, three counters are parsed as
 * integers, and getUserAccountInfoGetResponse returns the result or null.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class UserAccountInfoGetHandler extends DefaultHandler {
	
	private UserAccountInfoGetResponse response = null;
	
	private String tagName;
	
	public UserAccountInfoGetResponse getUserAccountInfoGetResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new UserAccountInfoGetResponse();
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
			}else if(tagName.equals("current_yp")){
				// Each chunk is parsed separately, so a number split across calls or padded with
				// whitespace throws NumberFormatException out of characters, and a later chunk
				// overwrites the earlier value.
				response.setCurrentYP(Integer.valueOf(data));
			}else if(tagName.equals("total_yp")){
				response.setTotal_yp(Integer.valueOf(data));
			}else if(tagName.equals("current_yp_ex_01")){
				response.setCurrentFlow(Integer.valueOf(data));
			}else if(tagName.startsWith("pop_message")){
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
