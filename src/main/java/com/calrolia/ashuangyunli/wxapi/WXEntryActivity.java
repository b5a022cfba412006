/*
 * Completes WeChat sign-in after WeChat returns to the app: onCreate hands the launch intent to
 * the SDK, which calls onResp with an auth code. A worker thread trades the code for an openid and
 * access token, then fetches the profile, writing results into static fields of Dom. Each step
 * reports back by posting a numbered message to handler, which runs on the main thread. Depending
 * on the stored login token, handler either binds the WeChat id to the current account, or signs
 * the chat client out and logs in with the WeChat id. After a successful login it logs in to the
 * chat client and opens the next screen. Codes: -1 login, 0 profile ready, 1 login refused, 2
 * logged in, 200 bind ok, 500 error text in obj.
 */
package com.calrolia.ashuangyunli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.asactivity.CreateUserActivity;
import com.calrolia.ashuangyunli.asactivity.MainActivity;
import com.calrolia.ashuangyunli.asactivity.RenZhengActivity;
import com.calrolia.ashuangyunli.utils.StreamTool;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Thirdparty Wechat Login
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * SDK handle created in onCreate and used there to dispatch the launch intent to onReq or
	 * onResp.
	 */
	private IWXAPI api;

	/**
	 * Set by Get_WX_OpenId to the openid from the token reply; unlike Dom.openid it is not
	 * replaced by the unionid later, so bindwxid sends this value.
	 */
	String openid;

	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity, the main thread; worker threads post here so toasts and activity starts run on the
	 * UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Reached after signOut succeeds: logs in to the app server as login type "2" with
				// Dom.openid as the third-party id, which by now holds the unionid written by
				// Get_WX_Userinfo.
				case -1:
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Network calls run on a new thread because Android rejects them on the
						// main thread; any exception, including a missing JSON key, ends as the
						// generic 500 toast.
						try {
							Login("","","2","","",Dom.openid);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
						}
					}
				}).start();
					break;
				case 0:
					// A stored token shorter than 16 characters, or equal to this literal, is
					// treated as no session: the chat client is signed out and the flow continues
					// at case -1; otherwise the WeChat openid is bound to the current account.
					if(Dom.LoginToken.length()<16||Dom.LoginToken.equals("0000000000000000")){
						signOut();
					}else{
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									bindwxid(openid);
								} catch (Exception e) {
									handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
								}
							}
						}).start();
					}
					break;
				// Posted when the server answers the login with success other than "true"; the
				// user is sent to CreateUserActivity with ZC_Type "2" and the title text as
				// extras.
				case 1: {
					Intent intent = new Intent(WXEntryActivity.this, CreateUserActivity.class);
					intent.putExtra("ZC_Type", "2");
					intent.putExtra("TV_titel","完善信息");
					startActivity(intent);
					break;
				}
				case 2:

					// Skips the chat login when the client reports an earlier session; both
					// branches then route by Dom.authed: "0" opens RenZhengActivity, "1" opens
					// MainActivity, and any other value opens nothing.
					if (!EMClient.getInstance().isLoggedInBefore()) {//判断如果登录过就不需要重新登录
						// Uses the chat credentials from the ease object that Login stored in Dom.
						EMClient.getInstance().login(Dom.uname, Dom.uupwd, new EMCallBack() {
							@Override
							public void onSuccess() {
								System.out.println("环信登录成功");
								// 在做打开主页面的操作
								runOnUiThread(new Runnable() {

									public void run() {
										// runOnUiThread puts the conversation load and the
										// activity start on the main thread whatever thread the
										// callback uses; conversations are loaded before the next
										// screen opens.
										EMClient.getInstance().chatManager().loadAllConversations();

										if (Dom.authed.equals("0")){
											Intent intent = new Intent(WXEntryActivity.this, RenZhengActivity.class);
											startActivity(intent);
										}else if (Dom.authed.equals("1")){
											Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
											startActivity(intent);
										}

									}
								});
							}

							@Override
							public void onError(final int code, final String error) {
								// 在出错的情况下执行相关操作
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Log.d("devtag", "登录失败 Error code:" + code + ", message:" + error);
										// Maps known chat login error codes to a readable toast;
										// every branch still appends the raw code and message.
										switch (code) {
											// 网络异常 2
											case 2:
												Toast.makeText(WXEntryActivity.this, "网络错误" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 无效的用户名 101
											case 101:
												Toast.makeText(WXEntryActivity.this, "无效的用户名" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 无效的密码 102
											case 102:
												Toast.makeText(WXEntryActivity.this, "无效的密码" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 用户认证失败，用户名或密码错误 202
											case 202:
												Toast.makeText(WXEntryActivity.this, "用户认证失败，用户名或密码错误" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 用户不存在 204
											case 204:
												Toast.makeText(WXEntryActivity.this, "用户不存在" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 无法访问到服务器 300
											case 300:
												Toast.makeText(WXEntryActivity.this, "无法访问到服务器" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 等待服务器响应超时 301
											case 301:
												Toast.makeText(WXEntryActivity.this, "等待服务器响应超时" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 服务器繁忙 302
											case 302:
												Toast.makeText(WXEntryActivity.this, "服务器繁忙" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											// 未知的服务器异常 303
											case 303:
												Toast.makeText(WXEntryActivity.this, "未知的服务器异常" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												break;
											default:
												// Any code not listed above gets this generic text
												// and is also printed.
												Toast.makeText(WXEntryActivity.this, "ml_sign_in_failed" + " code: " + code + ", message:" + error, Toast.LENGTH_LONG).show();
												System.out.println("-----------------" + error);
												break;
										}
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}
						});
					}else{
						System.out.println("环信已登录直接进入主页");
						if (Dom.authed.equals("0")){
							Intent intent = new Intent(WXEntryActivity.this, RenZhengActivity.class);
							startActivity(intent);
						}else if (Dom.authed.equals("1")){
							Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
							startActivity(intent);
						}
					}

					break;
				case 200:
					Toast.makeText(WXEntryActivity.this, "操作成功", Toast.LENGTH_LONG).show();
					break;
				// The text to show travels in obj; each 500 sender in this class sets obj to a
				// string.
				case 500:
					Toast.makeText(WXEntryActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Creates the SDK handle with the app id and lets it parse the intent WeChat used to start
		// this activity, which leads to onResp for a response.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged.
		System.out.println("进入Req回调");

	}

	@Override
	public void onResp(BaseResp resp) {

		try {
			// Share responses just close the activity; every other response type is treated as a
			// sign-in result.
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				finish();
				break;
			default:
				String code;
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					// The cast assumes a SendAuth response; any exception in this method, a failed
					// cast included, is caught by the empty catch below.
					code = ((SendAuth.Resp) resp).code;
					System.out.println("用户同意授权");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Order matters: Get_WX_Userinfo reads Dom.openid and
								// Dom.access_token, which Get_WX_OpenId writes; if the token
								// request does not return 200 they keep their earlier values.
								Get_WX_OpenId(code);
								Get_WX_Userinfo(Dom.openid, Dom.access_token);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
							}
						}
					}).start();

					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					System.out.println("用户取消" + (-1));
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					System.out.println("发送被拒绝" + (-4));
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					System.out.println("当前环境不支持" + (-40));
					break;
				default:
					System.out.println("其他错误" + (-100));
					break;
				}
				// Runs for every errCode, ERR_OK included, without waiting for the worker thread,
				// which keeps posting to handler afterwards.
				finish();

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Posts the auth code to the WeChat oauth2 access_token endpoint as a form body; on HTTP 200
	 * stores openid in Dom and in the field, and access_token in Dom. A non-200 reply changes
	 * nothing and throws nothing, while a reply missing a key throws JSONException to the caller.
	 */
	public void Get_WX_OpenId(String code) throws Exception {
		String str = "appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
		byte[] entity = str.getBytes();//生成实体数据
		URL url =new URL("https://api.weixin.qq.com/sns/oauth2/access_token");
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		// Only the connect timeout is set here, 50 s; no read timeout is set.
		conn.setConnectTimeout(50000);
		conn.setRequestMethod("POST");
		// 如果通过post提交数据，必须设置允许对外输出数据
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream outStream =conn.getOutputStream();
		outStream.write(entity);
		// getResponseCode sends the written body and waits for the reply status.
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			byte[] data = StreamTool.read(inputStream);
			JSONObject json;
			String result = new String(data);
			System.out.println("获取微信openid");
			json = new JSONObject(result);
			Dom.openid=json.getString("openid");
			openid=json.getString("openid");
			Dom.access_token=json.getString("access_token");
		}
	}
	/***
	 * 退出登录
	 */
	private void signOut() {
		// Logs the chat client out asynchronously; only success posts -1 to start the WeChat
		// login, while an error is logged and the flow stops there.
		EMClient.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.i("环信", "logout success");
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(int code, String message) {
				Log.i("环信", "logout error " + code + " - " + message);

			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}
	/**
	 * Posts openid and access token to the userinfo endpoint; on 200 stores nickname and head
	 * image URL and overwrites Dom.openid with the unionid. Message 0 is posted only when that
	 * unionid is non-empty; a reply lacking any of these keys throws instead.
	 */
	public void Get_WX_Userinfo(String openid1, String accessToken) throws Exception {
		byte[] entity = ("openid="+openid1+"&access_token="+accessToken).getBytes();//生成实体数据
		URL url =new URL("https://api.weixin.qq.com/sns/userinfo");
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(50000);
		conn.setRequestMethod("POST");
		// 如果通过post提交数据，必须设置允许对外输出数据
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream outStream =conn.getOutputStream();
		outStream.write(entity);
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			byte[] data = StreamTool.read(inputStream);
			JSONObject json;
			String result = new String(data);//打印返回的信息
			System.out.println("获取微信用户info"+ result);
			json = new JSONObject(result);
			Dom.NickName=json.getString("nickname");
			Dom.headimgurl=json.getString("headimgurl");
			Dom.openid=json.getString("unionid");
			if(!Dom.openid.equals("")){
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}

		}
	}
	/**
	 * Logs in to the app server with a form body; only phone is URL-encoded, other values go in as
	 * given, and urole is always 2. From case -1 the body is
	 * "phone=&lgtype=2&pwd=&smsid=&code=&thirdid=<unionid>&urole=2". A non-200 reply posts
	 * nothing.
	 */
	public void Login(String phone1, String pwd1, String lgtype, String smsid, String code,String thirdid) throws Exception {
		String path = Dom.ALL_Path + "/user/login";
		byte[] entity = ("phone=" + URLEncoder.encode(phone1,"utf-8") + "&lgtype=" + lgtype + "&pwd=" + pwd1
				+ "&smsid=" + smsid + "&code=" + code + "&thirdid=" + thirdid + "&urole=2").getBytes();// 生成实体数据
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(50000);
		conn.setRequestMethod("POST");
		// 如果通过post提交数据，必须设置允许对外输出数据
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(entity);
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			byte[] data = StreamTool.read(inputStream);
			JSONObject json;
			String result = new String(data);
			System.out.println("登录");
			json = new JSONObject(result);
			// success is read with getString, so a JSON boolean true also matches "true".
			if(json.getString("success").equals("true")){

				// data, user and ease are nested objects reparsed from their string form; on
				// success all user and chat fields land in Dom before message 2 is posted.
				JSONObject jsonall= new JSONObject(json.getString("data"));
				JSONObject user = new JSONObject(jsonall.getString("user"));
				Dom.LoginToken=user.getString("token");
				Dom.NickName=user.getString("nickname");
				Dom.UserFace=user.getString("face");
				Dom.hasauth=user.getString("hasauth");
				Dom.authed=user.getString("authed");
				Dom.UserName=user.getString("phone");
				Dom.PayPwd=user.getString("paypwd");
				JSONObject ease= new JSONObject(jsonall.getString("ease"));
				Dom.uuid=ease.getString("uuid");
				Dom.uupwd=ease.getString("uupwd");
				Dom.uname=ease.getString("uname");
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			}else{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("msg");
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * Binds the given openid to the account of Dom.LoginToken; posts 200 on success "true", else
	 * 500 with the server msg, and nothing on a non-200 reply. Its connect timeout is 5 s, a tenth
	 * of the other requests.
	 */
	public void bindwxid(String openid1) throws Exception {
		String path = Dom.ALL_Path + "/user/bindtxinfo";
		byte[] entity = ("logintoken=" + Dom.LoginToken +"&openid=" + openid1).getBytes();// 生成实体数据
		URL url =new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		// 如果通过post提交数据，必须设置允许对外输出数据
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(entity);
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			byte[] data = StreamTool.read(inputStream);
			String result = new String(data);// 打印返回的信息
			System.out.println("绑定微信" + result);
			JSONObject json;
			json = new JSONObject(result);
			if (json.getString("success").equals("true")) {

				System.out.println("绑定成功");
				Message msg = new Message();
				msg.what = 200;
				handler.sendMessage(msg);

			} else {
				System.out.println("绑定失败");
				Message msg = new Message();
				msg.what = 500;
				msg.obj = json.getString("msg");
				handler.sendMessage(msg);
			}
		}
	}
}
