/*
 * A withdrawal screen that posts the amount typed into et_pic, together with the login token, to
 * /user/postmycash on a worker thread. handler turns the reply into a toast with the server's
 * message, or confirms and closes the screen on success. A separate link starts a WeChat
 * authorization request through the opensdk API once the user is logged in.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.StreamTool;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TiXianActivity extends Activity {

	EditText et_pic;
	/**
	 * Created in onCreate without an app id; the app is registered only when bandwx is clicked.
	 */
	private IWXAPI api;

	/**
	 * what=500 shows the server's msg text or a network error. what=0 confirms the submission and
	 * closes the screen. Other values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500:
				Toast.makeText(TiXianActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(TiXianActivity.this, "提交成功，请耐心等待。", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		Dom.fullScreen(this);
		api = WXAPIFactory.createWXAPI(this, null);
		ImageView button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TiXianActivity.this.finish();
			}
		});
		et_pic = findViewById(R.id.et_pic);
		Button bt_set = findViewById(R.id.bt_set);
		bt_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read on the main thread and captured as final for the worker thread.
				final String strpic = et_pic.getText().toString();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							uploadTiXian(strpic);
						} catch (Exception e) {
							// Catches network and JSON failures alike, including a reply with no
							// success key.
							handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
						} 
					}
				}).start();
				
			}
		});
		TextView bandwx = findViewById(R.id.bandwx);
		bandwx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user counts as logged in only with a token of at least 16 characters that
				// also differs from the fixed string compared here.
				if (Dom.LoginToken.length() < 16 || Dom.LoginToken.equals("0000000000000000")) {
					Toast.makeText(TiXianActivity.this, "请先登录", Toast.LENGTH_LONG).show();
				} else {
					api.registerApp("YOUR_WECHAT_APP_ID");
					SendAuth.Req req = new SendAuth.Req();
					// snsapi_userinfo asks for access to the user's profile; under the OAuth flow
					// the state value is returned unchanged with the reply.
					req.scope ="snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					api.sendReq(req);
				}
			}
		});
	}
	
	/**
	 * 提现
	 * @param total
	 * @throws Exception 
	 */
	public void uploadTiXian(String total)throws Exception{
		String path = Dom.ALL_Path + "/user/postmycash";
        // The amount is appended as typed, without URL encoding; plain amounts such as 100 or 12.5
        // pass through unchanged.
        String data = "logintoken="+Dom.LoginToken+"&total="+total;
        System.out.println(path);
        byte[] datas=data.getBytes();
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(50000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("contentType", "utf-8");
        conn.setRequestProperty("Content-Length",String.valueOf(datas.length));
        OutputStream outStream = conn.getOutputStream();
        outStream.write(datas);
        // A status other than 200 posts no message, so the user sees no reaction.
        if(conn.getResponseCode() == 200){
            InputStream inStream = conn.getInputStream();
            byte[] bt = StreamTool.read(inStream);
            String result =  new String(bt);
            System.out.println("修改密码："+result);
            JSONObject json = new JSONObject(result);
            String success=json.getString("success");
            // A value other than "true" or "false" posts nothing.
            if(success.equals("false")){
				Message mes = new Message();
				mes.what=500;
				mes.obj=json.getString("msg");
				handler.sendMessage(mes);
            }else if(success.equals("true")){
				Message mes = new Message();
				mes.what=0;
				handler.sendMessage(mes);
            }
        }
	}
}
