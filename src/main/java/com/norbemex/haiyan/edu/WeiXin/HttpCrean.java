/*
 * Sends a POST request to a URL and returns the whole response body decoded as UTF-8, or an empty
 * string if any step throws.
 */
package com.norbemex.haiyan.edu.WeiXin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpCrean {
	
	/**
	 * 以POST方式请求url并返回响应内容，失败时返回空字符串
	 * @param sUrl
	 */
	public static String httpPost(String sUrl) {
		// 最终放回的结果
		String sResultString = "";
		String sTemp;
		HttpURLConnection objConnection = null;
		try {
			URL objURL = new URL(sUrl);

			objConnection = (HttpURLConnection) objURL.openConnection();
			objConnection.setRequestMethod("POST");
			objConnection.setRequestProperty("Content-Type", "text/xml");
			// Connecting may take at most 5 seconds and each read at most 10 seconds; a timeout
			// throws, so the method returns an empty string.
			objConnection.setConnectTimeout(5000);
			objConnection.setReadTimeout(10000);
			objConnection.setDoOutput(true);
			InputStream objInputStream = objConnection.getInputStream();
			BufferedReader objReader = new BufferedReader(
					new InputStreamReader(objInputStream, "UTF-8"));

			// readLine strips line terminators, so a body made of the lines "a" and "b" comes back
			// as "ab".
			while ((sTemp = objReader.readLine()) != null) {
				sResultString = sResultString + sTemp;
			}

			objReader.close();
			objInputStream.close();
		} catch (Exception ex) {
			// Discards any text already read before the failure, so callers get either the full
			// body or an empty string.
			sResultString = "";
			String sErrMess = "getPostResponse失败：" + ex.toString();
			StackTraceElement[] objStackTraceElement = ex.getStackTrace();
			for (int i = 0; i < objStackTraceElement.length; i++) {
				sErrMess += "\r\nat " + objStackTraceElement[i].toString();
			}
			Log.e("Execute", sErrMess);
		} finally {
			// Runs on success and on failure, and releases the connection once it has been opened.
			if (objConnection != null)
				objConnection.disconnect();
		}
		Log.i("MyDebug", sResultString);
		return sResultString;
	}
}
