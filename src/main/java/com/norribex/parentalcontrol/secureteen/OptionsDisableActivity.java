/*
 * Shows a block screen in front of a date-and-time change or an attempt to disable the app, and
 * lets the user through only after a password check. onCreate fills the texts from the
 * launchActivity extra, kept in launchAction, and onResume reports each attempt to the server on a
 * background thread. The password dialog calls checkEnteredPassword. A match with the locally
 * stored password is accepted at once; otherwise verifyPasswordOnServer's worker thread posts 100
 * or 200 to messageHandler. Both success paths then either open date settings or give up
 * device-admin rights, chosen by launchAction. A separate reminder flow sends a reset email and
 * reports back through forgotPasswordHandler.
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

import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.CallParrentActivity;
import com.norribex.parentalcontrol.secureteen.service.ServerNotifyTask;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class OptionsDisableActivity extends Activity {
	/**
	 * Static, so these values outlive any one instance and are shared with other classes:
	 * blockedCategory is compared with TaskProtector.cachedPackageName and with the time-up reason
	 * text. The button handlers below reset them to empty so that a later block screen does not
	 * reuse an old reason.
	 */
	public static String blockedCategory = "";
	public static String blockedKeyword = "";
	public static String timeUpReason = "";
	/**
	 * Carries the typed password from verifyPasswordOnServer into its worker thread. It is cleared
	 * after every server reply, on failure, and by the call and settings button handlers.
	 */
	static String pendingPassword = "";
	ImageView logoView = null;
	/**
	 * Kept as a field, so the reply of the last sendForgotPasswordToServer call stays here until
	 * the next call overwrites it.
	 */
	JSONObject forgotPasswordResponse = null;
	/**
	 * Set by sendForgotPasswordRequest from the stored user name. The forgot-password worker
	 * thread reads it to build the request URL and the log line.
	 */
	String email = "";
	private ProgressDialog progressDialog = null;
	/**
	 * Set in onCreate; onResume and the forgot-password thread read it instead of calling
	 * getApplicationContext again.
	 */
	Context appContext = null;
	/**
	 * "date" (any case) selects the date-and-time branch in onCreate, onResume, messageHandler and
	 * checkEnteredPassword. Any other value, including the empty default left when the intent has
	 * no extras, takes the disable branch.
	 */
	String launchAction = "";
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though verifyPasswordOnServer's worker posts to it. That is what lets it dismiss dialogs and
	 * start activities.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				DebugLog.log("code is :" + msg.what);
				DebugLog.log("\r\n[OptionsDisableActivity]: Class name "+getClass().getName().toString());
				
				// 100 is posted only when the server answered with code "100". Every other value,
				// including the 200 posted on failure or exception, ends in the invalid-password
				// dialog.
				if (msg.what == 100) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The status is read again before acting. When it is STOP_FUNCTIONING or
					// STOP_PERMANENTLY the accepted password only produces a log line and nothing
					// is opened or removed.
					AppConfig.appStatus = PreferenceStore.getAppStatus(OptionsDisableActivity.this);
					//Do not act
					if(AppConfig.appStatus.equalsIgnoreCase("STOP_FUNCTIONING")||AppConfig.appStatus.equalsIgnoreCase("STOP_PERMANENTLY")){
						ErrorReporter.getInstance(OptionsDisableActivity.this).report("[OptionsDisableActivity] inside notifyServer service App Status is"+AppConfig.appStatus);
					}else{
						// Same two branches as the local-match path in checkEnteredPassword, so a
						// change to one should be made to the other as well.
						if(launchAction.equalsIgnoreCase("date")){
							// The server notification runs on its own thread so that the network
							// call never blocks the UI thread that handleMessage runs on.
							ServerNotifyTask task = new ServerNotifyTask(
									OptionsDisableActivity.this,
									getResources().getString(
											R.string.app_name).toLowerCase(),OptionsDisableActivity.this.getPackageName(), "Attempt to change Date and  Time :  password succeeded ");
							Thread thread = null;
							thread = new Thread(null, task, "OptionsDisableActivity");
							thread.start();

							
							ErrorReporter.getInstance(OptionsDisableActivity.this).report("[OptionsDisableActivity]: Attempt to change Date and  Time :  password succeeded  ");
							// The system date settings open in a new task. Covering this screen
							// triggers onPause, which finishes it, so the block screen does not
							// remain behind the settings.
							Intent callintent = new Intent("android.settings.DATE_SETTINGS");
							callintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							
							startActivity(callintent);
						}else{
							
							ServerNotifyTask task = new ServerNotifyTask(
									OptionsDisableActivity.this,
									getResources().getString(
											R.string.app_name).toLowerCase(),OptionsDisableActivity.this.getPackageName(), "Disable attempt against Accessibility or App Usage password succeeded ");
							Thread thread = null;
							thread = new Thread(null, task, "OptionsDisableActivity");
							thread.start();
							
			
							
							ErrorReporter.getInstance(OptionsDisableActivity.this).report("[OptionsDisableActivity]: Disable attempt against Accessibility or App Usage: ");
							AnalyticsTracker.trackEvent(OptionsDisableActivity.this,"Uninstall");
							// The uninstall-pending flag is written before admin rights are
							// dropped, so the stored state already shows the pending uninstall
							// while the removal is carried out.
							PreferenceStore.setUninstallPending(OptionsDisableActivity.this, "yes");
							AppConfig.applyAction("REMOVE_ADMIN_RIGHTS",OptionsDisableActivity.this);
							AppConfig.removeDeviceAdmin(OptionsDisableActivity.this,OptionsDisableActivity.this.getPackageName());
						}
					}
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
        			// Reached for every code other than 100. The progress dialog is dismissed
        			// first because it was created non-cancelable and the user could not close it
        			// otherwise.
        			showInfoDialog(
        					getResources()
        							.getString(
        							R.string.invalid_password_error_message_title_via_server_code),
        							getResources()
        							.getString(
        									R.string.invalid_password_error_message_via_server_code));

				}
			} catch (Exception e) {

				// Dismissed here too, so a failure inside the branch does not leave the
				// non-cancelable progress dialog on screen.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ErrorReporter
						.getInstance(getApplicationContext())
						.report(
								e.toString()
										+ "\r\n[OptionsDisableActivity]: Exception occured inside Handler");

			}
		}// end of method
	};

    /**
     * Gets the numeric server code from the forgot-password thread started in
     * showForgotPasswordConfirm. ResponseHandler.handleResponse decides whether it means success;
     * on failure its static responseTitle and responseMessage supply the dialog text.
     */
    private Handler forgotPasswordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                DebugLog.log("code is :" + msg.what);
                boolean responseSuccess = ResponseHandler.handleResponse(
                        OptionsDisableActivity.this, msg.what);
                // Both branches dismiss the progress dialog before showing their result, so
                // exactly one alert follows the spinner.
                if (responseSuccess) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlertDialog(
                            getResources()
                                    .getString(
                                            R.string.signin_activity_forgot_password_email_sent_message_title),
                            getResources()
                                    .getString(
                                            R.string.signin_activity_forgot_password_email_sent_message_body));

                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlertDialog(ResponseHandler.responseTitle,
                            ResponseHandler.responseMessage);
                }

            } catch (Exception e) {
                progressDialog.dismiss();
                ErrorReporter
                        .getInstance(getApplicationContext())
                        .report(
                                e.toString()
                                        + "\r\n[OptionsDisableActivity]: Exception occured inside Handler");

            }
        }// end of method
    };

	/**
	 * Left empty without calling super, so attaching to a window triggers no extra work.
	 */
	@Override
	public void onAttachedToWindow() {
	}

	/**
	 * Finishing when the window goes away keeps no hidden instance of the block screen alive. The
	 * next attempt builds a fresh one through onCreate.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		finish();
	}

	/**
	 * Empty, so the back key cannot dismiss the screen. Only onClose, onPause,
	 * onDetachedFromWindow or the unregistered check in onCreate end it.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * setContentView re-inflates the layout and resets the text views to their layout defaults.
	 * The current texts are therefore captured first and written back afterwards, and the
	 * scrolling movement method is set again on the heading.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The rebuilt layout shows the description texts that onCreate wrote for launchAction.
			CharSequence textToShow = ((TextView) findViewById(R.id.textView2)).getText();
			CharSequence textToShowTwo = ((TextView) findViewById(R.id.textView22)).getText();
			CharSequence textToShowHead = ((TextView) findViewById(R.id.textView3)).getText();

			setContentView(R.layout.options_disable_block_screen);

			((TextView) findViewById(R.id.textView2)).setText(textToShow);
			((TextView) findViewById(R.id.textView22)).setText(textToShowTwo);
			TextView mTextHead = (TextView) findViewById(R.id.textView3);
			mTextHead.setText(textToShowHead);
			mTextHead.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception e) {
		}
	}

	/**
	 * Opens CallParrentActivity only when the EMERGENCY_NUMBERS feature is enabled in the stored
	 * preferences; otherwise it explains that the feature is off.
	 */
	public void onCallBtnClick(View v) {
		try {
			if (PreferenceStore.isFeatureEnabled(
					OptionsDisableActivity.this, "EMERGENCY_NUMBERS")) {
				

				// All four static values are cleared before leaving, so the next block screen
				// starts without an old category, keyword, reason or pending password.
				blockedCategory = "";
				blockedKeyword = "";
				timeUpReason = "";
				pendingPassword = "";

				DebugLog.log("[OptionsDisableActivity]: Splash Screen launched successfully ");
				Intent mainActivityIntent = AppConfig.createIntent(this,
						CallParrentActivity.class);
				mainActivityIntent.putExtra("launchActivity",
						"signin");
				startActivity(mainActivityIntent);
				ErrorReporter.getInstance(OptionsDisableActivity.this)
						.report(
								"[DummyActivity]: Launching CallParrentActivity");
				

			} else {
				ErrorReporter.getInstance(OptionsDisableActivity.this)
						.report(
								"[BlockedScreenActivity]:EMERGENCY_NUMBERS is disabled");
				showAlertDialog(
						getResources().getString(
								R.string.app_name),
						getResources()
								.getString(
										R.string.Emergency_feature_disabled_text));
			}

		} catch (Exception e) {
			DebugLog.log(e.toString()
					+ "[OptionsDisableActivity]:Excepion occuerred inside onCallBtnClick");
		}

	}

	/**
	 * Always opens SignUPINActivity in sign-in mode, after clearing the shared static state in the
	 * same way as onCallBtnClick.
	 */
	public void onSettingsBtnClick(View v) {
		try {
			blockedCategory = "";
			blockedKeyword = "";
			timeUpReason = "";
			pendingPassword = "";
			DebugLog.log("[OptionsDisableActivity]: Splash Screen launched successfully ");
			Intent mainActivityIntent = AppConfig.createIntent(this,
					SignUPINActivity.class);
			mainActivityIntent.putExtra("launchActivity",
					"signin");
			startActivity(mainActivityIntent);
			ErrorReporter.getInstance(OptionsDisableActivity.this).report(
					"[OptionsDisableActivity]: Launching sign-up activity");

		} catch (Exception e) {
			DebugLog.log(e.toString()
					+ "[OptionsDisableActivity]:Excepion occuerred inside onSettingsBtnClick");
		}

	}

	/**
	 * Sends the user to the home screen and finishes. pendingPassword is left as it is; only the
	 * three reason fields are cleared.
	 */
	public void onClose(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The stored block state is cleared only when a keyword caused the block. For example,
			// a block by category with an empty keyword leaves it untouched.
			if (!blockedKeyword.equalsIgnoreCase("")) {
				AppConfig.clearBlockState(getApplicationContext());
			}
			blockedCategory = "";
			timeUpReason = "";
			blockedKeyword = "";
			finish();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			// The layout must be set before the findViewById calls below; otherwise they return
			// null and the text setup throws into the catch.
			setContentView(R.layout.options_disable_block_screen);
			
			String textToShowDescriptionHead = "";
			String textToShowDescriptionBody = "";
			String textToShowDescriptionHeadtwo = "";
			TextView mText = (TextView) findViewById(R.id.textView2);
			TextView mTextinfo = (TextView) findViewById(R.id.textView22);
			appContext = getApplicationContext();
			// Without extras, all three texts stay empty and launchAction stays "". The screen
			// then shows blank descriptions and later logic follows the disable branch.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				launchAction = extras.getString("launchActivity");
				if(launchAction.equalsIgnoreCase("date")){
					// The extra format arguments fill the string resource's placeholders with
					// empty strings, so the resource text is shown without substituted values.
					textToShowDescriptionHead = this.getResources().getString(
							R.string.options_disable_screen_text_for_allow_date_time_link,"");
					textToShowDescriptionHeadtwo = this.getResources().getString(
							R.string.options_disable_screen_text_allow_date_time_description_text_two,"","","");
					textToShowDescriptionBody = this.getResources().getString(
							R.string.options_disable_screen_text_allow_date_time_description_text,"","","");
				}else{
					textToShowDescriptionHeadtwo = this.getResources().getString(
							R.string.options_disable_screen_text_for_uninstall_description_text_two,"","","");
					textToShowDescriptionBody = this.getResources().getString(
							R.string.options_disable_screen_text_for_uninstall_description_text,"","","");
					textToShowDescriptionHead = this.getResources().getString(
							R.string.options_disable_screen_text_for_uninstall_link,"");
				}
			}
			// The resource texts contain HTML markup, which Html.fromHtml turns into styled text
			// for the views.
			mText.setText(Html.fromHtml(textToShowDescriptionBody));
			mTextinfo.setText(Html.fromHtml(textToShowDescriptionHeadtwo));
			
			TextView mTextHead = (TextView) findViewById(R.id.textView3);
			mTextHead.setText(Html.fromHtml(textToShowDescriptionHead));
			mTextHead.setMovementMethod(new ScrollingMovementMethod());	
			logoView = (ImageView) findViewById(R.id.imageView2);
			// A long press on the logo opens sign-in only when the current blockedCategory equals
			// the time-up reason text. Returning false leaves the event unconsumed.
			logoView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (blockedCategory.equalsIgnoreCase(getApplicationContext()
							.getResources().getString(
									R.string.time_up_message_reason_text))) {
						Intent mainActivityIntent = AppConfig.createIntent(getApplicationContext(),
								SignUPINActivity.class);
						mainActivityIntent.putExtra("launchActivity",
								"signin");
						startActivity(mainActivityIntent);
					};
					return false;
				}

			});

			// finish does not end onCreate, so the rest of this method still runs for an
			// unregistered account before the activity closes.
			if (!PreferenceStore.isAccountRegistered(OptionsDisableActivity.this)) {						
				finish();
			}
			// Stops the same block being reported as SHOWN twice in a row. If cachedPackageName
			// already equals blockedCategory the report is skipped, and after a report the cache
			// takes the current value. For example, with both empty, nothing is sent.
			if(TaskProtector.cachedPackageName.equalsIgnoreCase(OptionsDisableActivity.blockedCategory)){
				DebugLog.log("apphistory not showing coz already shown");
			}else{				
				// Logs a SHOWN history entry under the active rule name, the history code computed
				// by AppConfig.getHistoryCode, and this app's name, package and package hash.
				AppHistoryReporter.report(
						getApplicationContext(),
						AppConfig.ACTIVE_RULE_NAME,						
						AppConfig.getHistoryCode(Calendar.HOUR_OF_DAY),
						"SHOWN",
						getResources().getString(R.string.app_name),getPackageName().toString(),AppConfig.getPackageHash(getPackageName().toString()));
				TaskProtector.cachedPackageName = OptionsDisableActivity.blockedCategory;
			}

		} catch (Exception e) {
			ErrorReporter.getInstance(getApplicationContext()).report(
					 "OptionsDisableActivity"+ ": Exception occuered in onCreate"
							+ e.toString());
		}
	}
	
	/**
	 * Builds the password prompt on the fly. "Ok" is wired as the negative button and runs
	 * checkEnteredPassword; "Send Reminder" is the positive button and starts the forgot-password
	 * flow; "Cancel" only closes the dialog.
	 */
	public void onAddToAllowedListBtnClick(View v) {
		try {
			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
			final EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.password_edit);
			String dialogTitle = getResources().getString(R.string.add_app_in_whitelist_popup_title_text, "");
			
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("Please enter your SecureTeen password")
				.setView(textEntryView)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DebugLog.log("Password entered");
						// The text is read when the button is pressed, not when the dialog is
						// built, so checkEnteredPassword sees what the user typed.
						checkEnteredPassword(OptionsDisableActivity.this, passwordEdit.getText().toString());
					}
				})
				.setPositiveButton("Send Reminder", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only the application context is passed, and it is used just for
						// preferences, analytics and the network check. The dialogs that follow
						// are still built on this activity.
						sendForgotPasswordRequest(getApplicationContext());
					}
				})
				.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				})
				.create();
				alertDialog.show();
	       
	    }
		catch(Exception e)
		{
			DebugLog.log(e.toString()+ "[OptionsDisableActivity]:Excepion occuerred inside onAddToAllowedListBtnClick");
		}
	}
	
	/**
	 * Builds the same password dialog for showDialog requests. The id is not inspected, so every
	 * id gets this dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.password_edit);
		String dialogTitle = getResources().getString(R.string.add_app_in_whitelist_popup_title_text, "");
	    return new AlertDialog.Builder(OptionsDisableActivity.this)
	        .setTitle("Please enter your SecureTeen password")
	        .setView(textEntryView)
	        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DebugLog.log("Password entered");
				checkEnteredPassword(OptionsDisableActivity.this, passwordEdit.getText().toString());
			}
		})
		.setPositiveButton("Send Reminder", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendForgotPasswordRequest(getApplicationContext());
			}
		})
		.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
			}
		})
	        .create();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		

	}

	/**
	 * Runs every time the screen comes to the front and reports the attempt, with wording chosen
	 * by launchAction. The report is skipped when the stored status is STOP_FUNCTIONING or
	 * STOP_PERMANENTLY.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Uses appContext from onCreate. If onCreate failed before setting it, the call throws
			// into the empty catch and nothing is reported.
			AppConfig.appStatus = PreferenceStore.getAppStatus(appContext);
			//Do not act
			if(AppConfig.appStatus.equalsIgnoreCase("STOP_FUNCTIONING")||AppConfig.appStatus.equalsIgnoreCase("STOP_PERMANENTLY")){
				ErrorReporter.getInstance(appContext).report("[OptionsDisableActivity] inside notifyServer service App Status is"+AppConfig.appStatus);
			}else{
				if(launchAction.equalsIgnoreCase("date")){
					
					ServerNotifyTask task = new ServerNotifyTask(
							appContext,
							appContext.getResources().getString(
									R.string.app_name).toLowerCase(),appContext.getPackageName(), "Attempt to change Date and  Time : ");
					Thread thread = null;
					thread = new Thread(null, task, "OptionsDisableActivity");
					thread.start();

					
					ErrorReporter.getInstance(appContext).report("[OptionsDisableActivity]: Attempt to change Date and  Time : ");
				}else{
					
					ServerNotifyTask task = new ServerNotifyTask(
							appContext,
							appContext.getResources().getString(
									R.string.app_name).toLowerCase(),appContext.getPackageName(), "Disable attempt against Accessibility or App Usage ");
					Thread thread = null;
					thread = new Thread(null, task, "OptionsDisableActivity");
					thread.start();
					
	
					
					ErrorReporter.getInstance(appContext).report("[OptionsDisableActivity]: Disable attempt against Accessibility or App Usage: ");
				
				}
			}
		} catch (Exception e) {
		}
		

	}

	/**
	 * Any pause, for example opening date settings or the home screen, finishes the activity. The
	 * screen is never resumed from the back stack, and each new attempt goes through onCreate and
	 * onResume again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	/**
	 * A one-button notice; pressing the button sets RESULT_OK and the builder's default handling
	 * closes the dialog.
	 */
	public void showInfoDialog(final String title, final String message) {

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						this.getResources().getString(
								R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);

							}
						}).show();

	}
	
	/**
	 * Asks for confirmation before mailing the reset instructions. On confirmation it shows a
	 * non-cancelable progress dialog and runs the request on a worker thread, which hands the
	 * result to forgotPasswordHandler on the UI thread.
	 */
	public void showForgotPasswordConfirm(final String title,
            final String message) {

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        this.getResources().getString(
                                R.string.registration_screen_alert_box_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The last two arguments make the spinner indeterminate and
                                // non-cancelable. Only forgotPasswordHandler dismisses it.
                                progressDialog = ProgressDialog
                                        .show(OptionsDisableActivity.this,
                                                getResources()
                                                        .getString(
                                                                R.string.signin_activity_forgot_password_progress_bar_title),
                                                getResources()
                                                        .getString(
                                                                R.string.signup_activity_forgot_password_text),
                                                true, false);
                                Thread forgotPasswordThread = new Thread() {
                                    public void run() {
                                        try {
                                            // The worker waits 200 ms before sending the request.
                                            Thread.sleep(200);
                                            JSONObject forPasJson = sendForgotPasswordToServer();
                                            if (forPasJson != null) {
                                                // A reply without a "code" field is treated like no
                                                // reply: 200 is posted and ResponseHandler decides
                                                // the message shown.
                                                if (!forPasJson.isNull("code")) {

                                                    if (forPasJson.get("code")
                                                            .toString()
                                                            .equalsIgnoreCase(
                                                                    "100")) {
                                                        // The server code becomes the message's what value,
                                                        // so it must be numeric. A non-numeric code makes
                                                        // parseInt throw into the empty catch below, and no
                                                        // message reaches the handler.
                                                        forgotPasswordHandler
                                                                .sendEmptyMessage(
                                                                        Integer.parseInt(forPasJson
                                                                                .get("code")
                                                                                .toString()));

                                                        ErrorReporter
                                                                .getInstance(appContext)
                                                                .report(
                                                                        "[Forgot password]: Email Sent Successfully on id :"
                                                                                + email);

                                                    } else {
                                                        forgotPasswordHandler
                                                                .sendEmptyMessage(
                                                                        Integer.parseInt(forPasJson
                                                                                .get("code")
                                                                                .toString()));
                                                    }

                                                } else {
                                                    ErrorReporter
                                                            .getInstance(
                                                                    getApplicationContext())
                                                            .report(
                                                                    "Inside sendForgotPasswordRequest code object not found ");
                                                    forgotPasswordHandler
                                                            .sendEmptyMessage(200);
                                                }
                                            } else {
                                                ErrorReporter
                                                        .getInstance(
                                                                getApplicationContext())
                                                        .report(
                                                                "Inside sendForgotPasswordRequest json object is null");
                                                forgotPasswordHandler
                                                        .sendEmptyMessage(200);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                forgotPasswordThread.start();
                            }
                        })
                .setNegativeButton(
                        this.getResources().getString(
                                R.string.registration_screen_alert_box_cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // User cancelled the dialog
                            }
                        }).show();

    }

	
	
	/**
	 * Validates the typed password, then accepts it either locally or through the server. Empty,
	 * too-short and too-long input each get their own alert and go no further. The length checks
	 * use the trimmed text, but the comparison and the server call use the text exactly as typed,
	 * so surrounding spaces count there.
	 */
	public void checkEnteredPassword(Context context,
            final String enteredPassword) {
        try {
            boolean errorDetected = false;
        	// Trimmed length 0 covers both empty input and input made only of spaces, for example
        	// "   ".
        	if (enteredPassword.trim().length() == 0) {
                errorDetected = true;

                showAlertDialog(
                        getResources()
                                .getString(
                                        R.string.signin_activity_password_field_empty_message_title),
                        getResources()
                                .getString(
                                        R.string.signin_activity_password_field_empty_message_body));

            } else if (enteredPassword.trim().length() < AppConfig.minPasswordLength) {
                errorDetected = true;
                showAlertDialog(
                        getResources()
                                .getString(
                                        R.string.signin_activity_password_field_empty_message_title),
                        getResources()
                                .getString(
                                        R.string.signup_activity_password_field_error_message_for_minimum_length,
                                        AppConfig.minPasswordLength));
            } else if (enteredPassword.trim().length() > AppConfig.maxPasswordLength) {
                errorDetected = true;
                showAlertDialog(
                        getResources()
                                .getString(
                                        R.string.signin_activity_password_field_empty_message_title),
                        getResources()
                                .getString(
                                        R.string.signup_activity_password_field_error_message_for_maximum_length,
                                        AppConfig.maxPasswordLength));
            }


			// The local and server checks run only when none of the three length rules produced an
			// alert.
			if(!errorDetected){
                String storedPass = PreferenceStore.getStoredPassword(context);
				// A local match needs a non-empty stored password and an exact, case-sensitive
				// equality. When nothing is stored, every attempt goes to the server.
				if (!storedPass.equalsIgnoreCase(
						"") && storedPass.equals(enteredPassword)) {
					// If entered password is same as the stored password then
					// no need to connect server.
					AppConfig.appStatus = PreferenceStore.getAppStatus(context);
					//Do not act
					if(AppConfig.appStatus.equalsIgnoreCase("STOP_FUNCTIONING")||AppConfig.appStatus.equalsIgnoreCase("STOP_PERMANENTLY")){
						ErrorReporter.getInstance(context).report("[OptionsDisableActivity] inside notifyServer service App Status is"+AppConfig.appStatus);
					}else{
						if(launchAction.equalsIgnoreCase("date")){
							
							ServerNotifyTask task = new ServerNotifyTask(
									context,
									context.getResources().getString(
											R.string.app_name).toLowerCase(),context.getPackageName(), "Attempt to change Date and  Time :  password succeeded ");
							Thread thread = null;
							thread = new Thread(null, task, "OptionsDisableActivity");
							thread.start();

							
							ErrorReporter.getInstance(context).report("[OptionsDisableActivity]: Attempt to change Date and  Time :  password succeeded  ");
							Intent callintent = new Intent("android.settings.DATE_SETTINGS");
							callintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							
							startActivity(callintent);
						}else{
							
							ServerNotifyTask task = new ServerNotifyTask(
									context,
									context.getResources().getString(
											R.string.app_name).toLowerCase(),context.getPackageName(), "Disable attempt against Accessibility or App Usage password succeeded ");
							Thread thread = null;
							thread = new Thread(null, task, "OptionsDisableActivity");
							thread.start();
							
			
							
							ErrorReporter.getInstance(context).report("[OptionsDisableActivity]: Disable attempt against Accessibility or App Usage: ");
							AnalyticsTracker.trackEvent(context,"Uninstall");
							PreferenceStore.setUninstallPending(context, "yes");
							AppConfig.applyAction("REMOVE_ADMIN_RIGHTS",context);
							AppConfig.removeDeviceAdmin(OptionsDisableActivity.this,context.getPackageName());
						}
					}
					
            	} else {
                    // Any mismatch, or an empty store, falls through to the server check. On
                    // success that check stores the password, so the next attempt with it matches
                    // locally.
                    verifyPasswordOnServer(enteredPassword);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report(
                    e.toString()
                            + "\r\n[OptionsDisableActivity]:Exception occured inside grabEnteredTextForSignIN");

        }

    }
	
	/**
	 * Shows a non-cancelable "Verifying Password..." dialog on the UI thread, then posts the
	 * stored user name and pendingPassword to the validation URL on a worker thread. The result
	 * goes to messageHandler as 100 (accepted) or 200 (rejected or failed).
	 */
	private void verifyPasswordOnServer(final String enteredpassword) {


        // The worker thread reads the static copy rather than the parameter, so this assignment
        // must happen before the thread starts.
        pendingPassword = enteredpassword;

		progressDialog = ProgressDialog
				.show(OptionsDisableActivity.this,
                        getResources().getString(R.string.app_name),
						"Verifying Password...", true, false);
		try {
			Thread verifyPasswordThread = new Thread() {
				public void run() {
					try {
						DebugLog.log("[SignUPINActivity]: inside checkFromServer");
						
						String aUrl = AppConfig.getServerUrl(OptionsDisableActivity.this) + "/secure/validate/usr/pwd";
						JSONObject jObject = null;
						// With maxRetry at 1 the loop runs only once, i = 1, so a single request
						// is made.
						int maxRetry = 1;
                        boolean sucess = false;
						for (int i = 1; i < maxRetry + 1; i++) {
							jObject = ServerClient
							.postForm(
									OptionsDisableActivity.this,
									aUrl,
									"userName",
                                    PreferenceStore.getUserName(OptionsDisableActivity.this),
									"password",
                                    pendingPassword);

							if (jObject != null) {
								// Only a reply whose "code" is "100" (any case) counts as success.
								// A null reply, a missing code or any other code leaves sucess
								// false.
								if (jObject.has("code")) {
									String responseCode = jObject.getString("code");
									if (responseCode
											.equalsIgnoreCase("100")) {
										sucess = true;
										break;
									}
								}

							}



						}

                        if (sucess) {
                            // The password is stored before messageHandler is told of the success,
                            // so a later attempt with the same password passes the local check in
                            // checkEnteredPassword.
                            PreferenceStore.storePassword(OptionsDisableActivity.this, pendingPassword);
                            messageHandler
                                    .sendEmptyMessage(100);
                            pendingPassword = "";

                        } else {
                            messageHandler
                                    .sendEmptyMessage(200);
                            pendingPassword = "";
                            return;

                        }
						

					} catch (Exception e) {
						// Any exception on the worker, including network errors, is reported to
						// the UI as 200 and shows the invalid-password dialog.
						messageHandler.sendEmptyMessage(200);
                        pendingPassword = "";
					}
				}
			};
			verifyPasswordThread.start();
		} catch (Exception e) {
			// This catch covers only creating and starting the thread. Errors inside run are
			// handled by the worker's own catch.
			ErrorReporter
					.getInstance(
							getApplicationContext())
					.report(
							e.toString()
									+"\r\n[OptionsDisableActivity]: Exception occured inside checkFromServer");
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

		}
	}
	
	/**
	 * The general one-button alert used for validation errors and server messages; pressing the
	 * button sets RESULT_OK and closes it.
	 */
	public void showAlertDialog(final String title, final String message) {

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						this.getResources().getString(
								R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);

							}
						}).show();

	}
	
	/**
	 * Records the analytics event, then needs a network connection and a stored user name before
	 * asking for confirmation. The user name doubles as the email that the reset instructions go
	 * to.
	 */
	public void sendForgotPasswordRequest(Context context) {
        try {
            AnalyticsTracker.trackEvent(
                    context,
                    getResources().getString(
                            R.string.event_sigin_forgot_pass));

            if (NetworkUtils.isOnline(context)) {
                email = PreferenceStore.getUserName(context);
                // A user name that is empty or only spaces cannot receive an email, so a general
                // error is shown instead of the confirmation.
                if (email.trim().length() == 0) {
                    showAlertDialog(
                            getResources()
                                    .getString(
                                            R.string.signin_activity_emailaddress_field_empty_message_title),
                            getResources().getString(
                                    R.string.general_error_message));
                } else {

                    showForgotPasswordConfirm(
                            "Warning",
                            "Instructions to change password will be emailed to address registered with this userName. Are you sure you want to continue?");
                }
            } else {
                showAlertDialog(
                        getResources().getString(
                                R.string.app_name),
                        getResources().getString(
                                R.string.connection_error_message));
            }
        } catch (Exception e) {

            ErrorReporter
                    .getInstance(context)
                    .report(
                            e.toString()
                                    + "\r\n[OptionsDisableActivity]:Exception occured inside sendForgotPasswordRequest");

        }
    }
	
	/**
	 * Runs on the forgot-password worker thread. It sends a GET request and retries until a
	 * non-null JSON reply arrives or AppConfig.maxRetryCount attempts are used. The last reply is
	 * returned, or null when an exception occurs.
	 */
	private JSONObject sendForgotPasswordToServer()
    {
        try{
            DebugLog.log("[SignUPINActivity]: inside sendForgotPasswordRequestToServer");


            int maxRetry = AppConfig.maxRetryCount;

            // The email is URL-encoded as UTF-8 before it goes into the query string. For example,
            // a user name of "kid one" becomes "kid+one".
            String aUrl = AppConfig.getServerUrl(appContext)
                    + "/secure/usr/sendPassword.do?email="
                    + URLEncoder.encode(email, "UTF-8") + "&resellerId=careteen";

            ErrorReporter.getInstance(getApplicationContext()).report("[OptionsDisableActivity]: inside sendForgotPasswordRequestToServer" + aUrl);
            // With maxRetryCount at 3 there are at most three calls, with i going 0, 1, 2. The
            // loop stops at the first non-null reply.
            for (int i = 0; i < maxRetry ; i++) {
                forgotPasswordResponse = ServerClient.getJson(
                        appContext, aUrl);
                if (forgotPasswordResponse != null) {
                    break;
                }
            }
        } catch (Exception e) {

            ErrorReporter
                    .getInstance(
                            getApplicationContext())
                    .report(
                            e.toString()
                                    + "\r\n[OptionsDisableActivity]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }

        return forgotPasswordResponse;
    }
}
