/*
 * Receives WeChat Pay results and relays them to the app as a broadcast with action
 * org.load.action.MSG. The SDK handle parses the launch intent in onCreate and any later intent in
 * onNewIntent, then calls onResp, which maps the pay errCode to a "back" extra and closes the
 * screen.
 */
package com.calrolia.ashuangyunli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calrolia.ashuangyunli.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Intent intentMsg=new Intent("org.load.action.MSG");
		// Only pay responses are handled: success sends back "0", ERR_COMM "1", user cancel "2",
		// each followed by finish; other errCodes broadcast nothing and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_OK:

					intentMsg.putExtra("back", "0");
					super.sendBroadcast(intentMsg);
					finish();
					break;
				case BaseResp.ErrCode.ERR_COMM:
					Toast.makeText(WXPayEntryActivity.this,"签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。",Toast.LENGTH_LONG).show();
					intentMsg.putExtra("back", "1");
					super.sendBroadcast(intentMsg);
					finish();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					Toast.makeText(WXPayEntryActivity.this,"用户取消支付",Toast.LENGTH_LONG).show();
					intentMsg.putExtra("back", "2");
					super.sendBroadcast(intentMsg);
					finish();
					break;
			}

		}
	}
}
