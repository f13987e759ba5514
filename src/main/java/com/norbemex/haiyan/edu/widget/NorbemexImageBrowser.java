/*
 * Shows a list of image URLs from the intent in a full-screen pager, starting at a requested page,
 * and lets the user save the image on screen. onCreate builds an adapter that creates one
 * ImageBrowserContainer fragment per URL, restores the current page after recreation, and keeps a
 * "page/total" indicator up to date through onPageSelected. The download button passes the current
 * URL to ImageDownloader. On success, the cached file for that URL is streamed to
 * NorbemexFileUtil; on failure, a toast is shown. The activity registers itself with ActivityUtil
 * in onCreate and unregisters in finish.
 */
package com.norbemex.haiyan.edu.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 图片浏览控件
 */
public class NorbemexImageBrowser extends FragmentActivity implements
		ViewPager.OnPageChangeListener,
		ImageDownloader.OnDownloadCompleteListener,
		ImageDownloader.OnDownloadFailedListener {
	private ImageDownloader imageDownloader; // 图片下载逻辑类
	/**
	 * Written both by the click handler and by the adapter's getItem, so it holds whichever URL
	 * was set last.
	 */
	private String sImageUrl; // 图片URL
	private ImageView image_download; // 图片下载按钮
	private NorbemexViewPager vpImage; // 图片浏览组件
	private NorbemexImagePagerAdapter adapterImage; // 图片浏览集合组件
	private TextView txtIndicator; // 图片数量标示组件

	private String[] sFullUrls; // 图片集合URL
	private int index; // 图片当前索引

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else runs; the matching delActivity is in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_browser);

		// Can be null when the extra is absent; getCount then reports zero pages.
		sFullUrls = getIntent().getStringArrayExtra("IMAGE_LIST");
		index = getIntent().getIntExtra("IMAGE_INDEX", 0);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);

		vpImage = (NorbemexViewPager) findViewById(R.id.vpImage);
		image_download = (ImageView) findViewById(R.id.image_download);

		vpImage.setBrowser(true);

		adapterImage = new NorbemexImagePagerAdapter(
				getSupportFragmentManager(), sFullUrls);
		vpImage.setAdapter(adapterImage);
		vpImage.setOnPageChangeListener(this);

		txtIndicator = (TextView) findViewById(R.id.txtIndicator);

		// A page index saved by onSaveInstanceState overrides the index from the intent, so
		// rotating keeps the page the user was on.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("CURRENT_INDEX");
		}

		vpImage.setCurrentItem(index);
		// The indicator is hidden for zero or one page; otherwise the 0-based index is shown
		// 1-based, e.g. index 2 of 5 pages shows "3/5".
		if (vpImage.getAdapter().getCount() <= 1) {
			txtIndicator.setVisibility(View.GONE);
		} else {
			txtIndicator.setText((index + 1) + "/"
					+ vpImage.getAdapter().getCount());
		}

		image_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下载当前显示的图片
				int current = vpImage.getCurrentItem();
				// The pager may have preloaded neighbouring pages through getItem, so the URL is
				// taken from the current item. If the list is null or the index is out of range,
				// the earlier sImageUrl is passed on unchanged.
				if (sFullUrls != null && current < sFullUrls.length) {
					sImageUrl = sFullUrls[current];
				}
				imageDownloader.getImageDrawable(sImageUrl);
			}
		});
	}

	/**
	 * 图片适配器
	 */
	private class NorbemexImagePagerAdapter extends FragmentStatePagerAdapter {
		private String[] urlList; // 图片URL集合

		public NorbemexImagePagerAdapter(FragmentManager fm, final String[] urlList) {
			super(fm);
			this.urlList = urlList;
		}

		@Override
		public Fragment getItem(int position) {
			// Called by the pager for each page it creates, including preloaded neighbours, not
			// only the visible one.
			String url = urlList[position];
			sImageUrl = url;
			return ImageBrowserContainer.getInstance(NorbemexImageBrowser.this,
					url);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages rather than throwing.
			return urlList == null ? 0 : urlList.length;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is the 0-based page index, shown 1-based in the same form as in onCreate.
		txtIndicator.setText((position + 1) + "/"
				+ vpImage.getAdapter().getCount());
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads back.
		outState.putInt("CURRENT_INDEX", vpImage.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		// Calls the overridden finish, so the ActivityUtil unregistration also runs on back.
		NorbemexImageBrowser.this.finish();
	}

	@Override
	protected void onDestroy() {
		image_download.destroyDrawingCache();
		vpImage.destroyDrawingCache();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void finish() {
		// Unregistered before the base finish, matching the addActivity in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDownloadFailed(String url) {
		// Uses the same message as a missing cache file in onDownloadComplete.
		Toast.makeText(this, "下载图片失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadComplete(String url, Drawable bgDrawable) {
		// The downloaded image is copied from its cache file. If that file is missing, the
		// failure is told.
		String sCachePath = SQLiteDBUtil.getInstance(NorbemexImageBrowser.this)
				.getImageCachePath(url);

		InputStream in;
		try {
			in = new FileInputStream(sCachePath);
			// The URL both selects the cache entry above and is passed as the first argument when
			// saving the stream.
			NorbemexFileUtil.saveInputStreamToFile(url, in);
			Toast.makeText(this, "保存图片成功", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "下载图片失败", Toast.LENGTH_SHORT).show();
		}

	}
}
