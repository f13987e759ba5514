/*
 * Decodes a raw image resource at reduced size and cuts from its bottom a region whose aspect
 * ratio matches the screen area left after subtracting hideHeight. The constructor loads the
 * bitmap and records both sizes in fields. getBitmap then clamps the stored screen size to the
 * image and derives the crop from those fields.
 */
package com.norbemex.haiyan.edu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.norbemex.haiyan.edu.main.NorbemexApplication;
import com.norbemex.haiyan.edu.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

public class ImageAdapterUtil {
	int pWidth;

	int pHeight;

	int rWidth;

	int rHeight;

	Bitmap resource;

	Context context = NorbemexApplication.getContext();

	@SuppressWarnings("deprecation")
	public ImageAdapterUtil(int resource, int hideHeight) {
		InputStream is = context.getResources().openRawResource(resource);
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = false;
	    // A sample size of 4 keeps every fourth pixel on each axis, so rWidth and rHeight are
	    // about a quarter of the resource's own size.
	    options.inSampleSize = 4;
	    this.resource = BitmapFactory.decodeStream(is,null,options);
	    try {
	    	is.close();
	    } catch (IOException e) {
	    }
		/**
		 * 屏幕的宽高
		 */
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		pWidth = dm.widthPixels;
		pHeight = dm.heightPixels-hideHeight;

		/** 图片大小 */
		rWidth = this.resource.getWidth();// 图片宽
		rHeight = this.resource.getHeight();
	}

	public Bitmap getBitmap() {

		Tools.printLog("屏幕大小" + pWidth + "*" + pHeight + ",图片大小:" + rWidth + "*"
				+ rHeight);
		// Clamping writes back to the fields, so each later call sees the clamped screen size.
		if (pWidth > rWidth) {
			pWidth = rWidth;
		}
		if (pHeight > rHeight) {
			pHeight = rHeight;
		}
		float screenProportion = (float) pWidth / (float) pHeight;
		int nX;
		int nY;
		int nWidth;
		int nHeight;

		nWidth = rWidth;
		// The full image width is kept and the height follows the screen ratio. With a 400x800
		// image and a 1080x600 area, pWidth clamps to 400, giving a ratio of 400/600, nHeight of
		// 600 and nY of 200, so the bottom 600 rows are returned.
		nHeight = (int) (rWidth / screenProportion);
		nX = 0;
		nY = rHeight - nHeight;

		Tools.printLog("nWidth:" + nWidth + ",nHeight:" + nHeight + ",nX:" + nX
				+ ",nY" + nY);

		Bitmap bitmap = Bitmap.createBitmap(resource, nX, nY, nWidth, nHeight);
		return bitmap;

	}
}
