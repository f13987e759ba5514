/*
 * Collects a UIShowResponse from a SAX parse, where infobus creates the response and each text
 * chunk goes to the field chosen by the open element's name. Scalar fields are appended to, while
 * every template_data_csv element adds its own entry to a list. bNewTemplateData tells a fresh
 * element's first chunk from a continuation. getUIShowResponse returns the response, or null if no
 * infobus element appeared.
 */
package com.norbemex.haiyan.edu.handler;

import com.norbemex.haiyan.edu.response.UIShowResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析
 */
public class UIShowHandler extends DefaultHandler {
	
	private UIShowResponse response = null;
	
	private String tagName;
	
	// Set when a template_data_csv element starts, so its first text chunk opens a new entry.
	private boolean bNewTemplateData;
	
	public UIShowResponse getUIShowResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new UIShowResponse();
		}
		// Recomputed at every start, so the flag is false for any other element.
		bNewTemplateData = tagName.startsWith("template_data_csv");
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			String data = new String(ch,start,length);
			if(tagName.equals("error_code")){
				response.setErrorCode(response.getErrorCode()+data);
			}else if(tagName.equals("error_string")){
				response.setErrorString(response.getErrorString()+data);
			}else if(tagName.equals("general_csv")){
				response.setGeneralCsv(response.getGeneralCsv()+data);
			}else if(tagName.equals("template_attr_csv")){
				response.setTemplateAttrCsv(response.getTemplateAttrCsv()+data);
			}else if(tagName.startsWith("template_data_csv")){
				// Each template_data_csv element gives one entry; later chunks of its text join it.
				if(bNewTemplateData){
					response.addTemplateDataCsv(data);
					bNewTemplateData = false;
				}else{
					// The list is never empty here, because the flag clears only after an entry is
					// added; for example, chunks "a," then "b" in one element and "c" in the next
					// give ["a,b", "c"], and an empty element adds no entry.
					int nLast = response.getTemplateDataCsvList().size() - 1;
					response.getTemplateDataCsvList().set(nLast, response.getTemplateDataCsvList().get(nLast)+data);
				}
			}else if(tagName.startsWith("pop_message")){
				response.setPopMsg(response.getPopMsg()+data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
