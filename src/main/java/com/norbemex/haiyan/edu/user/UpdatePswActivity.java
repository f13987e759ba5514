/*
 * Lets the user change a password. onClick checks the three input fields, then starts an
 * UpdatePwdTask that copies the old and new passwords into the shared UpdatePwdRequest, posts its
 * XML to the service address NetworkUtil keeps for the request's trans code, and shows the parsed
 * BaseResponse as toasts. The activity registers itself with ActivityUtil when created and
 * unregisters in finish(). The progress dialog field pd is shared by the task and onDestroy, and
 * both of them dismiss it.
 */
package com.norbemex.haiyan.edu.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.request.UpdatePwdRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

public class UpdatePswActivity extends Activity implements View.OnClickListener
{
	private EditText et_oldPwd;
	private EditText et_pwd;
	private EditText et_confirmPwd;
	
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	
	private ProgressDialog pd;

	private UpdatePwdTask updatePwdTask;
	private UpdatePwdRequest updatePwdRequest;
	private BaseResponse response;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Paired with delActivity in finish(); ActivityUtil's bulk-finish loops rely on that
		// removal to make progress.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_psw_activity);
		initView();
		addListener();
	}

	private void addListener()
	{
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btn_updaterPwd).setOnClickListener(this);	
	}

	private void initView()
	{
		et_oldPwd=(EditText)findViewById(R.id.edtOldPwd);
		et_pwd=(EditText)findViewById(R.id.edtPsw);
		et_confirmPwd=(EditText)findViewById(R.id.edtConfirmPsw);
		
		// Created once and reused by every task run; onPreExecute overwrites its fields each time.
		updatePwdRequest = new UpdatePwdRequest();
		response = new BaseResponse();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnback:
			{
				finish();
			}break;
			case R.id.btn_updaterPwd:
			{
				// Values are trimmed, so an input of only spaces counts as empty below.
				oldPwd=et_oldPwd.getText().toString().trim();
				newPwd=et_pwd.getText().toString().trim();
				confirmPwd=et_confirmPwd.getText().toString().trim();
				
				if (oldPwd.trim().equals("") || newPwd.trim().equals(""))
				{
					Toast.makeText(UpdatePswActivity.this, "原密码和新密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if (!newPwd.trim().equals(confirmPwd))
				{					
					Toast.makeText(UpdatePswActivity.this, "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A still-running earlier request is cancelled so only the newest one reports
					// its result.
					if (updatePwdTask != null && updatePwdTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						updatePwdTask.cancel(true);
					}
					updatePwdTask = new UpdatePwdTask();
					updatePwdTask.execute();
				}
			}break;
		
			default:
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the task and dismissing the dialog here keeps a running request from
		// reporting into a destroyed window.
		if (updatePwdTask != null && updatePwdTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			updatePwdTask.cancel(true);
		}
		if (pd != null)
		{
			pd.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void finish()
	{
		// Drops this activity from the ActivityUtil stack before the platform finishes it.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	private class UpdatePwdTask extends AsyncTask<Object, Object, BaseResponse>
	{
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the request is filled from the
			// fields onClick just set.
			updatePwdRequest.setTransCode("user_modify_psw");
			updatePwdRequest.setOldPassword(oldPwd);
			updatePwdRequest.setNewPassword(newPwd);
			
			if (!isCancelled())
			{
				// The last argument makes the dialog cancelable; dismissing it by the user cancels
				// the task through the listener below.
				pd = ProgressDialog.show(UpdatePswActivity.this, null, "正在修改...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						UpdatePwdTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params)
		{
			String sServiceUrl = NetworkUtil.getServiceUrl(UpdatePswActivity.this, updatePwdRequest.getTransCode(), "");
			// With no known service address the request is skipped and the current response field
			// is returned: the empty BaseResponse from initView, or the previous run's result.
			if (!sServiceUrl.equals(""))
			{
				String sResponse = NetworkUtil.getPostResponse(UpdatePswActivity.this, sServiceUrl, updatePwdRequest.toXMLString(UpdatePswActivity.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// When the reply carries a redirect address, it is saved for this trans code so
				// later requests go there directly, and the same request is posted once more; a
				// second redirect is not followed.
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals(""))
				{
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(UpdatePswActivity.this, updatePwdRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(UpdatePswActivity.this, sServiceUrl, updatePwdRequest.toXMLString(UpdatePswActivity.this));
				}
				// A reply that cannot be parsed gives null, which onPostExecute reports as a
				// network error.
				response = XMLHandlerUtil.getBaseResponse(sResponse);
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result)
		{
			super.onPostExecute(result);
			if (!isCancelled())
			{
				if (pd != null)
				{
					pd.dismiss();
				}
				if (result == null)
				{
					Toast.makeText(UpdatePswActivity.this, "修改密码失败：网络连接异常", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The pop-up message is shown on its own, so a reply with a message and no
					// error code shows two toasts.
					if (!result.getPopMsg().equals(""))
					{
						Toast.makeText(UpdatePswActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					if (!result.getErrorCode().equals(""))
					{
						Toast.makeText(UpdatePswActivity.this, "修改密码失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(UpdatePswActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
