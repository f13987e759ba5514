/*
 * Shows the sign-in screen, sends the entered account and password to the server on a background
 * task, and on success saves the account details in shared preferences before opening the
 * bookshelf or closing itself. onCreate reads optional extras (a finish flag, and a name and
 * password pair that the registration screen supplies), then init binds the views, opens the
 * bookshelf at once when USER_HAS_LOGIN is set, and logs in straight away when both credential
 * extras are present. login checks the fields and starts a new LoginTask, cancelling one still
 * running; the task fills the shared request object, shows a cancellable progress dialog, fetches
 * and parses the reply off the main thread, and handles the outcome back on it. The guest button
 * blanks the stored UID and account name and opens the bookshelf without any request, and two
 * presses of Back within a set interval exit the whole app.
 */
package com.norbemex.haiyan.edu.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookshelf.BookshelfActivity;
import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.request.LoginRequest;
import com.norbemex.haiyan.edu.response.LoginResponse;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DateTimeUtil;
import com.norbemex.haiyan.edu.util.DeviceUtil;
import com.norbemex.haiyan.edu.util.ImageAdapterUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
    /**
     * Input fields for the account and password; login copies their trimmed text into uName and
     * uPwd just before each request.
     */
    private EditText et_uName, et_uPsw;
    // 背景图
    private LinearLayout ll_background;
    // 登录信息
    private String uName, uPwd;
    // 登录发送信息
    private LoginRequest loginRequest;
    // 收到服务器返回信息
    private LoginResponse response;
    // 等待窗口
    private ProgressDialog pd;
    // 处理登陆请求
    private LoginTask loginTask;
    // 用户是否登录过
    private boolean isLogin;
    // 第一次按返回键得系统时间
    private String sBackPressedTime = "";
    // 是否需要返回上个页面
    private boolean isNeedFinish = false;
    // 配置信息
    private SharedPreferences setting;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registers this screen with the shared ActivityUtil tracker so exitApplication can close
        // it; finish removes it again.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // When true, a successful login finishes this screen and returns to whatever launched it,
        // instead of opening the bookshelf.
        isNeedFinish = getIntent().getBooleanExtra("isNeedFinish", false);
        // Both extras are set by the registration screen after a successful sign-up; if either is
        // missing, init does not log in automatically.
        uName = getIntent().getStringExtra("user_name");
        uPwd = getIntent().getStringExtra("user_pwd");

        // init has to run after the extras are read, because it may start a login that uses uName
        // and uPwd.
        init();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnVistor).setOnClickListener(this);
        findViewById(R.id.txtRegister).setOnClickListener(this);
        findViewById(R.id.txtForgetPsw).setOnClickListener(this);
    }

    private void init()
    {
        ll_background = (LinearLayout) findViewById(R.id.ll_background);
        et_uName = (EditText) findViewById(R.id.edtMsisdn);
        et_uPsw = (EditText) findViewById(R.id.edtPsw);
        // One request object is reused for every attempt; LoginTask.onPreExecute overwrites its
        // fields each time.
        loginRequest = new LoginRequest();
        // 获取配置
        setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
        // 识别是否登录
        isLogin = SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false);
        Log.i("tag", "用户是否登录过：" + isLogin);
        // 用户已经登录直接转到书架
        if (isLogin)
        {
            // finish is not called here, so this screen is not closed by this step when the
            // bookshelf opens.
            Intent bookshelfIntent = new Intent(LoginActivity.this, BookshelfActivity.class);
            startActivity(bookshelfIntent);
        }

        // 判断是否从注册页返回
        if (uName != null && uPwd != null)
        {
            // The fields are filled first because login reads the credentials back from the
            // EditTexts, not from the extras.
            et_uName.setText(uName);
            et_uPsw.setText(uPwd);
            login();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLogin:
                // 点击登录，获取登录账号密码信息，执行登录
                login();
                break;
            case R.id.txtRegister:
                // 点击注册，打开用户注册界面
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.btnVistor:
                // 清除登录信息
                // 获取用户ID
                SharedPreferences setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
                // Guest mode blanks the stored UID and account name but leaves USER_HAS_LOGIN as
                // it was.
                SharedPreferencesUtil.putString(LoginActivity.this, "USER_ACCOUNT_UID", "");
                // 用户名
                SharedPreferencesUtil.putString(LoginActivity.this, "USER_LOGIN_ACCOUNT", "");
                Tools.printLog("游客登录,当前标识:" + setting.getString("USER_ACCOUNT_UID", "") + "用户名:"
                        + setting.getString("USER_LOGIN_ACCOUNT", ""));
                // 游客登录，转到书架界面
                Intent intent = new Intent(this, BookshelfActivity.class);
                startActivity(intent);
                break;
            case R.id.txtForgetPsw:
                // 打开找回密码界面
                Intent forgetPswIntent = new Intent(LoginActivity.this, ForgetPswActivity.class);
                startActivity(forgetPswIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 登录验证
     */
    private void login()
    {
        // 获取用户名和密码
        uName = et_uName.getText().toString().trim();
        // Both values are trimmed, so a password made only of spaces counts as empty, and leading
        // or trailing spaces are never sent.
        uPwd = et_uPsw.getText().toString().trim();
        // 如果用户名或密码为空
        if (uName.trim().equals("") || uPwd.trim().equals(""))
        {
            // 提示用户名或密码不能为空
            Toast.makeText(LoginActivity.this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // 执行登录
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                // Only one login may run at a time. A running task is cancelled before a new one
                // is made, because an AsyncTask instance can be executed only once.
                loginTask.cancel(true);
            }
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    /**
     * 登陆处理
     */
    private class LoginTask extends AsyncTask<Object, Object, LoginResponse>
    {
        protected void onPreExecute()
        {
            // Reads the uName and uPwd fields that login has just set; because the request object
            // is shared, it always holds the latest attempt.
            loginRequest.setCmd("user_login");
            loginRequest.setUser_account(uName);
            loginRequest.setUser_password(uPwd);
            loginRequest.setImei(DeviceUtil.getPhoneIMEI(LoginActivity.this));
            loginRequest.setImsi(DeviceUtil.getPhoneIMEI(LoginActivity.this));
            //判断是否为新终端第一次登陆
            if (setting.getBoolean("IS_NEW_TERMINAL", true))
            {
                // IS_NEW_TERMINAL reads as true until a successful login writes false. Nothing
                // here sets the flag back to false on the shared request, so once it is set it
                // stays set for later attempts from this screen.
                loginRequest.setIs_new_terminal(true);
            }
            if (!isCancelled())
            {
                // The dialog can be cancelled. Cancelling it cancels the task, so no result is
                // handled, and pd is set to null so the later dismiss checks skip it.
                pd = ProgressDialog.show(LoginActivity.this, null, "正在登录...", true, true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface arg0)
                    {
                        cancel(true);
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
        }

        @Override
        protected LoginResponse doInBackground(Object... params)
        {
            // Runs on a worker thread. CsvUtil.getResponse sends the request and XMLHandlerUtil
            // parses the reply; the result is also kept in the response field, and onPostExecute
            // treats null as a network failure.
            response = XMLHandlerUtil.getLoginResponse(CsvUtil.getResponse(LoginActivity.this, loginRequest));
            return response;
        }

        @Override
        protected void onPostExecute(LoginResponse result)
        {
            super.onPostExecute(result);
            // Checks the outcomes in order: null means there was no usable reply, and a non-empty
            // error code means the server refused. Only the exact message 登录成功 counts as success;
            // any other reply just closes the dialog.
            if (!isCancelled())
            {
                // 关闭加载框
                if (pd != null)
                {
                    pd.dismiss();
                }
                if (result == null)
                {
                    // 提示无网络
                    Toast.makeText(LoginActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
                }
                else if (result != null && !result.getErrorCode().equals(
                        ""))
                {
                    // 提示登录失败的原因
                    Toast.makeText(LoginActivity.this, "登录失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
                }
                else if (result != null && result.getMsg().equals("登录成功"))
                {
                	SharedPreferences setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(LoginActivity.this),
    						MODE_PRIVATE);
                	Tools.printLog("当前用户:"+result.getUserAccountUid()+"上一用户:"+setting.getString("USER_ACCOUNT_UID", ""));
                	// Compares the returned UID with the one saved by the previous login (empty on
                	// first run or after guest mode). If they differ, the saved ADDRESS_NAME,
                	// ADDRESS_PHONE and ADDRESS_ADDRESS values are blanked so they do not carry
                	// over to another account.
                	if(!result.getUserAccountUid().equals(setting.getString("USER_ACCOUNT_UID", "")))
                	{
                		// 如果用户切换，清除原来用户信息
                		Tools.printLog("新用户");
                		SharedPreferencesUtil.putString(LoginActivity.this, "ADDRESS_NAME", "");
                		SharedPreferencesUtil.putString(LoginActivity.this, "ADDRESS_PHONE", "");
                		SharedPreferencesUtil.putString(LoginActivity.this, "ADDRESS_ADDRESS", "");
                	}
                    // A non-empty NewMac value from the server replaces the device's stored one; a
                    // null or empty value leaves it unchanged.
                    if(result.getNewMac() != null && !result.getNewMac().equals(""))
                    {
                    	//更改mac地址
                    	DeviceUtil.setMacAddress(LoginActivity.this, result.getNewMac());
                    }
                    // 已经登录过
                    SharedPreferencesUtil.putBoolean(LoginActivity.this, "IS_NEW_TERMINAL", false);
                    // 登录成功，保存用户的登录信息 // 账号
                    SharedPreferencesUtil.putString(LoginActivity.this, "USER_LOGIN_ACCOUNT", uName);
                    // 密码: not kept on the device; a copy an earlier version stored is cleared
                    SharedPreferencesUtil.putString(LoginActivity.this, "USER_LOGIN_PASSWORD", "");
                    // 用户是否登录过
                    SharedPreferencesUtil.putBoolean(LoginActivity.this, "USER_HAS_LOGIN", true);
                    // 用户唯一标识UID
                    SharedPreferencesUtil.putString(LoginActivity.this, "USER_ACCOUNT_UID",
                            result.getUserAccountUid());
                    // 用户昵称
                    SharedPreferencesUtil.putString(LoginActivity.this, "USER_NAME", result.getUserName());
                    // 用户MSISDN
                    SharedPreferencesUtil
                            .putString(LoginActivity.this, "USER_MSISDN", result.getUserMsisdn());
                    // 头像图标地址
                    SharedPreferencesUtil.putString(LoginActivity.this, "USER_ICON_URL",
                            result.getPhotoIconUrl());
                    // 高清头像地址
                    SharedPreferencesUtil.putString(LoginActivity.this, "USER_RAW_URL",
                            result.getPhotoRawUrl());

                    // 提示登录成功
                    Toast.makeText(LoginActivity.this, result.getMsg(),
                            Toast.LENGTH_SHORT).show();
                    // The launching intent decides the outcome: finishing goes back to the caller,
                    // otherwise the bookshelf is opened on top.
                    if (isNeedFinish)
                    {
                        finish();
                    }
                    else
                    {
                        // 节换到书架页面
                        Intent bookshelfIntent = new Intent(LoginActivity.this, BookshelfActivity.class);
                        startActivity(bookshelfIntent);
                    }
                }
            }
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    public void onDestroy()
    {
        // 取消登陆线程
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            // Cancelling here keeps the task's result from reaching this destroyed screen, and
            // dismissing the dialog keeps its window from outliving the activity.
            loginTask.cancel(true);
        }
        if (pd != null)
        {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    public void finish()
    {
        // Removes this screen from the tracker before finishing, so the tracker's list matches the
        // screens still open.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    /**
     * 改变背景
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // 获得Window绘制区域
            Rect outRect = new Rect();
            // Runs each time the window gains focus, so the bitmap is rebuilt on every return. The
            // content view's top offset is passed with the background drawable to
            // ImageAdapterUtil, which produces the bitmap.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // 从Window中得到内容绘制区域
            getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
            // 从Window中得到内容绘制区域起始位置
            int height = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            // 调用处理背景的方法
            ImageAdapterUtil imgUtil = new ImageAdapterUtil(R.drawable.login_new_bg, height);
            // 获得处理好的背景图片
            Bitmap bmp = imgUtil.getBitmap();
            // A null bitmap leaves the current background in place.
            if (bmp != null)
            {
                // 转换
                BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
                // 设置背景
                ll_background.setBackgroundDrawable(bd);
            }
        }
    }

    /**
     * 关闭等待窗口的消息处理
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // A message with what equal to 1 dismisses the progress dialog; any other code
                // only reaches the base handler.
                case 1:
                    pd.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 响应返回键
     */
    public void onBackPressed()
    {
        // The first press records the time and shows a hint. A second press whose gap from that
        // time is at most BACK_PRESSED_INTERVAL_TIME milliseconds exits the app; a later press
        // only records a new start time.
        if ((!sBackPressedTime.equals(""))
                && (DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue() <= ConstantUtil.BACK_PRESSED_INTERVAL_TIME))
        {
            ActivityUtil.getInstance().exitApplication();
        }
        else
        {
            sBackPressedTime = DateTimeUtil.getNowMsTime();
            Toast.makeText(LoginActivity.this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
        }
    }
}
