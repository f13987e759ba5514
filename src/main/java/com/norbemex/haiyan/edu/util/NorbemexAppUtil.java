/*
 * Groups stateless static helpers. They convert between dp, sp and pixels using the display
 * metrics, format numbers, sizes and bit counts, map RSSI to a percentage and HTTP status codes to
 * Chinese descriptions, build and parse query strings, cut and pad strings, and measure or
 * snapshot views. The size, bit and RSSI helpers all go through formatFloatToString, and the mac
 * and msisdn URL helpers go through getAddParamUrl.
 */
package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class NorbemexAppUtil {
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpTopx(Context context, float fdp) {
		float fDensity = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest whole number:
		// 11dp at density 1.5 is 16.5, plus 0.5 gives 17.
		return (int) (fdp * fDensity + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxTodp(Context context, float fpx) {
		float fDensity = context.getResources().getDisplayMetrics().density;
		return (int) (fpx / fDensity + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int spTopx(Context context, float fsp) {
		// scaledDensity also carries the user's font scale, so the same sp value can give
		// different pixels on the same screen.
		float fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fsp * fScaledDensity + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int pxTosp(Context context, float fpx) {
		float fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fpx / fScaledDensity + 0.5f);
	}

	/**
	 * 浮点数
	 */
	public static String formatFloatToString(float fValue, int decimal) {
		String sFormat;
		// For a decimal of 2 the pattern is "%3.2f", so 3.14159 becomes "3.14". Zero or a negative
		// decimal gives no fraction digits. String.format uses the default locale, so the decimal
		// separator can differ by device.
		if (decimal > 0) {
			sFormat = "%"
					+ String.valueOf(decimal + 1)
					+ "."
					+ String
							.valueOf(decimal) + "f";
		} else {
			sFormat = "%1.0f";
		}
		return String.format(sFormat, fValue);
	}

	public static String getFormatSize(long size, int decimal) {
		float fSize = size;
		return getFormatSize(fSize, decimal);
	}

	/**
	 * Divides by 1024 at most three times, so anything past 1024 GB stays in GB. For example, 1536
	 * with a decimal of 1 becomes 1.5 and returns "1.5KB".
	 */
	public static String getFormatSize(float size, int decimal) {
		String sUnit = "B";
		if (size >= 1024) {
			sUnit = "KB";
			size = size / 1024;
			if (size >= 1024) {
				sUnit = "MB";
				size = size / 1024;
				if (size >= 1024) {
					sUnit = "GB";
					size = size / 1024;
				}
			}
		}
		return formatFloatToString(size, decimal) + sUnit;
	}

	public static String getFormatBit(long bit, int decimal) {
		float fBit = bit;
		return getFormatBit(fBit, decimal);
	}

	/**
	 * Uses the same 1024 steps as getFormatSize, but with lowercase bit units.
	 */
	public static String getFormatBit(float bit, int decimal) {
		String sUnit = "b";
		if (bit >= 1024) {
			sUnit = "Kb";
			bit = bit / 1024;
			if (bit >= 1024) {
				sUnit = "Mb";
				bit = bit / 1024;
				if (bit >= 1024) {
					sUnit = "Gb";
					bit = bit / 1024;
				}
			}
		}
		return formatFloatToString(bit, decimal) + sUnit;
	}

	/**
	 * 计算rssi的完成度,总共为62个单位 rssi 取值范围为 -113 ～ -51 也就是62个单位 完成度应该为: (113 +
	 * rssi)/62*100
	 */
	public static int getRssiProgress(int rssi) {
		float fRssi = Float.parseFloat(String.valueOf(rssi));
		// With an rssi of -82 the value is (113-82)/62*100 = 50, formatted with no decimals and
		// parsed back to an int. An rssi outside -113 to -51 gives a result below 0 or above 100.
		String sProgress = formatFloatToString(((113 + fRssi) / 62) * 100, 0);
		return Integer.parseInt(sProgress);
	}

	/**
	 * Status codes 200–206, 300–305, 400–415 and 500–505 get a description followed by the code in
	 * full-width parentheses. Any other code returns only its digits.
	 */
	public static String getHttpErrorMessage(int code) {
		String sErrorMessage;
		switch (code) {
		case 200:
			sErrorMessage = "请求成功（" + code + "）";
			break;
		case 201:
			sErrorMessage = "请求导致在响应被发送前创建新资源（" + code + "）";
			break;
		case 202:
			sErrorMessage = "已经接受请求，但处理尚未完成（" + code + "）";
			break;
		case 203:
			sErrorMessage = "返回的信息不是来自原始服务器，因此可能不正确（" + code + "）";
			break;
		case 204:
			sErrorMessage = "服务器完成了请求，但没有返回信息（" + code + "）";
			break;
		case 205:
			sErrorMessage = "客户端应重置（或重新加载）当前资源（" + code + "）";
			break;
		case 206:
			sErrorMessage = "服务器只处理了部分GET请求（" + code + "）";
			break;
		case 300:
			sErrorMessage = "请求的资源可在多处得到（" + code + "）";
			break;
		case 301:
			sErrorMessage = "请求的资源已永久移动到新位置（" + code + "）";
			break;
		case 302:
			sErrorMessage = "请求的资源已暂时移动到新位置（" + code + "）";
			break;
		case 303:
			sErrorMessage = "应访问其他URL或使用GET请求方式（" + code + "）";
			break;
		case 304:
			sErrorMessage = "请求的网页未修改，不返回网页内容（" + code + "）";
			break;
		case 305:
			sErrorMessage = "必须使用代理访问请求的资源（" + code + "）";
			break;
		case 400:
			sErrorMessage = "错误的请求（" + code + "）";
			break;
		case 401:
			sErrorMessage = "请求要求身份验证（" + code + "）";
			break;
		case 402:
			sErrorMessage = "要求付费（" + code + "）";
			break;
		case 403:
			sErrorMessage = "服务器拒绝请求（" + code + "）";
			break;
		case 404:
			sErrorMessage = "请求的资源不存在（" + code + "）";
			break;
		case 405:
			sErrorMessage = "服务器不支持实现此请求所需的方法（" + code + "）";
			break;
		case 406:
			sErrorMessage = "不接受所请求资源的MIME类型（" + code + "）";
			break;
		case 407:
			sErrorMessage = "要求进行代理身份验证（" + code + "）";
			break;
		case 408:
			sErrorMessage = "请求超时（" + code + "）";
			break;
		case 409:
			sErrorMessage = "服务器当前状态与请求冲突（" + code + "）";
			break;
		case 410:
			sErrorMessage = "请求起源已删除（" + code + "）";
			break;
		case 411:
			sErrorMessage = "服务器拒绝接受没有定义Content-Length头字段的请求（" + code + "）";
			break;
		case 412:
			sErrorMessage = "一个或多个请求头字段错误（" + code + "）";
			break;
		case 413:
			sErrorMessage = "请求的实体大于由服务器的限制（" + code + "）";
			break;
		case 414:
			sErrorMessage = "请求的URI太长（" + code + "）";
			break;
		case 415:
			sErrorMessage = "不支持的媒体类型（" + code + "）";
			break;
		case 500:
			sErrorMessage = "服务器内部错误（" + code + "）";
			break;
		case 501:
			sErrorMessage = "服务器不支持请求的方法（" + code + "）";
			break;
		case 502:
			sErrorMessage = "服务器用作网关或代理服务器时收到了无效响应（" + code + "）";
			break;
		case 503:
			sErrorMessage = "服务器超载或维护，暂时不可用（" + code + "）";
			break;
		case 504:
			sErrorMessage = "服务器用作网关或代理服务器时，不能得到及时的响应（" + code + "）";
			break;
		case 505:
			sErrorMessage = "服务器不支持请求使用的HTTP协议版本（" + code + "）";
			break;
		default:
			sErrorMessage = String.valueOf(code);
			break;
		}
		return sErrorMessage;
	}

	/**
	 * If url has no '?', the pair starts the query. Otherwise it is appended with '&', unless the
	 * text "name=" already occurs anywhere in url, in which case url is returned unchanged.
	 * Neither name nor value is encoded.
	 */
	public static String getAddParamUrl(String url, String paramName,
			String paramValue) {
		if (url.indexOf("?") < 0) {
			url += "?" + paramName + "=" + paramValue;
		} else if (url.indexOf(paramName + "=") < 0) {
			url += "&" + paramName + "=" + paramValue;
		}
		return url;
	}

	public static String getMacParamUrl(String url, String mac) {
		return getAddParamUrl(url, "mac", mac);
	}

	public static String getMsisdnParamUrl(String url, String msisdn) {
		return getAddParamUrl(url, "msisdn", msisdn);
	}

	public static int getByteLength(String text) {
		// getBytes uses the default charset, which is UTF-8 on Android, where each CJK character
		// counts as three bytes.
		byte[] bytes = text.getBytes();
		return bytes.length;
	}

	public static String substringBytes(String text, int start, int count) {
		String result;
		// A negative start or a count of zero or less returns an empty string.
		if (start >= 0 && count > 0) {
			int nMaxLength = start + count;
			result = "";
			// Tries each end index from start up to start+count within the text and keeps the last
			// prefix, taken from start, whose byte length fits count, so a multi-byte character is
			// never split. For example, "ab中" with start 0 and count 3 returns "ab", because "ab中"
			// is 5 bytes.
			for (int i = start; i <= nMaxLength && i <= text.length(); i += 1) {
				String sSub = text.substring(start, i);
				if (getByteLength(sSub) <= count) {
					result = sSub;
				}
			}
		} else {
			result = "";
		}
		return result;
	}

	public static String getPadLeft(String source, int minLength,
			char paddingChar) {
		// Prepends paddingChar until the string reaches minLength; a source already that long is
		// returned as it is. For example, ("7", 3, '0') gives "007".
		int nCount = minLength - source.length();
		if (nCount > 0) {
			int i;
			for (i = 0; i < nCount; i += 1) {
				source = paddingChar + source;
			}
		}
		return source;
	}

	public static String getPadRight(String source, int minLength,
			char paddingChar) {
		// Same as getPadLeft but appends, so ("7", 3, '0') gives "700".
		int nCount = minLength - source.length();
		if (nCount > 0) {
			int i;
			for (i = 0; i < nCount; i += 1) {
				source = source + paddingChar;
			}
		}
		return source;
	}

	/**
	 * 返回字符串包含子字符串的数量
	 */
	public static int getSubStringCount(String srcStr, String subStr) {
		int nCount = 0;
		if (srcStr != null && !srcStr.equals("")) {
			if (subStr != null && !subStr.equals("")) {
				// Each match is removed together with everything before it, so matches never
				// overlap: "aaaa" with "aa" counts 2. A null or empty input on either side gives
				// 0.
				while (srcStr.indexOf(subStr) != -1) {
					nCount++;
					srcStr = srcStr.substring(srcStr.indexOf(subStr)
							+ subStr.length());
				}
			}
		}
		return nCount;
	}

	public static Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		// Measuring with UNSPECIFIED specs lets the view take the size its content asks for
		// instead of a parent's limit. It is then laid out at that size before the drawing cache
		// is built from it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

	/**
	 * 获取url后面的参数,返回HashMap
	 */

	public static HashMap<String, Object> getParameters(String parameter) {
		HashMap<String, Object> hmParameter = new HashMap<String, Object>();
		// Pairs without '=' are skipped, and a trailing '=' stores a null value. Only the first
		// '=' splits a pair, so "a=b=c" maps a to "b=c". A later duplicate key overwrites an
		// earlier one, and values are not URL-decoded.
		String sParameters[] = parameter.split("&");
		for (int i = 0; i < sParameters.length; i++) {
			String pair = sParameters[i];
			int nEqual = pair.indexOf("=");
			if (nEqual != -1) {
				if (nEqual != pair.length() - 1) {
					hmParameter.put(pair.substring(0, nEqual),
							pair.substring(nEqual + 1));
				} else {
					hmParameter.put(pair.substring(0, nEqual), null);
				}
			}
		}
		return hmParameter;
	}
	/**
	 * Measures the view using its layout params, falling back to
	 * match_parent width and wrap_content height when it has none.
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 means UNSPECIFIED with size 0. A fixed lp.width therefore becomes an
		// EXACTLY spec, while match_parent or wrap_content leave the width unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				view.getPaddingLeft() + view.getPaddingRight(), lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// Only a positive fixed height is enforced. match_parent (-1), wrap_content (-2) and 0 all
		// measure the height unconstrained.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

}
