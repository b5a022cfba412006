/*
 * Shows the invite screen from its layout; the back arrow is the only control set up here, and it
 * finishes the activity.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

/**
 * The invite page.
 */
public class YaoQingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoqing);
		Dom.fullScreen(this);
		ImageView button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
