/*
 * Collects a rider's identity check: a name, an ID number and six document photos, then submits
 * them to the server. Tapping a photo records its slot code in Code and opens a gallery-or-camera
 * dialog. The picked image goes through a crop step, and setPicToView saves the crop to one shared
 * private file. It then posts message 4, which uploads that file on a worker thread and stores the
 * returned name in the slot's field. The submit button posts message 2, which runs uploadrenzheng
 * off the main thread with the stored names; message 0 on success swaps the form for the
 * under-review panel.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FileImageUpload;
import com.calrolia.ashuangyunli.utils.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenZhengActivity extends Activity {


    private String path = "";

    LinearLayout ll_shenhezhong;    //审核中
    LinearLayout ll_ziliaotianxie;  //填写资料
    ImageView shouchishenfenzheng,shenfenzhengfanmian,shenfenzheng, jiashizheng, xingshizheng, cheliang;
    EditText et_name,et_cardid;

    /**
     * Server-side image names, one per slot, filled by the message 4 upload thread after the
     * server returns success "true". Each stays null until its own slot's upload succeeds, and
     * uploadrenzheng sends whatever they hold at submit time.
     */
    String scsfzimage,sfzfmimage,sfzimage, jszimage,xszimage,climage;

    /**
     * Copied from the two text fields when the submit button is tapped, so the upload thread sends
     * the values of that moment.
     */
    String username,cardid;
    Bitmap bitmap;


    /**
     * Chooses which slot the next picked image belongs to. Each image's click listener sets it
     * before opening the picker. Message 4 hands its value to the upload thread, so the returned
     * name is stored under the slot that was cropped even if another slot is tapped meanwhile.
     */
    String Code="sfz";
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Puts the screen in the same state onCreate chooses when Dom.hasauth is "1": form
                // hidden, review panel shown.
                case 0:
                    Toast.makeText(getApplicationContext(), "上传认证资料成功。", Toast.LENGTH_LONG).show();
                    ll_ziliaotianxie.setVisibility(View.GONE);
                    ll_shenhezhong.setVisibility(View.VISIBLE);

                    break;
                case 1:
                    switch (Code) {
                        case "sfz":
                            shenfenzheng.setImageBitmap(bitmap);
                            break;
                        case "jsz":
                            shenfenzheng.setImageBitmap(bitmap);
                            break;
                        case "xsz":
                            shenfenzheng.setImageBitmap(bitmap);
                            break;
                        case "cl":
                            shenfenzheng.setImageBitmap(bitmap);
                            break;
                    }
                    break;
                // Network work must leave the main thread. Any exception thrown by uploadrenzheng,
                // such as a connection failure or an unparsable reply, comes back as message 500
                // carrying a retry text.
                case 2:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                uploadrenzheng();
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
                            }
                        }
                    }).start();
                    break;
                // Posted by the message 4 thread when the server's success value is not "true" or
                // its reply cannot be read as JSON.
                case 3:
                    Toast.makeText(RenZhengActivity.this.getApplicationContext(), "亲，图片上传失败，请重试。", Toast.LENGTH_LONG).show();
                    break;
                // Uploads the crop that setPicToView has just written, with the login token and
                // the uploadimg command as extra parameters.
                case 4:
                    final String slot = Code;
                    new Thread(new Runnable() {
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("cmd", "uploadimg");
                            params.put("logintoken", Dom.LoginToken);
                            String path = Dom.ALL_Path + "/comm/supload";

                            // The upload runs only when external storage reports mounted or
                            // mounted read-only. Otherwise, or when the crop file is absent, the
                            // thread ends without posting any message.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                                // Same name setPicToView writes; every crop overwrites it, so this
                                // sends the latest one.
                                File file = new File(getFilesDir(), "calrolia1.jpg");
                                if (file.exists()) {
                                    try {
                                        JSONObject data = FileImageUpload.save(path, params, file);
                                        System.out.println(data);
                                        // getString throws JSONException when a key is missing,
                                        // which the catch below turns into message 3.
                                        if (data.getString("success").equals("true")) {
                                            String datas = data.getString("data");
                                            // Quotes are stripped from the returned name: a data
                                            // value of "a1.jpg" wrapped in quotes is stored as
                                            // a1.jpg.
                                            switch (slot) {
                                                case "sfz":
                                                    sfzimage = datas.replaceAll("\"", "");
                                                    System.out.println(sfzimage);
                                                    break;
                                                case "sfzfm":
                                                    sfzfmimage = datas.replaceAll("\"", "");
                                                    System.out.println(sfzfmimage);
                                                    break;
                                                case "scsfz":
                                                    scsfzimage = datas.replaceAll("\"", "");
                                                    System.out.println(scsfzimage);
                                                    break;
                                                case "jsz":
                                                    jszimage = datas.replaceAll("\"", "");
                                                    System.out.println(jszimage);
                                                    break;
                                                case "xsz":
                                                    xszimage = datas.replaceAll("\"", "");
                                                    System.out.println(xszimage);
                                                    break;
                                                case "cl":
                                                    climage = datas.replaceAll("\"", "");
                                                    System.out.println(climage);
                                                    break;
                                            }

                                        } else {
                                            Message msgs = new Message();
                                            msgs.what = 3;
                                            handler.sendMessage(msgs);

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
                    Toast.makeText(RenZhengActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(RenZhengActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                    break;
                case 500:
                    Toast.makeText(RenZhengActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);
        Dom.fullScreen(this);

        ll_shenhezhong = findViewById(R.id.ll_shenhezhong);
        ll_ziliaotianxie = findViewById(R.id.ll_ziliaotianxie);

        // Users whose flag is "1" see only the review panel and never the form.
        if(Dom.hasauth.equals("1")){
            ll_ziliaotianxie.setVisibility(View.GONE);
            ll_shenhezhong.setVisibility(View.VISIBLE);
        }

        shenfenzheng = findViewById(R.id.shenfenzheng);
        jiashizheng = findViewById(R.id.jiashizheng);
        xingshizheng = findViewById(R.id.xingshizheng);
        cheliang = findViewById(R.id.cheliang);
        shenfenzhengfanmian = findViewById(R.id.shenfenzhengfanmian);
        shouchishenfenzheng = findViewById(R.id.shouchishenfenzheng);
        // Code must be set before ShowPickDialog, because onActivityResult and setPicToView use it
        // to pick the target view.
        shenfenzhengfanmian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code = "sfzfm";
                ShowPickDialog();
            }
        });
        shouchishenfenzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code = "scsfz";
                ShowPickDialog();
            }
        });
        shenfenzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code = "sfz";
                ShowPickDialog();
            }
        });
        jiashizheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code = "jsz";
                ShowPickDialog();
            }
        });
        xingshizheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code = "xsz";
                ShowPickDialog();
            }
        });
        cheliang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code = "cl";
                ShowPickDialog();
            }
        });
        et_name = findViewById(R.id.et_name);
        et_cardid =findViewById(R.id.et_cardid);

        Button bt_setdd = findViewById(R.id.bt_setdd);
        bt_setdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check for empty input happens here: empty fields are sent as empty strings
                // after encoding.
                username = et_name.getText().toString();
                cardid = et_cardid.getText().toString();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);



            }
        });


    }


    /**
     * Item 0 opens the gallery with request code 1. Item 1 starts the camera with request code 2,
     * writing to a fresh imageUri. Any other index does nothing.
     */
    private void ShowPickDialog() {
        new AlertDialog.Builder(this)
                .setItems(R.array.provider_update_topimage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
                                        startActivityForResult(intent, 1);
                                        break;
                                    case 1:
                                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Kept in the field so case 2 of onActivityResult can pass
                                        // the same Uri to the cropper.
                                        imageUri = getImageUri();
                                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(intent1, 2);
                                        break;
                                }
                            }
                        })
                .create().show();
    }

    Uri imageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only a gallery result that carries data is forwarded to the cropper.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 2:
                // The camera returns no data. The photo is read back from the imageUri stored
                // before the capture was launched; a cancelled capture wrote none.
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(imageUri);
                }
                break;
            case 3:
                System.out.println(
                        "setPicToView");
                // The crop result carries the bitmap in its extras, so a result without an Intent
                // is skipped.
                if (data != null) {
                    setPicToView(data);
                    System.out.println(
                            "setPicToView" + data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public Uri getImageUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // On API 24 and later the photo goes to the inserted MediaStore entry, not to this path.
        path = file.getPath();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(file);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            imageUri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return imageUri;
    }

    /**
     * Asks the system crop activity for a 16:9 crop scaled to 480 by 270 (480/16 = 30, and 30 × 9
     * = 270). return-data makes the bitmap come back in the result extras under "data", read
     * through request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 270);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);

    }

    /**
     * Stores the crop as JPEG at quality 100 in the app's files directory, shows it on the view
     * for the current slot, then posts message 4 to upload it. If saving fails, it shows a toast
     * and returns before display and upload, so the slot keeps its earlier server name.
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        String msg = "extras "+ String.valueOf(bundle);
        System.out.println(msg);

        if (bundle != null) {
            // When the extras hold no bitmap, compress throws inside the try and the save-failed
            // toast is shown.
            Bitmap photo = (Bitmap) bundle.getParcelable("data");
            FileOutputStream b = null;
            try {
                b = new FileOutputStream(new File(getFilesDir(), "calrolia1.jpg"));
                photo.compress(Bitmap.CompressFormat.JPEG, 100, b);
                // Closed before message 4 is posted, so the upload thread reads a fully written
                // file.
                b.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "照片保存失败，请重试", Toast.LENGTH_LONG).show();
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(photo);
            // Slot codes match those set by the six click listeners in onCreate; the same codes
            // choose the name field in the message 4 thread.
            switch (Code) {
                case "sfz":
                    shenfenzheng.setImageDrawable(drawable);
                    break;
                case "jsz":
                    jiashizheng.setImageDrawable(drawable);
                    break;
                case "xsz":
                    xingshizheng.setImageDrawable(drawable);
                    break;
                case "sfzfm":
                    shenfenzhengfanmian.setImageDrawable(drawable);
                    break;
                case "scsfz":
                    shouchishenfenzheng.setImageDrawable(drawable);
                    break;
                case "cl":
                    cheliang.setImageDrawable(drawable);
                    break;
            }

            // Sent only after the file is written and shown; the handler takes the slot from Code
            // when it starts the upload thread.
            Message msgs = new Message();
            msgs.what = 4;
            handler.sendMessage(msgs);
        }
    }

    /**
     * Sends a form-encoded POST to /auth/rider. The name and ID number are URL-encoded as UTF-8,
     * and the six image names are appended as stored. On HTTP 200 the reply is read as JSON:
     * success "false" posts message 500 with the server's msg text, and "true" posts message 0.
     * Any other status or success value posts nothing. It does network I/O, so it is called only
     * from the worker thread started by message 2.
     */
    public void uploadrenzheng() throws Exception {
        String path = Dom.ALL_Path + "/auth/rider";
        //传递的参数
        String params = "logintoken="+Dom.LoginToken+"&authrealname="+URLEncoder.encode(String.valueOf(username), "UTF-8")+"&authidcard="+URLEncoder.encode(String.valueOf(cardid), "UTF-8")+"&authidcardfront="+sfzimage+"&authidcardbg="+sfzfmimage
                +"&authhandcardimg="+scsfzimage+"&authjszcardimg="+jszimage+"&authxszcardimg="+xszimage+"&authcarimg="+climage;
        System.out.println(path+params);
        // Content-Length below is the byte count of this array.
        byte[] data = params.getBytes();
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect timeout of 50000 ms, that is 50 seconds.
        conn.setConnectTimeout(50000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);//允许对外传输数据
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("contentType", "utf-8");
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
        //通过流往外传输数据
        OutputStream outStream = conn.getOutputStream();
        outStream.write(data);
        // getResponseCode sends the request and blocks until the status line arrives.
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            byte[] datass = StreamTool.read(inputStream);
            String res = new String(datass);
            System.out.println("认证资料上传："+res);

            JSONObject jsonObject = new JSONObject(res);
            // This local shadows the slot field Code and holds only the reply's success value.
            String Code = jsonObject.getString("success");
            if (Code.equals("false")) {
                Message msg = new Message();
                msg.what = 500;
                msg.obj = jsonObject.getString("msg");
                handler.sendMessage(msg);
            }
            else if (Code.equals("true")){
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);

            }

        }
    }



}
