/*
 * On startup this Application stores its context in a static field and resets the resource
 * configuration to defaults. It then installs a process-wide handler for uncaught exceptions that
 * logs and saves each crash's stack trace before passing the crash on to whatever handler was
 * installed before. It also creates an empty service-URL map that the rest of the app reaches
 * through getServiceUrl.
 */
package com.norbemex.haiyan.edu.main;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.norbemex.haiyan.edu.util.NorbemexFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

public class NorbemexApplication extends Application {
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	private NorbemexUncaughtExceptionHandler handler;
	private HashMap<String, String> hmServiceUrl;
	private static Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		// Until this line runs, getContext() returns null.
		context = getApplicationContext();

		// 重置为默认配置（如字体缩放）
		try {
			// A failure here is swallowed so that startup continues with the current
			// configuration.
			Resources res = getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
		}

		// 重写捕获全局异常
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		handler = new NorbemexUncaughtExceptionHandler();
		// The previous default handler is saved on the line above, before it is replaced, because
		// the new handler hands every crash on to it.
		Thread.setDefaultUncaughtExceptionHandler(handler);

		// The map starts empty, and getServiceUrl returns this same instance, so callers fill it
		// in place.
		hmServiceUrl = new HashMap<String, String>();
	}

	public HashMap<String, String> getServiceUrl() {
		return hmServiceUrl;
	}
	
	/**
	 * Inner class, so it can reach the enclosing Application and its saved defaultHandler.
	 */
	private class NorbemexUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

		public NorbemexUncaughtExceptionHandler() {
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				ByteArrayOutputStream baos =new ByteArrayOutputStream();
		        PrintStream ps = new PrintStream(baos);
		        // The stack trace is printed into memory, not to a console, so it can be turned
		        // into one string.
		        ex.printStackTrace(ps);
		        
		        byte[] data= baos.toByteArray();
		        // new String(byte[]) decodes with the platform's default charset.
		        String sLog = "程序出错：" + new String(data);
	            Log.e("App", sLog);

	            // Any exception from logging or file writing is swallowed below, so the hand-off
	            // on the last line still happens.
	            NorbemexFileUtil.writeAppException(NorbemexApplication.this, sLog);

		        ps.close();
		        baos.close();
			} catch (Exception e) {
			}

			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public static Context getContext() {
		return context;
	}
}
