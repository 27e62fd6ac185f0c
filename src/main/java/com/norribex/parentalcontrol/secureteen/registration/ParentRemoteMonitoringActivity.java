/*
 * Shows a parent screen in the registration flow that leads forward to the sign-up screen or back
 * to the important-note screen. On creation it measures the display and stores the width in the
 * static AppConfig.screenWidth, which other screens share. It logs that width, inflates the layout
 * and only then captures the application context. The two public methods take a View, the
 * signature used for click handlers declared in a layout. Each starts the next screen and then
 * finishes this one.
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

public class ParentRemoteMonitoringActivity extends Activity {
	/**
	 * Application context, assigned as the last step of onCreate. Until then it is null. The
	 * navigation methods use it to start screens, and every catch block passes it to
	 * ErrorReporter.
	 */
	Context context  = null;

	/**
	 * Reads the size of the screen.
	 * @return the screen width in pixels
	 */
	@SuppressWarnings("deprecation")
	private int getScreenDimensions (){
		// Both dimensions start at 0, so if the display cannot be read at all, the method returns
		// 0.
		int widthPixels    = 0;
		int heightPixels   = 0;
		int realWidth      = 0;
		int realHeight     = 0;
		int sdkInt         = 0;
		try{
			// DisplayMetrics gives the first estimate, which can leave out space taken by system
			// decorations. The version branches below overwrite it with the full size when they
			// succeed.
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics  metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;

			sdkInt = android.os.Build.VERSION.SDK_INT;


			// On API 14 to 16 the raw size getters are looked up by name through reflection. Any
			// exception in that lookup or call is swallowed and leaves the DisplayMetrics values
			// in place.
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
				// From API 17 getRealSize fills a Point with the whole display size. This branch
				// and the one above never both run, because the first stops at API 16.
				try {
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
					widthPixels = realSize.x;
					heightPixels = realSize.y;
				} catch (Exception e) {

				}
			}

			DebugLog.log("[LandingActivity]:widthPixels:"+widthPixels+ "heightPixels:"+heightPixels);
			ErrorReporter.getInstance (context).log ("\r\n"+"[ParentRemoteMonitoringActivity]:"+"widthPixels:"
									+widthPixels
									+"heightPixels:"
									+heightPixels);
			// Only the width is returned; the height is used just for the log line. For example, a
			// 1080x1920 panel whose metrics report 1080x1794 returns 1080 from every path.
			return widthPixels;
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentRemoteMonitoringActivity]: "+ "Exception occurred inside getScreenDimensions");
		}
		return widthPixels;
	}

	/**
	 * Opens the sign-up screen.
	 * @param view
	 * not used  
	 */
	public void goToLandingActivity(View view){
		try{
			// The static lastActivityName and the launchActivity extra set to signup are both in
			// place before startActivity, so SignUPINActivity sees them when it is created.
			Intent intent = AppConfig.createIntent (context,SignUPINActivity.class);

			SignUPINActivity.lastActivityName = "ParentRemoteMonitoringActivity";
			intent.putExtra ("launchActivity", "signup");
			startActivity(intent);
			// Finishing after the start removes this screen, so back from the sign-up screen does
			// not return here.
			finish(); 
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentRemoteMonitoringActivity]: "+ "Exception occured inside goToChildRemoteMonitoringActivity");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The width is measured before setContentView, so the shared value is refreshed each time
		// this screen is created.
		AppConfig.screenWidth = getScreenDimensions();
		ErrorReporter.getInstance (context).log ("\r\n"+"[ParentRemoteMonitoringActivity]:"+"ScreenDimensions width : " + AppConfig.screenWidth);
		setContentView(R.layout.parent_remote_monitoring);
		context = getApplicationContext();  
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports a screen view, keyed by a string resource, every time the screen becomes
		// visible, not only on first creation.
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.landing_screen));
	}

	/**
	 * onClick press back btn
	 * @param view
	 * not used
	 */
	public void pressBackButton (View view){
		try{
			Intent intent = new Intent(context, ParentSelectImportantNoteActivity.class);
			// NEW_TASK is needed because the intent is started from the application context rather
			// than from an activity. NO_HISTORY keeps the target off the back stack once left, and
			// CLEAR_TOP drops screens above an existing instance.
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity (intent);
			finish(); 
		}catch(Exception e){
			ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[ParentRemoteMonitoringActivity]: "+ "Exception occured inside pressBackButton");
		}

	}
}
