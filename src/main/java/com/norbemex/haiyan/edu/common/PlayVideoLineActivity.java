/*
 * Streams a video or audio url directly in a full-screen VideoView while counting watch seconds. A
 * ProgressDialog shows during buffering and closes on prepare, error or cancel. A Timer increments
 * seeTime once a second from onCreate until onDestroy. On destroy, if more than 10 seconds were
 * counted and the login flag is set, a background task sends the lecture uid and the seconds
 * through CsvUtil, then toasts any error or popup message. Taps toggle the title bar, and
 * DismissTitleViewTask hides it after 3 seconds while bryTitle stays true.
 */
package com.norbemex.haiyan.edu.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.request.VideoTimeRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线视频播放
 */
public class PlayVideoLineActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	
	private VideoView trainVideoView;
	private String sVideoUrl = "";
	private TextView txtTitle;
	private RelativeLayout ryTitle;
	
	private DismissTitleViewTask dismissTask;
	private long lastTouchTime = 0;						// 上一次点击事件的时间
	
	private ImageView imgBg;
	private boolean bKeyUp = true;
	private ProgressDialog pdLoad;									// 视频加载提示对话框
	/**
	 * Created in onCreate and used only by the report task started in onDestroy.
	 */
	private VideoTimeRequest request;
	private BaseResponse response;
	private String lectureUid = ""; 		// 传入的lectureID
	/**
	 * True while the bar was shown by a tap. A tap that hides the bar clears it, which keeps the
	 * hide task resetting its counter.
	 */
	private boolean bryTitle = false;
	/**
	 * Incremented on the Timer thread and read on the main thread when the report is built.
	 */
	private int seeTime = 0;			//记录观看时间 秒
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		// Must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.play_video_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		ryTitle = (RelativeLayout) findViewById(R.id.ryTitle);
		
		trainVideoView = (VideoView) findViewById(R.id.trainVideoView);
		trainVideoView.setOnErrorListener(this);
		trainVideoView.setOnCompletionListener(this);
		trainVideoView.setOnPreparedListener(this);
		MediaController mediaController = new MediaController(this);
		trainVideoView.setMediaController(mediaController);
		
		imgBg = (ImageView) findViewById(R.id.imgBg);
		
		sVideoUrl = getIntent().getStringExtra("video_url");
		txtTitle.setText(getIntent().getStringExtra("title"));
		lectureUid  = getIntent().getStringExtra("lecture_uid");
		
		if(sVideoUrl.startsWith("http")) {
			trainVideoView.setVideoPath(sVideoUrl);
		}else {
			trainVideoView.setVideoURI(Uri.parse(sVideoUrl));
		}
		
		if(sVideoUrl.endsWith(".mp3")) {
			String sImgUrl = getIntent().getStringExtra("img_bg");
			String sImgLocalPath = SQLiteDBUtil.getInstance(this).getImageCachePath(sImgUrl);
			Drawable drawable = Drawable.createFromPath(sImgLocalPath);
			imgBg.setImageDrawable(drawable);
		}
		
		//默认开始就播放
		trainVideoView.start();
		
		// Indeterminate and cancelable; cancelling it calls onCancel, which pauses playback.
		pdLoad = ProgressDialog.show(this, "","正在缓冲..", true, true);
		pdLoad.setOnCancelListener(this);
		
		timer = new Timer();
		// Delay 0 and period 1000 give a first tick at once. Buffering time is counted too, so
		// about 12 seconds on screen yield 12 or 13.
		timer.schedule(new Timer_Task(), 0, 1000);
		
		request = new VideoTimeRequest();
		response = new BaseResponse();
		
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		
		// Hides the bar only while the buffering dialog is still showing.
		if(pdLoad!=null&&pdLoad.isShowing()){
			pdLoad.dismiss();
			dismissTitleView();
		}
		
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
	}
	
	/**
	 * VideoView播放出错
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Toast.makeText(this, "无法播放此视频或网络异常", Toast.LENGTH_SHORT).show();
		if(pdLoad!=null&&pdLoad.isShowing()){
			pdLoad.dismiss();
		}
		// Returning true marks the error as handled, so VideoView shows no dialog of its own.
		return true;
	}
	
	/**
	 * 缓冲对话框取消
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		trainVideoView.pause();
		if(pdLoad!=null&&pdLoad.isShowing()){
			pdLoad.dismiss();
			dismissTitleView();
		}
	}
	
	private void showTitleView() {
		ryTitle.setVisibility(View.VISIBLE);
		
		// A task left running while the bar is hidden resumes counting when the next tap sets
		// bryTitle again, so no second task is needed.
		if(dismissTask == null || dismissTask.getStatus() == AsyncTask.Status.FINISHED) {
			dismissTask = new DismissTitleViewTask();
			dismissTask.execute();
		}
	}
	
	private void dismissTitleView() {
		dismissTitleView(true);
	}
	
	private void dismissTitleView(boolean anim) {
		ryTitle.setVisibility(View.GONE);
	}
	
	/**
	 * 定时隐藏播放标题栏
	 */
	private class DismissTitleViewTask extends AsyncTask<Object, Object, Object> {
		
		/**
		 * Milliseconds counted in 100 ms steps; reaching 3000 ends the wait.
		 */
		public int time=0;

		@Override
		protected void onPreExecute() {
			Tools.printLog("进入了隐藏线程");
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... objects) {
			
			// With bryTitle true, 30 passes of 100 ms reach 3000 and the bar hides after about 3
			// s. With bryTitle false, every pass resets time to 0, so the loop runs until
			// cancelled.
			while(time < 3000 && !isCancelled()) {
				try {
					Thread.sleep(100);
					time+=100;
					if(!bryTitle) {
						time = 0;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object o) {
			if(!isCancelled() && o==null) {
				dismissTitleView();
			}
			super.onPostExecute(o);
		}
		
	}

	/**
	 * 监听屏幕点击 触控屏 都有回调
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				bKeyUp = true;
				break;
			case MotionEvent.ACTION_DOWN:
				Tools.printLog("X:"+ev.getX()+"Y:"+ev.getY());
				//实现返回虚拟按键效果
				if(ev.getX()<100&&ev.getY()<160) {
					//虚拟按进来后 如果 标题已经出来了 就不复处理
					if(ryTitle.getVisibility()==View.VISIBLE) {
						// A press in the top-left 100×160 pixel region while the bar is visible
						// skips the toggle and goes straight on to the views.
						break;
					}
				}
				
				// lastTouchTime changes only when the bar is shown, so for 400 ms afterwards every
				// press is consumed and never reaches the views.
				if(System.currentTimeMillis() - lastTouchTime > 400) {
					
					// Requires an ACTION_UP since the last handled press, so a held finger toggles
					// the bar only once.
					if(bKeyUp) {
						bKeyUp = false;
						if(ryTitle.getVisibility()==View.GONE){
							bryTitle = true;
							lastTouchTime = System.currentTimeMillis();
							showTitleView();
						}else {
							bryTitle = false;
							dismissTitleView();
						}
					}
				}else {
					// 两次点击间隔过短时直接消费事件
					return true;
				}
				
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		trainVideoView.pause();
		// seeTime stops counting when the screen goes.
		timer.cancel();
		// cancel(false) lets the current sleep finish; the loop then exits on its isCancelled
		// check.
		if(dismissTask != null && dismissTask.getStatus() == AsyncTask.Status.RUNNING) {
			dismissTask.cancel(false);
		}
		//当时间大于10秒时 才记录
		if(seeTime>10) {
			//如果登陆了上报播放时间
			if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false)){
				// Runs after the activity is destroyed. For example, 11 counted seconds are
				// reported and 10 are not.
				AsyncTask<String, String, String> sync_return_task = new AsyncTask<String, String, String>() {
					
					@Override
					protected String doInBackground(String... params) {
						request.setTransCode("hyan_tmat_lecture_play_report");
						request.setCmd("hyan_tmat_lecture_play_report");
						request.setLecture_uid(lectureUid);
						request.setPlay_seconds(seeTime+"");
						String sResponse = CsvUtil.getResponse(PlayVideoLineActivity.this, request);
						Tools.printLog("返回的数据:"+sResponse);
						response = XMLHandlerUtil.getBaseResponse(sResponse);	
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						// A non-empty error string takes precedence over the popup message; either
						// one is shown as a short toast.
						if(response != null
								&& !response.getErrorString().equals("")){
							Tools.showToastShort(response.getErrorString());
						}else if(response != null
								&& !response.getPopMsg().equals("")){
							Tools.showToastShort(response.getPopMsg());
						}
						super.onPostExecute(result);
					}
				};
				sync_return_task.execute();
			}
			
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back finishes the activity directly, skipping the default handling.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity on key down, and the event is still passed on to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int iSourceId = view.getId();
		switch (iSourceId) {
			case R.id.btnBack:
				finish();
				break;
		}
	}
	
	private class Timer_Task extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer's own thread, once per period, until onDestroy cancels the timer.
			seeTime++;
		}
	}
	
}
