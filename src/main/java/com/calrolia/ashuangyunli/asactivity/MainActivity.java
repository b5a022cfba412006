package com.calrolia.ashuangyunli.asactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.asfragment.FragmentDan;
import com.calrolia.ashuangyunli.asfragment.FragmentMain;
import com.calrolia.ashuangyunli.asfragment.FragmentSetting;

/**
 * The main screen: the order hall, my orders and the switches as three tabs, and a way to the
 * personal center. Each tab is added when first shown and then only hidden, so the hall keeps
 * listening while another tab is open.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	final Fragment[] fragments = {new FragmentMain(), new FragmentDan(), new FragmentSetting()};
	TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Dom.fullScreen(this);
		tabs = new TextView[]{findViewById(R.id.tab_main), findViewById(R.id.tab_dan),
				findViewById(R.id.tab_setting)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tab_personal).setOnClickListener(this);
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_personal) {
			startActivity(new Intent(this, PersonalCenterActivity.class));
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (!fragments[i].isAdded()) {
					transaction.add(R.id.main_content, fragments[i]);
				}
				transaction.show(fragments[i]);
			} else if (fragments[i].isAdded()) {
				transaction.hide(fragments[i]);
			}
			tabs[i].setBackgroundColor(i == index ? Color.parseColor("#0A3570") : Color.TRANSPARENT);
		}
		transaction.commit();
	}
}
