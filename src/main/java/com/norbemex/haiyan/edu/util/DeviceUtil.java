package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil
{
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}

	/**
	 * The version name of this app; "" when it can't be read.
	 */
	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * The terminal's MAC as the platform knows it: the one it assigned at login, "" before that.
	 */
	public static String getMacAddress(Context context)
	{
		if(ConstantUtil.MAC.equals(""))
		{
			ConstantUtil.MAC = SharedPreferencesUtil.getString(context, "MAC_ADDRESS", "");
		}
		return ConstantUtil.MAC;
	}

	public static void setMacAddress(Context context, String sMac)
	{
		ConstantUtil.MAC = sMac;
		SharedPreferencesUtil.putString(context, "MAC_ADDRESS", sMac);
	}

	/**
	 * The phone's IMEI; "" when the phone has none or gives it to no app.
	 */
	public static String getPhoneIMEI(Context context)
	{
		try
		{
			String sImei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return sImei == null ? "" : sImei;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
