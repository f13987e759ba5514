/*
 * Activity that lists the lessons of one textbook and leads to the lecture list for a chosen
 * lesson and suit. loadData reads the same three result files as the lecture list. It makes one
 * row per record of the first file and groups the second file's suit records by lesson number into
 * suitList. Tapping a lesson with two or more suits opens a dialog with one button per suit. Any
 * other lesson opens QuestionListActivity directly. Each path passes the textbook id, suit number
 * and lesson number. The activity is added to ActivityUtil on create and removed on finish.
 */
package com.norbemex.haiyan.edu.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.info.DnBookResultInfo1;
import com.norbemex.haiyan.edu.info.DnBookResultInfo2;
import com.norbemex.haiyan.edu.info.DnBookResultInfo3;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单元列表
 *
 */
public class UnitListActivity extends Activity implements View.OnClickListener {
	private ListView listQuestion;
	private ArrayList<HashMap<String, Object>> listUnitItems;
	private UnitListAdapter adapterListUnit;
	private ArrayList<DnBookResultInfo1> dnResultData1;
	private ArrayList<DnBookResultInfo2> dnResultData2;
	private ArrayList<DnBookResultInfo3> dnResultData3;
	/**
	 * Maps each lesson number to its suit records in file order. loadData builds it, and every row
	 * click reads it.
	 */
	HashMap<String, ArrayList<DnBookResultInfo2>> suitList;
	private DialogUtil.UnitSelectDialog unitSelectDialog;
	private String textBookUid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_list_activity);
		
		//设置后退按钮点击监听器
		findViewById(R.id.btnback).setOnClickListener(this);
		//获取ListView组件
		listQuestion = (ListView) findViewById(R.id.listQuestion);
		//获取列表适配器
		listUnitItems = new ArrayList<HashMap<String, Object>>();
		adapterListUnit = new UnitListAdapter(listUnitItems);
		listQuestion.setAdapter(adapterListUnit);
		
		listQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up by the row's lesson number. A lesson with no suit records gives null
				// and goes to the direct-open branch.
				ArrayList<DnBookResultInfo2> list = suitList.get(listUnitItems.get(position).get("number"));
				// Only two or more suits need a choice. With zero or one suit the lecture list
				// opens for suit "1".
				if(list != null && list.size() >= 2) {
					unitSelectDialog = new DialogUtil.UnitSelectDialog(UnitListActivity.this);
					// Title and buttons are added after show, one button per suit in file order.
					unitSelectDialog.show();
					unitSelectDialog.setTextTitle((String)(listUnitItems.get(position).get("name")));
					for(int i = 0; i < list.size(); i++) {
						DnBookResultInfo2 info = list.get(i);
						// Each button gets a listener that holds that suit's record.
						unitSelectDialog.addButton(info.getSuitName(), info.getSuitNo(), new DialogButtonOnClickListener(info));
					}
				}
				else {
					//跳转到视频列表画面
					Intent questList = new Intent(UnitListActivity.this,QuestionListActivity.class);
					questList.putExtra("title", (String)(listUnitItems.get(position).get("name")));
					questList.putExtra("text_book_uid", textBookUid);
					// Suit "1" is fixed here and not taken from the lesson's suit records.
					questList.putExtra("suit_no", "1");
					questList.putExtra("lesson_number", (String)(listUnitItems.get(position).get("number")));
					startActivity(questList);
				}
			}});
		
		// Read before loadData, which builds its request from it. The click handlers also read it
		// later.
		textBookUid = getIntent().getStringExtra("text_book_uid");
		
		//加载数据
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hyan_tmat_download_book");
		request.setParameter("textbook_uid=" + textBookUid);
		String sTemplateDataPath = SQLiteDBUtil.getInstance(UnitListActivity.this).getTemplateDataPath(request);
		// The '|'-separated path string gives the three result files, in order.
		if(sTemplateDataPath.split("\\|").length > 0) {
			dnResultData1 = NorbemexFileUtil.readDnBookResultInfo1(sTemplateDataPath.split("\\|")[0]);
			dnResultData2 = NorbemexFileUtil.readDnBookResultInfo2(sTemplateDataPath.split("\\|")[1]);
			dnResultData3= NorbemexFileUtil.readDnBookResultInfo3(sTemplateDataPath.split("\\|")[2]);
		}
		
		// One row per lesson record, in file order. The number key is what row clicks use to look
		// up suitList.
		for(int i = 0; i < dnResultData1.size(); i++) {
			DnBookResultInfo1 info = dnResultData1.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", info.getLessonName());
			map.put("number", info.getLessonNo());
			listUnitItems.add(map);
		}
		
		//构建单元数据
		ArrayList<DnBookResultInfo2> list = new ArrayList<DnBookResultInfo2>();
		suitList = new HashMap<String, ArrayList<DnBookResultInfo2>>();
		for(int i = 0 ; i < dnResultData2.size(); i++) {
			DnBookResultInfo2 info = dnResultData2.get(i);
			// Groups suits by lesson number. For example, records with lesson numbers 1, 1 and 2
			// give {"1": [a, b], "2": [c]}. Lesson 1 then shows a two-button dialog, and lesson 2
			// opens directly.
			if(!suitList.containsKey(info.getLessonNo())) {
				list = new ArrayList<DnBookResultInfo2>();
				list.add(info);
				suitList.put(info.getLessonNo(), list);
			}
			else {
				list = suitList.get(info.getLessonNo());
				list.add(info);
			}
		}
		// Called once, after all lesson rows are added. suitList is complete by this point too.
		adapterListUnit.notifyDataSetChanged();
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

	private class UnitListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;

		public UnitListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(UnitListActivity.this);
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.unit_list_item, parent, false);
				vh = new ViewHolder();
				vh.lyItem = (LinearLayout)convertView.findViewById(R.id.lyItem);
				vh.txtItem = (TextView)convertView.findViewById(R.id.txtItem);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Rows alternate backgrounds: positions 0, 2, 4 get the first blue, and odd positions
			// get the second.
			if(position % 2 == 0)
				vh.lyItem.setBackgroundColor(getResources().getColor(R.color.blue_9ad3f8));
			else
				vh.lyItem.setBackgroundColor(getResources().getColor(R.color.blue_d1ecfe));
			
			String sName = (String)mItemList.get(position).get("name");
			vh.txtItem.setText(sName);
			
			
			return convertView;
		}

		private class ViewHolder {
			LinearLayout lyItem;
			TextView txtItem;
		}
	}
	
	/**
	 * Opens the lecture list for the suit chosen in the dialog.
	 */
	private class DialogButtonOnClickListener implements View.OnClickListener {
		private DnBookResultInfo2 info;
		public DialogButtonOnClickListener(DnBookResultInfo2 info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			//跳转到视频列表画面
			Intent questList = new Intent(UnitListActivity.this,QuestionListActivity.class);
			questList.putExtra("title", info.getSuitName());
			questList.putExtra("text_book_uid", textBookUid);
			// The suit number comes from the clicked view's tag, not from info.
			questList.putExtra("suit_no",v.getTag().toString());
			// The lesson number comes from the suit record itself.
			questList.putExtra("lesson_number", info.getLessonNo());
			startActivity(questList);
		}
	};
}
