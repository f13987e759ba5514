/*
 * Holds app-wide settings such as timing intervals, cache limits and broadcast action strings, and
 * builds the preference file name and storage directories on first request, caching each in a
 * static field that stays empty until then. Each directory sits under the external storage root at
 * /Android/data/ followed by the package name, so a package "a.b" gets its log directory at
 * root/Android/data/a.b/log/. Only the chat and video getters also create their directory when it
 * is missing; callers of the other getters must create it themselves.
 */
package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.os.Environment;

public class ConstantUtil
{
	//本机Mac地址
	public static String MAC = "";
	/**
	 * Not final, so it can be replaced at runtime.
	 */
	public static String DNS_SERVICE_URL = "http://203.0.113.10/haiyandns/service/dns_service/dns_service.aspx";
	//微信分享成功标志
	public static boolean WEIXIN_SHARE_SUCC = false;
	//验证码发送间隔时间90s
	public static int VNCODE_SEND_INTERVAL_TIME = 90;
	
	//Launcher页面保持时长，即启动应用程序时，应用程序的启动页停留的时间，单位为毫秒
	public static final int LAUNCHER_STAY_TIME = 2 * 1000;
	//检查版本间隔时间
	public static final int CHECK_VERSION_INTERVAL_TIME = 24 * 60 * 60; // seconds
	//在退出程序时，当再次按两次返回键，时间超过此间隔将认为是一次新的操作，需要两次退出，单位为毫秒
	public static final int BACK_PRESSED_INTERVAL_TIME = 1500;
	//获取位置信息间隔时间，单位为毫秒
	public static final int GET_LOCATION_INTERVAL_TIME = 10 * 60 * 1000;
	//位置信息更新最小时间，单位为毫秒
	public static final long GET_LOCATION_MIN_TIME = 3000l;
	//位置信息最小位移距离，单位为米
	public static final float GET_LOCATION_MIN_DISTANCE = 3f;

	//应用程序前台获取位置信息的时间，单位为毫秒
	public static final int GET_LOCATION_UI_TIME = 3 * 1000;
	//后台服务获取位置信息时间，单位为毫秒
	public static final int GET_LOCATION_SERVICE_TIME = 60 * 1000;
	//任务触发间隔时长，单位为秒
	public static final int QPUSH_TASK_INTERVAL_TIME = 6 * 60 * 60;
	//任务最大偏移时长，单位为分钟
	public static final int QPUSH_OFFSET_MAX_TIME = 30; // mins
	//任务最小偏移时长，单位为分钟
	public static final int QPUSH_OFFSET_MIN_TIME = 10; // mins
	//分享内容有效期
	public static final int APP_SHARE_CONTENT_VALID_TIME = 7 * 24 * 60 * 60;

	//SharedPreferences名称
	private static String SHARED_PREFERENCES_NAME = "";
	
	//应用程序异常时的日志保存路径
	private static String APP_EXCEPTION_LOG_PATH = "";
	//最新版APK的缓存路径
	private static String NEW_APPLICATION_DOWNLOAD_PATH = "";
	//APP应用下载路径
	private static String APP_DOWNLOAD_PATH = "";

	/**********************************************存储目录*******************************************/
	//UI显示csv文件的缓存路径
	private static String UI_SHOW_CSV_CACHE_PATH = "";
	//图片缓存路径
	private static String IMAGE_CACHE_PATH = "";
	//头像压缩保存路径
	private static String IMAGE_TEMP_SAVE_PATH = "";
	//头像保存路径
	private static String HEAD_SAVE_PATH = "";
	//聊天文件缓存路径
	private static String CHAT_CACHE_PATH = "";
	//聊天图片缓存路径
	private static String CHAT_IMAGE_CACHE_PATH = "";
	//聊天语音缓存路径
	private static String CHAT_RECORD_CACHE_PATH = "";
    //视频缓存路径
	private static String VIDEO_CACHE_PATH = "";
	
	/** 请求的图片的宽度*/
	public static final int SUBJECT_IMAGE_MAX_WIDTH = 360;
	/** 请求的图片的高度*/
	public static final int SUBJECT_IMAGE_MAX_HEIGHT = 600;
	/** 文件的缓存数量 */
	public static final int FILE_CACHE_COUNT = 1 * 1000 ; // 1000 file
	/** 文件的缓存时间 */
	public static final int FILE_CACHE_TIME = (30 * 24 * 3600 )  ;  // 2592000s / 1mon
	/** 图片的缓存最大数量 */
	public static final int IMAGE_CACHE_COUNT = 300 ; // 300 file
	/** 图片的缓存时间 */
	public static final int IMAGE_CACHE_TIME = (14 * 24 * 3600 ) ;   // 1209600s / 2week
	/** 视频的缓存最大数量 */
	public static final int VIDEO_CACHE_COUNT = 400 ; // 400 file
	/** 视频的缓存时间 */
	public static final int VIDEO_CACHE_TIME = (15 * 24 * 3600 ) ;   // 1296000s / 15days

	/**********************************************自定义广播接收器filter内容*******************************************/
	//通用命令广播
	public static final String COMMON_COMMAND_BROADCAST_ACTION = "common_command_broadcast_action";
	/**
	 * Unlike the action name above, these three are not final and start empty, so their contents
	 * are whatever code last assigned.
	 */
	public static String COMMON_COMMAND_COMMAND = "";					// 广播命令类型
	public static String COMMON_COMMAND_ACTION = "";					// 广播关联的Action
	public static String COMMON_COMMAND_PARAMETER = "";					// 广播附带的参数
	//APP应用安装状态变更相关广播
	public static final String APP_STATUS_ACTIVIE_ACTION = "app_status_activie_action";
	/**
	 * Action strings must match a receiver's IntentFilter exactly for a broadcast to reach it.
	 */
	public static final String APP_STATUS_DOWNLOAD_ACTION = "app_status_download_action";
	//APP应用下载进度变更广播
	public static final String APP_DOWNLOAD_PROGRESS = "app_download_progress";
	//APP应用下载失败时的广播
	public static final String APP_DOWNLOAD_FAIL = "app_download_fail";
	//APP应用下载成功时的广播
	public static final String APP_DOWNLOAD_SUCC = "app_download_succ";
	//短信分享相关广播
	public static final String SEND_SHARE_SMS_ACTION = "send_share_sms_action";
	public static final  String SEND_SHARE_SMS_DELIVERY_ACTION = "send_share_sms_delivery_action";

	//获取SharedPreferences名称
	public static String getSharedPreferencesName(Context context)
	{
		// Computed once from the package name, e.g. "a.b" gives "a.b_setting"; later calls return
		// the cached value whatever context they pass.
		if(SHARED_PREFERENCES_NAME.equals(""))
		{
			SHARED_PREFERENCES_NAME = DeviceUtil.getPackageName(context) + "_setting";
		}
		return SHARED_PREFERENCES_NAME;
	}
	
	//获取应用程序异常时的日志保存路径
	public static String getAppExceptionLogPath(Context context)
	{
		if(APP_EXCEPTION_LOG_PATH.equals(""))
		{
			// The trailing slash lets callers append a file name directly.
			APP_EXCEPTION_LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/log/";
		}
		return APP_EXCEPTION_LOG_PATH;
	}
	
	//获取最新版APK的缓存路径
	public static String getNewApplicationDownloadPath(Context context)
	{
		if(NEW_APPLICATION_DOWNLOAD_PATH.equals(""))
		{
			// Parent of the app download directory below, so both share one download folder.
			NEW_APPLICATION_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/download/";
		}
		return NEW_APPLICATION_DOWNLOAD_PATH;
	}
	
	//获取APP应用下载路径
	public static String getAppDownloadPath(Context context)
	{
		if(APP_DOWNLOAD_PATH.equals(""))
		{
			// Nested under the new-APK download directory, giving .../download/app/.
			APP_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/download/app/";
		}
		return APP_DOWNLOAD_PATH;
	}
	
	//获取UI显示csv文件的缓存路径
	public static String getUiShowCsvCachePath(Context context)
	{
		if(UI_SHOW_CSV_CACHE_PATH.equals(""))
		{
			// The csv and image caches both sit under the shared caches folder, next to the chat
			// cache.
			UI_SHOW_CSV_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/caches/csv/";
		}
		return UI_SHOW_CSV_CACHE_PATH;
	}
	
	//图片缓存路径
	public static String getImageCachePath(Context context)
	{
		if(IMAGE_CACHE_PATH.equals(""))
		{
			IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/caches/image/";
		}
		return IMAGE_CACHE_PATH;
	}
	
	//头像压缩保存路径
						
	public static String getImageTempSavePath(Context context){
		if(IMAGE_TEMP_SAVE_PATH.equals("")){
			// The temp and head directories sit directly under the package folder, not under
			// caches.
			IMAGE_TEMP_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/temp/";
		}
		
		return IMAGE_TEMP_SAVE_PATH;
		
	}

	//头像保存路径
	public static String getHeadSavePath(Context context){
		if(HEAD_SAVE_PATH.equals("")){
			HEAD_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/head/";
		}
		
		return HEAD_SAVE_PATH;
	}
	
	//聊天文件缓存路径
	public static String getChatCachePath(Context context)
	{
		if(CHAT_CACHE_PATH.equals(""))
		{
			CHAT_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/caches/chat/";
			// Unlike the getters above, this one creates the directory, but only on the first
			// call; if it is deleted later it is not recreated.
			if(!NorbemexFileUtil.fileIsExists(CHAT_CACHE_PATH))
			{
				NorbemexFileUtil.createDir(CHAT_CACHE_PATH, false);
			}
		}
		return CHAT_CACHE_PATH;
	}
	
	//聊天图片缓存路径
	public static String getChatImageCachePath(Context context)
	{
		if(CHAT_IMAGE_CACHE_PATH.equals(""))
		{
			// Goes through getChatCachePath so the parent chat directory exists before this child,
			// e.g. .../caches/chat/image/.
			CHAT_IMAGE_CACHE_PATH = getChatCachePath(context) + "image/";
			if(!NorbemexFileUtil.fileIsExists(CHAT_IMAGE_CACHE_PATH))
			{
				NorbemexFileUtil.createDir(CHAT_IMAGE_CACHE_PATH, false);
			}
		}
		return CHAT_IMAGE_CACHE_PATH;
	}
	
	//聊天语音缓存路径
	public static String getChatRecordCachePath(Context context)
	{
		if(CHAT_RECORD_CACHE_PATH.equals(""))
		{
			// Same pattern as the image path, giving .../caches/chat/record/.
			CHAT_RECORD_CACHE_PATH = getChatCachePath(context) + "record/";
			if(!NorbemexFileUtil.fileIsExists(CHAT_RECORD_CACHE_PATH))
			{
				NorbemexFileUtil.createDir(CHAT_RECORD_CACHE_PATH, false);
			}
		}
		return CHAT_RECORD_CACHE_PATH;
	}
	
	//视频缓存路径
	public static String getVideoCachePath(Context context)
	{
		if( VIDEO_CACHE_PATH.equals("")){
			// Video files go to their own folder under the package directory, outside caches.
			VIDEO_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() +
					 "/Android/data/" + DeviceUtil.getPackageName(context) +  "/train/sks/";
			if(!NorbemexFileUtil.fileIsExists(VIDEO_CACHE_PATH)){
				NorbemexFileUtil.createDir(VIDEO_CACHE_PATH, false);
			}
		}
		return VIDEO_CACHE_PATH;
	}
}
