/*
 * Password reset screen: the user requests a verification code for a phone number, then submits
 * the number, a new password and the code. Each button press copies the trimmed EditText text into
 * fields. Each AsyncTask's onPreExecute then copies those fields into a shared request object.
 * doInBackground posts the request XML to a URL looked up by transaction code, follows and saves
 * at most one redirect, and parses the final reply. Only the password update shows progress and
 * toasts.
 */
package com.norbemex.haiyan.edu.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.request.UpdatePwdRequest;
import com.norbemex.haiyan.edu.request.VerifiRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.RegisterResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ImageAdapterUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

public class ForgetPswActivity extends Activity implements View.OnClickListener {

	private UpdatePwdTask updatePwdTask;
	private BaseResponse response;
	private LinearLayout ll_background;
	private ProgressDialog pd;
	private EditText et_pNumber;
	private EditText et_pwd;
	private EditText et_confirmPwd;
	private EditText et_verify;
	private Button btn_sendVerify;

	private UpdatePwdRequest updatePwdRequest;
	private VerifiRequest verifiRequest;
	private RegisterResponse registerResponse;
	private VerificationTask verificationTask;

	private String pNumber;
	private String pwd;
	private String confirmPwd;
	private String verify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil before super.onCreate; the finish override removes the
		// registration, so the two calls stay paired.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw_activity);
		init();
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btn_updaterPwd).setOnClickListener(this);
		findViewById(R.id.btnVerify).setOnClickListener(this);
	}

	/**
	 * The request and response objects are created once here and reused and changed by every later
	 * task run.
	 */
	private void init() {
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		et_pNumber = (EditText) findViewById(R.id.edtPnumber);
		et_pwd = (EditText) findViewById(R.id.edtPsw);
		et_confirmPwd = (EditText) findViewById(R.id.edtConfirmPsw);
		et_verify = (EditText) findViewById(R.id.edtVerify);
		btn_sendVerify = (Button) findViewById(R.id.btnVerify);
		updatePwdRequest = new UpdatePwdRequest();
		verifiRequest = new VerifiRequest();
		registerResponse = new RegisterResponse();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnVerify:
			pNumber = et_pNumber.getText().toString().trim();
			if (!pNumber.trim().equals("")) {

				// A code request that is still running is cancelled before a new one starts, so at
				// most one remains uncancelled; a finished task is left alone.
				if (this.verificationTask != null
						&& this.verificationTask.getStatus() == AsyncTask.Status.RUNNING) {
					this.verificationTask.cancel(true);
				}
				this.verificationTask = new VerificationTask();
				this.verificationTask.execute();
			} else {
				// An empty number, after trimming, sends nothing and only shows a toast.
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btn_updaterPwd:
			pNumber = et_pNumber.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			confirmPwd = et_confirmPwd.getText().toString().trim();
			verify = et_verify.getText().toString().trim();
			// An empty number or password stops here. Otherwise the trimmed password must equal
			// the trimmed confirmation, e.g. "abc " and "abc" match.
			if (pNumber.trim().equals("") || pwd.trim().equals("")) {
				Toast.makeText(this, "手机号和密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				if (pwd.trim().equals(confirmPwd)) {
					if (this.updatePwdTask != null
							&& this.updatePwdTask.getStatus() == AsyncTask.Status.RUNNING) {
						this.updatePwdTask.cancel(true);
					}
					this.updatePwdTask = new UpdatePwdTask();
					this.updatePwdTask.execute();
				} else {
					Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Any task still running is cancelled whenever the screen resumes, so work started before
		// a pause is dropped. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
		// it shows no toast.
		super.onResume();
		if (this.updatePwdTask != null
				&& this.updatePwdTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.updatePwdTask.cancel(true);
		}

		if (this.verificationTask != null
				&& this.verificationTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.verificationTask.cancel(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On each focus gain the background is rebuilt from login_new_bg and the content view's
		// top offset inside the window. If no bitmap comes back, the current background stays.
		if (hasFocus) {
			Rect outRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			getWindow().findViewById(android.R.id.content).getDrawingRect(
					outRect);
			int height = getWindow().findViewById(android.R.id.content).getTop();
			ImageAdapterUtil imgUtil = new ImageAdapterUtil(
					R.drawable.login_new_bg, height);
			Bitmap bmp = imgUtil.getBitmap();
			if (bmp != null) {
				BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
				ll_background.setBackgroundDrawable(bd);
			}
		}
	}

	private class VerificationTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {

			// Set on the UI thread before doInBackground reads them, because a later button press
			// can overwrite pNumber.
			verifiRequest.setTransCode("send_verification_code");
			verifiRequest.setMsisdn(pNumber);
		}

		@Override
		protected RegisterResponse doInBackground(Object... params) {
			String sServiceUrl = NetworkUtil.getServiceUrl(
					ForgetPswActivity.this, verifiRequest.getTransCode(), "");
			// With an empty URL no call is made, and registerResponse keeps the object from init()
			// or the previous run's reply.
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						ForgetPswActivity.this, sServiceUrl,
						verifiRequest.toXMLString(ForgetPswActivity.this));
				BaseResponse baseResponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// A redirect URL in the reply is saved under this transaction code for later
				// lookups, and the same XML is posted once more; a second redirect is not
				// followed.
				if (baseResponse != null
						&& !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ForgetPswActivity.this,
							verifiRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(
							ForgetPswActivity.this, sServiceUrl,
							verifiRequest.toXMLString(ForgetPswActivity.this));
				}
				registerResponse = XMLHandlerUtil
						.getRegisterResponse(sResponse);
			}

			return registerResponse;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	private class UpdatePwdTask extends
			AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {

			updatePwdRequest.setTransCode("user_modify_psw");
			updatePwdRequest.setVerificationCode(verify);
			updatePwdRequest.setNewPassword(pwd);
			updatePwdRequest.setUserMsisdn(pNumber);

			// The dialog can be cancelled; cancelling it also cancels this task, then dismisses
			// the dialog and clears pd.
			if (!isCancelled()) {
				pd = ProgressDialog.show(ForgetPswActivity.this, null, "正在修改...",
						true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			String sServiceUrl = NetworkUtil.getServiceUrl(
					ForgetPswActivity.this, updatePwdRequest.getTransCode(), "");
			// With no service URL the task returns the response field as an earlier run left it,
			// which is null on the first run.
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						ForgetPswActivity.this, sServiceUrl,
						updatePwdRequest.toXMLString(ForgetPswActivity.this));
				BaseResponse baseResponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseResponse != null
						&& !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ForgetPswActivity.this,
							updatePwdRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(
							ForgetPswActivity.this, sServiceUrl,
							updatePwdRequest.toXMLString(ForgetPswActivity.this));
				}
				response = XMLHandlerUtil.getBaseResponse(sResponse);
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			super.onPostExecute(result);
			// A non-empty popMsg is shown first. Then a non-empty errorCode shows the failure
			// toast with errorString, and otherwise the success toast is shown. A null result is
			// reported as a network error. Example: popMsg "" and errorCode "" give only the
			// success toast.
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (result != null) {
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(ForgetPswActivity.this,
								result.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(
								ForgetPswActivity.this,
								"修改密码失败：" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ForgetPswActivity.this, "修改密码成功", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(ForgetPswActivity.this, "修改密码失败：网络连接异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

}
