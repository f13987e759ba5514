/*
 * Shows the account history list: on creation it fills the list from files cached by an earlier
 * request, then always starts a background task that either reuses those files or posts the
 * request to the server and downloads fresh CSV files. The background task only fills its own row
 * list; onPostExecute copies those rows into the list the adapter holds and notifies it on the UI
 * thread. The same request object keys the cache records, so the refresh button deletes its cache
 * record to force the server path. The file paths, flags and response are fields shared between
 * the UI thread and the task.
 */
package com.norbemex.haiyan.edu.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.info.AccountHistoryCsvInfo;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DateTimeUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

public class AccountHistoryActivity extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private ListView lvHistory;
	private HistoryAdapter hAdapter;

	private AnimationDrawable adLoading;
	private Button btnReload;
	private View vCommonLoad;
	private View vCommonError;
	private ProgressDialog pd;
	
	private DialogUtil.TipDialog tipDialog;
	private TextView tv_Title;
	/**
	 * Last parsed server response; written by doInBackground and read by downloadCsvFile and
	 * onPostExecute, and stays null when only cached files were used.
	 */
	private UIShowResponse response;
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place, never
	 * replaced, for notifyDataSetChanged to show the new rows.
	 */
	private ArrayList<AccountHistoryCsvInfo> historyDataList;
	private QueryAccountHistoryTask queryTask;
	private ArrayList<GeneralCsvInfo> generalList;
	private ImageDownloader imageDownloader;
	private UIShowRequest request;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * May hold several cached file paths joined by "|"; only the first one is read as history
	 * rows.
	 */
	private String sTemplateDataPath = "";
	/**
	 * Cache lifetime in seconds that loadGeneralInfo passes to cacheRequestTemp.
	 */
	private int nCacheDuration;
	/**
	 * Set once a cache duration has been stored or cached files are reused, so loadGeneralInfo
	 * stores the duration only once per task run.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered here and removed again in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_account_activity);
		
		// 初始化请求参数
		request = new UIShowRequest();
		// Command and action make up the request that also serves as the key for every cache
		// lookup in SQLiteDBUtil.
		request.setCommand("ui_show");
		request.setAction("show_yp_history");
		
		// 初始化控件
		btnBack = (ImageButton) findViewById(R.id.btnback);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		tv_Title = (TextView) findViewById(R.id.txtTitle);
		lvHistory =(ListView) findViewById(R.id.listAccount);
		
		// 初始化列表
		historyDataList = new ArrayList<AccountHistoryCsvInfo>();
		hAdapter = new HistoryAdapter(AccountHistoryActivity.this,
				historyDataList, R.layout.menu_account_item);
		lvHistory.setAdapter(hAdapter);
		
		// 设置标题
		tv_Title.setText(getIntent().getExtras().getString("title"));

		// 初始化提示弹出框
		tipDialog = new DialogUtil.TipDialog(AccountHistoryActivity.this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		
		// 加载缓存数据
		showCacheContent();
	}

	/**
	 * Cache paths are read only when a cache record exists, and rows are shown only when every
	 * recorded file is still on disk.
	 */
	private void showCacheContent() {
		// 加载页面时，先加载缓存内容
		if (SQLiteDBUtil.getInstance(AccountHistoryActivity.this)
				.requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(
					AccountHistoryActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(
					AccountHistoryActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(
					AccountHistoryActivity.this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				// 读取通用信息文件
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);

				// Only the first template data file holds the history rows; any further files are
				// downloaded but not read here.
				if (sTemplateDataPath.split("\\|").length > 0) {
					ArrayList<AccountHistoryCsvInfo> historyRows = NorbemexFileUtil
							.readAccountHistoryCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
					historyDataList.clear();
					for (AccountHistoryCsvInfo history : historyRows) {
						historyDataList.add(history);
					}
					hAdapter.notifyDataSetChanged();
				}


				// 加载通用信息
				loadGeneralInfo();
				// 加载请求详细数据
				loadHistoryDataInfo();
			}
		}

		// 开始向服务器请求数据
		queryTask = new QueryAccountHistoryTask();
		queryTask.execute();
	}
	
	/**
	 * Downloads the general, template attribute and template data CSV files named in response into
	 * the cache folder under names sharing one random id, and records them in the database only if
	 * every download succeeded. The path fields are overwritten even when it fails.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(AccountHistoryActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(AccountHistoryActivity.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			// The index is appended straight after the id, so with two data files and id "abc" the
			// names are "template_data_abc1.csv" and "template_data_abc2.csv", and the joined path
			// is "<dir>template_data_abc1.csv|<dir>template_data_abc2.csv".
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(AccountHistoryActivity.this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size()-1)
				sTemplateDataPath += "|";
		}
		
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		
		// 开始下载页面配置信息文件
		bGeneralResult = NetworkUtil.downloadFile(
				AccountHistoryActivity.this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(AccountHistoryActivity.this),
				sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(
				AccountHistoryActivity.this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(AccountHistoryActivity.this),
				sTemplateAttrFileName);
		// Stops at the first failed data file, leaving any later ones undownloaded.
		for(int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			if(!NetworkUtil.downloadFile(
					AccountHistoryActivity.this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(AccountHistoryActivity.this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		// 将请求和请求结果的配置信息记入数据库, only when every file downloaded
		if (bResult)
			SQLiteDBUtil.getInstance(AccountHistoryActivity.this).addRequestTemp(
					sUID, 
					request,
					sGeneralPath,
					sTemplateAttrPath,
					sTemplateDataPath,
					DateTimeUtil.getNowTime(),
					0);
		return bResult;
	}
	
	/**
	 * 加载通用信息
	 */
	private void loadGeneralInfo() {
		// 设置通用信息
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		// If a key appears more than once, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		
		// A non-numeric duration makes Integer.parseInt throw here.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")) {
				// With the unit "天" the value counts days, so "7" becomes 7 × 86400 = 604800; with
				// any other unit it is used as it is.
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(AccountHistoryActivity.this)
					.cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * 加载请求详细数据
	 */
	private void loadHistoryDataInfo() {
		// The rows are already in historyDataList by the time this is called, so only the list
		// view needs notifying.
		hAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 账户历史记录列表适配器
	 */
	private class HistoryAdapter extends BaseAdapter {
		protected LayoutInflater mInflater;
		protected int mResource;
		protected Context context;
		/**
		 * Refers to the activity's historyDataList, so rows changed there show up after
		 * notifyDataSetChanged.
		 */
		protected ArrayList<AccountHistoryCsvInfo> historyInfos;

		public HistoryAdapter(Context context,
				ArrayList<AccountHistoryCsvInfo> historyInfos, int mResource) {
			this.context = context;
			this.historyInfos = historyInfos;
			this.mResource = mResource;
			init(context);
		}
		
		private void init(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			// Sets the activity's imageDownloader field; the row views here do not use it.
			imageDownloader = new ImageDownloader(context);
		}

		@Override
		public int getCount() {
			return historyInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return historyInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountHistoryCsvInfo historyCsvInfo = historyInfos.get(position);
			// A recycled row view is reused, and its texts are overwritten below for the new
			// position.
			if (convertView == null) {
				convertView = mInflater.inflate(mResource, null);
			}

			TextView tv_title = (TextView) convertView.findViewById(R.id.txtTitle);
			TextView tv_subTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.imgIcon);

			// Every row shows the same fixed icon; only the two texts come from the CSV row.
			iv_icon.setBackgroundResource(R.drawable.account_history_gold);

			tv_title.setText(historyCsvInfo.getTitle());
			tv_subTitle.setText(historyCsvInfo.getSubTitle());
			
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		Tools.printLog("点击了按钮");
		switch(view.getId()) {
		case R.id.btnback:
			// 返回按钮被点击，关闭该页面
			Tools.printLog("点击了返回按钮");
			finish();
			break;
		// Deleting the cache record first makes the new task skip the cached files and post the
		// request to the server.
		case R.id.btnRefresh:
			// 刷新按钮被点击，启动线程，刷新该页面
			SQLiteDBUtil.getInstance(AccountHistoryActivity.this).delRequestCache(request);
			
			// A running task is cancelled before a new one is started, so the two cannot both
			// deliver their results.
			if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING)
				queryTask.cancel(true);

			queryTask = new QueryAccountHistoryTask();
			queryTask.execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops a pending onPostExecute from touching views after the activity is gone.
		if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING)
			queryTask.cancel(true);
		if(pd != null)
			pd.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Back and the back button both come here, so the activity is always unregistered from
		// ActivityUtil.
		ActivityUtil.getInstance().delActivity(AccountHistoryActivity.this);
		super.finish();
	}
	
	/**
	 * 向服务器发出请求异步线程
	 *
	 */
	private class QueryAccountHistoryTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Rows parsed off the UI thread; they reach historyDataList only in onPostExecute.
		 */
		private ArrayList<AccountHistoryCsvInfo> historyRows;
		
		@Override
		protected void onPreExecute() {
			if(!isCancelled()) {
				btnRefresh.setEnabled(false);
				// The dialog is stored in pd so onPostExecute and onDestroy can dismiss it; the
				// last flag lets the user dismiss it.
				pd = ProgressDialog.show(AccountHistoryActivity.this, null, "正在请求数据...", true, true);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset at the start of every run, because the previous run or
			// showCacheContent may have set them.
			bCacheFile = false;
			bDownloadResult = false;

			// 判断是否存在本地缓存文件
			if (!SQLiteDBUtil.getInstance(AccountHistoryActivity.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						AccountHistoryActivity.this,
						request.getTransCode(),
						request.getAction());
				// With no known service URL nothing is posted, and the empty response is passed on
				// to be parsed.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							AccountHistoryActivity.this,
							sServiceUrl,
							request.toXMLString(AccountHistoryActivity.this));
					BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved for this transaction code and action, and
					// the same request XML is posted once more to the new address.
					if(baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(
								AccountHistoryActivity.this,
								request.getTransCode(),
								request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								AccountHistoryActivity.this,
								sServiceUrl,
								request.toXMLString(AccountHistoryActivity.this));
					}
				}
				
				// Checked after the network round trip, so a cancelled task does not parse the
				// response or download files.
				if(isCancelled())
					return false;
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the list is left as it is.
				if (response != null && !response.getGeneralCsv().equals("")) {
					// 网络请求成功，则下载相应的CSV配置文件
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if(isCancelled())
					return false;
				
				sGeneralPath = SQLiteDBUtil.getInstance(AccountHistoryActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(AccountHistoryActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(AccountHistoryActivity.this).getTemplateDataPath(request);
				// The same four checks as in showCacheContent: the cache record is trusted only if
				// all its files still exist.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// 缓存数据存在，则直接读取文件
					bDownloadResult = true;
					// Marks the duration as already stored, so loadGeneralInfo does not store it
					// again for reused files.
					bCacheFile = true;
				} else {
					// 缓存数据不存在，则删除原有缓存重新加载
					SQLiteDBUtil.getInstance(AccountHistoryActivity.this).delRequestCache(request);
					
					// The record pointed to missing files and has been deleted, so this repeats
					// the server path of the first branch.
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							AccountHistoryActivity.this,
							request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(
								AccountHistoryActivity.this,
								sServiceUrl,
								request.toXMLString(AccountHistoryActivity.this));
						BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseResponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(
									AccountHistoryActivity.this,
									request.getTransCode(),
									request.getAction(),
									sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									AccountHistoryActivity.this,
									sServiceUrl,
									request.toXMLString(AccountHistoryActivity.this));
						}
					}
					
					if(isCancelled())
						return false;
					
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					
					if (response != null && !response.getGeneralCsv().equals("")) {
						// 网络请求成功，则下载相应的CSV配置文件
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			
			if(isCancelled())
				return false;
			
			// Parsing happens here, off the UI thread, whether the files were just downloaded or
			// reused from the cache.
			if (bDownloadResult) {
				// 读取并解析数据
				// 读取页面配置信息
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
				
				if(sTemplateDataPath.split("\\|").length > 0) {
					// The list the adapter is bound to is refilled from these rows in
					// onPostExecute, on the UI thread, before loadHistoryDataInfo notifies it.
					historyRows = NorbemexFileUtil
							.readAccountHistoryCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
			}

			// True only when files were downloaded or reused; on false the list keeps its current
			// rows.
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs the UI updates only if the task has not been cancelled.
			if(!isCancelled()) {
				if(adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}

				// Restores the refresh button's normal look and re-enables it, since onPreExecute
				// disabled it.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);

				// A pop-up message from the server is shown even when the download failed.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(AccountHistoryActivity.this, response.getPopMsg(),
						Toast.LENGTH_SHORT).show();
				}

				// loadGeneralInfo needs generalList, which doInBackground only reads on success,
				// so it is called only here.
				if (result) {
					// 设置缓存文件信息
					loadGeneralInfo();
					// historyRows stays null if the data path held no entries, and then the
					// current rows are kept.
					if (historyRows != null) {
						historyDataList.clear();
						for (AccountHistoryCsvInfo history : historyRows) {
							historyDataList.add(history);
						}
					}
					// 加载请求详细数据
					loadHistoryDataInfo();
					
					// An empty history, from the server or the cache, shows a tip instead of an
					// empty screen.
					if(historyDataList.size() <= 0) {
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("您还没有得到过金币哦，快去摇一摇拿点金币吧");
						tipDialog.show();
					}
				}
			}
			// The progress dialog is dismissed here on every path, including when the task has
			// been cancelled.
			pd.dismiss();
		}
	}

}
