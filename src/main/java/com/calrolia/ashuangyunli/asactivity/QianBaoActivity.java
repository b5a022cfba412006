/*
 * Shows the activity_qianbao layout with no listeners or data loading.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.os.Bundle;

import com.calrolia.ashuangyunli.R;

public class QianBaoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qianbao);
		
	}
}
