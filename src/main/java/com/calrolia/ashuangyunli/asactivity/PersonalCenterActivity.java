/*
 * Shows the signed-in user's profile page from the shared Dom fields, sends taps on its rows to
 * other screens, signs out through EMClient, and replaces the avatar. Changing the avatar runs as
 * a chain of steps. A picker dialog starts a gallery pick (request 1) or a camera capture (request
 * 2), and both feed a crop request (3). The cropped bitmap is written to calrolia1.jpg on external
 * storage. The handler then runs two background requests in order: message 4 uploads the file and
 * stores the returned path in faceimage, and message 2 sends that path to the user record, after
 * which message 0 or 3 reports the outcome on the main thread.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.LoginActivity;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.alipay.AlipayActivity;
import com.calrolia.ashuangyunli.utils.CircleImageView;
import com.calrolia.ashuangyunli.utils.FileImageUpload;
import com.calrolia.ashuangyunli.utils.StreamTool;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity implements OnClickListener{
	EditText user_name;
	TextView tv_user_phone, tv_nickname;
	LinearLayout top_image ,ll_yaoqing;
	Button up_login;
	String pwd;
	ImageView button_back ;
	private CircleImageView iv = null;
	private String path = "", tp = null;
	Bitmap bitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		Dom.fullScreen(this);
		init();
	}

	/**
	 * Wires every row's click handler and loads the current avatar; the avatar and header clicks
	 * go through this activity's onClick, while the other rows use inline listeners that only
	 * start screens.
	 */
	private void init() {
		tv_nickname = findViewById(R.id.tv_nickname);
		tv_nickname.setText(Dom.NickName);
		iv = findViewById(R.id.user_image);
		iv.setOnClickListener(this);
		top_image = findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		ll_yaoqing = findViewById(R.id.ll_yaoqing);
		ll_yaoqing.setOnClickListener(this);
		up_login = findViewById(R.id.up_login);
		up_login.setOnClickListener(this);
		button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();//返回到首页
			}
		});
		LinearLayout set_nickname = findViewById(R.id.set_nickname);
		set_nickname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PersonalCenterActivity.this,UpNickNameActivity.class);
				startActivity(i);
			}
		});
		LinearLayout ll_bangzhu = findViewById(R.id.ll_bangzhu);
		ll_bangzhu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(PersonalCenterActivity.this, "功能暂不开放", Toast.LENGTH_LONG).show();
				
			}
		});
		//加载用户头像
		iv = findViewById(R.id.user_image);
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a decoded 300x300
		// avatar takes about 180 KB rather than 360 KB, and the memory and disk caches spare a
		// re-download when the page is opened again.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(Dom.UserFace, iv,options2);
		//订单
		LinearLayout dd = findViewById(R.id.dd_layout);
		dd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new  Intent(PersonalCenterActivity.this, FaDanActivity.class);
				startActivity(i);
				
			}
		});
		
		//钱包
		LinearLayout qianbao = findViewById(R.id.ll_qianbao);//跳到支付宝
		qianbao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new  Intent(PersonalCenterActivity.this, AlipayActivity.class);
				startActivity(i);
				
			}
		});
		//系统
		LinearLayout ll_xitong = findViewById(R.id.ll_xitong);
		ll_xitong.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new  Intent(PersonalCenterActivity.this, SheZhiActivity.class);
				startActivity(i);
				
			}
		});
		//密码
		LinearLayout ll_mima = findViewById(R.id.ll_mima);
		ll_mima.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new  Intent(PersonalCenterActivity.this, ResetpassActivity.class);
				startActivity(i);
				
			}
		});
		//修改电话
		LinearLayout ll_phone = findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PersonalCenterActivity.this, ResetPhoneActivity.class);
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * A Handler built without a Looper binds to the thread that creates it, which is the main
	 * thread here because field initializers run while the Activity is constructed, so worker
	 * threads post messages here to show toasts or touch views.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://设置成功

				Toast.makeText(getApplicationContext(), "头像设置成功。", Toast.LENGTH_LONG).show();
				break;
			case 1://显示头像

				iv.setImageBitmap(bitmap);
				break;
			// The request is moved to a new thread because uploadimageface does blocking network
			// I/O; any exception it throws, including a JSON parse failure, becomes message 3.
			case 2://开启线程上传头像路径
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							uploadimageface();
						} catch (Exception e) {
							handler.sendEmptyMessage(3);
						}
						
					}
				}).start();
				
				break;
			case 3:

				Toast.makeText(getApplicationContext(), "亲，设置失败了，请重试。", Toast.LENGTH_LONG).show();
				break;
			// Sends calrolia1.jpg, written by setPicToView just before this message, to
			// /comm/supload with cmd=uploadimg and the login token; if storage is unavailable or
			// the file is missing, the thread ends without sending any message, so no toast
			// appears.
			case 4://上传头像
				
				new Thread(new Runnable() {

					@Override
					public void run() {// 上传头像
						Map<String, String> params = new HashMap<String, String>();
						params.put("cmd", "uploadimg");
						params.put("logintoken", Dom.LoginToken);
						String url = Dom.ALL_Path + "/comm/supload";
						File file = null;
						// A read-only mount is accepted because this step only reads the file.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
							file = new File(Environment.getExternalStorageDirectory(), "calrolia1.jpg");
							if (file.exists()) {
								try {
									JSONObject res = FileImageUpload.save(url, params, file);
									System.out.println(res);
									// The success field is compared as text, so any value other
									// than "true", including "false", leads to message 3.
									String success = res.getString("success");
									if (success.equals("true")) {
										String faceimage1 = res.getString("data");// 返回的工程路径
										// 去除引号
										faceimage = faceimage1.replaceAll("\"", "");
										// Dom.UserFace follows once message 2 has posted the path to
										// the server.
										
										Message msg2 = new Message();
										msg2.what = 2;
										handler.sendMessage(msg2);
									} else {
										Message msg2 = new Message();
										msg2.what = 3;
										handler.sendMessage(msg2);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}

						}
					}
				}).start();
				break;
			case 5:
				Toast.makeText(PersonalCenterActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(PersonalCenterActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Written by the upload thread of message 4 and read by uploadimageface in the thread of
	 * message 2; message 2 is sent only after the assignment, which orders the two.
	 */
	String faceimage;

	// 对服务器进行上传 图片路径 faceimage
	public void uploadimageface() throws Exception {
		String url = Dom.ALL_Path + "/user/updateface";

		String param = "logintoken=" + Dom.LoginToken + "&face=" + faceimage;// 服务器上图片路径
		System.out.println(url);
		byte[] data = param.getBytes();
		// 服务地址
		URL realUrl = new URL(url);// 用这样的方式打开了一个连接
		HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
		// 50000 ms gives the server 50 seconds to accept the connection.
		conn.setConnectTimeout(50000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		// getResponseCode blocks until the server answers; only a 200 is parsed, and any other
		// code returns without sending a message, so the user sees no result.
		int rc = conn.getResponseCode();
		/* 得到返回码格式 该方法是阻塞的 */
		if (rc == 200) { // 服务器端成功收到数据 返回200
			/* 从输入流中读取响应信息 */
			InputStream is = conn.getInputStream();// 输入流.读取返回的数据
			byte[] b = StreamTool.read(is);
			String result = new String(b);// 生成字符串
			System.out.println("头像上传：" + result);// 返回的上传状态
			JSONObject mess = new JSONObject(result);
			String success = mess.getString("success");
			// A success value that is neither "false" nor "true" sends no message.
			if (success.equals("false")) {
				handler.sendEmptyMessage(3);
			} else if (success.equals("true")) {
				// Updating the shared field lets later screens, and the next init of this page,
				// load the new avatar.
				Dom.UserFace = faceimage;//changeUserFace
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取网络图片的输入流
	 */
	@SuppressWarnings("resource")
	@SuppressLint("SdCardPath")
	public static InputStream getImage(String path1) throws Exception {

		// Returns the response stream on HTTP 200 and null otherwise, with a 6 second connect
		// timeout; the caller owns the stream and must close it.
		URL url = new URL(path1);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(6000); // 设置超时的时间
		connection.setRequestMethod("GET"); // 设置获取图片的方式
		if (connection.getResponseCode() == 200) {
			return connection.getInputStream();// 获取到的输入流
		}
		return null;
	}
	@Override
	public void onClick(View v) {
		// The avatar and the header area both open the same picker.
		switch (v.getId()) {
		case R.id.user_image:
			ShowPickDialog();
			break;
		case R.id.top_image:
			ShowPickDialog();
			break;
		case R.id.ll_yaoqing:
			startActivity(new Intent(this, YaoQingActivity.class));
			break;
		case R.id.up_login:
			signOut();
			break;
		default:
			break;
		}

	}
	
	/**
	 * On a successful logout this screen opens LoginActivity and finishes itself; on error the
	 * failure is only logged and the user stays on this page.
	 */
	private void signOut() {

		EMClient.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.i("Calrolia", "logout success");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();

				
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.i("Calrolia", "logout error " + code + " - " + message);
			}
		});
	}
	Uri imageUri;
	/**
	 * The dialog items come from a resource array, where index 0 starts the gallery pick and index
	 * 1 the camera; the request codes 1 and 2 must match the cases in onActivityResult.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this).setItems(R.array.provider_update_topimage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:

					Intent intent1 = new Intent(Intent.ACTION_PICK, null);
					intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
					startActivityForResult(intent1, 1);
					break;

				case 1:
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后的照片存储的路径
					imageUri = getImageUri();
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					PersonalCenterActivity.this.startActivityForResult(intent2, 2);
					break;
				default:
					break;
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A cancelled gallery pick returns null data, so no crop starts.
			if (data != null) { 
				Uri uri = data.getData(); 
				startPhotoZoom(uri);
			}
			
			break;

		case 2:
			// 调用相机; a cancelled capture wrote no photo to crop
			if (resultCode == RESULT_OK) {
				// Both the gallery and camera paths end in the same crop step, so all avatars come
				// out square.
				startPhotoZoom(imageUri);
			}

			break;

		case 3: // 取得照片后 裁减
			// 判断用户是否选择了相册或者相机上的图片
			if (data != null) {
				setPicToView(data);
				System.out.println("setPicToView" + data);
			}
		// Case 3 falls through to default, which only breaks, so nothing more runs.
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Uri getImageUri() {

		// The name uses the current time in milliseconds, so each capture gets its own file under
		// temp/, whose directory is created if absent.
		File img = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
		if (!img.getParentFile().exists()) {
			img.getParentFile().mkdirs();
		}
		path = img.getPath();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			imageUri = Uri.fromFile(img);
		} else {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, img.getName());

			imageUri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		return imageUri;
	}

	/**
	 * Asks the system crop screen for a 1:1 crop scaled to 300x300; return-data=true makes it
	 * return the bitmap in the result's "data" extra, which setPicToView reads under request code
	 * 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true 是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setPicToView(Intent data) {

		// Saves the cropped bitmap as a quality-100 JPEG over any earlier calrolia1.jpg, the same
		// file that message 4 uploads; if saving fails, a toast is shown and the upload never
		// starts.
		Bundle extras = data.getExtras();
		System.out.println("extras " + extras);
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "calrolia1.jpg"));
				photo.compress(CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(this, "照片保存失败，请重试", Toast.LENGTH_LONG).show();
				return;
			}

			// The new avatar is shown locally before the upload finishes, so the page shows it
			// even if the server later rejects it.
			Drawable drawable = new BitmapDrawable(photo);
			iv.setImageDrawable(drawable);
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);// 上传头像
		}
	}

}
