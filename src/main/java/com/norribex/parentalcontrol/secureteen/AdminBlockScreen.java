/*
 * Shows a full-screen block page over the keyguard and keeps it up until a password is accepted or
 * this app's device admin is found inactive. A button or the keyboard's Done action runs
 * validatePassword, which checks the length, then tries the saved password, then the first six
 * characters of saved home-net data, and only then asks the server on a worker thread. The worker
 * posts code 100 or 200 to messageHandler, which runs on the main thread and either saves the
 * password and unlocks or shows an error. baseContext must be set by a button handler before
 * isDeviceAdminDisabled or the handler can use it.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class AdminBlockScreen extends Activity{

	/**
	 * Stays null until onCancelButton or onClose sets it; messageHandler, the worker thread and
	 * isDeviceAdminDisabled all read it.
	 */
	private Context baseContext = null;
	EditText passwordField;
	/**
	 * enteredPassword is written on the main thread and read by the server worker, so it must hold
	 * the entry before verifyPasswordWithServer starts.
	 */
	String enteredPassword= "",userName = "";
	/**
	 * Set from outside before launch; a non-empty keyword wins over the category when onCreate
	 * picks the message.
	 */
	public static String blockCategory = "",blockKeyword = "";
	ImageView lockIcon = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	public void onAttachedToWindow() {
		// These flags let the window show above the keyguard, dismiss it, wake the screen and keep
		// it on; onCreate adds the same flags.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onAttachedToWindow();
	}
	
	
	@Override
	public void onBackPressed() {
		// Back is ignored so the lock screen cannot be dismissed.
	}
	
	/**
	 * When the admin component is inactive, the screen closes without asking for a password;
	 * otherwise the entry must pass validatePassword.
	 */
	public void onCancelButton(View v){
		
		try{
		baseContext = getBaseContext();
		if(isDeviceAdminDisabled()){
		releaseLock();
		finish();
		}else{
			
			validatePassword(baseContext);
		}
		}catch(Exception et){
			
			// Any exception closes the screen rather than leaving the user stuck on it.
			finish();
		}
	}
	
	public void onClose(View v){
		
		try{
		baseContext = getBaseContext();
		validatePassword(getBaseContext());
		}catch(Exception et){
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.device_lock_screen);
		try{
		
			passwordField = (EditText)findViewById(R.id.device_lock_password_textfield);		
			userName = PreferenceStore.getUserName(getApplicationContext());
			String messageText="";
			TextView bodyTxtView = (TextView)findViewById(R.id.textView2);
		    
		    // With both statics empty, messageText stays "" and the body text is blank.
		    if(!blockKeyword.equalsIgnoreCase("")){
		    	messageText = getResources().getString(R.string.keyword_block_activity_text, blockKeyword);
		    	
		    }else if(!blockCategory.equalsIgnoreCase("")){
		    	
		    	messageText = getResources().getString(R.string.app_block_activity_category_text, blockCategory);
		    }
		    
		    bodyTxtView.setText(Html.fromHtml(messageText));
		   
			// Done on the soft keyboard goes through the same path as the close button, and
			// returning true consumes the action.
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
				    if (actionId == EditorInfo.IME_ACTION_DONE) {
				      onClose(passwordField);
				    	 handled = true;
				    }
				    return handled;
				}
			});
			
			lockIcon = (ImageView) findViewById(R.id.imageView2);
			
			lockIcon.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The sign-in screen opens only when DummyActivity's reason equals the time-up
					// string; false is returned so the long click is not consumed.
					if(DummyActivity.blockedCategory.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.time_up_message_reason_text))){
					Intent intent = AppConfig.createIntent(getApplicationContext(), SignUPINActivity.class);
					intent.putExtra("launchActivity", "signin");
					startActivity(intent);
					}
					return false;
				}
			});
		}catch(Exception et){
			
			ErrorReporter.getInstance(getApplicationContext()).report(et.toString()+"\r\n[AdminBlockScreen]: Exception occured inside onCreate");
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log("[AdminBlockScreen]:  inside onDestroy ");
		
		
	}
	
	
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DebugLog.log("[AdminBlockScreen]:  inside onDetachedFromWindow ");
		
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.log("[AdminBlockScreen]:  inside onPause ");
		
	}

	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The view is looked up again on resume and start, so passwordField is never null once the
		// layout is set.
		passwordField = (EditText)findViewById(R.id.device_lock_password_textfield);
		
	}


	@Override
	protected void onStart() {
		super.onStart();
		passwordField = (EditText)findViewById(R.id.device_lock_password_textfield);
		passwordField.setHint(Html.fromHtml("<small>Enter Secureteen Password or PIN</font><small>"));
		if(AppConfig.lockType.equalsIgnoreCase("ADMIN_LOCK")){
		}
		
	}
	
	public void showUnlockKeyHelp(View v){
		
		try{
			
			showUnlockKeyDialog();
			
		}catch(Exception et){
			
			ErrorReporter.getInstance(baseContext).report(et.toString()+"\r\n[AdminBlockScreen occured inside showUnlockKeyHelp");
		}
	}
	
/**
 * A no-argument Handler binds to the looper of the thread that builds the activity, so messages
 * from the worker run on the main thread, where dialogs and finish are allowed.
 */
private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			try{
				
				DebugLog.log("code is :"+msg.what);
				DebugLog.log("\r\n[AdminBlockScreen]: Class name "+getClass().getName().toString());
				
				// Only 100 means success; 200 or any other code falls to the error dialog.
				if(msg.what == 100){
								
					// Saving the accepted entry lets the next unlock match locally in
					// validatePassword without a server call.
					PreferenceStore.savePassword(baseContext, enteredPassword);
					AppConfig.isLocked = false;
					PreferenceStore.setAdminStatus(baseContext, "enabled");
					enteredPassword = "";
					if(progressDialog!=null){
						
						progressDialog.dismiss();
					}
					
					// Unlocking is not enough when the admin component is inactive; the user is
					// then offered the re-enable prompt instead of the screen closing.
					if(isDeviceAdminDisabled()){
						showReenableWarning();
					}else{
						finish();
					}
					
				}else{
										
						if(progressDialog != null){
							
							progressDialog.dismiss();
						}
						
						showMessageDialog(getResources().getString(R.string.invalid_password_error_message_title_via_server_code), getResources().getString(R.string.invalid_password_error_message_via_server_code));
						
				}
				
			}catch(Exception et){
				
				if(progressDialog != null){
					
					progressDialog.dismiss();
				}
				ErrorReporter.getInstance(getApplicationContext()).report(et.toString()+"\r\n[AdminBlockScreen]: Exception occured inside Handler");
			}
		};
	};
	
	private void verifyPasswordWithServer(){
		
		// The dialog is indeterminate and cannot be cancelled, so it blocks input until the
		// handler dismisses it.
		progressDialog = ProgressDialog.show( AdminBlockScreen.this, getResources().getString(R.string.app_name), "Verifying Password...", true,false);
		
		try{
			
			new Thread(){
				
				@Override
				public void run() {
					
					try{
						
						DebugLog.log("[AdminBlockScreen]: inside checkFromServer");
						
						String checkPwdURL = AppConfig.getServerUrl(baseContext)+"/secure/validate/usr/pwd";
						// Starting at 1 with the test counter < 2, the loop sends one request; a
						// null response raises counter to 2 and ends the loop with isSuccess still
						// 0.
						int counter = 1;
				     	int isSuccess = 0;
				    	
				    	while(counter < 2){
				    		
				    		JSONObject httpGetResponse = ServerClient.sendRequest(baseContext, checkPwdURL,"userName",userName,"password",enteredPassword);
				    		if(httpGetResponse == null){
				    			
				    			counter++;
				    			continue;
				    		}else{
				    			
				    			// The check on "code" ignores case and needs the key to be
				    			// present, so a reply without it counts as a failure.
				    			if(httpGetResponse.has("code") && httpGetResponse.getString("code").equalsIgnoreCase("100")){
				    				isSuccess = 1;
				    				break;
				    			}else{
				    				isSuccess = 0;
				    				break;
				    			}
				    		}   	
				 
				    	}	
				    	
				    	if(isSuccess != 0){
							messageHandler.sendEmptyMessage(100);
						}else{
							messageHandler.sendEmptyMessage(200);
						}
				    	
					}catch(Exception et){
						
						// Network or JSON errors are reported to the handler as failure, so the
						// progress dialog is always dismissed.
						messageHandler.sendEmptyMessage(200);
						
					}		
				};    
				
			}.start();
			
		}catch(Exception et ){
			ErrorReporter.getInstance(getApplicationContext()).report(et.toString()+"\r\n[AdminBlockScreen]: Exception occured inside checkFromServer");
			if(progressDialog != null){
				
				progressDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * The parameter hides the baseContext field inside this method.
	 */
	public void validatePassword(Context baseContext){
		
		//Get entered text from fields.
		try{
			
			boolean isValidInput = false;
			enteredPassword = passwordField.getText().toString();
			
			// Length is checked on the trimmed text, so an entry of only spaces gets the
			// empty-field message, but the later comparisons use the untrimmed text.
			if(enteredPassword.trim().length() == 0){
						
				AppConfig.hideKeyboard(baseContext,passwordField);
				showMessageDialog(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signin_activity_password_field_empty_message_body));
				
				//Put Focus on the Password Field.
				passwordField.requestFocus();
				// Each rejected entry hides the keyboard for the dialog and then shows it again on
				// the field, so the user can retry at once.
				AppConfig.showKeyboard(baseContext,passwordField);
				
				isValidInput = false;
				
			}else if(enteredPassword.trim().length() < AppConfig.minPasswordLength){
				
				AppConfig.hideKeyboard(baseContext,passwordField);
				showMessageDialog(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length,new Object[]{AppConfig.minPasswordLength}));
				
				//Put Focus on the Password Field.
				passwordField.requestFocus();
				AppConfig.showKeyboard(baseContext,passwordField);
				
				isValidInput = false;
			
			}else if(enteredPassword.trim().length() > AppConfig.maxPasswordLength){
				
				AppConfig.hideKeyboard(baseContext,passwordField);
				showMessageDialog(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length,new Object[]{AppConfig.maxPasswordLength}));
				
				//Put Focus on the Password Field.
				passwordField.requestFocus();
				AppConfig.showKeyboard(baseContext,passwordField);
				
				isValidInput = false;
			}else{
				
				isValidInput = true;
			}
			
			if(isValidInput){
				
				String prevPassword = PreferenceStore.getPassword(baseContext);
				
				// An empty saved password never matches locally; the comparison ignores case, so
				// "Secret1" accepts "secret1".
				if(!prevPassword.equalsIgnoreCase("") && prevPassword.equalsIgnoreCase(enteredPassword)){
					
					AppConfig.isLocked = false;
					PreferenceStore.setAdminStatus(baseContext, "enabled");
					if(isDeviceAdminDisabled()){
						showReenableWarning();
					}else{
						finish();
					}
					
				}else{
					
					// Without home-net data the server is the only check left.
					String homeNetData = PreferenceStore.getHomeNetData(baseContext);
					if(homeNetData == null || homeNetData.equalsIgnoreCase("")){
						
						verifyPasswordWithServer();
						
					}else{
						
						// Only the first six characters are the home-net password; data shorter
						// than six throws, and the outer catch reports it with the screen left
						// open.
						String homeNetPassword = homeNetData.substring(0,6);
						if(homeNetPassword.equalsIgnoreCase(enteredPassword)){
							
							AppConfig.isLocked = false;
							PreferenceStore.setAdminStatus(baseContext, "enabled");
							
							if(isDeviceAdminDisabled()){
								showReenableWarning();
							}else{
								finish();
							}			
						}else{
									
							verifyPasswordWithServer();
						}
					}
				}		
			}	
		}catch(Exception et){
			
			ErrorReporter.getInstance(baseContext).report(et.toString()+"\r\n[AdminBlockScreen]:Exception occured inside grabEnteredTextForSignIN");
		}
		
	}
	
	public void showUnlockKeyDialog(){
		
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.admin_lock_screen_unlockkey_popup_title_label))
		.setMessage(getResources().getString(R.string.admin_lock_screen_unlockkey_popup_body_label))						
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) { 
	    }
	 }).show();

		
	}
	public void showReenableWarning(){
		
		 // Shown when a password was accepted but the admin component is inactive.
		 new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.admin_lock_screen_warning_popup_title_label))
			.setMessage(getResources().getString(R.string.admin_lock_screen_warning_popup_body_label))						
			 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) { 
			    	 // Cancel returns RESULT_OK and closes the screen.
			    	 setResult(RESULT_OK);
			    	 finish();
			     }
			 })
			 .setPositiveButton("Re-enable", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) { 
			    	 // Re-enable sets the result but does not call finish, so the screen stays up.
			    	 releaseLock();
			    	 setResult(RESULT_OK);
			     }
			 }).show();
	}
	
	public void showMessageDialog(String msgTitle,String msgBody){
		// The button has no action, so the dialog only closes and focus stays on this screen.
		new AlertDialog.Builder(this)
		.setTitle(msgTitle)
		.setMessage(msgBody)						
		.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) { 
    
    }
        }).show();
	}
	
	// Returns false only when this app's device admin component is active; true otherwise or on error.
	public boolean isDeviceAdminDisabled(){
		
		// The builder only gets text when getActiveAdmins returns null, but report runs on every
		// path.
		StringBuilder errorBuilder = new StringBuilder();
		try{
			
			// Uses baseContext, so a call before a button handler sets it throws, and the catch
			// returns true.
			DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) baseContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    		
    		List<ComponentName> componentNames = mDevicePolicyManager.getActiveAdmins();
    		ComponentName mAdmin = null;
    		boolean isAdminEnabled = false; 
    		if(componentNames != null){
    			
    			for(int index = 0;index < componentNames.size() ; index++){
    				
    				mAdmin = componentNames.get(index);
    				// Matches by package name only, ignoring case and surrounding spaces; the
    				// first match decides, and a package with no active admin leaves
    				// isAdminEnabled false.
    				if(mAdmin.getPackageName().trim().equalsIgnoreCase(baseContext.getPackageName().trim())){
    					
    					isAdminEnabled = mDevicePolicyManager.isAdminActive(mAdmin);
    					DebugLog.log("[MpcUtil]: Found admin component and enable status : "+isAdminEnabled);
    					break;
    				}else{
    					
    					DebugLog.log("[MpcUtil]: Found other app admin component "+mAdmin.getClassName());
    				}
    			}
    			
    		}else{
 						
    			isAdminEnabled = false;
    			errorBuilder.append("[MpcUtil]: No admin application found on this device");
    		}
    		
    		ErrorReporter.getInstance(baseContext).report(errorBuilder.toString());
    		return !isAdminEnabled;
    		
		}catch(Exception et){
			
			ErrorReporter.getInstance(baseContext).report(errorBuilder.toString()+et.toString()+"\r\n[MPCUtil]:Exception occurred in DeviceLockAction");
			// Any error counts as the admin being disabled, which in the callers leads to the
			// re-enable prompt or closing.
			return true;
		}
	}

	private void releaseLock(){
	}
}
