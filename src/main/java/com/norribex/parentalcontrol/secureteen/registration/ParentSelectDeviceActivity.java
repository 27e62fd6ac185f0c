/*
 * Shows the device-selection step where the parent says whether this phone belongs to the parent
 * or to the child. The parent choice sets the static LandingActivity.fromParentSelect flag and
 * opens LandingActivity. The child choice opens ParentSelectImportantNoteActivity. Each choice
 * first logs an analytics event named by its button label, starts the next screen from the
 * application context and finishes this one. onCreate measures the screen, stores the width in
 * AppConfig.screenWidth, and then sets the layout and context.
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
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class ParentSelectDeviceActivity extends Activity {
	/**
	 * Set to the application context at the end of onCreate and used for analytics events, for
	 * starting screens and for error logging.
	 */
	Context  context       = null;

	/**
	 * Reads the size of the screen.
	 * @return the screen width in pixels
	 */
	@SuppressWarnings("deprecation")
	private int getScreenDimensions (){
		// Zero is what the method returns if reading the display fails before any value is stored.
		int widthPixels    = 0;
		int heightPixels   = 0;
		int realWidth      = 0;
		int realHeight     = 0;
		int sdkInt         = 0;
		try{
			// The starting values come from DisplayMetrics. The reflective calls below may replace
			// them with the full physical size.
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics  metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;

			sdkInt = android.os.Build.VERSION.SDK_INT;


			// On API 14 to 16 getRawWidth and getRawHeight are reached by reflection. A failure in
			// either call silently keeps the earlier values.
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
				// On API 17 and above getRealSize writes the full display size into the Point, and
				// that replaces both values.
				try {
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
					widthPixels = realSize.x;
					heightPixels = realSize.y;
				} catch (Exception e) {

				}
			}

			DebugLog.log("[LandingActivity]:widthPixels:"+widthPixels+ "heightPixels:"+heightPixels);
			ErrorReporter.getInstance (context).log ("\r\n"+"[ParentSelectDeviceActivity]:"+"widthPixels:"
									+widthPixels
									+"heightPixels:"
									+heightPixels);
			// The caller receives only the width. The height reaches the logs only.
			return widthPixels;
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentSelectDeviceActivity]: "+ "Exception occurred inside getScreenDimensions");
		}
		return widthPixels;
	}

	/**
	 * this method is used for going to landing screen
	 * @param view
	 * unused
	 */
	public void goToLandingActivity(View view){
		try{
			// The event is sent before navigation, so it is recorded even if starting the next
			// screen then throws.
			AnalyticsTracker.trackEvent(context,getResources().getString(R.string.parent_select_device_parent_button_textview_label_new));

			// The static flag is set before the intent is built, so it already holds true when
			// LandingActivity starts. Nothing in this class sets it back.
			LandingActivity.fromParentSelect=true;
			Intent intent = new Intent (context, LandingActivity.class);
			// NEW_TASK is required for a start from an application context. NO_HISTORY and
			// CLEAR_TOP keep the back stack from collecting copies of the registration screens.
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity (intent);
			finish();
		  

		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentRemoteMonitoringActivity]: "+ "Exception occured inside goToParentRemoteMonitoringActivity");
		}
	}

	/**
	 * Opens the important note screen.
	 * @param view
	 * not used 
	 */
	public void goToParentImportantNoteActivity(View view){
		try{
			// The child-device choice records its own label as the event name, so the two buttons
			// can be told apart in analytics.
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.parent_select_device_child_button_textview_label_new));
			Intent intent = new Intent(context, ParentSelectImportantNoteActivity.class);
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity (intent);
			finish();
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentSelectDeviceActivity]: "+ "Exception occured inside goToParentImportantNoteActivity");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, and the stored width overwrites any value another
		// screen saved earlier.
		AppConfig.screenWidth = getScreenDimensions();
		ErrorReporter.getInstance (context).log ("\r\n"+"[ParentSelectDeviceActivity]:"+"ScreenDimensions width : " + AppConfig.screenWidth);
		setContentView(R.layout.parent_selec_device_new);
		context = getApplicationContext();  
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// A screen view is logged on every start under the device-selection title string.
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.device_selection_title_parent));
	}
}
