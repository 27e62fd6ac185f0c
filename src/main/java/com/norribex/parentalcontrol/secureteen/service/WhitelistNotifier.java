package com.norribex.parentalcontrol.secureteen.service;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.support.AppConfig;

/**
 * Run after the parent allowed a blocked URL on the block screen (which has already added it to
 * the device's local allow list): tells the server (POST /secure/device/whitelist, form
 * deviceUniqueId and url), which keeps it in the device's allow list. No UI; errors are only
 * reported.
 */
public class WhitelistNotifier implements Runnable {

	private final Context context;
	private final String url;

	public WhitelistNotifier(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {
		ServerNotifyTask.send(context, "/secure/device/whitelist",
				"deviceUniqueId", AppConfig.getDeviceUniqueId(context), "url", url);
	}
}
