/*
 * Shows whether protection is on or off and opens the other settings screens. onStart refreshes
 * AppConfig, then reads the stored protection flag into AppConfig.protectionEnabled. It then
 * paints the label, image, three text lines and three backgrounds in the active or inactive style.
 * The enable/disable control opens SettingOptionsActivity when protection is on; when it is off,
 * it switches protection back on in place and stores "-1" as the wake-up code. onPause finishes
 * the activity, so leaving the screen ends this instance.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class SettingsActivity extends Activity{
	
	TextView enableDisableText      = null;
	TextView topBarText             = null;
	TextView lineOneText            = null;
	TextView lineTwoText            = null;
	TextView lineThreeText          = null;
	ImageView activeImage           = null;
	RelativeLayout disableLayout    = null;
	RelativeLayout disableTextLayout    = null;
	LinearLayout topBarLayout		= null;
	Context appContext				= null;
	
 
	/**
	 * Runs from onStart rather than onCreate, so the views are looked up and repainted from the
	 * stored flag each time the screen becomes visible.
	 */
	private void initializeReferenceOfViews() {
		try {
			enableDisableText      = (TextView) findViewById(R.id.enabledisabletextView);
			activeImage            = (ImageView)findViewById(R.id.settingsScreenActiveImage);
			topBarText             = (TextView) findViewById(R.id.sign_in_top_bar_text_view);
			lineOneText            = (TextView) findViewById(R.id.text_line_one);
			lineTwoText            = (TextView) findViewById(R.id.text_line_two);
			lineThreeText          = (TextView) findViewById(R.id.text_line_third);
			disableLayout          = (RelativeLayout)findViewById(R.id.disable);
			topBarLayout           = (LinearLayout) findViewById(R.id.signin_topbar_linear_layout);
			disableTextLayout      = (RelativeLayout)findViewById(R.id.disable_text_layout);
			// The stored value overwrites the global flag, so the preferences decide which style
			// is painted, whatever the flag held before.
			AppConfig.protectionEnabled  = PreferenceStore.isProtectionActive(getApplicationContext());
			// Both branches set the same nine views; the third text line uses the same string in
			// either state.
			if(AppConfig.protectionEnabled){
				enableDisableText.setText(R.string.disable_option_text);
				activeImage.setBackgroundResource(R.drawable.active_screen);
				topBarText.setText(R.string.viewActivity_topbar_active_text);
				lineOneText.setText(R.string.viewActivity_app_blocking_enable_text);
				lineTwoText.setText(R.string.viewActivity_app_blocking_enable_second_line_text);
				lineThreeText.setText(R.string.viewActivity_app_blocking_enable_third_line_text);
				disableLayout.setBackgroundResource(R.color.TopeBar);
				topBarLayout.setBackgroundResource(R.color.TopeBar);
				disableTextLayout.setBackgroundResource(R.color.TopeBar);
			}
			else {
				enableDisableText.setText(R.string.reenable_option_text);
				activeImage.setBackgroundResource(R.drawable.in_active_screen);
				topBarText.setText(R.string.viewActivity_topbar_inactive_text);
				lineOneText.setText(R.string.viewActivity_app_blocking_disable_text);
				lineTwoText.setText(R.string.viewActivity_app_blocking_enable_second_line_inactive_text);
				lineThreeText.setText(R.string.viewActivity_app_blocking_enable_third_line_text);
				disableLayout.setBackgroundResource(R.color.Backgroundred);
				topBarLayout.setBackgroundResource(R.color.Backgroundred);
				disableTextLayout.setBackgroundResource(R.color.Backgroundred);
			}
			
			// Long-pressing the status image shows fixed build text in a long toast. Returning
			// false reports the long click as not consumed.
			activeImage.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					String msg = "Developer: A.Sample\r\nBuild: DROID-1.251.0";
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					return false;
				}
			});

		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}
	
	public void UninstallApp(View target) {
		try {
			Intent intent = new Intent(appContext, UninstallOptionsActivity.class);
			intent.putExtra("callFromActivity", "SettingsActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NO_HISTORY); 
			// This method does not call finish, but onPause still ends this screen once the new
			// one covers it.
			appContext.startActivity(intent);
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside UninstallApp");
		}
	}
	public void goToAdvanceOptions(View target) {
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.event_main_screen_view_child_activity));
			Intent nextActivityIntent = new Intent(appContext, AdvanceOptionsActivity.class);
			nextActivityIntent.putExtra("callFromActivity", "SettingsActivity");
			// The intent is started from the application context, which is why it carries
			// FLAG_ACTIVITY_NEW_TASK.
			nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NO_HISTORY); 
			appContext.startActivity(nextActivityIntent);
		}
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToAdvanceOptions");
		}
	}
	public void goToDeviceRuleActivity(View target) {
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.event_main_screen_Advance));
			// buildIntent is given the application context. The explicit finish ends this screen
			// right after the start; onPause would also end it.
			startActivity(AppConfig.buildIntent(appContext, ViewChildActivityDetailsActivity.class));
			finish();
		}
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToDeviceRuleActivity");
		}
	}
	
	public void goToSettingsOptionActivity(View target) {
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.event_main_screen_disable_protection));
			// Reads the in-memory flag, which initializeReferenceOfViews last loaded from
			// preferences in onStart.
			if(AppConfig.protectionEnabled){
				// With protection on, turning it off goes through SettingOptionsActivity, and this
				// screen closes.
				Intent intent = new Intent(appContext, SettingOptionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NO_HISTORY); 
				appContext.startActivity(intent);
				finish();
			}
			else {
				// With protection off, re-enabling needs no other screen. The global flag is set
				// first, then the active style from initializeReferenceOfViews is repainted, then
				// the flag and wake-up code are stored.
				AppConfig.protectionEnabled = true;
				enableDisableText.setText(R.string.disable_option_text);
				activeImage.setBackgroundResource(R.drawable.active_screen);
				topBarText.setText(R.string.viewActivity_topbar_active_text);
				lineOneText.setText(R.string.viewActivity_app_blocking_enable_text);
				lineTwoText.setText(R.string.viewActivity_app_blocking_enable_second_line_text);
				lineThreeText.setText(R.string.viewActivity_app_blocking_enable_third_line_text);
				disableLayout.setBackgroundResource(R.color.TopeBar);
				topBarLayout.setBackgroundResource(R.color.TopeBar);
				disableTextLayout.setBackgroundResource(R.color.TopeBar);
				// Stored after the repaint. An exception in the view updates skips this write,
				// leaving the global flag true and the stored one false until the next onStart
				// reloads it.
				PreferenceStore.setProtectionActive(getApplicationContext(),true);
				PreferenceStore.setWakeUpCode(getApplicationContext(), "-1");
			}
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToSettingsOptionActivity");
		}
	}
	
	public void goToViewChildActivity(View target) {
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.event_main_screen_set_device_rule));
			startActivity(AppConfig.buildIntent(appContext, SetDeviceRulesActivity.class));
			finish();
		}
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToViewChildActivity");
		}
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {		
			setContentView(R.layout.settings_screen);
			appContext = getApplicationContext();
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside onCreate");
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
		// Finishing on every pause means that opening help, uninstall or advanced options destroys
		// this screen. A later launch rebuilds its state in onStart.
		finish();
	}

	public void onPressingCloseBtn(View target) {
		try {	
			AppConfig.exitProtection(SettingsActivity.this);
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside onPressingCloseBtn");
		}
	}


	public void onPressingHelpBtn(View target){
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.event_main_screen_help));
			// Help gets this activity through a static field of HelpOptionsActivity, set before
			// help starts; this screen is then paused and finished.
			HelpOptionsActivity.targetActivity = SettingsActivity.this;
			startActivity(AppConfig.buildIntent(getApplicationContext(), HelpOptionsActivity.class));
		} 
		catch (Exception e) {
			ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SettingsActivity]: Exception occured inside onPressingHelpBtn");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs before initializeReferenceOfViews, which then reads the stored protection flag and
		// paints the matching style.
		AppConfig.refreshState(appContext);
		initializeReferenceOfViews();
		// Tracked after painting, on every start, because onPause ends each instance.
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.main_screen));
	}
}
