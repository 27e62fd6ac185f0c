/*
 * Shows the same accessibility prompt as the first-time activator, for turning the service on
 * again. The button opens the system accessibility settings and starts a thread that shows a tip
 * screen 150 ms later. It then closes this screen at once, without waiting for the tip. If that
 * fails, the user goes to SignUPINActivity instead. checkTask polls
 * AppConfig.isAccessibilityServiceEnabled once a second for up to 120 rounds and opens
 * DeviceRegisterationSuccessActivity whether or not the service was enabled.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

@SuppressLint("HandlerLeak")
public class AccessibilityUsageReActivitorActivity extends Activity {
	/**
	 * Application context from onCreate; the tip thread still uses it after finish() has run and
	 * this activity may be gone.
	 */
	Context context = null;

	public void gotoCreateDeviceRegisterSuccess(View V) {
		try {
			AnalyticsTracker.trackEvent(this, "AccessibilityUsageReActivitorActivity Activator Button");
			// Opens the whole accessibility list rather than one service's page.
			startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
			// Show the tip overlay on top of the system settings screen
			new Thread() {
				@Override
				public void run() {
					try {
						// Waits 150 ms so the settings screen is up before the tip goes over it.
						sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent i = AppConfig.createIntent(context, com.norribex.parentalcontrol.secureteen.TransperntActivity.class);
					i.putExtra(
							com.norribex.parentalcontrol.secureteen.TransperntActivity.headingTextKey,
							context.getResources().getString(R.string.accessibility_activator_tip_text));
					// Needed to start an activity from the application context; setFlags replaces
					// any flags already on the intent.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);

				}
			}.start();
			// Runs right after the thread starts, so this screen closes while the 150 ms wait is
			// still going on.
			finish();

		} catch (Exception e) {
			// On failure the user goes to the sign-in flow instead of the settings.
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[AccessibilityUsageReActivitorActivity]: Exception occured inside intializeViews");
			Intent i = AppConfig.createIntent(context, SignUPINActivity.class);
			// The key "launchActivity" with value "signin" is passed for SignUPINActivity to read.
			i.putExtra("launchActivity", "signin");
			startActivity(i);
			finish();
		}
	}

	// Created but never started
	Runnable checkTask = new Runnable() {

		@Override
		public void run() {
			try {
				DebugLog.log("[AccessibilityUsageReActivitorActivity]:  ");
				// Checked before the loop, so a service that is already enabled skips all
				// sleeping.
				boolean isAccessibilityAccepted = AppConfig.isAccessibilityServiceEnabled(context);
				int ii = 0;
				// Poll once a second, giving up after 120 attempts
				while (!isAccessibilityAccepted) {
					DebugLog.log("[AccessibilityUsageReActivitorActivity]: sleeping");
					Thread.sleep(1000);
					DebugLog.log("[AccessibilityUsageReActivitorActivity]: sleeping over");
					isAccessibilityAccepted = AppConfig.isAccessibilityServiceEnabled(context);
					ii++;
					// ii counts sleeps; after the 120th sleep the loop ends with whatever the last
					// check returned.
					if(ii==120)
						break;
				}
				// Both branches go to the same success screen; only the event label differs.
				if (isAccessibilityAccepted) {
					AnalyticsTracker.trackEvent(AccessibilityUsageReActivitorActivity.this, "Accessibility Usage option: enabled");
					Intent i = AppConfig.createIntent(AccessibilityUsageReActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
					startActivity(i);
					finish();

				} else {
					AnalyticsTracker.trackEvent(AccessibilityUsageReActivitorActivity.this, "AccessibilityUsageReActivitorActivity Usage option: disabled");
					Intent i = AppConfig.createIntent(AccessibilityUsageReActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
					startActivity(i);
					finish();

				}
			} catch (Exception e) {
				// Errors fall through to the success screen; the report tag names a different
				// screen.
				DebugLog.logException(e, getClass().getName());
				DebugLog.log("[AccessibilityUsageReActivitorActivity]: error in uploading DEBUG file");
				ErrorReporter.getInstance(context).report(e.toString() + "\r\n[Permissions_View_Activity]: Exception occuered inside appusageTask");
				Intent i = AppConfig.createIntent(AccessibilityUsageReActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
				startActivity(i);

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessibility_usage_activator);
		// Sets only the layout and context, so in this class the button is the only way forward.
		context = getApplicationContext();

	}

	/**
	 * Empty override, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		DebugLog.log("AccessibilityUsageReActivitorActivity] inside onDestroy ");
		super.onDestroy();

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Sends a screen-view event each time the screen becomes visible.
		AnalyticsTracker.trackScreen(AccessibilityUsageReActivitorActivity.this, "AccessibilityUsageReActivitorActivity  Activitor Screen");
	}

}
