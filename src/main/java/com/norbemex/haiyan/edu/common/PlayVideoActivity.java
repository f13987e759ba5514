/*
 * Caches a video or audio item locally before playing it in a VideoView. onCreate points the view
 * at the given url and starts a DownloadTask. That task either rebuilds a playable file from
 * stored encrypted parts, or downloads the url into a .cache file, encrypts it into parts it
 * records in the SQLite store, and then plays the local file. The caching dialog shows progress,
 * and cancelling it finishes the activity. sLocalFileName is written on the background thread and
 * read by the UI callbacks, which delete that file on completion, error, cancel and destroy. A
 * touch shows the title bar, and DismissTitleViewTask hides it once 2 seconds pass without a
 * touch.
 */
package com.norbemex.haiyan.edu.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.EncryptionUtil;
import com.norbemex.haiyan.edu.util.RandomUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 视频缓存播放
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	
	private VideoView trainVideoView;
	private String sVideoUrl = "";
	private TextView txtTitle;
	private RelativeLayout ryTitle;
	private DialogUtil.DownloadingDialog downloadDialog;
	
	private DismissTitleViewTask dismissTask;
	private long lastTouchTime = 0;						// 上一次点击事件的时间
	
	private DownloadTask downloadTask;
	private ImageView imgBg;
	/**
	 * Set false by a handled ACTION_DOWN and true by ACTION_UP, so a second DOWN without an UP in
	 * between is ignored.
	 */
	private boolean bKeyUp = true;
	
	/**
	 * Stays null until DownloadTask computes it, so each delete block skips it before then.
	 */
	private String sLocalFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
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
		
		// Requires the video_url extra; a null value throws here. This source is replaced by the
		// local file once DownloadTask succeeds.
		if(sVideoUrl.startsWith("http")) {
			trainVideoView.setVideoPath(sVideoUrl);
		}else {
			trainVideoView.setVideoURI(Uri.parse(sVideoUrl));
		}
		
		// For .mp3 items the background image is loaded from the cache path stored for the img_bg
		// url.
		if(sVideoUrl.endsWith(".mp3")) {
			String sImgUrl = getIntent().getStringExtra("img_bg");
			String sImgLocalPath = SQLiteDBUtil.getInstance(this).getImageCachePath(sImgUrl);
			Drawable drawable = Drawable.createFromPath(sImgLocalPath);
			imgBg.setImageDrawable(drawable);
		}
		
		// 默认隐藏标题栏
		dismissTitleView(false);
		
		// Started once per onCreate; onDestroy cancels it if it is still running.
		downloadTask = new DownloadTask();
		downloadTask.execute();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// 删除解密出的视频文件
		if(sLocalFileName != null) {
			// Same cleanup as in onError, onCancel and onDestroy, so the file at sLocalFileName is
			// removed on every exit from playback.
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()) {
				fVideoFile.delete();
			}
		}
	}
	
	/**
	 * VideoView播放出错
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// 删除解密出的视频文件
		if(sLocalFileName != null) {
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()) {
				fVideoFile.delete();
			}
		}
		Toast.makeText(this, "无法播放此视频或网络异常", Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and onCompletion is not called.
		return true;
	}
	
	/**
	 * 对话框取消
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// 删除解密出的视频文件
		if(sLocalFileName != null) {
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()) {
				fVideoFile.delete();
			}
		}
		trainVideoView.pause();
	}
	
	private void showTitleView() {
		ryTitle.setVisibility(View.VISIBLE);
		
		// At most one hide task runs at a time. A running task rereads lastTouchTime on each pass,
		// so later touches extend its wait instead of starting another task.
		if(dismissTask == null || dismissTask.getStatus() == AsyncTask.Status.FINISHED) {
			dismissTask = new DismissTitleViewTask();
			dismissTask.execute();
		}
	}
	
	private void dismissTitleView() {
		dismissTitleView(true);
	}
	
	private void dismissTitleView(boolean anim) {
		// The fade runs only when the bar is visible. The bar is set GONE in either case, so
		// calling this when it is already hidden has no visible effect.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		if(ryTitle.getVisibility() == View.VISIBLE) {
			ryTitle.startAnimation(animation);
		}
		ryTitle.setVisibility(View.GONE);
	}
	
	/**
	 * 定时隐藏播放标题栏
	 */
	private class DismissTitleViewTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... objects) {
			
			// Polls once a second until 2000 ms have passed since the last touch. For a touch at
			// t=0, the checks at 0 and 1000 keep looping and the check at 2000 ends the loop, so
			// the bar hides after about 2 to 3 seconds.
			while(System.currentTimeMillis() - lastTouchTime < 2000 && !isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object o) {
			if(!isCancelled()) {
				dismissTitleView();
			}
			super.onPostExecute(o);
		}
		
	}

	/**
	 * 监听屏幕点击
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Masking strips the pointer-index bits so that multi-touch events compare as plain action
		// codes.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				bKeyUp = true;
				break;
			case MotionEvent.ACTION_DOWN:
				if(!bKeyUp) break;
				
				bKeyUp = false;
				
				// A press within 400 ms of the previous one does not reshow the bar, but it still
				// refreshes lastTouchTime and so delays a running hide.
				if(System.currentTimeMillis() - lastTouchTime > 400) {
					showTitleView();
				}
				
				lastTouchTime = System.currentTimeMillis();
				
		}
		
		// Touches are always passed on, so the MediaController and the back button still receive
		// them.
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
		
		// cancel(false) does not interrupt a sleep or read in progress; each loop stops at its
		// next isCancelled check.
		if(dismissTask != null && dismissTask.getStatus() == AsyncTask.Status.RUNNING) {
			dismissTask.cancel(false);
		}
		
		if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(false);
		}
		
		// 删除解密出的视频文件
		if(sLocalFileName != null) {
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()) {
				fVideoFile.delete();
			}
		}
		
		super.onDestroy();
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
	public void onClick(View view) {
		int iSourceId = view.getId();
		switch (iSourceId) {
			case R.id.btnBack:
				finish();
				break;
		}
	}

	/**
	 * 视频缓存任务
	 */
	private class DownloadTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			
			if(!isCancelled()) {
				downloadDialog = new DialogUtil.DownloadingDialog(PlayVideoActivity.this, true, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Leaving through the dialog finishes the activity, and onDestroy then
						// cancels this task.
						if(downloadDialog != null && downloadDialog.isShowing()) {
							downloadDialog.dismiss();
						}
						finish();
					}
				});
				downloadDialog.setMessage("正在缓存视频..");
				downloadDialog.show();
			}
			
		}
		
		@Override
		protected Boolean doInBackground(Object... objects) {
			SQLiteDBUtil db = SQLiteDBUtil.getInstance(getApplicationContext());
			
			try {
				if(isCancelled()) return false;
				
				// 由视频链接得出目标文件名
				String sFileName = NorbemexFileUtil.getFileName(sVideoUrl) + ".cache";
				// 目标视频文件
				sLocalFileName = ConstantUtil.getVideoCachePath(PlayVideoActivity.this) + sFileName;
				File file = new File(sLocalFileName);
				
				List<String> sVideoPaths = db.getVideoCachePaths(sVideoUrl);
				// The cache counts as complete only if at least one part is recorded and every
				// recorded path exists. One missing part sends the code to a fresh download.
				boolean isCompletion = false;
				// 检查是否有缓存过此文件
				for(String path : sVideoPaths) {
					if(!NorbemexFileUtil.fileIsExists(path)) {
						isCompletion = false;
						break;
					}else {
						isCompletion = true;
					}
				}
				
				// 如果已经有此文件的缓存，直接使用
				if(isCompletion && sVideoPaths.size() > 0) {
					// 视频解密
					sLocalFileName = EncryptionUtil.decrypt(sVideoPaths, file);
					// decrypt rebuilds the playable file from the parts, and its return value
					// replaces sLocalFileName.
					publishProgress(100);
					return true;
				}

				String sUrl = URLEncoder.encode(sVideoUrl, "UTF-8").replaceAll("\\+", "%20"); //防止中文空格问题
				sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/"); // 防止:，/ 也被替换了
				
				URL url = new URL(sUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Sets a 10 s connect timeout. A timeout throws into the catch below, which
				// returns false and leads to the network toast and finish.
				conn.setConnectTimeout(10000);

				// 获取文件大小
				int nTotal = conn.getContentLength();
				// The maximum is the byte count the server reports, or -1 when it sends none.
				downloadDialog.setProgressMax(nTotal);
				
				// Null is acceptable here because a cancelled task gets onCancelled instead of
				// onPostExecute.
				if(isCancelled()) return null;
				
				InputStream is = conn.getInputStream();
				if(isCancelled()) {
					is.close();
					return null;
				}
				
				file.delete(); // 删除之前的文件
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				BufferedInputStream bis = new BufferedInputStream(is);

				// 缓冲区
				byte[] buffer = new byte[8192];

				// 已下载多少字节的数据
				int nProgress = 0;
				int nLength = 0;

				// 下载中显示的进度按随机比例缩小
				float progressSeed = RandomUtil.getNextFloat(0.87f, 0.99f);
				
				// 开始下载
				while ((nLength = bis.read(buffer)) != -1) {
					
					// 中止下载应终止线程
					if(isCancelled()) break;
					
					bos.write(buffer, 0, nLength);
					// The displayed progress is scaled by progressSeed. For example, 1,000,000
					// bytes with a seed of 0.9 shows 900,000, so the bar stays short of the
					// maximum until the final publish.
					nProgress += nLength;
					
					// 更新下载进度
					publishProgress((int)(nProgress * progressSeed));
				}

				// Closing flushes the buffered bytes to the file before encrypt reads it.
				bos.close();
				bis.close();
				is.close();
				// A download cut short by leaving is neither encrypted nor recorded as cache.
				if(isCancelled()) return null;

				// 视频加密
				List<String> lCachePath =
						EncryptionUtil.encrypt(sLocalFileName, ConstantUtil.getVideoCachePath(PlayVideoActivity.this));
		
				// 记录此文件的缓存
				db.delVideoCache(sVideoUrl);
				// Each part is stored with its index i, in the order encrypt returned it.
				// delVideoCache has already cleared old entries, so stale parts never mix with the
				// new ones.
				for(int i = 0; i < lCachePath.size(); i++) {
					String sCachePath = lCachePath.get(i);
					db.addVideoCache(sVideoUrl, sCachePath, i, null);
				}
				
				// 将目标文件设为解密文件
				db.addVideoCache(sLocalFileName, sLocalFileName, 0, null);
				
				// Publishes the unscaled byte count, which fills the bar to the reported content
				// length.
				publishProgress(nProgress);
				
			} catch (Exception e) {
				// Any exception returns false, including an encoding, I/O or encryption failure.
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if(!isCancelled()) {
				if(downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				if(result) {
					// On success, playback switches from the remote url to the local file.
					trainVideoView.setVideoURI(Uri.parse(sLocalFileName));
					trainVideoView.start();
				}else {
					Toast.makeText(PlayVideoActivity.this, "网络异常，请稍后再试。", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... progress) {
			
			// Handles only single values: a String replaces the dialog message and an Integer sets
			// the progress, including the 100 published by the cached path.
			if(!isCancelled() && progress.length == 1) {
				// 更改下载进度显示
				if(progress[0] instanceof String) {
					downloadDialog.setMessage(progress[0].toString());
				}else if(progress[0] instanceof Integer) {
					downloadDialog.setProgress(Integer.parseInt(progress[0].toString()));
				}
			}
			
		}
		
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel, so the dialog is closed here.
			if(downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
		}
		
	}
	
}
