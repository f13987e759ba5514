/*
 * Shows a ranking screen: a header with the user's icon, nickname and score text, above a list of
 * ranked users. On creation and on each refresh, LoadUserDesc posts a UI-show request with action
 * "rank_total_yp" and the "parameter" intent extra, following a returned redirect URL once. If the
 * response names CSV files, it downloads them under fresh UUID-based names. It then reads the
 * template-attribute CSV for the header texts and the first template-data CSV for the list rows.
 * Results pass from the background thread to onPostExecute through activity fields. The header
 * icon and the row icons share one ImageDownloader, whose callback routes each image by view tag.
 */
package com.norbemex.haiyan.edu.gold;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.info.AccountDescInfo;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.info.GoldItemInfo;
import com.norbemex.haiyan.edu.info.TemplateAttrCsvInfo;
import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.request.UserAccountInfoGetRequest;
import com.norbemex.haiyan.edu.request.UserInfoGetRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HdictRankingDetailActivity extends Activity implements View.OnClickListener{
	private ImageButton btnBack, btnRefresh;
	private TextView nicknameText,gameUserintegralText,gameUserText,txtTitle;
	/**
	 * Shared by reference with the adapter, so changing this list and calling notifyDataSetChanged
	 * is what updates the rows.
	 */
	protected ArrayList<AccountDescInfo> jifenInfos;
	private ListView rankingList;
	private RankingAdapter adapter;
	private AnimationDrawable adLoading;
	private ProgressDialog pd;
	private List<HashMap<Object, Object>> data;
	private int nKeys[];
	private NorbemexRadiusImageView userHeadView;
	private ImageDownloader imageDownloader;
	private SharedPreferences setting;
	private UIShowRequest request;
	private UIShowResponse response;
	private String sCommand, sAction, sParameter;
	private int nCacheDuration;
	private boolean bCacheFile;
	/**
	 * Reset at the start of each load and set true only when every CSV download succeeds.
	 */
	private boolean bDownloadResult = false;
	/**
	 * Filled by downloadCsvFile. sTemplateDataPath holds one path per data CSV, joined by "|".
	 */
	private String sGeneralPath = "", sTemplateAttrPath = "", sTemplateDataPath = "";
	private String sHeadIconPath;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<AccountDescInfo> dataInfoList;
	UserInfoGetRequest userInfoGetRequest ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_rangkingdetails_layout);

        findViewById(R.id.btnBack).setOnClickListener(this);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        gameUserText=(TextView)findViewById(R.id.game_user_text);
        userHeadView = (NorbemexRadiusImageView) findViewById(R.id.user_head_view);
        gameUserintegralText=(TextView)findViewById(R.id.game_userintegral_text);
        nicknameText=(TextView)findViewById(R.id.neckname_text);
        btnRefresh=(ImageButton)findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        rankingList =(ListView)findViewById(R.id.game_ranking_list);
        btnBack=(ImageButton)findViewById(R.id.btnBack);
        jifenInfos = new ArrayList<AccountDescInfo>();
        // Building the adapter also creates the shared imageDownloader, which loadTemplateAttrInfo
        // later uses for the header icon.
        adapter = new RankingAdapter(this, jifenInfos, R.layout.hdict_rankingdetail_item);
        rankingList.setAdapter(adapter);
		sAction = "rank_total_yp";
        sParameter = getIntent().getStringExtra("parameter");
		btnBack.setOnClickListener(this);
		initData();	

	}
	private void initData(){
		request = new UIShowRequest();
		LoadUserDesc load=new LoadUserDesc();
		load.execute();
	}
	private class LoadUserDesc extends AsyncTask<Object, Object, ArrayList<GoldItemInfo>>{
		private ArrayList<AccountDescInfo> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable. It is stored in a field so onPostExecute can dismiss it.
			pd=ProgressDialog.show(HdictRankingDetailActivity.this, null, "正在请求数据...", true, true);
		}

		@Override
		protected ArrayList<GoldItemInfo> doInBackground(Object... params) {
	        bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(HdictRankingDetailActivity.this, request.getTransCode(), request.getAction());
			// An empty service URL skips the network entirely, and the empty sResponse goes
			// straight to the parser.
			if (!sServiceUrl.equals("")){
				sResponse = NetworkUtil.getPostResponse(HdictRankingDetailActivity.this, sServiceUrl, request.toXMLString(HdictRankingDetailActivity.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// On a redirect, the request is posted once more to the new URL. That URL is also
				// saved for this trans code and action, so later requests go there directly.
				if (baseResponse!=null&&!baseResponse.getRedirectUrl().equals("")){
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HdictRankingDetailActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(HdictRankingDetailActivity.this, sServiceUrl, request.toXMLString(HdictRankingDetailActivity.this));
				}
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// Files are downloaded only when the response names a general CSV. Otherwise
			// bDownloadResult stays false and no file is read.
			if (response != null && !response.getGeneralCsv().equals(""))
			{
				bDownloadResult = downloadCsvFile();
			}
			if (bDownloadResult){
				generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first data path is read. For example, "x.csv|y.csv" reads x.csv.
				if (sTemplateDataPath.split("\\|").length > 0){
					dataInfoList = NorbemexFileUtil.readAccountDescInfo(sTemplateDataPath.split("\\|")[0]);
					// The rows are built here and handed to the adapter's list in onPostExecute, on
					// the UI thread, right before notifyDataSetChanged.
					rows = new ArrayList<AccountDescInfo>();
					// Copies just the name, icon, rank and total score into fresh objects for the
					// list.
					for (AccountDescInfo info : dataInfoList){
						AccountDescInfo userInfo = new AccountDescInfo();
						userInfo.setUser_name(info.getUser_name());
						userInfo.setUser_icon(info.getUser_icon());
						userInfo.setUser_rank(info.getUser_rank());
						userInfo.setTotal_yp(info.getTotal_yp());
						rows.add(userInfo);
					}

				}
			}
			// The real results travel through fields and rows, not through the return value.
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<GoldItemInfo> jifenInfos) {
			super.onPostExecute(jifenInfos);
			// Runs even when this load downloaded nothing. In that case the attribute list from an
			// earlier load is shown again, or nothing changes on the first load.
			loadTemplateAttrInfo();
			// rows stays null when the download failed, which leaves the previous list on screen.
			if (rows != null){
				HdictRankingDetailActivity.this.jifenInfos.clear();
				HdictRankingDetailActivity.this.jifenInfos.addAll(rows);
			}
			adapter.notifyDataSetChanged();
			pd.dismiss();
		}
	}
	/*
	 *  列表配置
	 */
	private class RankingAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {
		protected Context context;
		protected int mResource;
		protected List<HashMap<Object, Object>> mData;
		protected int[] nKeys;
		protected LayoutInflater mInflater;
		protected ArrayList<AccountDescInfo> jifenInfos;
		public RankingAdapter(Context context, ArrayList<AccountDescInfo> jifenInfos, int resource) {
			this.context = context;
			this.jifenInfos = jifenInfos;
			this.mResource = resource;
			init(context);
		}
		/**
		 * Assigns the activity-wide imageDownloader and registers this adapter as its completion
		 * listener, so all downloaded images reach onDownloadComplete.
		 */
		private void init(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(context);
			imageDownloader.setOnDownloadCompleteListener(this);
		}
		@Override
		public int getCount() {
			return jifenInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return jifenInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Reuses recycled row views. Every branch below sets the icon, so a recycled row
			 // never keeps an earlier user's picture.
			 if (convertView==null){
				 convertView=mInflater.inflate(mResource, null);
			 }
			 final AccountDescInfo userInfo = jifenInfos.get(position);
			 NorbemexRadiusImageView sigRadiImg = (NorbemexRadiusImageView)convertView.findViewById(R.id.head_view);
			 TextView tv_name = (TextView)convertView.findViewById(R.id.game_name_text);
			 TextView tv_html = (TextView)convertView.findViewById(R.id.game_html_content);
			 TextView ranking_desc = (TextView)convertView.findViewById(R.id.ranking_desc);
			 tv_name.setText(userInfo.getUser_name());
			 // For example, a total of 120 shows as "总积分:120分".
			 tv_html.setText(Html.fromHtml("总积分:"+userInfo.getTotal_yp()+"分"));
			 ranking_desc.setText(userInfo.getUser_rank());
			 String sUrl = userInfo.getUser_icon();
			 Tools.printLog("我的头像:"+sUrl);
			 if (sUrl != null && !sUrl.equals("")){
				 // The URL becomes the view's tag so onDownloadComplete can find this view with
				 // findViewWithTag.
				 sigRadiImg.setTag(sUrl);
				 Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				 // With no drawable available yet, the default icon shows until onDownloadComplete
				 // swaps in the image for this tag.
				 if (drawable == null){
					 sigRadiImg.setImageResource(R.drawable.default_head_icon);
				 }else {
					 Tools.printLog("加载了网络图片");
					 sigRadiImg.setImageDrawable(drawable);
				 }
			 }else
			 {
				 sigRadiImg.setImageResource(R.drawable.default_head_icon);
			 }
			return convertView;
		}
		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// The header icon is checked first. Otherwise the list is searched by tag, and a row
			// that has scrolled away or been retagged returns null and is skipped.
			if (url.equals(userHeadView.getTag())){
				userHeadView.setImageDrawable(drawable);
			}else {
				NorbemexRadiusImageView sigImg = (NorbemexRadiusImageView)rankingList.findViewWithTag(url);
				if (sigImg != null)
				{
					sigImg.setImageDrawable(drawable);
				}
			}
		}
	}
	/**
	 * Picks the title, icon URL, nickname and score text out of the attribute CSV by fixed key. If
	 * a key appears more than once, the last entry wins. Nothing changes when the attribute list
	 * is null.
	 */
	private void loadTemplateAttrInfo(){
		
		String sValue = "";
		String userDec="";
		String userName="";
		String userIcon="";
		if (templateAttrList != null){
			for (int i = 0; i < templateAttrList.size(); i++){
				TemplateAttrCsvInfo info = templateAttrList.get(i);
				if (info.getKey().equals("标题")){
					sValue = info.getValue();
				}else if(info.getKey().equals("我的头像")){
					userIcon=info.getValue();
				}else if(info.getKey().equals("我的昵称")){
					userName=info.getValue();
				}else if(info.getKey().equals("我的得分情况")){
					userDec=info.getValue();
				}
			}
			txtTitle.setText(sValue);
			String sUrl = userIcon;
			 Tools.printLog("我的头像:"+sUrl);
			 // An empty icon URL shows the default head icon. Otherwise the URL is used as a tag,
			 // just as in the row views.
			 if (!sUrl.equals("") && sUrl != null){
				 userHeadView.setTag(sUrl);
				 Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				 if (drawable == null){
					 userHeadView.setImageResource(R.drawable.default_head_icon);
				 }else {
					 Tools.printLog("加载了网络图片");
					 userHeadView.setImageDrawable(drawable);
				 }
			 }else
			 {
				 userHeadView.setImageResource(R.drawable.default_head_icon);
			 }
			gameUserText.setText(userName);
			gameUserintegralText.setText(userDec);
		}
	}
	
	/**
	 * Fetches account info and then user info, one after the other on the background thread. It
	 * keeps both responses in task fields for onPostExecute.
	 */
	private class LoadUserInfoTask extends AsyncTask<Object, Object, UserInfo>{
		private UserInfo userInfo;
		private BaseResponse baseResponse;
		private UserAccountInfoGetResponse accountResponse;
		@Override
		protected void onPreExecute() {
			// Replaces the activity's shared request object before the task starts.
			request = new UIShowRequest();
			super.onPreExecute();
		}
		@Override
		protected UserInfo doInBackground(Object... params) {
			UserAccountInfoGetRequest accountRequest = new UserAccountInfoGetRequest();
			accountRequest.setTransCode("user_account_info_get");
			String sAccountResponse = CsvUtil.getResponse(HdictRankingDetailActivity.this, accountRequest);
			accountResponse = XMLHandlerUtil.getUserAccountInfoGetResponse(sAccountResponse);
			userInfoGetRequest = new UserInfoGetRequest();
			userInfoGetRequest.setTransCode("user_info_get");
			String sResponse = CsvUtil.getResponse(HdictRankingDetailActivity.this, userInfoGetRequest);
			baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			userInfo = XMLHandlerUtil.getUserInfo(sResponse);
			return null;
		}
		@Override
		protected void onPostExecute(
				UserInfo result) {
			super.onPostExecute(result);
			// A non-empty error code shows a toast. The user info is still applied if it was
			// parsed.
			if (baseResponse!=null&&!baseResponse.getErrorCode().equals("")){
				Toast.makeText(HdictRankingDetailActivity.this, "加载用户信息失败："+baseResponse.getErrorString(), Toast.LENGTH_SHORT).show();
			}
			if (userInfo != null){
				loadUserInfo();
				loadAccountInfo();
			}
		}
		
		private void loadUserInfo()
		{
			String userName="";
			// A missing or empty user name shows the label with an empty name.
			if (userInfo.getUserName()!=null&&!userInfo.getUserName().equals("")){
				gameUserText.setText("昵称："+userInfo.getUserName());
			}else {
				gameUserText.setText("昵称："+userName);
			}
		}
		private void loadAccountInfo()
		{
			//加载积分信息
			gameUserintegralText.setText("您当前有"+accountResponse.getTotal_yp()+"积分，目前排在第36位");
		}
	}
	@Override
	public void onClick(View v) {
		// Each refresh tap starts a new LoadUserDesc, which shows its own progress dialog.
		switch (v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			LoadUserDesc load = new LoadUserDesc();
			load.execute();
		 break;
		}
		
	}
	/**
	 * One UUID names every file of a load, and data files are numbered from 1. For example, two
	 * data CSVs become "template_data_<uuid>1.csv|template_data_<uuid>2.csv", each prefixed with
	 * the cache directory.
	 */
	private boolean downloadCsvFile(){
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(HdictRankingDetailActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(HdictRankingDetailActivity.this) + sTemplateAttrFileName;
		// Cleared first so paths from an earlier load do not pile up in front of the new ones.
		sTemplateDataPath = "";
		String sTemplateDataFileName[] = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			sTemplateDataFileName[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(HdictRankingDetailActivity.this) + sTemplateDataFileName[i];
			if (i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		// Starts true so an empty data-CSV list does not count as a failure.
		boolean bGeneralResult = false, bTemplateAttrResult = false, bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(HdictRankingDetailActivity.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(HdictRankingDetailActivity.this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(HdictRankingDetailActivity.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(HdictRankingDetailActivity.this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			// The data downloads stop at the first failure.
			if (!NetworkUtil.downloadFile(HdictRankingDetailActivity.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(HdictRankingDetailActivity.this), sTemplateDataFileName[i]))
			{
				bTemplateDataResult = false;
				break;
			}
		}
		// True only if the general, attribute and all data downloads succeeded.
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}
	@Override
	public void finish() {
		super.finish();
		ActivityUtil.getInstance().delActivity(this);
	}
}
