/*
 * Logs a rider in and routes them to the next screen. The phone and password fields start filled
 * from the "person" preferences. A login click posts the credentials on a worker thread through
 * Login, which fills the shared Dom fields and posts 100 or 500 to the handler on the main thread.
 * On 100 the handler signs in to chat with the ease account that Login just stored, then loggedIn
 * saves the submitted account and opens a screen chosen by Dom.authed. The WeChat button only
 * sends an auth request.
 */
package com.calrolia.ashuangyunli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.calrolia.ashuangyunli.asactivity.CreateUserActivity;
import com.calrolia.ashuangyunli.asactivity.MainActivity;
import com.calrolia.ashuangyunli.asactivity.RenZhengActivity;
import com.calrolia.ashuangyunli.utils.FormPost;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The launcher: logs a rider in by phone and password (the saved account is filled in) or by
 * WeChat, signs in to chat, then opens verification or the main screen.
 */
public class LoginActivity extends Activity {

	/**
	 * stell and spassword hold the values read at the login click, and loggedIn saves exactly
	 * those, not whatever the fields contain later.
	 */
	EditText tell, password;
	String stell, spassword;
	/**
	 * A new dialog is made at each login click and is dismissed on every outcome: loggedIn, a chat
	 * error, or a 500.
	 */
	private ProgressDialog mDialog;
	private IWXAPI api;

	/**
	 * 100 logged in to the backend: sign in to chat and go on; 500 shows the refusal.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					// A chat session kept from an earlier start counts as signed in, so a second
					// chat login is skipped and the screen moves straight on.
					if (EMClient.getInstance().isLoggedInBefore()) {
						loggedIn();
						break;
					}
					// Dom.uname and Dom.uupwd were set by Login just before it sent 100, so they
					// hold this login's chat account.
					EMClient.getInstance().login(Dom.uname, Dom.uupwd, new EMCallBack() {
						@Override
						public void onSuccess() {
							// The result is moved onto the UI thread because loggedIn dismisses
							// the dialog and starts activities.
							runOnUiThread(new Runnable() {
								public void run() {
									// Stored conversations are loaded into memory before any chat
									// screen can be opened from the next activity.
									EMClient.getInstance().chatManager().loadAllConversations();
									loggedIn();
								}
							});
						}

						@Override
						public void onError(final int code, final String message) {
							runOnUiThread(new Runnable() {
								public void run() {
									// The backend login has already succeeded at this point, but
									// the screen stays open so the rider can try again.
									mDialog.dismiss();
									Toast.makeText(LoginActivity.this, "聊天登录失败 code: " + code + ", message:" + message, Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {
						}
					});
					break;
				case 500:
					mDialog.dismiss();
					// msg.obj is either the server's msg or the network-error text that Login
					// sets.
					Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Dom.fullScreen(this);
		// The app id is passed later, through registerApp when the WeChat button is clicked.
		api = WXAPIFactory.createWXAPI(this, null);
		ImageView back = findViewById(R.id.button_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tell = findViewById(R.id.tell);
		password = findViewById(R.id.password);
		// loggedIn writes these keys; on a first start both are absent, so both fields start as
		// "".
		SharedPreferences sp_user = getSharedPreferences("person", MODE_PRIVATE);
		tell.setText(sp_user.getString("User", ""));
		password.setText(sp_user.getString("Psw", ""));

		Button up_login = findViewById(R.id.up_login);
		up_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stell = tell.getText().toString();
				spassword = password.getText().toString();
				// Only an empty string is refused; a phone or password made of spaces is still
				// sent.
				if ("".equals(stell)) {
					tell.setError("电话不能为空！");
					return;
				}
				if ("".equals(spassword)) {
					password.setError("密码不能为空！");
					return;
				}
				mDialog = new ProgressDialog(LoginActivity.this);
				mDialog.setMessage("正在登录，请稍后...");
				mDialog.show();
				// The network call runs off the main thread, and its result comes back only
				// through handler.
				new Thread(new Runnable() {
					public void run() {
						Login(stell, spassword);
					}
				}).start();
			}
		});
		TextView user_create = findViewById(R.id.user_create);
		user_create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, CreateUserActivity.class));
			}
		});
		Button wx_login = findViewById(R.id.wx_login);
		wx_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// WXEntryActivity gets the answer and logs in with the WeChat id.
				api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks WeChat for the user's profile, and the state string is
				// returned with the answer.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			}
		});
	}

	/**
	 * Saves the account for the next start and opens verification ("0") or the main screen ("1").
	 */
	private void loggedIn() {
		mDialog.dismiss();
		Editor editor_user = getSharedPreferences("person", MODE_PRIVATE).edit();
		editor_user.putString("User", stell);
		editor_user.putString("Psw", spassword);
		// commit writes synchronously, so the account is stored before this activity finishes.
		editor_user.commit();
		// An authed value other than "0" or "1" starts no screen, but the activity still finishes.
		if (Dom.authed.equals("0")) {
			startActivity(new Intent(LoginActivity.this, RenZhengActivity.class));
		} else if (Dom.authed.equals("1")) {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
		}
		finish();
	}

	/**
	 * Runs on a worker thread and answers the handler with 100 or 500.
	 */
	public void Login(String phone, String pwd) {
		Message msg = new Message();
		try {
			// Phone and password are URL-encoded so that characters such as & or = cannot split
			// the form fields; lgtype and urole are sent as fixed values.
			JSONObject myJsonObject = FormPost.post("/user/login", "phone=" + URLEncoder.encode(phone, "utf-8")
					+ "&lgtype=0&pwd=" + URLEncoder.encode(pwd, "utf-8") + "&urole=2");
			if (myJsonObject.getString("success").equals("true")) {
				// data, user and ease are each re-parsed from their string form, so the reply
				// nests them as JSON objects or as JSON text.
				JSONObject dater = new JSONObject(myJsonObject.getString("data"));
				JSONObject user = new JSONObject(dater.getString("user"));
				// Any missing key here throws, and the catch below reports that as the network
				// error rather than a server message.
				Dom.UserID = user.getString("uid");
				Dom.LoginToken = user.getString("token");
				Dom.NickName = user.getString("nickname");
				Dom.UserFace = user.getString("face");
				Dom.hasauth = user.getString("hasauth");
				Dom.authed = user.getString("authed");
				Dom.UserName = user.getString("phone");
				Dom.PayPwd = user.getString("paypwd");
				JSONObject ease = new JSONObject(dater.getString("ease"));
				Dom.uuid = ease.getString("uuid");
				Dom.uupwd = ease.getString("uupwd");
				Dom.uname = ease.getString("uname");
				msg.what = 100;
			} else {
				msg.what = 500;
				// optString yields "" when msg is absent, so the toast shows empty text instead of
				// failing.
				msg.obj = myJsonObject.optString("msg");
			}
		} catch (Exception e) {
			msg.what = 500;
			msg.obj = "网络错误，请重试";
		}
		// The handler was created on the main thread, so sending from this worker thread runs
		// handleMessage there.
		handler.sendMessage(msg);
	}
}
