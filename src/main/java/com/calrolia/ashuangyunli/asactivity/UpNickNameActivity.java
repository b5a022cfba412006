/*
 * Lets the user change their nickname. The typed text, with spaces removed, is posted with the
 * login token to /user/updatenickname on a worker thread. On a success reply, handler stores the
 * nickname in Dom.NickName and closes the screen; a thrown exception shows a failure toast
 * instead.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.StreamTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UpNickNameActivity extends Activity {
	EditText et_user;
	/**
	 * Shared between the click handler, the worker and handler; it holds the value last submitted
	 * and starts empty.
	 */
	String nickname="";
	
	/**
	 * what=0 is success; what=1, a failed request, shows 修改失败. Server-side refusals show
	 * nothing.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "昵称设置成功。", Toast.LENGTH_LONG).show();
				// The global nickname is updated only after the server confirms the change.
				Dom.NickName=nickname;
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upnickname);
		Dom.fullScreen(UpNickNameActivity.this);
		ImageView button_back=findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				UpNickNameActivity.this.finish();
			}
		});
		et_user=findViewById(R.id.et_user);
		TextView upload=findViewById(R.id.upload);
		upload.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				nickname=et_user.getText().toString();
				// Only the space character is removed, so a b c becomes abc, while tabs and other
				// whitespace stay.
				nickname=nickname.replace(" ", "");
				// Input made only of spaces ends up empty here, gets a toast and sends no request.
				if(nickname.length()<=0||nickname.equals("")){
					Toast.makeText(UpNickNameActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
				}else{
					new Thread(new Runnable() {
						
						public void run() {
							try {
								uploadNickName(nickname);
							} catch (Exception e) {
								// Network and JSON failures both end up as the 修改失败 toast.
								handler.sendEmptyMessage(1);
							} 
						}
					}).start();
					
				}
			}
		});
	}

	public void uploadNickName(String nickname)throws Exception{
		String path = Dom.ALL_Path + "/user/updatenickname";
		// The nickname is URL-encoded as UTF-8, so non-ASCII text and characters such as & reach
		// the server intact.
		String data="logintoken="+Dom.LoginToken+"&nickname="+URLEncoder.encode(nickname, "utf-8");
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
		// A status other than 200 ends silently, without a message to handler.
		if(conn.getResponseCode() == 200){
			InputStream inStream = conn.getInputStream();
			byte[] bt = StreamTool.read(inStream);
			String result =  new String(bt);
			System.out.println("修改昵称："+result);
			JSONObject json = new JSONObject(result);
			
			String success=json.getString("success");
			// Only "true" posts success; "false" or any other value posts nothing.
			if(!success.equals("false") && success.equals("true")){
				Message mes = new Message();
				mes.what=0;
				handler.sendMessage(mes);
			}
			
		}
	}
}
