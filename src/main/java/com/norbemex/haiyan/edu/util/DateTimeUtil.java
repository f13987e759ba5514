package com.norbemex.haiyan.edu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times are "yyyy-MM-dd HH:mm:ss", dates "yyyy-MM-dd" and ms times "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class DateTimeUtil
{
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String MS_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public static String getNowTime()
	{
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	public static String getNowDate()
	{
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static String getNowMsTime()
	{
		return new SimpleDateFormat(MS_TIME_FORMAT).format(new Date());
	}

	/**
	 * The time the given number of seconds after sTime; "" when sTime is not a time.
	 */
	public static String addSeconds(String sTime, long lSeconds)
	{
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
			return format.format(new Date(format.parse(sTime).getTime() + lSeconds * 1000));
		}
		catch(ParseException e)
		{
			return "";
		}
	}

	/**
	 * True while sTimeOne is later than sTimeTwo; false when either is not a time.
	 */
	public static boolean compareTime(String sTimeOne, String sTimeTwo)
	{
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
			return format.parse(sTimeOne).after(format.parse(sTimeTwo));
		}
		catch(ParseException e)
		{
			return false;
		}
	}

	/**
	 * Whole calendar days from the date of sBeginTime to the date of sEndTime; only the leading
	 * "yyyy-MM-dd" of each is read.
	 */
	public static int getDays(String sBeginTime, String sEndTime)
	{
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			long lBegin = format.parse(sBeginTime.substring(0, 10)).getTime();
			long lEnd = format.parse(sEndTime.substring(0, 10)).getTime();
			return (int) Math.round((lEnd - lBegin) / (24 * 3600 * 1000.0));
		}
		catch(ParseException e)
		{
			return -1;
		}
	}

	/**
	 * Milliseconds from sBeginMsTime to sEndMsTime, both ms times.
	 */
	public static Long getMilliSeconds(String sBeginMsTime, String sEndMsTime)
	{
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(MS_TIME_FORMAT);
			return format.parse(sEndMsTime).getTime() - format.parse(sBeginMsTime).getTime();
		}
		catch(ParseException e)
		{
			return 0L;
		}
	}
}
