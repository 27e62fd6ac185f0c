/*
 * Asks the user to make this app a device administrator and then moves on to the next setup
 * screen. onCreate starts adminCheckTask on a background thread. It asks DevicePolicyManager once
 * a second, for up to 120 rounds, whether an admin from this app's package is active. Afterwards
 * it tracks the outcome and, unless cancelled is set, opens the next screen for the API level:
 * AppUsageActivitorActivity on Lollipop and later, AccessibilityUsageActivitorActivity before. The
 * activate button sends the system add-admin request, and the cancel button sets cancelled and
 * opens that same next screen itself. cancelled is shared by the UI thread and the poller, and it
 * is how the poller learns to stop.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.admin.DeviceAdminRightshandler;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AdminUsageActivitorActivity extends Activity {
	/**
	 * Application context from onCreate, used by the poller for the policy service and package
	 * name.
	 */
	Context context = null;
	/**
	 * One per screen, so a cancel on an earlier screen does not hold back a later one. Set by the
	 * cancel button and when the screen is destroyed, it ends this screen's polling thread without
	 * opening the next screen, which the cancel button or the recreated screen does instead.
	 */
	boolean cancelled=false;

	/**
	 * Builds the system add-admin request that names DeviceAdminRightshandler and adds explanation
	 * text; success is detected by the poller, not by a result callback.
	 */
	private void enableAdminRights() {
		try {
			ComponentName componentName = new ComponentName(context, DeviceAdminRightshandler.class);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.administrator_pop_text));
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			ErrorReporter.getInstance(context).report("[AdminUsageActivitorActivity]: Exception occuered inside enableAdminRights");
			// If the request cannot be started, the stored admin-rights flag is set to false.
			PreferenceStore.setAdminRightsEnabled(context, false);
		}
	}

	public void cancelandgotonextscreen(View v) {
		try {
			// Set first, so the poller stops at its next check and skips its own navigation.
			cancelled=true;
			AnalyticsTracker.trackEvent(this, "Admin cancel Button");
			// LOLLIPOP is API 21: on API 23 the next screen is AppUsageActivitorActivity, on API
			// 19 AccessibilityUsageActivitorActivity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				startActivity(AppConfig.createIntent(AdminUsageActivitorActivity.this, AppUsageActivitorActivity.class));
			else
				startActivity(AppConfig.createIntent(AdminUsageActivitorActivity.this, AccessibilityUsageActivitorActivity.class));
			finish();
		} catch (Exception e) {
			// The catch repeats the same navigation, so a failure in tracking still moves the user
			// on.
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[AdminUsageActivitorActivity]: Exception occured inside intializeViews");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				startActivity(AppConfig.createIntent(AdminUsageActivitorActivity.this, AppUsageActivitorActivity.class));
			else
				startActivity(AppConfig.createIntent(AdminUsageActivitorActivity.this, AccessibilityUsageActivitorActivity.class));
			finish();
		}
	}

	public void gotoCreateDeviceRegisterSuccess(View V) {
		try {
			AnalyticsTracker.trackEvent(this, "Admin Activator Button");
				enableAdminRights();

		} catch (Exception e) {
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[AdminUsageActivitorActivity]: Exception occured inside intializeViews");
			// A failure to send the request reopens this same screen.
			startActivity(new Intent(this, AdminUsageActivitorActivity.class));
			finish();
		}
	}

	Runnable adminCheckTask = new Runnable() {

		@Override
		public void run() {
			try {
				DebugLog.log("[AdminUsageActivitorActivity]:  ");
				int i = 0;
				// 0 means no active admin from this package has been found yet; 1 means one was
				// found.
				int isChecked = 0;
				// Poll the active device admins once a second, giving up after 120 attempts
				while (isChecked == 0 && !cancelled) {
					DevicePolicyManager dmp = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
					List<ComponentName> mcomponentNameList = dmp.getActiveAdmins();
					// getActiveAdmins returns null when no admin is active, so the scan is skipped
					// and the round just sleeps.
					if (null != mcomponentNameList) {
						for (int j = 0; j < mcomponentNameList.size(); j++) {
							ComponentName compName = mcomponentNameList.get(j);
							// Matches by package name only, trimmed and ignoring case; the first
							// match ends the scan whether or not it is active.
							if (compName.getPackageName().trim().equalsIgnoreCase(context.getPackageName().trim())) {
								if (dmp.isAdminActive(compName)) {
									isChecked = 1;
								}
								DebugLog.log("[Admin]: Found admin component and enable status : ");
								break;
							}
						}

					}
					DebugLog.log("[AdminUsageActivitorActivity]: sleeping");
					// Sleeps even after a match, so success is acted on about a second later. For
					// example, a match in round 3 sets isChecked to 1, sleeps, and then the loop
					// test exits.
					Thread.sleep(1000);
					DebugLog.log("[AdminUsageActivitorActivity]: sleeping over");
					i++;
					// i counts rounds; at 120 the loop ends with isChecked still 0 unless the last
					// scan matched.
					if (i == 120)
						break;
				}
				// Only the tracked event depends on the outcome; navigation below is the same
				// either way.
				if (isChecked != 0) {
					AnalyticsTracker.trackEvent(AdminUsageActivitorActivity.this, "AppUsage option: enabled");

				} else {

					AnalyticsTracker.trackEvent(AdminUsageActivitorActivity.this, "AppUsage option: disabled");
				}
				// Skipped when the user already cancelled, because the cancel button has opened
				// the next screen itself, or when this screen was destroyed.
				if (!cancelled) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Intent intent = AppConfig.createIntent(AdminUsageActivitorActivity.this, AppUsageActivitorActivity.class);
						startActivity(intent);
					} else {
						Intent intent = AppConfig.createIntent(AdminUsageActivitorActivity.this, AccessibilityUsageActivitorActivity.class);
						startActivity(intent);
					}
					finish();
				}
			} catch (Exception e) {
				// An error while polling still opens the next screen for the API level, and it
				// does not check cancelled.
				DebugLog.logException(e, getClass().getName());
				DebugLog.log("[AdminUsageActivitorActivity]: error in uploading DEBUG file");
				ErrorReporter.getInstance(context).report(e.toString() + "\r\n[Permissions_View_Activity]: Exception occuered inside appusageTask");
				Intent i = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					i = AppConfig.createIntent(AdminUsageActivitorActivity.this, AppUsageActivitorActivity.class);
					startActivity(i);
				} else {
					i = AppConfig.createIntent(AdminUsageActivitorActivity.this, AccessibilityUsageActivitorActivity.class);
					startActivity(i);
				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_activator);
		context = getApplicationContext();
		try {
			// Polling sleeps, so it runs off the main thread; each onCreate starts its own poller
			// for that screen.
			new Thread(null, adminCheckTask, "LandingActivity").start();
		} catch (Exception e) {
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[AdminUsageActivitorActivity]: Exception occured inside onCreate");
		}

	}

	/**
	 * Empty override, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		DebugLog.log("AdminUsageActivitorActivity] inside onDestroy ");
		// A poller in the middle of a sleep finishes that second before it sees the flag.
		cancelled = true;
		super.onDestroy();

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Sends a screen-view event each time the screen becomes visible, including on return from
		// the admin prompt.
		AnalyticsTracker.trackScreen(AdminUsageActivitorActivity.this, "Admin Usage Activitor Screen");
	}

}
