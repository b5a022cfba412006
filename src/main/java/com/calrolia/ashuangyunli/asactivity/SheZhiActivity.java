/*
 * A settings screen with three actions: back closes it, the version row shows a fixed up-to-date
 * toast, and the about row opens AboutActivity.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

public class SheZhiActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		Dom.fullScreen(this);
		ImageView button_back=findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				SheZhiActivity.this.finish();
			}
		});
		
		LinearLayout ll_banben=findViewById(R.id.ll_banben);
		ll_banben.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// No version check is made; the message is always the same.
				Toast.makeText(SheZhiActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
			}
		});
		
		LinearLayout ll_guanyu=findViewById(R.id.ll_guanyu);
		ll_guanyu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(SheZhiActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
	}
}
