/*
 * Parses an upload reply into an UploadResultResponse with SAX. infobus creates the response, the
 * open element's name routes each text chunk to a field, and endElement resets that name so stray
 * text is ignored. getUploadResultResponse returns the result, or null when no infobus element was
 * read.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.UploadResultResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class UploadResultHandler extends DefaultHandler {
	
	private UploadResultResponse response = null;
	
	private String tagName;
	
	public UploadResultResponse getUploadResultResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new UploadResultResponse();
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
			}else if(tagName.equals("receipt.receipt")){
				// Matched by exact name, dot included; receipt and pop_message are set rather than
				// appended, so only their last text chunk remains.
				response.setUploadReceipt(data);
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
