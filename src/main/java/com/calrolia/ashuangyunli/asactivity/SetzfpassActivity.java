/*
 * Lets the signed-in user set a pay password that an SMS code confirms. The checking button posts
 * the phone number shown on screen to /user/sendsms on a worker thread, keeps the returned smsid
 * in service_yz and starts a 60-second countdown that locks the button. The upload button then
 * requires both password fields to match and posts the token, smsid, typed code and password to
 * /user/setpaypwd. Both requests report back only through handler, which shows server messages as
 * toasts or, on success, marks the pay password as set and closes the screen.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SetzfpassActivity extends Activity {
	
	TextView upload;
	/**
	 * Despite its name, this field holds the second entry of the new password: upload compares it
	 * with new_password and never sends its text.
	 */
	EditText old_password;
	EditText new_password;
	String str_oldpassword;
	String str_newpassword;
	private Button checking;
	/**
	 * Built in onCreate with 60000 ms in total and 1000 ms ticks, so the button counts down about
	 * once a second for a minute.
	 */
	private TimeCount time;
	EditText et_yanzheng;
	/**
	 * Runs on the main thread. what=0 marks the pay password as set (Dom.PayPwd = "1") and closes
	 * the screen. what=1 shows the server's msg text or a network error. Any other what value is
	 * ignored.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Dom.PayPwd = "1";
				Toast.makeText(SetzfpassActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				SetzfpassActivity.this.finish();
				break;
			case 1:
				Toast.makeText(SetzfpassActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	/**
	 * Phone number read from tv_user_phone when checking is clicked.
	 */
	String stell;
	/**
	 * The code typed into et_yanzheng, read on each upload click.
	 */
	String service_code;
	/**
	 * The smsid from the last successful sendsms reply; the upload request reads it, so it must be
	 * set before upload for the request to carry a real id.
	 */
	String service_yz;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setzfpassword);
		Dom.fullScreen(this);
		old_password=findViewById(R.id.old_password);
		et_yanzheng=findViewById(R.id.et_yanzheng);
		new_password=findViewById(R.id.new_password);
		upload=findViewById(R.id.upload);
		upload.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				service_code=et_yanzheng.getText().toString();
				str_oldpassword=old_password.getText().toString();
				str_newpassword=new_password.getText().toString();
				// A request goes out only when both entries are equal. Otherwise the error is
				// shown on old_password and nothing is sent. Two empty entries also pass this
				// check.
				if(!str_newpassword.equals(str_oldpassword)){
					old_password.setError("两次输入的密码不一致");
				}else{
					// The HTTP call runs off the main thread because Android forbids network
					// access on the UI thread.
					new Thread(new Runnable() {
						
						public void run() {
							try {
								// service_yz is only filled after a successful sendsms reply.
								// Before that it is null, and string concatenation sends it as the
								// text "null". A failed request shows a network error.
								uploadPassword(service_yz, service_code, str_newpassword);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(1, "网络错误，请重试"));
							} 
						}
					}).start();
				}
				
			}
		});
		// Final so the checking listener can read it; its text comes from Dom.UserName, so the SMS
		// goes to that value.
		final TextView tv_user_phone=findViewById(R.id.tv_user_phone);
		tv_user_phone.setText(Dom.UserName);
		ImageView button_back=findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SetzfpassActivity.this.finish();
			}
		});
		time = new TimeCount(60000, 1000);
		checking=findViewById(R.id.checking);
		checking.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Read on the main thread before the worker starts, so the thread uses the number
				// as it was at click time.
				stell =tv_user_phone.getText().toString();
				new Thread(new Runnable() {
					
					public void run() {
						sendSmsCode(stell);
				        // Starts after sendSmsCode returns, whether the request succeeded or not.
				        time.start();
					}
				}).start();
				
			}
		});
	}
	
	/**
	 * 修改支付密码
	 * @throws Exception 
	 */
	public  void uploadPassword(String sms_id,String code,String password)throws Exception {
		// Runs on the worker thread and reports only through handler. The token and smsid are
		// appended as they are; the code and password are URL-encoded as UTF-8, so a password a&b
		// is sent as a%26b and cannot split the form.
		String path = Dom.ALL_Path + "/user/setpaypwd";
		String data="logintoken="+Dom.LoginToken+"&smsid="+sms_id+"&code="+URLEncoder.encode(code, "utf-8")+"&pwd="+URLEncoder.encode(password, "utf-8");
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
		// The length comes from the encoded bytes, not the character count.
		conn.setRequestProperty("Content-Length",String.valueOf(datas.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(datas);
		
		// Any status other than 200 returns without posting a message, so the screen stays as it
		// is.
		if(conn.getResponseCode() == 200){
			InputStream inStream = conn.getInputStream();
			byte[] bt = StreamTool.read(inStream);
			String result =  new String(bt);
			System.out.println("修改密码："+result);
			JSONObject json = new JSONObject(result);
			
			// A missing success or msg key throws JSONException, and the caller shows it as a
			// network error. Any value other than "true" or "false" posts nothing.
			String success=json.getString("success");
			if(success.equals("false")){
				Message mes = new Message();
				mes.what=1;
				mes.obj=json.getString("msg");
				handler.sendMessage(mes);
			}else if(success.equals("true")){
				Message mes = new Message();
				mes.what=0;
				handler.sendMessage(mes);
			}
			
		}
	}
	
	/**
	 * 验证码时效
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {// 计时完毕时触发
			checking.setText("重新验证");
			// Makes the button clickable again once the minute is over, so a new code can be
			// requested.
			checking.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			checking.setClickable(false);
			// Integer division truncates, e.g. 59999 ms shows 59秒.
			checking.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Requests an SMS code for user_phone. On success it stores the returned smsid in service_yz
	 * for the later setpaypwd call. A failed request shows a network error.
	 */
	protected void sendSmsCode(String user_phone) {
		try {
			// The body carries only the URL-encoded phone number; no login token is sent.
			String path = Dom.ALL_Path + "/user/sendsms";
			String data="&phone="+URLEncoder.encode(user_phone, "utf-8");
			byte[] datas=data.getBytes();
			URL url = new URL(path);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(50000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			//设置请求头中的信息
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			
			conn.setRequestProperty("Content-Length",String.valueOf(datas.length));
			//保存提交的数据
			OutputStream outStream = conn.getOutputStream();
			outStream.write(datas);
			conn.getResponseCode();
			if(conn.getResponseCode() == 200){
				InputStream inStream = conn.getInputStream();
				byte[] bt = StreamTool.read(inStream);
				String result =  new String(bt);
				System.out.println("短息发送"+result);
				
				JSONObject json = new JSONObject(result);
				String success = json.getString("success");
				if (success.equals("true")) {
					
					// data is read as a string and parsed again as a JSON object that holds smsid.
					JSONObject smsIdJson = new JSONObject(json.getString("data"));
					service_yz = smsIdJson.getString("smsid");
					
				} else {
			     	Message mes = new Message();
							mes.what=1;
							mes.obj=json.getString("msg");
							handler.sendMessage(mes);
				}
			}
		} catch (Exception e) {
			// Covers I/O and JSON failures alike, so a malformed reply also shows the network
			// error.
			handler.sendMessage(handler.obtainMessage(1, "网络错误，请重试"));
		}
	}
}
