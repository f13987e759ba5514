/*
 * Receives WeChat payment callbacks that the SDK delivers through intents, and passes them to the
 * app as broadcasts with action BROADCAST_ACTION, limited to this package. On creation it
 * broadcasts type 0, then gives the launching intent to the SDK, and onNewIntent hands later
 * intents over the same way. onResp stores the result code in STATE, shows a toast on cancel (-2)
 * or failure (-1), broadcasts type 1 with the code on success (0), and finishes in every case.
 */
package com.norbemex.haiyan.edu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.tools.Tools;
import com.norbemex.haiyan.edu.util.DialogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener{
	
	public static final String BROADCAST_ACTION = "MyBroadcastReceiver";
	/**
	 * Last payment result code, -1 until onResp sets it; being static, it outlives this activity
	 * after finish, and onReq sends its current value.
	 */
	public static int STATE = -1;

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	private DialogUtil.TipDialog confirmOk;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("type",0);
        sendBroadcast(intent);

        // api must be set here, because onNewIntent uses it without a null check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent handled next.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("type",0);
        intent.putExtra("state", STATE);
        sendBroadcast(intent);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Set before the switch so the success broadcast carries the new code.
		STATE = resp.errCode;
        switch (resp.errCode) {
        case -2://用户取消
        	Tools.showToast("用户取消支付", Toast.LENGTH_LONG);
            break;
        case -1://失败
        	Tools.showToast("支付失败，请稍后再试", Toast.LENGTH_LONG);
            break;
        case 0://成功
	        Intent intent = new Intent();
	        intent.setAction(BROADCAST_ACTION);
	        intent.setPackage(getPackageName());
	        intent.putExtra("type",1);
	        intent.putExtra("state", STATE);
	        sendBroadcast(intent);
            break;
        default:
            break;
        }
        // Runs for unknown codes too, since default only breaks.
        finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
