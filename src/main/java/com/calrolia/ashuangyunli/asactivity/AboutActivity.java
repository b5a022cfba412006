/*
 * Shows the about screen, with the version name of the installed package read from the package
 * manager.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

/**
 * About page: the app's name and version.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Dom.fullScreen(this);
		ImageView button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView about_version = findViewById(R.id.about_version);
		try {
			// The version comes from the running app's own package; if that lookup throws, the
			// empty catch leaves the text as the layout set it.
			about_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
