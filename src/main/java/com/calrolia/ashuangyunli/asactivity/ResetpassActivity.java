package com.calrolia.ashuangyunli.asactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FormPost;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Changes the login password the way SetzfpassActivity sets the pay password: an SMS code to the
 * rider's phone and the new password typed twice.
 */
public class ResetpassActivity extends SetzfpassActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.textview_title)).setText("修改登录密码");
		// 0 changed, 1 the server's refusal; unlike the pay password, Dom.PayPwd stays as it is.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(ResetpassActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 1:
					Toast.makeText(ResetpassActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}

	@Override
	public void uploadPassword(String sms_id, String code, String password) throws Exception {
		JSONObject js_user = FormPost.post("/user/resetpwd", "logintoken=" + Dom.LoginToken + "&smsid=" + sms_id
				+ "&code=" + URLEncoder.encode(code, "utf-8") + "&pwd=" + URLEncoder.encode(password, "utf-8"));
		Message mes = new Message();
		if (js_user.getString("success").equals("true")) {
			mes.what = 0;
		} else {
			mes.what = 1;
			mes.obj = js_user.getString("msg");
		}
		handler.sendMessage(mes);
	}
}
