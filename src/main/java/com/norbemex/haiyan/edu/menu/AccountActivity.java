/*
 * Account screen that shows the user's current balance, name and avatar, and opens a history
 * screen for three rows. A background task sends two requests one after the other, one for account
 * info and one for user info. It parses the XML replies into fields of the task, and onPostExecute
 * then fills the views from those fields on the UI thread. onDestroy cancels a load that is still
 * running.
 */
package com.norbemex.haiyan.edu.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.request.UserAccountInfoGetRequest;
import com.norbemex.haiyan.edu.request.UserInfoGetRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.GlideCircleTransform;

public class AccountActivity extends Activity implements View.OnClickListener {

	private View lyExchangeZone;
	private View lyExchangeHistory;
	private View lyAccountHistory;
	private ImageButton btnBack;
	private TextView tv_gold;
	private TextView tv_name;
	/** 头像 */
	private ImageView iv_head_icon;
	/**
	 * Package-private; it is assigned on the background thread in doInBackground.
	 */
	UserInfoGetRequest userInfoGetRequest;
	private LoadUserInfoTask asyncTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		lyExchangeZone = findViewById(R.id.lyExchangeZone);
		lyExchangeZone.setOnClickListener(this);
		lyExchangeHistory = findViewById(R.id.lyExchangeHistory);
		lyExchangeHistory.setOnClickListener(this);
		lyAccountHistory = findViewById(R.id.lyAccountHistory);
		lyAccountHistory.setOnClickListener(this);
		tv_gold=(TextView)findViewById(R.id.tv_gold);
		iv_head_icon=(ImageView)findViewById(R.id.iv_head_icon);
		tv_name=(TextView)findViewById(R.id.tv_user_name);
		// The task starts only after every view is looked up, because onPostExecute writes to
		// tv_gold, tv_name and iv_head_icon.
		asyncTask = new LoadUserInfoTask();
		asyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		// An empty title means no history screen is opened. The back button and unknown ids leave
		// it empty.
		String sTitle = "";
		switch (v.getId()) {
			case R.id.btnBack:
				finish();			
				break;
			case R.id.lyExchangeZone:
				sTitle = "兑奖区";			
				break;
			case R.id.lyExchangeHistory:
				sTitle = "兑奖历史";
				break;
			case R.id.lyAccountHistory:
				sTitle = "消费历史";
				break;
			default:
				break;
		}
		if (!sTitle.equals("")) {
			Intent menuAccount = new Intent(this, AccountHistoryActivity.class);
			// AccountHistoryActivity receives the row's label under the "title" key. For example,
			// tapping lyExchangeHistory sends "兑奖历史".
			menuAccount.putExtra("title", sTitle);

			startActivity(menuAccount);
		}
	}
	@Override
	protected void onDestroy() {
		// A load still running is stopped, so its result never reaches a destroyed screen.
		if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			asyncTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * doInBackground always returns null. The results are passed to onPostExecute through the
	 * three fields below instead.
	 */
	private class LoadUserInfoTask extends AsyncTask<Object, Object, UserInfo> {
		private BaseResponse baseResponse;
		private UserInfo userInfo;
		private UserAccountInfoGetResponse accountInfo;
		@Override
		protected UserInfo doInBackground(Object... params) {
			UserAccountInfoGetRequest accountRequest=new UserAccountInfoGetRequest();
			accountRequest.setTransCode("user_account_info_get");
			// This is a blocking call on the worker thread. The user-info request below is sent
			// only after this one returns.
			String sAccountResponse = CsvUtil.getResponse(AccountActivity.this, accountRequest);
			accountInfo=XMLHandlerUtil.getUserAccountInfoGetResponse(sAccountResponse);
			userInfoGetRequest = new UserInfoGetRequest();
			userInfoGetRequest.setTransCode("user_info_get");
			String sResponse = CsvUtil.getResponse(AccountActivity.this,
					userInfoGetRequest);

			// Both the status and the user data are parsed from the same user-info reply. The
			// account reply's error status is never checked.
			baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			userInfo = XMLHandlerUtil.getUserInfo(sResponse);
			return null;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// The toast appears only when an error code is present and non-empty. The views below
			// may still be filled after it.
			if (baseResponse != null
					&& !baseResponse.getErrorCode().equals("")) {
				Toast.makeText(AccountActivity.this,
						"加载用户信息失败：" + baseResponse.getErrorString(),
						Toast.LENGTH_SHORT).show();
			}
			
			// If either parse gave null, the views keep their layout defaults and nothing is shown
			// for the account.
			if (userInfo!= null && accountInfo!=null) {
				// Concatenating with "" turns the balance into text, whatever its type.
				tv_gold.setText(""+accountInfo.getCurrentYP());
				tv_name.setText(userInfo.getUserName());
				if (userInfo!=null) {
					// A null or empty photo URL falls back to default_head_icon. Both paths crop
					// the image to a circle with GlideCircleTransform.
					if (userInfo.getPhotoRawUrl() != null
							&& !userInfo.getPhotoRawUrl().equals("")) {
						Glide.with(AccountActivity.this)
								.load(userInfo.getPhotoRawUrl())
								.transform(new GlideCircleTransform(AccountActivity.this))
								.into(iv_head_icon);
					}else {
						Glide.with(AccountActivity.this)
								.load(R.drawable.default_head_icon)
								.transform(new GlideCircleTransform(AccountActivity.this))
								.into(iv_head_icon);
					}
				}

			}
		}
	}

}
