package com.norbemex.haiyan.edu.util;

import android.content.Context;

import java.util.UUID;

public class ImageUtil
{
	/**
	 * Downloads an image into the image cache unless it is cached already, and records it there.
	 * Blocks on the network, so it runs off the main thread.
	 * @return the cached file's path, "" when the download failed
	 */
	public static String downloadImg(Context context, String sUrl)
	{
		String sCachePath = SQLiteDBUtil.getInstance(context).getImageCachePath(sUrl);
		if(sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath))
		{
			String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(sUrl);
			if(!NetworkUtil.downloadFile(context, sUrl, ConstantUtil.getImageCachePath(context), sFileName))
			{
				return "";
			}
			sCachePath = ConstantUtil.getImageCachePath(context) + sFileName;
			SQLiteDBUtil.getInstance(context).addImageCache(sUrl, sCachePath, null);
		}
		return sCachePath;
	}
}
