/*
 * Offers the uninstall choice and sends cancel and back to the screen named by the
 * callFromActivity extra. Uninstalling records the request in PreferenceStore, sends a command to
 * give up admin rights and then starts the system uninstall for this package.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.ExpiredLicenceActivity;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class UninstallOptionsActivity extends Activity {
	Context appContext = null;

	/**
	 * Stays empty when the intent has no extras, but becomes null when extras exist without this
	 * key; every comparison below then throws.
	 */
	String callerActivity = "";

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first, and the code then reopens
		// SettingsActivity or ExpiredLicenceActivity. For any other caller the intent stays null,
		// setFlags throws, and the empty catch leaves only the default back behaviour.
		super.onBackPressed();
		try {
			Intent intent = null;
			if (this.callerActivity.equalsIgnoreCase("SettingsActivity")) {
				intent = new Intent(this.appContext, SettingsActivity.class);
			} else if (this.callerActivity
					.equalsIgnoreCase("ExpiredLicenceActivity")) {
				intent = new Intent(this.appContext, ExpiredLicenceActivity.class);
			}
			// NEW_TASK is needed because the start goes through the application context rather
			// than an activity. CLEAR_TOP closes activities above an existing instance, and
			// NO_HISTORY keeps the opened screen off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			appContext.startActivity(intent);
			this.finish();

		} catch (Exception e) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.uninstall_options_screen);
			appContext = this.getApplicationContext();
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				callerActivity = extras.getString("callFromActivity");

			}

		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[UninstallOptionsActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onPressingCancelBtn(View v) {
		try {
			Intent intent = null;
			// Cancel also accepts SignUPINActivity, which back does not; with no match, the null
			// intent throws and the error is reported.
			if (callerActivity.equalsIgnoreCase("SettingsActivity")) {
				intent = new Intent(appContext, SettingsActivity.class);
			} else if (callerActivity.equalsIgnoreCase("ExpiredLicenceActivity")) {
				intent = new Intent(appContext, ExpiredLicenceActivity.class);
			} else if (callerActivity.equalsIgnoreCase("SignUPINActivity")) {
				intent = new Intent(appContext, SignUPINActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			appContext.startActivity(intent);
			this.finish();

		} catch (Exception e) {
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[UninstallOptionsActivity]: Exception occured inside onPressingCancelBtn");
		}
	}

	public void onPressingHelpBtn(View v) {
		try {
			// The help screen gets this activity through a static field set before it starts.
			HelpOptionsActivity.targetActivity = this;
			Intent intent = AppConfig.buildIntent(
					getApplicationContext(),HelpOptionsActivity.class);
			startActivity(intent);
			AnalyticsTracker.trackEvent(appContext, "Help");
		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[UninstallOptionsActivity]: Exception occured inside onPressingHelpBtn");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreen(this, "Uninstall Option Screen");
	}

	public void removeApplication(View v) {
		try {
			AnalyticsTracker.trackEvent(appContext, "Uninstall");
			// The request flag is stored and the admin command is sent before the uninstall screen
			// opens.
			PreferenceStore.setUninstallRequested(appContext, "yes");
			AppConfig.sendAdminCommand("REMOVE_ADMIN_RIGHTS", appContext);
			AppConfig.launchUninstall(this, appContext.getPackageName());

		} catch (Exception e) {
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[UninstallOptionsActivity]: Exception occured inside removeApplication");

		}
	}
}
