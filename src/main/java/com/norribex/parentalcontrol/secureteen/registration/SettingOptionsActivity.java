/*
 * Shows the options for turning protection off. From here the user can go to the uninstall
 * options, to a timed disable on SettingTimeManagingActivity, or disable protection until it is
 * turned back on. That last choice clears the protection flag in memory and in stored preferences
 * and sets the mapping id to "-1". Every action sends an analytics event or starts a screen from
 * the application context, so each intent carries NEW_TASK. onPause finishes the activity, so it
 * never stays behind the screens it opens.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class SettingOptionsActivity extends Activity {
    /**
     * Both images are found in onCreate. After layout, the spacer's maximum height is tied to the
     * icon's height.
     */
    ImageView  disableIcon       = null;
    ImageView  belowDisableEmpty = null;
    Context    context           = null;
    /**
     * Holds the first detail line, which shows HTML-formatted text from a string resource.
     */
    TextView   textLineOne   = null;
   
    /**
     * Opens the uninstall options screen.
     * @param view
     */
    public void  UninstallApp(View view){
        try{
            // The callFromActivity extra tells the uninstall screen which caller to name. This
            // method does not finish the screen itself, but onPause will once the new screen
            // covers it.
            Intent    intent = new Intent(context, UninstallOptionsActivity.class);
            intent.putExtra("callFromActivity", "SettingsActivity");
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
                     | Intent.FLAG_ACTIVITY_NO_HISTORY
                     | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }catch(Exception e){
            ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SettingsActivity]: "+ "Exception occured inside UninstallApp");
        }
    }
    /**
     * Goes back to the settings screen.
     */
    public  void goToBackScreen(View view) {
        // Default back handling finishes the screen first. SettingsActivity is then started from
        // the application context with NEW_TASK.
        super.onBackPressed();
        Intent  intent = new Intent(context, SettingsActivity.class);
        intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intent);
                     finish();
    }  
    /**
     * for managing the settings of child protection
     * @param view
     * not used
     */
    public void  goToSettingTimeManagmentActivity(View view){
        try{  
            // The timed-disable choice logs its event, then opens the time-managing screen with
            // flags that keep copies off the back stack.
            AnalyticsTracker.trackEvent(context,getResources().getString(R.string.disable_protection_screen_for_a_period_time));
            Intent    intent = new Intent(context, SettingTimeManagingActivity.class);
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
                                 | Intent.FLAG_ACTIVITY_NO_HISTORY
                                 | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
        }catch(Exception e){
            ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SettingsActivity]: "+ "Exception occured inside goToSettingTimeManagmentActivity");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key behaves like goToBackScreen: default handling, then
        // SettingsActivity.
        Intent  intent = new Intent(context, SettingsActivity.class);
        intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           try{
               setContentView(R.layout.settings_options_screen);
              // The context is set before the view lookups so that the catch block logs with a
              // real context.
              context       = getApplicationContext();
              textLineOne = (TextView) findViewById(R.id.text_line_one);
              // Html.fromHtml turns markup in the string resource into styled text instead of
              // showing the tags literally.
              textLineOne.setText(Html.fromHtml(getResources().getString(R.string.disable_secureteen_option_detail_text_line_one)));
              disableIcon = (ImageView) findViewById(R.id.disableicon);
              belowDisableEmpty = (ImageView) findViewById(R.id.below_disable_empty);
              // The spacer image below is capped at the disable icon's height, read once the icon
              // is laid out.
              disableIcon.post(new Runnable() {
                  public void run() {
                      // The icon's current pixel height is written to the debug log and applied as
                      // the spacer's maximum height.
                      int height = disableIcon.getHeight();
                      DebugLog.log("SettingsActivity: hieght of disable icon is "+height);
                      belowDisableEmpty.setMaxHeight(height);
                  }
              });
           }catch(Exception e){
               ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[SettingsActivity]: "+ "Exception occured inside onCreate");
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
    
   /**
    * The screen is closed as soon as it leaves the foreground.
    */
   @Override
   protected void onPause() {
      // Finishing on every pause means opening help, uninstall or the browser removes this screen,
      // so back from those never returns here.
      super.onPause();
      finish();
   }
   
   
   /**
    * performing until i turn on it again
    * @param view
    */
   public void  performSettingandGoBackToSettingsActivity(View view){
       try{
           AnalyticsTracker.trackEvent(context,getResources().getString(R.string.disable_protection_screen_until_i_turn_on));
           // Protection is turned off both in the static AppConfig.protectionEnabled and in stored
           // preferences. The mapping id is then replaced with "-1" before SettingsActivity opens.
           AppConfig.protectionEnabled = false;
           PreferenceStore.setProtectionState(getApplicationContext(), false);
           PreferenceStore.setMappingId(getApplicationContext(), "-1");
           Intent intent = new Intent(context, SettingsActivity.class);
           intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK 
                                 | Intent.FLAG_ACTIVITY_NO_HISTORY
                                 | Intent.FLAG_ACTIVITY_CLEAR_TOP);
           context.startActivity(intent);
           finish();
       }catch(Exception e){
           ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SettingOptionActivity]: "+ "Exception occured inside performSettingandGoBackToSettingsActivity");
       }
    
   }
   
   /**
    * Shows the help options screen.
    * @param view
    */
   public void onPressingHelpBtn(View view){
       try{
           AnalyticsTracker.trackEvent(context,getResources().getString(R.string.disable_protection_screen_help));
           // The static targetActivity is set to this instance before help starts, so
           // HelpOptionsActivity can read it when it opens.
           HelpOptionsActivity.targetActivity = SettingOptionsActivity.this;
           startActivity(AppConfig.createIntent(getApplicationContext(), HelpOptionsActivity.class));
       }catch(Exception e){
           ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SettingOptionActivity]: "+ "Exception occured inside onPressingHelpBtn");
       }
   }

	@Override
	protected void onStart() {
		super.onStart();
		// A screen view is logged under the disable-protection string on every start.
		AnalyticsTracker.trackScreen(this,getResources().getString( R.string.disable_protection_screen));
	}
}
