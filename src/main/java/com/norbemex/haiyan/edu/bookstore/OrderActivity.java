/*
 * Runs the order screen for one book. It reads the book's price and coin-discount figures from the
 * launching Intent, fetches the user's coin balance in the background, and lets the user change
 * the quantity and toggle a coin deduction. Each change recomputes the payable amount shown in
 * tv_buyprice. The buy button checks the saved login flag and the delivery fields, then a
 * PayPopupWindow picks one of two AsyncTasks that post the order through the shared
 * bookOrderRequest. A successful reply hands off to the WeChat SDK or to Alipay's PayTask, and the
 * results come back through MyBroadcastReceiver or mHandler.
 */
package com.norbemex.haiyan.edu.bookstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.alipay.PayResult;
import com.norbemex.haiyan.edu.info.WXOrderInfo;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.request.BookOrderRequest;
import com.norbemex.haiyan.edu.request.UserAccountInfoGetRequest;
import com.norbemex.haiyan.edu.response.BookOrderResponse;
import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

/**
 * Handles its own clicks: the back, quantity and buy buttons and the login dialog's OK and cancel
 * buttons all route to onClick below, switched on view id.
 */
public class OrderActivity extends Activity implements View.OnClickListener{
	private TextView tv_title,tv_price,tv_buyprice,tv_book_discount,tv_gold,tv_shuliang;
	private ImageView iv_back,iv_head,iv_jia,iv_jian;
	private Button btn_goumai;
	private EditText etAdsName,etAdPhone,etAdAddress;
	private ToggleButton btn_dikou;
	private Context context;
	/**
	 * Quantity being ordered; it starts at 1, and the decrement branch in onClick never takes it
	 * below 1.
	 */
	private int goumaiNum = 1;
	/**
	 * Only accountYP is initialised here. It holds the coin balance as text and stays "0" until
	 * AccountInfo_Task succeeds, so a deduction tried before then, or after a failed fetch, is
	 * refused whenever the coin cost is positive.
	 */
	private String book_uid,bookTitle,bookAuthor,bookDec,bookPrice,discountPrice,bookDiscountYp,accountYP = "0";
	/**
	 * Coin cost and money deduction for the current quantity. They are set per unit in initData
	 * and multiplied by goumaiNum in the quantity branches of onClick; for example, 500 coins and
	 * 5 per unit at quantity 3 give 1500 and 15.
	 */
	double gold_dis;
	double gold_final;
	private String imageUrl,action,action_parameter,cmd,tabTitle;
	private SharedPreferences setting;
	private TextView tv_goumaiNum;
	/**
	 * Static, so these dialogs are shared by every instance of this screen. pd covers order
	 * submission, and pd2 covers the wait after the WeChat request until a type 0 broadcast.
	 */
	private static ProgressDialog pd,pd2;
	/**
	 * One request object is reused by both submit tasks. Its cmd is set once in onCreate, and the
	 * other order fields are overwritten on each submission.
	 */
	private BookOrderRequest bookOrderRequest;
	private BookOrderResponse bookOrderResponse;
	private DialogUtil.ConfirmDialog confirmDialog;
	private DialogUtil.TipDialog confirmOk;
	private PayPopupWindow payPopupWindow;
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil before anything else; finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		bookOrderRequest = new BookOrderRequest();
		bookOrderRequest.setCmd("hyan_emall_create_order");
		context = this;
		initView();
		initData();
		addListener();
		loadData();
		
		//绑定广播接收器
		IntentFilter intentFilter = new IntentFilter();
		// Receives intents with BROADCAST_ACTION while the screen exists; their type and state
		// extras drive MyBroadcastReceiver.
		intentFilter.addAction(BROADCAST_ACTION);
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate goes with this screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	
	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_buyprice = (TextView) findViewById(R.id.tv_buyprice);
		tv_book_discount = (TextView) findViewById(R.id.tv_book_discount);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_jia = (ImageView) findViewById(R.id.iv_jia);
		iv_jian = (ImageView) findViewById(R.id.iv_jian);
		tv_goumaiNum = (TextView) findViewById(R.id.tv_goumaiNum);
		tv_shuliang = (TextView) findViewById(R.id.tv_shuliang);
		btn_dikou = (ToggleButton) findViewById(R.id.btn_dikou);
		btn_goumai = (Button) findViewById(R.id.btn_goumai);
		etAdsName = (EditText) findViewById(R.id.edt_name);
		etAdPhone = (EditText) findViewById(R.id.edt_phone);
		etAdAddress = (EditText) findViewById(R.id.edt_address);
		
	}
	/**
	 * Reads every book field from the launching Intent as a String. book_price, discount_price and
	 * discount_yp must be numeric text, because they are parsed with Double.valueOf here and in
	 * later price updates, and that call throws on null or non-numeric input.
	 */
	private void initData(){
		action = getIntent().getStringExtra("action");
		action_parameter = getIntent().getStringExtra("action_parameter");
		cmd = getIntent().getStringExtra("cmd");
		book_uid = getIntent().getStringExtra("book_uid");
		bookTitle =  getIntent().getStringExtra("book_name");
		bookAuthor = getIntent().getStringExtra("book_author");
		bookPrice = getIntent().getStringExtra("book_price");
		discountPrice = getIntent().getStringExtra("discount_price");
		bookDiscountYp = getIntent().getStringExtra("discount_yp");
		imageUrl = getIntent().getStringExtra("imageUrl");
		gold_dis = Double.valueOf(bookDiscountYp);//两个抵扣金币
		gold_final = Double.valueOf(discountPrice);
		
		tv_title.setText(bookTitle);
		Tools.printLog("图频链接为:"+imageUrl);
		Tools.loadImage(imageUrl, iv_head);//加载图片
		tv_price.setText(Tools.DoubleDel0(bookPrice));//显示原价
		// Shows the per-unit offer as coins and then amount; the quantity branches of onClick
		// rewrite this text with the multiplied totals.
		tv_book_discount.setText(Tools.DoubleDel0(bookDiscountYp)+"金币可抵扣"+Tools.DoubleDel0(discountPrice)+"元");
		
		//读取本地配置
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		
		tv_goumaiNum.setText(""+goumaiNum);
		tv_shuliang.setText("X"+goumaiNum);
		tv_buyprice.setText(Tools.DoubleDel0(bookPrice));//显示应付金额
		
		// Prefills the delivery form from what the buy button last saved, but only when a saved
		// name exists; otherwise phone and address are skipped too.
		String name = setting.getString("ADDRESS_NAME", "");
		String phone = setting.getString("ADDRESS_PHONE", "");
		String address = setting.getString("ADDRESS_ADDRESS", "");
		if(name !=null && !name.equals("")){
			etAdsName.setText(name);
			etAdPhone.setText(phone);
			etAdAddress.setText(address);
		}
		
		//未登录对话框初始化
		confirmDialog = new DialogUtil.ConfirmDialog(this);
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage("您还未登录，请先登录！");
		confirmDialog.setOkClickListener(this);
		confirmDialog.setCancelClickListener(this);
	}
	
	private void addListener(){
		iv_back.setOnClickListener(this);
		iv_jia.setOnClickListener(this);
		iv_jian.setOnClickListener(this);
		// Recomputes the payable amount whenever the deduction toggle changes. Checking it is
		// allowed only when the balance covers gold_dis for the current quantity.
		btn_dikou.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(gold_dis <= Double.valueOf(accountYP) ){
						// Example: price 30, quantity 2 and gold_final 10 show 50.
						tv_buyprice.setText(Tools.DoubleDel0((Double.valueOf(bookPrice)*goumaiNum-gold_final))); 
						Tools.showToastShort("选中抵扣");
					}else {
						Tools.showToastShort("金币不足");
						// Unchecking from inside the listener fires it again with isChecked false,
						// so the price falls back to the full amount and the cancel toast also
						// appears.
						btn_dikou.setChecked(false);
					}
				}else {
					tv_buyprice.setText(Tools.DoubleDel0((Double.valueOf(bookPrice)*goumaiNum))); 
					Tools.showToastShort("取消选中抵扣");
				}
			}
		});
		btn_goumai.setOnClickListener(this);
	}
	/**
	 * Starts the balance fetch. It finishes asynchronously, so accountYP can still be "0" while
	 * the user is already using the screen.
	 */
	private void loadData(){
		//获取当前账户金币
		Tools.printLog("开始加载数据");
		AccountInfo_Task accountInfo = new AccountInfo_Task();
		accountInfo.execute();
	}

	/**
	 * Fetches the account over the network in doInBackground and touches views only in
	 * onPostExecute, which runs on the main thread.
	 */
	private class AccountInfo_Task extends AsyncTask<String, String, String>{
		private UserAccountInfoGetResponse accountInfo;//账户信息返回结果
		@Override
		protected void onPreExecute() {
			Tools.printLog("开始加载金币");			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			UserAccountInfoGetRequest accountRequest =new UserAccountInfoGetRequest();
			accountRequest.setTransCode("user_account_info_get");
			String sAccountResponse = CsvUtil.getResponse(OrderActivity.this, accountRequest);
			accountInfo = XMLHandlerUtil.getUserAccountInfoGetResponse(sAccountResponse);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null parse result leaves accountYP unchanged and only reports the failure in
			// tv_gold.
			if(accountInfo!=null){
				accountYP = ""+accountInfo.getCurrentYP();
				tv_gold.setText("当前金币:" + accountYP);
			}else {
				tv_gold.setText("当前金币:获取失败");
			}
			
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Submits the order with pay type wxpay and, on success, starts WeChat payment from the ids in
	 * the server reply.
	 */
	private class OrderSubmit_Task extends AsyncTask<String, String, String>{
		boolean b_Check=false;
		String sResponse;
		private String buyprice,buyGold,gold1,gold2,name,phone,address;
		private WXOrderInfo wxOrderInfo;
		@Override
		protected void onPreExecute() {
			// Reads the toggle, the price text and the form fields here on the main thread,
			// because doInBackground runs on a worker thread and must not touch views.
			pd = ProgressDialog.show(OrderActivity.this, null, "正在提交订单", true, true);
			b_Check = btn_dikou.isChecked();
			buyprice = tv_buyprice.getText().toString();
			name = etAdsName.getText().toString();
			phone = etAdPhone.getText().toString();
			address = etAdAddress.getText().toString();
			//处理金币抵扣
			if(!b_Check){
				gold1 = "0";
				gold2 = "0";
				buyGold =Tools.DoubleDel0(buyprice);
			}else {
				gold1 = Tools.DoubleDel0(""+gold_dis);			
				gold2 = Tools.DoubleDel0(""+gold_final);
				buyGold = Tools.DoubleDel0( ""+Double.valueOf(bookPrice)*goumaiNum);
			}
			// Disabled until onPostExecute, so another tap cannot start a second submission while
			// this one runs.
			btn_goumai.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			//向服务器发送提交订单请求
			bookOrderRequest.setBook_uid(book_uid);
			bookOrderRequest.setOrder_quantity(""+goumaiNum);
			bookOrderRequest.setPay_type("wxpay");
			bookOrderRequest.setDiscount_yp(gold1);//优品
			bookOrderRequest.setDiscount_price(gold2);//金额	
			// The final price is the displayed text, so when the toggle is on it already has the
			// deduction subtracted.
			bookOrderRequest.setOrder_final_price(buyprice);//最终用户实际支付
			bookOrderRequest.setOrder_user_name(name);//用户名字
			bookOrderRequest.setOrder_contact_phone(phone);//用户电话
			bookOrderRequest.setOrder_address(address);
			bookOrderRequest.setTransCode("hyan_emall_create_order");
			Tools.printLog(bookOrderRequest.toXMLString(OrderActivity.this));
			sResponse = CsvUtil.getResponse(OrderActivity.this, bookOrderRequest);
			Tools.printLog("返回XML:"+sResponse);
			// Stored in the activity field, so whichever submit task ran last owns
			// bookOrderResponse.
			bookOrderResponse = XMLHandlerUtil.getBookOrderResponse(sResponse);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// An error is reported only when both the code and the message are non-empty.
			// Otherwise a non-null order_uid counts as success, and anything else as an unknown
			// error.
			if(!bookOrderResponse.getErrorCode().equals("") && !bookOrderResponse.getErrorString().equals("")){
				//返回错误信息
				Tools.showToastShort(bookOrderResponse.getErrorString());
				pd.dismiss();
			}else if(bookOrderResponse.getOrder_uid()!=null) {
				//订单提交成功
				//进入微信支付界面
				wxOrderInfo = XMLHandlerUtil.getWXOrderInfo(sResponse);
				//调用微信支付
				pd.dismiss();	
				// pd2 stays open here until MyBroadcastReceiver gets a type 0 broadcast.
				pd2 = ProgressDialog.show(OrderActivity.this, null, "正在调起支付", true, true);
				IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
				// The app id comes from the server reply and is registered before the request is
				// sent.
				msgApi.registerApp(wxOrderInfo.getAppId());
				PayReq req = new PayReq();
				String appId=wxOrderInfo.getAppId();
				String partnerId=wxOrderInfo.getPartnerId();
				String prepayId=wxOrderInfo.getPerpayId();
				String nonceStr=wxOrderInfo.getNonceStr();
				String timeStamp=wxOrderInfo.getTimeStamp();
				String packageValue=wxOrderInfo.getPackageValue();
				String sign=wxOrderInfo.getSign();		
				req.appId=appId;
				req.partnerId=partnerId;
				req.prepayId=prepayId;
				req.nonceStr = nonceStr;
				req.timeStamp= timeStamp;
				req.packageValue = packageValue;
				req.sign=sign;			
				                 
				req.extData= "app data";
				Tools.printLog(appId+","+partnerId+","+prepayId+","+nonceStr+","+timeStamp+","+packageValue+","+sign);
				// sendReq returns before payment ends; after this, the screen learns of progress
				// only through MyBroadcastReceiver.
				msgApi.sendReq(req);	   
			}else{
				//其他不可预知错误
				Tools.showToastShort("发生未知错误！");
				pd.dismiss();
			}
			// Re-enabled after every branch, once the dialogs have been handled.
			btn_goumai.setEnabled(true);
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Performs the same submission as OrderSubmit_Task, except for pay type aipay and the Alipay
	 * hand-off in onPostExecute. Both fill the shared bookOrderRequest the same way.
	 */
	private class OrderAIPaySubmit_Task extends AsyncTask<String, String, String>{
		boolean b_Check=false;
		String sResponse;
		private String buyprice,buyGold,gold1,gold2,name,phone,address;
		private WXOrderInfo wxOrderInfo;
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(OrderActivity.this, null, "正在提交订单", true, true);
			b_Check = btn_dikou.isChecked();
			buyprice = tv_buyprice.getText().toString();
			name = etAdsName.getText().toString();
			phone = etAdPhone.getText().toString();
			address = etAdAddress.getText().toString();
			//处理金币抵扣
			if(!b_Check){
				gold1 = "0";
				gold2 = "0";
				buyGold =Tools.DoubleDel0(buyprice);
			}else {
				gold1 = Tools.DoubleDel0(""+gold_dis);			
				gold2 = Tools.DoubleDel0(""+gold_final);
				buyGold = Tools.DoubleDel0( ""+Double.valueOf(bookPrice)*goumaiNum);
			}
			btn_goumai.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			//向服务器发送提交订单请求
			bookOrderRequest.setBook_uid(book_uid);
			bookOrderRequest.setOrder_quantity(""+goumaiNum);
			bookOrderRequest.setPay_type("aipay");
			bookOrderRequest.setDiscount_yp(gold1);//优品
			bookOrderRequest.setDiscount_price(gold2);//金额	
			bookOrderRequest.setOrder_final_price(buyprice);//最终用户实际支付
			bookOrderRequest.setOrder_user_name(name);//用户名字
			bookOrderRequest.setOrder_contact_phone(phone);//用户电话
			bookOrderRequest.setOrder_address(address);
			bookOrderRequest.setTransCode("hyan_emall_create_order");
			Tools.printLog(bookOrderRequest.toXMLString(OrderActivity.this));
			sResponse = CsvUtil.getResponse(OrderActivity.this, bookOrderRequest);
			Tools.printLog("返回XML:"+sResponse);			
			bookOrderResponse = XMLHandlerUtil.getBookOrderResponse(sResponse);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(!bookOrderResponse.getErrorCode().equals("") && !bookOrderResponse.getErrorString().equals("")){
				//返回错误信息
				Tools.showToastShort(bookOrderResponse.getErrorString());
				pd.dismiss();
			}else if(bookOrderResponse.getOrder_uid()!=null){
				//订单提交成功
				//进入阿里支付界面
				try {
					wxOrderInfo = XMLHandlerUtil.getWXOrderInfo(sResponse);
					pd.dismiss();
					// Only the signature is URL-encoded as UTF-8 before it is appended.
					String newSign = URLEncoder.encode(wxOrderInfo.getAipay_sign(), "utf-8");
					// Appends the encoded signature and the sign type to the server's order
					// string, each in double quotes, as sign and sign_type parameters.
					final String payInfo = wxOrderInfo.getAipay_order_info()+"&sign=\""+newSign+"\"&sign_type=\""+wxOrderInfo.getAipay_sign_type()+"\"";
					Tools.printLog("payInfo="+payInfo);		
					// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
					// and posts the raw result to mHandler as a message with what 1.
					final Runnable payRunnable = new Runnable() {
						
						@Override
						public void run() {
							PayTask alipay = new PayTask(OrderActivity.this);
							String result = alipay.pay(payInfo,true);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				//其他不可预知错误
				Tools.showToastShort("发生未知错误！");
				pd.dismiss();
			}
			btn_goumai.setEnabled(true);
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and can
	 * show toasts and dialogs for the Alipay result.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的提示。
				 */
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				Tools.printLog("返回结果为:"+resultStatus);
				// Status 9000 shows the success dialog, whose OK closes the screen. Status 8000
				// only shows a toast that the result is being confirmed, and every other status
				// shows a failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();	
					confirmOk = new DialogUtil.TipDialog(OrderActivity.this);
					confirmOk.setTitle("提示");
					confirmOk.setMessage("支付成功，请等待商家发货");
					confirmOk.setOkClickListener(new My_Onclick());
					confirmOk.show();
				} else if(TextUtils.equals(resultStatus, "8000")){
					Toast.makeText(OrderActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				}else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(OrderActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * One click handler serves all screen buttons and the login dialog; the cases are matched by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			//结束本页返回上一页
			finish();
			break;
		case R.id.btn_goumai:
			//提交订单逻辑，跳转到支付界面在postExcute的时候跳转
			//判断账户是否登录
			boolean isLogin = setting.getBoolean("USER_HAS_LOGIN", false);
			// Without the USER_HAS_LOGIN flag, the login prompt opens and no order starts.
			if(!isLogin){				
				confirmDialog.show();//弹出提示框
				return;
			}
			//检验收货信息
			final String name = etAdsName.getText().toString();
			final String phone = etAdPhone.getText().toString();
			final String address = etAdAddress.getText().toString();
			
			// The trimmed fields are saved before validation, so even a partly filled form is kept
			// and comes back next time if it had a name.
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("ADDRESS_NAME", name.trim());
			editor.putString("ADDRESS_PHONE", phone.trim());
			editor.putString("ADDRESS_ADDRESS", address.trim());
			editor.commit();
			// Each empty field stops the submission with its own toast, checked in the order name,
			// phone, address.
			if(name.equals("")){
				Tools.showToastShort("收货姓名不能为空");
				return;
			}
			if(phone.equals("")){
				Tools.showToastShort("手机号码不能为空");
				return;
			}
			if(address.equals("")){
				Tools.showToastShort("收货地址不能为空");
				return;
			}
			//支付方法
			payPopupWindow = new PayPopupWindow(context);
			payPopupWindow.show();
			payPopupWindow.setAliOnclick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderAIPaySubmit_Task orderSubmit_task = new OrderAIPaySubmit_Task();
					orderSubmit_task.execute();
					payPopupWindow.close();
				}
			});
			payPopupWindow.setWeixinOnclick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderSubmit_Task orderSubmit_task = new OrderSubmit_Task();
					orderSubmit_task.execute();
					payPopupWindow.close();
				}
			});
			
			break;
		// The decrement runs only above 1, and the totals are then recomputed for the new
		// quantity.
		case R.id.iv_jian:
			if(goumaiNum>1){
				goumaiNum--;
				tv_goumaiNum.setText(""+goumaiNum);
				tv_shuliang.setText("X"+goumaiNum);
				gold_dis = Double.valueOf(bookDiscountYp)*goumaiNum;
				gold_final = Double.valueOf(discountPrice)*goumaiNum;
				//a,金币数超过金币时自动取消勾选
				if(!(Double.valueOf(bookDiscountYp)*goumaiNum  <=  Double.valueOf(accountYP)) && btn_dikou.isChecked()){
					btn_dikou.setChecked(false);
					Tools.showToastShort("金币不足");
				}
				// At quantity 1 the totals are set to the raw per-unit values.
				if(goumaiNum ==1){
					gold_dis = Double.valueOf(bookDiscountYp);
					gold_final = Double.valueOf(discountPrice);
				}
				tv_book_discount.setText(Tools.DoubleDel0(gold_dis)+"金币可抵扣"+Tools.DoubleDel0(gold_final)+"元");
				//b,根据是否抵扣更新应付金额
				if(btn_dikou.isChecked()){
					// Example: price 30, quantity 3 and 5 off per unit give 90 minus 15, shown as
					// 75.
					tv_buyprice.setText(Tools.DoubleDel0((Double.valueOf(bookPrice)*goumaiNum-gold_final))); 
				}else {
					tv_buyprice.setText(Tools.DoubleDel0((Double.valueOf(bookPrice)*goumaiNum))); 
				}
			}
			break;
		// The increment has no upper bound; otherwise it updates the same totals and texts as the
		// decrement branch.
		case R.id.iv_jia:
			goumaiNum++;
			tv_goumaiNum.setText(""+goumaiNum);
			tv_shuliang.setText("X"+goumaiNum);
			gold_dis = Double.valueOf(bookDiscountYp)*goumaiNum;
			gold_final = Double.valueOf(discountPrice)*goumaiNum;
			//金币数超过金币时自动取消勾选
			if(!(Double.valueOf(bookDiscountYp)*goumaiNum <=  Double.valueOf(accountYP)) && btn_dikou.isChecked()){
				btn_dikou.setChecked(false);
				Tools.showToastShort("金币不足");
			}
			if(goumaiNum ==1){
				gold_dis = Double.valueOf(bookDiscountYp);
				gold_final = Double.valueOf(discountPrice);
			}
			tv_book_discount.setText(Tools.DoubleDel0(gold_dis)+"金币可抵扣"+Tools.DoubleDel0(gold_final)+"元");
			if(btn_dikou.isChecked()){
				tv_buyprice.setText(Tools.DoubleDel0((Double.valueOf(bookPrice)*goumaiNum-gold_final))); 
			}else {
				tv_buyprice.setText(Tools.DoubleDel0((Double.valueOf(bookPrice)*goumaiNum))); 
			}
			break;
		// Opens LoginActivity with isNeedFinish set and closes the prompt; this screen stays open
		// underneath.
		case R.id.btnOk:
			//登陆按钮
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("isNeedFinish", true);
			startActivity(login);
			confirmDialog.dismiss();
			break;
		case R.id.btnCancel:
			//取消按钮
			confirmDialog.dismiss();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Removes the screen from ActivityUtil after the normal finish, pairing with the add in
	 * onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		ActivityUtil.getInstance().delActivity(this);
		
	}
	/**
	 * OK listener for the payment-success dialog on both the Alipay and WeChat paths; it closes
	 * the screen.
	 */
	class My_Onclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	/**
	 * Action string matched by the IntentFilter registered in onCreate.
	 */
	public static final String BROADCAST_ACTION = "MyBroadcastReceiver";

	public class MyBroadcastReceiver extends BroadcastReceiver {

	    public void onReceive(Context context, Intent intent) {
	    	// Missing extras default to -1, which matches no case, so the broadcast is ignored.
	    	int type= intent.getIntExtra("type", -1);
	    	int state = intent.getIntExtra("state", -1);
	    	Tools.printLog("接收到广播,type="+type+",state="+state);
	    	switch (type) {
	    	// Type 0 only closes the progress dialog pd2 opened after the WeChat request.
	    	case 0:
	    		pd2.dismiss();
	    		Tools.printLog("关闭pd");
				break;
			// Type 1 with state 0 shows the same success dialog as the Alipay path; other states
			// do nothing.
			case 1:
				if(state ==0){
					confirmOk = new DialogUtil.TipDialog(OrderActivity.this);
					confirmOk.setTitle("提示");
					confirmOk.setMessage("支付成功，请等待商家发货");
					confirmOk.setOkClickListener(new My_Onclick());
					confirmOk.show();
				}
				break;
			default:
				break;
			}

	    }

	}
}
