/*
 * Shows one bookstore title's details: intent extras fill the title, author and price labels, and
 * CSV data, cached or freshly downloaded, fills a tab title, a description, a paged strip of title
 * images and a vertical column of detail images. onCreate must run initView, addListener, initData
 * and showCacheContent in that order. showCacheContent paints from cached CSV files when they all
 * exist, then always starts LoadBookStoreDetailsTask, which fetches and parses new files off the
 * UI thread and repaints in onPostExecute. Both paths share the path and list fields and call
 * loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo in that order. Buying requires a stored
 * login flag, otherwise a confirm dialog reports its buttons back to onClick.
 */
package com.norbemex.haiyan.edu.bookstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.adapter.SimpleBaseAdapter;
import com.norbemex.haiyan.edu.info.BookStoreDetailsInfo;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.info.TemplateAttrCsvInfo;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.NorbemexImageBrowser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  书店 详情
 */
public class BookDetailActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	DetailsLvAdapter detailsLvAdapter;
	private ImageView iv_back, iv_goumai;
	private TextView tv_tab_title, tv_bookdec, tv_book_title, tv_book_author, tv_book_price, tv_book_discount, tv_page;
	private RelativeLayout lyImageTitle;
	private LinearLayout lyImage;
	private ViewPager vp_book;
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * Copied from intent extras into the UIShowRequest; action is also forwarded to the order
	 * screen.
	 */
	private String action, action_parameter, cmd;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * titleImages feeds the pager and its page counter, detailsImages the vertical layout;
	 * loadDataInfo refills both.
	 */
	private List<BookStoreDetailsInfo> titleImages = new ArrayList<BookStoreDetailsInfo>();
	private List<BookStoreDetailsInfo> detailsImages = new ArrayList<BookStoreDetailsInfo>();
	/**
	 * Kept as the raw extra strings and forwarded unchanged to OrderActivity; the three price
	 * values are parsed with Double.valueOf in initData, so a missing or non-numeric extra throws
	 * there.
	 */
	private String book_uid, bookTitle, bookAuthor, bookPrice, discountPrice, bookDiscountYp;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<BookStoreDetailsInfo> bookStoreDetailsInfos;
	/**
	 * Cache lifetime in seconds, handed to the database by loadGeneralInfo.
	 */
	private int nCacheDuration;
	private LoadBookStoreDetailsTask task;
	private ProgressDialog pd;
	/**
	 * bCacheFile stops loadGeneralInfo from registering the cache more than once per load;
	 * bDownloadResult is true only when CsvUtil reported "Y".
	 */
	private boolean bCacheFile, bDownloadResult;
	private String tabTitle, bookDec;
	private DialogUtil.ConfirmDialog confirmDialog;
	/**
	 * Filled by getImgsByInfo with the same indexes as titleImages and passed to the image
	 * browser; null until the first load.
	 */
	private String[] sFullUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here and removed again in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		initView();
		addListener();
		initData();
		showCacheContent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_goumai = (ImageView) findViewById(R.id.iv_goumai);
		tv_tab_title = (TextView) findViewById(R.id.tv_tab_title);
		tv_bookdec = (TextView) findViewById(R.id.tv_bookdec);
		tv_book_title = (TextView) findViewById(R.id.tv_book_title);
		tv_book_author = (TextView) findViewById(R.id.tv_book_author);
		tv_book_price = (TextView) findViewById(R.id.tv_book_price);
		tv_book_discount = (TextView) findViewById(R.id.tv_book_discount);
		lyImageTitle = (RelativeLayout) findViewById(R.id.rl_image_title);
		lyImage = (LinearLayout) findViewById(R.id.ly_imageConten);
		vp_book = (ViewPager) findViewById(R.id.vp_book);
		tv_page = (TextView) findViewById(R.id.tv_page);
		// Both dialog buttons call this activity's onClick, which tells them apart by R.id.btnOk
		// and R.id.btnCancel.
		confirmDialog = new DialogUtil.ConfirmDialog(this);
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage("您还未登录，请先登录！");
		confirmDialog.setOkClickListener(this);
		confirmDialog.setCancelClickListener(this);
	}

	private void addListener() {
		iv_back.setOnClickListener(this);
		iv_goumai.setOnClickListener(this);
		// The pager itself opens the image browser; each page view gets its own listener in
		// MyAdapter.instantiateItem.
		vp_book.setOnClickListener(this);
	}

	/**
	 * 获取展示的图片
	 * 
	 * @return
	 */

	private ImageView[] getImgsByInfo() {
		// Both arrays are sized to titleImages so page i and sFullUrls[i] match; Glide fills each
		// view asynchronously. An empty list yields zero-length arrays and an empty pager.
		ImageView[] imgs = new ImageView[titleImages.size()];
		sFullUrls = new String[titleImages.size()];
		for (int i = 0; i < titleImages.size(); i++) {
			if (titleImages == null || titleImages.size() <= 0)
				continue;
			ImageView img = new ImageView(this);
			Glide.with(BookDetailActivity.this).load(titleImages.get(i).getImageFile()).into(img);
			sFullUrls[i] = titleImages.get(i).getImageFile();
			imgs[i] = img;
		}
		return imgs;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is zero based, so the second of three pages shows "2/3".
		tv_page.setText((position + 1) + "/" + titleImages.size());
	}

	// 加载数据
	private void loadData() {
		// A new adapter is set on every load, so pages from the cached pass are replaced after a
		// download.
		vp_book.setAdapter(new MyAdapter(getImgsByInfo()));
		vp_book.setOnPageChangeListener(this);
		loadLyImage();
	}

	/**
	 * 动态添加图片到 竖直布局中
	 */
	private void loadLyImage() {
		// Clearing first stops the download pass from appending copies after the images from the
		// cached pass.
		lyImage.removeAllViews();
		for (BookStoreDetailsInfo bookStoreDetailsInfo : detailsImages) {
			final ImageView iv = new ImageView(this);
			Tools.printLog(bookStoreDetailsInfo.getImageFile());
			imgDownload(bookStoreDetailsInfo.getImageFile(), iv);
			lyImage.addView(iv);
		}

	}

	/**
	 * Reads each image over a plain URL connection on its own new thread, decodes it with
	 * BitmapFactory and posts the bitmap to the UI thread, since views may only be touched there;
	 * images can arrive in any order.
	 */
	private void imgDownload(final String imgUrl, final ImageView iv) {
		new Thread() {
			public void run() {
				URL url;
				Bitmap image = null;
				try {
					url = new URL(imgUrl);
					InputStream in = url.openConnection().getInputStream();
					BufferedInputStream bufIn = new BufferedInputStream(in);
					image = BitmapFactory.decodeStream(bufIn);

					// Closing the buffered stream also closes the connection stream it wraps; this
					// is skipped when an exception is thrown first.
					bufIn.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The bitmap is set even when loading failed (null clears the view)
				final Bitmap finalImage = image;
				runOnUiThread(new Runnable() {
					public void run() {
						iv.setImageBitmap(finalImage);
					}
				});
			};
		}.start();
	}

	private void initData() {
		// A missing extra reads as null.
		action = getIntent().getStringExtra("action");
		action_parameter = getIntent().getStringExtra("action_parameter");
		cmd = getIntent().getStringExtra("cmd");
		book_uid = getIntent().getStringExtra("book_uid");
		bookTitle = getIntent().getStringExtra("book_name");
		bookAuthor = getIntent().getStringExtra("book_author");
		bookPrice = getIntent().getStringExtra("book_price");
		discountPrice = getIntent().getStringExtra("discount_price");
		bookDiscountYp = getIntent().getStringExtra("discount_yp");
		tv_book_title.setText(bookTitle);
		tv_book_author.setText(bookAuthor);
		NumberFormat nf = NumberFormat.getInstance();
		// NumberFormat uses the default locale and drops a zero fraction, so "25.0" shows as "¥25"
		// and "25.5" as "¥25.5".
		tv_book_price.setText("¥" + nf.format(Double.valueOf(bookPrice)));
		// For example discount_yp "100" and discount_price "1" give "100金币可抵扣1元".
		tv_book_discount.setText(nf.format(Double.valueOf(bookDiscountYp)) + "金币可抵扣"
				+ nf.format(Double.valueOf(discountPrice)) + "元");
		// The request is built here because showCacheContent and the task both use it, so initData
		// must run before showCacheContent.
		request = new UIShowRequest();
		request.setCommand(cmd);
		request.setAction(action);
		request.setParameter(action_parameter);
	}

	private void showCacheContent() {
		// The cached view is used only when the database holds this request and all three paths
		// point to existing files; the template data path may list several files joined by "|",
		// each of which must exist.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				bookStoreDetailsInfos = NorbemexFileUtil.readBookStoreDetailsInfo(sTemplateDataPath);
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}

		}
		// Cancels an earlier running task first; the task always starts, so cached content is
		// refreshed from the network.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
		task = new LoadBookStoreDetailsTask();
		task.execute();
	}

	/**
	 * Runs on the task thread. CsvUtil downloads the files named by the response and exposes their
	 * paths and result through getCSVFilePath, so the paths are read only after the download call.
	 * A result other than "Y", including null, returns false.
	 */
	private boolean downloadCsvFile() {
		CsvUtil.downloadCsvFile(this, request, response, false);
		sGeneralPath = CsvUtil.getCSVFilePath(CsvUtil.GENERAL_PATH);
		sTemplateAttrPath = CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEATTR_PATH);
		sTemplateDataPath = CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEDATA_PATH);
		String result = CsvUtil.getCSVFilePath(CsvUtil.DOWNLOAD_RESULT);
		return (result != null) ? (result.equals("Y")) : false;
	}

	private void loadDataInfo() {
		// Images are sorted by usage into the two lists, which are refilled on every load. Usages
		// other than "title_image" and "detail_image" are ignored.
		titleImages.clear();
		detailsImages.clear();
		// A null or empty list leaves both lists empty; loadData still runs and resets the pager
		// to no pages.
		if (bookStoreDetailsInfos != null && bookStoreDetailsInfos.size() > 0) {
			for (int i = 0; i < bookStoreDetailsInfos.size(); i++) {
				BookStoreDetailsInfo bookStoreDetailsInfo = bookStoreDetailsInfos.get(i);
				if (bookStoreDetailsInfo.getImageUsage().equals("title_image")) {
					titleImages.add(bookStoreDetailsInfo);
				} else if (bookStoreDetailsInfo.getImageUsage().equals("detail_image")) {
					detailsImages.add(bookStoreDetailsInfo);
				}
			}
		}
		loadData();
	}

	private void loadTemplateAttrInfo() {
		// Later duplicate keys override earlier ones; a key that is absent leaves the field as the
		// previous load set it.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo templateAttrCsvInfo = templateAttrList.get(i);
			if (templateAttrCsvInfo.getKey().equals("标题")) {
				tabTitle = templateAttrCsvInfo.getValue();
			} else if (templateAttrCsvInfo.getKey().equals("内容简介")) {
				bookDec = templateAttrCsvInfo.getValue();
			}
		}
		tv_bookdec.setText(bookDec);
		tv_tab_title.setText(tabTitle);
	}

	private void loadGeneralInfo() {
		// Default of 14 days in seconds, 1,209,600.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalCsvInfo = generalList.get(i);
			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalCsvInfo.getValue();
			}
		}
		// Registers the cache only when a duration is given and not yet registered in this load.
		// With unit "天" the value is days, so "3" becomes 259,200 seconds; any other unit keeps
		// the number as seconds. A non-integer value makes parseInt throw NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.iv_goumai: // 购买
			// Login state comes from the "USER_HAS_LOGIN" preference, false when unset.
			boolean isLogin = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
			if (!isLogin) {
				confirmDialog.show();
				return;
			} else {
				intent = new Intent(this, OrderActivity.class);
				intent.putExtra("action", action);
				intent.putExtra("book_uid", book_uid);
				intent.putExtra("book_name", bookTitle);
				intent.putExtra("book_author", bookAuthor);
				intent.putExtra("book_price", bookPrice);
				intent.putExtra("discount_price", discountPrice);
				intent.putExtra("discount_yp", bookDiscountYp);
				// Before the title images have loaded the order screen gets no picture.
				if (titleImages.size() > 0) intent.putExtra("imageUrl", titleImages.get(0).getImageFile());
			}
			startActivity(intent);
			break;
		case R.id.vp_book:
			if (sFullUrls != null && sFullUrls.length > 0) {
				intent = new Intent(BookDetailActivity.this, NorbemexImageBrowser.class);
				intent.putExtra("IMAGE_LIST", sFullUrls);
				// The browser always opens at the first image, whatever page is showing.
				intent.putExtra("IMAGE_INDEX", 0);
				startActivity(intent);
			}
			break;
		// btnOk and btnCancel belong to the confirm dialog set up in initView.
		case R.id.btnOk:
			Intent login = new Intent(BookDetailActivity.this, LoginActivity.class);
			startActivity(login);
			break;
		case R.id.btnCancel:
			confirmDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtil.getInstance().delActivity(this);
	}

	/**
	 * Serves the ImageViews built in advance by getImgsByInfo; instantiateItem returns the view
	 * itself, so isViewFromObject compares by identity.
	 */
	public class MyAdapter extends PagerAdapter {
		ImageView[] mImageViews;

		public MyAdapter(ImageView[] imageViews) {
			this.mImageViews = imageViews;
		}

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bounds check skips positions beyond the array instead of indexing out of range.
			if (position < mImageViews.length) ((ViewPager) container).removeView(mImageViews[position]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView view = null;
			// A position outside the array returns null and adds nothing.
			if (position < mImageViews.length) {
				view = mImageViews[position];
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (sFullUrls != null && sFullUrls.length > 0) {
							Intent intent = new Intent(BookDetailActivity.this, NorbemexImageBrowser.class);
							intent.putExtra("IMAGE_LIST", sFullUrls);
							intent.putExtra("IMAGE_INDEX", 0);
							startActivity(intent);
						}
					}

				});
				((ViewPager) container).addView(view, 0);
				// Sets the counter to "1/n" as page views are created, covering the first display
				// before any onPageSelected call.
				tv_page.setText("1" + "/" + mImageViews.length);
			}
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the task and dismisses the dialog so neither outlives the activity's window.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
		if (pd != null) pd.dismiss();
		super.onDestroy();
	}

	// 异步操作
	private class LoadBookStoreDetailsTask extends AsyncTask<Object, Object, Boolean> {
		// Set when the request is already cached, so nothing is fetched and no network failed.
		private boolean bCached;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!this.isCancelled()) {
				// Indeterminate and cancelable, so back or an outside touch reaches the cancel
				// listener.
				pd = ProgressDialog.show(BookDetailActivity.this, null, "正在请求数据...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// cancel(true) interrupts the background thread, and AsyncTask then calls
						// onCancelled instead of onPostExecute.
						LoadBookStoreDetailsTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset for each run, so a successful download registers the cache
			// again with the new values.
			bCacheFile = false;
			bDownloadResult = false;
			Log.i("tag", "下载数据");
			// When the request is already cached the network is skipped; bDownloadResult stays
			// false and the task returns false without a failure toast.
			bCached = SQLiteDBUtil.getInstance(BookDetailActivity.this).requestAlreadyCache(request, false, true);
			if (!bCached) {
				String sResponse = CsvUtil.getResponse(BookDetailActivity.this, request);
				// Checked after the blocking request so a cancelled task does not parse or
				// download further.
				if (this.isCancelled()) return false;
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// CSV files are fetched only when the response names a general CSV.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			if (this.isCancelled()) return false;
			if (bDownloadResult) {
				// Parsing here keeps file reading off the UI thread; onPostExecute only applies
				// the lists.
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				bookStoreDetailsInfos = NorbemexFileUtil.readBookStoreDetailsInfo(sTemplateDataPath);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (pd != null) pd.dismiss();
			// Shows the server's popup message and error string as toasts when they are not empty.
			if (response != null) {
				if (!response.getPopMsg().equals("")) {
					Toast.makeText(BookDetailActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (!response.getErrorCode().equals("")) {
					Toast.makeText(BookDetailActivity.this, response.getErrorString(), Toast.LENGTH_SHORT).show();
				}
			}
			// The failure toast appears only when a network fetch was actually tried.
			if (!result && !bCached) {
				Toast.makeText(BookDetailActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}
			// The screen is repainted only after fresh files were downloaded and parsed.
			if (result) {
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
	}

	/**
	 * List adapter that loads each item's image with Glide into R.id.iv_iamge of the item layout.
	 */
	private class DetailsLvAdapter extends SimpleBaseAdapter<BookStoreDetailsInfo> {
		private List<BookStoreDetailsInfo> list;

		public DetailsLvAdapter(Context context, List<BookStoreDetailsInfo> data) {
			super(context, data);
			this.list = data;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_bookstore_details_lv;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			ImageView imageView = (ImageView) holder.getView(R.id.iv_iamge);
			// With a null or empty list the image view is left as it is.
			if (list != null && list.size() > 0) Glide.with(BookDetailActivity.this).load(list.get(position).getImageFile()).into(
					imageView);
			return convertView;
		}
	}
}
