/*
 * Shows the wallet screen. The back arrow closes it, and its two rows open the withdrawal screen
 * and the pay-password screen; nothing is loaded or posted here.
 */
package com.calrolia.ashuangyunli.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.asactivity.SetzfpassActivity;
import com.calrolia.ashuangyunli.asactivity.TiXianActivity;

/**
 * The wallet (钱包 in the personal center): withdraw cash, and set the pay password.
 */
public class AlipayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		Dom.fullScreen(this);
		ImageView button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Each row starts its screen on top of this one, so backing out of that screen returns to
		// the wallet.
		findViewById(R.id.ll_tixian).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AlipayActivity.this, TiXianActivity.class));
			}
		});
		findViewById(R.id.ll_zfpass).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AlipayActivity.this, SetzfpassActivity.class));
			}
		});
	}
}
