/*
 * Keeps an app-local SQLite store with five tables: UI-show request results, image, file and video
 * caches, and a per-account bookshelf. Each cache row pairs a key with file paths on disk, and the
 * delete methods remove the row as well as the files it names. A request result goes through two
 * stages: addRequestTemp writes a "temp" row, and cacheRequestTemp later turns it into a "cache"
 * row with an expiry. Most request lookups see only "cache" rows. Expiry is a cache_time string
 * built with DateTimeUtil.addSeconds, and a row counts as expired when
 * DateTimeUtil.compareTime(cache_time, now) returns false. Callers share one helper through
 * getInstance, and each method opens the database through getReadableDatabase or
 * getWritableDatabase when it runs.
 */
package com.norbemex.haiyan.edu.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norbemex.haiyan.edu.info.DnBookResultInfo3;
import com.norbemex.haiyan.edu.info.TextBookInfo;
import com.norbemex.haiyan.edu.request.UIShowRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class SQLiteDBUtil extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade. onUpgrade rebuilds every table,
	 * so all cache rows and bookshelf entries are lost.
	 */
	private static final int VERSION = 4;
	private static final String TB_REQUEST_CACHE = "request_cache_table";
	private static final String TB_IMAGE_CACHE = "image_cache_table";
	private static final String TB_FILE_CACHE = "file_cache_table";
	private static final String TB_VIDEO_CACHE = "video_cache_table";
	private static final String TB_USER_BOOKSELF = "user_bookself_table";
	/**
	 * Stays empty until the first getInstance call fills it. The private constructor passes it to
	 * SQLiteOpenHelper, so it must be set before the helper is built.
	 */
	private static String DB_NAME = "";
	
	private static SQLiteDBUtil instance = null;
	
	/**
	 * The database name is the package name plus "_db", so package "a.b" gives "a.b_db". The
	 * helper and its Context are created only on the first call, and later calls return the same
	 * object whatever context they pass.
	 */
	public static SQLiteDBUtil getInstance(Context context)
	{
		if(DB_NAME.equals(""))
			DB_NAME = DeviceUtil.getPackageName(context) + "_db";
		if(instance == null)
		{
			instance = new SQLiteDBUtil(context);
		}
		return instance;
	}

	private SQLiteDBUtil(Context context) {
		super(context, DB_NAME,null,VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping every table first lets onCreate also serve as the upgrade path, which always
		// starts from empty tables.
		String sSQL="";
		sSQL = "drop table if exists " + TB_REQUEST_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_IMAGE_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_FILE_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_VIDEO_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_USER_BOOKSELF;
		db.execSQL(sSQL);
		StringBuilder sbSQL = new StringBuilder();
		// Request rows are keyed by request_uid. Lookups find them by the command/action/parameter
		// triple together with cache_type, which this class sets only to "temp" or "cache".
		// create_time and cache_time hold 19-character time strings, and cache_duration holds
		// seconds.
		sbSQL.append("create table " + TB_REQUEST_CACHE + " (request_uid varchar(36) primary key,");
		sbSQL.append("request_cmd varchar(32),");
		sbSQL.append("request_action varchar(64),");
		sbSQL.append("request_parameter varchar(255),");
		sbSQL.append("general_name varchar(64),");
		sbSQL.append("general_path varchar(255),");
		sbSQL.append("template_attr_name varchar(64),");
		sbSQL.append("template_attr_path varchar(255),");
		sbSQL.append("template_data_name varchar(64),");
		sbSQL.append("template_data_path varchar(255),");
		sbSQL.append("create_time varchar(19),");
		sbSQL.append("cache_duration integer,");
		sbSQL.append("cache_time varchar(19),");
		sbSQL.append("cache_type varchar(16));");
		db.execSQL(sbSQL.toString());
		
		StringBuilder sbImageSQL = new StringBuilder();
		// The image and file tables are keyed by URL, so each holds at most one row per URL, and
		// their add methods delete any earlier row first.
		sbImageSQL.append("create table " + TB_IMAGE_CACHE + " (cache_url varchar(255) primary key,");
		sbImageSQL.append("cache_path varchar(255),");
		sbImageSQL.append("cache_time varchar(19));");
		db.execSQL(sbImageSQL.toString());
		
		StringBuilder sbFileSQL = new StringBuilder();
		sbFileSQL.append("create table " + TB_FILE_CACHE + " (cache_url varchar(255) primary key,");
		sbFileSQL.append("cache_path varchar(255),");
		sbFileSQL.append("cache_time varchar(19));");
		db.execSQL(sbFileSQL.toString());
		
		StringBuilder sbVideoSQL = new StringBuilder();
		// The video table is keyed by a random uid, so one URL can own many rows. Its segments are
		// ordered by cache_seq.
		sbVideoSQL.append("create table " + TB_VIDEO_CACHE + " (cache_uid varchar(36) primary key,");
		sbVideoSQL.append("cache_url varchar(255),");
		sbVideoSQL.append("cache_path varchar(255),");
		sbVideoSQL.append("cache_seq integer,");
		sbVideoSQL.append("cache_time varchar(19));");
		db.execSQL(sbVideoSQL.toString());
		
		StringBuilder sbBookSQL = new StringBuilder();
		// No constraint keeps an account/textbook pair unique; addBookShelfInfo keeps one row per
		// pair by deleting before it inserts.
		sbBookSQL.append("create table " + TB_USER_BOOKSELF + " (book_uid varchar(36) primary key,");
		sbBookSQL.append("user_account varchar(36),");
		sbBookSQL.append("textbook_uid varchar(36),");
		sbBookSQL.append("img_url varchar(255),");
		sbBookSQL.append("book_name varchar(32),");
		sbBookSQL.append("book_grade varchar(16),");
		sbBookSQL.append("book_half_grade varchar(16),");
		sbBookSQL.append("course_id varchar(32),");
		sbBookSQL.append("course_name varchar(32),");
		sbBookSQL.append("cache_time varchar(19));");
		db.execSQL(sbBookSQL.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored; every upgrade is a full drop and recreate.
		onCreate(db);
	}
	
	/*==========have request temp begin==========*/
	public void addRequestTemp(String uid,UIShowRequest request,String generalPath,
			String templateAttrPath,String templateDataPath,String time,int duration)
	{
		// Writes a "temp" row under the caller's uid. Because request_uid is the primary key, a
		// repeated uid makes insert fail and return -1 instead of adding a second row.
		ContentValues value = new ContentValues();
		value.put("request_uid", uid);
		value.put("request_cmd", request.getCommand());
		value.put("request_action", request.getAction());
		value.put("request_parameter", request.getParameter());
		value.put("general_name", NorbemexFileUtil.getFileName(generalPath));
		value.put("general_path", generalPath);
		value.put("template_attr_name", NorbemexFileUtil.getFileName(templateAttrPath));
		value.put("template_attr_path", templateAttrPath);
		String sTemplateDataName = "";
		// templateDataPath may hold several paths joined by '|'. Each part goes through
		// getFileName and the results are joined with '|' in the same order, so the i-th name
		// lines up with the i-th path in template_data_path.
		int nCount = templateDataPath.split("\\|").length;
		for(int i = 0;i < nCount;i++)
		{
			sTemplateDataName += NorbemexFileUtil.getFileName(templateDataPath.split("\\|")[i]);
			if(i < nCount - 1)
			{
				sTemplateDataName += "|";
			}
		}
		value.put("template_data_name", sTemplateDataName);
		value.put("template_data_path", templateDataPath);
		value.put("create_time", time);
		value.put("cache_duration", duration);
		// The expiry is time plus duration seconds. No method shown here checks expiry on "temp"
		// rows, and cacheRequestTemp recomputes this value from create_time when it promotes the
		// row.
		value.put("cache_time", DateTimeUtil.addSeconds(time, duration));
		value.put("cache_type", "temp");
		this.getWritableDatabase().insert(TB_REQUEST_CACHE, null, value);
	}
	
	/**
	 * Looks only at "cache" rows that match all three request fields. Only the first match is
	 * passed to delRequestCache(String), which removes both the row and its files.
	 */
	public void delRequestCache(UIShowRequest request)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"request_uid"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
	    if(cursor.moveToNext())
		{
			String sRequestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
			delRequestCache(sRequestUid);
		}
		cursor.close();
	}
	
	/**
	 * Leaves the parameter out of the match, so any cached row with the same command and action
	 * qualifies. Only the first row the cursor returns is deleted.
	 */
	public void delUiShowRequestCacheByAction(UIShowRequest request)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"request_uid"}, 
				"request_cmd=? and request_action=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),"cache"}, null, null, null);
	    if(cursor.moveToNext())
		{
			String sRequestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
			delRequestCache(sRequestUid);
		}
		cursor.close();
	}
	
	/**
	 * Deletes the row first, then the general, template-attribute and every template-data file,
	 * using paths read from the cursor. If no row has the uid, nothing happens. File.delete
	 * returns false rather than throwing when a file is missing.
	 */
	public void delRequestCache(String uid)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, 
				new String[]{"general_path","template_attr_path","template_data_path",
				"request_uid"}, 
				"request_uid=?", new String[]{uid}, null, null, null);
	    if(cursor.moveToNext())
		{
	    	this.getWritableDatabase().delete(TB_REQUEST_CACHE, "request_uid=?", new String[]{uid});
	    	
	    	String sGeneralPath = cursor.getString(cursor.getColumnIndex("general_path"));
	    	File generalFile = new File(sGeneralPath);
	    	generalFile.delete();
	    	
	    	String sTemplateAttrPath = cursor.getString(cursor.getColumnIndex("template_attr_path"));
	    	File templateAttrFile = new File(sTemplateAttrPath);
	    	templateAttrFile.delete();
	    	
	    	String sTemplateDataPath = cursor.getString(cursor.getColumnIndex("template_data_path"));
	    	// template_data_path holds one or more paths joined by '|'; each file goes.
	    	for(String sPath : sTemplateDataPath.split("\\|"))
	    		new File(sPath).delete();
		}
		cursor.close();
	}
	
	/**
	 * Scans every "cache" row and handles each expired one the same way as
	 * delRequestCache(String): row first, then files. It works on the rows it has already read
	 * instead of querying again by uid.
	 */
	public void delExpiredRequestCache()
	{
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, 
				new String[]{"general_path","template_attr_path","template_data_path",
				"request_uid","cache_time"}, 
				"cache_type=?", new String[]{"cache"}, null, null, null);
		while(cursor.moveToNext())
		{
			String sCacheTime = cursor.getString(cursor.getColumnIndex("cache_time"));
			if(!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime()))
			{
				String sRequestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
		    	this.getWritableDatabase().delete(TB_REQUEST_CACHE, "request_uid=?", new String[]{sRequestUid});
		    	
		    	String sGeneralPath = cursor.getString(cursor.getColumnIndex("general_path"));
		    	File generalFile = new File(sGeneralPath);
		    	generalFile.delete();
		    	
		    	String sTemplateAttrPath = cursor.getString(cursor.getColumnIndex("template_attr_path"));
		    	File templateAttrFile = new File(sTemplateAttrPath);
		    	templateAttrFile.delete();
		    	
		    	String sTemplateDataPath = cursor.getString(cursor.getColumnIndex("template_data_path"));
		    	for(String sPath : sTemplateDataPath.split("\\|"))
		    		new File(sPath).delete();
			}
		}
		cursor.close();
	}
	
	/**
	 * Removes every "temp" row and its files whatever its times are. Any request that was never
	 * promoted by cacheRequestTemp is cleared here.
	 */
	public void delTempRequestCache()
	{
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, 
				new String[]{"general_path","template_attr_path","template_data_path",
				"request_uid"}, 
				"cache_type=?", new String[]{"temp"}, null, null, null);
		
		while(cursor.moveToNext())
		{
			String sRequestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
	    	this.getWritableDatabase().delete(TB_REQUEST_CACHE, "request_uid=?", new String[]{sRequestUid});
	    	
	    	String sGeneralPath = cursor.getString(cursor.getColumnIndex("general_path"));
	    	File generalFile = new File(sGeneralPath);
	    	generalFile.delete();
	    	
	    	String sTemplateAttrPath = cursor.getString(cursor.getColumnIndex("template_attr_path"));
	    	File templateAttrFile = new File(sTemplateAttrPath);
	    	templateAttrFile.delete();
	    	
	    	String sTemplateDataPath = cursor.getString(cursor.getColumnIndex("template_data_path"));
	    	for(String sPath : sTemplateDataPath.split("\\|"))
	    		new File(sPath).delete();
		}
		cursor.close();
	}
	
	/**
	 * Clears rows of both types with one SQL delete, then deletes the UI-show cache directory. The
	 * return value is only the directory deletion's result.
	 */
	public boolean delAllRequestCache(Context context)
	{
		String sSQL = "delete from " + TB_REQUEST_CACHE + ";";
		this.getWritableDatabase().execSQL(sSQL);
		return NorbemexFileUtil.delDirectory(ConstantUtil.getUiShowCsvCachePath(context));
	}
	
	/**
	 * Defaults to deleting an expired entry and reporting it as not cached.
	 */
	public boolean requestAlreadyCache(UIShowRequest request)
	{
		return requestAlreadyCache(request, true, true);
	}
	
	/**
	 * Traced outcomes: no matching "cache" row gives false, and a fresh row gives true. For an
	 * expired row, delExpired deletes it and its files. The result is true only when judgeExpired
	 * is false, so (true, false) deletes the entry and still returns true.
	 */
	public boolean requestAlreadyCache(UIShowRequest request, boolean delExpired, boolean judgeExpired)
	{
		boolean bAlreadyCache = false;
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"request_uid","cache_time"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			String sCacheTime = cursor.getString(cursor.getColumnIndex("cache_time"));
			if(!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime()))
			{
				if(delExpired)
				{
					String sRequestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
					delRequestCache(sRequestUid);
				}
				if(!judgeExpired)
				{
					bAlreadyCache = true;
				}
			}
			else
				bAlreadyCache = true;
		}
		cursor.close();
		return bAlreadyCache;
	}
	
	/**
	 * This getter and the five after it read one column from the first "cache" row matching the
	 * request. They return "" when there is none, so a caller cannot tell a missing row from a
	 * stored empty value.
	 */
	public String getGeneralPath(UIShowRequest request)
	{
		String sPath = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"general_path"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			sPath = cursor.getString(cursor.getColumnIndex("general_path"));
		}
		cursor.close();
		return sPath;
	}
	
	public String getGeneralName(UIShowRequest request)
	{
		String sName = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"general_name"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			sName = cursor.getString(cursor.getColumnIndex("general_name"));
		}
		cursor.close();
		return sName;
	}
	
	public String getTemplateAttrName(UIShowRequest request)
	{
		String sName = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"template_attr_name"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			sName = cursor.getString(cursor.getColumnIndex("template_attr_name"));
		}
		cursor.close();
		return sName;
	}
	
	public String getTemplateAttrPath(UIShowRequest request)
	{
		String sPath = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"template_attr_path"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			sPath = cursor.getString(cursor.getColumnIndex("template_attr_path"));
		}
		cursor.close();
		return sPath;
	}
	
	/**
	 * The stored value is the '|'-joined list of file names built in addRequestTemp, not a single
	 * name.
	 */
	public String getTemplateDataName(UIShowRequest request)
	{
		String sName = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"template_data_name"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			sName = cursor.getString(cursor.getColumnIndex("template_data_name"));
		}
		cursor.close();
		return sName;
	}
	
	public String getRequestCreateTime(UIShowRequest request)
	{
		String sCreateTime = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"create_time"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"cache"}, null, null, null);
		if(cursor.moveToNext())
		{
			sCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
		}
		cursor.close();
		return sCreateTime;
	}
	
	/**
	 * Unlike the other getters, this one does not filter on cache_type, so it can return the paths
	 * of a "temp" row as well as a "cache" row. It returns "" when nothing matches.
	 */
	public String getTemplateDataPath(UIShowRequest request)
	{
		String sPath = "";
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"template_data_path"}, 
				"request_cmd=? and request_action=? and request_parameter=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter()}, null, null, null);
		if(cursor.moveToNext())
		{
			sPath = cursor.getString(cursor.getColumnIndex("template_data_path"));
		}
		cursor.close();
		return sPath;
	}
	
	/**
	 * Promotes the first "temp" row for the request. Its expiry is counted from that row's
	 * create_time, not from now. With duration 3600, a row created 20 minutes ago gets an expiry
	 * that falls 40 minutes from now.
	 */
	public void cacheRequestTemp(UIShowRequest request,int duration)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_REQUEST_CACHE, new String[]{"request_uid","create_time"}, 
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?", 
				new String[]{request.getCommand(),request.getAction(),request.getParameter(),"temp"}, null, null, null);
		if(cursor.moveToNext())
		{
			String sRequestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
			String sCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
			
			ContentValues value = new ContentValues();
			value.put("cache_duration", duration);
			value.put("cache_time", DateTimeUtil.addSeconds(sCreateTime, duration));
			value.put("cache_type", "cache");
			// This removes the earlier "cache" row for the same request, along with its files,
			// while the promoted row is still "temp". If the update ran first, the row being
			// promoted would match this delete and be removed.
			delRequestCache(request);
			this.getWritableDatabase().update(TB_REQUEST_CACHE, value, "request_uid=?", new String[]{sRequestUid});
		}
		cursor.close();
	}
	/*==========have request temp end============*/
	
	public void addImageCache(String url,String path,String time)
	{
		// cache_url is the primary key, so the old row must go before the insert. This also
		// deletes the old file, so if the new path equals the old one, the file must be written
		// after this call.
		delImageCache(url);
		
		ContentValues value = new ContentValues();
		value.put("cache_url", url);
		value.put("cache_path", path);
		// With no time given, the expiry is now plus 1209600 seconds, which is 14 days. Otherwise
		// the caller's string is stored as the expiry unchanged.
		value.put("cache_time", (time == null || time.equals("")) ? DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), 1209600L) : time);
		this.getWritableDatabase().insert(TB_IMAGE_CACHE, null, value);
	}
	
	/**
	 * Returns the stored path without checking the expiry or whether the file exists, and returns
	 * "" when the URL is unknown.
	 */
	public String getImageCachePath(String url)
	{
		String sCachePath = "";
		Cursor cursor = this.getReadableDatabase().query(TB_IMAGE_CACHE, new String[]{"cache_path","cache_time"}, 
				"cache_url=?", new String[]{url}, null, null, null);
		if(cursor.moveToNext())
		{
			sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
		}
		cursor.close();
		return sCachePath;
	}
	
	/**
	 * The row is removed before the file. Any exception from the file step is swallowed, so the
	 * row stays removed even if the file cannot be deleted.
	 */
	public void delImageCache(String url)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_IMAGE_CACHE, new String[]{"cache_path"}, 
				"cache_url=?", new String[]{url}, null, null, null);
		if(cursor.moveToNext())
		{
			this.getWritableDatabase().delete(TB_IMAGE_CACHE, "cache_url=?", new String[]{url});
			try
			{
				String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
			catch(Exception e)
			{
				
			}
		}
		cursor.close();
	}
	
	/**
	 * Drops a row either when it has expired or when its file no longer exists. Every row is
	 * visited; the ascending cache_time order only sets the order of visits.
	 */
	public void delExpiredImageCache()
	{
		Cursor cursor = this.getReadableDatabase().query(TB_IMAGE_CACHE, new String[]{"cache_url","cache_path","cache_time"}, 
				null, null, null, null, "cache_time asc");
		while(cursor.moveToNext())
		{
			String sCacheUrl = cursor.getString(cursor.getColumnIndex("cache_url"));
			String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
			String sCacheTime = cursor.getString(cursor.getColumnIndex("cache_time"));
			if(!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime()))
			{
				this.getWritableDatabase().delete(TB_IMAGE_CACHE, "cache_url=?", new String[]{sCacheUrl});
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
			else if(!NorbemexFileUtil.fileIsExists(sCachePath))
			{
				this.getWritableDatabase().delete(TB_IMAGE_CACHE, "cache_url=?", new String[]{sCacheUrl});
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
		}
		cursor.close();
	}
	
	public void addFileCache(String url,String path,String time)
	{
		delFileCache(url);
		
		// The cap check runs after this URL's old row is gone. When 1000 or more rows remain, the
		// first row in ascending cache_time order is evicted, one per call. Starting at 1000 rows,
		// this leaves 999 and the insert brings it back to 1000.
		Cursor cursor = this.getReadableDatabase().query(TB_FILE_CACHE, new String[]{"cache_url"}, 
				null, null, null, null, "cache_time asc");
		if(cursor.moveToNext() && cursor.getCount() >= 1000)
		{
			delFileCache(cursor.getString(cursor.getColumnIndex("cache_url")));
		}
		cursor.close();
		
		ContentValues value = new ContentValues();
		value.put("cache_url", url);
		value.put("cache_path", path);
		// The default expiry is now plus 2592000 seconds, which is 30 days.
		value.put("cache_time", (time == null || time.equals("")) ? DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), 2592000L) : time);
		this.getWritableDatabase().insert(TB_FILE_CACHE, null, value);
	}
	
	/**
	 * An expired entry is deleted along with its file on lookup and reported as "". A fresh entry
	 * returns its path without checking that the file exists.
	 */
	public String getFileCachePath(String url)
	{
		String sCachePath = "";
		Cursor cursor = this.getReadableDatabase().query(TB_FILE_CACHE, new String[]{"cache_path","cache_time"}, 
				"cache_url=?", new String[]{url}, null, null, null);
		if(cursor.moveToNext())
		{
			String sCacheTime = cursor.getString(cursor.getColumnIndex("cache_time"));
			if(!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime()))
			{
				delFileCache(url);
			}
			else
				sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
		}
		cursor.close();
		return sCachePath;
	}
	
	/**
	 * Same order as delImageCache: the row goes first, and failures while deleting the file are
	 * ignored.
	 */
	public void delFileCache(String url)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_FILE_CACHE, new String[]{"cache_path"}, 
				"cache_url=?", new String[]{url}, null, null, null);
		if(cursor.moveToNext())
		{
			this.getWritableDatabase().delete(TB_FILE_CACHE, "cache_url=?", new String[]{url});
			try
			{
				String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
			catch(Exception e)
			{
				
			}
		}
		cursor.close();
	}
	
	/**
	 * Same two removal reasons as delExpiredImageCache: the row has expired, or its file is
	 * missing.
	 */
	public void delExpiredFileCache()
	{
		Cursor cursor = this.getReadableDatabase().query(TB_FILE_CACHE, new String[]{"cache_url","cache_path","cache_time"}, 
				null, null, null, null, "cache_time asc");
		while(cursor.moveToNext())
		{
			String sCacheUrl = cursor.getString(cursor.getColumnIndex("cache_url"));
			String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
			String sCacheTime = cursor.getString(cursor.getColumnIndex("cache_time"));
			if(!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime()))
			{
				this.getWritableDatabase().delete(TB_FILE_CACHE, "cache_url=?", new String[]{sCacheUrl});
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
			else if(!NorbemexFileUtil.fileIsExists(sCachePath))
			{
				this.getWritableDatabase().delete(TB_FILE_CACHE, "cache_url=?", new String[]{sCacheUrl});
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
		}
		cursor.close();
	}
	
	public void addVideoCache(String url,String path,int seq,String time)
	{
		// There is no delete for this URL first, because one URL keeps many segment rows. At 400
		// or more rows, every row of the URL with the oldest cache_time is evicted. If that URL
		// has 3 segments, 400 rows drop to 397 and this insert makes 398.
		Cursor cursor = this.getReadableDatabase().query(TB_VIDEO_CACHE, new String[]{"cache_url"}, 
				null, null, null, null, "cache_time asc");
		if(cursor.moveToNext() && cursor.getCount() >= 400)
		{
			delVideoCache(cursor.getString(cursor.getColumnIndex("cache_url")));
		}
		cursor.close();
		
		ContentValues value = new ContentValues();
		value.put("cache_uid", UUID.randomUUID().toString());
		value.put("cache_url", url);
		value.put("cache_path", path);
		value.put("cache_seq", seq);
		// The default expiry is now plus 1296000 seconds, which is 15 days.
		value.put("cache_time", (time == null || time.equals("")) ? DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), 1296000L) : time);
		this.getWritableDatabase().insert(TB_VIDEO_CACHE, null, value);
	}
	
	/**
	 * Returns the URL's segment paths in ascending cache_seq order, or an empty list. Neither
	 * expiry nor file existence is checked.
	 */
	public ArrayList<String> getVideoCachePaths(String url)
	{
		ArrayList<String> sCachePathList = new ArrayList<String>();
		Cursor cursor = this.getReadableDatabase().query(TB_VIDEO_CACHE, new String[]{"cache_path"}, 
				"cache_url=?", new String[]{url}, null, null, "cache_seq asc");
		while(cursor.moveToNext())
		{
			String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
			sCachePathList.add(sCachePath);
		}
		cursor.close();
		return sCachePathList;
	}
	
	/**
	 * Deletes the files first, then every row for the URL in one statement. Both steps swallow
	 * their exceptions, so the method never fails because of a bad path or a database error.
	 */
	public void delVideoCache(String url)
	{
		Cursor cursor = this.getReadableDatabase().query(TB_VIDEO_CACHE, new String[]{"cache_path"}, 
				"cache_url=?", new String[]{url}, null, null, null);
		while(cursor.moveToNext())
		{
			try
			{
				String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
			catch(Exception e)
			{
				
			}
		}
		try
		{
			this.getWritableDatabase().delete(TB_VIDEO_CACHE, "cache_url=?", new String[]{url});
		}
		catch(Exception e){}
		cursor.close();
	}
	
	/**
	 * Deletes by cache_path rather than URL. An expired or missing segment removes each row that
	 * shares its path, and other segments of the same URL stay until they qualify themselves.
	 */
	public void delExpiredVideoCache()
	{
		Cursor cursor = this.getReadableDatabase().query(TB_VIDEO_CACHE, new String[]{"cache_url","cache_path","cache_time"}, 
				null, null, null, null, "cache_time asc");
		while(cursor.moveToNext())
		{
			String sCachePath = cursor.getString(cursor.getColumnIndex("cache_path"));
			String sCacheTime = cursor.getString(cursor.getColumnIndex("cache_time"));
			if(!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime()))
			{
				this.getWritableDatabase().delete(TB_VIDEO_CACHE, "cache_path=?", new String[]{sCachePath});
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
			else if(!NorbemexFileUtil.fileIsExists(sCachePath))
			{
				this.getWritableDatabase().delete(TB_VIDEO_CACHE, "cache_path=?", new String[]{sCachePath});
				File cacheFile = new File(sCachePath);
				cacheFile.delete();
			}
		}
		cursor.close();
	}
	
	public void addBookShelfInfo(String account,String textBookUid,String imgUrl,String bookName,String bookGrade,String bookHalfGrade,
			String courseId,String courseName)
	{
		// Deleting before inserting keeps one row per account and textbook. Here cache_time
		// records when the book was added, not an expiry.
		this.getWritableDatabase().delete(TB_USER_BOOKSELF, "user_account=? and textbook_uid=?", new String[]{account,textBookUid});
		ContentValues value = new ContentValues();
		value.put("book_uid", UUID.randomUUID().toString());
		value.put("user_account", account);
		value.put("textbook_uid", textBookUid);
		value.put("img_url", imgUrl);
		value.put("book_name", bookName);
		value.put("book_grade", bookGrade);
		value.put("book_half_grade", bookHalfGrade);
		value.put("course_id", courseId);
		value.put("course_name", courseName);
		value.put("cache_time", DateTimeUtil.getNowTime());
		this.getWritableDatabase().insert(TB_USER_BOOKSELF, null, value);
	}
	
	public void delBookShelfInfo(String account,String textBookUid)
	{
		// Removes the cached cover images of the matching shelf rows first, because img_url is
		// only known from these rows.
		Cursor cursor = this.getReadableDatabase().query(TB_USER_BOOKSELF, null, "user_account=? and textbook_uid=?", 
				new String[]{account,textBookUid}, null, null, null);
		while(cursor.moveToNext())
		{
			String sImgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
			delImageCache(sImgUrl);
		}
		cursor.close();
		
		// The key must match the one the download request was cached under: command "ui_show",
		// action "hyan_tmat_download_book", parameter "textbook_uid=" plus the uid.
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hyan_tmat_download_book");
		request.setParameter("textbook_uid=" + textBookUid);
		String sTemplateDataPath = getTemplateDataPath(request);
		// the third template data file holds the lecture list
		if(sTemplateDataPath.split("\\|").length > 2)
		{
			// The lecture images have to be read and removed before delRequestCache below, which
			// deletes the template data files this list is read from.
			ArrayList<DnBookResultInfo3> dnResultData3 = NorbemexFileUtil.readDnBookResultInfo3(sTemplateDataPath.split("\\|")[2]);
			for(int i = 0;i < dnResultData3.size();i++)
			{
				DnBookResultInfo3 info = dnResultData3.get(i);
				delImageCache(info.getLectureImage());
			}
		}
		// This delete matches only a "cache" row, while getTemplateDataPath above also accepts
		// "temp" rows. The shelf row is deleted last.
		delRequestCache(request);
		this.getWritableDatabase().delete(TB_USER_BOOKSELF, "user_account=? and textbook_uid=?", new String[]{account,textBookUid});
	}
	
	/**
	 * Builds one TextBookInfo per shelf row of the account. No ORDER BY is given, so the order of
	 * the rows is not fixed, and an unknown account gives an empty list.
	 */
	public ArrayList<TextBookInfo> getBookShelfList(String account)
	{
		ArrayList<TextBookInfo> bookShelfList = new ArrayList<TextBookInfo>();
		Cursor cursor = this.getReadableDatabase().query(TB_USER_BOOKSELF, null, "user_account=?", 
				new String[]{account}, null, null, null);
		while(cursor.moveToNext())
		{
			TextBookInfo info = new TextBookInfo();
			String sTextBookUid = cursor.getString(cursor.getColumnIndex("textbook_uid"));
			String sBookName = cursor.getString(cursor.getColumnIndex("book_name"));
			String sBookGrade = cursor.getString(cursor.getColumnIndex("book_grade"));
			String sBookHalfGrade = cursor.getString(cursor.getColumnIndex("book_half_grade"));
			String sImgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
			String sCourseId = cursor.getString(cursor.getColumnIndex("course_id"));
			String sCourseName = cursor.getString(cursor.getColumnIndex("course_name"));
			
			info.setGradeHalfOrderNo(sBookHalfGrade);
			info.setGradeOrderNo(sBookGrade);
			info.setTextBookUid(sTextBookUid);
			info.setIcon(sImgUrl);
			info.setTextbookName(sBookName);
			info.setCourseId(sCourseId);
			info.setCourseName(sCourseName);
			bookShelfList.add(info);
		}
		cursor.close();
		return bookShelfList;
	}
	
	/**
	 * Returns null when the pair is not on the shelf. If several rows matched, the loop would keep
	 * only the last one.
	 */
	public TextBookInfo getBookInfo(String account,String textbookUid)
	{
		TextBookInfo retInfo = null;
		Cursor cursor = this.getReadableDatabase().query(TB_USER_BOOKSELF, null, "user_account=? and textbook_uid=?", 
				new String[]{account,textbookUid}, null, null, null);
		while(cursor.moveToNext())
		{
			retInfo = new TextBookInfo();
			String sTextBookUid = cursor.getString(cursor.getColumnIndex("textbook_uid"));
			String sBookName = cursor.getString(cursor.getColumnIndex("book_name"));
			String sBookGrade = cursor.getString(cursor.getColumnIndex("book_grade"));
			String sBookHalfGrade = cursor.getString(cursor.getColumnIndex("book_half_grade"));
			String sImgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
			String sCourseId = cursor.getString(cursor.getColumnIndex("course_id"));
			String sCourseName = cursor.getString(cursor.getColumnIndex("course_name"));
			
			retInfo.setGradeHalfOrderNo(sBookHalfGrade);
			retInfo.setGradeOrderNo(sBookGrade);
			retInfo.setTextBookUid(sTextBookUid);
			retInfo.setIcon(sImgUrl);
			retInfo.setTextbookName(sBookName);
			retInfo.setCourseId(sCourseId);
			retInfo.setCourseName(sCourseName);
		}
		cursor.close();
		return retInfo;
	}
}
