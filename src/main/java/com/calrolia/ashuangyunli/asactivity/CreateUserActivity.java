/*
 * Registers an account with phone, password and SMS code, then either closes or, for a third-party
 * registration, logs in again and opens the next screen. Network calls run on plain worker threads
 * and report back by posting numbered messages to the handler, which does the UI work on the main
 * thread. For a type other than "0" the chain is: registration success (0) signs out of the chat
 * client, logout success (1) calls the login endpoint, and login success (100) logs into the chat
 * client and routes by auth state. The click handlers, worker threads and handler share fields
 * such as stell, spassword and service_yz.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.StreamTool;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CreateUserActivity extends Activity {

	String name,dname;
	EditText nickname, password, tell, yanzheng;
	CheckBox user_text_ok;
	Button up_create;
	private ProgressDialog mDialog;
	String stell, spassword,snickname, image, uid;
	/**
	 * service_yz is the SMS id sent with registration; sendSmsCode overwrites it with the server's
	 * smsid when sending succeeds, otherwise the starting value is sent.
	 */
	String service_yz="1314",user_yz="", info = "";
	private Button checking;
	private TimeCount time;


	/**
	 * Every message is handled on the main thread; in codes 500 and 501, msg.obj carries the toast
	 * text.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A default registration ends here, while any other type first signs out of the
				// chat client, whose success callback posts 1 to continue.
				case 0:if (ZC_Type.equals("0")) {  //默认注册直接结束，第三方注册则重新登录
								Toast.makeText(CreateUserActivity.this, "注册成功", Toast.LENGTH_LONG).show();
								finish();
							}else {
								signOut();
							}

						break;
				case 1:
					// Login does blocking HTTP, so it runs off the main thread; it sends empty
					// phone and password and identifies the user by ZC_Type and Dom.openid, and
					// any exception, including JSON errors, becomes a 500 toast.
					new Thread(new Runnable() {
						public void run() {
							try {
								System.out.println("注册类型："+ZC_Type+"--"+Dom.openid);
								QQWXLogin("", "",ZC_Type,"","",Dom.openid);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
							}
						}
					}).start();
					break;

				case 5:
					SharedPreferences sp_user = getSharedPreferences("person", MODE_PRIVATE);
					Editor editor_user = sp_user.edit();
					editor_user.putString("User", stell);
					editor_user.putString("Psw", spassword);
					editor_user.commit();

					Intent intent = new Intent(CreateUserActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				case 6:
					Toast.makeText(CreateUserActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
					break;
				case 100:
					System.out.println("环信登录中.....");
					// Logs in only when the client holds no earlier session; otherwise this case
					// does nothing further.
					if (!EMClient.getInstance().isLoggedInBefore()) {// 判断用户需要登录
						EMClient.getInstance().login(Dom.uname,Dom.uupwd, new EMCallBack() {//回调
							@Override
							public void onSuccess() {
								System.out.println("环信登录成功");
								// The success callback is wrapped in runOnUiThread so loading
								// conversations, dismissing the dialog and starting activities
								// happen on the main thread.
								runOnUiThread(new Runnable() {
									public void run() {
										EMClient.getInstance().chatManager().loadAllConversations();
											//判断是否已经认证，没有认证跳到认证页面上
										if (Dom.authed.equals("0")){
											mDialog.dismiss();
											Intent i = new Intent(CreateUserActivity.this, RenZhengActivity.class);
											startActivity(i);
										}else if(Dom.authed.equals("1")){
											mDialog.dismiss();
											Intent intent = new Intent(CreateUserActivity.this, MainActivity.class);
											startActivity(intent);
										}
										finish();
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(final int code, final String message) {

								 // Maps known chat error codes to a toast with code and text, e.g.
								 // 204 shows "用户不存在 code: 204, message:..."; unlisted codes take
								 // the default, and the activity stays open.
								 runOnUiThread(new Runnable() {
									 public void run() {
										 mDialog.dismiss();
										 Log.d("sample_dev", "登录失败 Error code:" + code +", message:" + message);

										 switch (code){
											case 300:  //无法访问到服务器
												Toast.makeText(CreateUserActivity.this,"无法访问到服务器 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 301: //等待服务器响应超时
												Toast.makeText(CreateUserActivity.this,"等待服务器响应超时 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 302:  //服务器繁忙
												Toast.makeText(CreateUserActivity.this,"服务器繁忙 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 303:   //未知的服务器异常
												Toast.makeText(CreateUserActivity.this,"未知的服务器异常 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 102:  //无效的密码
												Toast.makeText(CreateUserActivity.this,"无效的密码 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 101:  //无效的用户名
												Toast.makeText(CreateUserActivity.this,"无效的用户名 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 202:
												Toast.makeText(CreateUserActivity.this,"用户认证失败，用户名或密码错误 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 204:  //用户不存在
												Toast.makeText(CreateUserActivity.this,"用户不存在 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											case 2:  //网络错误
												Toast.makeText(CreateUserActivity.this,"网络错误 code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												break;
											default:   //ml_sign_in_failed
												Toast.makeText(CreateUserActivity.this, "ml_sign_in_failed code: " + code + ", message:" + message , Toast.LENGTH_LONG).show();
												System.out.println("-----------------"+message);
												break;
										}
										
									}
								}); 

							}
						});
					}
					break;
				case 500:
					Toast.makeText(CreateUserActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 501:
					Toast.makeText(CreateUserActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * "0" is the default registration and an intent extra overrides it; TV_titel is read from the
	 * intent only when ZC_Type is present, so a title without a type is ignored.
	 */
	String ZC_Type="0"; //注册类型 0默认
	String TV_titel="用户注册";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createuser);
		Dom.fullScreen(this);
		Intent intent1 = getIntent();
		if (intent1.getStringExtra("ZC_Type") != null) {
			ZC_Type = intent1.getStringExtra("ZC_Type"); //来源类型type
			TV_titel =intent1.getStringExtra("TV_titel"); //页面标题
		}
		System.out.println("当前登录类型"+ZC_Type);
		ImageView back = findViewById(R.id.button_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView user_text = findViewById(R.id.user_text);
		user_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateUserActivity.this, CreateUserTextActivity.class);
				startActivity(intent);
			}
		});
			user_text_ok = findViewById(R.id.user_text_ok);
		// Ties the register button to the agreement checkbox; up_create is assigned further down,
		// which works because this callback runs only when the box changes after onCreate.
		user_text_ok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					up_create.setEnabled(true);

				} else
					up_create.setEnabled(false);
			}
		});

		TextView textview_title = findViewById(R.id.textview_title);
		textview_title.setText(TV_titel);

		nickname = findViewById(R.id.nickname);
		nickname.setText(Dom.NickName);
		password = findViewById(R.id.password);
		tell = findViewById(R.id.tell);
		yanzheng = findViewById(R.id.yanzheng);
		up_create = findViewById(R.id.up_create);
		up_create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spassword = password.getText().toString();
				stell = tell.getText().toString();
				user_yz = yanzheng.getText().toString();
				snickname = nickname.getText().toString();
				// Checks run in order phone, password, code; an empty field gets an error on
				// itself and each passed check moves focus to the next field, and registration
				// runs only in the code check's else branch.
				if ("".equals(stell)) {
					tell.setError("电话不能为空！");
					return;
				} else {
					password.requestFocus();
				}
				if ("".equals(spassword)) {
					password.setError("密码不能为空！");
					return;
				} else {
					yanzheng.requestFocus();
				}

				if (user_yz.equals("")) {
					yanzheng.setError("验证码不能为空！");
				} else {


					// Phone and password go into the "person" preferences before the request is
					// sent, so they are stored even when registration then fails.
					SharedPreferences sp_user = getSharedPreferences("person", MODE_PRIVATE);
					Editor editor_user = sp_user.edit();
					editor_user.putString("User", stell);
					editor_user.putString("Psw", spassword);
					editor_user.commit();
					{

						mDialog = new ProgressDialog(CreateUserActivity.this);
						mDialog.setMessage("正在注册，请稍后...");
						mDialog.show();
						// Create throws on network or JSON errors; the catch turns any of them
						// into a toast on the main thread, and finally closes the dialog on
						// success and failure alike.
						Thread createThread = new Thread() {
							public void run() {
								try {

									// service_yz is whatever the last sendSmsCode call left in it.
									Create(stell, spassword,ZC_Type,service_yz, user_yz,Dom.openid,snickname,Dom.headimgurl);

								} catch (Exception e) {
									runOnUiThread(() -> Toast.makeText(CreateUserActivity.this, "服务端数据异常，请联系技术人员。", Toast.LENGTH_SHORT).show());
								}finally {
									mDialog.dismiss();
								}
							}
						};
						createThread.start();
					}
				}

			}
		});
		// A 60-second countdown ticking once per second drives the SMS button.
		time =new TimeCount(60000, 1000);
		checking = findViewById(R.id.checking);
		checking.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts after sendSmsCode returns whether or not sending worked,
				// since sendSmsCode catches its own errors.
				Thread smsThread = new Thread(new Runnable() {
					public void run() {
						stell = tell.getText().toString();

						sendSmsCode(stell);

						time.start();
					}
				});
				smsThread.start();

			}
		});






	}

	/**
	 * Only a successful logout continues the chain by posting 1; an error is logged and nothing
	 * further happens.
	 */
	private void signOut(){
		EMClient.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.i("环信", "logout success");
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(int i, String s) {
				Log.i("环信", "logout error " + i + " - " + s);
			}

			@Override
			public void onProgress(int i, String s) {
			}
		});
	}
		/**
		 * Locks the SMS button while counting down and unlocks it with a resend label at the end.
		 */
		class TimeCount extends CountDownTimer {
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	@Override
	public void onFinish() {
		checking.setText("重新验证");
		checking.setClickable(true);
	}
	@Override
	public void onTick(long millisUntilFinished) {
		checking.setClickable(false);
		// Integer division floors the seconds, e.g. 45300 ms remaining shows "45秒".
		checking.setText( millisUntilFinished / 1000 + "秒");
	}
	}

	//发送验证码短信
	protected void sendSmsCode(String phone) {
		// Posts the phone to /user/sendsms; on HTTP 200 with success "true" it stores data.smsid
		// in service_yz, a refusal posts 500 with the server's msg, any exception posts 500 with a
		// network error, and a non-200 status posts nothing.
		try {
			String datas = "&phone=" + URLEncoder.encode(phone, "utf-8");
			String path = Dom.ALL_Path +"/user/sendsms";
			byte[] data = datas.getBytes();
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(50 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);

			// HttpURLConnection caches the status, so the second call returns the same code
			// without another request.
			conn.getResponseCode();
					if (conn.getResponseCode() == 200) {

				InputStream inStream = conn.getInputStream();
				byte[] results1 = StreamTool.read(inStream);
				String cs = new String(results1);
				System.out.println("短息发送" + cs);
				JSONObject myJsonObject = new JSONObject(cs);
				String suc = myJsonObject.getString("success");
				if (suc.equals("true")) {
					JSONObject dater = new JSONObject(myJsonObject.getString("data"));
					service_yz=dater.getString("smsid");

				} else {
					Message msg = new Message();
					msg.what = 500;
					msg.obj = myJsonObject.getString("msg");
					handler.sendMessage(msg);
				}


			}

		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
		}

	}
	//账号注册
	public void Create(String username, String password,String lgtype,String smsid,String code,String openid,String  nickname,String imgurl) throws Exception {  //账号注册登录
		// Posts the registration form to /user/register with urole fixed at 2; success posts 0, a
		// refusal posts 501 with the server msg, a non-200 status posts nothing, and network or
		// JSON errors reach the caller.
		String path = Dom.ALL_Path +"/user/register";
		// The phone is encoded directly, so a null phone throws; every other field goes through
		// formValue.
		String datas = "phone=" + URLEncoder.encode(username, "utf-8") + "&lgtype="+formValue(lgtype)+"&pwd="+formValue(password)+"&smsid="+formValue(smsid)+"&code="+formValue(code)+"&thirdid="+formValue(openid)+"&nickname="+formValue(nickname)+"&uface="+formValue(imgurl)+"&urole="+"2";
		// 日志中不输出密码
		System.out.println("当前注册请求参数："+datas.replace("&pwd="+formValue(password)+"&", "&pwd=***&"));

		// Every value is URL-encoded to ASCII, so the byte count equals the character count and
		// Content-Length matches the body.
		byte[] data = datas.getBytes();

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(50 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);

		int a = conn.getResponseCode();
		System.out.println("code:" + a);
		if (a == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] results1 = StreamTool.read(inStream);
			String cs = new String(results1);
			System.out.println("注册帐号" + cs);
			JSONObject myJsonObject = new JSONObject(cs);
			String suc = myJsonObject.getString("success");
			if (suc.equals("true")) {  //true成功
				JSONObject dater = new JSONObject(myJsonObject.getString("data"));
				JSONObject  user= new JSONObject(dater.getString("user")); //获取user对象

				Message msg=new Message();
				msg.what=0;
				msg.obj=myJsonObject.getString("msg");
				handler.sendMessage(msg);

			} else { //失败
				Message msg=new Message();
				msg.what=501;
				msg.obj=myJsonObject.getString("msg");
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * String.valueOf turns null into the text "null", so a missing value is sent as that word
	 * instead of throwing; "a b&c" encodes to "a+b%26c".
	 */
	private static String formValue(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "utf-8");
	}

	/**
	 * Sends the registration form minus nickname and avatar to /user/login; on success it copies
	 * user and chat-account fields into Dom before posting 100, which reads Dom.uname and
	 * Dom.uupwd, so the assignments must come first.
	 */
	public void QQWXLogin(String username, String password,String lgtype,String smsid,String code,String openid ) throws Exception {  //QQ，微信登陆
		String path = Dom.ALL_Path +"/user/login";
		String datas = "phone=" + URLEncoder.encode(username, "utf-8") + "&lgtype="+formValue(lgtype)+"&pwd="+formValue(password)+"&smsid="+formValue(smsid)+"&code="+formValue(code)+"&thirdid="+formValue(openid)+"&urole="+"2";

		byte[] data = datas.getBytes();

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(50 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);


		if (conn.getResponseCode() == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] results1 = StreamTool.read(inStream);
			String cs = new String(results1);
			JSONObject myJsonObject = new JSONObject(cs);
			String suc = myJsonObject.getString("success");
			if (suc.equals("true")) {
				JSONObject dater = new JSONObject(myJsonObject.getString("data"));
				JSONObject  user= new JSONObject(dater.getString("user")); //获取user对象
				Dom.UserID = user.getString("uid"); //保存当前登录的用户ID
				Dom.LoginToken = user.getString("token");//保存当前登录的用户token
				Dom.NickName = user.getString("nickname"); //保存当前登录用户的nikename
				Dom.UserFace = user.getString("face"); //保存当前登录用户头像路径
				Dom.hasauth=user.getString("hasauth");
				Dom.authed=user.getString("authed");
				Dom.UserName=user.getString("phone");//保存电话号码
				Dom.PayPwd=user.getString("paypwd");//保存支付密码

				//获取环信信息
				JSONObject  ease= new JSONObject(dater.getString("ease")); //获取环信账号
				Dom.uuid=ease.getString("uuid");
				Dom.uupwd=ease.getString("uupwd");
				Dom.uname=ease.getString("uname");

				Message msg=new Message();
				msg.what=100;
				handler.sendMessage(msg);
			} else {

				Message msg=new Message();
				msg.what=500;
				// optString yields an empty toast text when msg is absent instead of throwing.
				msg.obj=myJsonObject.optString("msg");
				handler.sendMessage(msg);
			}


		} else {

			Message msg=new Message();
			msg.what=500;
			// A non-200 status shows as "httpCode:" plus the number, e.g. "httpCode:404".
			msg.obj="httpCode:"+conn.getResponseCode();
			handler.sendMessage(msg);
		}

	}

}
