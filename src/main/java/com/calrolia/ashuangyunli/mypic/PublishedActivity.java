/*
 * Lets the rider attach the pickup or delivery photo of an order and report that step. Tapping the
 * photo or the publish button offers to pick an image or take one. Either result goes to the crop
 * activity (request 3), whose 480x480 bitmap setPicToView shows, writes to a private file and
 * uploads on a worker thread. After a successful upload, report posts pickorder or finishorder
 * with the returned image path, and the handler returns RESULT_OK and closes.
 */
package com.calrolia.ashuangyunli.mypic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FileImageUpload;
import com.calrolia.ashuangyunli.utils.FormPost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pickup ("requestCode" 1000) or delivery (1001) photo of the order in the "id" extra. The
 * photo is picked or taken and cropped as on the verification screen, uploaded, and the step is
 * reported; success returns RESULT_OK to the order detail.
 */
public class PublishedActivity extends Activity {
	/**
	 * This requestCode is the string extra; inside onActivityResult the int parameter of the same
	 * name hides it.
	 */
	String orderid, requestCode;
	ImageView iv_photo;
	Uri imageUri;

	/**
	 * 0 the step is recorded; 500 shows the server's msg.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(PublishedActivity.this, "上传成功", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
				break;
			case 500:
				Toast.makeText(PublishedActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		Dom.fullScreen(this);
		orderid = getIntent().getStringExtra("id");
		requestCode = getIntent().getStringExtra("requestCode");
		((TextView) findViewById(R.id.textview_title)).setText("1001".equals(requestCode) ? "送达拍照" : "取货拍照");
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		iv_photo = findViewById(R.id.iv_photo);
		OnClickListener pick = new OnClickListener() {
			public void onClick(View v) {
				ShowPickDialog();
			}
		};
		iv_photo.setOnClickListener(pick);
		// The publish button only opens the chooser; the upload starts only after a crop returns a
		// bitmap.
		findViewById(R.id.bt_publish).setOnClickListener(pick);
	}

	/**
	 * Item 0 picks an existing JPEG (request 1), item 1 takes a photo (request 2); both are cropped.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this).setItems(R.array.provider_update_topimage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// An empty MediaStore entry is inserted first so the camera can write the
					// full-size photo to imageUri, which is later handed to the crop.
					ContentValues contentValues = new ContentValues(1);
					contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
					imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 2);
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			startPhotoZoom(data.getData());
		} else if (requestCode == 2) {
			startPhotoZoom(imageUri);
		} else if (requestCode == 3 && data != null && data.getExtras() != null) {
			// The cropped bitmap arrives in the "data" extra because the crop request set
			// return-data.
			setPicToView((Bitmap) data.getExtras().getParcelable("data"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 with a 480x480 output gives a square bitmap.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows the cropped photo, saves it and uploads it, then reports the step.
	 */
	private void setPicToView(Bitmap photo) {
		iv_photo.setImageBitmap(photo);
		// The file name is fixed, so each upload overwrites the previous photo.
		final File file = new File(getFilesDir(), "calrolia1.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "照片保存失败，请重试", Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("cmd", "uploadimg");
					params.put("logintoken", Dom.LoginToken);
					// save returns a success "false" object rather than throwing when the transfer
					// fails, so its msg reaches the toast.
					JSONObject res = FileImageUpload.save(Dom.ALL_Path + "/comm/supload", params, file);
					if (res.getString("success").equals("true")) {
						// The quotes are stripped from data, so a value of "a.jpg" with its quotes
						// is sent as a.jpg.
						res = report(res.getString("data").replaceAll("\"", ""));
					}
					// res is now the report reply if the upload succeeded, or the upload reply if
					// it did not, so one check covers both.
					if (res.getString("success").equals("true")) {
						msg.what = 0;
					} else {
						msg.what = 500;
						msg.obj = res.getString("msg");
					}
				} catch (Exception e) {
					msg.what = 500;
					msg.obj = "网络错误，请重试";
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Reports the pickup, or the delivery with the rider's distance in metres to the drop-off.
	 */
	JSONObject report(String image) throws Exception {
		String data = "logintoken=" + Dom.LoginToken + "&orderid=" + orderid + "&img=" + Uri.encode(image);
		if (!"1001".equals(requestCode)) {
			return FormPost.post("/order/pickorder", data);
		}
		// dist is -1 when the drop-off point is unknown; otherwise the distance is rounded to a
		// whole number, so 152.6 is sent as 153.
		long dist = Dom.zhongdianlatLng == null ? -1 : Math.round(Dom.getDistance(Dom.my_latitude, Dom.my_longitude,
				Dom.zhongdianlatLng.latitude, Dom.zhongdianlatLng.longitude));
		return FormPost.post("/order/finishorder", data + "&dist=" + dist);
	}
}
