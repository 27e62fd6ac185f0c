/*
 * Shows a device-rules screen with a top-bar title and three lines of text. From it the user can
 * open the rules page of the web dashboard, go back to SettingsActivity or open the help screen.
 * The text views are looked up and filled in both onCreate and onStart. onPause finishes the
 * activity, so anything that covers it, including help or the browser, ends it. Navigation uses
 * the application context stored in onCreate, so intents started through it carry NEW_TASK.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class SetDeviceRulesActivity extends Activity {
    /**
     * These views are filled by initializeReferenceOfViews and stay null until it has run after
     * setContentView.
     */
    TextView  detailText       = null;
    TextView  detailLineTwo    = null;
    TextView  detailLineThree  = null;
    TextView  topBarText         = null;
    /**
     * Application context assigned in onCreate before the views are filled, so any error there is
     * logged with a real context.
     */
    Context   context            = null;
    
    /**
     * Looks up the text views and fills in their texts.
     */
   private void initializeReferenceOfViews(){
    try{
        // The lookups need the layout already set. If an id is absent, the following setText
        // throws, and the catch logs it, leaving the remaining lines unfilled.
        detailText      = (TextView) findViewById(R.id.view_child_activity_detail_textView);
        topBarText      = (TextView) findViewById(R.id.sign_in_top_bar_text_view);
        topBarText.setText(getResources().getString(R.string.device_rule_activity_top_bar_text));
        detailLineTwo   = (TextView) findViewById(R.id.view_child_activity_detail_textViewlineTwo);
        detailLineThree = (TextView) findViewById(R.id.view_child_activity_detail_textViewlineThree);
        detailText.setText(getResources().getString(R.string.device_rule_activity_detail_text));
        detailLineTwo.setText(getResources().getString(R.string.device_rule_activity_detail_text_line_two));
        detailLineThree.setText(getResources().getString(R.string.device_rule_activity_detail_text_line_three));
    }catch(Exception e){
        ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SetDeviceRulesActivity]: "+ "Exception occured inside initializeReferenceOfViews");
    }
}
    /**
     * Goes back to the settings screen.
     */
    public  void goToBackScreen(View view) {
        // The default back handling finishes this screen. SettingsActivity is then started from
        // the application context, which is why NEW_TASK is set.
        super.onBackPressed();
        Intent  intent = new Intent(context, SettingsActivity.class);
        intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intent);
                     finish();
    }
    /**
     * Opens the rules page of the web dashboard in a browser.
     * @param view
     */
    public void  goToDashBoard(View view){
        try{
            AnalyticsTracker.trackEvent(context, getResources().getString(R.string.set_device_rule_screen_Advance));
            // When no mapping id is stored, nothing is opened and only a log line records it.
            String mappingId = PreferenceStore.getMappingId(context);
            if(mappingId != null){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The user name passes through AppConfig.urlEncode before it goes into the query.
                // The mapping id is appended as stored, and page=setRules selects the rules page.
                intent.setData(Uri.parse("https://www.parental-portal.example/login.php?user_name="+AppConfig.urlEncode(PreferenceStore.getUserName(context))+"&mappingId="+mappingId+"&page=setRules"));
                context.startActivity(intent);
                finish();
            }else{
                ErrorReporter.getInstance (context).log ("\r\n"+"[SetDeviceRulesActivity]: "+"Mapping Id is null");
            }
        }catch(Exception e){
            ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SetDeviceRulesActivity]: "+ "Exception occured inside goToDashBoard");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           try{
               setContentView(R.layout.view_child_activites_details);
              // The context must be set before initializeReferenceOfViews, because that method's
              // catch block logs through it.
              context       = getApplicationContext();
              initializeReferenceOfViews();
           }catch(Exception e){
               ErrorReporter.getInstance (context).log (e.toString()+"\r\n"+"[SetDeviceRulesActivity]: "+ "Exception occured inside onCreate");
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
      super.onPause();
      // Any pause ends this screen, so returning from help or the browser does not bring it back.
      finish();
   }
   
   @Override
    public void onBackPressed() {
            super.onBackPressed();
            // This runs after the default back handling has finished the screen. It sends the user
            // to SettingsActivity through AppConfig.createIntent.
            startActivity(AppConfig.createIntent(context,SettingsActivity.class));
            finish();
   }
   /**
    * Shows the help options screen.
    * @param view
    */
   public void onPressingHelpBtn(View view){
       try{
           AnalyticsTracker.trackEvent(context,getResources().getString(R.string.set_device_rule_screen_help));
           // The static targetActivity holds this instance and is set before help is started, so
           // it is there when HelpOptionsActivity runs.
           HelpOptionsActivity.targetActivity = SetDeviceRulesActivity.this;
           startActivity(AppConfig.createIntent(getApplicationContext(), HelpOptionsActivity.class));
       }catch(Exception e){
           ErrorReporter.getInstance(context).log(e.toString()+"\r\n"+"[SetDeviceRulesActivity]: "+ "Exception occured inside onPressingHelpBtn");
       }
   }

   @Override
protected void onStart() {
    super.onStart();
	// The texts are set again on every start, repeating the work done in onCreate.
	initializeReferenceOfViews();
	AnalyticsTracker.trackScreen(this, getResources().getString(R.string.set_device_rule_activity_screen));
}
   
}
