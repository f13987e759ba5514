package com.norbemex.haiyan.edu.util;

import android.content.Context;

import com.norbemex.haiyan.edu.widget.ImageDownloader;

public class ImageUtil
{
	/**
	 * Downloads an image into the image cache unless it is cached already, and records it there.
	 * @return the cached file's path, "" when the download failed
	 */
	public static String downloadImg(Context context, String sUrl)
	{
		new ImageDownloader(context).downloadImage(sUrl);
		return SQLiteDBUtil.getInstance(context).getImageCachePath(sUrl);
	}
}
