/*
 * Turns the server's reply strings into typed objects by two routes: plain text lookups through
 * getTagValue for the status fields and user data, and SAX parsing through a new handler for each
 * reply type. The status-only getters all go through fillBaseResponse, which fills the four status
 * fields on a fresh instance of the caller's subtype and returns it, so each getter only has to
 * supply that instance. The SAX getters create their handler inside the call, so no parse state is
 * kept between calls, and they read the handler's result only after parse has reported success.
 */
package com.norbemex.haiyan.edu.util;

import com.norbemex.haiyan.edu.handler.BookOrderHandler;
import com.norbemex.haiyan.edu.handler.LoginHandler;
import com.norbemex.haiyan.edu.handler.RegisterHandler;
import com.norbemex.haiyan.edu.handler.ShakeOverHandler;
import com.norbemex.haiyan.edu.handler.UIShowHandler;
import com.norbemex.haiyan.edu.handler.UploadResultHandler;
import com.norbemex.haiyan.edu.handler.UserAccountInfoGetHandler;
import com.norbemex.haiyan.edu.handler.WXOrderHandler;
import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.info.WXOrderInfo;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.BookOrderResponse;
import com.norbemex.haiyan.edu.response.LoginResponse;
import com.norbemex.haiyan.edu.response.LogoutResponse;
import com.norbemex.haiyan.edu.response.RegisterResponse;
import com.norbemex.haiyan.edu.response.ShakeOverResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.response.UploadResultResponse;
import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;
import com.norbemex.haiyan.edu.response.UserInfoSetResponse;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Turns the platform server's infobus replies into responses. Each getter returns null when the
 * reply is empty or not an infobus document.
 */
public class XMLHandlerUtil
{
	/**
	 * Parses with a namespace-aware parser, since the handlers match on local names.
	 */
	private static boolean parse(String sXML, DefaultHandler handler)
	{
		// A null or blank reply, such as the "" that NetworkUtil.getPostResponse returns when the
		// server can't be reached, ends here before any parser is created.
		if(sXML == null || sXML.trim().equals(""))
			return false;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// The whole reply is parsed before this returns. Any parse or configuration failure is
			// caught below, so callers never see an exception, only false.
			factory.newSAXParser().parse(new InputSource(new StringReader(sXML)), handler);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	/**
	 * The text of the first element named sTag, "" when there is none.
	 */
	private static String getTagValue(String sXML, String sTag)
	{
		// Example of why &amp; is decoded last: "a &amp;lt; b" ends as "a &lt; b". If &amp; were
		// decoded first, the same text would wrongly become "a < b".
		String sValue = StringUtil.getSubString(sXML, "<" + sTag + ">", "</" + sTag + ">");
		// Decodes the predefined entities as the SAX handlers do, &amp; last.
		return sValue == null ? "" : sValue.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * Reads the status fields every reply may carry into response; null when sXML is no infobus.
	 */
	private static <T extends BaseResponse> T fillBaseResponse(String sXML, T response)
	{
		// Only the literal text "<infobus>" counts. Null, "" and a root tag written with
		// attributes all give null here.
		if(sXML == null || !sXML.contains("<infobus>"))
			return null;
		// A missing tag is read as "" rather than null, so callers can compare getErrorCode() with
		// "" directly, as getUserInfo does.
		response.setErrorCode(getTagValue(sXML, "error_code"));
		response.setErrorString(getTagValue(sXML, "error_string"));
		response.setRedirectUrl(getTagValue(sXML, "yc_redirect_request_to"));
		response.setPopMsg(getTagValue(sXML, "pop_message"));
		return response;
	}

	/**
	 * The replies that carry only status fields share fillBaseResponse; the instance passed in
	 * decides the returned type.
	 */
	public static BaseResponse getBaseResponse(String sXML)
	{
		return fillBaseResponse(sXML, new BaseResponse());
	}

	public static LogoutResponse getLogoutResponse(String sXML)
	{
		return fillBaseResponse(sXML, new LogoutResponse());
	}

	public static UserInfoSetResponse getUserInfoSetResponse(String sXML)
	{
		return fillBaseResponse(sXML, new UserInfoSetResponse());
	}

	/**
	 * The user data of a user_info_get reply; null when the reply is no infobus or an error.
	 */
	public static UserInfo getUserInfo(String sXML)
	{
		BaseResponse response = getBaseResponse(sXML);
		// An empty error_code is taken as success. Any non-empty code gives null, even when the
		// reply also carries user fields.
		if(response == null || !response.getErrorCode().equals(""))
			return null;
		// Each field is read on its own with the same first-match lookup, so a tag missing from
		// the reply leaves only that field "".
		UserInfo userInfo = new UserInfo();
		userInfo.setUserAccountUid(getTagValue(sXML, "user_account_uid"));
		userInfo.setUserName(getTagValue(sXML, "user_name"));
		userInfo.setUserMsisdn(getTagValue(sXML, "user_msisdn"));
		userInfo.setPhotoIconUrl(getTagValue(sXML, "photo_icon_url"));
		userInfo.setPhotoRawUrl(getTagValue(sXML, "photo_raw_url"));
		return userInfo;
	}

	public static LoginResponse getLoginResponse(String sXML)
	{
		// The handler's getter is called only when parse returned true, so a reply that fails
		// partway through gives null rather than a half-filled response.
		LoginHandler handler = new LoginHandler();
		return parse(sXML, handler) ? handler.getLoginResponse() : null;
	}

	public static RegisterResponse getRegisterResponse(String sXML)
	{
		RegisterHandler handler = new RegisterHandler();
		return parse(sXML, handler) ? handler.getRegisterResponse() : null;
	}

	public static UIShowResponse getUIShowResponse(String sXML)
	{
		UIShowHandler handler = new UIShowHandler();
		return parse(sXML, handler) ? handler.getUIShowResponse() : null;
	}

	public static UploadResultResponse getUploadResultResponse(String sXML)
	{
		UploadResultHandler handler = new UploadResultHandler();
		return parse(sXML, handler) ? handler.getUploadResultResponse() : null;
	}

	public static UserAccountInfoGetResponse getUserAccountInfoGetResponse(String sXML)
	{
		UserAccountInfoGetHandler handler = new UserAccountInfoGetHandler();
		return parse(sXML, handler) ? handler.getUserAccountInfoGetResponse() : null;
	}

	public static BookOrderResponse getBookOrderResponse(String sXML)
	{
		BookOrderHandler handler = new BookOrderHandler();
		return parse(sXML, handler) ? handler.getBookOrderResponse() : null;
	}

	public static ShakeOverResponse getShakeOverResponse(String sXML)
	{
		ShakeOverHandler handler = new ShakeOverHandler();
		return parse(sXML, handler) ? handler.getShakeOverResponse() : null;
	}

	/**
	 * Unlike the other SAX getters, this one returns an info object rather than a response
	 * subclass.
	 */
	public static WXOrderInfo getWXOrderInfo(String sXML)
	{
		WXOrderHandler handler = new WXOrderHandler();
		return parse(sXML, handler) ? handler.getWxOrderInfo() : null;
	}
}
