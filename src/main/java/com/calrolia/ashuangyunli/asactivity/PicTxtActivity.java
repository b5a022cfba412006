/*
 * Shows a fare breakdown that arrives as a JSON string in the "pic" extra, writing each fee field
 * into its own labelled TextView and showing the total with 元 appended.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolia.ashuangyunli.R;

import org.json.JSONObject;

public class PicTxtActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictxt);
		ImageView button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Intent i = getIntent() ;
		// A missing extra gives null, and parsing null throws inside the try block, so all fields
		// keep their layout text.
		String pic = i.getStringExtra("pic") ;
		
		TextView tv_busrate = findViewById(R.id.tv_busrate);
		TextView tv_busdrate = findViewById(R.id.tv_busdrate);
		TextView tv_objrate = findViewById(R.id.tv_objrate);
		TextView tv_objdrate = findViewById(R.id.tv_objdrate);
		TextView tv_extra = findViewById(R.id.tv_extra);
		TextView tv_weather = findViewById(R.id.tv_weather);
		TextView tv_night = findViewById(R.id.tv_night);
		TextView tv_coupon = findViewById(R.id.tv_coupon);
		TextView tv_total = findViewById(R.id.tv_total);
		// getString throws on the first missing key, so the labels before it are filled and the
		// rest stay unchanged; the empty catch means no error is shown to the user.
		try {
			JSONObject o = new JSONObject(pic);
			tv_busrate.setText("业务基础费:"+o.getString("busrate"));
			tv_busdrate.setText("业务公里费:"+o.getString("busdrate"));
			
			tv_objrate.setText("物品基础费:"+o.getString("objrate"));
			tv_objdrate.setText("物品公里费:"+o.getString("objdrate"));
			
			tv_extra.setText("额外费用:"+o.getString("extra"));
			tv_weather.setText("天气附加费:"+o.getString("weather"));
			tv_night.setText("夜间服务费:"+o.getString("night"));
			tv_coupon.setText("优惠费用:"+o.getString("coupon"));
			
			tv_total.setText(o.getString("total")+"元");
		} catch (Exception e) {
		}
	}
}
