/*
 * Static helpers used across the app. They log under one fixed tag, round a double to two decimals
 * and print it without trailing zeros, and load an image into a view cropped to a circle through
 * Glide. They also show toasts through a single reused Toast, built with the application context.
 */
package com.norbemex.haiyan.edu.tools;

import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norbemex.haiyan.edu.main.NorbemexApplication;
import com.norbemex.haiyan.edu.widget.GlideCircleTransform;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class Tools
{
	/**
	 * Created with the application context on the first showToast call. Later calls only change
	 * its text and duration.
	 */
	private static Toast toast;

	public static void printLog(String msg)
	{
		Log.i("MyDebug",msg);
	
	}

	public static String DoubleDel0(String d)
	{
		return DoubleDel0(Double.valueOf(d));	
	}

	public static String DoubleDel0(double d)
	{
		NumberFormat nf=NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		// Rounds to two places first. The default-locale format then drops trailing zeros, so 3.10
		// prints as "3.1", and without grouping 1234.567 prints as "1234.57".
		return nf.format(DoubleTwo(d));
		
	}

	public static void loadImage(String url,ImageView iv)
	{

		Glide.with(NorbemexApplication.getContext()).load(url).transform(new GlideCircleTransform(NorbemexApplication.getContext())).into(iv);

	}


	public static void showToastShort(String msg)
	{
		showToast(msg, Toast.LENGTH_SHORT);
	}
	public static void showToast(String msg, int time)
	{
		//保证toast只会出现一条
		if(toast == null){
			toast = Toast.makeText(NorbemexApplication.getContext(), msg,time);
		}else{
			toast.setText(msg);
			toast.setDuration(time);
		}
		toast.show();
	}

	/**
	 * BigDecimal(double) takes the exact binary value, so 2.675, stored slightly below that,
	 * rounds half-up to 2.67 rather than 2.68.
	 */
	public static double DoubleTwo(double d)
	{
		return new BigDecimal(d).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
