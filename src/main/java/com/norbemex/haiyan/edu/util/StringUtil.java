/*
 * Holds static string helpers for cutting text between markers and formatting times and counters,
 * plus one instance helper that parses key=value lists into a map kept in the object for later
 * getValue lookups.
 */
package com.norbemex.haiyan.edu.util;

import java.util.HashMap;

public class StringUtil {

	/**
	 * 获取前缀串与后缀串之间最短的串，结果不含前缀串和后缀串
	 */
	public static String getSubString(String sString, String sPrefixString, String sSuffixString) {
		if (sString == null)
			return "";
		// Searches the whole string and leaves the markers out; a prefix or suffix that isn't
		// found gives null, not "".
		return getSubString(sString, sPrefixString, sSuffixString, 0, sString.length(), false);
	}

	/**
	 * @param sString
	 *            = "..<user>..</user>...<user>..</user>..." sPrefixString =
	 *            "<user>" sSuffixString = "</user>" nStartIndex = 0 nEndIndex =
	 *            200 bResultIncludePrefixSuffix = true
	 * @return "<user>..</user>"
	 */
	public static String getSubString(String sString, String sPrefixString, String sSuffixString, int nStartIndex,
			int nEndIndex, boolean bResultIncludePrefixSuffix) {

		String sResult = null;
		// Null input gives "", but an empty prefix or suffix, a prefix not found at or before
		// nEndIndex, or no suffix after it all leave the result null; nEndIndex bounds only where
		// the prefix starts, not the suffix.
		if (sString == null)
			sResult = "";
		else if ("".equals(sPrefixString) || "".equals(sSuffixString))
			return sResult;
		else {
			int nStart = sString.indexOf(sPrefixString, nStartIndex);
			if (nStart >= 0 && nStart <= nEndIndex) // 在范围内找到前缀
			{
				nStart = nStart + sPrefixString.length();
				int nEnd = sString.indexOf(sSuffixString, nStart);
				if (nEnd >= 0) // 找到后缀
				{
					sResult = sString.substring(nStart, nEnd);
					// Cutting after each inner prefix yields the shortest match: for
					// "a<u>x<u>y</u>" the first cut is "x<u>y", which becomes "y".
					while (sResult.contains(sPrefixString)) {
						// 如果结果没有前缀，则退出循环
						sResult = sResult.substring(sResult.indexOf(sPrefixString) + sPrefixString.length());
					}
					if (bResultIncludePrefixSuffix) {
						// 结果包含前缀串和后缀串，则在结果前后加上前缀串和后缀串
						sResult = sPrefixString + sResult + sSuffixString;
					}

				}
			}
		}
		return sResult;
	}

	public static String getShowTime(String fullTime, boolean bRetTime) {
		String retStr = fullTime;
		// Characters past 19 are dropped, and a shorter value skips formatting and comes back
		// unchanged; for a value laid out as yyyy-MM-dd HH:mm:ss, characters 11–16 are HH:mm and
		// 5–10 are MM-dd.
		if (fullTime.length() > 19) {
			fullTime = fullTime.substring(0, 19);
		}
		if (fullTime.length() == 19) {
			String nowDate = DateTimeUtil.getNowDate();
			int between = DateTimeUtil.getDays(fullTime, nowDate);
			if (between == 0) {
				retStr = "今天" + fullTime.substring(11, 16);
			} else if (between == 1) {
				retStr = "昨天" + fullTime.substring(11, 16);
			} else {
				if (bRetTime) {
					retStr = fullTime.substring(5, 16);
				} else {
					retStr = fullTime.substring(5, 10);
				}
			}

		}

		return retStr;
	}

	public static String addStringByInteger(String one, String two) {
		int nOne = Integer.parseInt(one);
		int nTwo = Integer.parseInt(two);
		int sum = nOne + nTwo;
		return String.valueOf(sum);
	}

	/*
	 * 将传过来的int型秒时间数据转换为HH:mm:ss形式的时间
	 */
	public static String intToTime(int data) {
		// For 3725 seconds this gives 5 s, 2 min and 1 h, so "01:02:05"; 65 gives "01:05" and 5
		// gives "00:05", since zero hours are left off.
		int nSecond = data % 60;
		int nMin = (data / 60) % 60;
		int nHour = data / 60 / 60;
		String sSecond = String.valueOf(nSecond);
		if (sSecond.length() == 1) {
			sSecond = "0" + sSecond;
		}
		String sMin = String.valueOf(nMin);
		if (sMin.length() == 1) {
			sMin = "0" + sMin;
		}
		String sHour = String.valueOf(nHour);
		if (sHour.length() == 1) {
			sHour = "0" + sHour;
		}
		if (nHour != 0) {
			return sHour + ":" + sMin + ":" + sSecond;
		} else if (nMin != 0) {
			return sMin + ":" + sSecond;
		} else {
			return "00:" + sSecond;
		}
	}

	/**
	 * @param 正数，数字
	 *            将数字转换成带圈数字字符①②③④⑤⑥⑦⑧⑨⑩
	 */
	public static String getRoundNum(int num) {
		String[] roundNums = { "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩" };
		// Only 1 to 10 have a circled form; 0, 11 or a negative number comes back as plain digits.
		if (num >= 1 && num <= roundNums.length) {
			return roundNums[num - 1];
		} else {
			return String.valueOf(num);
		}
	}

	/************* 解析字符串 ****************/
	private HashMap<String, String> hmValue;

	/**
	 * div is a regular expression for String.split. A piece ending in = or holding two = is
	 * dropped, so "a=1&b=&c=2=3" split on & keeps only a; a repeated key keeps its last value, and
	 * each call discards earlier results.
	 */
	public void parseStr(String data, String div) {
		hmValue = new HashMap<String, String>();
		String[] sDivDatas = data.split(div);
		for (String s : sDivDatas) {
			String[] units = s.split("=");
			if (units.length == 2) {
				hmValue.put(units[0], units[1]);
			}
		}
	}

	/**
	 * Returns "" for a missing key or before any parseStr call.
	 */
	public String getValue(String key) {
		if (hmValue == null || !hmValue.containsKey(key)) {
			return "";
		}
		return hmValue.get(key);
	}
}
