/*
 * Changes the phone number in two requests, each run on a worker thread through send. The checking
 * button posts the new number to get an SMS code, and send keeps the returned smsid in service_yz
 * while a 60-second countdown locks the button. The upload button posts the login token, the
 * number, that smsid and the typed code. The handler then stores the number in Dom.UserName and
 * closes, or shows the refusal.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FormPost;

import org.json.JSONObject;

/**
 * Changes the rider's phone number: an SMS code goes to the new number, and the number with its
 * code is posted.
 */
public class ResetPhoneActivity extends Activity {
	EditText tell, yanzheng;
	Button checking;
	/**
	 * service_yz stays "" until a sendsms reply succeeds; it is written on a worker thread and
	 * read by the next upload request.
	 */
	String stell, service_yz = "";
	private TimeCount time;

	/**
	 * 0 changed (Dom.UserName is the new number), 500 shows the server's msg.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// stell was read at the upload click, so the number stored is the one that was
				// sent with the code.
				Dom.UserName = stell;
				Toast.makeText(ResetPhoneActivity.this, "手机号修改成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 500:
				Toast.makeText(ResetPhoneActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetphone);
		Dom.fullScreen(this);
		ImageView button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tell = findViewById(R.id.tell);
		yanzheng = findViewById(R.id.yanzheng);
		// The countdown runs 60000 ms in 1000 ms ticks, so the button counts down seconds from
		// about 60 before onFinish unlocks it.
		time = new TimeCount(60000, 1000);
		checking = findViewById(R.id.checking);
		checking.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stell = tell.getText().toString();
				if ("".equals(stell)) {
					tell.setError("电话不能为空！");
					return;
				}
				// The countdown starts before the request is made and runs whether or not the code
				// is sent.
				time.start();
				new Thread(new Runnable() {
					public void run() {
						send("/user/sendsms", "phone=" + Uri.encode(stell));
					}
				}).start();
			}
		});
		findViewById(R.id.upload).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The number is read again because the rider may have edited it after asking for
				// the code.
				stell = tell.getText().toString();
				final String code = yanzheng.getText().toString();
				if ("".equals(code)) {
					yanzheng.setError("验证码不能为空！");
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						send("/user/updatephone", "logintoken=" + Dom.LoginToken + "&phone=" + Uri.encode(stell)
								+ "&smsid=" + service_yz + "&code=" + Uri.encode(code));
					}
				}).start();
			}
		});
	}

	/**
	 * Posts one request: a sent code keeps its smsid, a changed number posts 0, a refusal 500.
	 */
	void send(String path, String data) {
		Message msg = new Message();
		try {
			JSONObject res = FormPost.post(path, data);
			if (!res.getString("success").equals("true")) {
				msg.what = 500;
				msg.obj = res.getString("msg");
			} else if (path.endsWith("sendsms")) {
				service_yz = new JSONObject(res.getString("data")).getString("smsid");
				// Returning here skips sendMessage, so the handler gets nothing for a sent code.
				return;
			} else {
				msg.what = 0;
			}
		} catch (Exception e) {
			msg.what = 500;
			msg.obj = "网络错误，请重试";
		}
		handler.sendMessage(msg);
	}

	/**
	 * Each tick disables the button and shows the whole seconds left, for example 42999 ms shows
	 * 42秒; onFinish enables it again with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			checking.setText("重新验证");
			checking.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			checking.setClickable(false);
			checking.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
