/*
 * Each call to register starts a new thread, which reads the device id and posts it as both form
 * fields. The caller is never blocked and gets no result.
 */
package com.norribex.parentalcontrol.secureteen.push;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Registers this device for pushes: POST /secure/device/push/register with the form fields
 * deviceUniqueId and token, off the UI thread. No push service is used, so the token is the
 * app's own device id. Registering again is harmless.
 */
public class PushRegistrar {

	private final Context context;

	public PushRegistrar(Context context) {
		this.context = context;
	}

	public void register() {
		new Thread("PushRegistrar") {
			public void run() {
				try {
					String id = AppConfig.getDeviceUniqueId(context);
					// The reply is ignored, so a failed POST (null from ServerClient) is neither
					// retried nor reported.
					ServerClient.postForm(context, AppConfig.getServerUrl(context) + "/secure/device/push/register",
							"deviceUniqueId", id, "token", id);
				} catch (Exception e) {
					ErrorReporter.getInstance(context).report(e.toString() + "\r\n[PushRegistrar]: Exception occured inside register");
				}
			}
		}.start();
	}
}
