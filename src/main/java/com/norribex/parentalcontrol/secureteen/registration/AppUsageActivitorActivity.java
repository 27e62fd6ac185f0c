/*
 * Setup step that waits for usage access to be granted and then moves on to
 * AccessibilityUsageActivitorActivity. onCreate starts appUsageTask on its own thread, and the
 * task polls AppConfig.isAppUsageEnabled. When access is granted or the wait runs out, the task
 * records the outcome in analytics, sets TaskProtector.retryDelay to 0 and opens the next step.
 * The button opens the system usage access settings with a hint screen over them while the polling
 * goes on. If the task fails, it falls back to DeviceRegisterationSuccessActivity, and the Back
 * key does nothing here.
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
import com.norribex.parentalcontrol.secureteen.TransperntActivity;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

@SuppressLint("HandlerLeak")
public class AppUsageActivitorActivity extends Activity{
	/**
	 * Set in onCreate before the polling thread starts, so the task always sees a non-null
	 * context.
	 */
	Context appContext = null;	
	
	/**
	 * Runs off the main thread, so all its waiting blocks only its own thread. Granted access and
	 * a timed-out wait take the same path onward; only the analytics event differs.
	 */
	Runnable appUsageTask = new Runnable() {
		public void run() {
			try {
				
				DebugLog.log("[AppUsageActivitorActivity]: inside appusageTask");
				// Checks once per second, up to 120 times, while this screen lives. If access is
				// already granted, the loop body never runs.
				int counter=0;
				
				boolean enabled = AppConfig.isAppUsageEnabled(appContext);
				
				while(!enabled && !isDestroyed())
				{
					DebugLog.log("[AppUsageActivitorActivity]: sleeping");
				
					Thread.sleep(1000);
					
					DebugLog.log("[AppUsageActivitorActivity]: sleeping over");
					enabled = AppConfig.isAppUsageEnabled(appContext);
					
					counter++;
					
					// stop waiting after about two minutes
					 if(counter==120)
						 break;
				}
				// A destroyed screen (rotated or left) opens nothing; a recreated one waits itself.
				if(isDestroyed())
					return;
				
				if(enabled)
				{
					AnalyticsTracker.trackEvent(AppUsageActivitorActivity.this, "AppUsage option: enabled");
				}
				else
				{
					AnalyticsTracker.trackEvent(AppUsageActivitorActivity.this, "AppUsage option: disabled");
				}
				
				// Reset to 0 before moving on; AppUsageReActivitorActivity sets it to 12000 in its
				// onDestroy.
				TaskProtector.retryDelay = 0;
				
				Intent intent = AppConfig.createIntent(AppUsageActivitorActivity.this, AccessibilityUsageActivitorActivity.class);				
				
				startActivity(intent);			
			    // This screen finishes only after the next step has started, so the task is never
			    // left without a screen in front.
			    finish();
				
				
			} 
			
			catch (Exception e) {
				
				TaskProtector.retryDelay = 0;
				
				DebugLog.logException(e, getClass().getName());				
				DebugLog.log("[AppUsageActivitorActivity]: error in file");

				ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AppUsageActivitorActivity]: Exception inside appusageTask");
				// The fallback screen opens, but this screen is not finished.
				Intent intent = AppConfig.createIntent(AppUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * The settings screen opens without finishing this one, so the polling thread keeps running
	 * and sees the grant when the user comes back. The hint thread uses the application context
	 * with NEW_TASK, because it starts an activity from outside this activity.
	 */
	public void gotoCreateDeviceRegisterSuccess(View v)
	{	
		try
		{
			AnalyticsTracker.trackEvent(AppUsageActivitorActivity.this, "AppUsage Activator Button");
						
			
				  startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
				  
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
					         appContext.startActivity(hintScreenIntent);
					   }
					}.start();
		}
	    catch(Exception e)
	    {
	    	// If the settings screen cannot be opened, setup skips ahead to
	    	// DeviceRegisterationSuccessActivity and this screen closes.
	    	ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AppUsageActivitorActivity]: Exception occured inside intializeViews");
	    	Intent intent = new Intent(AppUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
			startActivity(intent);
			finish();
	    }
	
	}
	/**
	 * An empty body swallows the Back key, so this screen can only be left by moving forward.
	 */
	@Override
    public void onBackPressed() {
	}
 
	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.app_usage_activator);
        appContext = this.getApplicationContext();   
       
        try
		{
        	// The waiting thread starts as soon as the screen is created, before any button press.
        	// It keeps a reference to this activity until it ends, at the latest a second after
        	// the screen is destroyed.
        	new Thread(null,appUsageTask,"LandingActivity").start();        	   
        }
		catch(Exception e)
		{
			
			ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AppUsageActivitorActivity]: Exception occured inside onCreate");
			
		}
    }

	protected void onDestroy(){
       DebugLog.log("SubUserSelectionActivity] inside onDestroy ");
       super.onDestroy();

    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
   }
    
    @Override    
    protected void onStart() {          
		super.onStart();          
        AnalyticsTracker.trackScreen(AppUsageActivitorActivity.this, "App Usage Activitor Screen");			
    }  
}
