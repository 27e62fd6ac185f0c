/*
 * Collects a child profile's name, birth year and gender, checks them, and asks the server to
 * create that profile under the license chosen in RegistrationState. A tap on the create control,
 * or the keyboard's Done action on the birth year field, runs createSubUser. createSubUser
 * validates through grabEnteredText, shows a blocking progress dialog and starts a worker thread.
 * That thread builds the request, posts it with retries in registerOnServer, stores the reply in
 * userResponse and hands the reply's code to messageHandler. The handler runs on the main thread:
 * it closes the dialog and either shows an alert or puts the new profile first in the license's
 * users array and opens SubUserSelectingActivity.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for messageHandler, the anonymous Handler subclass below that keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CreateNewSubUserActivity extends Activity {
	
	/**
	 * Indicator for progress dialog
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Server response to the create sub user request
	 */
	JSONObject userResponse=null;
	
	/**
	 * Entered Text in the User Name Field
	 */
	EditText userNameField;
	/**
	 * Copied from userNameField in grabEnteredText; the checks run on its trimmed form, but the
	 * text is sent as typed.
	 */
	String userName="";
	
	/**
	 * Entered Text in the Birth Year Field
	 */
	EditText birthYearField;
	/**
	 * Raw text of birthYearField; only its trimmed form is checked and parsed.
	 */
	String birthYear="";
	
	/*
	 * Gender selection
	 */
	ImageView maleIcon;
	ImageView femaleIcon;
	/**
	 * Holds "Male" or "Female"; initializeViews sets "Male", so a request carries a value even
	 * when neither icon is tapped.
	 */
	String gender="";
	
	/**
	* Flag to indicate if it is main user or not
	*/
	boolean isMainUser=false;
	
	EditText emailField;
	String email="";
	
	String nickname="";
	
	/**
	* Application context
	*/
	Context appContext=null;
	

	/**
	 * Method that initializes views
	 */
	private void initializeViews() {
		try {
			
			userNameField  =(EditText) findViewById(R.id.create_new_user_name_editText);
			// The hint goes through Html.fromHtml so that the small tag shrinks its text.
			userNameField.setHint(Html.fromHtml("<small><font>"+getResources().getString(R.string.create_new_sub_user_editFirstName_hint)+"</font><small>"));
			birthYearField =(EditText) findViewById(R.id.create_new_user_birth_year_editText);
			
			maleIcon= (ImageView) findViewById(R.id.male_icon);
			// Male is preselected, matching the male icon drawn as selected on the next line.
			gender="Male";
			maleIcon.setBackgroundResource(R.drawable.male_selected);
			
			femaleIcon=(ImageView) findViewById(R.id.female_icon);
		
			// With IME_ACTION_DONE, the keyboard's action key on the birth year field submits the
			// form the same way the create control does.
			birthYearField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			birthYearField.setOnEditorActionListener(
					new TextView.OnEditorActionListener() {
						
						@Override
						public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
							
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								
								createSubUser(birthYearField);	
								// Returning true marks the action as handled; any other action id
								// falls through to the default behaviour.
								return true;
				            }
				            return false;
						}
					});
			
		} catch (Exception exception) {
			ErrorReporter.getInstance(appContext).report(exception.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}
	
	/**
	 * Prompts for an email when the stored email text is empty and moves focus to emailField;
	 * exceptions here are dropped without a report.
	 */
	public void checkEmailField(View v){
		try{
			DebugLog.log("inside checkEmailField is :");
			if(email.equalsIgnoreCase("")){
				Toast.makeText(getApplicationContext(), "Please Enter Email ID", Toast.LENGTH_LONG).show();
				emailField.requestFocus();
			}
		}catch(Exception e){
			
		}
	}
							
	/**
	 * Indicates that User has successfully entered the data and wants to validate the data.
	 * 
	 * @param view
	 *            is the view who has invoked this method.
	 */
	public void createSubUser(View view) {
		try{
			AnalyticsTracker.trackEvent(appContext,getResources().getString(R.string.event_create_profile));
			// A true result means validation found an error and has already shown an alert for it,
			// so nothing is sent.
			boolean hasErrorOccured=grabEnteredText();
			
			if(!hasErrorOccured) {
				
				// The dialog is indeterminate and not cancelable; it stays up until messageHandler
				// or an exception path dismisses it.
				progressDialog = ProgressDialog.show(CreateNewSubUserActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.registration_screen_progress_bar_body), true, false);
			    // The server round-trip runs on its own thread to stay off the UI thread; its
			    // outcome comes back through messageHandler.
			    new Thread() {
	                @Override
	                public void run() {	 
	                	try {
	                		completeRegistration();
	                	} 
	                	catch (Exception e) {
	                	} 
	                }
	            }.start();
		    }else{
		    	ErrorReporter.getInstance(appContext).report("CreateNewSubUserActivity: Error occuered while getting entered text");
		    }	
		}catch(Exception exception){
				ErrorReporter.getInstance(appContext).report(exception.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside createSubUser");
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
	    // By default super.onBackPressed finishes this activity; the lines after it still open
	    // SubUserSelectingActivity, tagged "SubUserSelectingActivity" rather than the
	    // "CreateNewSubUserActivity" tag sent after a successful create.
	    super.onBackPressed();
	    try{
	    	Intent intent=new Intent(this,SubUserSelectingActivity.class);	
	    	intent.putExtra("launchingActivity", "SubUserSelectingActivity");
	    	startActivity(intent);
	    	finish();
	    }catch(Exception e){
	    	ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside onBackPressed");
	    }
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try {
		setContentView(R.layout.create_new_user_new);
		// Set before initializeViews so that its error reports have a context.
		appContext=getApplicationContext();
		initializeViews();
		}catch(Exception e){
			ErrorReporter.getInstance(appContext).report(e.toString()+ "[CreateNewSubUserActivity]: Exception occured inside onCreate");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onSelectGenderFemale(View view) {
		try{
			// Swaps both icons' drawables so that only the chosen one looks selected.
			gender="Female";
			maleIcon.setBackgroundResource(R.drawable.male);
			femaleIcon.setBackgroundResource(R.drawable.female_selected);
		}catch(Exception e){
			ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside onSelectGenderFemale");
		}
	}
	
	public void onSelectGenderMale(View view) {
		try{
			// Mirror of onSelectGenderFemale.
			gender="Male";
			femaleIcon.setBackgroundResource(R.drawable.female);
			maleIcon.setBackgroundResource(R.drawable.male_selected);
		}catch(Exception e){
			ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside onSelectGenderMale");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen is tracked as another screen view.
		AnalyticsTracker.trackScreen(this,getResources().getString(R.string.profile_create_screen));
	}
	
	
	/**
	 * Same navigation as onBackPressed but without calling super, so only the explicit finish ends
	 * this activity.
	 */
	public void pressBackButton(View view){
		try{
			DebugLog.log("CreateNewSubUserActivity inside pressBackButton  :");
			Intent intent=new Intent(this,SubUserSelectingActivity.class);	
	    	intent.putExtra("launchingActivity", "SubUserSelectingActivity");
	    	startActivity(intent);
	    	finish();
		}catch(Exception e){
			ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside pressBackButton");
		}
	}
	

	/**
 	 * Responsible for creating a JSON Request and sending to the server
 	 */
 	private void completeRegistration() {
 		// Runs on the worker thread from createSubUser. The request carries the selected license
 		// key and the form values, and string concatenation turns isMainUser into the text "false"
 		// or "true".
 		try {
 			
 			//constructing JSON Object
 			JSONObject createSubUserJsonObject = AppHistoryReporter.buildCreateUserRequest(appContext,
 																		RegistrationState.selectedLicenseKey,
 		    															userName,
 		    															email,
 		    															birthYear,
 		        														gender,
 		        														nickname,
 		        														isMainUser+"");
 			
 			ErrorReporter.getInstance(appContext).report("createSubUserJsonObject"+createSubUserJsonObject.toString(0));
 			//Send registration request to Server			
 			userResponse = registerOnServer(appContext,createSubUserJsonObject);
 			
 			//Process server response
 			parseServerResponse(userResponse);
 			
 			
		} catch (Exception exception) {
			ErrorReporter.getInstance(appContext).report(exception.toString()+"\r\n[CreateNewSubUserActivity]: Exception occured inside completeRegisteration");
			progressDialog.dismiss();
		}
	}

	/**
 	 * Holds the text entered in the fields.
 	 * 
 	 * @return true if an entered field is invalid, and false otherwise
 	 */
 	 public boolean grabEnteredText() {
 		 // Holds the field that failed, so the shared tail below can pass it to
 		 // AppConfig.clearFieldError.
 		 EditText errorField;
 		 try{
 			
 			 	userName=userNameField.getText().toString();
 	    		birthYear=birthYearField.getText().toString();
 	          	
 	    		// The checks run in a fixed order and stop at the first failure, so one attempt
 	    		// shows one alert.
 	    		if(userName.trim().length()==0){
 	    			AppConfig.markFieldError(appContext, userNameField);
 	    			userNameField.requestFocus();
 	    			showAlertDialog(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title),getResources().getString(R.string.create_new_sub_user_username_field_empty_message_body));
 	    			errorField=userNameField;
 	    		}else if(!AppConfig.isValidUserName(appContext, userName.trim())){
 	    			AppConfig.markFieldError(appContext, userNameField);
 	    			userNameField.requestFocus();
 	    			showAlertDialog(getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_minimum_length_title),getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body));
 	    			errorField=userNameField;
 	    		}else if(birthYear.trim().length()==0){
 	    			AppConfig.markFieldError(appContext, birthYearField);
 	    			birthYearField.requestFocus();
 	    			showAlertDialog(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title),getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
 	    			errorField=birthYearField;
 	    		}else if(birthYear.trim().length()<4){
 	    			// Four characters is the minimum: "199" is rejected here, while "1998" goes on
 	    			// to the upper-bound check.
 	    			AppConfig.markFieldError(appContext, birthYearField);
 	    			birthYearField.requestFocus();
 	    			showAlertDialog(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title),getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
 	    			errorField=birthYearField;
 	    		}else if(Integer.parseInt(birthYear.trim())>AppConfig.getMaxBirthYear(appContext,Integer.parseInt(birthYear.trim()))){
 	    			// The parsed year must not exceed the value AppConfig.getMaxBirthYear returns
 	    			// when given that same year.
 	    			AppConfig.markFieldError(appContext, birthYearField);
 	 	    		birthYearField.requestFocus();
 	 	    		showAlertDialog(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title),getResources().getString(R.string.create_new_sub_user_birth_field_future_message_body));
 	 	    		errorField=birthYearField;
 	    		}else{
 	    			// Reached when every check passes: false means no error.
 	    			return false;
 	    		}
 			 
 		 }catch(Exception e){
 			ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside grabEnteredText");
 			return false;
 		 }
 		 // Each failing branch falls through to here, where the marked field goes to
 		 // AppConfig.clearFieldError before true is returned.
 		 try{
 			 AppConfig.clearFieldError(appContext, errorField);
 			 return true;
 		 }catch(Exception e){
 			ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside grabEnteredText");
 		 }
		 return true;
 	     
	}
	
	
	 /**
	  * @param request
	  *            is an JSON
	  *            Object
	  * @return response is an JSON Object
	  */
	 private JSONObject registerOnServer(Context appContext,JSONObject request) {
		 try{
			 DebugLog.log("CreateNewSubUserActivity inside registerOnServer");
			 JSONObject response = null; 
			 
	        // The create endpoint is the configured server base with /secure/subuser/create
	        // appended.
	        String url = AppConfig.getServerUrl(appContext)+"/secure/subuser/create";
	        // Tries up to AppConfig.retryCount times and stops at the first non-null reply. With
	        // retryCount 3 and replies null, null, X the result is X, and three nulls give null.
	        for(int i=0;i<AppConfig.retryCount;i++) {
	        	response = ServerClient.post(appContext, url, request);
	        	if(response!=null)
	        		break;
			 }
	        return response;

		 }catch(Exception e){
			 	ErrorReporter.getInstance(appContext).report(e.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside registerOnServer");
		 }
	        return null;
	 }
	 
	 /**
		 * Parses the result received from server
		 */
		private JSONObject parseServerResponse(JSONObject jsonObject) {
			try {
				if (jsonObject != null) {
					// The code may be stored as a number or as text; toString followed by parseInt
					// accepts either, so 200 and "200" both become message 200.
					String statusCode=jsonObject.get("code").toString();
					AnalyticsTracker.trackEvent(appContext,"Server Response :"+statusCode);
					// The message carries only the code as msg.what; the reply itself reaches the
					// handler through userResponse, which completeRegistration sets before this
					// call.
					messageHandler.sendEmptyMessage(Integer.parseInt(statusCode));
				}
				else{
					AnalyticsTracker.trackEvent(appContext,"Server Response : null");
					ErrorReporter.getInstance(getApplicationContext()).report("[CreateNewSubUserActivity]:returned json is null");
					messageHandler.sendEmptyMessage(200);	
				}
				return jsonObject;
			} catch (Exception exception) {
				ErrorReporter.getInstance(appContext).report(exception.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside parseResultReceivedFromServer");
				// A reply without an integer code is a failed request: the handler closes the
				// dialog and shows the server error.
				messageHandler.sendEmptyMessage(500);
			}
			return null;
		}
		
		/**
		 * Created on the thread that constructs the activity, which is the main thread, so
		 * handleMessage runs there and may touch dialogs and start activities. The worker thread
		 * reaches the UI only through it.
		 */
		private Handler messageHandler = new Handler() {
			
			boolean success=false;
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				try {
					DebugLog.log("code is :"+msg.what);
					// ResponseHandler.isSuccess decides from the numeric code alone.
					success=ResponseHandler.isSuccess(CreateNewSubUserActivity.this,msg.what);
					// Code 200 with no reply (server unreachable) is no success: it gets the error alert.
					if (success == true && userResponse != null) {
						success=false;
						// The license at selectedLicenseIndex is the one whose key was sent.
						// getJSONArray returns the array stored in it, so the edits below change
						// that shared state in place.
						JSONObject selectedLicense= (JSONObject) RegistrationState.licenseList.get(RegistrationState.selectedLicenseIndex);
						JSONArray usersList=selectedLicense.getJSONArray("users");
						DebugLog.log("users List is :"+usersList.length());
						DebugLog.log("users List is :"+userResponse.opt("user"));
						if(!userResponse.isNull("user")){
							// The user entry is turned into text and parsed again, which gives a
							// new JSONObject whether the server sent an object or a JSON string.
							String userJson=userResponse.get("user").toString();
							JSONObject addJsonObject=null;
							if(usersList.length()!=0){
								// The first user is saved before slot 0 is overwritten with the
								// new one, and the loop then hands it down the list.
								addJsonObject=usersList.getJSONObject(0);
								usersList.put(0, new JSONObject(userJson));
							}else{
								usersList.put(0, new JSONObject(userJson));
							}
							
							// shift the existing users one place down, the new user stays first
							if(usersList.length()>1){
								// Each pass writes the carried user into slot i and carries the
								// one it displaced; at the end the last displaced user is
								// appended. For [A,B,C] the steps are [N,B,C], then [N,A,C], then
								// [N,A,B], then [N,A,B,C].
								for(int i=1;i<usersList.length();){
									JSONObject subUserJsonObject=usersList.getJSONObject(i);
									usersList.put(i, addJsonObject);
									++i;
									if(i==usersList.length()){
										usersList.put(subUserJsonObject);
										break;
									}else{
										addJsonObject=subUserJsonObject;
									}
								}
							}else if(addJsonObject!=null){
								// With a single previous user, [A] became [N] above and A is
								// appended, giving [N,A]. With none, [N] stays as it is.
								usersList.put(addJsonObject);
							}

							progressDialog.dismiss();	
							// Slot 0 now holds the new profile, so it becomes the selected one.
							RegistrationState.selectedSubUserIndex=0;
							Intent intent = new Intent(CreateNewSubUserActivity.this,SubUserSelectingActivity.class);
					    	intent.putExtra("launchingActivity", "CreateNewSubUserActivity");
							startActivity(intent);
							finish();	
							 
						}else{
							// A success code without a user entry still counts as a failure and
							// gets the general error.
							progressDialog.dismiss();
							showAlertDialog(getResources().getString(R.string.general_error_message_title), getResources().getString(R.string.general_error_message));
							ErrorReporter.getInstance(getApplicationContext()).report("\r\n[CreateNewSubUserActivity]: user mapping is missing in server responce");
						}
					
					}else{
						progressDialog.dismiss();
						// The title and text come from ResponseHandler's static fields.
						showAlertDialog(ResponseHandler.errorTitle,ResponseHandler.errorMessage);
					}
				}catch(Exception exception) {
					ErrorReporter.getInstance(appContext).report(exception.toString()+ "\r\n[CreateNewSubUserActivity]: Exception occured inside Handler");
					progressDialog.dismiss();	
				}
			}
		};
	
	
	
	/**
	 * Shows a one-button alert. The button's listener does nothing, so tapping it only closes the
	 * dialog, as AlertDialog buttons do by default.
	 */
	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

}
