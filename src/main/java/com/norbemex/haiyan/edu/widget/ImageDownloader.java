/*
 * Loads images by URL without blocking the caller. getImageDrawable returns a local file or a
 * soft-referenced in-memory copy at once, or otherwise starts one DownloadThread per URL and
 * returns null. The thread fetches through downloadImage, which reuses a file recorded in the
 * SQLite cache or downloads a new one, then posts the result to a Handler, so listeners run on the
 * thread that built this object. hmUrl holds URLs being fetched and hmImage finished ones.
 */
package com.norbemex.haiyan.edu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public class ImageDownloader {
	@SuppressLint("HandlerLeak")
	private class DownloadHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mOnDownloadCompleteListener != null) {
					mOnDownloadCompleteListener.onDownloadComplete(msg.getData().getString("Url"), (Drawable) msg.obj);
				}
				break;
			case 1:
				if (mOnDownloadFailedListener != null) {
					mOnDownloadFailedListener.onDownloadFailed(msg.getData().getString("Url"));
				}
				break;
			}
		}
	}

	private class DownloadThread extends Thread {
		private String url = null;

		public DownloadThread(String url) {
			this.url = url;
		}

		public void run() {
			Drawable drawableImage = downloadImage(url);
			// The URL leaves the pending set before the result posts, so a later getImageDrawable
			// can retry after a failure.
			hmUrl.remove(url);
			if (drawableImage != null) {
				// Once the system clears a soft reference, the next request goes through
				// downloadImage again, which can reuse the cached file.
				hmImage.put(url, new SoftReference<Drawable>(drawableImage));

				Message msg = handler.obtainMessage(0, drawableImage);
				Bundle b = new Bundle();
				b.putString("Url", url);
				msg.setData(b);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(1);
				Bundle b = new Bundle();
				b.putString("Url", url);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	}

	public interface OnDownloadCompleteListener {
		void onDownloadComplete(String imageUrl, Drawable drawableImage);
	}

	public interface OnDownloadFailedListener {
		void onDownloadFailed(String imageUrl);
	}

	private Context context = null;
	private DownloadHandler handler = null;
	private HashMap<String, SoftReference<Drawable>> hmImage;
	private HashMap<String, Object> hmUrl;
	private OnDownloadCompleteListener mOnDownloadCompleteListener = null;
	private OnDownloadFailedListener mOnDownloadFailedListener = null;
	private String cacheTime;
	private String defaultImageCachePath = "";

	public ImageDownloader(Context context) {
		this.context = context;
		this.handler = new DownloadHandler();
		this.hmImage = new HashMap<String, SoftReference<Drawable>>();
		this.hmUrl = new HashMap<String, Object>();
		this.defaultImageCachePath = ConstantUtil.getImageCachePath(context);
	}

	public void setDefaultImageCachePath(String imageCachePath) {
		this.defaultImageCachePath = imageCachePath;
	}

	/**
	 * A null or empty value is ignored and the previous time kept; with no time set, downloads are
	 * cached with a null time.
	 */
	public void setCacheTime(String cacheTime) {
		if (cacheTime != null && !cacheTime.equals("")) {
			this.cacheTime = cacheTime;
		}
	}

	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
		// Only one listener of each kind is kept and null is ignored, so a listener can be
		// replaced but not cleared.
		if (listener != null) {
			this.mOnDownloadCompleteListener = listener;
		}

	}

	public void setOnDownloadFailedListener(OnDownloadFailedListener listener) {
		if (listener != null) {
			this.mOnDownloadFailedListener = listener;
		}
	}

	public Drawable getImageDrawable(String url) {

		// Anything not starting with "http" is loaded as a file path on the calling thread; a file
		// that fails to load gives null and no download.
		if (!url.startsWith("http")) {
			try {
				Drawable drawable = Drawable.createFromPath(url);
				if (drawable != null) {
					return drawable;
				}
			} catch (Exception e) {
			}
		} else {
			if (this.hmImage.containsKey(url)) {
				SoftReference<Drawable> srDrawable = this.hmImage.get(url);
				Drawable drawable = srDrawable.get();
				if (drawable != null) {
					return drawable;
				}
			}
			// The marker stops repeat calls from starting a second thread for a URL that is still
			// being fetched.
			if (!this.hmUrl.containsKey(url)) {
				this.hmUrl.put(url, "");
				new DownloadThread(url).start();
			}
		}

		return null;
	}

	public Drawable downloadImage(String sUrl) {

		String sCachePath = SQLiteDBUtil.getInstance(context).getImageCachePath(sUrl);
		// An empty recorded path or a missing file means a fresh download under a new random name
		// that keeps the URL's extension, tried up to three times.
		if (sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
			int nTotalCount = 1;
			boolean bDownloadResult = false;
			String sFileName = "image_" + (UUID.randomUUID()).toString() + "."
					+ NorbemexFileUtil.getExtensionName(sUrl);
			sCachePath = this.defaultImageCachePath + sFileName;
			// 最多尝试下载3次
			while (nTotalCount <= 3) {
				bDownloadResult = NetworkUtil.downloadFile(this.context, sUrl, this.defaultImageCachePath, sFileName);
				if (bDownloadResult) {
					break;
				}
				nTotalCount += 1;
			}

			if (bDownloadResult) {
				if (this.cacheTime != null && !this.cacheTime.equals("")) {
					SQLiteDBUtil.getInstance(this.context).addImageCache(sUrl, sCachePath, this.cacheTime);
				} else {
					SQLiteDBUtil.getInstance(this.context).addImageCache(sUrl, sCachePath, null);
				}
				try {
					return Drawable.createFromPath(sCachePath);
				} catch (Exception ex) {
					return null;
				}
			} else {
				return null;
			}
		} else {
			try {
				return Drawable.createFromPath(sCachePath);
			} catch (Exception ex) {
				return null;
			}
		}
	}
}
