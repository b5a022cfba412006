package com.calrolia.ashuangyunli;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * Chat with one peer: the "conversation" extra (chatType, userId) goes to the chat screen.
 */
public class ECUIChatActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			EaseChatFragment chatFragment = new EaseChatFragment();
			chatFragment.setArguments(getIntent().getBundleExtra("conversation"));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
		}
	}
}
