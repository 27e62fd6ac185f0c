/*
 * Shows a full-screen block notice for a blocked keyword or category and offers four ways out: go
 * home, open sign-in, call a parent, or unlock with a password. Callers set the static fields
 * blockedKeyword, blockedCategory and blockReason before starting it, and the message texts are
 * chosen from them. The close, settings and call buttons clear these fields. Unlocking reads a
 * password from a dialog and compares it with the stored one; on a mismatch, or when none is
 * stored, a worker thread asks the server, and messageHandler carries the answer (100 or 200) back
 * to the main thread. The screen finishes itself whenever it is paused or detached from its
 * window.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.CallParrentActivity;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.Calendar;

import org.json.JSONObject;

/**
 *This class provides functionality to create Dummy Activity 
 */

public class DummyActivity extends Activity {
	
	/**
	 * Long-pressing this icon opens sign-in only when blockedCategory equals the time-up reason
	 * text.
	 */
	ImageView lockIcon = null;
	/**
	 * Static block state shared by every instance. An empty string means "not set". These fields
	 * must never be null, because each one is compared with equalsIgnoreCase.
	 */
	public static String blockedCategory = "";
	public static String blockedKeyword = "";
	public  static String blockReason ="";

	/**
	 * Back is ignored, so the screen can only be left through its buttons or by being paused or
	 * detached.
	 */
	@Override
	public void onBackPressed() {
			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Home is started in a new task before finish(), so the user lands on the launcher rather than
	 * on the blocked app underneath. A keyword block is also reset through
	 * AppConfig.resetKeywordBlock. The statics are then cleared so the next launch shows no stale
	 * text. Exceptions are swallowed, and a failure leaves the screen open.
	 */
	public void onClose(View view) {
	
		try
		{
			
			Intent startMain = new Intent(Intent.ACTION_MAIN);
		    startMain.addCategory(Intent.CATEGORY_HOME);
		    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(startMain);
		    if( !blockedKeyword.equalsIgnoreCase(""))
		    {
		    	AppConfig.resetKeywordBlock(getApplicationContext());
		    }
		    blockedCategory = "";
		    blockReason="";
		    blockedKeyword ="";
			finish();
		}
		catch (Exception e) {
		}
	    
	}
	
	/**
	 * Rebuilds the layout after a configuration change and sets only the main message again. For a
	 * category block, a non-empty blockReason switches to the time-up text; with neither keyword
	 * nor category set, the message is empty.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	   super.onConfigurationChanged(newConfig);
        String messageToUser="";
	   try 
	   {
	   
		setContentView(R.layout.app_block_screen);
		
		TextView textBar = (TextView) findViewById(R.id.textView2);
		
		if( !blockedKeyword.equalsIgnoreCase(""))
		{
			messageToUser= this.getResources().getString(R.string.keyword_block_activity_text, blockedKeyword);
			
		}
		else if(!blockedCategory.equalsIgnoreCase(""))
		{
			if( ! blockReason.equalsIgnoreCase(""))
			{
				messageToUser= this.getResources().getString(R.string.time_up_message_reason_text);
			}
			else
			{
				messageToUser= this.getResources().getString(R.string.app_block_activity_category_text,blockedCategory);
			}
		}
		
		
		textBar.setText(Html.fromHtml(messageToUser));	
					
		
	} 
	catch (Exception e) {
	}
       
  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		try {
			
			  
			setContentView(R.layout.app_block_screen);
            
			TextView textBar = (TextView) findViewById(R.id.textView2);
			TextView textView22 = (TextView) findViewById(R.id.textView22);
			
			
			// An empty active rule name is reloaded through AppConfig.initActiveRule before it is
			// formatted into the rule line below.
			if(AppConfig.ACTIVE_RULE_NAME.equalsIgnoreCase("")) {
				DebugLog.log("MpcUtil.ACTIVE_RULE_NAME found empty, re-initializing");
				AppConfig.initActiveRule(getApplicationContext());
			}
			
			String messageToUser="";
			String ruleName= this.getResources().getString(R.string.app_block_activity_rule_text, "Rule", AppConfig.ACTIVE_RULE_NAME, "");
			// Keyword text takes precedence over category text, and with neither set the message
			// stays empty.
			if( !blockedKeyword.equalsIgnoreCase(""))
			{
				messageToUser= this.getResources().getString(R.string.keyword_block_activity_text, blockedKeyword);
				
			}
			else if(!blockedCategory.equalsIgnoreCase(""))
			{
				 
				messageToUser= this.getResources().getString(R.string.app_block_activity_category_text,blockedCategory,blockReason,"Settings");
                
			}
			else
			{
				messageToUser="";
			}
			textBar.setText(Html.fromHtml(messageToUser));
			textView22.setText(Html.fromHtml(ruleName));
			// A reason containing "Daily Quota" hides the rule line. INVISIBLE keeps the line's
			// space in the layout, unlike GONE.
			if( blockReason.contains("Daily Quota"))
			{
				textView22.setVisibility(View.INVISIBLE);
			}
			
			
			TextView officialPackageText = (TextView) findViewById(R.id.textView3);
			String officialBrowserText= this.getResources().getString(R.string.add_app_in_whitelist_text, "");
			officialPackageText.setText(Html.fromHtml(officialBrowserText));
			officialPackageText.setMovementMethod(new ScrollingMovementMethod());
			
			lockIcon = (ImageView) findViewById(R.id.imageView2);
			// Returning false leaves the long-click unconsumed.
			lockIcon.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					
					if (blockedCategory.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.time_up_message_reason_text ))){
						Intent launch = AppConfig.getLaunchIntent(getApplicationContext(), SignUPINActivity.class);
						launch.putExtra("launchActivity", "signin");
						startActivity(launch);
						
					}
					return false;
				}
			});
			
			// With protection off the screen closes and reports nothing.
			if(PreferenceStore.isProtectionActive(this) == false){
				
				finish();
				return;
			}
			
			
			// The history report is sent once per blocked category. cachedPackageName holds the
			// last reported category, so reopening for the same category only logs a note until a
			// different category is blocked. The report carries this app's own name and package.
			if( TaskProtector.cachedPackageName.equalsIgnoreCase(blockedCategory)){
				DebugLog.log("apphistory not showing coz already shown");
			}else {
				AppHistoryReporter.report(getApplicationContext(), AppConfig.ACTIVE_RULE_NAME, AppConfig.getTimestamp(Calendar.HOUR_OF_DAY), "SHOWN",
						getResources().getString(R.string.app_name), getPackageName().toString(),
						AppConfig.getPackageDetails(getPackageName().toString()));
				TaskProtector.cachedPackageName = blockedCategory;
			}
			
			
		   } 
		catch (Exception e)
		{
			
			// A setup failure is logged, and the activity stays open with whichever views were
			// already set.
			ErrorReporter.getInstance(getApplicationContext()).log("DummyActivity: Exception occuered in onCreate" + e.toString());
		}
	
		
	}
	
	
	@Override
	public void onAttachedToWindow() { 
			
	}

	@Override
	public void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		// Detaching from the window ends the screen, just as pausing does.
		finish();
	}
	
	/**
	 * Starting sign-in or the call screen from here pauses this activity, so that start also
	 * finishes it.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		finish();
	}

/**
 * Clears all block state, including any pending password, before opening sign-in with the "signin"
 * extra.
 */
@SuppressWarnings("deprecation")
public void onSettingsBtnClick(View view)
{
	try
	{
		blockedCategory = "";
		
		blockedKeyword ="";
		blockReason ="";
		pendingPassword  ="";
		DebugLog.log("[BlockedScreenActivity]: Splash Screen launched successfully ");
		
		Intent launch = AppConfig.getLaunchIntent(this, SignUPINActivity.class);
		launch.putExtra("launchActivity", "signin");
		startActivity(launch);
		
		ErrorReporter.getInstance(this).log("[DummyActivity]: Launching sign-up activity");
	}
	catch (Exception e) {
		DebugLog.log(e.toString() + "[DummyActivity]:Excepion occuerred inside onSettingsBtnClick");
	}
	
}

/**
 * showDialog(1) uses a managed dialog: onCreateDialog builds it on first use, and later calls
 * reuse it.
 */
public void onAddToAllowedListBtnClick(View view)
{
	try
	{
		showDialog(1);
	}
	catch (Exception e) {
		DebugLog.log(e.toString() + "[BlockedScreenActivity]:Excepion occuerred inside onAddToAllowedListBtnClick");
	}
	
}

/**
 * The feature flag EMERGENCY_NUMBERS gates the call screen. When the flag is off, the block state
 * is left as it is, and the shown message closes the screen when its button is pressed.
 */
public void onCallBtnClick(View view)
{
	try
	{
		if(PreferenceStore.isFeatureEnabled(this, "EMERGENCY_NUMBERS")) {
			blockedCategory = "";
			
			blockedKeyword ="";
			blockReason ="";
			pendingPassword  ="";
			
			DebugLog.log("[BlockedScreenActivity]: Splash Screen launched successfully ");
			
			Intent launch = AppConfig.getLaunchIntent(this, CallParrentActivity.class);
			launch.putExtra("launchActivity", "signin");
			startActivity(launch);
			ErrorReporter.getInstance(this).log("[DummyActivity]: Launching CallParrentActivity");
		} else {
			ErrorReporter.getInstance(this).log("[BlockedScreenActivity]:EMERGENCY_NUMBERS is disabled");
			showMessageAndFinish(getResources().getString(R.string.app_name),getResources().getString(R.string.Emergency_feature_disabled_text));
		}
		
	}
	catch (Exception e) {
		DebugLog.log(e.toString() + "[DummyActivity]:Excepion occuerred inside onCallBtnClick");
	}
	
}


/**
 * The same password dialog is built for any id. Allow passes the typed text to
 * checkEnteredPassword, and Cancel only dismisses the dialog.
 */
@Override 
	protected Dialog  onCreateDialog(int id)
	    
		{
		    LayoutInflater factory = LayoutInflater.from(this);
		    
		    final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		   
		    final EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.password_edit);
		 
		    String messageTOUser= this.getResources().getString(R.string.add_app_in_whitelist_popup_title_text,"");
		    return new AlertDialog.Builder(DummyActivity.this)
		            .setTitle(R.string.app_name)
		            .setView(textEntryView)
		            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                 
		                	DebugLog.log("Entered Password received");
		                	   checkEnteredPassword(DummyActivity.this,passwordEdit.getText().toString());
		                }
		            })
		            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            })
		            .create();
		    
		    
		
}


/**
 *This method handles the view's text which is entered on password edit text
 * Here are the conditions to handle the entered text:
 * -> checking for blank text
 * -> checking for entered valid passwords
 * -> checking for text index less than its allowed minimum length
 * -> checking for text index more than its allowed maximum length
 */
public void checkEnteredPassword(Context context, String enteredTextForSignIN) {
	
	boolean errorGot = false;
	
	try {
		
		// Length checks use the trimmed text, but the stored-password comparison below uses the
		// text as typed. For example, if the minimum were 6, " abc  " trims to 3 characters and is
		// rejected here.
		if (enteredTextForSignIN.trim().length() == 0) {
			errorGot = true;

			
			if (errorGot == true) {
				
				showMessageAndFinish(getResources().getString(R.string.signin_activity_password_field_empty_message_title), 
						getResources().getString(R.string.signin_activity_password_field_empty_message_body));
				
			}
			
		}
		
		else if (enteredTextForSignIN.trim().length() < AppConfig.PASSWORD_MIN_LENGTH) {
			errorGot = true;

			if (errorGot == true) {
				
				showMessageAndFinish(getResources().getString(R.string.signin_activity_password_field_empty_message_title), 
						getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, AppConfig.PASSWORD_MIN_LENGTH));
				
			}

		}
		
		else if (enteredTextForSignIN.trim().length() > AppConfig.PASSWORD_MAX_LENGTH) {
			errorGot = true;

			if (errorGot == true) {
				
				showMessageAndFinish(getResources().getString(R.string.signin_activity_password_field_empty_message_title), 
						getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, AppConfig.PASSWORD_MAX_LENGTH));
				
			}

		}
		
		/** No Error Got from user's input data */
		else {
			
			// The local comparison ignores case. An empty stored password, or a mismatch, is not
			// rejected here; it goes to the server check instead.
			String pass = PreferenceStore.getPassword(context);
			if (pass.equalsIgnoreCase("")
					|| !pass.equalsIgnoreCase(enteredTextForSignIN)) {

				checkPasswordFromServer(enteredTextForSignIN);
			} else {
				// A local match unlocks without any network call: the category is recorded in
				// lastBlockedAppName and the success box closes the screen.
				TaskProtector.lastBlockedAppName = blockedCategory;
				showMessageAndFinish(getResources().getString(R.string.app_name), "Successfully Allowed");

			}
		}
	} 

	
	catch (Exception e) {
		
		// Only a log entry is written here; the user gets no dialog.
		ErrorReporter.getInstance(context).log(e.toString() + "\r\n" + "[AdminBlockScreen]:Exception occured inside grabEnteredTextForSignIN");
	}
	
}



/**
 * This method just shows the message box on screen with message {@link String} parameter passed to it.
 */
public void showMessage(String title, String message) {
	
	// Unlike showMessageAndFinish, OK only sets RESULT_OK and leaves the screen open, so the
	// password can be tried again.
	new AlertDialog.Builder(DummyActivity.this)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface dialog, int which) { 
        	 setResult(RESULT_OK);
            // Close Dialog
        } }).show();
}




/**
 * Holds the password while it moves from the UI thread to the verifier thread. The worker empties
 * it after every outcome, and the settings and call buttons clear it as well.
 */
static String pendingPassword = "";

/**
 * A non-cancelable progress dialog is shown before the worker starts. messageHandler dismisses it
 * once an answer is posted, or the catch below dismisses it if the thread cannot be started.
 */
private void checkPasswordFromServer(String enteredPassword) {
	
	pendingPassword = enteredPassword ;
	progressDialog = ProgressDialog.show(DummyActivity.this, this.getResources().getString(R.string.app_name), 
    									"Verifying Password...", true, false);
    
    /**
     * The password verification is carried out in this thread.
     */
    
    try {
		
        /** Requesting ServerClient for verification of the password */    
        new Thread() {
            public void run() {
            	
            	try {
            		
            		DebugLog.log("[SignUPINActivity]: inside checkFromServer");
            		
            		// Building web service URL
            		String baseURl = com.norribex.parentalcontrol.secureteen.support.AppConfig.getServerUrl(DummyActivity.this) + "/" + "secure/validate/usr/pwd";
            		
            		
            		boolean result = false;
            		
            		// The loop body runs one request, sending the stored user name together with
            		// the pending password.
            		for (int i = 1; i < 2 ; i++)	{
            			
            			JSONObject jsonObject = ServerClient.request(DummyActivity.this, baseURl,
            					"userName", PreferenceStore.getUserName(DummyActivity.this),
            					"password", pendingPassword);
            			
            			if (jsonObject != null) {
            				if (jsonObject.has("code")) {
            					
            					String code = jsonObject.getString("code");
            					// Only a "code" of "100" counts as success. A null response, a
            					// missing code or any other code leaves result false.
            					if (code.equalsIgnoreCase("100")) {
            						
            						
            						result= true;
            						break;
            					}
            					else result= false;
            				}
            				
            				else result= false;
            				
            			}
            			else result= false;
            			
            		}
            			
            		
            		// On success, the entered password replaces the stored one, so the same
            		// password then matches locally with no server call, and 100 is posted. Every
            		// other outcome, including an exception in the worker, posts 200.
            		if (result)
            		{
            			// success
            			PreferenceStore.setPassword(DummyActivity.this, pendingPassword );
            			messageHandler.sendEmptyMessage(100);
            			pendingPassword = "";
            			
            		}
            		else
            		{
            			// error
            			messageHandler.sendEmptyMessage(200);
            			pendingPassword = "";
            		}
                    
                } catch (Exception e) {
                	messageHandler.sendEmptyMessage(200);
                	pendingPassword = "";
                }
            }
        }.start();
        
    } catch (Exception e) {
		
		// Only a failure to create or start the thread reaches this catch.
		ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[BlockedScreenActivity]: Exception occured inside checkFromServer");
		if (progressDialog != null) {
			
			progressDialog.dismiss();
		}
	}
}

/**
 * The object of this handler is created on main thread and code inside
 * handleMessage() will be executed by the main thread in order to process
 * the messages sent by other operation specific threads from server calls
 */
private Handler messageHandler = new Handler() {
    
    // The handler is created in a field initializer when the activity is constructed on the main
    // thread, so handleMessage runs on the main thread and may touch the UI.
    @Override
    public void handleMessage(Message msg) {
    	
    	try {
    		
    		DebugLog.log("code is :" + msg.what);
    		DebugLog.log("\r\n" + "[SignUPINActivity]: Class name " + getClass().getName().toString());
    		
    			// what == 100 means verified. Any other value is shown as an invalid password and
    			// keeps the screen open for another try.
    			if (msg.what == 100) {
    			
    			// Password is correct
    				TaskProtector.lastBlockedAppName = blockedCategory;
    			
    			// Closing progress dialog 
    		    if (progressDialog != null){
    				
    				progressDialog.dismiss();
    			}
    		    showMessageAndFinish(getResources().getString(R.string.app_name), "Successfully Allowed");	
    				
    			
    		} else {
    			
    			// Password is incorrect
    			
    			// Closing progress dialog
    		    if (progressDialog != null) {
    				
    				progressDialog.dismiss();
    			}
    			showMessage(getResources().getString(R.string.invalid_password_error_message_title_via_server_code), 
    					getResources().getString(R.string.invalid_password_error_message_via_server_code));
    		}
		} catch (Exception e) {
			
			if (progressDialog != null) {
				
				progressDialog.dismiss();
			}
			ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[DummyActivity]: Exception occured inside Handler");
		}
    }
};


/**
 * This method just shows the message box on screen with message {@link String} parameter passed to it.
 * Also it forces the activity to be closed
 */
public void showMessageAndFinish(String title, String message) {
	
	// Pressing OK clears AppConfig.blockedAppInfo, sets RESULT_OK and finishes the activity. The
	// static block fields are not cleared here.
	new AlertDialog.Builder(DummyActivity.this)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface dialog, int which) { 
        	
        	com.norribex.parentalcontrol.secureteen.support.AppConfig.blockedAppInfo = null;
        	 setResult(RESULT_OK);
            finish();
          
            // Close Dialog
        } }).show();
}


/**
 * Shared by checkPasswordFromServer, which assigns it, and messageHandler, which dismisses it. It
 * is null until the first server check.
 */
ProgressDialog progressDialog = null;

}
