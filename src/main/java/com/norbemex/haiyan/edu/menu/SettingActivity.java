/*
 * Shows the user's profile settings and runs the server requests that change them. Each onResume
 * starts a LoadUserInfoTask whose result fills the avatar, nickname and phone views, and
 * SetNickNameTask and UploadHeadTask call onResume again after a success so the screen reloads. A
 * new avatar comes either from the camera followed by a crop (request codes 0 then 2) or from a
 * gallery pick with crop (code 1). Both paths write into fileHead, which UploadHeadTask then
 * copies, uploads and registers with the server. The three request tasks share the progress dialog
 * field pd, and the handler turns message codes from clicks and tasks into view updates on the UI
 * thread.
 */
package com.norbemex.haiyan.edu.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.norbemex.haiyan.edu.user.UpdatePswActivity;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DialogUtil.SetHeadDialog;
import com.norbemex.haiyan.edu.util.DialogUtil.UpdateNickNameDialog;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

import java.io.File;
import java.util.UUID;

public class SettingActivity extends Activity implements OnClickListener {
	/**
	 * Opened in initData under the name from ConstantUtil; the handler's default branch reads the
	 * saved avatar path from it.
	 */
	private SharedPreferences setting;
	/**
	 * Message codes: 0 and 1 swap the check box image, 2 shows the cache toast, and any other code
	 * (UploadHeadTask sends 3) reloads the avatar from the stored path.
	 */
	public Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// A Runnable posted through this handler would also pass here as a message with what 0
			// and set the checked image, so delayed work is sent as a message of its own.
			if (msg.what == 0) {
				check_box
						.setImageResource(R.drawable.listview_item_checkbox_bg_checked);
			} else if (msg.what == 1) {
				check_box
						.setImageResource(R.drawable.listview_item_checkbox_bg_normal);
			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "清除缓存成功!",
						Toast.LENGTH_SHORT).show();
			} else {
				// The string "null" is the default for a missing key, so it stands for no saved
				// avatar; a path whose file cannot be decoded leaves the current image unchanged.
				String head_path = setting.getString(
						"USER_LOGIN_HEAD_ICON_PATH", "null");
				if (head_path.equals("null")) {
					head_icon
							.setBackgroundResource(R.drawable.default_head_icon);
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(head_path);
					if (bitmap != null) {
						head_icon.setImageBitmap(bitmap);
					}
				}
			}
			super.dispatchMessage(msg);
		}
	};
	/**
	 * Flipped on every check box tap and decides which of messages 0 and 1 is sent.
	 */
	private boolean flag = false;
	private ImageButton btnBack;
	private ImageView head_icon, check_box;
	public RelativeLayout update_headicon;
	public LinearLayout update_password, setting_logout, update_contact;
	private SetHeadDialog setHeadDialog;
	/**
	 * Target file for the camera, the gallery crop and the crop step, and the source
	 * UploadHeadTask copies from; kept across recreation through the saved instance state.
	 */
	private File fileHead;
	/**
	 * Shared by LogoutTask, SetNickNameTask and UploadHeadTask: each onPreExecute overwrites it,
	 * and a user cancel sets it to null so a later onPostExecute skips the dismiss.
	 */
	private ProgressDialog pd;
	private BaseResponse response;
	private UserInfoGetRequest userInfoGetRequest;
	private SetNickNameTask setNickNameTask;
	private UploadHeadTask uploadHead;
	private UpdateNickNameDialog nickNameDialog;
	private TextView tvUserName, tvPhone;
	private LoadUserInfoTask loadUserInfoTask;
	private View clearCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Restores the pending photo path saved in onSaveInstanceState, so a result that arrives
		// after recreation still finds its file.
		if (savedInstanceState != null && savedInstanceState.getString("fileHead") != null) {
			fileHead = new File(savedInstanceState.getString("fileHead"));
		}
		check_box = (ImageView) findViewById(R.id.check_box);
		clearCache = findViewById(R.id.clearCache);
		clearCache.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		check_box = (ImageView) findViewById(R.id.check_box);
		check_box.setOnClickListener(this);
		findViewById(R.id.lyFeedBack).setOnClickListener(this);
		initView();
		initData();
		addListener();
	}

	private void initData() {
		setHeadDialog = new SetHeadDialog(this);
		// Mode 0 opens the preferences as private to the app.
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this), 0);
		nickNameDialog = new UpdateNickNameDialog(this);
		nickNameDialog.setTitle("请输入新的昵称");
	}

	private void addListener() {
		update_headicon.setOnClickListener(this);
		update_password.setOnClickListener(this);
		setting_logout.setOnClickListener(this);
		update_contact.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		findViewById(R.id.ly_nickname).setOnClickListener(this);
		// The dialog's OK button is routed to this activity's onClick, where the btnOk case reads
		// the entered name.
		nickNameDialog.setOkClickListener(this);
		setHeadDialog.setTakePhotoClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
				// 创建头像保存的目录
				NorbemexFileUtil.createDir(
						ConstantUtil.getImageTempSavePath(SettingActivity.this),
						false);
				// 图片裁剪输出的对象
				fileHead = new File(
						ConstantUtil
								.getImageTempSavePath(SettingActivity.this)
								+ System.currentTimeMillis() + ".jpg");
				// 选择相机后，启动系统的相机程序，并取头像路径
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image straight to fileHead; onActivityResult then
				// sends that file to the crop step.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(fileHead));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, 0);
			}
		});
		setHeadDialog.setLocalPhotoClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
				// 创建头像保存的目录
				NorbemexFileUtil.createDir(
						ConstantUtil.getImageTempSavePath(SettingActivity.this),
						false);
				// 图片裁剪输出的对象
				fileHead = new File(
						ConstantUtil
								.getImageTempSavePath(SettingActivity.this)
								+ System.currentTimeMillis() + ".jpg");
				// Gallery pick with crop in one step, producing a square 96 by 96 image written to
				// fileHead under request code 1.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(fileHead));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				// 设置图像裁剪的参数
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 96);
				intent.putExtra("outputY", 96);
				// Although data is also requested back in the intent, only fileHead is read
				// afterwards, by UploadHeadTask.
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 1); // 启动裁剪程序
			}
		});
		setHeadDialog.setCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		head_icon = (ImageView) findViewById(R.id.iv_head_icon);
		tvUserName = (TextView) findViewById(R.id.tv_nickname);
		tvPhone = (TextView) findViewById(R.id.tv_contact);
		update_headicon = (RelativeLayout) findViewById(R.id.rl_update_headicon);
		update_password = (LinearLayout) findViewById(R.id.ly_update_password);
		setting_logout = (LinearLayout) findViewById(R.id.ly_logout);
		update_contact = (LinearLayout) findViewById(R.id.ly_update_contact);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
	}

	private void loadUserInfo(UserInfo info) {
		// An empty or null avatar URL falls back to the bundled default image, both loaded through
		// Glide.
		if (info.getPhotoIconUrl() != null
				&& !info.getPhotoIconUrl().equals("")) {
			Glide.with(this).load(info.getPhotoIconUrl()).into(head_icon);
		} else {
			Glide.with(this).load(R.drawable.default_head_icon).into(head_icon);
		}
		String phone = info.getUserMsisdn();
		if (info.getUserName() != null && !info.getUserName().equals("")) {
			tvUserName.setText("昵称：" + info.getUserName());
		} else {
			// Without a nickname the last four digits of the phone number are shown: "13812345678"
			// gives "5678", while a number of four or fewer characters leaves the name empty.
			String userName = "";
			if (phone.length() > 4) {
				userName = phone.substring(phone.length() - 4);
			}
			tvUserName.setText("昵称：" + userName);
		}
		tvPhone.setText("手机号码：" + info.getUserMsisdn());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera shot is not uploaded directly: it is first sent to the system crop action with
		// request code 2, which crops fileHead in place to 96 by 96.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 2);
		}
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// A still-running upload is cancelled so only the newest avatar is saved.
				if (uploadHead != null
						&& uploadHead.getStatus() == Status.RUNNING) {
					uploadHead.cancel(true);
				}
				uploadHead = new UploadHeadTask();
				// The 1500 passed here is the number of milliseconds doInBackground sleeps before
				// reading fileHead.
				uploadHead.execute(1500);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (uploadHead != null
						&& uploadHead.getStatus() == Status.RUNNING) {
					uploadHead.cancel(true);
				}
				uploadHead = new UploadHeadTask();
				uploadHead.execute(1500);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Each running task is cancelled so none of them posts results to this closing screen.
		if (uploadHead != null && uploadHead.getStatus() == Status.RUNNING) {
			uploadHead.cancel(true);
		}
		if (setNickNameTask != null
				&& setNickNameTask.getStatus() == Status.RUNNING) {
			setNickNameTask.cancel(true);
		}
		if (loadUserInfoTask != null
				&& loadUserInfoTask.getStatus() == Status.RUNNING) {
			loadUserInfoTask.cancel(true);
		}
		// A dialog a cancelled task still shows is closed with the screen.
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
		// Removes this screen from the shared ActivityUtil list it joined in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		// Only the newest load should update the views, so a still-running one is cancelled.
		// SetNickNameTask and UploadHeadTask call onResume() directly to reload user info after a
		// change.
		if (loadUserInfoTask != null
				&& loadUserInfoTask.getStatus() == Status.RUNNING) {
			loadUserInfoTask.cancel(true);
		}
		loadUserInfoTask = new LoadUserInfoTask();
		loadUserInfoTask.execute();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Handles the profile actions; the second switch below handles the cache, check box and
		// feedback rows.
		switch (v.getId()) {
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
			// 修改登录密码
			Intent updatePwd = new Intent(this, UpdatePswActivity.class);
			startActivity(updatePwd);
			break;
		case R.id.ly_logout:
			// 退出登录
			LogoutTask logoutTask = new LogoutTask();
			logoutTask.execute();
			break;
		case R.id.btnOk:
			String name = nickNameDialog.edtMessage.getText().toString().trim();
			// A blank name, after trimming, keeps the dialog open and only shows a hint toast.
			if (name.equals("")) {
				Toast.makeText(this, "请输入新昵称！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The field is cleared before dismissing so the next open of the dialog starts empty.
			nickNameDialog.edtMessage.setText("");
			nickNameDialog.dismiss();
			if (setNickNameTask != null
					&& setNickNameTask.getStatus() == Status.RUNNING) {
				setNickNameTask.cancel(true);
			}
			setNickNameTask = new SetNickNameTask();
			setNickNameTask.execute(name);
			break;
		}
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.clearCache:
			// The tap schedules the success toast one second later through message 2.
			handler.sendEmptyMessageDelayed(2, 1000);
			break;
		case R.id.check_box:
			// Each tap flips flag; a tap made while flag is true sends 0, which shows the checked
			// image, and the next tap sends 1, which shows the normal one.
			if (flag) {
				flag = false;
				handler.sendEmptyMessage(0);
			} else {
				flag = true;
				handler.sendEmptyMessage(1);
			}
			break;
		case R.id.lyFeedBack:// 意见反馈
			Intent feedBack = new Intent(this, SettingFeedBackActivity.class);
			startActivity(feedBack);
			break;
		}
	}

	/**
	 * Fetches the user's profile with trans code "user_info_get" and fills the views from the
	 * reply; after a cancel AsyncTask skips onPostExecute, so a superseded load never touches the
	 * views.
	 */
	private class LoadUserInfoTask extends
			AsyncTask<Object, Object, UserInfo> {
		private BaseResponse baseResponse;

		@Override
		protected UserInfo doInBackground(Object... params) {
			userInfoGetRequest = new UserInfoGetRequest();
			userInfoGetRequest.setTransCode("user_info_get");
			String sResponse = CsvUtil.getResponse(SettingActivity.this,
					userInfoGetRequest);
			// The error fields and the user info are both parsed from the same reply string.
			baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			return XMLHandlerUtil.getUserInfo(sResponse);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (baseResponse != null) {
				// A non-empty error code means failure; the error text is shown, yet any user info
				// parsed from the reply is still displayed.
				if (!baseResponse.getErrorCode().equals("")) {
					Toast.makeText(SettingActivity.this,
							"加载用户信息失败：" + baseResponse.getErrorString(),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (result != null) {
				loadUserInfo(result);
			}
		}
	}

	/**
	 * Sends the logout request behind a cancelable progress dialog and, on success, clears the
	 * login flag and opens the login screen.
	 */
	private class LogoutTask extends
			AsyncTask<Object, Object, LogoutResponse> {

		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(SettingActivity.this, null,
						"正在注销...", true, true);
				// Cancelling the dialog also cancels the task, and pd is set to null so
				// onPostExecute does not dismiss it a second time.
				pd.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		};

		@Override
		protected LogoutResponse doInBackground(Object... params) {
			LogoutRequest logoutRequest = new LogoutRequest();
			String sResponse = CsvUtil
					.getResponse(SettingActivity.this, logoutRequest);
			return XMLHandlerUtil.getLogoutResponse(sResponse);
		}

		@Override
		protected void onPostExecute(LogoutResponse result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// A null result means no reply could be parsed and is reported as a connection
				// failure.
				if (result == null) {
					Toast.makeText(SettingActivity.this, "注销失败：无法连接服务器！",
							Toast.LENGTH_SHORT).show();
				} else {
					// A server pop-up message, when present, is shown before the success or
					// failure toast.
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(SettingActivity.this, result.getPopMsg(),
								Toast.LENGTH_SHORT).show();
					}
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(SettingActivity.this,
								"注销失败：" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SettingActivity.this, "注销成功",
								Toast.LENGTH_SHORT).show();
						// USER_HAS_LOGIN is set to false before the login screen opens.
						SharedPreferencesUtil.putBoolean(
								SettingActivity.this, "USER_HAS_LOGIN", false);
						// 转到登录界面
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Sends the new nickname in a UserInfoSetRequest and reloads the profile through onResume when
	 * the reply has no error code.
	 */
	private class SetNickNameTask extends
			AsyncTask<String, Object, BaseResponse> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(SettingActivity.this, null,
						"正在提交...", true, true);
				pd.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						SetNickNameTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		};

		@Override
		protected BaseResponse doInBackground(String... params) {
			String nickName = params[0];
			UserInfoSetRequest request = new UserInfoSetRequest();
			request.setUserName(nickName);
			String sResponse = CsvUtil.getResponse(SettingActivity.this,
					request);
			// The parsed reply is also stored in the activity's response field.
			response = XMLHandlerUtil.getBaseResponse(sResponse);
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (result == null) {
					Toast.makeText(SettingActivity.this, "设置失败：无法连接服务器！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(SettingActivity.this, result.getPopMsg(),
								Toast.LENGTH_SHORT).show();
					}
					if (result.getErrorCode().equals("")) {
						Toast.makeText(SettingActivity.this, "设置昵称成功！",
								Toast.LENGTH_SHORT).show();
						onResume();
					} else {
						Toast.makeText(SettingActivity.this, "设置昵称失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Copies the avatar in fileHead into the head save directory under a unique name, uploads it,
	 * then posts a UserInfoSetRequest carrying the file name and upload receipt.
	 */
	private class UploadHeadTask extends
			AsyncTask<Integer, Object, UserInfoSetResponse> {

		/**
		 * Path of the copied avatar; onPostExecute stores it in the preferences on success.
		 */
		private String sCachePath = "";

		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(SettingActivity.this, null,
						"正在保存头像...", true, true);
				pd.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						UploadHeadTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected UserInfoSetResponse doInBackground(Integer... params) {
			// Sleeps for the given number of milliseconds before reading fileHead; an interrupted
			// sleep just continues with the upload.
			if (params[0] != null) {
				try {
					Thread.sleep(params[0]);
				} catch (Exception e) {
				}
			}
			UserInfoSetResponse userInfoSetResponse = null;
			try {
				// A random UUID keeps each saved avatar distinct while keeping the source file's
				// extension, as in head_<uuid>.jpg.
				String sFileName = "head_"
						+ UUID.randomUUID().toString()
						+ "."
						+ NorbemexFileUtil.getExtensionName(fileHead
								.getAbsolutePath());
				sCachePath = ConstantUtil.getHeadSavePath(SettingActivity.this)
						+ sFileName;
				// The upload goes ahead only after a successful copy; otherwise the result stays
				// null.
				if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(),
						ConstantUtil.getHeadSavePath(SettingActivity.this),
						sFileName)) {
					UserInfoSetRequest userInfoSetRequest = new UserInfoSetRequest();
					String sServiceUrl = NetworkUtil.getServiceUrl(
							SettingActivity.this,
							userInfoSetRequest.getTransCode(), "");
					// An empty service URL leaves the result null, which onPostExecute reports as
					// a connection failure.
					if (!sServiceUrl.equals("")) {
						String sExtensionName = NorbemexFileUtil
								.getExtensionName(sServiceUrl);
						// The upload address is the service URL with "_upload" put before its last
						// dot, so "user_set.php" becomes "user_set_upload.php"; any exception in
						// these steps is caught below and leaves the result null.
						int nDot = sServiceUrl.lastIndexOf('.');
						String sFileWithNoExt = sServiceUrl.substring(0, nDot);
						String sUploadUrl = sFileWithNoExt + "_upload."
								+ sExtensionName;
						String sResponse = NetworkUtil.uploadFile(
								SettingActivity.this, sUploadUrl, sCachePath);
						UploadResultResponse uploadResultResponse = XMLHandlerUtil
								.getUploadResultResponse(sResponse);
						// Only a parsed upload result yields a receipt; without one no profile
						// update is sent.
						if (uploadResultResponse != null) {
							userInfoSetRequest.setPhotoFileName(NorbemexFileUtil
									.getFileName(sCachePath));
							userInfoSetRequest
									.setUploadReceipt(uploadResultResponse
											.getUploadReceipt());
							sResponse = NetworkUtil.getPostResponse(
									SettingActivity.this, sServiceUrl,
									userInfoSetRequest
											.toXMLString(SettingActivity.this));
							BaseResponse baseResponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							// A non-empty redirect URL is saved as the new service URL for this
							// trans code, and the same request is posted once more to it.
							if (baseResponse != null
									&& !baseResponse.getRedirectUrl().equals(
											"")) {
								sServiceUrl = baseResponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(SettingActivity.this,
										userInfoSetRequest.getTransCode(), "",
										sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(
										SettingActivity.this, sServiceUrl,
										userInfoSetRequest
												.toXMLString(SettingActivity.this));
							}
							// Parsed from the last reply, which is the redirected one when a
							// redirect happened.
							userInfoSetResponse = XMLHandlerUtil
									.getUserInfoSetResponse(sResponse);
						}
					}
				}

			} catch (Exception ex) {
			}
			return userInfoSetResponse;
		}

		@Override
		protected void onPostExecute(UserInfoSetResponse result) {

			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				Log.i("tag", "保存头像：" + result);
				if (result == null) {
					Toast.makeText(SettingActivity.this, "保存失败：无法连接服务器！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(SettingActivity.this, result.getPopMsg(),
								Toast.LENGTH_SHORT).show();
					}
					// A non-empty error code only shows a failure toast; the stored avatar path
					// changes only on success.
					if (result.getErrorCode().equals("")) {
						SharedPreferencesUtil.putString(SettingActivity.this,
								"USER_LOGIN_HEAD_ICON_PATH", sCachePath);
						Toast.makeText(SettingActivity.this, "保存头像成功！",
								Toast.LENGTH_SHORT).show();
						// RESULT_OK tells a caller that started this screen for a result that the
						// avatar changed.
						setResult(RESULT_OK);
						// Message 3 reaches the handler's default branch, which redraws the avatar
						// from the path just stored.
						handler.sendEmptyMessage(3);
						// onResume reloads the user info, which also updates the avatar through
						// Glide.
						onResume();
					} else {
						Toast.makeText(SettingActivity.this, "保存头像失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
