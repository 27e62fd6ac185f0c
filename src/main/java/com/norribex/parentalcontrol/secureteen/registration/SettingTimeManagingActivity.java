/*
 * Lets the user pick a time on a 24-hour picker while protection is switched off, then either
 * keeps protection off with a wake-up code built from that time or switches it back on. onStart
 * turns protection off and stores the current code. The picker listener updates the static hour,
 * minute and wakeUpCode through updateWakeUpTimeLabel. The close button stores the code and moves
 * to SettingsActivity. The back key, the back button, or any pause before the close button sets
 * closing each turn protection on again and store "-1" as the wake-up code.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.Calendar;

/**
 * The Time Managing System.
 */
public class SettingTimeManagingActivity extends Activity {

	TimePicker timePicker = null;
	
	String timeText = "";
	
	/**
	 * Static, so the chosen time outlives this activity instance; hour 0 and minute 30 come back
	 * only after the close button succeeds.
	 */
	private static int hour = 0;
	
	private static int minute = 30;
	
	/**
	 * Holds a day-of-year field followed by digits cut from the formatted time.
	 * updateWakeUpTimeLabel rebuilds it, and it is written to PreferenceStore in onStart and on
	 * close.
	 */
	private static String wakeUpCode = "0000";
	
	TextView timeTextView = null;
	
	Context appContext = null;
	
	/**
	 * Set only by the close button, just before it leaves, so the onPause that follows keeps
	 * protection off.
	 */
	private boolean closing = false;

	public void goToDashBoard(View target) {
		try {
			Intent intentAction = new Intent(Intent.ACTION_VIEW);
			// This flag is needed because the intent is started from the application context
			// rather than from an activity.
			intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intentAction.setData(Uri.parse(PreferenceStore.getDashboardUrl(appContext)));
	        appContext.startActivity(intentAction);
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside goToDashBoard");
		}
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
		// Same restoring steps as onPressBackBtn: the global flag, the stored flag and the "-1"
		// wake-up code.
		AppConfig.protectionEnabled = true;
		PreferenceStore.setProtectionActive(getApplicationContext(), true);
		PreferenceStore.setWakeUpCode(getApplicationContext(), "-1");
		Intent intent = new Intent(appContext, SettingOptionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NO_HISTORY); 
		appContext.startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {		
			setContentView(R.layout.settings_time_managing_screen);
			appContext = getApplicationContext();
			initializeReferenceOfViews();
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause not caused by the close button restores protection and ends this screen,
		// including a pause caused by opening help.
		if(!closing){
			AppConfig.protectionEnabled = true;
			PreferenceStore.setProtectionActive(getApplicationContext(), true);
			PreferenceStore.setWakeUpCode(getApplicationContext(), "-1");
			finish();
		}
	}

	public void onPressBackBtn(View target) {
		try {
			AppConfig.protectionEnabled = true;
			PreferenceStore.setProtectionActive(getApplicationContext(), true);
			PreferenceStore.setWakeUpCode(getApplicationContext(), "-1");
			Intent intent = new Intent(appContext, SettingOptionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NO_HISTORY); 
			appContext.startActivity(intent);
			finish();
		} 
		catch (Exception e) {
		}
	}

	public void onPressingCloseBtn(View target) {
		try {	
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.for_time_period_screen_finish));
			AppConfig.protectionEnabled = false;
			PreferenceStore.setProtectionActive(getApplicationContext(), false);
			// wakeUpCode already reflects the last picker change, since the listener rebuilt it.
			PreferenceStore.setWakeUpCode(getApplicationContext(), wakeUpCode);
			// Must come before startActivity and finish, because both lead to onPause, which
			// checks this flag.
			closing = true;
			Intent nextActivityIntent = new Intent(appContext, SettingsActivity.class);
			nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NO_HISTORY); 
			appContext.startActivity(nextActivityIntent);
			finish();
			// Reset only after the switch succeeds; an exception earlier in the block skips this
			// reset.
			hour = 0;
			minute = 30;
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside onPressingCloseBtn");
		}
	}

	public void onPressingHelpBtn(View target){
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.for_time_period_screen_help));
			// Help gets this activity through a static field; starting help pauses this screen, so
			// onPause then restores protection and finishes it.
			HelpOptionsActivity.targetActivity = SettingTimeManagingActivity.this;
			startActivity(AppConfig.buildIntent(getApplicationContext(), HelpOptionsActivity.class));
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside onPressingHelpBtn");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static values are pushed in before the listener below is attached.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
		
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
				DebugLog.log("\r\n[SettingsActivity]: TimePicker set hour  is  : " + hourOfDay + " and set minutes : " + minuteOfHour);
				DebugLog.log("\r\n[SettingsActivity]: TimePicker current time is  : " +AppConfig.getTimeField(Calendar.DAY_OF_MONTH));
				DebugLog.log("\r\n[SettingsActivity]: TimePicker reenable time is  : " +AppConfig.formatTime(hourOfDay, minuteOfHour));
				// Only the static fields change here; the new code reaches PreferenceStore when
				// the close button is pressed.
				hour = hourOfDay;
				minute = minuteOfHour;
				updateWakeUpTimeLabel();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds wakeUpCode before onStart stores it below, so the stored code matches the
		// remembered time.
		updateWakeUpTimeLabel();
		AppConfig.protectionEnabled = false;
		PreferenceStore.setProtectionActive(getApplicationContext(), false);
		PreferenceStore.setWakeUpCode(getApplicationContext(), wakeUpCode);
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.for_a_time_period_screen));
	}
	
	/**
	 * Updates the label with the chosen time and rebuilds the wake-up code from it.
	 */	
	private void updateWakeUpTimeLabel() {

		try {
			timeText = AppConfig.formatTime(hour, minute);
			timeTextView.setText(timeText);
			// Assigned before the substrings are cut. If the formatted text is too short for the
			// offsets below, the exception leaves only this day field in wakeUpCode.
			wakeUpCode = AppConfig.getTimeField(Calendar.DAY_OF_YEAR);
			// Takes the two characters that start one past the first ':', then everything from
			// four past it; these offsets depend on the layout AppConfig.formatTime returns.
			String hourString = timeText.substring(timeText.indexOf(':') + 1,timeText.indexOf(':') + 3);
			String minuteString = timeText.substring(timeText.indexOf(':') + 4);
			wakeUpCode += hourString + minuteString;
		}
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside updateWakeUpTimeLabel");
		}
	}

	/**
	 * Initialization of views.
	 */	
	private void initializeReferenceOfViews() {
		try {
			timeTextView = (TextView) findViewById(R.id.Disable_time_option_time_txtview);
			// Shows the static time at once; the picker itself only gets these values in onResume.
			timeTextView.setText(AppConfig.formatTime(hour, minute));
			timePicker = (TimePicker) findViewById(R.id.timePicker1);
			timePicker.setIs24HourView(true);
			// Blocking descendant focus keeps the picker's inner fields from taking focus.
			timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			timePicker.setFocusable(false);
			timePicker.setFocusableInTouchMode(false);
		}
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}
}
