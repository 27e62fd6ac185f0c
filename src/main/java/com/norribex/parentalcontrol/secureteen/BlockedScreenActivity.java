/*
 * Shows a full-screen page when a URL or keyword is blocked, reading the block details from static
 * fields that other code fills before starting it. onCreate and onConfigurationChanged build the
 * header from blockedKeyword or from a category name derived from blockCategoryCode. Leaving the
 * screen clears that static state and sends the user to the home screen; onPause also kills
 * browser processes unless selfStopped was set by a button handler. The allow button opens a
 * password dialog: a matching stored password whitelists blockedUrl at once, otherwise a worker
 * thread asks the server and resultHandler finishes the job on the main thread.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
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
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.database.DatabaseHelper;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.CallParrentActivity;
import com.norribex.parentalcontrol.secureteen.service.EmailDataChangeService;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;
import com.norribex.parentalcontrol.secureteen.service.WhitelistNotifier;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.List;

import org.json.JSONObject;

public class BlockedScreenActivity extends Activity {
	/**
	 * Static block state, shared by every instance and reset to empty or zero on each exit path so
	 * the next block screen does not show stale values.
	 */
	public static String currentCategory = "";
	public static String blockedUrl = "";
	public static int blockCategoryCode = 0;
	/**
	 * Assigned in onCreate; until then it is null, and the catch blocks pass it to ErrorReporter
	 * as it stands.
	 */
	Context appContext = null;
	public static String blockedKeyword = "";
	public static String pendingValue = "";
	/**
	 * Carries the entered password from verifyPasswordOnServer to its worker thread; the worker
	 * empties it after a verified or rejected answer.
	 */
	static String pendingPassword = "";
	String blockMessage = "";
	/**
	 * Set to true by a button handler that ends the screen itself, so onPause skips its cleanup
	 * and process killing; onCreate and onConfigurationChanged reset it to false.
	 */
	public boolean selfStopped = false;
	
	/**
	 * super is not called, so the default behaviour of finishing the activity on back never runs.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on the block screen
	}
	@Override
	public void onAttachedToWindow() {
	}
	@Override
	public void onDetachedFromWindow() {
		// Clears the block state when the window goes away, including the URL held by
		// EmailDataChangeService, so a later block screen starts from scratch.
		super.onDetachedFromWindow();
		DebugLog.log("[BlockedScreenActivity]:  inside onDetachedFromWindow ");
		blockCategoryCode = 0;
		currentCategory = "";
		blockedUrl = "";
		blockedKeyword = "";
		EmailDataChangeService.accessibilityUrl = "";

	}
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		// Rebuilds the same layout as onCreate, but does not fill the rule line and does not map
		// -9999, then refreshes DatabaseHelper with SecureSecondService's context.
		super.onConfigurationChanged(newConfig);
		try {
			
			setContentView(R.layout.browser_block_screen);
			appContext = getApplicationContext();
			selfStopped = false;
			TextView headerMessage = (TextView) findViewById(R.id.textView2);
			// A non-empty keyword takes precedence, and the category is then ignored entirely.
			if(!blockedKeyword.equalsIgnoreCase(""))
			{
				blockMessage = getResources().getString(R.string.keyword_block_activity_text, blockedKeyword);
			}
			else
			{
				// The category is resolved only when empty and is stored back in the static field,
				// so later rebuilds reuse it until an exit path clears it.
				if(currentCategory.equalsIgnoreCase(""))
				{
					// Lookup first, then -999 overrides it with "BlackList"; if the result is
					// still empty the raw code is shown, e.g. an unnamed code 42 becomes "42".
					currentCategory = AppConfig.getCategoryName(appContext, blockCategoryCode);
					if(blockCategoryCode == -999)
						currentCategory = "BlackList";
					if(currentCategory.equalsIgnoreCase(""))
						currentCategory = ""+blockCategoryCode;
				}
				blockMessage = getResources().getString(R.string.url_block_activity_category_text, currentCategory);
			}
			headerMessage.setText(Html.fromHtml(blockMessage));
			TextView urlTextView = (TextView)findViewById(R.id.textView3);
			// The format argument is empty, so blockedUrl itself is never written into this line.
			urlTextView.setText(Html.fromHtml(getResources().getString(R.string.url_block_text,"")));
			urlTextView.setMovementMethod(new ScrollingMovementMethod());		
			DatabaseHelper.getInstance(SecureSecondService.appContext).refresh(SecureSecondService.appContext);
		} catch (Exception e) {
			ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n"+"[BlockScreenActivity]:  Exception occured inside onCreate");
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			setContentView(R.layout.browser_block_screen);
			appContext = getApplicationContext();
			selfStopped = false;
			TextView headerMessage = (TextView) findViewById(R.id.textView2);
			TextView ruleMessage = (TextView) findViewById(R.id.textView22);
			// Formats the rule line from the literal "Rule", the active rule name and an empty
			// third argument.
			String ruleText = getResources().getString(R.string.app_block_activity_rule_text, "Rule", AppConfig.ACTIVE_RULE_NAME, "");
			if(!blockedKeyword.equalsIgnoreCase(""))
			{
				blockMessage = getResources().getString(R.string.keyword_block_activity_text, blockedKeyword);
			}
			else
			{
				if(currentCategory.equalsIgnoreCase(""))
				{
					currentCategory = AppConfig.getCategoryName(appContext, blockCategoryCode);
					if(blockCategoryCode == -999)
						currentCategory = "BlackList";
					// Only onCreate maps -9999 to "KeyWord"; a rebuild after a configuration
					// change falls back to the lookup or the raw number.
					if(blockCategoryCode == -9999)
						currentCategory = "KeyWord";
					if(currentCategory.equalsIgnoreCase(""))
						currentCategory = ""+blockCategoryCode;
				}
				blockMessage = getResources().getString(R.string.url_block_activity_category_text, currentCategory);
			}
			headerMessage.setText(Html.fromHtml(blockMessage));
			ruleMessage.setText(Html.fromHtml(ruleText));
			TextView urlTextView = (TextView)findViewById(R.id.textView3);
			urlTextView.setText(Html.fromHtml(getResources().getString(R.string.url_block_text,"")));
			urlTextView.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception e) {
			ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n"+"[BlockScreenActivity]:  Exception occured inside onCreate");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.log("[BlockedScreenActivity]:  inside onResume ");
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPostResume (){
		super.onPostResume();
		DebugLog.log("[BlockedScreenActivity]:  inside onPostResume ");
	}
	@Override
	protected void onPause() {
		
		// When selfStopped is false, the pause came from something other than a button handler,
		// such as the home key or another app covering the screen. The page then clears its state,
		// goes home, kills matching browser processes and finishes rather than staying in the
		// background.
		super.onPause();
		try {
			
			DebugLog.log("[BlockedScreenActivity]:  inside onPause ");
			// Cleared on every pause, including pauses that follow a button handler.
			EmailDataChangeService.accessibilityUrl = "";
			if (!selfStopped) {
				BlockedScreenActivity.currentCategory = "";
				BlockedScreenActivity.blockedUrl = "";
				BlockedScreenActivity.blockedKeyword = "";
				BlockedScreenActivity.blockCategoryCode = 0;
				DebugLog.log("[BlockedScreenActivity]: Splash Screen launched successfully ");
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				// FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task rather than on top of
				// this one.
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				
				ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

				// Only the processes the platform reports to this app are visited.
				List<RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
				DebugLog.log("[EmailDataChangeService]: " + apps.size());
				for (int i=0; i<apps.size(); i++)
				{
					DebugLog.log("[EmailDataChangeService]: " + i);
					RunningAppProcessInfo p = apps.get(i);
					DebugLog.log("[EmailDataChangeService]: " + p.toString());
					DebugLog.log("[EmailDataChangeService]: " + p.processName.toString());
					// Exact, case-insensitive match on the stock browser's process name.
					if(p.processName.toString().equalsIgnoreCase("com.android.browser"))
					{
						DebugLog.log("[EmailDataChangeService]:  found " + p.pid);
						android.os.Process.killProcess(p.pid);
						DebugLog.log("[EmailDataChangeService]:  killed ");

					}
					// Case-sensitive substring match, so any process name containing "chrome",
					// such as "com.android.chrome:sandboxed_process0", is handled too.
					if(p.processName.toString().contains("chrome") )
					{
						DebugLog.log("[BlockedScreenActivity]:  chrome found " + p.pid);
						android.os.Process.killProcess(p.pid);
						// The pid is then sent SIGKILL and SIGQUIT, and ActivityManager is also
						// asked to kill the background processes of the com.android.chrome
						// package.
						android.os.Process.sendSignal(p.pid, android.os.Process.SIGNAL_KILL);
						android.os.Process.sendSignal(p.pid, android.os.Process.SIGNAL_QUIT);
						ActivityManager mActivityManager;
						mActivityManager=(ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
						mActivityManager.killBackgroundProcesses("com.android.chrome");
						DebugLog.log("[BlockedScreenActivity]:  chrome killed ");

					}
				}
				// finish runs only on this branch; a selfStopped pause leaves finishing to the
				// handler that set the flag.
				finish();
			}
			else {
				DebugLog.log("[BlockedScreenActivity]:  SelfStoped");
			}
		}catch (Exception e) {
			DebugLog.log("[BlockedScreenActivity]:Excepion onStart"+e.toString());
		}
	}

	/**
	 * Handler for the close button: clears the state, goes home and scans the process list, but
	 * here matches are only logged and nothing is killed. The later onPause sees selfStopped as
	 * true and skips its own killing.
	 */
	public void closed(View v){
		try {
			
			BlockedScreenActivity.currentCategory = "";
			BlockedScreenActivity.blockedUrl = "";
			BlockedScreenActivity.blockedKeyword = "";
			EmailDataChangeService.accessibilityUrl = "";
			BlockedScreenActivity.blockCategoryCode = 0;
		
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			
			ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
			DebugLog.log("[BlockedScreenActivity]: " + apps.size());
			for (int i=0; i<apps.size(); i++)
			{
				DebugLog.log("[BlockedScreenActivity]: " + i);
				RunningAppProcessInfo p = apps.get(i);
				DebugLog.log("[BlockedScreenActivity]: " + p.toString());
				DebugLog.log("[EmailDataChangeService]: " + p.processName.toString());
				// Three browser package names are matched exactly; a match only produces log
				// lines.
				if(p.processName.toString().equalsIgnoreCase("com.android.browser") || p.processName.toString().equalsIgnoreCase("com.android.chrome")
						|| p.processName.toString().equalsIgnoreCase("com.sec.android.app.sbrowser"))
				{
					DebugLog.log("[BlockedScreenActivity]:  found " + p.pid);
					DebugLog.log("[BlockedScreenActivity]:  killed ");

				}
				if(p.processName.toString().contains("chrome") )
				{
					DebugLog.log("[BlockedScreenActivity]:  chrome found " + p.pid);
					DebugLog.log("[BlockedScreenActivity]:  chrome killed ");
				}
			}
			
			// Lifecycle callbacks run on the main thread after this handler returns, so setting
			// the flag here still comes before onPause, even though home was started earlier.
			selfStopped = true;
			finish();
		} catch (Exception e) {
			DebugLog.log("[BlockedScreenActivity]:Excepion closed"+e.toString());
			ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n"+"[BlockScreenActivity]:  Exception occured inside closed");
			// On failure selfStopped stays false, so the next onPause still does its full cleanup.
			EmailDataChangeService.accessibilityUrl ="";
		}
	}
	
	public void onSettingsBtnClick ( View v )
	{
		try {
			// Set first, so the pause caused by starting home and the sign-in screen skips
			// onPause's cleanup.
			selfStopped = true;
			BlockedScreenActivity.currentCategory = "";
			BlockedScreenActivity.blockedUrl = "";
			BlockedScreenActivity.blockedKeyword = "";
			BlockedScreenActivity.blockCategoryCode = 0;
				DebugLog.log("[BlockedScreenActivity]: Splash Screen launched successfully ");
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				
				ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

				List<RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
				DebugLog.log("[EmailDataChangeService]: " + apps.size());
				for (int i=0; i<apps.size(); i++)
				{
					DebugLog.log("[EmailDataChangeService]: " + i);
					RunningAppProcessInfo p = apps.get(i);
					DebugLog.log("[EmailDataChangeService]: " + p.toString());
					DebugLog.log("[EmailDataChangeService]: " + p.processName.toString());
					if(p.processName.toString().equalsIgnoreCase("com.android.browser"))
					{
						DebugLog.log("[EmailDataChangeService]:  found " + p.pid);
						DebugLog.log("[EmailDataChangeService]:  killed ");

					}
					if(p.processName.toString().contains("chrome") )
					{
						DebugLog.log("[BlockedScreenActivity]:  chrome found " + p.pid);
						DebugLog.log("[BlockedScreenActivity]:  chrome killed ");

					}
				}
				
				// After the home launch and a process scan that only logs, the sign-in screen is
				// opened with the extra "launchActivity" set to "signin", and this screen
				// finishes.
				Intent signInIntent = AppConfig.createIntent(this, SignUPINActivity.class);
				signInIntent.putExtra("launchActivity","signin");
				startActivity(signInIntent);
				ErrorReporter.getInstance(appContext).report("[BlockedScreenActivity]: Launching sign-up activity");
				finish();

			
		} catch (Exception e) {
			DebugLog.log(e.toString()+"[BlockedScreenActivity]:Excepion occuerred inside onSettingsBtnClick");
		}
	}


	
	public void onCallBtnClick (View v )
	{
		try {
				// Set only when the call screen opens: on the disabled path the screen remains open
				// behind the alert, and leaving it later still runs onPause's cleanup.
				if(PreferenceStore.isFeatureEnabled(appContext, "EMERGENCY_NUMBERS"))
				{
					// Enabled path: the same steps as the settings handler, ending at
					// CallParrentActivity instead of the sign-in screen.
					selfStopped = true;
					BlockedScreenActivity.currentCategory = "";
					BlockedScreenActivity.blockedUrl = "";
					BlockedScreenActivity.blockedKeyword = "";
					BlockedScreenActivity.blockCategoryCode = 0;
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
						
						List<RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
						DebugLog.log("[BlockedScreenActivity]: " + apps.size());
						for (int i=0; i<apps.size(); i++)
						{
							DebugLog.log("[BlockedScreenActivity]: " + i);
							RunningAppProcessInfo p = apps.get(i);
							DebugLog.log("[BlockedScreenActivity]: " + p.toString());
							DebugLog.log("[BlockedScreenActivity]: " + p.processName.toString());
							if(p.processName.toString().equalsIgnoreCase("com.android.browser"))
							{
								DebugLog.log("[BlockedScreenActivity]:  found " + p.pid);
								DebugLog.log("[BlockedScreenActivity]:  killed ");

							}
							if(p.processName.toString().contains("chrome") )
							{
								DebugLog.log("[BlockedScreenActivity]:  chrome found " + p.pid);
								DebugLog.log("[BlockedScreenActivity]:  chrome killed ");

							}
						}
						startActivity(AppConfig.createIntent(this, CallParrentActivity.class));
						ErrorReporter.getInstance(appContext).report("[BlockedScreenActivity]: CallParrentActivity activity");
						finish();
						
			 	}
			 	else
			 	{
						ErrorReporter.getInstance(appContext).report("[BlockedScreenActivity]:EMERGENCY_NUMBERS is disabled");
						// Disabled path: only an alert is shown and the block screen stays open.
						showAlertDialog(getResources().getString(R.string.app_name),getResources().getString(R.string.Emergency_feature_disabled_text));
			 	}
		} catch (Exception e) {
			DebugLog.log(e.toString()+"[BlockedScreenActivity]:Excepion occuerred inside onCallBtnClick");
		}
	}
	
	public void onAddToAllowedListBtnClick ( View v )
	{
		try {
				// Managed dialogs are created once per id by onCreateDialog and reused, so later
				// clicks show the same dialog and the password field keeps any earlier text.
				showDialog(1);
		} catch (Exception e) {
			DebugLog.log(e.toString()+"[BlockedScreenActivity]:Excepion occuerred inside onAddToAllowedListBtnClick");
		}
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and may
	 * touch the UI. The worker in verifyPasswordOnServer sends 100 when the server accepts the
	 * password and 200 otherwise.
	 */
	Handler resultHandler = new Handler()
	{
		 @Override
	     public void handleMessage(Message msg)
		 {
			 try {
				DebugLog.log("code is :"+msg.what);
				DebugLog.log("\r\n[BlockedScreenActivity]: "+"Class name "+getClass().getName().toString());
				switch(msg.what)
				{
					// Success: blockedUrl is added to the "wl" list of the active rule, a
					// WhitelistNotifier runs on its own thread, the progress dialog is dismissed
					// and the screen finishes.
					case 100:
						showAlertDialog("Secureteen", "Succesfully Allowed");
						AppConfig.addListEntry(appContext,AppConfig.ACTIVE_RULE_NAME, "wl", blockedUrl);
							Thread t = null;
							WhitelistNotifier runnable = null;
							runnable = new WhitelistNotifier(appContext, blockedUrl);
							t = new Thread(null,runnable,"whitelistnotifier");
							t.start();
						if(progressDialog!=null)
						{
							progressDialog.dismiss();
						}
						finish();
						break;
		
					// Any code other than 100, including the 200 the worker sends on rejection or
					// error, dismisses the progress dialog and shows the invalid-password alert.
					default:
						if(progressDialog!=null)
						{
							progressDialog.dismiss();
						}
						showAlertDialog(getResources().getString(R.string.invalid_password_error_message_title_via_server_code),getResources().getString(R.string.invalid_password_error_message_via_server_code));
						break;
				}
			} catch (Exception e) {
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				ErrorReporter.getInstance(getApplicationContext()).report(e.toString()+"\r\n"+"[BlockedScreenActivity]: Exception occured inside Handler");
			}
	     }
	};
	
	
	
	/**
	 * Set by verifyPasswordOnServer; the handler's paths, the local-password path and a failed
	 * thread start dismiss it.
	 */
	private ProgressDialog progressDialog=null;
	private void verifyPasswordOnServer(String enteredPassword) {
		pendingPassword = enteredPassword;
		
		// Indeterminate and not cancelable, so the user cannot close it; it stays up until one of
		// the dismiss calls runs.
		progressDialog = ProgressDialog.show(BlockedScreenActivity.this,getResources().getString(R.string.app_name),"Verifying Password...",true,false);
		try
		{
			Thread networkTask = new Thread()
			{
		        // This is the method that will execute on the second Thread
				@Override
		        public void run()
		        {
					try{
						DebugLog.log("[AdminBlockScreen]: "+"inside checkFromServer");
						String userName = PreferenceStore.getUserName(BlockedScreenActivity.this);
						int maxRetry = 2;
						boolean verified = false;
						// With maxRetry 2 and i starting at 1, the body runs once (i = 1), so the
						// server is asked a single time.
						for(int i = 1; i < maxRetry; i++)
						{
							String url = AppConfig.getServerUrl(appContext)+"/secure/validate/usr/pwd";
							JSONObject json = ServerClient.post(appContext, url,"userName", userName, "password", pendingPassword);
							// Any non-null reply ends the loop; a null reply leaves verified
							// false.
							if(json!=null )
							{
								// Verified only if the reply has a "code" whose value is "100",
								// ignoring case.
								if (json.has("code") && json.getString("code").equalsIgnoreCase("100"))
								{
									verified = true;
								}
								break;
							}
						}
						
						if (verified)
						{
			            	// Storing the password lets the local check in verifyPasswordAndAllow
			            	// succeed next time without a server call.
			            	PreferenceStore.setPassword(BlockedScreenActivity.this, pendingPassword);
							// The worker must not touch views, so the outcome is handed to
							// resultHandler as a message code.
							resultHandler.sendEmptyMessage(100);
							pendingPassword = "";
						}
						else
						{
							resultHandler.sendEmptyMessage(200);
							pendingPassword = "";
						}
					}catch(Exception e)
					{
						// Any error while calling the server is reported as a rejection, so the
						// progress dialog is still dismissed.
						resultHandler.sendEmptyMessage(200);
					}
		        }
		    };
		    networkTask.start();     
		}catch(Exception e)
		{
			// If the thread cannot be started, no message will arrive, so the dialog is dismissed
			// here.
			ErrorReporter.getInstance(getApplicationContext()).report(e.toString()+"\r\n"+"[BlockedScreenActivity]: Exception occured inside checkFromServer");
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}
	}
	public void showAlertDialog(String title,String message)
	{
		// The positive button only closes the alert; the block screen itself is unaffected.
		new AlertDialog.Builder(this).setTitle(title)
		.setMessage(message)
		.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn),
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {

	                }
	            }).show();
	}
		
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every dialog id yields this same password prompt. Allow passes the
		// field's text and appContext to verifyPasswordAndAllow, and Cancel only closes the
		// dialog.
		LayoutInflater factory = LayoutInflater.from(BlockedScreenActivity.this);
	    final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.password_edit);

		return new AlertDialog.Builder(BlockedScreenActivity.this).setTitle("Do you want to Allow this url ?")
		.setView(textEntryView)
		.setPositiveButton("Allow",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            	DebugLog.log("Entered Password received");
            	verifyPasswordAndAllow(appContext, passwordEdit.getText().toString());
            }
           })
           .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.create();
	}
	 public void verifyPasswordAndAllow(Context c,String enteredPassword)
	 {
		 // Trimming is used only for the length checks; the untrimmed text is what gets compared
		 // and sent. For example, "  ab  " is measured as 2 characters but is compared and sent
		 // with its spaces.
		 boolean isValidInput = false;
		 try {
			 String message = "";
			 String title = "";
			 if(enteredPassword.trim().length()==0)
			 {
				 title = getResources().getString(R.string.signin_activity_password_field_empty_message_title);
				 message = getResources().getString(R.string.signin_activity_password_field_empty_message_body);
				 showAlertDialog(title, message);
			 }
			 else if (enteredPassword.trim().length() < AppConfig.minPasswordLength)
			 {
				 title = getResources().getString(R.string.signin_activity_password_field_empty_message_title);
			 	 message = getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length,AppConfig.minPasswordLength);
			 	 showAlertDialog(title, message);
			 }
			 else if (enteredPassword.trim().length() > AppConfig.maxPasswordLength)
			 {
				 title = getResources().getString(R.string.signin_activity_password_field_empty_message_title);
			 	 message = getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length,AppConfig.maxPasswordLength);
			 	 showAlertDialog(title, message);
			 }
			 else
			 {
				 isValidInput = true;
			 }
		 
			 if(isValidInput)
			 {
				 // A locally stored password is accepted first; otherwise the server is asked
				 String storedPassword = PreferenceStore.getPassword(c);
				 // Case-sensitive match against the stored password; an empty stored password
				 // always falls through to the server.
				 if(!storedPassword.equalsIgnoreCase("") && storedPassword.equals(enteredPassword))
				 {
					 // Repeats the steps of resultHandler's success case directly, with context c,
					 // without a server round trip.
					 AppConfig.addListEntry(c, AppConfig.ACTIVE_RULE_NAME, "wl", blockedUrl);
					 showAlertDialog("Secureteen", "Successfully Allowed");
					 Thread t = null;
					 WhitelistNotifier runnable = null;
					 runnable = new WhitelistNotifier(c, blockedUrl);
					 t = new Thread(null,runnable,"whitelistnotifier");
					 t.start();
					 // On this path no progress dialog was shown by this call; only one left over
					 // from an earlier server attempt is dismissed.
					 if(progressDialog!=null)
					 {
						progressDialog.dismiss();
					 }
					 finish();
				 }
				 else
				 {
					 verifyPasswordOnServer(enteredPassword);
				 }
				 
			 }
		}catch (Exception e) {
			 ErrorReporter.getInstance(c).report(e.toString()+"\r\n"+"[BlockedScreenActivity]:Exception occured inside grabEnteredTextForSignIN");
		}
	 }
}
