/*
 * Splits the raw string on ";" and keeps the value of the resultStatus and result parts. The memo
 * part and any other part are skipped, and null input leaves both values "".
 */
package com.norbemex.haiyan.edu.alipay;

/**
 * The result string that PayTask.pay returns, as "resultStatus={9000};memo={...};result={...}".
 * A part that is missing reads as "".
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part, "resultStatus=");
			} else if (part.startsWith("result=")) {
				result = value(part, "result=");
			}
		}
	}

	private static String value(String part, String key) {
		String value = part.substring(key.length());
		// Strips one pair of outer braces only, so "{9000}" gives "9000" and "9000" stays as it
		// is.
		if (value.startsWith("{") && value.endsWith("}")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
