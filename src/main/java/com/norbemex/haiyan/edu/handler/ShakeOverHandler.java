/*
 * Turns a SAX-parsed reply into a ShakeOverResponse, which the infobus start creates. startElement
 * and endElement keep tagName equal to the open element's name or null, and characters files text
 * by that name. Most fields grow by appending each chunk, pop_message keeps only the last chunk,
 * and yp_current is parsed as a number. getShakeOverResponse returns the result, or null when
 * there is no infobus element.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.ShakeOverResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class ShakeOverHandler extends DefaultHandler {
	
	private ShakeOverResponse response = null;
	
	private String tagName;
	
	public ShakeOverResponse getShakeOverResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new ShakeOverResponse();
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
			}else if(tagName.equals("gift_drop_image")){
				response.setGiftImageUrl(response.getGiftImageUrl()+data);
			}else if(tagName.equals("bonus_title_text")){
				response.setBonusTitleText(response.getBonusTitleText()+data);
			}else if(tagName.equals("bonus_content_url")){
				response.setBonusContentUrl(response.getBonusContentUrl()+data);
			}else if(tagName.equals("bonus_image_url")){
				response.setBonusImageUrl(response.getBonusImageUrl()+data);
			}else if(tagName.equals("yp_current")){
				// Each chunk is parsed alone: a value split across two calls, or one with
				// surrounding spaces, throws NumberFormatException out of the handler, and a later
				// chunk replaces the earlier number.
				response.setCurrentYP(Integer.valueOf(data));
			}else if(tagName.equals("hint_message_text")){
				response.setHintMessageText(response.getHintMessageText()+data);
			}else if(tagName.equals("share_content_text")){
				response.setShareContentText(response.getShareContentText()+data);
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
