/*
 * Shows help choices and, when the user leaves, returns them to a screen chosen by the static
 * targetActivity field. navigateBack picks the destination by the runtime type of that field and
 * falls back to SettingsActivity for null or any unlisted type. The support and video buttons open
 * web pages in an outside viewer and close this screen; the video button also finishes the
 * activity stored in targetActivity and clears the field.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class HelpOptionsActivity extends Activity{

	Context context = null;
	 /**
	  * Static, so it outlives this activity; only its runtime type decides where navigateBack
	  * goes. The video button is the only code here that clears it, and there it must hold an
	  * Activity for the cast to succeed.
	  */
	 public static Object targetActivity = null;
//--------------------------------Activity overridden methods--------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			this.setContentView(R.layout.help_options_screen);
			context = this.getApplicationContext();
		
		} catch (Exception ex) {
			ErrorReporter.getInstance(context).report( ex.toString() + "\r\n[HelpOptionsActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AnalyticsTracker.trackScreen(this, this.getResources().getString(R.string.help_screen));
	}
	
	@Override
    public void onBackPressed() 
    {
    	// super.onBackPressed finishes this activity, but the method carries on, so navigateBack
    	// still starts the destination screen.
    	super.onBackPressed();
    	navigateBack();
    	finish();
    }
//--------------------------------Activity overridden methods--------------------------------
    
    /**
     * on press back button
     * @param view
     */
    public void pressBackButton(View view) 
    {
        try
        {
        	navigateBack();
        	finish();
        }catch(Exception e)
        {
        }
    }
    
    /**
     * 
     * navigate back User on back press
     */
    private void navigateBack()
    {
    	try
    	{
			// Checks run in this order and the first matching type wins; an instance of a subclass
			// of one of these classes matches that class's branch.
			if(targetActivity instanceof SettingsActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(),SettingsActivity.class));
			}else if(targetActivity instanceof SettingOptionsActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(),SettingOptionsActivity.class));
			}else if(targetActivity instanceof SettingTimeManagingActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(),SettingTimeManagingActivity.class));
			}else if(targetActivity instanceof ViewChildActivityDetailsActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(),ViewChildActivityDetailsActivity.class));
			}else if(targetActivity instanceof SetDeviceRulesActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(),SetDeviceRulesActivity.class));
			}else if( targetActivity instanceof UninstallOptionsActivity)
			{
		    	// The only branch that builds its Intent directly instead of through
		    	// AppConfig.createIntent, which lets it add the callFromActivity extra with the
		    	// value SettingsActivity.
		    	Intent intent = new Intent(getApplicationContext(), UninstallOptionsActivity.class);
				intent.putExtra("callFromActivity", "SettingsActivity");
				startActivity(intent);
			}else {
				// null and every unlisted type land here, so back leads to SettingsActivity unless
				// an exception is thrown.
				startActivity(AppConfig.createIntent(getApplicationContext(),SettingsActivity.class));
			}
    	}catch(Exception e)
    	{
    		ErrorReporter.getInstance(context).report(e.toString() + "\r\n[HelpOptionsActivity]: Exception occured inside navigateToBackScreen");
    	}
    }
    
  //--------------------------------Click Listeners---------------------------------- 
    /**
     * on press support web page button
     * @param someV
     */
    public void goToSupportPage(View someV)
    {
    	try
    	{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the stored
			// application context rather than from this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("https://support.family-guard.example/"));
			this.context.startActivity(intent);
			// Unlike goToVideoTutorialPage, this leaves targetActivity and the screen it refers to
			// in place.
			finish();
    	}catch(Exception e)
    	{
    		ErrorReporter.getInstance(context).report(e.toString() + "\r\n[HelpOptionsActivity]: Exception occured inside goToSupportPage");
    	}
    }
   
    /**
     * on press video tutorial button
     * @param someV
     */
    public void goToVideoTutorialPage(View someV)
    {
    	try
    	{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("http://www.family-guard.example/help/videos/android"));
			this.context.startActivity(intent);
			// A null field skips the cast; a non-Activity value makes the cast throw, which is
			// reported, and this screen then stays open.
			if(targetActivity != null)
			{
				((Activity) targetActivity).finish();
				// Cleared so a later navigateBack falls through to SettingsActivity instead of
				// matching an activity that has been finished.
				targetActivity = null;
			}
			finish();
    	}catch(Exception e)
    	{
    		ErrorReporter.getInstance(context).report(e.toString() + "\r\n[HelpOptionsActivity]: Exception occured inside goToVideoTutorialPage");
    	}
    }
}
