/*
 * Activity that lists the lectures of one lesson and suit of a textbook, and plays the one the
 * user taps. onCreate reads the title, suit number, textbook id and lesson number from the intent,
 * then loadData runs. loadData looks up the local data file paths for the textbook, reads three
 * result files, and turns each record of the third file that matches the suit and lesson into a
 * row map. The row list is shared by reference with the adapter, and the click handler reads the
 * same maps to start PlayVideoLineActivity. The activity is added to ActivityUtil on create and
 * removed on finish.
 */
package com.norbemex.haiyan.edu.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.common.PlayVideoLineActivity;
import com.norbemex.haiyan.edu.info.DnBookResultInfo1;
import com.norbemex.haiyan.edu.info.DnBookResultInfo2;
import com.norbemex.haiyan.edu.info.DnBookResultInfo3;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.DeviceUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.widget.ImageDownloader;
import com.norbemex.haiyan.edu.widget.NorbemexImageTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频列表
 *
 */
public class QuestionListActivity extends Activity implements View.OnClickListener {
	private TextView txtTitle;
	private ListView listQuestion;
	/**
	 * Row data that the adapter also holds by reference. Each map has the keys icon, name,
	 * video_url and lecture_uid, and the click handler reads them back.
	 */
	private ArrayList<HashMap<String, Object>> listQuestItems;
	private QuestionListAdapter adapterListQuest;
	private ArrayList<DnBookResultInfo1> dnResultData1;
	private ArrayList<DnBookResultInfo2> dnResultData2;
	private ArrayList<DnBookResultInfo3> dnResultData3;
	/**
	 * These defaults are replaced in onCreate with the intent extras, which loadData then uses as
	 * filter keys.
	 */
	private String textBookUid = "";
	private String suitNo = "";
	private String lessonNo = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else. finish, which the back button also calls, removes it
		// again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list_activity);
		
		//设置后退按钮点击监听器
		findViewById(R.id.btnback).setOnClickListener(this);
		//设置标题文字
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		if (getIntent().getStringExtra("title") != null)
			txtTitle.setText(getIntent().getStringExtra("title"));
		//获取ListView组件
		listQuestion = (ListView) findViewById(R.id.listQuestion);
		//获取列表适配器
		listQuestItems = new ArrayList<HashMap<String, Object>>();
		// The adapter wraps this same list, so rows that loadData adds appear after
		// notifyDataSetChanged.
		adapterListQuest = new QuestionListAdapter(listQuestItems);
		listQuestion.setAdapter(adapterListQuest);
		//获取suit_no
		suitNo = getIntent().getStringExtra("suit_no");
		//获取教材ID
		textBookUid = getIntent().getStringExtra("text_book_uid");
		//获取课程
		lessonNo = getIntent().getStringExtra("lesson_number");
		
		listQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到视频播放画面
				Intent playVideo = new Intent(QuestionListActivity.this,PlayVideoLineActivity.class);
				// The position indexes the shared list directly, because the adapter's items are
				// that list in the same order.
				playVideo.putExtra("title", (String)(listQuestItems.get(position).get("name")));
				playVideo.putExtra("video_url", (String)(listQuestItems.get(position).get("video_url")));
				playVideo.putExtra("img_bg", (String)(listQuestItems.get(position).get("icon")));
			    playVideo.putExtra("lecture_uid", (String)(listQuestItems.get(position).get("lecture_uid")));
				startActivity(playVideo);
			}});
		
		//加载数据
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// The request is only used as a key to look up stored file paths. Its action and parameter
		// pick out this textbook's downloaded data.
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hyan_tmat_download_book");
		request.setParameter("textbook_uid=" + textBookUid);
		String sTemplateDataPath = SQLiteDBUtil.getInstance(QuestionListActivity.this).getTemplateDataPath(request);
		// The path string is split on '|', and its first three parts are read, in order, as the
		// three result files.
		if(sTemplateDataPath.split("\\|").length > 0) {
			dnResultData1 = NorbemexFileUtil.readDnBookResultInfo1(sTemplateDataPath.split("\\|")[0]);
			dnResultData2 = NorbemexFileUtil.readDnBookResultInfo2(sTemplateDataPath.split("\\|")[1]);
			dnResultData3= NorbemexFileUtil.readDnBookResultInfo3(sTemplateDataPath.split("\\|")[2]);
		}
		
		// Keeps only lectures whose suit and lesson numbers equal the intent values. For example,
		// with suit "1" and lesson "3", a record with suit "1" and lesson "3" becomes a row, and a
		// record with suit "2" and lesson "3" is skipped. Rows keep file order.
		for(int i = 0; i < dnResultData3.size(); i++) {
			DnBookResultInfo3 info3 = dnResultData3.get(i);
			
			if (suitNo.equals(info3.getSuitNo())
					&& lessonNo.equals(info3.getLessonNo())) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("icon", info3.getLectureImage());
				map.put("name", info3.getLectureName());
				map.put("video_url", info3.getVideoUrl());
				map.put("lecture_uid", info3.getLectureUid());
				Tools.printLog("lecture_uid=" +info3.getLectureUid());
				listQuestItems.add(map);
			}
		}
		// Called once, after every matching row has been added.
		adapterListQuest.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnback: {
			finish();
			break;
		}
		}
	}

	/**
	 * Shows each row as an image-with-text view that fills the screen width.
	 */
	private class QuestionListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;
		private ImageDownloader imageDownloader;

		public QuestionListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(QuestionListActivity.this);
			imageDownloader = new ImageDownloader(QuestionListActivity.this);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// New views are inflated and sized only once. Recycled views keep their size and get
			// their holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.question_list_item, parent, false);
				vh = new ViewHolder();
				vh.imgItem = (NorbemexImageTextView) convertView.findViewById(R.id.imgItem);
				// 宽度占满屏幕，高度为宽度的一半
				vh.imgItem.getLayoutParams().width = DeviceUtil.getScreenWidth(QuestionListActivity.this);
				// A 1080-pixel screen width gives a 540-pixel height.
				vh.imgItem.getLayoutParams().height = vh.imgItem.getLayoutParams().width/2;
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String sImgUrl = (String)mItemList.get(position).get("icon");
			// Only an image already in the local cache is shown. If the file is missing,
			// createFromPath returns null and the row shows no image, not a recycled row's one.
			String sImgLocalPath = SQLiteDBUtil.getInstance(QuestionListActivity.this).getImageCachePath(sImgUrl);
			Drawable drawable = Drawable.createFromPath(sImgLocalPath);
			vh.imgItem.setImageDrawable(drawable);
			
			String sName = (String)mItemList.get(position).get("name");
			// The lecture name is drawn as the image view's text.
			vh.imgItem.setText(sName);
			
			return convertView;
		}

		private class ViewHolder {
			NorbemexImageTextView imgItem;
		}
	}
}
