/*
 * Lets a parent create a child profile by collecting a name, a gender and a birth year from the
 * form, checking them, and posting the profile to the server off the UI thread. createSubUser runs
 * validateEnteredText and, if it passes, shows a progress dialog and starts a worker thread that
 * calls completeRegistration. That worker builds the request, posts it through registerOnServer
 * with retries, stores the reply in serverResponse, and hands the reply code to responseHandler
 * through parseServerResponse. The handler runs on the looper that built the activity, reads the
 * shared serverResponse field, closes the progress dialog and shows either a success dialog that
 * leads home or an error dialog. Views are bound in onStart, so initializeViews runs again each
 * time the screen starts.
 */
package com.norribex.parentalcontrol.secureteen.edit;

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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Home_Page;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

/**
 * Suppresses the lint warning raised for the anonymous Handler subclass held in responseHandler.
 */
@SuppressLint("HandlerLeak")
public class CreateNewSubUserParentActivity extends Activity
{
	private Spinner genderSpinner, dobSpinner;
	private ProgressDialog progressDialog;	
	/**
	 * Written by the worker thread in completeRegistration before it posts a message, and read by
	 * responseHandler when that message arrives.
	 */
	JSONObject serverResponse = null;
	/**
	 * Form values that validateEnteredText captures and completeRegistration passes into the
	 * create request.
	 */
	String subUserName = "", birthYear = "", gender = "",
			 email = "", parentEmail = "";
	/**
	 * Sent in the request as the text "true" or "false" through string concatenation; it stays
	 * false here.
	 */
	boolean childFlag = false;
	String[] genderList = null, birthYearList = null;
	EditText userNameField, emailField;
	ImageView maleButton, femaleButton;
	
	/*
	 * Used as a global reference to application context
	 */
	Context context = null;
		
	/**
	 * Receives the server's reply code as msg.what, lets ResponseHandler.isSuccessCode judge it,
	 * and on failure shows the title and message kept in ResponseHandler's static fields.
	 */
	private Handler responseHandler = new Handler()
	{
		boolean result = false;
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				DebugLog.log("code is :" + String.valueOf(msg.what));
				// Only the code decides this branch; the body of the reply is checked separately
				// below.
				result = ResponseHandler.isSuccessCode(CreateNewSubUserParentActivity.this, msg.what);
	
				if (result)
				{   result = false;
					JSONObject userJson;
					// Reads the response stored by completeRegistration before the message was
					// posted. The home dialog appears only when the reply carries a "user" object;
					// no reply, or one without it, shows the error.
					if (serverResponse != null && !serverResponse.isNull("user"))
					{
						userJson = serverResponse.getJSONObject("user");
						
						// Guarded because the dialog is created only inside createSubUser.
						if(progressDialog != null)
						{
							progressDialog.dismiss();
						}
						//go to home page after successfully creating child Profile
						showMessageAndGoHome(getResources().getString(R.string.app_name), 
								getResources().getString(R.string.childuser_created_success));	
					}
					else
					{
						progressDialog.dismiss();
						showMessageDialog(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
					}
				}
				else
				{
		        	progressDialog.dismiss();        	
		        	showMessageDialog(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
				}			 
			}
			catch (Exception e)
			{ 
				// Any exception here, such as a JSON error while reading the user object, is
				// reported and the progress dialog closed, and no dialog is shown.
				ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside Handler");
				progressDialog.dismiss();						
			}
		}	
	};
	
	
	/**
	 * Binds the name field and both spinners and fills the spinners from the gender_list and
	 * dob_year string arrays. validateEnteredText treats position 0 of each spinner as no choice
	 * made. Exceptions are reported, not rethrown, so a missing view leaves the later fields
	 * unbound.
	 */
	private void initializeViews()
	{
		try
		{
			userNameField = (EditText)findViewById(R.id.create_new_user_name_editText);
			// Cleared on every bind, because onStart calls this method each time the screen
			// starts.
			gender = "";
			
			/*Initialize views and set actions*/
			genderSpinner = (Spinner)findViewById(R.id.gender_spinner);
			dobSpinner = (Spinner)findViewById(R.id.dob_spinner);
			genderList = getResources().getStringArray(R.array.gender_list);
			birthYearList = getResources().getStringArray(R.array.dob_year);
			// Closed spinners use the app's spinner_item layout, while open lists use the platform
			// dropdown row.
			ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<String>(this,
	                R.layout.spinner_item, genderList);
			genderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			genderSpinner.setAdapter(genderSpinnerAdapter);
			
			ArrayAdapter<String> birthYearSpinnerAdapter = new ArrayAdapter<String>(this,
	                R.layout.spinner_item, birthYearList);
			birthYearSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dobSpinner.setAdapter(birthYearSpinnerAdapter);
			
			ImageView backButton = (ImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The toolbar back image closes this screen without opening another one.
					finish();	
				}
			});
			
			ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
			reloadButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The reload image opens the help page on top of this screen.
					startActivity(new Intent(getApplicationContext(), Help_Page.class));
				}
			});	
		}
		catch(Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}
	
	/**
	 * Shows a toast and moves focus to the email field when the stored email is empty; exceptions
	 * thrown here are dropped without a report.
	 */
	public void checkEmailField(View v)
	{
		try
		{  
			DebugLog.log("inside checkEmailField is :");
			
			if(email.equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Please Enter Email ID", Toast.LENGTH_LONG).show();
				emailField.requestFocus();
			}
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * validateEnteredText returns false when the input may be sent, so the negated check is what
	 * starts the request.
	 */
	public void createSubUser(View v)
	{
		try
		{   AnalyticsTracker.trackEvent(context,getResources().getString(R.string.event_create_profile));
			if (!validateEnteredText())
			{
				// The two trailing flags make the dialog indeterminate and not cancelable, so it
				// stays until the handler or an error path dismisses it.
				progressDialog = ProgressDialog
						.show(this,
								getResources().getString(R.string.app_name),
								getResources().getString(R.string.registration_screen_progress_bar_body),
								true, false);

				// The network call runs on a plain thread. completeRegistration reports its own
				// failures, and anything that still escapes is dropped here.
				new Thread()
				{
					public void run()
					{
						try
						{
							completeRegistration();
						}
						catch (Exception err)
						{
						}
					}
				}.start();
			}
			else
			{
				// Reached when validation rejects the input, after validateEnteredText has already
				// shown its dialog.
				ErrorReporter.getInstance(context).report("CreateNewSubUserParentActivity: Error occuered while getting entered text");
			}
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside createSubUser");
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		try
		{
			finish();
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside onBackPressed");
		}
	}
	
	/**
	 * Keeps the application context used by the reporters and trackers; view binding happens later
	 * in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);

		try
		{			
			context = getApplicationContext();
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setContentView(R.layout.activity_child_detail_page);	
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "[CreateNewSubUserParentActivity]: Exception occured inside onCreate");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
	}
	
	/**
	 * Marks the female image as selected and the male image as plain. validateEnteredText later
	 * overwrites gender with the gender spinner's selection.
	 */
	public void onSelectGenderFemale(View v)
	{
		try
		{
			gender = "Female";
			maleButton.setBackgroundResource(R.drawable.male);
			femaleButton.setBackgroundResource(R.drawable.female_selected);
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside onSelectGenderFemale");
		}	
	}
	
	/**
	 * Mirrors onSelectGenderFemale with the two images swapped.
	 */
	public void onSelectGenderMale(View v)
	{
		try
		{
			gender = "Male";
			femaleButton.setBackgroundResource(R.drawable.female);
			maleButton.setBackgroundResource(R.drawable.male_selected);
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside onSelectGenderMale");
		}
	}
	
	/**
	 * Tracks the screen and rebinds the views on every start, including a return from the help
	 * page.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.profile_create_screen));
		initializeViews();		
	}
	
	/**
	 * Opens the birth year dropdown when another view is clicked.
	 */
	public void openDOBSpinner(View v)
	{
		dobSpinner.performClick();
	}
	
	/**
	 * Opens the gender dropdown when another view is clicked.
	 */
	public void openGenderSpinner(View v)
	{
		genderSpinner.performClick();
	}
	
	/**
	 * Goes to Edit_Device_Main_Page with a launchingActivity marker and closes this screen so that
	 * it is not left on the back stack.
	 */
	public void pressBackButton(View v)
	{
		try
		{
			DebugLog.log("CreateNewSubUserParentActivity inside pressBackButton  :");
			Intent  intent = new Intent(this, Edit_Device_Main_Page.class);
			intent.putExtra("launchingActivity", "SubUserSelectingActivity");
			startActivity(intent);
			finish();
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside pressBackButton");
		}
	}

	/**
	 * Runs on the worker thread started by createSubUser, with the field values captured by the
	 * last validation.
	 */
	private void completeRegistration()
	{
		try
		{		
			JSONObject createSubUserJsonObject = AppHistoryReporter.buildCreateSubUserRequest(
					context, AppConfig.licenseKey, subUserName, email,
					birthYear, gender, parentEmail, "" + childFlag);
			
			ErrorReporter.getInstance(context).report("createSubUserJsonObject" + createSubUserJsonObject.toString(0));
			
			JSONObject result = registerOnServer(context, createSubUserJsonObject);
			// Stored before parseServerResponse posts its message, so the handler reads this reply
			// and not an earlier one.
			serverResponse = result;
			parseServerResponse(result);	
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside completeRegisteration");
			progressDialog.dismiss();
		}		
	}
	
	/**
	 * Returns true when the input is rejected and a dialog has been shown, and false when the
	 * request may go out. The checks run in this order: empty name, gender position 0, birth year
	 * position 0, name rules from AppConfig.isValidUserName, empty or short year text, and a year
	 * later than AppConfig.getLatestBirthYear. An exception while reading the form returns false.
	 */
	public boolean validateEnteredText()
	{
		int selectMessageId;
		try
		{	
			subUserName = userNameField.getText().toString();	
			// Reads the text of the selected items, so each spinner must hold an adapter before
			// this runs.
			birthYear = dobSpinner.getSelectedItem().toString();
			gender = genderSpinner.getSelectedItem().toString();
			
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.profile_screen_child_name));
		    DebugLog.log("[CreateNewSubUserParentActivity] inside grabEnteredText() subUserName " + subUserName);
		    DebugLog.log("[CreateNewSubUserParentActivity] inside grabEnteredText() subUserBirthYear " + birthYear);
		    DebugLog.log("[CreateNewSubUserParentActivity] inside grabEnteredText() ");
		   
		    // Trimmed first, so a name of only spaces, such as "   ", has length 0 and is
		    // rejected.
		    if(subUserName.trim().length() == 0)
		    {
		    	AppConfig.highlightField(context, userNameField);
		    	userNameField.requestFocus();
		    	showMessageDialog(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title), 
		    			getResources().getString(R.string.create_new_sub_user_username_field_empty_message_body));
		    	return true;
		    }
		    else if(genderSpinner.getSelectedItemPosition() < 1)
		    {
		    	selectMessageId = R.string.create_new_sub_user_username_field_select_gender;
		    }
		    else if(dobSpinner.getSelectedItemPosition() < 1)
		    {
		    	selectMessageId = R.string.create_new_sub_user_username_field_select_dob;
		    }
		    else if(false == AppConfig.isValidUserName(context, subUserName.trim()))
		    {
		    	showMessageDialog(getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_minimum_length_title), 
		    			getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body));
		    	return true;
		    }
		    else if(birthYear.trim().length() == 0)
		    {
		    	showMessageDialog(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), 
		    			getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
		    	return true;
		    }
		    else if(birthYear.trim().length() < 4)
		    {
		    	showMessageDialog(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), 
		    			getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
		    	return true;
		    }
		    else if(Integer.parseInt(birthYear.trim()) > AppConfig
					.getLatestBirthYear(context, Integer.parseInt(birthYear.trim())))
		    {
				// Show error message, as selected birth year lies in the future.
				showMessageDialog(
						getResources().getString(
								R.string.create_new_sub_user_birth_field_empty_message_title),
						getResources().getString(
								R.string.create_new_sub_user_birth_field_future_message_body));
				return true;
		    }
		    else if(genderSpinner.getSelectedItemPosition() < 1)
		    {
		    	selectMessageId = R.string.create_new_sub_user_username_field_select_gender;
		    }
		    else if(dobSpinner.getSelectedItemPosition() >= 1)
		    {
		    	return false;
		    }
		    else
		    {
		    	selectMessageId = R.string.create_new_sub_user_username_field_select_dob;
		    }
		}
		catch(Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside grabEnteredText");
			return false;
		}
		
		// Ask for the missing gender or birth year selection
		try
		{
			showMessageDialog(getResources().getString(R.string.app_name), 
					getResources().getString(selectMessageId));
			return true;
		}
		catch(Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[CreateNewSubUserParentActivity]: Exception occured inside grabEnteredText");
			return true;
		}
	}
	
	/**
	 * Shows a one-button dialog whose button opens Home_Page, tagged with this class's name as
	 * launchingActivity, and then closes this screen.
	 */
	public void showMessageAndGoHome(String alertTitleText, String alertMessageText)
	{
		new AlertDialog.Builder(CreateNewSubUserParentActivity.this)
		        .setTitle(alertTitleText)
		        .setMessage(alertMessageText)
		        .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
		            	/*
		            	 * Redirect user to Home screen
		            	 */
		            	Intent  intent = new Intent(CreateNewSubUserParentActivity.this, Home_Page.class);
		            	intent.putExtra("launchingActivity", "CreateNewSubUserParentActivity");
		        		startActivity(intent);
		        		finish();		            	
		            }
		        })
		        .show();
	}
	
	/**
	 * Posts the request to the configured server URL plus the sub-user create path. It tries up to
	 * AppConfig.serverRetryCount times and stops at the first non-null reply. With a count of 3,
	 * replies of null, null, then a JSON object take three calls, and a count of 0 or less makes
	 * no call and returns null.
	 */
	private JSONObject registerOnServer(Context context, JSONObject request)
	{
		try
		{
			DebugLog.log("CreateNewSubUserParentActivity inside registerOnServer");
			String registerOnServerUrl = "", subUserUrl = "";
			
			subUserUrl = "/secure/subuser/create";		
			registerOnServerUrl = AppConfig.getServerUrl(context) + subUserUrl;				
			
			JSONObject json = null;
			int attemptCount = 0;

			while ((json == null)
					&& (attemptCount < AppConfig.serverRetryCount))
			{
				json = ServerClient.postJson(context, registerOnServerUrl, request);
				attemptCount++;

				if (null != json)
				{
					break;
				}
			}		
			return json;			
		}
		catch (Exception e)
		{
			AnalyticsTracker.trackEvent(MyApplication.getAppContext(), "Exception "
					+ e.toString());
			ErrorReporter.getInstance(context).report(e.toString()
					+ "\r\n"
					+ "[CreateNewSubUserParentActivity]: Exception occured inside registerOnServer");
			// A null result here is handled by parseServerResponse in the same way as a null
			// reply.
			return null;
		}
	}
	
	/**
	 * Turns the reply into exactly one message for responseHandler, so each request ends in one
	 * handler run that closes the progress dialog.
	 */
	private JSONObject parseServerResponse(JSONObject serverResponse)
	{
		try
		{
			if (null != serverResponse)
			{
				// The "code" value is posted as msg.what, so it must parse as an int. A
				// non-numeric code ends in the catch below, which posts 0 (a failure).
				String code = serverResponse.get("code").toString();
				AnalyticsTracker.trackEvent(context,
						"Profile Screen Server Response :"
								+ code);

				// A reply with code "200" posts what equal to 200, and
				// ResponseHandler.isSuccessCode then decides whether that counts as success.
				responseHandler.sendEmptyMessage(Integer.parseInt(code));
			}
			else
			{
				AnalyticsTracker.trackEvent(context,
						"Profile Screen Server Response : null");
				ErrorReporter.getInstance(getApplicationContext())
						.report("[CreateNewSubUserParentActivity]:returned json is null");
				// With no reply, 200 is still posted so the handler runs for this request and
				// shows the error.
				responseHandler.sendEmptyMessage(200);
			}
			return serverResponse;
		}
		catch (Exception e)
		{
			AnalyticsTracker.trackEvent(MyApplication.getAppContext(), "Exception "
					+ e.toString());
			ErrorReporter
					.getInstance(context)
					.report(e.toString()
							+ "\r\n"
							+ "[CreateNewSubUserParentActivity]: Exception occured inside parseResultReceivedFromServer");
			// Also reached when the reply has no "code" key, because get throws a JSONException
			// for a missing key.
			responseHandler.sendEmptyMessage(0);
		}
		return null;
	}
	
	/**
	 * Shows an information dialog whose only button just closes it.
	 */
	public void showMessageDialog(String alertTitleText, String alertMessageText)
	{
		new AlertDialog.Builder(CreateNewSubUserParentActivity.this)
		        .setTitle(alertTitleText)
		        .setMessage(alertMessageText)
		        .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
		            }
		        })
		        .show();
	}
}
