/*
 * Advanced settings screen that shows whether accessibility, usage access and device administrator
 * rights are on, and sends the user to the system screens that switch them. onCreate inflates the
 * layout and caches the application context. onStart reads the current states each time the screen
 * is shown and sets the labels and the admin toggle, and onResume picks the note text by Android
 * version. The toggle either launches the system device-admin prompt or sends a command to remove
 * admin rights, and it stores a blocking status in PreferenceStore. The click handlers start other
 * screens through the application context, and onPause always calls finish, so this screen ends
 * whenever anything covers it.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.TransperntActivity;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.admin.DeviceAdminRightshandler;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class AdvanceOptionsActivity extends Activity {   
	
	/**
	 * Set in onCreate and filled in onResume; if the lookup never ran, onResume's setText throws
	 * and the catch reports it.
	 */
	TextView noteTextView = null;
	/**
	 * The application context is set in onCreate. It is used by the click handlers and the hint
	 * threads, which is why their intents carry FLAG_ACTIVITY_NEW_TASK.
	 */
	Context appContext = null;
	/**
	 * Looked up again on every onStart; its checked state and on/off background mirror the admin
	 * rights status stored in PreferenceStore.
	 */
	ToggleButton adminToggle = null;
	
	
	
	/**
	 * Builds the standard ACTION_ADD_DEVICE_ADMIN request, naming DeviceAdminRightshandler as the
	 * admin component and adding the explanation text the system prompt shows. Any exception while
	 * building or launching it records admin as disabled in PreferenceStore.
	 */
	private void enableAdminRights()
	{
		try
		{
			ComponentName mDeviceAdmin = new ComponentName(appContext,DeviceAdminRightshandler.class);		
		    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
		    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.administrator_pop_text));		    
		    // The system prompt covers this screen, so onPause finishes it; the toggle's look is
		    // rebuilt from PreferenceStore the next time onStart runs.
		    startActivityForResult(intent, 1);  
		}
		catch(Exception e)
		{
			ErrorReporter.getReporter(appContext).report("[DeviceRegisterationSuccessActivity]: Exception occuered inside enableAdminRights");
			PreferenceStore.setAdminEnabled(appContext, false);
		}
	}
	
	
	/** METHOD: Click This Button to UninstallApp */
	 public void UninstallApp(View v)
	{
		 try
		 {
			   // The extra tells UninstallOptionsActivity which screen called it. NO_HISTORY keeps
			   // the uninstall screen out of the back stack once it is left, and CLEAR_TOP closes
			   // any activities above an existing instance in the task.
			   Intent intent = new Intent(AdvanceOptionsActivity.this, UninstallOptionsActivity.class);   			
				intent.putExtra("callFromActivity", "SettingsActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// This screen is not finished here, but onPause ends it as soon as the uninstall
				// screen covers it.
				appContext.startActivity(intent);
		   }
		 catch(Exception e)
		 {
			 ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[SettingsActivity]: Exception occured inside UninstallApp");
		 }
	}
	
	 public void goToAccessibilityScreen(View v)
		{
			 try
			 {
				  // Copies the current blocked app name into TaskProtector before the user leaves
				  // for the system settings screen.
				  TaskProtector.lastBlockedAppName=AppConfig.blockedAppName;
				  startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),0);
				  
				  // The 150 ms wait lets the settings screen open first, so the hint screen lands
				  // on top of it. The thread uses the application context because this activity is
				  // finished by onPause in the meantime. An interrupt only cuts the wait short.
				  new Thread() {
					   public void run() {
					         try {
					               sleep(150);
					         } catch (InterruptedException e) {
					               e.printStackTrace();					                
					         }
					         
					         Intent hintScreenIntent = AppConfig.createIntent(appContext,TransperntActivity.class);
					         hintScreenIntent.putExtra(TransperntActivity.headingTextKey, appContext.getResources().getString(R.string.accessibility_activator_tip_text));
					         hintScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					         appContext.startActivity(hintScreenIntent);
					   }
					}.start();
			   }
			 catch(Exception e)
			 {
				 ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionActivity]: Exception occured inside goToAccessibilityScreen");
			 }
		}
	 
	 
	 /**
	  * Same flow as goToAccessibilityScreen, but for the usage access settings and their own tip
	  * text.
	  */
	 public void goToAppUsageScreen(View v)
		{
			 try
			 {
				  TaskProtector.lastBlockedAppName=AppConfig.blockedAppName;
				  startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),0);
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
				 ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[goToAppUsageScreen]: Exception occured inside goToAppUsageScreen");
			 }
		}
		
	 
	
	
	/**
	 * Returns to SettingsActivity and closes this screen; unlike the other handlers, its
	 * exceptions are dropped without a report.
	 */
	public  void goToBackScreen(View v)
	{
		try
        {
			Intent intent = new Intent(appContext, SettingsActivity.class); 	
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           	appContext.startActivity(intent);
           	
           	
           	finish();
        }
		catch(Exception e)
    	{
		}
	}
	
	public void goToSettingTimeManagmentActivity(View v)
	{
		try
		{
			// NO_HISTORY and CLEAR_TOP keep the time screen out of the back stack, and the finish
			// below keeps this screen from staying under it.
			Intent intent = new Intent(appContext, SettingTimeManagingActivity.class);   			
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           appContext.startActivity(intent);
	           
	           
	           finish();
		}
	   	    catch(Exception e)
	   	    {
	   	    	ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside goToSettingTimeManagmentActivity");
	   	    }
	    }
	
	@Override
    public void onBackPressed() {	    
	    super.onBackPressed();
	    // The default handling has already closed this screen; the explicit start makes Back
	    // always land on SettingsActivity, even when that screen is not below this one in the
	    // stack.
	    Intent intent = new Intent(appContext,SettingsActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       	appContext.startActivity(intent);
       	finish();
	}
 
	@Override  
    protected void onCreate(Bundle savedInstanceState) {

		
        super.onCreate(savedInstanceState);
        try
		{
        	 setContentView(R.layout.advance_options_screen);
             appContext = this.getApplicationContext();   
          
      		 // onResume writes into this view, so it must be found here, before the first
      		 // onResume.
      		 noteTextView = (TextView)findViewById(R.id.registered_successful_note_txt_body);
      		
			
		}
		catch(Exception e)
		{			
			ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside onCreate");
		}

       
    }
  
	
  
	protected void onDestroy(){  
       super.onDestroy();  
            
    }  
    public void onDetachedFromWindow() {  
        super.onDetachedFromWindow();  
             
    }  
    
    /**
     * Any screen that covers this one ends it: system settings, the device-admin prompt or help.
     * Coming back therefore needs a fresh instance, which onStart and onResume set up again.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	finish();
    }
    
    public void onPressingHelpBtn(View v) {
    	try {
    		 // Hands this instance to HelpOptionsActivity through a static field before starting
    		 // it.
    		 HelpOptionsActivity.targetActivity=this;       
             startActivity(AppConfig.createIntent(getApplicationContext(),HelpOptionsActivity.class));
    	}
    	catch (Exception e)
    	{
    		ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside onPressingHelpBtn");
    	}
    }
  
    
    @Override  
    protected void onResume() {  
        
		super.onResume();
		
		try {
			
			// Android 6.0 (API 23) and above get a different first line for the note.
			if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.M ) 
			{
				noteTextView.setText(R.string.advance_option_screen_settings_incognito_block_text_firstline_for_version_six_and_above);
			}
			else
			{
				noteTextView.setText(R.string.advance_option_screen_settings_incognito_block_text_firstline);
			}
				
			} 
			catch (Exception e) {
				ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside onResume");
	}
		
    }  
 
    @Override  
    protected void onStart() {  
       super.onStart();             
       try
       {
    	   
    	   TextView accesibilityEnableTxtView = (TextView)findViewById(R.id.enable_now);
           String enablenowString = getResources().getString( R.string.advance_option_screen_settings_accessibility_enable_text,"");                
           // Html.fromHtml renders the markup in the string resource, and
           // AppConfig.isAccessibilityEnabled chooses between the "enabled already" text and the
           // "enable now" text.
           accesibilityEnableTxtView.setText(Html.fromHtml(AppConfig.isAccessibilityEnabled(appContext)?getResources().getString( R.string.advance_option_screen_settings_accessibility_enabled_already_text,""):enablenowString )); 
           
           adminToggle = (ToggleButton) findViewById(R.id.toggleButton1);
           
           String adminRightStatus = PreferenceStore.getAdminRightsStatus(appContext);
        
           AnalyticsTracker.trackScreen(this, getResources().getString(R.string.advance_settings_screen));
          
           
           // Only a stored value of "enabled", in any letter case, shows the toggle as on; any
           // other value shows off. If the stored status were null, this call would throw, the
           // catch would report it, and the app usage label below would stay unset.
           if(adminRightStatus.equalsIgnoreCase("enabled"))
           {
        	   adminToggle.setChecked(true);
        	   adminToggle.setBackgroundResource(R.drawable.on);
        	   
        	   AnalyticsTracker.trackEvent(appContext, "Advance Settings Screen: AdminRights: enabled");
        	   
           }
           else
           {
        	   adminToggle.setChecked(false);
        	   adminToggle.setBackgroundResource(R.drawable.off);
        	   
        	   AnalyticsTracker.trackEvent(appContext, "Advance Settings Screen: AdminRights: disabled");
           }
        	   
    	   TextView appUsageEnableTxtView = (TextView)findViewById(R.id.appusage_enable_now);
           String appusageenablenowString = getResources().getString( R.string.advance_option_screen_settings_appusage_enable_text,"");                
           String appUsageStatusString = AppConfig.isAppUsageEnabled(appContext)? getResources().getString( R.string.advance_option_screen_settings_appusage_enabled_already_text,"") : appusageenablenowString;
           // below API 21 the app usage text always reads as enabled
           appUsageEnableTxtView.setText(Html.fromHtml(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? getResources().getString( R.string.advance_option_screen_settings_appusage_enabled_already_text,"") : appUsageStatusString));
           
       }
       catch(Exception e)
		{
			ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionActivity]: Exception occured inside onStart");
		}
    }  
    
    /**
     * ToggleButton flips its checked state before the click handler runs, so isChecked is the
     * state the user just chose.
     */
    public void onToggleClicked(View v) {
    	try
    	{
		    // Is the toggle on?
		    boolean on = ((ToggleButton) v).isChecked();		    
		    if (on) 
		    {
		    	// enable adminBlock profile
		    	enableAdminRights();
		    	
		    	v.setBackgroundResource(R.drawable.on);
		    	
		    	// The status is written as soon as the prompt is launched, before the user answers
		    	// it.
		    	PreferenceStore.setBlockingStatus(appContext,"yes");
		    	ErrorReporter.getReporter(appContext).report("[AdvanceOptionActivity]: Blocking  status launch to activate: ");
		    } 
		    else 
		    {
		    	// disable adminBlock profile
		    	v.setBackgroundResource(R.drawable.off);
		    	PreferenceStore.setBlockingStatus(appContext,"no");
		    	// Switching off shows no system prompt; only the REMOVE_ADMIN_RIGHTS command is
		    	// sent through AppConfig.sendCommand. The blocking status is written as "no" both
		    	// before and after the command.
		    	AppConfig.sendCommand("REMOVE_ADMIN_RIGHTS", appContext);
		    	ErrorReporter.getReporter(appContext).report("[AdvanceOptionActivity]: Blocking  status launch to deactivate : true");
		    	PreferenceStore.setBlockingStatus(appContext,"no");		    
		       
		    }
    	}
    	catch(Exception e)
    	{
    		ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside onToggleClicked");    		
    	}
	}
    
    public void performSettingandGoBackToSettingsActivity(View v)
	{
		 try
		 {
			 // Clears the active blocking flag and the prompt-shown flag and stores "-1" as the
			 // last selected license, then returns to SettingsActivity with no back-stack entry
			 // for it.
			 AppConfig.blockingActive = false;			
			 PreferenceStore.setPromptShown(getApplicationContext(),false);
			 PreferenceStore.setLastSelectedLicense(getApplicationContext(),"-1");
			
			
			   Intent i = new Intent(appContext, SettingsActivity.class);					
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 appContext.startActivity(i);
			 finish();
			
		   }
		 catch(Exception e)
		 {
			 ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside performSettingandGoBackToSettingsActivity");
		 }
	}
    
    public void pressBackButton(View v)
	{
		try
		 {
			 // The on-screen back button follows the same route as the Back key.
			 onBackPressed();
			
		 }
		catch(Exception e)
		{	
			ErrorReporter.getReporter(appContext).report(e.toString()+"\r\n[AdvanceOptionsActivity]: Exception occured inside pressBackButton");  
		}
	}
  
}
