/*
 * Shows a book list screen and fills it from CSV files that are either cached on disk or
 * downloaded from a request. onCreate builds one shared UIShowRequest and binds an empty list to
 * the adapter. It then shows any cached rows at once and always starts a LoadBookListTask. The
 * task decides between cache and network off the UI thread and reads the CSVs, then merges the
 * rows on the UI thread. Pull-down, pull-up and search all change the same request object and
 * start a new task; isClear decides whether the new rows replace or extend the list.
 */
package com.norbemex.haiyan.edu.bookstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.adapter.SimpleBaseAdapter;
import com.norbemex.haiyan.edu.info.BookStoreListInfo;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.info.TemplateAttrCsvInfo;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.NorbemexRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BookStoreActivity extends Activity implements View.OnClickListener,
		NorbemexRefreshListView.OnRefreshListener {

	private ImageView iv_back;// 返回

	private NorbemexRefreshListView lv_book;// 书城

	private BookstoreAdapter bookstoreAdapter;

	private EditText et_search;

	private LoadBookListTask loadBookListTask;

	private ProgressDialog pd;

	private boolean bDownloadResult;
	/**
	 * Set when the current rows come from cached files or have already been recorded, so
	 * loadGeneralInfo records the cache duration at most once per load.
	 */
	private boolean bCacheFile;

	private String sGeneralPath = "";// 模板元素路径
	private String sTemplateAttrPath = "";// 模板属性路径
	/**
	 * May hold several file paths joined by '|', which are split before checking; for example
	 * "a.csv|b.csv" gives two files that must both exist.
	 */
	private String sTemplateDataPath = "";// 模板数据路径

	private UIShowRequest request;
	private UIShowResponse response;
	private String sAction;// 功能号
	private String sCommand;// 命令
	private String sParameter;// 参数

	/**
	 * The adapter is built on this same list object, so it must be cleared or extended in place
	 * rather than reassigned.
	 */
	private ArrayList<BookStoreListInfo> bookStoreListInfos;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;

	private int nCacheDuration; // 缓存时长
	/**
	 * Template attribute values filled by loadTemplateAttrInfo; until a load succeeds they stay
	 * null, which blocks pull refreshes.
	 */
	private String refresh_all;
	private String drag_before_cmd;
	private String drag_before_action;
	private String drag_before_action_parameter;

	/**
	 * True makes the next successful load replace the rows; false, set only by pull-up, appends
	 * them.
	 */
	private boolean isClear = true;
	private boolean isHeadFresh = false;
	private boolean isFootFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil before anything else; finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookstore);

		// Views are looked up first because addListener and initData use them. initData must run
		// before showCacheContent, which needs the request and the list.
		initView();
		addListener();
		initData();
		showCacheContent();
	}

	/**
	 * 加载缓存数据
	 */
	private void showCacheContent() {
		// Shows cached rows at once for a fast first screen. Rows are used only when the cache
		// record exists and every cached file is still on disk; otherwise nothing is shown until
		// the task ends.
		if (SQLiteDBUtil.getInstance(BookStoreActivity.this)
				.requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(BookStoreActivity.this)
					.getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(BookStoreActivity.this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(BookStoreActivity.this)
					.getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				if (isClear) {
					bookStoreListInfos.clear();
				}
				bookStoreListInfos.addAll(NorbemexFileUtil
						.readBookStoreListInfo(sTemplateDataPath));
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		// 加载书城列表
		if (loadBookListTask != null
				&& loadBookListTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadBookListTask.cancel(true);
		}
		loadBookListTask = new LoadBookListTask();
		loadBookListTask.execute();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {
		// 下拉刷新
		request.setParameter("");
		request.setCommand(drag_before_cmd);
		request.setAction(drag_before_action);
		// drag_before_cmd comes from the template attributes of an earlier successful load.
		// Without it there is nothing to send, so the header spinner is stopped and a toast is
		// shown instead.
		if (drag_before_cmd != null && !drag_before_cmd.equals("")) {
			if (loadBookListTask != null
					&& loadBookListTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadBookListTask.cancel(true);
			}
			Log.i("tag", "下拉刷新");
			isClear = true;
			isHeadFresh = true;
			loadBookListTask = new LoadBookListTask();
			loadBookListTask.execute();
		} else {
			Toast.makeText(BookStoreActivity.this, "服务器连接异常，请重试!",
					Toast.LENGTH_SHORT).show();
			lv_book.headRefreshFinish();
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		// 上拉加载
		request.setParameter(drag_before_action_parameter);
		request.setCommand(drag_before_cmd);
		request.setAction(drag_before_action);
		// Pull-up sends the drag_before_action_parameter value read from the template attributes
		// and sets isClear false, so the new page is appended below the current rows.
		if (drag_before_cmd != null && !drag_before_cmd.equals("")) {
			if (loadBookListTask != null
					&& loadBookListTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadBookListTask.cancel(true);
			}
			Log.i("tag", "上拉加载");
			isClear = false;
			isFootFresh = true;
			loadBookListTask = new LoadBookListTask();
			loadBookListTask.execute();
		} else {
			Toast.makeText(BookStoreActivity.this, "服务器连接异常，请重试!",
					Toast.LENGTH_SHORT).show();
			lv_book.footRefreshFinish();
		}
	}

	// 下载文件
	private boolean downloadCsvFile() {
		// Runs on the task's background thread. The three CSV paths and the result flag are read
		// back from CsvUtil after the download call.
		CsvUtil.downloadCsvFile(BookStoreActivity.this, request, response, true);

		sGeneralPath = CsvUtil.getCSVFilePath(CsvUtil.GENERAL_PATH);
		sTemplateAttrPath = CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEATTR_PATH);
		sTemplateDataPath = CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEDATA_PATH);
		String result = CsvUtil.getCSVFilePath(CsvUtil.DOWNLOAD_RESULT);
		// Only the exact value "Y" counts as success; null or any other value returns false and
		// the task reads no files.
		return result != null && result.equals("Y");
	}

	// 加载内容
	private void loadDataInfo() {
		// Stops whichever pull indicator started this load before rebinding the adapter.
		if (isHeadFresh) {
			lv_book.headRefreshFinish();
		}
		if (isFootFresh) {
			lv_book.footRefreshFinish();
		}
		bookstoreAdapter.replaceAll(bookStoreListInfos);
	}

	/**
	 * 获取模板属性信息
	 */
	private void loadTemplateAttrInfo() {
		// Keys are matched one by one. A repeated key keeps its last value, and a missing key
		// leaves the field as it was.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);

			if (info.getKey().equals("refresh_all")) {
				refresh_all = info.getValue();
			} else if (info.getKey().equals("drag_before_cmd")) {
				drag_before_cmd = info.getValue();
			} else if (info.getKey().equals("drag_before_action")) {
				drag_before_action = info.getValue();
			} else if (info.getKey().equals("drag_before_action_parameter")) {
				drag_before_action_parameter = info.getValue();
			}
		}
	}

	/**
	 * 加载通用信息
	 */
	private void loadGeneralInfo() {
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Default cache duration in seconds: 14 days is 14*24*60*60 = 1209600.
		nCacheDuration = 14 * 24 * 60 * 60;

		// 获取缓存时长
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);

			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// The duration is recorded only for freshly downloaded files. A day unit converts to
		// seconds, so a value of 7 with unit 天 gives 7*86400 = 604800. Any other unit keeps the
		// raw number, and a non-numeric value makes parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;

			// 添加缓存记录临时表
			SQLiteDBUtil.getInstance(BookStoreActivity.this)
					.cacheRequestTemp(request, nCacheDuration);
		}
	}

	private void initData() {
		// 初始化请求消息
		request = new UIShowRequest();
		sCommand = "ui_show";
		sAction = "hyan_emall_book_list";

		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter("");

		bookStoreListInfos = new ArrayList<BookStoreListInfo>();

		bookstoreAdapter = new BookstoreAdapter(this, bookStoreListInfos);
		lv_book.setAdapter(bookstoreAdapter);
		lv_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookStoreActivity.this,
						BookDetailActivity.class);
				// List positions are offset by one from the data, so position 1 opens
				// bookStoreListInfos element 0. Every extra is read from that same element.
				intent.putExtra("action", bookStoreListInfos.get(position - 1)
						.getAction());
				intent.putExtra("action_parameter",
						bookStoreListInfos.get(position - 1)
								.getActionParameter());
				intent.putExtra("cmd", bookStoreListInfos.get(position - 1)
						.getCmd());

				intent.putExtra("book_uid", bookStoreListInfos.get(position - 1)
						.getBookUid());

				intent.putExtra("book_name", bookStoreListInfos
						.get(position - 1).getBookName());

				// The numeric fields are concatenated with "" so they travel as String extras.
				intent.putExtra("discount_yp", "" + bookStoreListInfos
						.get(position - 1).getDiscountYp());

				intent.putExtra("discount_price", "" + bookStoreListInfos
						.get(position - 1).getDiscountPrice());

				intent.putExtra("book_price", "" + bookStoreListInfos.get(
						position - 1).getBookPrices());

				startActivity(intent);
			}
		});
	}

	private void addListener() {
		iv_back.setOnClickListener(this);
		lv_book.setOnRefreshListener(this);
		// Both pull directions are on from the start, but a refresh only runs once the template
		// attributes have supplied drag_before_cmd.
		lv_book.setHeadRefreshEnable(true);
		lv_book.setFootRefreshEnable(true);

	}

	private void initView() {
		lv_book = (NorbemexRefreshListView) findViewById(R.id.lv_boook_store);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		findViewById(R.id.iv_search).setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			if (loadBookListTask != null
					&& loadBookListTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadBookListTask.cancel(false);
			}
			// 搜索
			request.setAction("hyan_emall_book_list");
			request.setCommand("ui_show");
			// A search reuses the book list action. The typed text is appended to the parameter
			// without encoding, and isClear makes the results replace the current list.
			request.setParameter("type_code=book&search_text="
					+ et_search.getText().toString());
			if (loadBookListTask != null
					&& loadBookListTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadBookListTask.cancel(true);
			}
			Log.i("tag", "搜索");
			isClear = true;
			loadBookListTask = new LoadBookListTask();
			loadBookListTask.execute();
			break;
		default:
			break;
		}
	}

	class BookstoreAdapter extends SimpleBaseAdapter<BookStoreListInfo> {

		/**
		 * The same list object as bookStoreListInfos, passed in by initData.
		 */
		List<BookStoreListInfo> list;

		public BookstoreAdapter(Context context, List<BookStoreListInfo> data) {
			super(context, data);
			list = data;
		}

		@Override
		public int getItemResource() {
			return R.layout.lv_item_book_store;
		}

		@Override
		public View getItemView(int position, View convertView,
				SimpleBaseAdapter<BookStoreListInfo>.ViewHolder holder) {

			TextView name = (TextView) holder.getView(R.id.tv_name);
			TextView dec = (TextView) holder.getView(R.id.tv_dec);
			TextView price = (TextView) holder.getView(R.id.tv_price);
			TextView discount = (TextView) holder.getView(R.id.tv_discount);
			ImageView icon = (ImageView) holder.getView(R.id.iv_icon);

			// The guard avoids get(position) on an empty list; in that case the row view is
			// returned with whatever it held.
			if (list != null && list.size() > 0) {
				name.setText(list.get(position).getBookName());
				dec.setText(list.get(position).getBookDesc());
				price.setText("¥"
						+ Tools.DoubleDel0(list.get(position).getBookPrices()));
				discount.setText("可抵扣"
						+ Tools.DoubleDel0(list.get(position)
								.getDiscountPrice()) + "元");
				Glide.with(BookStoreActivity.this)
						.load(list.get(position).getIcon()).into(icon);

			}
			return convertView;
		}

	}

	/**
	 * Runs the load off the UI thread. The rows are read in doInBackground; onPostExecute puts them
	 * into the list on the UI thread and binds it through loadDataInfo.
	 */
	private class LoadBookListTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Filled only when the download or cache check succeeds; onPostExecute reads it only when
		 * the result is true.
		 */
		private ArrayList<BookStoreListInfo> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable. It is stored in the shared pd field, so each new task
			// replaces the reference.
			pd = ProgressDialog.show(BookStoreActivity.this, null, "正在请求数据...",
					true, true);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Resets the shared flags so results from an earlier task do not carry over. response
			// stays null on a cache hit, so no messages are shown then.
			bCacheFile = false;
			bDownloadResult = false;
			response = null;

			// 判断请求是否已缓存
			if (!SQLiteDBUtil.getInstance(BookStoreActivity.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = CsvUtil.getResponse(BookStoreActivity.this,
						request);

				// Checked right after the blocking network call, so a cancelled task returns
				// before parsing or downloading.
				if (isCancelled()) {
					return false;
				}

				Log.i("tag", "请求信息未缓存");
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}

				sGeneralPath = SQLiteDBUtil.getInstance(BookStoreActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(BookStoreActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(BookStoreActivity.this).getTemplateDataPath(request);

				Log.i("tag", "请求信息已缓存");

				// 判断缓存文件是否存在
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// A cache hit with all files present counts as success without any network
					// request.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					Log.i("tag", "缓存文件不存在");
					// 文件不存在，删除缓存记录，重新请求
					SQLiteDBUtil.getInstance(BookStoreActivity.this)
							.delRequestCache(request);
					// The stale cache record is deleted first, so the new download can be recorded
					// again through loadGeneralInfo.
					String sResponse = CsvUtil.getResponse(
							BookStoreActivity.this, request);

					if (isCancelled()) {
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (isCancelled()) {
				return false;
			}

			Log.i("tag", "bDownloadResult>>>>:" + bDownloadResult);
			if (bDownloadResult) {
				// 文件读取
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);

				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				// Rows go into the task's own list rather than bookStoreListInfos, so the
				// adapter's list is changed only on the UI thread.
				rows = NorbemexFileUtil.readBookStoreListInfo(sTemplateDataPath);

				Log.i("tag", "path>>>>>>" + sTemplateDataPath);
				Log.i("tag",
						"bookStoreListInfos size>>>>>>"
								+ NorbemexFileUtil.readBookStoreListInfo(
										sTemplateDataPath).size());
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			Log.i("tag", "刷新完成");
			// Both indicators are stopped on every result, including failure, so a pull never
			// stays stuck.
			lv_book.footRefreshFinish();
			lv_book.headRefreshFinish();
			if (response != null) {
				// 提示检查
				if (!response.getPopMsg().equals("")) {
					Toast.makeText(BookStoreActivity.this,
							response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// 错误提示
				if (!response.getErrorCode().equals("")) {
					Toast.makeText(BookStoreActivity.this,
							response.getErrorString(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			Log.i("tag", "result:" + result);
			if (result) {
				// Merge order matters: rows first, then the general info (cache recording) and the
				// template attributes (pull settings), and finally the adapter rebind.
				if (isClear) {
					bookStoreListInfos.clear();
				}
				bookStoreListInfos.addAll(rows);
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();

			}

			pd.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// A running task is cancelled and the dialog dismissed, so neither outlives the destroyed
		// activity's window.
		if (loadBookListTask != null
				&& loadBookListTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadBookListTask.cancel(true);
		}
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Matches the addActivity call in onCreate, so the activity leaves the ActivityUtil
		// registry on every finish.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
