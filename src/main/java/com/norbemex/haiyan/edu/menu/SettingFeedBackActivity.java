/*
 * Lets the user type feedback and send it. Submit trims the text and refuses an empty one with a
 * toast. Otherwise it disables the submit button and posts the text in a background task. The
 * task's reply re-enables the button, then either shows why sending failed or thanks the user and
 * closes the screen.
 */
package com.norbemex.haiyan.edu.menu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.request.FeedBackRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

/**
 * Feedback screen: the text typed is sent to the platform server, then the screen closes.
 */
public class SettingFeedBackActivity extends Activity implements View.OnClickListener {

	private EditText edtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with delActivity in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feed_back);
		edtContent = (EditText) findViewById(R.id.edtContent);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnSubmit:
			// Trimming first means text of only spaces counts as empty.
			String sContent = edtContent.getText().toString().trim();
			if (sContent.equals("")) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			} else {
				// Stays disabled until the reply arrives, so a second tap can't send the same text
				// twice.
				v.setEnabled(false);
				new FeedBackTask().execute(sContent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class FeedBackTask extends AsyncTask<String, Object, BaseResponse> {
		@Override
		protected BaseResponse doInBackground(String... params) {
			FeedBackRequest request = new FeedBackRequest();
			// params[0] is the trimmed text passed to execute.
			request.setContent(params[0]);
			return XMLHandlerUtil.getBaseResponse(CsvUtil.getResponse(SettingFeedBackActivity.this, request));
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			// Re-enabled on every outcome, so the user can retry after a failure.
			findViewById(R.id.btnSubmit).setEnabled(true);
			if (result == null) {
				Toast.makeText(SettingFeedBackActivity.this, "提交失败：网络连接异常", Toast.LENGTH_SHORT).show();
			} else if (!result.getErrorCode().equals("")) {
				Toast.makeText(SettingFeedBackActivity.this, "提交失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SettingFeedBackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
