package com.norribex.parentalcontrol.secureteen.service;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Run after the parent allowed a blocked URL on the block screen: the URL is allowed on this
 * device from now on, and the server is told (POST /secure/device/whitelist, form deviceUniqueId
 * and url). No UI; errors are only reported.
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
		try {
			BrowserBlockChecker.allowLocally(context, url);
		} catch (Exception e) {
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[WhitelistNotifier]: Exception occured inside run");
		}
		ServerNotifyTask.send(context, "/secure/device/whitelist",
				"deviceUniqueId", AppConfig.getDeviceUniqueId(context), "url", url);
	}
}
