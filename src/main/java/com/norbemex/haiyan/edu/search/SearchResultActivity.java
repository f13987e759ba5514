/*
 * Runs a textbook search whose command, action and parameter come from the launching intent, and
 * lists the books it returns. The request is posted as XML to the configured service URL,
 * following one redirect. The CSV files named in the reply are downloaded into the cache folder,
 * and the first template-data file is read as the book list. Each row's map in listBookItems is
 * shared by the adapter and the per-row download tasks. Those tasks write "progress",
 * "downloading" and "isInfo" into the map and then call notifyDataSetChanged. The refresh button
 * cancels running tasks and starts the search load again.
 */
package com.norbemex.haiyan.edu.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookshelf.UnitListActivity;
import com.norbemex.haiyan.edu.info.DnBookResultInfo1;
import com.norbemex.haiyan.edu.info.DnBookResultInfo2;
import com.norbemex.haiyan.edu.info.DnBookResultInfo3;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.info.TemplateAttrCsvInfo;
import com.norbemex.haiyan.edu.info.TextBookInfo;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DateTimeUtil;
import com.norbemex.haiyan.edu.util.ImageUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.RandomUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.CircleProgress;
import com.norbemex.haiyan.edu.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Rows whose book is already stored for the logged-in account open its unit list. Other rows offer
 * a download button that fetches the book and adds it to the shelf.
 */
public class SearchResultActivity extends Activity implements View.OnClickListener {
	private ImageButton btnRefresh;
	private ProgressDialog pd;
	private AnimationDrawable adLoading;
	/**
	 * Per-row book download tasks, kept so that refresh and onDestroy can cancel the ones still
	 * running. Entries are only dropped when refresh clears the list.
	 */
	private ArrayList<AsyncTask> taskList;

	private UIShowRequest request;
	private UIShowResponse response;

	private String sCommand;
	private String sAction;
	private String sParameter;

	// Cache
	private boolean bDownloadResult = false;
	/**
	 * Filled by LoadingTask.doInBackground from the downloaded CSVs. dataInfoList is the source of
	 * the rows and is searched again when a book download finishes.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TextBookInfo> dataInfoList;

	/**
	 * Set by downloadCsvFile before the downloads start. sTemplateDataPath holds every data file
	 * path joined with "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";

	// Data
	private int now_position = -1;

	// Control
	private ListView listBook;
	/**
	 * Each map holds the keys icon, title, sub_title, progress, downloading, text_book_uid and
	 * isInfo, as built in loadDataInfo.
	 */
	private ArrayList<HashMap<String, Object>> listBookItems;// 书本数据
	private BookListAdapter adapterListBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here and removed again in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_result_activity);

		findViewById(R.id.btnback).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		listBook = (ListView) findViewById(R.id.listBook);
		listBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The key was written by loadDataInfo for this row.
				String textbookUid = listBookItems.get(position).get("text_book_uid").toString();
				String account = SharedPreferencesUtil.getString(SearchResultActivity.this,"USER_LOGIN_ACCOUNT", "");
				// A tap opens the unit list only when the database holds the book for this
				// account. The account defaults to "" when none is saved. Other rows ignore the
				// tap; their download button starts the download instead.
				TextBookInfo info = SQLiteDBUtil.getInstance(SearchResultActivity.this).getBookInfo(account, textbookUid);
				
				if(info != null){
					Intent unit = new Intent(SearchResultActivity.this, UnitListActivity.class);
					unit.putExtra("text_book_uid",textbookUid);
					startActivity(unit);
				}
			}
		});

		taskList = new ArrayList<AsyncTask>();
		listBookItems = new ArrayList<HashMap<String, Object>>();
		adapterListBook = new BookListAdapter(listBookItems);
		listBook.setAdapter(adapterListBook);

		request = new UIShowRequest();

		// The extras are passed into the request unchanged, even when one is missing and null.
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		// The first search load starts at once. Refresh replaces this instance, because an
		// AsyncTask can run only once.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	private LoadingTask loadingTask;

	/**
	 * Posts the search request, downloads and parses the CSVs off the UI thread, then fills the
	 * list. Its result is true only when every CSV was downloaded.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				// The dialog is indeterminate and cancelable by the user. onPostExecute always
				// dismisses it, whether or not the task was cancelled.
				pd = ProgressDialog.show(SearchResultActivity.this, null,
						"正在请求数据...", true, true);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset first, so that any path that skips the download returns false.
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			String sResponse = "";
			// An empty URL means no service is stored for this trans code and action. sResponse
			// then stays "", and the reply parsed from it yields no download.
			String sServiceUrl = NetworkUtil.getServiceUrl(
					SearchResultActivity.this, request.getTransCode(),
					request.getAction());

			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(
						SearchResultActivity.this, sServiceUrl,
						request.toXMLString(SearchResultActivity.this));

				BaseResponse baseResponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseResponse != null) {
					// A reply carrying a redirect URL saves that URL for later requests and posts
					// the same XML to it once. A second redirect is not followed.
					if (!baseResponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(SearchResultActivity.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);

						sResponse = NetworkUtil
								.getPostResponse(SearchResultActivity.this,
										sServiceUrl,
										request.toXMLString(SearchResultActivity.this));
					}
				}
			}

			// Checked after the network calls, so a refresh or destroy that cancelled the task
			// stops before any parsing.
			if (isCancelled()) {
				return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);

			if (response != null) {
				// An empty general CSV URL means there is nothing to download, and the result
				// stays false.
				if (!response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}

			if (isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				// The book list comes from the first of the "|"-joined data paths only.
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil
							.readSearchResultInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the list and button untouched, but the dialog is still
			// dismissed below.
			if (!isCancelled()) {
				btnRefresh.setEnabled(true);

				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}

				// The list is rebuilt only after a full download; otherwise the old rows stay and
				// a failure toast is shown.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(SearchResultActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			pd.dismiss();
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;

				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Builds cache paths from one random UUID, so files from different loads never share a name.
	 * Then it downloads every file and reports success only if all succeeded. With three data CSVs
	 * the names are template_data_<uuid>1.csv to template_data_<uuid>3.csv. sTemplateDataPath
	 * becomes their three cache paths joined by "|".
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";

		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// The index is appended directly after the UUID, 1-based, with no separator.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil
					.getUiShowCsvCachePath(SearchResultActivity.this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;

		// The general and attribute files are both fetched even if the first one fails. The data
		// loop stops at its first failed file.
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	private void loadGeneralInfo() {
	}

	private void loadTemplateAttrInfo() {
	}

	/**
	 * Rebuilds every row from dataInfoList, with one database lookup per book. That lookup sets
	 * isInfo, which picks the arrow or the download button in getView.
	 */
	private void loadDataInfo() {
		// Cleared first, so a refresh replaces the rows instead of appending to them.
		listBookItems.clear();

		for (int i = 0; i < dataInfoList.size(); i++) {
			TextBookInfo info = dataInfoList.get(i);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", info.getIcon());
			map.put("title", info.getTextbookName());
			String sGradeName = info.getGradeName();
			String sHalfGradeName = info.getHalfGradeName();
			// Grade and half-grade names are joined with a full-width space.
			map.put("sub_title", sGradeName + "　" + sHalfGradeName);
			
			// New rows start idle at progress 0. A download task flips "downloading" later.
			map.put("progress", 0);
			map.put("downloading", false);
			map.put("text_book_uid", info.getTextBookUid());
			String sTextbookUid = info.getTextBookUid();
			String account = SharedPreferencesUtil.getString(
					SearchResultActivity.this, "USER_LOGIN_ACCOUNT", "");
			TextBookInfo tbInfo = SQLiteDBUtil.getInstance(
					SearchResultActivity.this).getBookInfo(account, sTextbookUid);
			if (tbInfo != null) {
				map.put("isInfo", true);
			}
			else {
				map.put("isInfo", false);
			}
			listBookItems.add(map);
		}

		// Runs from onPostExecute, so the adapter is notified on the UI thread.
		adapterListBook.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnRefresh:
			// Book downloads are cancelled and forgotten before the search restarts. A cancelled
			// task skips its onPostExecute updates, so it cannot touch the new rows.
			for (int i = 0; i < taskList.size(); i++) {
				AsyncTask task = taskList.get(i);
				if (task != null) {
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
				}
			}
			taskList.clear();

			if (loadingTask != null) {
				if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadingTask.cancel(true);
				}
			}
			// A new LoadingTask is needed each time, because an AsyncTask instance cannot be
			// executed twice.
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every running task and dismisses the dialog before the activity goes away.
		if (loadingTask != null) {
			if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}
		}

		for (int i = 0; i < taskList.size(); i++) {
			AsyncTask task = taskList.get(i);
			if (task != null) {
				if (task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
			}
		}
		if (pd != null) {
			pd.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Draws rows straight from the shared map list. As the ImageDownloader listener, it places
	 * icons whose download completes after the row was bound.
	 */
	private class BookListAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {

		/**
		 * Caches the row's child views. The holder is stored as the row view's tag and reused when
		 * the row is recycled.
		 */
		private class ViewHolder {
			public LinearLayout lyItem;
			public ImageView imgIcon;
			public TextView txtItem1;
			public TextView txtItem2;
			public ImageView imgDownload;
			private CircleProgress pbProgress;
		}

		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;
		private ImageDownloader imageDownloader;

		public BookListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(SearchResultActivity.this);
			imageDownloader = new ImageDownloader(SearchResultActivity.this);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		public int getCount() {
			return mItemList.size();
		}

		public Object getItem(int position) {
			return mItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are inflated only when the ListView offers no recycled view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_result_item,
						parent, false);
				vh = new ViewHolder();
				vh.lyItem = (LinearLayout) convertView
						.findViewById(R.id.lyItem);
				vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				vh.txtItem1 = (TextView) convertView
						.findViewById(R.id.txtItem1);
				vh.txtItem2 = (TextView) convertView
						.findViewById(R.id.txtItem2);
				vh.imgDownload = (ImageView) convertView
						.findViewById(R.id.imgDownload);
				vh.pbProgress = (CircleProgress) convertView.findViewById(R.id.pbProgress1);
				// The 0 to 100 scale matches the values written by setAnimProgress.
				vh.pbProgress.setMax(100);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Even positions get one blue and odd positions the other, giving striped rows.
			if (position % 2 == 0) {
				vh.lyItem.setBackgroundColor(getResources().getColor(R.color.blue_9ad3f8));
			}
			else {
				vh.lyItem.setBackgroundColor(getResources().getColor(R.color.blue_d1ecfe));
			}

			String sIcon = (String) mItemList.get(position).get("icon");
			// The icon URL is also the image view's tag, so onDownloadComplete can find this view
			// by URL.
			if (!sIcon.equals("")) {
				vh.imgIcon.setTag(sIcon);
				Drawable drawable = imageDownloader.getImageDrawable(sIcon);
				vh.imgIcon.setImageDrawable(drawable);
			}
			
			boolean isDownloading = (Boolean)mItemList.get(position).get("downloading");
			// A row being downloaded shows the progress circle with the value stored in its map
			// and hides the button.
			if (isDownloading) {
				int nProgress = (Integer)mItemList.get(position).get("progress");
				// Setup download progress.
				vh.pbProgress.setProgress(nProgress);
				vh.pbProgress.setVisibility(View.VISIBLE);
				vh.imgDownload.setVisibility(View.GONE);
			}
			else {
				boolean isInfo = (Boolean) mItemList.get(position).get("isInfo");
				if (isInfo) {
					vh.imgDownload.setImageResource(R.drawable.arrow_right_gray);
					// A recycled row drops the download listener of the book it showed before; a
					// tap on the arrow goes to the row.
					vh.imgDownload.setOnClickListener(null);
					vh.imgDownload.setClickable(false);
				}
				else {
					// A new listener is made on each bind. It captures this row's map and progress
					// view, and its own task field starts null.
					vh.imgDownload.setImageResource(R.drawable.search_result_btn_download);
					vh.imgDownload.setOnClickListener(new NorbemexOnClickListener(mItemList.get(position), vh.pbProgress));
				}
				vh.pbProgress.setVisibility(View.GONE);
				vh.imgDownload.setVisibility(View.VISIBLE);
			}

			String sTxt1 = (String) mItemList.get(position).get("title");
			vh.txtItem1.setText(sTxt1);

			String sTxt2 = (String) mItemList.get(position).get("sub_title");
			vh.txtItem2.setText(sTxt2);

			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// getChildAt returns null past the visible children, so only the visible rows are
			// searched for a view tagged with the URL.
			for (int i = 0; i < listBook.getCount(); i++) {
				View itemview = listBook.getChildAt(i);
				if (itemview != null) {
					ImageView imageView = (ImageView) itemview
							.findViewWithTag(url);
					if (imageView != null) {
						imageView.setImageDrawable(drawable);
					}
				}
			}
		}
	}
	
	/**
	 * Downloads one book when its row button is tapped. The book is fetched with the
	 * hyan_tmat_download_book action, then its CSVs, cover and lecture images are saved. The
	 * request is recorded and the book is added to the shelf. Progress is written both to the
	 * captured view and to the row map.
	 */
	private class NorbemexOnClickListener implements View.OnClickListener {
		private HashMap<String, Object> hmData;
		/**
		 * The view of the row at bind time; hmData keeps the same value so that a rebind can
		 * redraw it.
		 */
		private CircleProgress pbProgress;

		private boolean bTxtDownloadResult;
		private UIShowRequest txtRequest;
		private UIShowResponse txtResponse;
		private ArrayList<GeneralCsvInfo> txtGeneralList;
		private ArrayList<TemplateAttrCsvInfo> txtTemplateAttrList;
		private ArrayList<DnBookResultInfo1> dnResultData1;
		private ArrayList<DnBookResultInfo2> dnResultData2;
		private ArrayList<DnBookResultInfo3> dnResultData3;
		
		private String sTxtGeneralPath = "";
		private String sTxtTemplateAttrPath = "";
		private String sTxtTemplateDataPath = "";
		
		private LoadingTxtBookTask txtLoadingTask;
		
		public NorbemexOnClickListener(HashMap<String, Object> hmData,
				CircleProgress pbProgress) {
			this.hmData = hmData;
			this.pbProgress = pbProgress;
		}
		@Override
		public void onClick(View arg0) {
			// A second tap on the same listener cancels its earlier run before starting a new one.
			if (txtLoadingTask != null) {
				if (txtLoadingTask.getStatus() == AsyncTask.Status.RUNNING) {
					txtLoadingTask.cancel(true);
				}
			}
			txtLoadingTask = new LoadingTxtBookTask();
			txtLoadingTask.execute();
			// Tracked so that refresh and onDestroy can cancel it.
			taskList.add(txtLoadingTask);
		}
		
		private class LoadingTxtBookTask extends
		AsyncTask<Object, Object, Boolean> {
			@Override
			protected void onPreExecute() {
				if (!isCancelled()) {
					// Marks the row as downloading at 0, and the redraw swaps its button for the
					// progress circle.
					pbProgress.setProgress(0);
					hmData.put("progress", 0);
					hmData.put("downloading", true);
					adapterListBook.notifyDataSetChanged();
				}
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				bTxtDownloadResult = false;
				txtRequest = new UIShowRequest();
				txtRequest.setCommand("ui_show");
				txtRequest.setAction("hyan_tmat_download_book");
				// Asks for the tapped book by uid, so the parameter reads textbook_uid=<uid>.
				txtRequest.setParameter("textbook_uid="
						+ hmData.get("text_book_uid"));

				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						SearchResultActivity.this, txtRequest.getTransCode(),
						txtRequest.getAction());

				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							SearchResultActivity.this, sServiceUrl,
							txtRequest.toXMLString(SearchResultActivity.this));

					BaseResponse baseResponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					if (baseResponse != null) {
						if (!baseResponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseResponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(SearchResultActivity.this,
									txtRequest.getTransCode(),
									txtRequest.getAction(), sServiceUrl);

							sResponse = NetworkUtil.getPostResponse(
									SearchResultActivity.this, sServiceUrl,
									txtRequest.toXMLString(SearchResultActivity.this));
						}
					}
				}
				
				// Progress rises in stages from here: a RandomUtil value after the reply, then
				// values between the CSV downloads, then 40 to 100 across the lecture images, and
				// 100 on success.
				setAnimProgress(RandomUtil.getNextInt(15));

				if (isCancelled()) {
					return false;
				}
				txtResponse = XMLHandlerUtil.getUIShowResponse(sResponse);

				if (txtResponse != null) {
					if (!txtResponse.getGeneralCsv().equals("")) {
						bTxtDownloadResult = downloadTxtCsvFile();
					}
				}

				if (isCancelled()) {
					return false;
				}
				if (bTxtDownloadResult) {
					txtGeneralList = NorbemexFileUtil
							.readGeneralCsv(sTxtGeneralPath);
					txtTemplateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTxtTemplateAttrPath);

					// The reply is expected to list at least three data CSVs, read in order as the
					// first, second and third result types.
					if (sTxtTemplateDataPath.split("\\|").length > 0) {
						dnResultData1 = NorbemexFileUtil
								.readDnBookResultInfo1(sTxtTemplateDataPath
										.split("\\|")[0]);
						dnResultData2 = NorbemexFileUtil
								.readDnBookResultInfo2(sTxtTemplateDataPath
										.split("\\|")[1]);
						dnResultData3 = NorbemexFileUtil
								.readDnBookResultInfo3(sTxtTemplateDataPath
										.split("\\|")[2]);

						// download book info image file
						String sBookImgUrl = hmData.get("icon").toString();
						String sBookImgLocalPath = ImageUtil.downloadImg(
								SearchResultActivity.this, sBookImgUrl);

						// If the cover image cannot be saved locally, the whole book download
						// fails.
						if (sBookImgLocalPath.equals("")
								|| !NorbemexFileUtil
										.fileIsExists(sBookImgLocalPath)) {
							return false;
						} else {
							// download lecture image files
							for (int i = 0; i < dnResultData3.size(); i++) {
								String url = dnResultData3.get(i)
										.getLectureImage();

								// Lecture entries with an empty image URL are skipped and do not
								// move the progress.
								if (!url.equals("")) {
									String sQuesImgLocalPath = ImageUtil
											.downloadImg(
													SearchResultActivity.this,
													url);

									if (sQuesImgLocalPath.equals("")
											|| !NorbemexFileUtil
													.fileIsExists(sQuesImgLocalPath)) {
										// One missing lecture image fails the whole download and
										// skips the rest.
										bTxtDownloadResult = false;
										break;
									} else {
										// Integer math maps the images onto 40 to 100. With 4
										// images the steps are 55, 70, 85 and 100; with 3 they are
										// 60, 80 and 100.
										int nProgress = (i + 1) * 60 / dnResultData3.size() + 40;
										
										setAnimProgress(nProgress);
									}
								}
							}
						}
					}
				}

				return bTxtDownloadResult;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!isCancelled()) {
					if (result) {
						// This calls the task's own loadGeneralInfo below, which shadows the
						// activity's method of the same name.
						loadGeneralInfo();

						String sTextBookUid = hmData.get("text_book_uid").toString();
						String sUserAccount = SharedPreferencesUtil.getString(SearchResultActivity.this, "USER_LOGIN_ACCOUNT", "");
						// The shelf row is added from the matching search result. The loop stops
						// at the first book with the same uid.
						for (int i = 0; i < dataInfoList.size(); i++) {
							TextBookInfo info = dataInfoList.get(i);
							
							if (info.getTextBookUid().equals(sTextBookUid)) {
								SQLiteDBUtil.getInstance(SearchResultActivity.this)
										.addBookShelfInfo(
												sUserAccount,
												info.getTextBookUid(),
												info.getIcon(), 
												info.getTextbookName(),
												info.getGradeOrderNo(),
												info.getGradeHalfOrderNo(),
												info.getCourseId(),
												info.getCourseName());
								break;
							}
						}
						
						setAnimProgress(100);
						
						// A caller that started this activity for a result receives RESULT_OK once
						// any book download succeeds.
						setResult(RESULT_OK);
						// The row now shows the arrow instead of the download button on its next
						// redraw.
						hmData.put("isInfo", true);
						hmData.put("downloading", false);
						adapterListBook.notifyDataSetChanged();
					} else {
						// Reset progress
						pbProgress.setProgress(0);
						hmData.put("progress", 0);
						hmData.put("downloading", false);
						adapterListBook.notifyDataSetChanged();
						Toast.makeText(SearchResultActivity.this, "下载失败，请刷新后重试。",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			/**
			 * Stores the value in the row map so getView redraws it after recycling, and also sets
			 * it on the captured view.
			 */
			private void setAnimProgress(int progress) {
				hmData.put("progress", progress);
				pbProgress.setProgress(progress);
			}

			/**
			 * Uses the same UUID naming scheme as downloadCsvFile, with the task's own path
			 * fields. Only when every file downloads is the request stored through addRequestTemp,
			 * with the UUID, the three path strings, the current time and 0.
			 */
			private boolean downloadTxtCsvFile() {
				String sUID = UUID.randomUUID().toString();
				String sGeneralFileName = "general_" + sUID + ".csv";
				String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
				sTxtGeneralPath = ConstantUtil
						.getUiShowCsvCachePath(SearchResultActivity.this)
						+ sGeneralFileName;
				sTxtTemplateAttrPath = ConstantUtil
						.getUiShowCsvCachePath(SearchResultActivity.this)
						+ sTemplateAttrFileName;
				sTxtTemplateDataPath = "";

				String[] sTemplateDataFileNames = new String[txtResponse
						.getTemplateDataCsvList().size()];
				for (int i = 0; i < txtResponse.getTemplateDataCsvList().size(); i++) {
					sTemplateDataFileNames[i] = "template_data_" + sUID
							+ (i + 1) + ".csv";
					sTxtTemplateDataPath += ConstantUtil
							.getUiShowCsvCachePath(SearchResultActivity.this)
							+ sTemplateDataFileNames[i];
					if (i < txtResponse.getTemplateDataCsvList().size() - 1) {
						sTxtTemplateDataPath += "|";
					}
				}

				boolean bGeneralResult = true;
				boolean bTemplateAttrResult = true;
				boolean bTemplateDataResult = true;

				bGeneralResult = NetworkUtil.downloadFile(SearchResultActivity.this,
						txtResponse.getGeneralCsv(), ConstantUtil
								.getUiShowCsvCachePath(SearchResultActivity.this),
						sGeneralFileName);
				
				setAnimProgress(RandomUtil.getNextInt(15, 25));
				
				bTemplateAttrResult = NetworkUtil.downloadFile(SearchResultActivity.this,
						txtResponse.getTemplateAttrCsv(), ConstantUtil
								.getUiShowCsvCachePath(SearchResultActivity.this),
						sTemplateAttrFileName);
				
				setAnimProgress(RandomUtil.getNextInt(25, 30));
				
				for (int i = 0; i < txtResponse.getTemplateDataCsvList().size(); i++) {
					if (!NetworkUtil.downloadFile(SearchResultActivity.this,
							txtResponse.getTemplateDataCsvList().get(i),
							ConstantUtil
									.getUiShowCsvCachePath(SearchResultActivity.this),
							sTemplateDataFileNames[i])) {
						bTemplateDataResult = false;
						break;
					}
				}
				
				setAnimProgress(RandomUtil.getNextInt(30, 45));

				if (bGeneralResult && bTemplateAttrResult
						&& bTemplateDataResult) {
					SQLiteDBUtil.getInstance(SearchResultActivity.this)
							.addRequestTemp(sUID, txtRequest,
									sTxtGeneralPath, sTxtTemplateAttrPath,
									sTxtTemplateDataPath,
									DateTimeUtil.getNowTime(), 0);
					return true;
				} else {
					return false;
				}
			}

			/**
			 * Passes the stored request with 0 to cacheRequestTemp. It runs only after a
			 * successful download, so addRequestTemp has already run for that request.
			 */
			private void loadGeneralInfo() {
				SQLiteDBUtil.getInstance(SearchResultActivity.this)
						.cacheRequestTemp(txtRequest, 0);
			}
		}
	}

}
