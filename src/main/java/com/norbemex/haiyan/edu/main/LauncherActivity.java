/*
 * Splash screen that opens LoginActivity after a delay. onCreate posts DO_PREPARE to its handler,
 * which starts CheckVersionTask. The task calls ThreadUtil.sleep(1500) on a background thread and,
 * unless cancelled, posts CHECK_VERSION_OVER; handling that message finishes this screen and
 * starts the login screen.
 */
package com.norbemex.haiyan.edu.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ThreadUtil;

public class LauncherActivity extends Activity implements View.OnClickListener {
	private NorbemexUIHandler handler;
	private CheckVersionTask checkTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
		this.handler = new NorbemexUIHandler();
		this.handler.sendEmptyMessage(NorbemexUIHandler.DO_PREPARE);
	}

	private void jumpToLoginActivity() {
		// finish() here also removes this screen from ActivityUtil before the login screen starts.
		finish();
		Intent intent =new Intent(this, LoginActivity.class);
		startActivity(intent);
}
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		// A running task is cancelled, so it never reaches sendEmptyMessage on the handler nulled
		// below, and a pending DO_PREPARE is dropped so it cannot start a new task.
		if (this.checkTask != null
				&& this.checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.checkTask.cancel(true);
		}
		this.handler.removeMessages(NorbemexUIHandler.DO_PREPARE);
		this.handler = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			ThreadUtil.sleep(1500);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!this.isCancelled()) {
				handler.sendEmptyMessage(NorbemexUIHandler.CHECK_VERSION_OVER);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		public static final int DO_PREPARE = 0;
		public static final int CHECK_VERSION_OVER = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_PREPARE:
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			case CHECK_VERSION_OVER:
				jumpToLoginActivity();
				break;
			}
		}
	}
}
