/*
 * Collects a name for a new device, checks on the server whether that name is available for the
 * selected licence, and on success opens sub-user selection for a new device. createDeviceMapping
 * validates the field on the UI thread, stores the trimmed name in RegistrationState.deviceLabel
 * and starts a worker thread that runs checkDeviceAvailability. That method calls checkFromServer,
 * which retries, and then parseAvailabilityResponse, which posts failure codes to responseHandler
 * so that alerts appear on the UI thread. The progressDialog field is shown by createDeviceMapping
 * and dismissed by whichever path ends the request. Back navigation rebuilds
 * RegistrationState.licenseLabels and goes to licence selection when there are several licences,
 * or otherwise to the screen named by the static previousScreen.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DeviceRegisterActivity extends Activity {

	Context context = null;
	EditText deviceNameField;
	/**
	 * Last reply from the availability check, written on the worker thread. responseHandler reads
	 * it to tell code 200 with no reply apart from a real server result.
	 */
	JSONObject availabilityResponse = null;
	/**
	 * Text of the name field as typed, set by grabEnteredDeviceLabel. checkFromServer encodes this
	 * value into the request URL.
	 */
	String deviceLabel = ""; 
	
	/**
	 * Set by the screen that opens this one. navigateToBackScreen picks its target from the
	 * runtime type, and a null or unmatched value goes to sign-in.
	 */
	public static Object previousScreen = null;
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {

			setContentView(R.layout.device_register_user_new);
			context = this.getApplicationContext();

			initializeViews();
			
			isListOfDevicesNull();
		}

		catch (Exception e) {
			ErrorReporter.getInstance(this.context).log(
					e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside onCreate");
		}

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The screen name is read from a string resource, unlike the literal used by
		// DeviceAlreadyRegisterActivity.
		AnalyticsTracker.trackScreen(this, getResources().getString(R.string.register_device_screen)); 
	}
	
	@Override
	protected void onDestroy()
	{
		// A request still running must not leave its dialog on the destroyed window.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity. With an empty licence list, nothing further
		// is started.
		super.onBackPressed();

		try
		{
			DebugLog.log("[DeviceRegisterActivity] Inside onBackPressed:");
			if (RegistrationState.licenseList.length() != 0) {
				// Licence labels are rebuilt from licenseList each time, so the decision uses the
				// current list. For example, two licences lead to LicenseSelectingActivity, while
				// one licence leads to previousScreen.
				RegistrationState.licenseLabels = new String[RegistrationState.licenseList.length()];

				for (int id = 0; id < RegistrationState.licenseList.length(); id++) {
					JSONObject dObj = RegistrationState.licenseList.getJSONObject(id);
					RegistrationState.licenseLabels[id] = dObj.getString("licenseLabel");

				}

				// With a single licence there is nothing to choose, so Back skips the licence
				// picker.
				if (RegistrationState.licenseLabels.length == 1) {

					navigateToBackScreen();

					finish();
				} else {

					startActivity(AppConfig.createIntent(context, LicenseSelectingActivity.class));
					finish();
				}
			}
		}

		catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString()
							+ "\r\n[DeviceRegisterActivity]: Exception occured inside onBackPressed");
						// A failure while reading licence labels still closes the screen.
						finish();
		}
	}

	/***
	 * this method called when Back button pressed on the layout
	 */
	public void pressBackButton(View backBtn) 
	{
		try 
		{
			
			DebugLog.log("[DeviceRegisterActivity] BackButton is pressed:");
			// Follows the same rule as onBackPressed, except that with an empty licence list this
			// button leaves the screen open.
			if (RegistrationState.licenseList.length() != 0) 
			{
				RegistrationState.licenseLabels = new String[RegistrationState.licenseList.length()];

				for (int id = 0; id < RegistrationState.licenseList.length(); id++) 
				{
					JSONObject dObj = RegistrationState.licenseList.getJSONObject(id);
					RegistrationState.licenseLabels[id] = dObj.getString("licenseLabel");

				}

				if (RegistrationState.licenseLabels.length == 1) {

					navigateToBackScreen();
					finish();
				} 
				else
				{
					startActivity(AppConfig.createIntent(context, LicenseSelectingActivity.class));
					finish();
				}
			}

		}

		catch (Exception e)
		{
			ErrorReporter
					.getInstance(this.context)
					.log(e.toString()
						+ "\r\n[DeviceRegisterActivity]: Exception occured inside pressBackButton");
					finish();
		}
	}

	private void initializeViews() 
	{
			
		try {
			deviceNameField = (EditText) findViewById(R.id.device_register_name_textfield);
			
			// Prefills the field with the trimmed device name held in PreferenceStore.
			deviceNameField.setText(PreferenceStore.getDeviceName(this.context).trim());
	
			
			String hint = context
					.getResources()
					.getString(
							R.string.device_register_name_textfield_hint);
			
			// Html.fromHtml renders the hint inside a small tag, so it appears in reduced text
			// size.
			deviceNameField.setHint(Html.fromHtml("<small>"
					+ hint + "</font><small>"));


			deviceNameField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{        
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{   
					boolean handled = false;
	                // Only the Done action submits the field. Returning false for any other action
	                // leaves it to default handling.
	                if (actionId == EditorInfo.IME_ACTION_DONE) 
	                {
	                	createDeviceMapping(deviceNameField);
	
	                	handled = true;
	                }
	                return handled;        
	            }    
			}); 
	
			} 
			catch (Exception e) {
				ErrorReporter.getInstance(this.context).log(
						e.toString()
								+ "[DeviceRegisterActivity]: Exception occured inside initializeReferenceOfViews");
			}

	}
	
	/**
	 * Returns true when the selected licence has no "devices" entry, has a JSON null there, has an
	 * empty array, or cannot be read. It returns false only for a non-empty array.
	 */
	private boolean isListOfDevicesNull()
	{
		boolean result = false;
		try
		{
			JSONObject resultObject = (JSONObject) RegistrationState.licenseList
			.get(RegistrationState.selectedLicenseIndex);
		
			// isNull catches both a missing key and JSON null before getJSONArray, which would
			// throw for either one.
			if (resultObject.isNull("devices"))
			{
				result = true;
			}
			else
			{
				JSONArray deviceList = resultObject.getJSONArray("devices");
				if ( deviceList.length() == 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}
				
			}
				
			DebugLog.log(" [DeviceRegisterActivity] isListOfDevicesNull : "+result);
			
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside isListOfDevicesNull");

			// A read failure counts as "no devices".
			result = true;
			
		}
		
		return result;
	}

	
	
	public void createDeviceMapping(View next)
	{
		
		try
		{
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.event_register_device_next));
			if(NetworkUtils.isConnected(this))
			{
				// Back cannot cancel this dialog (cancelable is false). Each validation failure
				// below dismisses it, and so does the end of the worker thread.
				progressDialog = ProgressDialog
						.show(this,
								this.getResources().getString(R.string.device_register_progress_bar_title),	
								this.getResources().getString(R.string.device_register_progress_bar_body), true, false);
			
				// If reading the field fails, the dialog is dismissed inside that method and
				// deviceLabel keeps its earlier value.
				grabEnteredDeviceLabel();
				
				// Three checks run in order, each hiding the keyboard, dismissing the dialog,
				// alerting and refocusing the field: empty after trimming, shorter than
				// AppConfig.minDeviceLabelLength, then rejected by AppConfig.isValidDeviceLabel.
				// For example, " ab " trims to "ab" with length 2, which fails the second check
				// whenever the minimum exceeds 2.
				if(deviceLabel.trim().length() == 0)
				{
					AppConfig.hideKeyboard(context, deviceNameField);
					progressDialog.dismiss();
					showAlert(
							this.getResources().getString(
									R.string.device_register_invalid_device_name_alert_title),
							this.getResources().getString(
									R.string.device_register_invalid_device_name_alert_body));
					deviceNameField.requestFocus();
					return;
				}
				else if(deviceLabel.trim().length() < AppConfig.minDeviceLabelLength)
				{
					
					AppConfig.hideKeyboard(context, deviceNameField);
					progressDialog.dismiss();
					showAlert(
							this.getResources().getString(
									R.string.device_register_invalid_device_name_alert_title),
									this.getResources().getString(R.string.device_register_invalid_device_name_error_message_for_minimum_length,AppConfig.minDeviceLabelLength));
						
					deviceNameField.requestFocus();
					return;
					
				}
				
				else if(!AppConfig.isValidDeviceLabel(context, deviceLabel.trim()))
				{
					AppConfig.hideKeyboard(context, deviceNameField);
					progressDialog.dismiss();
					showAlert(
							this.getResources().getString(
									R.string.device_register_invalid_device_name_alert_title),
									this.getResources().getString(
											R.string.device_register_invalid_device_name_characters_alert_body));

					deviceNameField.requestFocus();
					return;
				}
						
				// Stored before the request so that later screens see the trimmed name.
				RegistrationState.deviceLabel = deviceLabel.trim();
				
				// The network call runs off the UI thread. Results that need the UI go through
				// responseHandler, whose Handler was created on the UI thread.
				new Thread() {
					@Override
					public void run()
					{
						// call deviceLabel check WebService							
						try
						{
						// checkDeviceAvailability catches and logs its own failures, so anything
						// that escapes it is dropped here.
						checkDeviceAvailability();
						}
						catch (Exception e)
						{
							
						}

						// Runs after the check whatever its outcome, so the dialog does not stay
						// up after a false result that was only logged.
						progressDialog.dismiss();
						
					}
				}.start();
				
		}
		else
		{
			// Offline: the alert is shown and no progress dialog was opened.
			showAlert(getResources().getString(R.string.device_register_activity_alert_box_title),
					this.getResources().getString(R.string.connection_error_message));
		}

		} catch (Exception e) {

			ErrorReporter
					.getInstance(this.context)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside createDeviceMapping");
						
			progressDialog.dismiss();
		}

	}
	
	private void grabEnteredDeviceLabel()
	{
		try
		{
			// Takes the text as typed; each later use trims it where needed.
			deviceLabel = deviceNameField.getText().toString();
		} 
		catch (Exception e)
		{
			progressDialog.dismiss();			
			ErrorReporter.getInstance(this.context).log(
					e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside grabEnteredDeviceLabel");

		}	
	}
	
	private void navigateToBackScreen()
	{
		try
		{
			// The first matching type wins. Unlike DeviceAlreadyRegisterActivity, the fallback
			// here is sign-in rather than the settings screen.
			if (previousScreen instanceof SignUPINActivity)
			{
				Intent intent = AppConfig.createIntent(context, SignUPINActivity.class);
				intent.putExtra("launchActivity", "signin");
				startActivity(intent);
						
			} else if (previousScreen instanceof DeviceAlreadyRegisterActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(), DeviceAlreadyRegisterActivity.class));
			}
			else if (previousScreen instanceof SettingOptionsActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(), SettingOptionsActivity.class));
			}
			else if (previousScreen instanceof SettingTimeManagingActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(), SettingTimeManagingActivity.class));
			}
			else if (previousScreen instanceof ViewChildActivityDetailsActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(), ViewChildActivityDetailsActivity.class));
			}
			else if (previousScreen instanceof SetDeviceRulesActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(), SetDeviceRulesActivity.class));
			}
			
			else
			{
				Intent intent = AppConfig.createIntent(context, SignUPINActivity.class);
				intent.putExtra("launchActivity", "signin");
				startActivity(intent);
			
			}
			
		} catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(e.toString()
					+ "\r\n[DeviceRegisterActivity]: Exception occured inside navigateToBackScreen");
			
		}
	}
	
	public void goToAlreadyRegisteredDeviceScreen(View v)
	{
		
		try
		{
			if(NetworkUtils.isConnected(this))
			{
				JSONObject resultObject = (JSONObject) RegistrationState.licenseList
				.get(RegistrationState.selectedLicenseIndex);
				// getJSONArray throws for a missing or JSON-null "devices" entry. The catch logs
				// that case and the screen stays put.
				JSONArray deviceList = resultObject.getJSONArray("devices");
				
			
				// The list opens only when the licence has at least one device. isNull(0) is also
				// true for an empty array, so in that case the click does nothing.
				if (!deviceList.isNull(0))
				{
					// Saves the typed name under "phone_model" before leaving this screen.
					PreferenceStore.putString(
							this.context, "phone_model", deviceNameField.getText().toString().trim());
				
					// Lets the list screen route its Back action to this screen.
					DeviceAlreadyRegisterActivity.previousScreen = this;
					Intent intent = new Intent(this, DeviceAlreadyRegisterActivity.class);
					startActivity(intent);
					
					finish();
				}
			}
			else
			{
				showAlert(getResources().getString(R.string.connection_error_message_title),
						this.getResources().getString(R.string.connection_error_message));
			}
			
		} 
		catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(e.toString()
					+ "[DeviceRegisterActivity]: Exception occured inside goToAlreadyRegisteredDeviceScreen");
		}
	}
	
	
	/**
	 * This methods check device label availability
	 */
	private void checkDeviceAvailability()
	{
		try
		{
			DebugLog.log("Inside checkDeviceAvalibilty");
			// checkFromServer returns null when every attempt fails or an exception occurs.
			availabilityResponse = checkFromServer(); // call Device Available WebService
			
			if (availabilityResponse != null)
			{
				// A true result opens sub-user selection. A false result has either been posted to
				// responseHandler already or only logged.
				if(parseAvailabilityResponse(availabilityResponse))
				{
					progressDialog.dismiss();
					/***
					 * open the sub-user selection screen for the new device
					 */
					
					SubUserSelectingActivity.isExistingDevice = false;
					
					// Sub-user selection starts at the first entry and is told that this screen
					// launched it.
					RegistrationState.selectedSubUserIndex = 0;
					
					Intent intent = AppConfig.createIntent(context, SubUserSelectingActivity.class);
					intent.putExtra("launchingActivity", "DeviceRegisterActivity");
					startActivity(intent);
	
					finish();
				}
			}
			else
			{
				// No response after all retries. The code 200 is passed through responseHandler,
				// which shows the general error alert for it.
				responseHandler.sendEmptyMessage(200);	
			} 

		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside checkDeviceAvalibilty");
							progressDialog.dismiss();
		}
	}
	
	/**
	 * Asks the server whether the entered device label is available.
	 */
	private JSONObject checkFromServer()
	{
		JSONObject result = null;
		
		try {
			// The URL is built from the server base plus the query, with the label
			// percent-encoded. For example, "My Tab" is sent as "My%20Tab".
			String url = AppConfig.getServerUrl(this.getApplicationContext()) + "/secure/device/available?&licenseKey="
								+ RegistrationState.selectedLicenseKey + "&deviceLabel="+ Uri.encode(deviceLabel);

			// Tries up to AppConfig.serverRetryCount times and stops at the first non-null reply.
			// With a count of 3 and replies null, null, object, the third reply is returned. A
			// count of 0 or less returns null without any call.
			for (int iter = 0; iter < AppConfig.serverRetryCount; iter++) 
			{
				result = ServerClient.getJson(this.getApplicationContext(), url);
				if (result != null) 
				{
					return result;
				}
			}
		} catch (Exception e) 
		{
			ErrorReporter.getInstance(this.context).log(e.toString()+ "[DeviceRegisterActivity]: Exception occured inside checkfromServer");
			// An exception stops the retries at once.
			return null;
		}
			

		return result;
	}
	
	/**
	 * This method is called with the result of the device availability webservice
	 */
	private boolean parseAvailabilityResponse(JSONObject response)
	{
		boolean result = false;
		
		try
		{
			// Returns true only when "code" equals "100" (compared as a string, ignoring case) and
			// "available" is present and true; "available" false posts 108 (name in use) to
			// responseHandler. Any other code is parsed as an int and posted to
			// responseHandler. A non-numeric code throws, is logged and yields false. A missing
			// "code" or "available" is only logged and yields false.
			if(!response.isNull("code"))
			{
				// The raw code is recorded before it is interpreted.
				AnalyticsTracker.trackEvent(context, "Server Response :" + response.getString("code")); 
				if (response.getString("code").equalsIgnoreCase("100"))
				{
											
					if(!response.isNull("available"))
					{
						// org.json getBoolean also accepts the strings "true" and "false",
						// ignoring case.
						result = response.getBoolean("available");
						ErrorReporter.getInstance(this.context).log(
								"[DeviceRegisterActivity]:availability returned from server is : " + result);
						if (!result)
						{
							// A taken name is told as the server's "name already in use" code.
							responseHandler.sendEmptyMessage(108);
						}
								
					}
					else
					{
						ErrorReporter.getInstance(this.context).log(
								"[DeviceRegisterActivity]:available string Not exsist in JSONOBJECT : ");				
					
					}
				}
				else
				{
					// The message carries only the code, in its what field, for responseHandler to
					// look up.
					responseHandler
							.sendEmptyMessage(Integer
									.parseInt(response.getString("code")));
				}
			}
			else
			{
				AnalyticsTracker.trackEvent(context, "Server Response : code object not found"); 				
				ErrorReporter.getInstance(this.context).log(
						"[DeviceRegisterActivity]:code string Not exsist in JSONOBJECT : ");
			}
		}
		
		catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(e.toString() +
					"[DeviceRegisterActivity]: Exception occured inside parseResultReceivedFromServer");
		}	
		
		return result;
	
	}
	
	public void showAlert(String title, String msg)
	{
		// Informational alert whose only button simply closes it.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(
						this.getResources().getString(R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog,
									int sumthin)
							{

							}

						}).show();

	}
	
	
	/**
	 * Runs on the UI thread: dismisses the progress dialog and shows an
	 * alert when the server response code is not handled successfully.
	 */	
	private Handler responseHandler = new Handler() 
	{
		// This Handler is created while the activity is constructed, so handleMessage runs on the
		// UI thread. Both outcomes dismiss the dialog. Only a failed code, or 200 with no reply,
		// shows ResponseHandler.errorTitle and errorMessage as they stand after handleResponseCode.
		boolean success = false;
		public void handleMessage(Message msg)
		{
			try
			{
				DebugLog.log("code is :" + msg.what);
				// The handler keeps success as a field, and each message overwrites it.
				success = ResponseHandler.handleResponseCode(DeviceRegisterActivity.this, msg.what);

				// Code 200 with no reply (server unreachable) is no success: it gets the error alert.
				if (success == true && availabilityResponse != null) {
					progressDialog.dismiss();
				}
				else
				{
					progressDialog.dismiss();
					showAlert(ResponseHandler.errorTitle,ResponseHandler.errorMessage);
				}
			} catch (Exception e) {
				// A failure still clears the dialog, so the screen is not left blocked behind it.
				progressDialog.dismiss();
				ErrorReporter.getInstance(DeviceRegisterActivity.this.context).log(e.toString()
						+ "[DeviceRegisterActivity]: Exception occured inside handleMessage");
			}
		};
	};


	
}
