package com.norribex.parentalcontrol.secureteen.service;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONObject;

/**
 * Tells the parent about a tamper attempt: POST /secure/device/alert with the form fields
 * deviceUniqueId, appName, packageName and message. Runs on its caller's worker thread.
 */
public class ServerNotifyTask implements Runnable {

	private final Context context;
	private final String appName, packageName, message;

	public ServerNotifyTask(Context context, String appName, String packageName, String message) {
		this.context = context;
		this.appName = appName;
		this.packageName = packageName;
		this.message = message;
	}

	@Override
	public void run() {
		send(context, "/secure/device/alert", "deviceUniqueId", AppConfig.getDeviceUniqueId(context),
				"appName", appName, "packageName", packageName, "message", message);
	}

	/** Posts the form pairs to the server path, up to AppConfig.retryCount tries; null when none answered. */
	static JSONObject send(Context ctx, String path, String... pairs) {
		JSONObject reply = null;
		try {
			for (int i = 0; reply == null && i < AppConfig.retryCount; i++) {
				reply = ServerClient.postForm(ctx, AppConfig.getServerUrl(ctx) + path, pairs);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[ServerNotifyTask]: Exception occured inside send " + path);
		}
		return reply;
	}
}
