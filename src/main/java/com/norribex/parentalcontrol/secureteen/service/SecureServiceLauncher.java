package com.norribex.parentalcontrol.secureteen.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Started at launch and every 20 minutes by an alarm: keeps TaskProtector and SecureSecondService
 * running, sends the app lists still waiting and refreshes the rules. Each round is short and can
 * run any number of times.
 */
public class SecureServiceLauncher extends IntentService {

	public SecureServiceLauncher() {
		super("SecureServiceLauncher");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		runOnce(this);
	}

	public static void runOnce(Context ctx) {
		try {
			ctx.startService(new Intent(ctx, TaskProtector.class));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AppConfig.startSecureService(false);
			} else {
				ctx.startService(new Intent(ctx, SecureSecondService.class));
			}
		} catch (Exception e) {
			ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[SecureServiceLauncher]: Exception occured inside runOnce");
		}
		ApplicationsListProvider.uploadAppLists(ctx);
		SecureSecondService.syncRules(ctx);
	}
}
