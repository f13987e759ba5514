/*
 * Reads and writes single string, boolean and int values in private SharedPreferences files. Each
 * type has a short form that uses the file named by ConstantUtil.getSharedPreferencesName and
 * delegates to a form taking the file title explicitly. Each write opens an editor, puts one key
 * and commits.
 */
package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	public static void putString(Context context, String key,
			String value) {
		SharedPreferencesUtil.putString(context, ConstantUtil
				.getSharedPreferencesName(context), key, value);
	}

	public static void putString(Context context, String title,
			String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(title,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the calling thread, so the value is stored by the
		// time the method returns.
		editor.commit();
	}

	public static String getString(Context context,
			String key, String defaultValue) {
		return SharedPreferencesUtil.getString(context, ConstantUtil
				.getSharedPreferencesName(context), key, defaultValue);
	}

	public static String getString(Context context, String title,
			String key, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(title,
				context.MODE_PRIVATE);
		// Returns defaultValue when the key is absent. A key stored with another type makes
		// getString throw ClassCastException.
		return pref.getString(key, defaultValue);
	}

	public static void putBoolean(Context context, String key,
			boolean value) {
		putBoolean(context, ConstantUtil.getSharedPreferencesName(context),
				key, value);
	}

	public static void putBoolean(Context context, String title,
			String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(title,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context,
			String key, boolean defaultValue) {
		return SharedPreferencesUtil.getBoolean(context, ConstantUtil
				.getSharedPreferencesName(context), key, defaultValue);
	}

	public static boolean getBoolean(Context context,
			String title, String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(title,
				context.MODE_PRIVATE);
		// Reads back what putBoolean stored under the same title and key, or defaultValue if
		// nothing was stored.
		return pref.getBoolean(key, defaultValue);
	}

	public static int getInt(Context context, String key,
			int defaultValue) {
		return SharedPreferencesUtil.getInt(context, ConstantUtil
				.getSharedPreferencesName(context), key, defaultValue);
	}

	public static int getInt(Context context, String title,
			String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(title,
				context.MODE_PRIVATE);
		// A key stored as a non-int type makes getInt throw ClassCastException instead of
		// returning the default.
		return pref.getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key,
			int value) {
		putInt(context, ConstantUtil.getSharedPreferencesName(context), key,
				value);
	}

	public static void putInt(Context context, String title,
			String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(title,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
