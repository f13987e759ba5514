/*
 * Static helpers for files on external storage and in the app's assets: appending timestamped log
 * entries, copying, creating and deleting files and folders, checking existence and size, and
 * turning CSV files into lists of info objects. Most methods first require
 * Environment.getExternalStorageState() to be MEDIA_MOUNTED and otherwise return false or an empty
 * result, or do nothing. Exceptions are caught inside each method, so callers learn of failure
 * only through return values such as false, null, -1 or a shorter list. The class holds no fields,
 * and each call opens its own streams. Every CSV reader follows one path: build an
 * IBXCsvFileReader, loop from 0 to RecordCount(), fetch each column by name with GetValue and add
 * one object per record.
 */
package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.norbemex.haiyan.edu.csv.IBXCsvFileReader;
import com.norbemex.haiyan.edu.info.AccountDescInfo;
import com.norbemex.haiyan.edu.info.AccountHistoryCsvInfo;
import com.norbemex.haiyan.edu.info.BookStoreDetailsInfo;
import com.norbemex.haiyan.edu.info.BookStoreListInfo;
import com.norbemex.haiyan.edu.info.DnBookResultInfo1;
import com.norbemex.haiyan.edu.info.DnBookResultInfo2;
import com.norbemex.haiyan.edu.info.DnBookResultInfo3;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.info.MainUIDataCsvInfo;
import com.norbemex.haiyan.edu.info.PrizeDataCsvInfo;
import com.norbemex.haiyan.edu.info.TemplateAttrCsvInfo;
import com.norbemex.haiyan.edu.info.TextBookInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件操作通用类
 */
public class NorbemexFileUtil 
{
	/**
	 * 写入应用程序异常日志
	 * @param context 应用程序上下文
	 * @param logContent 日志内容
	 */
	public static void writeAppException(Context context, String logContent)
	{
		// When storage is not mounted the entry is dropped without any sign to the caller.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				// mkdirs also creates any missing parent folders; if it fails, the later
				// createNewFile or stream open throws and the catch below absorbs it.
				File logFolder = new File(ConstantUtil.getAppExceptionLogPath(context));
				if(!logFolder.exists())
				{
					logFolder.mkdirs();
				}
				// The folder path is used as a plain prefix, so getAppExceptionLogPath must end
				// with a separator. Entries that share the same getNowDate value go into the same
				// file.
				File logFile = new File(ConstantUtil.getAppExceptionLogPath(context) + "AppException_" + DateTimeUtil.getNowDate() + ".log");
				if(!logFile.exists())
				{
					logFile.createNewFile();
				}
				// The true flag opens the file in append mode, so each entry goes after the
				// earlier ones instead of replacing them.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(logFile, true), 5 * 1024);
				// Each entry is the bracketed time from getNowMsTime on its own line, then the
				// content, each ending in CRLF and encoded as UTF-8; content "boom" becomes "[" +
				// time + "]\r\nboom\r\n".
				os.write(("[" + DateTimeUtil.getNowMsTime() + "]" + "\r\n" + logContent + "\r\n").getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * 写入执行日志
	 * @param context 应用程序上下文
	 * @param logContent 日志内容
	 */
	public static void writeExecuteLog(Context context, String logContent)
	{
		// This works like writeAppException and shares its folder, but it writes to files named
		// with the "ExecuteLog_" prefix, which keeps execution entries apart from exception
		// entries.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				File logFolder = new File(ConstantUtil.getAppExceptionLogPath(context));
				if(!logFolder.exists())
				{
					logFolder.mkdirs();
				}
				// As with the exception log, the folder path is used as a plain prefix, and all
				// entries that share one getNowDate value collect in one file.
				File logFile = new File(ConstantUtil.getAppExceptionLogPath(context) + "ExecuteLog_" + DateTimeUtil.getNowDate() + ".log");
				if(!logFile.exists())
				{
					logFile.createNewFile();
				}
				OutputStream os = new BufferedOutputStream(new FileOutputStream(logFile, true), 5 * 1024);
				// The entry layout matches the exception log, so both kinds of file can be read
				// the same way.
				os.write(("[" + DateTimeUtil.getNowMsTime() + "]" + "\r\n" + logContent + "\r\n").getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * 将字符串写入指定文件
	 * @param strFilePath 文件路径
	 * @param strContent 字符串内容
	 */
	public static void writeToFile(String strFilePath, String strContent)
	{
		// UTF-8 is the default encoding, which matches the log writers.
		writeToFile(strFilePath, strContent, "UTF-8");
	}
	
	/**
	 * 将字符串写入指定文件
	 * @param strFilePath 文件路径
	 * @param strContent 字符串内容
	 * @param strFileEncode 字符串内容编码
	 */
	public static void writeToFile(String strFilePath, String strContent, String strFileEncode)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File logFile = new File(strFilePath);
			// Text is appended only to a file that already exists; a missing file means nothing is
			// written and nothing is reported, so create it first, for example with createFile.
			if(logFile.exists())
			{
				try
				{
					// Append mode with one CRLF after the content; an unknown encoding name in
					// strFileEncode makes getBytes throw, and the catch absorbs it.
					OutputStream os = new BufferedOutputStream(new FileOutputStream(logFile, true), 5 * 1024);
					os.write((strContent + "\r\n").getBytes(strFileEncode));
					os.flush();
					os.close();
				}
				catch(Exception ex)
				{
					
				}
			}
		}
	}
	
	/**
	 * 拷贝指定文件到其他目录
	 * @param strFilePath 原文件路径
	 * @param strDirPath 目标文件夹路径
	 * @return 是否拷贝成功
	 */
	public static boolean copyFile(String strFilePath, String strDirPath)
	{
		// The result stays false for unmounted storage, a missing source or a source that is a
		// directory; it becomes true only after the whole copy finishes.
		boolean bCopyResult = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File fileSource = new File(strFilePath);
			if(fileSource.exists())
			{
				if(!fileSource.isFile())
				{
					return false;
				}
			}
			else
			{
				return false;
			}
			File dirDest = new File(strDirPath);
			if(!dirDest.exists())
			{
				dirDest.mkdirs();
			}
			// The destination is the folder string joined directly to the source's bare name, so
			// strDirPath must end with a separator; copying "/x/a.csv" to "/y/" gives "/y/a.csv".
			File fileDest = new File(strDirPath + getFileName(strFilePath));
			if(fileDest.exists())
			{
				// An existing destination is removed first, so the copy replaces it rather than
				// appending.
				fileDest.delete();
			}
			try
			{
				InputStream is = new FileInputStream(fileSource);
				OutputStream os = new FileOutputStream(fileDest);
				// Data moves in 100 KB chunks; read returns -1 at end of stream, which ends the
				// loop.
				byte[] data = new byte[100 * 1024];
				int iReadNum;
				while((iReadNum = is.read(data)) > 0)
				{
					os.write(data, 0, iReadNum);
				}
				os.flush();
				os.close();
				is.close();
				// This is reached only when every write and both closes succeeded, so true means a
				// complete copy.
				bCopyResult = true;
			}
			catch (Exception ex)
			{
				
			}
		}
		return bCopyResult;
	}
	
	/**
	 * 拷贝指定文件到其他目录
	 * @param strFilePath 原文件路径
	 * @param strDirPath 目标文件夹路径
	 * @param strNewFileName 新文件名
	 * @return 是否拷贝成功
	 */
	public static boolean copyFile(String strFilePath, String strDirPath, String strNewFileName)
	{
		// This overload follows the same rules as copyFile(String, String), but the caller chooses
		// the destination file name.
		boolean bCopyResult = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File fileSource = new File(strFilePath);
			if(fileSource.exists())
			{
				if(!fileSource.isFile())
				{
					return false;
				}
			}
			else
			{
				return false;
			}
			File dirDest = new File(strDirPath);
			if(!dirDest.exists())
			{
				dirDest.mkdirs();
			}
			// The new name is joined directly to strDirPath, so the folder string must end with a
			// separator.
			File fileDest = new File(strDirPath + strNewFileName);
			if(fileDest.exists())
			{
				fileDest.delete();
			}
			try
			{
				InputStream is = new FileInputStream(fileSource);
				OutputStream os = new FileOutputStream(fileDest);
				byte[] data = new byte[100 * 1024];
				int iReadNum;
				while((iReadNum = is.read(data)) > 0)
				{
					os.write(data, 0, iReadNum);
				}
				os.flush();
				os.close();
				is.close();
				bCopyResult = true;
			}
			catch (Exception ex)
			{
				
			}
		}
		return bCopyResult;
	}
	
	/**
	 * 拷贝Assets文件到其他目录
	 * @param context Activity上下文
	 * @param strAssetFileName Assets文件路径
	 * @param strDirPath 目标文件夹路径
	 * @return 是否拷贝成功
	 */
	public static boolean copyAssetsFile(Context context, String strAssetFileName, String strDirPath)
	{
		// This needs no source-existence check, because a missing asset makes open throw, and the
		// result then stays false.
		boolean bCopyResult = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dirDest = new File(strDirPath);
			if(!dirDest.exists())
			{
				dirDest.mkdirs();
			}
			// The asset's own name, joined directly to strDirPath, becomes the destination path.
			File fileDest = new File(strDirPath + strAssetFileName);
			if(fileDest.exists())
			{
				fileDest.delete();
			}
			try
			{
				// The asset is read through the AssetManager from inside the app package, not from
				// external storage.
				InputStream is = context.getAssets().open(strAssetFileName);
				OutputStream os = new FileOutputStream(fileDest);
				byte[] data = new byte[100 * 1024];
				int iReadNum;
				while((iReadNum = is.read(data)) > 0)
				{
					os.write(data, 0, iReadNum);
				}
				os.flush();
				os.close();
				is.close();
				bCopyResult = true;
			}
			catch (Exception ex)
			{
				
			}
		}
		return bCopyResult;
	}
	
	/**
	 * 读取历史帐户CSV
	 * @param strFilePath CSV文件路径
	 * @return List 历史帐户列表
	 */
	public static ArrayList<AccountHistoryCsvInfo> readAccountHistoryCsvInfo(String strFilePath)
	{
		// The result is always a list object: it is empty when the path is null, storage is
		// unmounted or the reader fails at once. Rows parsed before a failure stay in the list.
		ArrayList<AccountHistoryCsvInfo> infoList = new ArrayList<AccountHistoryCsvInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					// Each record's fields are fetched by row index and column name, so the CSV
					// must contain the columns "icon", "title" and "sub_title".
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						AccountHistoryCsvInfo accountHistoryCsvInfo = new AccountHistoryCsvInfo();
						accountHistoryCsvInfo.setIcon(ibxCsvReader.GetValue(i, "icon"));
						accountHistoryCsvInfo.setTitle(ibxCsvReader.GetValue(i, "title"));
						accountHistoryCsvInfo.setSubTitle(ibxCsvReader.GetValue(i, "sub_title"));
						infoList.add(accountHistoryCsvInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 将assets文件转换为字符串数组
	 * @param context 应用程序上下文
	 * @param strFileName assets文件路径
	 * @return 字符串数组
	 */
	public static String[] readAssetsFileAsStringArray(Context context, String strFileName)
	{
		// The result is null when the asset cannot be opened or read; an empty asset gives an
		// empty array.
		String[] lineArray = null;
		ArrayList<String> lineList = new ArrayList<String>();
		try
		{
			InputStream is = context.getAssets().open(strFileName);
			// Assets are decoded as GBK, unlike the UTF-8 log writers; readLine drops the line
			// endings.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String sTempLine;
			while((sTempLine = reader.readLine()) != null)
			{
				lineList.add(sTempLine);
			}
			reader.close();
			lineArray = lineList.toArray(new String[lineList.size()]);
		}
		catch(Exception ex)
		{
		}
		return lineArray;
	}
	
	/**
	 * 将assets文件转换为List
	 * @param context 应用程序上下文
	 * @param strFileName assets文件路径
	 * @return List
	 */
	public static ArrayList<String> readAssetsFileAsStringList(Context context, String strFileName)
	{
		// Unlike the CSV readers, failure here returns null instead of an empty list.
		ArrayList<String> lineList = new ArrayList<String>();
		try
		{
			InputStream is = context.getAssets().open(strFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String sTempLine;
			while((sTempLine = reader.readLine()) != null)
			{
				lineList.add(sTempLine);
			}
			reader.close();
		}
		catch(Exception ex)
		{
			lineList = null;
		}
		return lineList;
	}
	
	/**
	 * 将assets文件转换为HashMap
	 * @param context 应用程序上下文
	 * @param strFileName assets文件路径
	 * @return HashMap
	 */
	public static HashMap<String, Object> readAssetsFileAsHashMap(Context context, String strFileName)
	{
		// Each line becomes a key with an empty-string value. Duplicate lines collapse into one
		// key and line order is lost, which gives a set-like lookup table.
		HashMap<String, Object> hmLine = new HashMap<String, Object>();
		try
		{
			InputStream is = context.getAssets().open(strFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String sTempLine;
			while((sTempLine = reader.readLine()) != null)
			{
				hmLine.put(sTempLine, "");
			}
			reader.close();
		}
		catch(Exception ex)
		{
			// A failure discards any lines already read and returns null.
			hmLine = null;
		}
		return hmLine;
	}
	
	/**
	 * 删除指定目录及其下所有文件
	 * @param strDirPath 目录路径
	 * @return 是否删除成功
	 */
	public static boolean delDirectory(String strDirPath)
	{
		// The folder is emptied depth first and then deleted itself; the result is false when
		// storage is unmounted.
		boolean bDelResult = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File fileDel = new File(strDirPath);
			// A missing path, or a path that is a plain file, counts as success and returns true
			// with nothing deleted.
			if(fileDel.exists() && fileDel.isDirectory())
			{
				File[] fileList = fileDel.listFiles();
				for(int i = 0; i < fileList.length; i++)
				{
					File fileTemp = fileList[i];
					if(fileTemp.isDirectory())
					{
						// A failed subfolder or file stops the loop early; the folder then still
						// holds entries, its own delete at the end fails and false passes up to
						// the caller.
						if(!delDirectory(fileTemp.getPath()))
						{
							break;
						}
					}
					else if(fileTemp.isFile())
					{
						if(!fileTemp.delete())
						{
							break;
						}
					}
				}
				// The result comes only from deleting this folder, which succeeds only if
				// everything inside was removed.
				bDelResult = fileDel.delete();
			}
			else
			{
				bDelResult = true;
			}
		}
		return bDelResult;
	}
	
	/**
	 * 删除指定文件
	 * @param strFilePath 文件路径
	 * @return 是否删除成功
	 */
	public static boolean deleteFile(String strFilePath)
	{
		// A file that is already missing counts as success; unmounted storage returns false.
		boolean bDelResult = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File fileDel = new File(strFilePath);
			if(fileDel.exists())
			{
				bDelResult = fileDel.delete();
			}
			else
			{
				bDelResult = true;
			}
		}
		return bDelResult;
	}
	
	/**
	 * 判断多个文件是否全部存在
	 * @param strFileArray 文件数组
	 * @return 文件是否均存在
	 */
	public static boolean fileListIsExists(String[] strFileArray)
	{
		// An empty array returns true; the check stops at the first missing path.
		for(int i = 0; i < strFileArray.length; i++)
		{
			if(!fileIsExists(strFileArray[i]))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断文件是否存在
	 * @param strFilePath 文件路径
	 * @return 是否存在
	 */
	public static boolean fileIsExists(String strFilePath)
	{
		// This returns false while storage is unmounted, even if the file is present.
		boolean bExists = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File fileChk = new File(strFilePath);
			bExists = fileChk.exists();
		}
		return bExists;
	}
	
	/**
	 * 判断文件是否存在并且大小正确
	 * @param strFilePath 文件路径
	 * @param iFileSize 文件大小
	 * @return 文件是否存在并且大小正确
	 */
	public static boolean fileIsExists(String strFilePath, long iFileSize)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File fileChk = new File(strFilePath);
			// The size comes from getFileSizeValue, whose -1 on failure never equals a
			// non-negative expected size; an expected 2048 matches only a file that reports 2048
			// bytes.
			if((fileChk.exists()) && (getFileSizeValue(fileChk) == iFileSize))
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 创建文件
	 * @param strDirPath 文件夹路径
	 * @param strFileName 文件名
	 * @param bIsDel 是否删除以前的文件
	 */
	public static void createFile(String strDirPath, String strFileName, boolean bIsDel)
	{
		// A size of 0 takes the branch that makes a plain empty file.
		createFile(strDirPath, strFileName, 0, bIsDel);
	}
	
	/**
	 * 创建指定大小的文件
	 * @param strDirPath 文件夹路径
	 * @param strFileName 文件名
	 * @param lFileSize 指定大小
	 * @param bIsDel 是否删除以前的文件
	 */
	public static void createFile(String strDirPath, String strFileName, long lFileSize, boolean bIsDel)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File folderCreate = new File(strDirPath);
			if(!folderCreate.exists())
			{
				folderCreate.mkdirs();
			}
			// Here the folder and name are joined with "/", so strDirPath may or may not end with
			// a separator, unlike copyFile.
			File fileCreate = new File(strDirPath + "/" + strFileName);
			if(fileCreate.exists())
			{
				// With bIsDel false an existing file is left untouched, whatever its size, and
				// nothing below runs.
				if(bIsDel)
				{
					fileCreate.delete();
				}
			}
			if(!fileCreate.exists())
			{
				try 
				{
					// Only a positive size takes the sizing path; zero or a negative value just
					// creates an empty file.
					if(lFileSize > 0)
					{
						boolean bNewFile = fileCreate.createNewFile();
						// The file is sized only when this call created it.
						if(bNewFile)
						{
							RandomAccessFile randomFile = new RandomAccessFile(fileCreate, "rw");
							// setLength extends the empty file to the exact byte count without
							// writing data; 1048576 gives a file of 1 MB.
							randomFile.setLength(lFileSize);
							randomFile.close();
						}
					}
					else
					{
						fileCreate.createNewFile();
					}
				}
				catch (Exception ex) 
				{
					
				}
			}
		}
	}
	
	/**
	 * 创建目录
	 * @param strDirPath 文件夹路径
	 * @param bIsDel 是否删除以前的文件
	 */
	public static void createDir(String strDirPath, boolean bIsDel)
	{
		// When bIsDel is true, an existing folder is deleted with its contents and made again
		// empty; when it is false, an existing folder is left alone.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File folderCreate = new File(strDirPath);
			if(!folderCreate.exists())
			{
				folderCreate.mkdirs();
			}
			else
			{
				if(bIsDel)
				{
					// delDirectory removes the folder with its contents before it is made again.
					delDirectory(strDirPath);
					folderCreate.mkdirs();
				}
			}
		}
	}
	
	/**
	 * 获取文件大小（字节数）
	 * @param fileGetSize 文件
	 * @return 文件大小
	 */
	public static long getFileSizeValue(File fileGetSize)
	{
		// -1 marks a file that could not be opened; getFileSizeString checks for it.
		long lFileSize = -1;
		try
		{
			FileInputStream fis = new FileInputStream(fileGetSize);
			// The size is the count of bytes available on a freshly opened stream over the whole
			// file.
			lFileSize = fis.available();
			fis.close();
		}
		catch(Exception ex)
		{
			
		}
		return lFileSize;
	}
	
	/**
	 * 获取文件大小（文本）
	 * @param fileGetSize 文件
	 * @return 文件大小
	 */
	public static String getFileSizeString(File fileGetSize)
	{
		String sFileSize = "";
		long lFileSize = getFileSizeValue(fileGetSize);
		// The -1 failure value becomes the text "未知大小"; any other size is formatted by
		// NorbemexAppUtil.getFormatSize.
		if(lFileSize == -1)
		{
			sFileSize = "未知大小";
		}
		else
		{
			sFileSize = NorbemexAppUtil.getFormatSize(lFileSize, 1);
		}
		return sFileSize;
	}
	
	/**
	 * 获取文件更新日期
	 * @param fileGetDateTime 文件
	 * @return 文件更新日期
	 */
	public static String getModifyTime(File fileGetDateTime)
	{
		// lastModified returns 0 for a missing file, so that case formats as the epoch in the
		// local time zone.
		Date dt = new Date(fileGetDateTime.lastModified());
		// The cast relies on DateFormat.getInstance returning a SimpleDateFormat, whose pattern is
		// then replaced with year-month-day and 24-hour time with seconds.
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getInstance();
	    sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
	    return sdf.format(dt);
	}
	
	/**
	 * 获取文件名
	 * @param path 文件路径
	 * @return 文件名
	 */
	public static String getFileName(String path)
	{
		if(path != null)
		{
			// The name is taken after the last "/"; "\" is tried only when no "/" is present.
			// "/sd/a/b.csv" gives "b.csv".
			int nSlash = path.lastIndexOf("/");
			if(nSlash == -1)
			{
				nSlash = path.lastIndexOf("\\");
			}
			// A path ending in its separator, such as "dir/", fails this test and comes back
			// unchanged; a path with no separator gives substring(0), which is the whole path.
			if(nSlash < path.length() - 1)
			{
				path = path.substring(nSlash + 1);
			}
		}
		return path;
	}
	
	/**
	 * 获取文件扩展名
	 * @param path 文件路径
	 * @return 文件扩展名
	 */
	public static String getExtensionName(String path)
	{
		if(path != null)
		{
			// The text after the last dot is returned: "a.b.csv" gives "csv". With no dot, or with
			// the dot as the last character, the path comes back unchanged.
			int nDot = path.lastIndexOf('.');
			if (nDot > -1)
			{
				if (nDot < path.length() - 1)
				{
					path = path.substring(nDot + 1); 
				}
			}
		}
		return path;
	}
	
	/**
	 * 根据文件读取字节数组
	 * @param file 文件
	 * @return 字节数组
	 */
	public static byte[] readBytesFromFile(File file)
	{
		// The result is null when the file cannot be opened or read.
		byte[] bFileContent = null;
		try
		{
			FileInputStream fis = new FileInputStream(file);
			// The buffer size is the stream's available count, taken right after opening.
			bFileContent = new byte[fis.available()];
			fis.read(bFileContent, 0, fis.available());
			fis.close();
		}
		catch(Exception ex)
		{
			
		}
		return bFileContent;
	}
	
	/**
	 * 读取通用CSV
	 * @param strFilePath CSV文件路径
	 * @return List General
	 */
	public static ArrayList<GeneralCsvInfo> readGeneralCsv(String strFilePath)
	{
		// Rows keep file order, and duplicate keys stay as separate entries; no map is built.
		ArrayList<GeneralCsvInfo> infoList = new ArrayList<GeneralCsvInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						GeneralCsvInfo generalInfo = new GeneralCsvInfo();
						generalInfo.setKey(ibxCsvReader.GetValue(i, "key"));
						generalInfo.setValue(ibxCsvReader.GetValue(i, "value"));
						infoList.add(generalInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取模板参数CSV
	 * @param strFilePath CSV文件路径
	 * @return List TemplateAttrCsvInfo
	 */
	public static ArrayList<TemplateAttrCsvInfo> readTemplateAttrCsv(String strFilePath)
	{
		// This uses the same key/value column layout as readGeneralCsv but fills
		// TemplateAttrCsvInfo objects.
		ArrayList<TemplateAttrCsvInfo> infoList = new ArrayList<TemplateAttrCsvInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						TemplateAttrCsvInfo templateAttrCsvInfo = new TemplateAttrCsvInfo();
						templateAttrCsvInfo.setKey(ibxCsvReader.GetValue(i, "key"));
						templateAttrCsvInfo.setValue(ibxCsvReader.GetValue(i, "value"));
						infoList.add(templateAttrCsvInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取查询结果CSV
	 * @param strFilePath CSV文件路径
	 * @return List 查询结果列表
	 */
	public static ArrayList<TextBookInfo> readSearchResultInfo(String strFilePath)
	{
		// Every column, including the order-number ones, is stored as the raw string from the
		// file, so no value here can fail parsing.
		ArrayList<TextBookInfo> infoList = new ArrayList<TextBookInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						TextBookInfo textBookInfo = new TextBookInfo();
						textBookInfo.setIcon(ibxCsvReader.GetValue(i, "icon"));
						textBookInfo.setTextbookName(ibxCsvReader.GetValue(i, "textbook_name"));
						textBookInfo.setGradeOrderNo(ibxCsvReader.GetValue(i, "grade_order_no"));
						textBookInfo.setGradeHalfOrderNo(ibxCsvReader.GetValue(i, "grade_half_order_no"));
						textBookInfo.setTextBookUid(ibxCsvReader.GetValue(i, "text_book_uid"));
						textBookInfo.setCourseId(ibxCsvReader.GetValue(i, "course_id"));
						textBookInfo.setCourseName(ibxCsvReader.GetValue(i, "course_name"));
						infoList.add(textBookInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取用户信息详细描述CSV
	 * @param strFilePath CSV文件路径
	 * @return List 用户信息详细描述信息列表
	 */
	public static ArrayList<AccountDescInfo> readAccountDescInfo(String strFilePath)
	{
		// Columns user_icon, user_name, total_yp and user_rank are copied as strings, one object
		// per record.
		ArrayList<AccountDescInfo> infoList = new ArrayList<AccountDescInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						AccountDescInfo accountDescInfo = new AccountDescInfo();
						accountDescInfo.setUser_icon(ibxCsvReader.GetValue(i, "user_icon"));
						accountDescInfo.setUser_name(ibxCsvReader.GetValue(i, "user_name"));
						accountDescInfo.setTotal_yp(ibxCsvReader.GetValue(i, "total_yp"));
						accountDescInfo.setUser_rank(ibxCsvReader.GetValue(i, "user_rank"));
						infoList.add(accountDescInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取点读结果目录1CSV
	 * @param strFilePath CSV文件路径
	 * @return List 书目章节列表
	 */
	public static ArrayList<DnBookResultInfo1> readDnBookResultInfo1(String strFilePath)
	{
		// Records carry lesson_no and lesson_name. The other DnBookResultInfo readers also carry
		// lesson_no, which lets their rows be matched to these.
		ArrayList<DnBookResultInfo1> infoList = new ArrayList<DnBookResultInfo1>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						DnBookResultInfo1 dnBookResultInfo1 = new DnBookResultInfo1();
						dnBookResultInfo1.setLessonNo(ibxCsvReader.GetValue(i, "lesson_no"));
						dnBookResultInfo1.setLessonName(ibxCsvReader.GetValue(i, "lesson_name"));
						infoList.add(dnBookResultInfo1);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取点读结果目录2CSV
	 * @param strFilePath CSV文件路径
	 * @return List 书目小节信息列表
	 */
	public static ArrayList<DnBookResultInfo2> readDnBookResultInfo2(String strFilePath)
	{
		// Records add suit_no and suit_name to lesson_no, so each row sits under a lesson from
		// readDnBookResultInfo1.
		ArrayList<DnBookResultInfo2> infoList = new ArrayList<DnBookResultInfo2>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						DnBookResultInfo2 dnBookResultInfo2 = new DnBookResultInfo2();
						dnBookResultInfo2.setLessonNo(ibxCsvReader.GetValue(i, "lesson_no"));
						dnBookResultInfo2.setSuitNo(ibxCsvReader.GetValue(i, "suit_no"));
						dnBookResultInfo2.setSuitName(ibxCsvReader.GetValue(i, "suit_name"));
						infoList.add(dnBookResultInfo2);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取点读结果目录3CSV
	 * @param strFilePath CSV文件路径
	 * @return List 书目课程信息列表
	 */
	public static ArrayList<DnBookResultInfo3> readDnBookResultInfo3(String strFilePath)
	{
		// Records hold lesson_no and suit_no together with lecture data and a video URL, so each
		// lecture can be placed under its lesson and suit.
		ArrayList<DnBookResultInfo3> infoList = new ArrayList<DnBookResultInfo3>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						DnBookResultInfo3 dnBookResultInfo3 = new DnBookResultInfo3();
						dnBookResultInfo3.setLessonNo(ibxCsvReader.GetValue(i, "lesson_no"));
						dnBookResultInfo3.setSuitNo(ibxCsvReader.GetValue(i, "suit_no"));
						dnBookResultInfo3.setLectureName(ibxCsvReader.GetValue(i, "lecture_name"));
						dnBookResultInfo3.setLectureImage(ibxCsvReader.GetValue(i, "lecture_image"));
						dnBookResultInfo3.setVideoUrl(ibxCsvReader.GetValue(i, "video_url"));
						dnBookResultInfo3.setLectureUid(ibxCsvReader.GetValue(i, "lecture_uid"));
						infoList.add(dnBookResultInfo3);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取书店书籍列表CSV
	 * @param strFilePath CSV文件路径
	 * @return List 书店书籍列表
	 */
	public static ArrayList<BookStoreListInfo> readBookStoreListInfo(String strFilePath)
	{
		ArrayList<BookStoreListInfo> infoList = new ArrayList<BookStoreListInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						BookStoreListInfo bookStoreListInfo = new BookStoreListInfo();
						bookStoreListInfo.setIcon(ibxCsvReader.GetValue(i, "icon"));
						bookStoreListInfo.setBookName(ibxCsvReader.GetValue(i, "book_name"));
						bookStoreListInfo.setBookDesc(ibxCsvReader.GetValue(i, "book_desc"));
						// Double.parseDouble throws on a blank or non-numeric value, which ends
						// the loop. If the third row's book_prices is blank, the list holds only
						// the first two books.
						bookStoreListInfo.setBookPrices(Double.parseDouble(ibxCsvReader.GetValue(i, "book_prices")));
						bookStoreListInfo.setBookUid(ibxCsvReader.GetValue(i, "book_uid"));
						bookStoreListInfo.setIsHot(ibxCsvReader.GetValue(i, "is_hot"));
						bookStoreListInfo.setDiscountYp(Double.parseDouble(ibxCsvReader.GetValue(i, "discount_yp")));
						bookStoreListInfo.setDiscountPrice(Double.parseDouble(ibxCsvReader.GetValue(i, "discount_price")));
						bookStoreListInfo.setCmd(ibxCsvReader.GetValue(i, "cmd"));
						bookStoreListInfo.setAction(ibxCsvReader.GetValue(i, "action"));
						bookStoreListInfo.setActionParameter(ibxCsvReader.GetValue(i, "action_parameter"));
						infoList.add(bookStoreListInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取书店书籍详细信息CSV
	 * @param strFilePath CSV文件路径
	 * @return List 书店书籍详细信息列表
	 */
	public static ArrayList<BookStoreDetailsInfo> readBookStoreDetailsInfo(String strFilePath)
	{
		ArrayList<BookStoreDetailsInfo> infoList = new ArrayList<BookStoreDetailsInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						BookStoreDetailsInfo result = new BookStoreDetailsInfo();
						result.setImageFile(ibxCsvReader.GetValue(i, "image_file"));
						result.setImageName(ibxCsvReader.GetValue(i, "image_name"));
						result.setImageUsage(ibxCsvReader.GetValue(i, "image_usage"));
						// Integer.parseInt needs a whole number in display_order; a bad value
						// stops parsing, and earlier rows are kept.
						result.setDisplayOrder(Integer.parseInt(ibxCsvReader.GetValue(i, "display_order")));
						infoList.add(result);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 根据输入流保存图片到本地SD卡
	 * @param url 下载路径
	 * @param in 输入流
	 * @return 是否保存成功
	 */
	public static boolean saveInputStreamToFile(String url, InputStream in)
	{
		// This method skips the mounted-storage check. mkdir creates only the last folder, so the
		// external storage root must already exist.
		String album_path = Environment.getExternalStorageDirectory()+"/norbemex/";
		File file = new File(album_path);  
		if(!file.exists())
		{
			file.mkdir();
		}    
		// The local name is the URL with every "/" and "." removed, plus ".jpg": "a/b/c.png"
		// becomes "abcpng.jpg".
		String loseSlash = url.replace("/", "");
		String fileName = loseSlash.replace(".", "")+".jpg";
		File downFile=new File(album_path+fileName);
		boolean saved = false;
		
		// If a file with that name already exists, the method returns true without reading from
		// the stream, so repeated saves of one URL are skipped.
		if(!downFile.exists())
		{
			try
			{
				downFile.createNewFile();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			//将流写入到本地
			try
			{
				FileOutputStream out = new FileOutputStream(downFile);
				byte[] readBuffer = new byte[1024];
				int count;
				// The loop copies until read returns -1; 1 KB chunks are written exactly as read.
				while((count = in.read(readBuffer)) >= 0){
					out.write(readBuffer,0,count);
				}
				out.close();
				in.close();
				saved = true;
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    Uri uri = Uri.fromFile(downFile);
			    intent.setData(uri);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				saved = false;
				// A partly written file would later count as already saved.
				downFile.delete();
			}
		}
		else
		{
			saved = true;
		}
		
		return saved;
	}
	
	/**
	 * 读取主界面数据文件
	 * @param strFilePath CSV文件路径
	 * @return List 主界面数据列表
	 */
	public static ArrayList<MainUIDataCsvInfo> readMainUIDataCsv(String strFilePath)
	{
		// Image width and height, row and col are parsed with Integer.valueOf and width_weight
		// with Float.valueOf; a bad value in any of them ends parsing and keeps the earlier rows.
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						MainUIDataCsvInfo mainUIDataCsvInfo = new MainUIDataCsvInfo();
						mainUIDataCsvInfo.setImageUrl(ibxCsvReader.GetValue(i, "image"));
						mainUIDataCsvInfo.setImageWidth(Integer.valueOf(ibxCsvReader.GetValue(i, "image_width")));
						mainUIDataCsvInfo.setImageHeight(Integer.valueOf(ibxCsvReader.GetValue(i, "image_height")));
						mainUIDataCsvInfo.setAreaId(ibxCsvReader.GetValue(i, "area_id"));
						mainUIDataCsvInfo.setWidthWeight(Float.valueOf(ibxCsvReader.GetValue(i, "width_weight")));
						mainUIDataCsvInfo.setCommand(ibxCsvReader.GetValue(i, "cmd"));
						mainUIDataCsvInfo.setAction(ibxCsvReader.GetValue(i, "action"));
						mainUIDataCsvInfo.setParameter(ibxCsvReader.GetValue(i, "action_parameter"));
						mainUIDataCsvInfo.setRowNumber(Integer.valueOf(ibxCsvReader.GetValue(i, "row")));
						mainUIDataCsvInfo.setColNumber(Integer.valueOf(ibxCsvReader.GetValue(i, "col")));
						mainUIDataCsvInfo.setTitle(ibxCsvReader.GetValue(i, "title"));
						infoList.add(mainUIDataCsvInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 读取默认主界面数据文件
	 * @param context 应用程序上下文
	 * @param strFilePath CSV文件路径
	 * @return List 默认主界面数据列表
	 */
	public static ArrayList<MainUIDataCsvInfo> readDefaultMainUIDataCsv(Context context, String strFilePath)
	{
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();
		try
		{
			// The default layout comes from the app's assets, so no storage check applies. The
			// stream is decoded as GBK and given to the reader-based IBXCsvFileReader constructor.
			InputStream inputFileStream = context.getResources().getAssets().open(strFilePath);
			InputStreamReader inputReader = new InputStreamReader(inputFileStream, "GBK");
			IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(inputReader);
			// The column mapping matches readMainUIDataCsv, so a downloaded file and the bundled
			// default produce equal objects.
			for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
			{
				MainUIDataCsvInfo mainUIDataCsvInfo = new MainUIDataCsvInfo();
				mainUIDataCsvInfo.setImageUrl(ibxCsvReader.GetValue(i, "image"));
				mainUIDataCsvInfo.setImageWidth(Integer.valueOf(ibxCsvReader.GetValue(i, "image_width")));
				mainUIDataCsvInfo.setImageHeight(Integer.valueOf(ibxCsvReader.GetValue(i, "image_height")));
				mainUIDataCsvInfo.setAreaId(ibxCsvReader.GetValue(i, "area_id"));
				mainUIDataCsvInfo.setWidthWeight(Float.valueOf(ibxCsvReader.GetValue(i, "width_weight")));
				mainUIDataCsvInfo.setCommand(ibxCsvReader.GetValue(i, "cmd"));
				mainUIDataCsvInfo.setAction(ibxCsvReader.GetValue(i, "action"));
				mainUIDataCsvInfo.setParameter(ibxCsvReader.GetValue(i, "action_parameter"));
				mainUIDataCsvInfo.setRowNumber(Integer.valueOf(ibxCsvReader.GetValue(i, "row")));
				mainUIDataCsvInfo.setColNumber(Integer.valueOf(ibxCsvReader.GetValue(i, "col")));
				mainUIDataCsvInfo.setTitle(ibxCsvReader.GetValue(i, "title"));
				infoList.add(mainUIDataCsvInfo);
			}
		}
		catch(Exception e)
		{
		}
		return infoList;
	}
	
	/**
	 * 读取现场活动的中奖列表
	 * @param strFilePath CSV文件路径
	 * @return List 中奖列表
	 */
	public static ArrayList<PrizeDataCsvInfo> readPrizeDataCsvInfo(String strFilePath)
	{
		// All seven columns are copied as strings, so rows fail only if the reader itself throws;
		// the result is an empty list on a null path or unmounted storage.
		ArrayList<PrizeDataCsvInfo> infoList = new ArrayList<PrizeDataCsvInfo>();
		String sSdCard = Environment.getExternalStorageState();
		if(strFilePath != null)
		{
			if(sSdCard.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					IBXCsvFileReader ibxCsvReader = new IBXCsvFileReader(strFilePath);
					for(int i = 0; i < ibxCsvReader.RecordCount(); i++)
					{
						PrizeDataCsvInfo prizeDataCsvInfo = new PrizeDataCsvInfo();
						prizeDataCsvInfo.setIcon(ibxCsvReader.GetValue(i, "icon"));
						prizeDataCsvInfo.setMsisdn(ibxCsvReader.GetValue(i, "msisdn"));
						prizeDataCsvInfo.setUserName(ibxCsvReader.GetValue(i, "user_name"));
						prizeDataCsvInfo.setPrizeName(ibxCsvReader.GetValue(i, "prize_name"));
						prizeDataCsvInfo.setPrizeTime(ibxCsvReader.GetValue(i, "prize_time"));
						prizeDataCsvInfo.setWinCaption(ibxCsvReader.GetValue(i, "win_caption"));
						prizeDataCsvInfo.setShowText(ibxCsvReader.GetValue(i, "show_text"));
						infoList.add(prizeDataCsvInfo);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return infoList;
	}
}
