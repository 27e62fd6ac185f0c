/*
 * Screen that asks the user to grant usage access again. Its button opens the system usage access
 * settings, lays a hint screen over them after 150 ms and closes this screen at once. onDestroy
 * sets TaskProtector.retryDelay to 12000 whichever way the screen closes. appUsageTask polls usage
 * access the same way as in AppUsageActivitorActivity and then opens
 * AccessibilityUsageActivitorActivity, falling back to DeviceRegisterationSuccessActivity on an
 * exception.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.TransperntActivity;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

@SuppressLint("HandlerLeak")
public class AppUsageReActivitorActivity extends Activity{
	Context appContext = null;	
	 
	/**
	 * Unlike the first-setup version, this loop does not stop when the screen is destroyed, and it
	 * leaves TaskProtector.retryDelay unchanged. It still stops after 120 one-second checks.
	 */
	Runnable appUsageTask = new Runnable() {
		public void run() {
			try {
				DebugLog.log("[AppUsageReActivitor]: inside appusageTask");
				int counter=0;
				
				boolean enabled = AppConfig.isAppUsageEnabled(appContext);
				
				while(!enabled)
				{
					DebugLog.log("[AppUsageReActivitor]: sleeping");
				
					Thread.sleep(1000);
					
					DebugLog.log("[AppUsageReActivitor]: sleeping over");
					enabled = AppConfig.isAppUsageEnabled(appContext);
					
					counter++;
					
					// stop waiting after about two minutes
					 if(counter==120)
						 break;
				}
				
				if(enabled)
				{
					AnalyticsTracker.trackEvent(AppUsageReActivitorActivity.this, "AppUsage option: enabled");
				}
				else
				{
					AnalyticsTracker.trackEvent(AppUsageReActivitorActivity.this, "AppUsage option: disabled");
				}
				
				Intent intent = AppConfig.createIntent(AppUsageReActivitorActivity.this, AccessibilityUsageActivitorActivity.class);
					startActivity(intent);			
				finish();
			} 
			
			catch (Exception e) {				
				
				DebugLog.logException(e, getClass().getName());				
				DebugLog.log("[AppUsageReActivitor]: error in file");

				ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AppUsageReActivitor]: Exception inside appusageTask");
				Intent intent = AppConfig.createIntent(AppUsageReActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
				startActivity(intent);
			}
		}
	};
	
	public void gotoCreateDeviceRegisterSuccess(View v)
	{	
		try
		{
			AnalyticsTracker.trackEvent(AppUsageReActivitorActivity.this, "AppUsageReActivitor Activator Button");
						
			// Started with the activity context, so no NEW_TASK flag is needed here, unlike the
			// hint intent below.
			startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
			  
			// hint screen shown over the usage access settings
			  
			  new Thread() {
				   public void run() {
				         try {
				               sleep(150);
				         } catch (InterruptedException e) {
				               e.printStackTrace();
				         }
				         
				         Intent hintScreenIntent = AppConfig.createIntent(appContext,TransperntActivity.class);
				         hintScreenIntent.putExtra(TransperntActivity.headingTextKey, appContext.getResources().getString(R.string.appusage_activato_activator_tip_text));
				         hintScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				         // The hint is started through the application context, so it still opens
				         // after this screen has finished.
				         appContext.startActivity(hintScreenIntent);
				   }
				}.start();
			
			  
			  // Finishing right away leads to onDestroy, which sets the retry delay while the user
			  // is still in the settings screen.
			  finish();
		}
	    catch(Exception e)
	    {
	    	ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AppUsageReActivitor]: Exception occured inside intializeViews");
	    	// If the settings screen cannot be opened, the user is sent to SignUPINActivity with
	    	// "signin" as the launch extra.
	    	Intent intent = AppConfig.createIntent(appContext,SignUPINActivity.class);
	    	intent.putExtra("launchActivity","signin");	    
			startActivity(intent);
			finish();
	    }
	
	}
	/**
	 * An empty body swallows the Back key.
	 */
	@Override
    public void onBackPressed() {
	}
 
	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.app_usage_activator);
        appContext = this.getApplicationContext();   
    }
	
	protected void onDestroy(){
       DebugLog.log("AppUsageReActivitor] inside onDestroy ");	
	   // Set to 12000 on every destroy; AppUsageActivitorActivity sets it back to 0.
	   TaskProtector.retryDelay = 12000;
       super.onDestroy();
    }  
	
	public void onDetachedFromWindow() {  
        super.onDetachedFromWindow();             
   }    
    
    @Override    
    protected void onStart() 
    {          
		
    	super.onStart();                           
        AnalyticsTracker.trackScreen(AppUsageReActivitorActivity.this, "AppUsageReActivitor Screen");		
    }  
}
