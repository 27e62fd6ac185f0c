/*
 * Acts as a relay that opens UpgradeLicenceActivity each time it comes to the foreground. onCreate
 * only sets a layout and logs. The start happens in onStart, so it runs again whenever this
 * activity is restarted, for example when the user comes back from the upgrade screen. This screen
 * is not finished, so it stays below the one it opens.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.os.Bundle;

import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.UpgradeLicenceActivity;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Opens the licence upgrade screen.
 *
 */
public class PaymentScreenLauncher extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_screen_launcher); 
		DebugLog.log("[PaymentScreenLauncher] inside onCreate() "); 
	}
	

   
    @Override
	protected void onStart() {
    	
		super.onStart();
		DebugLog.log("[PaymentScreenLauncher] inside onStart() "); 
		
		
		try
		{
			DebugLog.log("[PaymentScreenLauncher] inside onStart() "); 

			// AppConfig.createIntent builds the intent for the upgrade screen from this activity.
			startActivity(AppConfig.createIntent(this, UpgradeLicenceActivity.class));
			
		}
		catch (Exception e) 
		{
			// The class keeps no context field, so the application-wide context from MyApplication
			// is passed to ErrorReporter.
			ErrorReporter.getInstance(MyApplication.getAppContext()).log("[PaymentScreenLauncher] inside onStart() "+ "Exception is :"  + e.toString());
		}
	}

	
}
