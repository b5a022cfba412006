/*
 * Application subclass that, when the process starts, sets up the image loader with default
 * settings, the shared TTSUtils speech helper and EaseUI with friend invitations not accepted
 * automatically. A second setup path, initEasemob, initializes EMClient with its own options, only
 * in the process whose name matches the package name and only once per instance, using getAppName
 * to find the current process name.
 */
package com.calrolia.ashuangyunli;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.calrolia.ashuangyunli.utils.TTSUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.List;

public class ECApplication extends Application {
	private Context mContext;

	private boolean isInit = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		TTSUtils.getInstance().init(this);

		initeaseUI();
	}

	private void initeaseUI() {
		EMOptions options = new EMOptions();
		// 设置不自动接受好友邀请
		options.setAcceptInvitationAlways(false);
		EaseUI.getInstance().init(mContext, options);
	}

	/**
	 * 初始化环信配置
	 */
	private void initEasemob() {
		String currentProcName = getAppName(android.os.Process.myPid());
		// A process with another name, or one whose pid is not found, gets no chat client
		// initialization.
		if (currentProcName == null
				|| !currentProcName.equalsIgnoreCase(mContext.getPackageName())) {
			return;
		} else {
			// isInit makes repeated calls in the same process do nothing after the first success.
			if (isInit) {
				return;
			}
			EMClient.getInstance().init(mContext, initOptions());

			EMClient.getInstance().setDebugMode(true);
			isInit = true;
		}

	}

	private EMOptions initOptions() {
		EMOptions options = new EMOptions();
		options.setAutoLogin(true);
		options.setRequireAck(true);
		options.setRequireDeliveryAck(true);
		options.setSortMessageByServerTime(false);
		options.setAcceptInvitationAlways(false);
		options.setAutoAcceptGroupInvitation(false);
		options.setDeleteMessagesAsExitGroup(false);
		options.allowChatroomOwnerLeave(true);
		return options;

	}

	/**
	 * Walks the running processes for the one with pID and returns its name, or null when none
	 * matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return processName;
	}

}
