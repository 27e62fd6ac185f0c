/*
 * Shows an important note to the parent before the rest of registration. The forward button opens
 * a web page through an implicit view intent, and this screen is left running underneath it. The
 * on-screen back button and the system back key both log the same analytics event and return to
 * ParentSelectDeviceActivity. Like the other registration screens, onCreate measures the display
 * into AppConfig.screenWidth before setting the layout and capturing the application context.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class ParentSelectImportantNoteActivity extends Activity {
	/**
	 * Holds the application context once onCreate has finished. Analytics, navigation and error
	 * logging all read it.
	 */
	Context context = null;

	/**
	 * Reads the size of the screen.
	 * @return the screen width in pixels
	 */
	@SuppressWarnings("deprecation")
	private int getScreenDimensions (){
		// Every size starts at 0, which is the result when the display query throws before the
		// first assignment.
		int widthPixels    = 0;
		int heightPixels   = 0;
		int realWidth      = 0;
		int realHeight     = 0;
		int sdkInt         = 0;
		try{
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics  metrics = new DisplayMetrics();
			// DisplayMetrics supplies a first width and height. The version checks below can
			// overwrite them with the full screen size.
			display.getMetrics(metrics);
			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;

			sdkInt = android.os.Build.VERSION.SDK_INT;


			// For API 14 to 16 the hidden raw getters are called through reflection. If either
			// throws, the earlier metric values are kept.
			if(sdkInt >= 14 && sdkInt < 17){  //this is for android  >=4.0 and Android < 4.2
				try {
					realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
					realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
					widthPixels = realWidth;
					heightPixels = realHeight;
				} catch (Exception e) {
				} 
			}


			//this is for android devices >= 4.2
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				// For API 17 and above, getRealSize fills the Point in place, and its x and y
				// replace both values.
				try {
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
					widthPixels = realSize.x;
					heightPixels = realSize.y;
				} catch (Exception e) {

				}
			}

			DebugLog.log("[LandingActivity]:widthPixels:"+widthPixels+ "heightPixels:"+heightPixels);
			ErrorReporter.getInstance (context).log ("\r\n"+"[ParentSelectImportantNoteActivity]:"+"widthPixels:"
									+widthPixels
									+"heightPixels:"
									+heightPixels);
			// Only the width goes back to the caller. Height appears only in the log text.
			return widthPixels;
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentSelectImportantNoteActivity]: "+ "Exception occurred inside getScreenDimensions");
		}
		return widthPixels;
	}

	/**
	 * Opens the web page in a browser.
	 * @param view
	 * not used  
	 */
	public void goToParentRemoteMonitoringActivity(View view){
		try{
			// The analytics event is sent first, so it is logged even when no app can open the
			// page.
			AnalyticsTracker.trackEvent(context,getResources().getString(R.string.parent_important_note_device_parent_button_textview_label));

			String childPackageName = this.getPackageName()+".child";
			// ACTION_VIEW with a web URI hands the page to whatever app handles such links. This
			// screen is not finished here, so it stays below the page.
			try {  
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("https://www.parental-portal.example/android")); 
				startActivity(intent); 
			} catch(ActivityNotFoundException e) { 
				// On ActivityNotFoundException the same intent is started once more. If that also
				// fails, the outer catch writes it to ErrorReporter.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("https://www.parental-portal.example/android")); 
				startActivity(intent); 
			} 
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentSelectDeviceActivity]: "+ "Exception occured inside goToParentRemoteMonitoringActivity");
		}
	}

	/**
	 * onClick press back btn
	 * @param view
	 * not used
	 */
	public void pressBackButton (View view){
		try{
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.screens_back_btn));
			Intent intent = new Intent(context, ParentSelectDeviceActivity.class);
			// NEW_TASK allows starting from the application context. NO_HISTORY and CLEAR_TOP keep
			// repeated back-and-forth moves from stacking copies of these screens.
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity (intent);
			finish(); 
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentSelectImportantNoteActivity]: "+ "Exception occured inside pressBackButton");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// The width is measured and stored globally before the layout is inflated, so
		// AppConfig.screenWidth reflects this device each time the screen opens.
		AppConfig.screenWidth = getScreenDimensions();
		ErrorReporter.getInstance (context).log ("\r\n"+"[ParentSelectImportantNoteActivity]:"+"ScreenDimensions width : " + AppConfig.screenWidth);		

		setContentView(R.layout.parent_important_note);
		context = getApplicationContext();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records a screen view under the top-bar title string on every start.
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.parent_important_note_device_top_bar_text_view));
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first and finishes this screen. The steps after it then
		// send the user to device selection, the same as the on-screen back button.
		super.onBackPressed();
		try{
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.screens_back_btn));
			Intent intent = new Intent(context, ParentSelectDeviceActivity.class);
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity (intent);
			finish(); 
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentSelectImportantNoteActivity]: "+ "Exception occured inside pressBackButton");
		}
	}

}
