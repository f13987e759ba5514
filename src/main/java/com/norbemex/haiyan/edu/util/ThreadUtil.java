package com.norbemex.haiyan.edu.util;

public class ThreadUtil
{
	/**
	 * Sleeps the calling thread; an interrupt ends the sleep early.
	 */
	public static void sleep(long lMilliSeconds)
	{
		try
		{
			Thread.sleep(lMilliSeconds);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
