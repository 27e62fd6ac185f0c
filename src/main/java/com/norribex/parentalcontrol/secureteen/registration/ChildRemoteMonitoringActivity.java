/*
 * Shows a screen that sends the user to sign in, and measures the display width on creation for
 * AppConfig.screenWidth. getScreenDimensions starts from DisplayMetrics and, depending on the
 * platform version, replaces the values with the full physical size read by reflection.
 * goToLandingActivity opens SignUPINActivity with a sign-in extra, while pressBackButton returns
 * to ParentSelectDeviceActivity; both then finish this activity.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class ChildRemoteMonitoringActivity extends Activity {
	Context context = null;

	/**
	 * Returns the width in pixels; the height is only logged. If a step throws, the width found so
	 * far is returned, which is 0 if the first lookup failed.
	 */
	private int getScreenDimensions() {
		int widthPixels = 0;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			widthPixels = displayMetrics.widthPixels;
			int heightPixels = displayMetrics.heightPixels;
			// Raw size includes the system bars; the APIs differ by platform version
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				try {
					// Covers API 14 to 16, where getRawWidth and getRawHeight are called by name
					// through reflection; any failure keeps the DisplayMetrics values.
					widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
					heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
				} catch (Exception ignored) {	}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				try {
					// From API 17, getRealSize fills the Point with the full display size; on
					// failure the earlier values stay.
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
					widthPixels = realSize.x;
					heightPixels = realSize.y;
				} catch (Exception ignored) {	}
			DebugLog.log("[LandingActivity]:widthPixels:" + widthPixels + "heightPixels:" + heightPixels);
			ErrorReporter.getInstance(context).log("\r\n[ChildRemoteMonitoringActivity]:widthPixels:" + widthPixels + "heightPixels:" + heightPixels);
			return widthPixels;
		} catch (Exception e) {
			ErrorReporter.getInstance(context).log(e.toString() + "\r\n[ChildRemoteMonitoringActivity]: Exception occurred inside getScreenDimensions");
		}
		return widthPixels;

	}

	public void goToLandingActivity(View v) {
		try {
			Intent intent = AppConfig.createIntent(context,SignUPINActivity.class);
			// The static name is set before the start, so SignUPINActivity can read which screen
			// sent the user.
			SignUPINActivity.lastActivityName = "ChildRemoteMonitoringActivity";
			intent.putExtra("launchActivity", "signin");
			startActivity(intent);
			finish();
		} catch (Exception e) {
			ErrorReporter
					.getInstance(context)
					.log(e.toString()
							+ "\r\n[ChildRemoteMonitoringActivity]: Exception occured inside goToChildRemoteMonitoringActivity");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Measured before setContentView and stored in the shared static AppConfig.screenWidth.
		AppConfig.screenWidth = getScreenDimensions();
		ErrorReporter.getInstance(context).log("\r\n[ChildRemoteMonitoringActivity]:ScreenDimensions width : " + AppConfig.screenWidth);
		setContentView(R.layout.child_remote_monitoring);
		context = getApplicationContext();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen under the landing_screen name string.
		AnalyticsTracker.trackScreen(this, getResources().getString(
				R.string.landing_screen));		
	}
	
	public void pressBackButton(View v) {
		try {
			
			Intent intent = new Intent(context, ParentSelectDeviceActivity.class);
			// NEW_TASK is needed because the start goes through the application context rather
			// than this activity; CLEAR_TOP removes activities above an existing
			// ParentSelectDeviceActivity, and NO_HISTORY keeps it off the back stack once the user
			// leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			finish();
		} catch (Exception e) {
			ErrorReporter.getInstance(context).log(e.toString() + "\r\n[ChildRemoteMonitoringActivity]: Exception occured inside pressBackButton");
		}

	}

}
