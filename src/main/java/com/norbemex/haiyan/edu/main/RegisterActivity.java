/*
 * Collects a phone number, a password typed twice and a verification code, and registers the
 * account with the server on a background task. The verify button starts VerificationTask, which
 * asks the server to send a code to the number. The register button checks that the two passwords
 * match and that the number and password are not empty, then starts RegisterTask. Both tasks take
 * the same request path: look up the service URL for the request's transaction code, post the XML
 * form, and if the reply carries a redirect URL, save it as the new URL and post once more. On
 * success the number and password go to a new LoginActivity, which signs in with them, and this
 * screen finishes.
 */
package com.norbemex.haiyan.edu.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.request.RegisterRequest;
import com.norbemex.haiyan.edu.request.VerifiRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.RegisterResponse;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.DeviceUtil;
import com.norbemex.haiyan.edu.util.ImageAdapterUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener
{
    private LinearLayout ll_background;
    private EditText et_pNumber, et_pwd, et_pwd2, et_verify;
    private Button btn_sendVerify;
    private String pNumber, pwd, verify;
    private ProgressDialog pd;
    private RegisterTask registerTask;
    private RegisterRequest registerRequest;
    /**
     * Shared by both tasks: each doInBackground overwrites it and returns it. If no service URL is
     * found, a task returns whatever the field last held, which is either the empty instance
     * created in init or an earlier result.
     */
    private RegisterResponse response;
    private VerifiRequest verifiRequest;
    private VerificationTask verificationTask;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registers this screen with the ActivityUtil tracker, so exitApplication can close it;
        // finish removes it again.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        // init must run before any click can fire, because the handlers read the fields it binds.
        init();
        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnVerify).setOnClickListener(this);
    }

    private void init()
    {
        ll_background = (LinearLayout) findViewById(R.id.ll_background);
        et_pNumber = (EditText) findViewById(R.id.edtPnumber);
        et_pwd = (EditText) findViewById(R.id.edtPsw);
        et_pwd2 = (EditText) findViewById(R.id.edtPsw2);
        et_verify = (EditText) findViewById(R.id.edtVerify);
        btn_sendVerify = (Button) findViewById(R.id.btnVerify);
        registerRequest = new RegisterRequest();
        verifiRequest = new VerifiRequest();
        response = new RegisterResponse();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnback:
                this.finish();
                break;
            case R.id.btnVerify:
                // 点击发送验证码
                pNumber = et_pNumber.getText().toString().trim();
                // Only the number is checked here. A running VerificationTask is cancelled before
                // a new one starts, since a task instance runs only once.
                if (!pNumber.equals(""))
                {
                    if (verificationTask != null && verificationTask.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        verificationTask.cancel(true);
                    }
                    verificationTask = new VerificationTask();
                    verificationTask.execute();
                }
                else
                {
                    Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRegister:
                // 点击注册
                pNumber = et_pNumber.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                String pwd2 = et_pwd2.getText().toString().trim();
                // The passwords are compared before the empty check, so two blank passwords pass
                // this step and are then caught as empty below.
                if (pwd.equals(pwd2))
                {
                    // The code is sent as typed; an empty code is not rejected here.
                    verify = et_verify.getText().toString().trim();
                    // 判断账号和密码是否为空
                    if (pNumber.trim().equals("") || pwd.trim().equals(""))
                    {
                        // 提示用户名或密码不能为空
                        Toast.makeText(RegisterActivity.this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // 执行注册
                        if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING)
                        {
                            // A running registration is cancelled so that only the newest
                            // request's result is handled.
                            registerTask.cancel(true);
                        }
                        registerTask = new RegisterTask();
                        registerTask.execute();
                    }
                }
                else
                {
                    Toast.makeText(RegisterActivity.this, "前后密码不相同", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 发送注册信息给服务器，获得反馈
     */
    private class RegisterTask extends AsyncTask<Object, Object, RegisterResponse>
    {
        protected void onPreExecute()
        {
            // The transaction code also selects the service URL in doInBackground.
            registerRequest.setTransCode("user_register");
            registerRequest.setUser_account(pNumber);
            registerRequest.setUser_password(pwd);
            registerRequest.setVerification_code(verify);
            registerRequest.setImei(DeviceUtil.getPhoneIMEI(RegisterActivity.this));
            registerRequest.setImsi(DeviceUtil.getPhoneIMEI(RegisterActivity.this));
            if (!isCancelled())
            {
                // The dialog can be cancelled. Cancelling it cancels the task, so no result is
                // handled, and pd is set to null so the later dismiss checks skip it.
                pd = ProgressDialog.show(RegisterActivity.this, null, "正在注册...", true, true);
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
        protected RegisterResponse doInBackground(Object... params)
        {
            // An empty URL means none is set for this code: no request is sent and the shared
            // response is returned unchanged.
            String sServiceUrl = NetworkUtil.getServiceUrl(RegisterActivity.this, registerRequest.getTransCode(), "");
            if (!sServiceUrl.equals(""))
            {
                String sResponse = NetworkUtil.getPostResponse(RegisterActivity.this, sServiceUrl,
                        registerRequest.toXMLString(RegisterActivity.this));
                BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
                // A non-empty redirect URL replaces the stored URL for this code, so later
                // requests go there directly, and the same XML body is posted again. Only one
                // redirect is followed.
                if (baseResponse != null && !baseResponse.getRedirectUrl().equals(""))
                {
                    sServiceUrl = baseResponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(RegisterActivity.this, registerRequest.getTransCode(), "", sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(RegisterActivity.this, sServiceUrl,
                            registerRequest.toXMLString(RegisterActivity.this));
                }
                // The final reply, redirected or not, is parsed as a RegisterResponse and also
                // kept in the shared field.
                response = XMLHandlerUtil.getRegisterResponse(sResponse);
            }
            return response;
        }

        @Override
        protected void onPostExecute(RegisterResponse result)
        {
            super.onPostExecute(result);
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
                    Toast.makeText(RegisterActivity.this, "注册失败：网络连接异常", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A pop-up message from the server is shown whatever the outcome; after it, an
                    // empty error code means success.
                    if (!result.getPopMsg().equals(""))
                    {
                        Toast.makeText(RegisterActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
                    }
                    if (!result.getErrorCode().equals(""))
                    {
                        // 提示注册失败的原因
                        Toast.makeText(RegisterActivity.this, "注册失败：" + result.getErrorString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    else
                    {
                        // 注册成功提示用户
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // 把注册成功的用户名和密码返回给登陆界面显示
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        // These extras make LoginActivity fill in its fields and log in straight
                        // away.
                        intent.putExtra("user_name", pNumber);
                        intent.putExtra("user_pwd", pwd);
                        startActivity(intent);
                        // 关闭界面
                        finish();
                    }
                }

            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // Running tasks are cancelled so their results do not reach this destroyed screen, and the
        // dialog is dismissed so its window does not outlive the activity.
        super.onDestroy();
        // 取消注册线程
        if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            registerTask.cancel(true);
        }
        // 取消验证码发送线程
        if (verificationTask != null && verificationTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            verificationTask.cancel(true);
        }
        if (pd != null)
        {
            pd.dismiss();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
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
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // 获得Window绘制区域
            Rect outRect = new Rect();
            // Runs each time the window gains focus. It passes the content view's top offset with
            // the background drawable to ImageAdapterUtil and applies the bitmap that comes back;
            // if that bitmap is null, the current background stays in place.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // 从Window中得到内容绘制区域
            getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
            // 从Window中得到内容绘制区域起始位置
            int height = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            // 调用处理背景的方法
            ImageAdapterUtil imgUtil = new ImageAdapterUtil(R.drawable.login_new_bg, height);
            // 获得处理好的背景图片
            Bitmap bmp = imgUtil.getBitmap();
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
     * 发送验证码
     */
    private class VerificationTask extends AsyncTask<Object, Object, Object>
    {
        protected void onPreExecute()
        {
            // Sets only the transaction code and the number; the code the user receives is typed
            // in and sent later with the registration.
            verifiRequest.setTransCode("send_verification_code");
            verifiRequest.setMsisdn(pNumber);
        }

        @Override
        protected RegisterResponse doInBackground(Object... params)
        {
            String sServiceUrl = NetworkUtil
                    .getServiceUrl(RegisterActivity.this, verifiRequest.getTransCode(), "");
            // Uses the same URL lookup, redirect and second-post steps as RegisterTask.
            if (!sServiceUrl.equals(""))
            {
                String sResponse = NetworkUtil.getPostResponse(RegisterActivity.this, sServiceUrl,
                        verifiRequest.toXMLString(RegisterActivity.this));
                BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
                if (baseResponse != null && !baseResponse.getRedirectUrl().equals(""))
                {
                    sServiceUrl = baseResponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(RegisterActivity.this, verifiRequest.getTransCode(), "", sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(RegisterActivity.this, sServiceUrl,
                            verifiRequest.toXMLString(RegisterActivity.this));
                }
                // The reply is parsed with the registration parser into the shared response field;
                // onPostExecute does nothing with it, so no outcome is shown.
                response = XMLHandlerUtil.getRegisterResponse(sResponse);
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
        }
    }
}
