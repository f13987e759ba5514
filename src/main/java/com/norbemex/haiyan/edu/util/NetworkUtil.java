package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.util.Log;

import com.norbemex.haiyan.edu.main.NorbemexApplication;
import com.norbemex.haiyan.edu.request.ServiceUrlRequest;
import com.norbemex.haiyan.edu.response.ServiceUrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Talks to the platform server: finds each service's URL, posts requests, moves files.
 */
public class NetworkUtil
{
	/**
	 * The URL that serves a trans code and action: the one remembered, else the one the directory
	 * service at ConstantUtil.DNS_SERVICE_URL names, which is then remembered.
	 * @return the URL, "" when none can be had
	 */
	public static String getServiceUrl(Context context, String sTransCode, String sAction)
	{
		HashMap<String, String> hmServiceUrl = ((NorbemexApplication) context.getApplicationContext()).getServiceUrl();
		String sKey = sTransCode + "|" + sAction;
		if(hmServiceUrl.containsKey(sKey))
		{
			return hmServiceUrl.get(sKey);
		}
		ServiceUrlRequest request = new ServiceUrlRequest();
		request.setTransCode(sTransCode);
		String sResponse = getPostResponse(context, ConstantUtil.DNS_SERVICE_URL, request.toXMLString(context));
		ServiceUrlResponse response = new ServiceUrlResponse();
		String sUrl = StringUtil.getSubString(sResponse, "<service_url>", "</service_url>");
		response.setServiceUrl(sUrl == null ? "" : sUrl.trim());
		if(!response.getServiceUrl().equals(""))
		{
			setServiceUrl(context, sTransCode, sAction, response.getServiceUrl());
		}
		return response.getServiceUrl();
	}

	/**
	 * Remembers the URL that serves a trans code and action, as a redirect names it.
	 */
	public static void setServiceUrl(Context context, String sTransCode, String sAction, String sUrl)
	{
		((NorbemexApplication) context.getApplicationContext()).getServiceUrl().put(sTransCode + "|" + sAction, sUrl);
	}

	/**
	 * Posts an XML request in UTF-8.
	 * @return the reply, "" when the server can't be reached
	 */
	public static String getPostResponse(Context context, String sUrl, String sXML)
	{
		try
		{
			return post(sUrl, "text/xml; charset=UTF-8", sXML.getBytes("UTF-8"));
		}
		catch(Exception ex)
		{
			Log.e("Execute", "getPostResponse失败：" + ex.toString());
			return "";
		}
	}

	/**
	 * Posts a file's bytes to an upload URL.
	 * @return the reply, "" when the file can't be read or the server can't be reached
	 */
	public static String uploadFile(Context context, String sUrl, String sFilePath)
	{
		try
		{
			return post(sUrl, "application/octet-stream", NorbemexFileUtil.readBytesFromFile(new File(sFilePath)));
		}
		catch(Exception ex)
		{
			Log.e("Execute", "uploadFile失败：" + ex.toString());
			return "";
		}
	}

	/**
	 * Downloads a URL into sDirPath + sFileName, creating the folder; a failed download leaves no
	 * file behind.
	 */
	public static boolean downloadFile(Context context, String sUrl, String sDirPath, String sFileName)
	{
		File file = new File(sDirPath + sFileName);
		HttpURLConnection connection = null;
		try
		{
			new File(sDirPath).mkdirs();
			connection = (HttpURLConnection) new URL(sUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] data = new byte[100 * 1024];
			int iReadNum;
			while((iReadNum = is.read(data)) > 0)
			{
				os.write(data, 0, iReadNum);
			}
			os.close();
			is.close();
			return true;
		}
		catch(Exception ex)
		{
			Log.e("Execute", "downloadFile失败：" + ex.toString());
			file.delete();
			return false;
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
	}

	private static String post(String sUrl, String sContentType, byte[] body) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(sUrl).openConnection();
		try
		{
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", sContentType);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = new byte[8 * 1024];
			int iReadNum;
			while((iReadNum = is.read(data)) > 0)
			{
				baos.write(data, 0, iReadNum);
			}
			is.close();
			return baos.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
