/*
 * Turns phone shakes into requests for gold. Accelerometer readings arrive only between onResume
 * and onPause. A reading above the threshold on any axis starts both shake animations and a
 * background request, unless a request is still out or the win dialog shows. The reply comes back
 * on the main thread and either toasts an error or fills and shows the one win dialog built in
 * onCreate.
 */
package com.norbemex.haiyan.edu.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.request.ShakeOverRequest;
import com.norbemex.haiyan.edu.response.ShakeOverResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

/**
 * Shake the phone to earn gold: a shake plays the shake animations and tells the platform, whose
 * reply shows the gold won in the win dialog.
 */
public class ShakeActivity extends Activity implements SensorEventListener, View.OnClickListener {

	/** Acceleration on any axis, in m/s², that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;

	private SensorManager sensorManager;
	/**
	 * Null until the first shake. It is replaced only once it reaches FINISHED, which keeps at
	 * most one request in flight.
	 */
	private ShakeTask shakeTask;
	private Dialog winDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with delActivity in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Built once and reused for every win; its button btnBack1 closes it through this screen's
		// onClick.
		winDialog = new Dialog(this);
		winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		winDialog.setContentView(R.layout.shake_winprize_dialog);
		winDialog.findViewById(R.id.btnBack1).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnBack1:
			winDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Each axis is checked on its own: (3, -16, 9) counts as a shake since |-16| > 15, while (10,
	 * 10, 10) does not, though its overall length is above 15.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// One shake at a time: shakes while a request is out or the win dialog shows are ignored.
		if (Math.abs(event.values[0]) > SHAKE_THRESHOLD || Math.abs(event.values[1]) > SHAKE_THRESHOLD
				|| Math.abs(event.values[2]) > SHAKE_THRESHOLD) {
			if ((shakeTask == null || shakeTask.getStatus() == AsyncTask.Status.FINISHED) && !winDialog.isShowing()) {
				findViewById(R.id.imgShakeMachine).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_machine_anim));
				findViewById(R.id.imgShakePhone).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_phone_anim));
				shakeTask = new ShakeTask();
				shakeTask.execute();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private class ShakeTask extends AsyncTask<Object, Object, ShakeOverResponse> {
		@Override
		protected ShakeOverResponse doInBackground(Object... params) {
			return XMLHandlerUtil.getShakeOverResponse(CsvUtil.getResponse(ShakeActivity.this, new ShakeOverRequest()));
		}

		@Override
		protected void onPostExecute(ShakeOverResponse result) {
			// The reply may come after the screen began closing; nothing is shown then.
			if (isFinishing()) {
				return;
			}
			// Null is taken as a failed connection. A non-empty error code means the platform
			// refused, and its own error text is shown.
			if (result == null) {
				Toast.makeText(ShakeActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			} else if (!result.getErrorCode().equals("")) {
				Toast.makeText(ShakeActivity.this, result.getErrorString(), Toast.LENGTH_SHORT).show();
			} else {
				((TextView) winDialog.findViewById(R.id.txtWinPrize)).setText(
						getString(R.string.shake_winprize_dialog_default_text, result.getCurrentYP()) + "\n"
								+ result.getHintMessageText());
				winDialog.show();
			}
		}
	}
}
