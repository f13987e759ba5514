/*
 * Shows the signed-in user's textbooks as a list of rows with three covers each, and adds a side
 * menu that slides in from the left for navigation. refreshData reads the shelf from SQLiteDBUtil
 * into row maps, and BookShelfListAdapter draws those maps. The edit toggle flips isShowDelBtn. A
 * delete icon stores textBookUid and opens confirmDel, whose OK button deletes on a worker thread
 * and posts message 1 to handler so the list is rebuilt on the main thread. onResume starts
 * LoadUserInfoTask when the login flag is set; the task fills userInfo and then calls loadUserInfo
 * to draw the avatar and name.
 */
package com.norbemex.haiyan.edu.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookstore.BookStoreActivity;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.game.ShakeActivity;
import com.norbemex.haiyan.edu.gold.HdictRankingDetailActivity;
import com.norbemex.haiyan.edu.info.TextBookInfo;
import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.menu.AccountActivity;
import com.norbemex.haiyan.edu.menu.SettingActivity;
import com.norbemex.haiyan.edu.request.UserInfoGetRequest;
import com.norbemex.haiyan.edu.search.SearchActivity;
import com.norbemex.haiyan.edu.user.PersonalDataActivity;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DateTimeUtil;
import com.norbemex.haiyan.edu.util.DeviceUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.NorbemexAppUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;

public class BookshelfActivity extends Activity implements OnClickListener{
	private LinearLayout lyMenu;
	private LinearLayout lyBookShelf;
	
	private ListView listBookShelf;
	private BookShelfListAdapter adapterBookShelf;
	/**
	 * Each map is one shelf row, keyed "img_book", "book_name", "book_tag" and "text_uid" with a
	 * column suffix from 1 to 3. The adapter holds this same list object, so refreshData fills it
	 * in place rather than replacing it.
	 */
	private ArrayList<HashMap<String, Object>> listBookItems;	// 书架中的图书行

	private ArrayList<TextBookInfo> bookUidList;			// 书架列表中的所有教材信息
	/**
	 * Stays null until LoadUserInfoTask finishes. It is written on the task's background thread
	 * and read by loadUserInfo on the main thread.
	 */
	private UserInfo userInfo;
	private ImageView ivUserHead;
	private TextView tvUserName;
	private TranslateAnimation transShowAction, transHideAction;
	private UserInfoGetRequest userInfoGetRequest;
	/**
	 * sBackPressedTime holds the time string of the last back press that showed the exit toast.
	 * textBookUid is the book chosen for deletion: DelBtnClickListener writes it and the delete
	 * thread reads it.
	 */
	private String sBackPressedTime = "", textBookUid;
	/**
	 * Its OK and Cancel buttons report to this activity's onClick as btnOk and btnCancel. That is
	 * why confirmDel uses a separate listener for the same ids.
	 */
	private DialogUtil.ConfirmDialog confirmDialog;
	private DialogUtil.ConfirmDialog confirmDel;
	private TextView txtControlBtn;
	/**
	 * getView reads this on every render, so any change must be followed by notifyDataSetChanged
	 * for the delete icons to update.
	 */
	private boolean isShowDelBtn = false;	//是否显示删除按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with ActivityUtil so exitApplication can close it; finish
		// removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf_main_activity);
		
		txtControlBtn = (TextView) findViewById(R.id.txtControlBtn);
		txtControlBtn.setOnClickListener(this);
		
		listBookShelf = (ListView) findViewById(R.id.listBookShelf);
		// Tapping a row only closes an open menu. Opening or adding a book is handled by the cover
		// listeners that getView sets.
		listBookShelf.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (lyMenu.getVisibility() == View.VISIBLE) {
					hideMenu();
				}
			}
		});
		
		listBookItems = new ArrayList<HashMap<String, Object>>();
		adapterBookShelf = new BookShelfListAdapter(listBookItems);
		listBookShelf.setAdapter(adapterBookShelf);
		
		lyBookShelf = (LinearLayout) findViewById(R.id.lyBookShelf);
		lyBookShelf.setOnClickListener(this);
		
		userInfoGetRequest = new UserInfoGetRequest();
		
		// 如果未登录则进行登录
		confirmDialog = new DialogUtil.ConfirmDialog(this);
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage("您还未登录，请先登录！");
		confirmDialog.setOkClickListener(this);
		confirmDialog.setCancelClickListener(this);
		
		// 删除提示
		confirmDel = new DialogUtil.ConfirmDialog(this);
		confirmDel.setTitle("提示");
		confirmDel.setMessage("是否确认删除");
		// One listener instance type handles both buttons by switching on the view id.
		confirmDel.setOkClickListener(new ConfirmDelClickListener());
		confirmDel.setCancelClickListener(new ConfirmDelClickListener());
		
		// initMenu must run before loadUserInfo because it looks up ivUserHead and tvUserName. On
		// this first call userInfo is still null, so only a logged-out user gets the guest
		// display.
		initMenu();
		refreshData();
		loadUserInfo();
	}

	private void initMenu(){
		lyMenu = (LinearLayout) findViewById(R.id.lyMenu);
		// The menu takes four fifths of the screen width; for example, a 1080 px screen gives an
		// 864 px menu.
		lyMenu.getLayoutParams().width = DeviceUtil.getScreenWidth(this) * 4 / 5;
		
		findViewById(R.id.btnMenu).setOnClickListener(this);
		findViewById(R.id.lyJifen).setOnClickListener(this);
		findViewById(R.id.lyFenlei).setOnClickListener(this);
		findViewById(R.id.lyShezhi).setOnClickListener(this);
		findViewById(R.id.lyShujia).setOnClickListener(this);
		findViewById(R.id.lyShucheng).setOnClickListener(this);

		// 个人信息
		findViewById(R.id.ly_personal).setOnClickListener(this);
		findViewById(R.id.lyYao).setOnClickListener(this);
		findViewById(R.id.lyYp).setOnClickListener(this);
		
		ivUserHead = (ImageView) findViewById(R.id.iv_head);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		
		// 菜单从左侧滑入、滑出的动画
		transShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0);
		transHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF,0);
		transShowAction.setDuration(300);
		transHideAction.setDuration(300);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Packs the books three per row and puts the add button in the first free slot after the
		// last book. For example, 4 books give the rows [b1,b2,b3] and [b4,add]; 3 books give
		// [b1,b2,b3] and [add]; no books give a single row [add].
		listBookItems.clear();
		
		HashMap<String, Object> map;
		String sUserAccount = SharedPreferencesUtil.getString(this, "USER_LOGIN_ACCOUNT", "");
		// Uses the account saved in preferences, with an empty default when none is stored.
		bookUidList = SQLiteDBUtil.getInstance(this).getBookShelfList(sUserAccount);
		map = new HashMap<String, Object>();
		int nColumn=1;
		// The loop runs one pass past the last book. That final pass places the add button and
		// appends the partly filled row.
		for (int i = 0; i <= bookUidList.size(); i++) {
			if (i == bookUidList.size()) {
				map.put("img_book" + nColumn, "add_btn");
				listBookItems.add(map);
				break;
			}
			TextBookInfo info = bookUidList.get(i);
			// 若没有该封面图片的缓存则不予显示
			if(SQLiteDBUtil.getInstance(BookshelfActivity.this).getImageCachePath(info.getIcon()).equals("")){
				Toast.makeText(this, info.getCourseName()+"封面图片为空。", Toast.LENGTH_LONG).show();
				continue;
			}
			map.put("img_book" + nColumn, info.getIcon()); // 封面
			map.put("book_name" + nColumn, info.getTextbookName()); // 教材名
			// Grade and half-grade names are joined with a full-width space.
			map.put("book_tag" + nColumn, info.getGradeName() + "　" + info.getHalfGradeName()); // 年级学期
			map.put("text_uid" + nColumn, info.getTextBookUid()); // 教材id
			
			// 书架只有三列
			if (++nColumn > 3) {
				listBookItems.add(map);
				map = new HashMap<String, Object>();
				nColumn = 1;
			}
		}
		adapterBookShelf.notifyDataSetChanged();
	}
	
	/**
	 * 菜单
	 */
	public void toggleMenu() {
		// Any visibility other than GONE, including INVISIBLE, counts as shown and leads to
		// hideMenu.
		if (lyMenu.getVisibility() == View.GONE) {
			showMenu();
		} else {
			hideMenu();
		}
	}
	
	private void showMenu() {
		if (lyMenu.getVisibility() == View.GONE) {
			lyMenu.startAnimation(transShowAction);
			lyMenu.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMenu() {
		if (lyMenu.getVisibility() == View.VISIBLE) {
			lyMenu.startAnimation(transHideAction);
			lyMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// 从share中读取是否已登录的状态
		boolean isLogin = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
		// With userInfo present, the avatar is the photo URL or the default icon, and the name is
		// the user name or the last four characters of the phone number. For example,
		// "13800001234" shows "1234", and a phone of four characters or fewer shows an empty name.
		// If userInfo is null and the user is logged out, the default icon and "游客" are shown; if
		// logged in, the views are left unchanged.
		if (userInfo != null) {
			if(userInfo.getPhotoRawUrl()!=null && !userInfo.getPhotoRawUrl().equals("")){
				Glide.with(this).load(userInfo.getPhotoRawUrl()).transform(new GlideCircleTransform(this)).into(ivUserHead);
			}else{
				Glide.with(this).load(R.drawable.default_head_icon).transform(new GlideCircleTransform(this)).into(ivUserHead);
			}
			String phone = userInfo.getUserMsisdn();
			String userName = "";
			if(userInfo.getUserName()!=null && !userInfo.getUserName().equals("")){
				tvUserName.setText(userInfo.getUserName());
			}else{
				if(phone.length()>4){
					userName = phone.substring(phone.length()-4);
				}
				tvUserName.setText(userName);
			}
		} else {
			if (!isLogin) {
				Glide.with(this).load(R.drawable.default_head_icon).transform(new GlideCircleTransform(this)).into(ivUserHead);
				tvUserName.setText("游客");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Handles the menu entries, the edit toggle, and the two buttons of the login prompt
		// dialog.
		switch (v.getId()) {
		case R.id.btnMenu:
			toggleMenu();
			break;
		case R.id.txtControlBtn:	//控制删除按钮的显示和取消
			// Flips edit mode and redraws the rows so getView shows or hides every delete icon.
			isShowDelBtn = !isShowDelBtn;
			if(isShowDelBtn){
				txtControlBtn.setText("完成");
				txtControlBtn.setTextColor(getResources().getColor(R.color.orange_F5B50D));
			}else{
				txtControlBtn.setText("编辑");
				txtControlBtn.setTextColor(getResources().getColor(R.color.gray_DBDBDB));
			}
			adapterBookShelf.notifyDataSetChanged();
			break;
		// 书架页面主内容部分
		case R.id.lyBookShelf:
			hideMenu();
			break;
		// Only confirmDialog routes btnOk and btnCancel here; confirmDel has its own listener.
		case R.id.btnOk:	// 跳转到登录页面
			Intent login = new Intent(BookshelfActivity.this,LoginActivity.class);
			startActivity(login);
			confirmDialog.dismiss();
			break;
		case R.id.btnCancel:
			confirmDialog.dismiss();
			break;
		// The personal data, shake and account entries check the login flag; without it they show
		// the login prompt instead of opening the page.
		case R.id.ly_personal:
			// 从share中读取是否已登录的状态
			boolean isLogin2 = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
			if (!isLogin2) {
				confirmDialog.show();
			} else {
				Intent personal = new Intent(BookshelfActivity.this,PersonalDataActivity.class);
				startActivity(personal);
			}
			break;
		case R.id.lyFenlei:	// 搜索教材
			Intent searchIntent = new Intent(this, SearchActivity.class);
			// Uses request code 1, the same as the add button, so a successful search reloads the
			// shelf in onActivityResult.
			startActivityForResult(searchIntent, 1);
			break;
		case R.id.lyShujia:
			hideMenu();
			break;
		case R.id.lyShucheng:
			Intent intent = new Intent(this,BookStoreActivity.class);
			startActivity(intent);
			break;
		case R.id.lyYao:
			// 从share中读取是否已登录的状态
			boolean isLogin1 = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
			if (!isLogin1) {
				confirmDialog.show();
			} else {
				Intent shake = new Intent(BookshelfActivity.this,ShakeActivity.class);
				startActivity(shake);
			}
			break;
		case R.id.lyJifen:
			Intent jifen = new Intent(BookshelfActivity.this, HdictRankingDetailActivity.class);
			startActivity(jifen);
			break;
		case R.id.lyYp:
			// 从share中读取是否已登录的状态
			boolean isLogin = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
			if (!isLogin) {
				confirmDialog.show();
			} else {
				Intent jinbi = new Intent(BookshelfActivity.this, AccountActivity.class);
				startActivity(jinbi);
			}
			break;
		case R.id.lyShezhi:
			Intent setting = new Intent(BookshelfActivity.this, SettingActivity.class);
			startActivity(setting);
			break;
		default:
			break;
		}
	}

	/**
	 * 所有请求结果回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from request 1 rebuilds the shelf; every other result leaves it as it
		// is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			refreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode and restores the "编辑" button, mirroring the
		// toggle in onClick.
		if(isShowDelBtn){
			isShowDelBtn = !isShowDelBtn;
			txtControlBtn.setText("编辑");
			txtControlBtn.setTextColor(getResources().getColor(R.color.gray_DBDBDB));
			adapterBookShelf.notifyDataSetChanged();
		}else{
			// 1500毫秒内连按两次返回键退出程序
			if (sBackPressedTime.equals("") || DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue() > ConstantUtil.BACK_PRESSED_INTERVAL_TIME) {
				sBackPressedTime = DateTimeUtil.getNowMsTime();
				Toast.makeText(this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
			} else {
				ActivityUtil.getInstance().exitApplication();
			}
		}
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		// User info is reloaded each time the activity comes to the front while logged in. A
		// still-running task is cancelled first, and a cancelled AsyncTask does not reach
		// onPostExecute.
		boolean isLogin = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
		if (isLogin) {
			// 取消正在运行的任务后重新执行
			if ((loadUserInfoTask != null) && loadUserInfoTask.getStatus() == Status.RUNNING) {
				loadUserInfoTask.cancel(true);
			}
			loadUserInfoTask = new LoadUserInfoTask();
			loadUserInfoTask.execute();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 取消正在运行的任务
		if ((loadUserInfoTask != null) && loadUserInfoTask.getStatus() == Status.RUNNING) {
			loadUserInfoTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Each item is one row map; getView fills the three slots of a row from the keys with suffix
	 * 1, 2 and 3.
	 */
	private class BookShelfListAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;

		public BookShelfListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(BookshelfActivity.this);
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
			// Recycled rows keep the listeners and visibility left by an earlier row, so each slot
			// branch below sets again every view it depends on.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bookshelf_item, parent, false);
				vh = new ViewHolder();
				vh.ly1 = (LinearLayout) convertView.findViewById(R.id.ly1);
				vh.ly2 = (LinearLayout) convertView.findViewById(R.id.ly2);
				vh.ly3 = (LinearLayout) convertView.findViewById(R.id.ly3);

				vh.imgBookBg1 = (ImageView) convertView.findViewById(R.id.imgBookBg1);
				vh.imgBookBg2 = (ImageView) convertView.findViewById(R.id.imgBookBg2);
				vh.imgBookBg3 = (ImageView) convertView.findViewById(R.id.imgBookBg3);
				
				vh.imgBookDel1 = (ImageView) convertView.findViewById(R.id.imgBookDel1);
				vh.imgBookDel2 = (ImageView) convertView.findViewById(R.id.imgBookDel2);
				vh.imgBookDel3 = (ImageView) convertView.findViewById(R.id.imgBookDel3);
				
				vh.txtBookName1 = (TextView) convertView.findViewById(R.id.txtBookName1);
				vh.txtBookName2 = (TextView) convertView.findViewById(R.id.txtBookName2);
				vh.txtBookName3 = (TextView) convertView.findViewById(R.id.txtBookName3);

				vh.txtBookTag1 = (TextView) convertView.findViewById(R.id.txtBookTag1);
				vh.txtBookTag2 = (TextView) convertView.findViewById(R.id.txtBookTag2);
				vh.txtBookTag3 = (TextView) convertView.findViewById(R.id.txtBookTag3);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// 放入数据
			String imgBook1 = (String) mItemList.get(position).get("img_book1");
			// A slot is one of three cases: "add_btn" shows the add button; any other non-empty
			// icon key shows a cover; otherwise the slot is made INVISIBLE so it still takes its
			// space and the columns stay aligned.
			if (imgBook1 != null && imgBook1.equals("add_btn")) {
				vh.ly1.setVisibility(View.VISIBLE);
				Drawable drawable1 = getResources().getDrawable(R.drawable.bookshelf_add_book_btn);
				vh.imgBookBg1.setImageDrawable(drawable1);
				vh.imgBookBg1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent searchIntent = new Intent(BookshelfActivity.this,SearchActivity.class);
						startActivityForResult(searchIntent,1);
					}
				});
				// Cover width is the screen width minus 56 dp, split in three, and height follows
				// the image's aspect ratio. For example, if 56 dp is 168 px on a 1080 px screen,
				// the width is (1080-168)/3 = 304, and a 200x280 image gets a height of
				// 304*280/200 = 425.
				int bgWidth = DeviceUtil.getScreenWidth(BookshelfActivity.this) - NorbemexAppUtil.dpTopx(BookshelfActivity.this, 56) ;
				ViewGroup.LayoutParams lpImg = vh.imgBookBg1.getLayoutParams();
				lpImg.width = bgWidth/3;
				lpImg.height = lpImg.width * drawable1.getIntrinsicHeight() / drawable1.getIntrinsicWidth();
				vh.imgBookDel1.setVisibility(View.GONE);
				vh.txtBookName1.setVisibility(View.GONE);
				vh.txtBookTag1.setVisibility(View.GONE);
			} else if (imgBook1 != null && !imgBook1.equals("")) {
				vh.ly1.setVisibility(View.VISIBLE);
				vh.txtBookName1.setVisibility(View.VISIBLE);
				vh.txtBookTag1.setVisibility(View.VISIBLE);
				// The icon key is mapped to a cached file path, and the cover is decoded straight
				// from that file.
				Drawable drawable1 = Drawable.createFromPath(SQLiteDBUtil.getInstance(BookshelfActivity.this).getImageCachePath(imgBook1));
				vh.imgBookBg1.setImageDrawable(drawable1);
				// Tapping the cover opens the units of this slot's textbook.
				vh.imgBookBg1.setOnClickListener(new BookClickListener(mItemList.get(position).get("text_uid1").toString()));
				int bgWidth = DeviceUtil.getScreenWidth(BookshelfActivity.this) - NorbemexAppUtil.dpTopx(BookshelfActivity.this, 56) ;
				ViewGroup.LayoutParams lpImg = vh.imgBookBg1.getLayoutParams();
				lpImg.width = bgWidth/3;
				// A cover whose cached image is gone or unreadable keeps the slot's height.
				if (drawable1 != null) lpImg.height = lpImg.width * drawable1.getIntrinsicHeight() / drawable1.getIntrinsicWidth();
				String sBookName = (String) mItemList.get(position).get("book_name1");
				vh.txtBookName1.setText(sBookName);
				String sBookTag1 = (String) mItemList.get(position).get("book_tag1");
				vh.txtBookTag1.setText(sBookTag1);
				// The delete listener carries this slot's textbook uid; the icon itself is shown
				// only in edit mode.
				vh.imgBookDel1.setOnClickListener(new DelBtnClickListener(mItemList.get(position).get("text_uid1").toString()));
				vh.imgBookDel1.setTag(Integer.valueOf(position));
				if(isShowDelBtn){
					vh.imgBookDel1.setVisibility(View.VISIBLE);
				}else{
					vh.imgBookDel1.setVisibility(View.GONE);
				}
			} else {
				vh.ly1.setVisibility(View.INVISIBLE);
			}

			// Slot 2 follows the same three cases as slot 1, using the keys with suffix 2.
			String imgBook2 = (String) mItemList.get(position).get("img_book2");
			if (imgBook2 != null && imgBook2.equals("add_btn")) {
				vh.ly2.setVisibility(View.VISIBLE);
				Drawable drawable2 = getResources().getDrawable(R.drawable.bookshelf_add_book_btn);
				vh.imgBookBg2.setImageDrawable(drawable2);
				vh.imgBookBg2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent searchIntent = new Intent(BookshelfActivity.this,SearchActivity.class);
						startActivityForResult(searchIntent,1);
					}
				});
				int bgWidth = DeviceUtil.getScreenWidth(BookshelfActivity.this) - NorbemexAppUtil.dpTopx(BookshelfActivity.this, 56) ;
				ViewGroup.LayoutParams lpImg = vh.imgBookBg2.getLayoutParams();
				lpImg.width = bgWidth/3;
				lpImg.height = lpImg.width * drawable2.getIntrinsicHeight() / drawable2.getIntrinsicWidth();
				vh.imgBookDel2.setVisibility(View.GONE);
				vh.txtBookName2.setVisibility(View.GONE);
				vh.txtBookTag2.setVisibility(View.GONE);
			} else if (imgBook2 != null && !imgBook2.equals("")) {
				vh.ly2.setVisibility(View.VISIBLE);
				vh.txtBookName2.setVisibility(View.VISIBLE);
				vh.txtBookTag2.setVisibility(View.VISIBLE);
				Drawable drawable2 = Drawable.createFromPath(SQLiteDBUtil.getInstance(BookshelfActivity.this).getImageCachePath(imgBook2));
				vh.imgBookBg2.setImageDrawable(drawable2);
				vh.imgBookBg2.setOnClickListener(new BookClickListener(mItemList.get(position).get("text_uid2").toString()));
				int bgWidth = DeviceUtil.getScreenWidth(BookshelfActivity.this) - NorbemexAppUtil.dpTopx(BookshelfActivity.this, 56) ;
				ViewGroup.LayoutParams lpImg = vh.imgBookBg2.getLayoutParams();
				lpImg.width = bgWidth/3;
				// A cover whose cached image is gone or unreadable keeps the slot's height.
				if (drawable2 != null) lpImg.height = lpImg.width * drawable2.getIntrinsicHeight() / drawable2.getIntrinsicWidth();
				String sBookName2 = (String) mItemList.get(position).get("book_name2");
				vh.txtBookName2.setText(sBookName2);
				String sBookTag2 = (String) mItemList.get(position).get("book_tag2");
				vh.txtBookTag2.setText(sBookTag2);
				vh.imgBookDel2.setOnClickListener(new DelBtnClickListener(mItemList.get(position).get("text_uid2").toString()));
				vh.imgBookDel2.setTag(Integer.valueOf(position));
				if(isShowDelBtn){
					vh.imgBookDel2.setVisibility(View.VISIBLE);
				}else{
					vh.imgBookDel2.setVisibility(View.GONE);
				}
			} else {
				vh.ly2.setVisibility(View.INVISIBLE);
			}

			// Slot 3 follows the same three cases, using the keys with suffix 3.
			String imgBook3 = (String) mItemList.get(position).get("img_book3");
			if (imgBook3 != null && imgBook3.equals("add_btn")) {
				vh.ly3.setVisibility(View.VISIBLE);
				Drawable drawable3 = getResources().getDrawable(R.drawable.bookshelf_add_book_btn);
				vh.imgBookBg3.setImageDrawable(drawable3);
				vh.imgBookBg3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent searchIntent = new Intent(BookshelfActivity.this,SearchActivity.class);
						startActivityForResult(searchIntent,1);
					}
				});
				int bgWidth = DeviceUtil.getScreenWidth(BookshelfActivity.this) - NorbemexAppUtil.dpTopx(BookshelfActivity.this, 56) ;
				ViewGroup.LayoutParams lpImg = vh.imgBookBg3.getLayoutParams();
				lpImg.width = bgWidth/3;
				lpImg.height = lpImg.width * drawable3.getIntrinsicHeight() / drawable3.getIntrinsicWidth();
				vh.imgBookDel3.setVisibility(View.GONE);
				vh.txtBookName3.setVisibility(View.GONE);
				vh.txtBookTag3.setVisibility(View.GONE);
			} else if (imgBook3 != null && !imgBook3.equals("")) {
				vh.ly3.setVisibility(View.VISIBLE);
				vh.txtBookName3.setVisibility(View.VISIBLE);
				vh.txtBookTag3.setVisibility(View.VISIBLE);
				Drawable drawable3 = Drawable.createFromPath(SQLiteDBUtil.getInstance(BookshelfActivity.this).getImageCachePath(imgBook3));
				vh.imgBookBg3.setImageDrawable(drawable3);
				vh.imgBookBg3.setOnClickListener(new BookClickListener(mItemList.get(position).get("text_uid3").toString()));
				int bgWidth = DeviceUtil.getScreenWidth(BookshelfActivity.this) - NorbemexAppUtil.dpTopx(BookshelfActivity.this, 56) ;
				ViewGroup.LayoutParams lpImg = vh.imgBookBg3.getLayoutParams();
				lpImg.width = bgWidth/3;
				// A cover whose cached image is gone or unreadable keeps the slot's height.
				if (drawable3 != null) lpImg.height = lpImg.width * drawable3.getIntrinsicHeight() / drawable3.getIntrinsicWidth();
				String sBookName3 = (String) mItemList.get(position).get("book_name3");
				vh.txtBookName3.setText(sBookName3);
				String sBookTag3 = (String) mItemList.get(position).get("book_tag3");
				vh.txtBookTag3.setText(sBookTag3);
				vh.imgBookDel3.setOnClickListener(new DelBtnClickListener(mItemList.get(position).get("text_uid3").toString()));
				vh.imgBookDel3.setTag(Integer.valueOf(position));
				if(isShowDelBtn){
					vh.imgBookDel3.setVisibility(View.VISIBLE);
				}else{
					vh.imgBookDel3.setVisibility(View.GONE);
				}
			} else {
				vh.ly3.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Holds the views of one inflated row, stored with setTag so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder {
			private LinearLayout ly1;
			private LinearLayout ly2;
			private LinearLayout ly3;
			
			private ImageView imgBookBg1;
			private ImageView imgBookBg2;
			private ImageView imgBookBg3;

			private ImageView imgBookDel1;
			private ImageView imgBookDel2;
			private ImageView imgBookDel3;

			private TextView txtBookName1;
			private TextView txtBookName2;
			private TextView txtBookName3;

			private TextView txtBookTag1;
			private TextView txtBookTag2;
			private TextView txtBookTag3;
		}
	}
	
	/**
	 * Opens UnitListActivity for one textbook, passing its uid as the "text_book_uid" extra.
	 */
	private class BookClickListener implements OnClickListener {
		private String textBookUid;
		
		public BookClickListener(String textBookUid) {
			this.textBookUid = textBookUid;
		}

		@Override
		public void onClick(View arg0) {
			Intent unit = new Intent(BookshelfActivity.this, UnitListActivity.class);
			unit.putExtra("text_book_uid", textBookUid);
			startActivity(unit);
		}
	}
	
	/**
	 * 删除按钮事件
	 * 
	 */
	private class DelBtnClickListener implements OnClickListener {
		/**
		 * The uid is copied into the activity field rather than passed to the dialog, so a later
		 * tap on another book replaces the pending choice.
		 */
		private String id;

		public DelBtnClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View view) {
			// 记录待删除的教材id
			textBookUid = id;
			confirmDel.show();
		}
	}
	
	/**
	 * Created when deletion starts and dismissed by handler once the shelf has been rebuilt.
	 */
	private ProgressDialog pd;
	/**
	 * This Handler is built during construction on the main thread, so message 1 runs refreshData
	 * and touches the adapter there instead of on the delete thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshData();
				pd.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private LoadUserInfoTask loadUserInfoTask;
	
	/**
	 * Handles confirmDel's buttons. OK deletes the book recorded in textBookUid; Cancel only
	 * closes the dialog.
	 */
	private class ConfirmDelClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				confirmDel.dismiss();
				// The progress dialog cannot be cancelled, so the screen stays blocked until
				// handler dismisses it.
				pd = ProgressDialog.show(BookshelfActivity.this, null, "正在删除...", false, false);
				// The database delete runs off the main thread. It then posts message 1 so the
				// refresh happens back on the main thread.
				new Thread(){
					@Override
					public void run() {
						String account = SharedPreferencesUtil.getString(
								BookshelfActivity.this, "USER_LOGIN_ACCOUNT", "");
						SQLiteDBUtil.getInstance(BookshelfActivity.this).delBookShelfInfo(account, textBookUid);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}.start();
				break;
			case R.id.btnCancel:
				confirmDel.dismiss();
				break;
			}
		}
		
	}
	
	/**
	 * Sends the "user_info_get" request through CsvUtil, parses the reply with XMLHandlerUtil into
	 * the userInfo field, and then redraws the menu header.
	 */
	private class LoadUserInfoTask extends AsyncTask<Object, Object, UserInfo> {
		@Override
		protected UserInfo doInBackground(Object... params) {
			userInfoGetRequest.setTransCode("user_info_get");
			String sResponse = CsvUtil.getResponse(BookshelfActivity.this, userInfoGetRequest);
			userInfo = XMLHandlerUtil.getUserInfo(sResponse);
			return userInfo;
		}
		
		@Override
		protected void onPostExecute(UserInfo userInfo) {
			super.onPostExecute(userInfo);	
			// loadUserInfo reads the userInfo field set in doInBackground, not this parameter.
			loadUserInfo();
		}
	}
	
}
