/*
 * Shows and edits the signed-in user's profile: avatar, nickname and phone number, with entries to
 * change the password and to log out. Every onResume starts a LoadUserInfoTask that fetches the
 * user info and fills the views. A new avatar comes either from the camera (request 0, then a crop
 * as request 2) or from a gallery pick with cropping (request 1). Either path ends in an
 * UploadHeadTask that copies the image, uploads it and then posts the profile update. The upload,
 * nickname and logout tasks share the one progress dialog field, and the target file path survives
 * recreation through the saved instance state.
 */
package com.norbemex.haiyan.edu.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.request.LogoutRequest;
import com.norbemex.haiyan.edu.request.UserInfoGetRequest;
import com.norbemex.haiyan.edu.request.UserInfoSetRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.LogoutResponse;
import com.norbemex.haiyan.edu.response.UploadResultResponse;
import com.norbemex.haiyan.edu.response.UserInfoSetResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

import java.io.File;
import java.util.UUID;

/**
 * <p>个人资料</p>
 * PersonalDataActivity
 */

public class PersonalDataActivity extends Activity implements View.OnClickListener {
	public RelativeLayout update_headicon;//修改用户头像
	public LinearLayout update_password,update_contact,setting_logout;//修改密码、修改手机、注销登录
	/**
	 * Holds the dialog of whichever upload, nickname or logout task started last, since each
	 * onPreExecute overwrites it. Cancelling the dialog cancels that task and clears the field.
	 */
	private ProgressDialog pd;
	public ImageButton btnBack;
	private SharedPreferences setting;
	private ImageView head_icon;//用户头像
	/**
	 * Set by the take-photo and local-photo handlers before the external activity starts.
	 * UploadHeadTask later reads it as the source file to copy.
	 */
	private File fileHead;//修改用户头像
	/**
	 * Written from the background thread by SetNickNameTask with the parsed response.
	 */
	private BaseResponse response;
	private TextView tvPhone,tvUserName;

	private DialogUtil.SetHeadDialog setHeadDialog;//选择头像
	private DialogUtil.UpdateNickNameDialog nickNameDialog;//修改用户昵称

	/**
	 * Rebuilt by each LoadUserInfoTask run before its request is sent.
	 */
	private UserInfoGetRequest userInfoGetRequest;//获取用户信息
	private UploadHeadTask uploadHead;
	private SetNickNameTask setNickNameTask;
	private LoadUserInfoTask loadUserInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate. The overridden finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// Restores the pending avatar path from onSaveInstanceState, so a camera or crop result
		// that arrives after recreation still finds its file.
		if (savedInstanceState != null && savedInstanceState.getString("fileHead") != null) {
			fileHead = new File(savedInstanceState.getString("fileHead"));
		}
		// initView and initData must run before addListener, which sets listeners on the views and
		// dialogs they create.
		initView();
		initData();
		addListener();
	}

	//初始化数据
	private void initData() {
		setHeadDialog=new DialogUtil.SetHeadDialog(this);
		// The handler reads the cached avatar path from these same preferences.
		setting=getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		nickNameDialog=new DialogUtil.UpdateNickNameDialog(this);
		nickNameDialog.setTitle("请输入新的昵称");

	}

	//添加监听
	private void addListener() {
		update_headicon.setOnClickListener(this);
		update_password.setOnClickListener(this);
		setting_logout.setOnClickListener(this);
		update_contact.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		findViewById(R.id.ly_nickname).setOnClickListener(this);
		// The dialog's OK button is routed to onClick, where the btnOk case reads and submits the
		// entered name.
		nickNameDialog.setOkClickListener(this);
		setHeadDialog.setTakePhotoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(PersonalDataActivity.this), false);
				// A timestamped name in the temp image directory. The camera writes the full
				// picture here, and the later crop for request 2 overwrites it in place.
				fileHead = new File(ConstantUtil.getImageTempSavePath(PersonalDataActivity.this) + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
				intent.putExtra("outputFormat", "JPEG");
				// For request 0, onActivityResult follows up with a crop of this same file.
				startActivityForResult(intent, 0);
			}
		});
		setHeadDialog.setLocalPhotoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(PersonalDataActivity.this), false);
				fileHead = new File(ConstantUtil.getImageTempSavePath(PersonalDataActivity.this) + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));

				intent.putExtra("outputFormat", "JPEG");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 96);
				intent.putExtra("outputY", 96);
				intent.putExtra("return-data", true);
				// Request 1 asks the picker to crop to a 96 by 96 square written to fileHead.
				// onActivityResult then uploads it directly, with no separate crop step.
				startActivityForResult(intent, 1);
			}
		});
		setHeadDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();

			}
		});
	}

	//初始化控件
	private void initView() {
		head_icon= (ImageView)findViewById(R.id.iv_head_icon);
		tvUserName = (TextView)findViewById(R.id.tv_nickname);
		tvPhone= (TextView)findViewById(R.id.tv_contact);
		update_headicon = (RelativeLayout)findViewById(R.id.rl_update_headicon);
		update_password = (LinearLayout)findViewById(R.id.ly_update_password);
		setting_logout = (LinearLayout)findViewById(R.id.ly_logout);
		update_contact = (LinearLayout)findViewById(R.id.ly_update_contact);
		btnBack = (ImageButton)findViewById(R.id.btnBack);

	}
	/**
	 * Uses the default drawable when the photo URL is null or empty, and otherwise loads the URL
	 * through Glide.
	 */
	private void loadUserInfo(UserInfo userInfo) {
		//显示用户头像
		if ((userInfo.getPhotoIconUrl() == null) || (userInfo.getPhotoIconUrl().equals(""))) {
			Glide.with(this).load(R.drawable.default_head_icon).into(head_icon);
		} else {
			Glide.with(this).load(userInfo.getPhotoIconUrl()).into(head_icon);
		}
		//显示用户昵称
		String phone = userInfo.getUserMsisdn();
		String userName = "";
		if ((userInfo.getUserName() == null) || (userInfo.getUserName().equals(""))) {
			// With no user name, the nickname shows the last four characters of the phone number,
			// so 12345678 gives 5678. A number of four characters or fewer leaves the nickname
			// text empty.
			if (phone.length() > 4) {
				userName = phone.substring(phone.length() - 4);
			}
			tvUserName.setText("昵称："+userName);
		} else {
			tvUserName.setText("昵称："+userInfo.getUserName());
		}
		tvPhone.setText("手机号码："+userInfo.getUserMsisdn());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is passed to a crop that reads and overwrites fileHead, and that crop
		// reports back as request 2.
		if ((requestCode == 0) && (resultCode == RESULT_OK)) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 2);
		}
		// Requests 1 and 2 both leave the final image in fileHead. A still-running upload is
		// cancelled first, and 1500 is the number of milliseconds doInBackground sleeps before
		// reading the file.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			if (uploadHead != null && uploadHead.getStatus() == AsyncTask.Status.RUNNING) {
				uploadHead.cancel(true);
			}
			uploadHead = new UploadHeadTask();
			uploadHead.execute(1500);
		} else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
			if (uploadHead != null && uploadHead.getStatus() == AsyncTask.Status.RUNNING) {
				uploadHead.cancel(true);
			}
			uploadHead = new UploadHeadTask();
			uploadHead.execute(1500);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.rl_update_headicon:
			setHeadDialog.show();
			break;
		case R.id.ly_nickname:
			nickNameDialog.setView(new EditText(this));
			nickNameDialog.show();
			break;
		case R.id.ly_update_password:
			Intent updatePwd = new Intent(this, UpdatePswActivity.class);
			startActivity(updatePwd);
			break;
		case R.id.ly_logout:
			// Untracked here: the task finishes this activity from its own onPreExecute.
			LogoutTask logoutTask = new LogoutTask();
			logoutTask.execute();
			break;
		case R.id.btnOk:
			String name=nickNameDialog.edtMessage.getText().toString().trim();
			// A blank name only shows a toast and leaves the dialog open.
			if(name.equals("")){
				Toast.makeText(this, "请输入新昵称！", Toast.LENGTH_SHORT).show();
				break;
			}
			nickNameDialog.edtMessage.setText("");
			nickNameDialog.dismiss();
			// Only one nickname request runs at a time, because a running one is cancelled before
			// the new one starts.
			if (setNickNameTask != null && setNickNameTask.getStatus() == AsyncTask.Status.RUNNING) {
				setNickNameTask.cancel(true);
			}
			setNickNameTask = new SetNickNameTask();
			setNickNameTask.execute(name);
			break;
		default:break;
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelled AsyncTasks get onCancelled instead of onPostExecute, so none of these three
		// updates views after destruction. LogoutTask is not held in a field and keeps running.
		if (uploadHead != null && uploadHead.getStatus() == AsyncTask.Status.RUNNING) {
			uploadHead.cancel(true);
		}
		if (setNickNameTask != null && setNickNameTask.getStatus() == AsyncTask.Status.RUNNING) {
			setNickNameTask.cancel(true);
		}
		if (loadUserInfoTask != null && loadUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadUserInfoTask.cancel(true);
		}
		// The dialog may belong to any of the three dialog-showing tasks, including the logout
		// task, whose finish() leads here.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera, gallery or crop may outlive this instance; their result is read from fileHead.
		if (fileHead != null) {
			outState.putString("fileHead", fileHead.getAbsolutePath());
		}
	}
	@Override
	public void finish() {
		// Runs on every finish, including the one LogoutTask triggers, so the ActivityUtil list
		// drops this instance.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();

	}
	@Override
	protected void onResume() {
		// Reloads on every resume. The upload and nickname tasks also call onResume directly after
		// a success to refresh the views.
		if (loadUserInfoTask != null && loadUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadUserInfoTask.cancel(true);
		}
		loadUserInfoTask = new LoadUserInfoTask();
		loadUserInfoTask.execute();

		super.onResume();
	}

	/**
	 * Copies fileHead into the avatar directory under a random head_ name and uploads the copy to
	 * an _upload variant of the service URL. It then posts a profile update that carries the file
	 * name and the upload receipt.
	 */
	private class UploadHeadTask extends AsyncTask<Integer, Object, UserInfoSetResponse> {
		/**
		 * Path of the copied avatar. onPostExecute stores it in preferences on success.
		 */
		private String sCachePath = "";



		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(PersonalDataActivity.this, null, "正在保存头像...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						UploadHeadTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}

		}

		@Override
		protected UserInfoSetResponse doInBackground(Integer... params) {
			if (params[0] != null) {
				try {
					// Sleeps for the delay passed to execute (1500 ms from onActivityResult)
					// before touching the file.
					Thread.sleep(params[0]);
				} catch (Exception e) {
				}
			}
			UserInfoSetResponse response = null;
			try {
				// A fresh UUID keeps each copy's name distinct, and the extension is taken from
				// fileHead.
				String sFileName = "head_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(fileHead.getAbsolutePath());
				sCachePath = ConstantUtil.getHeadSavePath(PersonalDataActivity.this) + sFileName;
				if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(), ConstantUtil.getHeadSavePath(PersonalDataActivity.this), sFileName)) {
					UserInfoSetRequest request = new UserInfoSetRequest();
					String sServiceUrl = NetworkUtil.getServiceUrl(PersonalDataActivity.this, request.getTransCode(), "");
					// An empty service URL skips the upload, and the task returns null.
					if (!sServiceUrl.equals("")) {
						String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
						// The upload URL inserts _upload before the last dot, so a URL ending in
						// info.do becomes one ending in info_upload.do.
						int nDot = sServiceUrl.lastIndexOf('.');
						String sFileWithNoExt = sServiceUrl.substring(0, nDot);
						String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
						String sResponse = NetworkUtil.uploadFile(PersonalDataActivity.this, sUploadUrl, sCachePath);
						UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
						if (uploadResultResponse != null) {
							request.setPhotoFileName(NorbemexFileUtil.getFileName(sCachePath));
							request.setUploadReceipt(uploadResultResponse.getUploadReceipt());
							sResponse = NetworkUtil.getPostResponse(PersonalDataActivity.this, sServiceUrl, request.toXMLString(PersonalDataActivity.this));
							BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
							// A non-empty redirect URL replaces the stored service URL for this
							// transaction code, and the same request is posted once more to it.
							if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseResponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(PersonalDataActivity.this, request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(PersonalDataActivity.this, sServiceUrl, request.toXMLString(PersonalDataActivity.this));
							}
							response = XMLHandlerUtil.getUserInfoSetResponse(sResponse);
						}
					}
				}
			} catch (Exception e) {
			}
			// Stays null after a failed copy, a missing upload result or any exception, and
			// onPostExecute reports that as a connection failure.
			return response;
		}

		@Override
		protected void onPostExecute(UserInfoSetResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				Log.i("tag", "保存头像："+result);
				if (result == null) {
					Toast.makeText(PersonalDataActivity.this, "保存失败：无法连接服务器！", Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(PersonalDataActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					// An empty error code means success. The cached path is saved, RESULT_OK is
					// set, the handler redraws the avatar from that file, and onResume reloads the
					// profile.
					if (result.getErrorCode().equals("")) {
						SharedPreferencesUtil.putString(PersonalDataActivity.this, "USER_LOGIN_HEAD_ICON_PATH", sCachePath);
						Toast.makeText(PersonalDataActivity.this, "保存头像成功！", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						handler.sendEmptyMessage(0);
						onResume();
					} else {
						Toast.makeText(PersonalDataActivity.this, "保存头像失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	//设置昵称
	private class SetNickNameTask extends AsyncTask<String, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(PersonalDataActivity.this, null, "正在提交...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						SetNickNameTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(String... params) {
			// Sends a user-info update carrying only the new name and parses the generic response.
			// The result is also stored in the activity's response field.
			String nickName = params[0];
			UserInfoSetRequest request=new UserInfoSetRequest();
			request.setUserName(nickName);
			String sResponse=CsvUtil.getResponse(PersonalDataActivity.this,request);
			response = XMLHandlerUtil.getBaseResponse(sResponse);
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			super.onPostExecute(response);

			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (response == null) {
					Toast.makeText(PersonalDataActivity.this, "设置失败：无法连接服务器！", Toast.LENGTH_SHORT).show();
				} else {
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(PersonalDataActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					// Success reloads the profile through onResume, so the new name appears.
					if (response.getErrorCode().equals("")) {
						Toast.makeText(PersonalDataActivity.this, "设置昵称成功！", Toast.LENGTH_SHORT).show();
						onResume();
					} else {
						Toast.makeText(PersonalDataActivity.this, "设置昵称失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	//注销登录
	private class LogoutTask extends AsyncTask<Object, Object, LogoutResponse> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(PersonalDataActivity.this, null, "正在注销...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						LogoutTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
				// The activity finishes as soon as the dialog is shown, and onDestroy closes the
				// dialog. The task keeps running, and its result callbacks still use this activity
				// as their context.
				finish();
			}
		}

		@Override
		protected LogoutResponse doInBackground(Object... params) {
			// Any parse failure yields null, which onPostExecute reports as a connection failure.
			LogoutRequest request = new LogoutRequest();
			String sResponse = CsvUtil.getResponse(PersonalDataActivity.this, request);
			return XMLHandlerUtil.getLogoutResponse(sResponse);
		}

		@Override
		protected void onPostExecute(LogoutResponse logoutResponse) {
			super.onPostExecute(logoutResponse);
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (logoutResponse == null) {
					Toast.makeText(PersonalDataActivity.this, "注销失败：无法连接服务器！", Toast.LENGTH_SHORT).show();
				} else {
					if (!logoutResponse.getPopMsg().equals("")) {
						Toast.makeText(PersonalDataActivity.this, logoutResponse.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					// Only an empty error code clears the stored login flag and opens
					// LoginActivity.
					if (!logoutResponse.getErrorCode().equals("")) {
						Toast.makeText(PersonalDataActivity.this, "注销失败：" + logoutResponse.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PersonalDataActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
						SharedPreferencesUtil.putBoolean(PersonalDataActivity.this, "USER_HAS_LOGIN", false);
						Intent intent = new Intent(PersonalDataActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Redraws the avatar from the path cached in preferences. It overrides dispatchMessage, so it
	 * acts on every message. The default value "null" means no cached path, in which case the
	 * default icon is set as background. A file that fails to decode leaves the current image
	 * unchanged.
	 */
	public Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			String head_path = setting.getString("USER_LOGIN_HEAD_ICON_PATH", "null");
			if (head_path.equals("null")) {
				head_icon.setBackgroundResource(R.drawable.default_head_icon);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(head_path);
				if (bitmap != null) {
					head_icon.setImageBitmap(bitmap);
				}

			}
			super.dispatchMessage(msg);
		}
	};
	//加载用户信息
	private class LoadUserInfoTask extends AsyncTask<Object, Object, UserInfo> {
		/**
		 * Parsed in doInBackground from the same response text, so onPostExecute can report a
		 * server error.
		 */
		private BaseResponse baseResponse;


		@Override
		protected UserInfo doInBackground(Object... params) {
			userInfoGetRequest=new UserInfoGetRequest();
			userInfoGetRequest.setTransCode("user_info_get");
			String sResponse=CsvUtil.getResponse(PersonalDataActivity.this, userInfoGetRequest);
			baseResponse=XMLHandlerUtil.getBaseResponse(sResponse);
			return XMLHandlerUtil.getUserInfo(sResponse);
		}

		@Override
		protected void onPostExecute(UserInfo userInfo) {
			super.onPostExecute(userInfo);

			// A server error is shown as a toast, and any user info that was still parsed is
			// displayed anyway.
			if ((baseResponse != null) && !baseResponse.getErrorCode().equals("")) {
				Toast.makeText(PersonalDataActivity.this, "加载用户信息失败：" + baseResponse.getErrorString(), Toast.LENGTH_SHORT).show();
			}
			if (userInfo != null) {
				loadUserInfo(userInfo);
			}
		}
	}
}
