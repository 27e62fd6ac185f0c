/*
 * Shows a screen asking the user to turn on an accessibility service. It then moves on to
 * DeviceRegisterationSuccessActivity whether or not the service gets enabled. onCreate stores the
 * application context in context and starts checkTask on a background thread; checkTask polls
 * AppConfig.isAccessibilityServiceEnabled and opens the next screen when it is done. The button
 * opens the system accessibility settings and, from a second thread, puts a tip screen over them.
 * Both threads read context, so neither may run before onCreate has set it.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

@SuppressLint("HandlerLeak")
public class AccessibilityUsageActivitorActivity extends Activity {
	/**
	 * Application context assigned in onCreate; it is null until then.
	 */
	Context context = null;

	/**
	 * Takes a View argument as a click handler does, and ignores it.
	 */
	public void gotoCreateDeviceRegisterSuccess(View V) {
		try {
			AnalyticsTracker.trackEvent(this, "Accessibility Activator Button");
			// Generic settings action that opens the system accessibility list, not one particular
			// service.
			startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
			// Show the tip overlay on top of the system settings screen
			new Thread() {
				@Override
				public void run() {
					try {
						// Gives the settings screen 150 ms to come up first; an interrupt only
						// cuts the wait short.
						sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent i = AppConfig.createIntent(context, com.norribex.parentalcontrol.secureteen.TransperntActivity.class);
					i.putExtra(
							com.norribex.parentalcontrol.secureteen.TransperntActivity.headingTextKey,
							context.getResources().getString(R.string.accessibility_activator_tip_text));
					// Starting an activity from the application context needs
					// FLAG_ACTIVITY_NEW_TASK; setFlags replaces, rather than adds to, any flags
					// already on the intent.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);

				}
			}.start();

		} catch (Exception e) {
			// A failure in tracking or in opening settings sends the user straight on to the
			// success screen.
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[AppUsageActivitorActivity]: Exception occured inside intializeViews");
			startActivity(new Intent(this, DeviceRegisterationSuccessActivity.class));
			finish();
		}
	}

	/**
	 * Runs on the thread started in onCreate. In the worst case it blocks for about 120 seconds
	 * (120 sleeps of 1000 ms) before moving on; it ends without moving on once the screen is
	 * destroyed.
	 */
	Runnable checkTask = new Runnable() {

		@Override
		public void run() {
			try {
				DebugLog.log("[Permissions_View_Activity]:  ");
				// Checked once before the loop, so a service that is already enabled moves on
				// without any sleep.
				boolean isAccessibilityAccepted = AppConfig.isAccessibilityServiceEnabled(context);
				int ii = 0;
				// Poll once a second, giving up after 120 attempts
				while (!isAccessibilityAccepted && !isDestroyed()) {
					DebugLog.log("[Permissions_View_Activity]: sleeping");
					Thread.sleep(1000);
					DebugLog.log("[Permissions_View_Activity]: sleeping over");
					isAccessibilityAccepted = AppConfig.isAccessibilityServiceEnabled(context);
					ii++;
					// The check runs before ii is counted, so a service enabled during the 120th
					// second still counts as accepted.
					if(ii==120)
						break;
				}
				// A destroyed screen (rotated or left) opens nothing; a recreated one polls itself.
				if (isDestroyed())
					return;
				// Both branches open the same screen and finish this one; only the tracked event
				// differs.
				if (isAccessibilityAccepted) {
					AnalyticsTracker.trackEvent(AccessibilityUsageActivitorActivity.this, "Accessibility Usage option: enabled");
					Intent i = AppConfig.createIntent(AccessibilityUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
					startActivity(i);
					finish();
				} else {
					AnalyticsTracker.trackEvent(AccessibilityUsageActivitorActivity.this, "Accessibility Usage option: disabled");
					Intent i = AppConfig.createIntent(AccessibilityUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
					startActivity(i);
					finish();

				}
			} catch (Exception e) {
				// Any failure while polling still opens DeviceRegisterationSuccessActivity.
				DebugLog.logException(e, getClass().getName());
				DebugLog.log("[Permissions_View_Activity]: error in uploading DEBUG file");
				ErrorReporter.getInstance(context).report(e.toString() + "\r\n[Permissions_View_Activity]: Exception occuered inside appusageTask");
				Intent i = AppConfig.createIntent(AccessibilityUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
				startActivity(i);

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessibility_usage_activator);
		context = getApplicationContext();
		try {
			// Polling sleeps, so it runs off the main thread; each onCreate, including one after
			// rotation, starts a new poller.
			new Thread(null, checkTask, "LandingActivity").start();
		} catch (Exception e) {
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[Permissions_View_Activity]: Exception occured inside onCreate");
		}

	}

	/**
	 * Empty override, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		DebugLog.log("SubUserSelectionActivity] inside onDestroy ");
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
		// settings.
		AnalyticsTracker.trackScreen(AccessibilityUsageActivitorActivity.this, "Accessibility Usage Activitor Screen");
	}

}
