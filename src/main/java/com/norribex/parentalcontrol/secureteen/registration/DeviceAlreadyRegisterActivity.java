/*
 * Shows the devices of the currently selected licence as a list, lets the user pick one, and after
 * a confirmation hands that device on to sub-user selection as an existing device. The device
 * array comes from RegistrationState.licenseList at RegistrationState.selectedLicenseIndex.
 * loadDeviceList must run before initializeViews because the adapter is built from the static
 * deviceLabels that it fills. A row click writes the choice into
 * DeviceListAdapter.selectedPosition and RegistrationState, and createDeviceMapping then asks for
 * confirmation through showWarningDialog before SubUserSelectingActivity starts. Back navigation
 * picks its target from the static previousScreen, which the launching screen sets.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.adapter.DeviceListAdapter;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceAlreadyRegisterActivity extends Activity
{
	/**
	 * The launching screen sets this to itself before starting this one, and navigateToBackScreen
	 * tests its runtime type to decide where Back goes. A null or unmatched value goes to
	 * SettingsActivity.
	 */
	public static Object previousScreen = null;
	/**
	 * Static "devices" array of the selected licence. The row click listener also reads it,
	 * checking its first element to recognise the "No device" placeholder row.
	 */
	public static JSONArray deviceList;
	/**
	 * Holds one label per device in array order, or the single placeholder "No device" when the
	 * licence has no devices. The list adapter takes its rows from this array.
	 */
	static String[] deviceLabels;
	ArrayAdapter<String> deviceAdapter;
	private ListView deviceListView;
	
	
	/**
	 * Filled by loadDeviceDetails: index 0 holds the device label, 1 the "installedOn" value and 2
	 * the "users" value. Each is "" when the source value is absent or JSON null.
	 */
	String[] deviceDetails = new String[3];
	Context context = null;
	/**
	 * Label of the chosen device. It stays "" for a licence without devices, which makes
	 * createDeviceMapping stop before the warning.
	 */
	String selectedDeviceLabel = "";
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.device_already_register_user);
			context = this.getApplicationContext();
			
			// Must come before initializeViews, since the adapter takes deviceLabels as it stands
			// at that moment.
			loadDeviceList();
			
			initializeViews();
			
			// Details start with the first device, matching row 0, which initializeViews checks.
			loadDeviceDetails(0);
			
		} catch (Exception e)
		{
			// Any failure during setup is logged, and the screen stays open with whatever was
			// built up to that point.
			ErrorReporter.getInstance(this.context).log(
					e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside onCreate");
		}
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
		AnalyticsTracker.trackScreen(this, "Already Register Device Screen");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The default handling finishes this activity; the explicit screen launch below then
		// decides where the user lands.
		super.onBackPressed();
		
		try
		{
			DebugLog.log("inside onBackPressed  :");
			navigateToBackScreen();
			finish();
			
		} catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString()+ "[DeviceAlreadyRegisterActivity]: Exception occured inside onBackPressed");
						
		}
	}
	
	private void initializeViews()
	{
		try
		{
			deviceListView = (ListView) findViewById(R.id.device_already_register_list_view);
			deviceAdapter = new DeviceListAdapter(this, R.layout.device_info_list_item, deviceLabels);
			deviceListView.setAdapter(deviceAdapter);
			// Row 0 is checked at first, but the adapter's own highlight comes from
			// selectedPosition, which is set just below.
			deviceListView.setItemChecked(0, true);
			
			
			// remove list divider so each row appears separate
			deviceListView.setDivider(null);
			// set the list background Because we want drawable instead of a
			// plain color
			deviceListView.setBackgroundResource(R.drawable.rounded_corners_selected);
			// make the list transparent so the color behind it shows
			deviceListView.setCacheColorHint(0);
			deviceListView.setSelector(R.drawable.list_selector);

			
			// set selected state for the saved device
			DeviceListAdapter.selectedPosition = RegistrationState.selectedDeviceIndex;

			deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parentView, View view, int position, long row)
				{
					// The "No device" row of a licence without devices selects no device.
					selectedDeviceLabel = deviceList.isNull(0) ? "" : deviceLabels[position];
					try
					{
						// Keeps the adapter highlight, the shared registration state and this
						// screen's label in step. notifyDataSetChanged redraws the rows so that
						// the old highlight disappears.
						DeviceListAdapter.selectedPosition = position;
						RegistrationState.deviceLabel = selectedDeviceLabel;
						RegistrationState.selectedDeviceIndex = position;
						deviceAdapter.notifyDataSetChanged();
						
						// The row position equals the index into the devices array, because
						// deviceLabels was built in array order.
						loadDeviceDetails(position);

					} catch (Exception e)
					{
						ErrorReporter.getInstance(context).log(e.toString()
								+ "[DeviceAlreadyRegisterActivity]: Exception occured inside onItemClick");
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			ErrorReporter.getInstance(context).log(
					e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside intializeViews");
		}
	}
	
	private void navigateToBackScreen()
	{
		try
		{
			// The first matching type wins. Only the sign-in target gets the "launchActivity"
			// extra.
			if (previousScreen instanceof SignUPINActivity)
			{
				Intent intent = AppConfig.createIntent(context, SignUPINActivity.class);
				intent.putExtra("launchActivity", "signin");
				startActivity(intent);
						
			} else if (previousScreen instanceof DeviceRegisterActivity)
			{
				startActivity(AppConfig.createIntent(getApplicationContext(), DeviceRegisterActivity.class));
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
				startActivity(AppConfig.createIntent(getApplicationContext(), SettingsActivity.class));
			}
			
		} catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(e.toString()
					+ "\r\n[DeviceAlreadyRegisterActivity]: Exception occured inside navigateToBackScreen");
			
		}
	}
	
	/***
	 * this method called when Back button pressed on the layout
	 */
	public void pressBackButton(View backBtn)
	{
		try
		{
			// The previous screen is started first and this one finished afterwards, so this
			// screen is removed once the next one has been launched.
			navigateToBackScreen();
			DebugLog.log("[DeviceAlreadyRegisterActivity] BackButton is pressed:");
			finish();

		} catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString()+ "[DeviceAlreadyRegisterActivity]: Exception occured inside pressBackButton");
						
		}
	}
	
	
	private void loadDeviceList()
	{

		try
		{
			// selectedLicenseIndex must lie within licenseList. Otherwise the catch below logs the
			// error and deviceLabels keeps whatever it held before.
			JSONObject jsonResultObject = (JSONObject) RegistrationState.licenseList
					.get(RegistrationState.selectedLicenseIndex);
			deviceList = jsonResultObject.getJSONArray("devices");
			DebugLog.log(" licenseDevicesList" + deviceList.length());
			
			
			// isNull(0) is true both for an empty array and for a null first element, so either
			// case gets the placeholder row.
			if (!deviceList.isNull(0))
			{
				deviceLabels = new String[deviceList.length()];
				

				
				for (int id = 0; id < deviceList.length(); id++)
				{
					JSONObject dObj = deviceList.getJSONObject(id);
					deviceLabels[id] = dObj.getString("deviceLabel");
				}
				
				// Preselects the remembered device. For example, with labels ["Tab","Phone"] and
				// selectedDeviceIndex 1, the label becomes "Phone". An index past the end throws
				// and is logged by the catch.
				selectedDeviceLabel = deviceLabels[RegistrationState.selectedDeviceIndex];
			}
			else
			{
				
				deviceLabels = new String[1];
				// The placeholder is shown as one row. A click on it still leaves
				// selectedDeviceLabel as "", through the deviceList check in the click listener.
				deviceLabels[0] = "No device";
				
			
			}
			
			

		} catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString()+ "[DeviceAlreadyRegisterActivity]: Exception occured inside get list of devices");
	
		}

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

	public void showWarningDialog(String title, String msg)
	{
		
		// Confirmation step: only the positive button moves on, while the negative one just closes
		// the dialog.
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(
						this.getResources().getString(R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog,
									int sumthin)
							{
								// Marks the flow as reusing an existing device. It then stores the
								// trimmed label and resets the sub-user choice to the first entry
								// before SubUserSelectingActivity opens.
								SubUserSelectingActivity.isExistingDevice = true;
								RegistrationState.deviceLabel = selectedDeviceLabel.trim();

								
								RegistrationState.selectedSubUserIndex = 0;
								
								Intent intent = AppConfig.createIntent(context, SubUserSelectingActivity.class);
								// Names this screen as the launcher for SubUserSelectingActivity.
								intent.putExtra("launchingActivity", "DeviceAlreadyRegisterActivity");
								startActivity(intent);
								
								finish();
							}

						}).setNegativeButton(
								this.getResources().getString(
										R.string.registration_screen_alert_box_cancel_btn),
										new DialogInterface.OnClickListener() 
								{
									// do nothing when the button is clicked
									public void onClick(DialogInterface arg0, int arg1)
									{
										
									}
								});
		myAlertDialog.show();
		

	};

	
	
	private void loadDeviceDetails(int deviceId)
	{

		try
		{
			
			// Reads the devices array afresh from the shared licence list rather than from the
			// static deviceList.
			JSONObject jsonResultObject = (JSONObject) RegistrationState.licenseList
					.get(RegistrationState.selectedLicenseIndex);
			JSONArray deviceListDetails = jsonResultObject.getJSONArray("devices");
			
			if ( deviceListDetails  == null)
			{
				deviceDetails[0] = "";
				deviceDetails[1] = "";
				deviceDetails[2] = "";
				return;
			}
			
			DebugLog.log("inside getlicenseDevicesDetails :" + deviceListDetails.length());

			// get selected device detail and save it in Strings
			JSONObject dObj = deviceListDetails.getJSONObject(deviceId);

			// Device Label
			deviceDetails[0] = dObj.get("deviceLabel").toString();
			
			// Installed on
			if(!dObj.isNull("installedOn"))
			{
				// isNull above is true for both a missing key and JSON null, and either one is
				// stored as "".
				deviceDetails[1] = dObj.get("installedOn").toString();
			}
			else
				deviceDetails[1] = "";
			
			// #Users
			if(!dObj.isNull("users"))
			{
				// The value is stored through toString, so a number such as 3 becomes "3".
				deviceDetails[2] = dObj.get("users").toString();
			}
			else
				deviceDetails[2] = "";
			
			
			
			DebugLog.log("deviceLabel :" + deviceDetails[0]);
			DebugLog.log("installed on :" + deviceDetails[1]);
			DebugLog.log("users :" + deviceDetails[2]);		
			

	} catch (Exception e)
	{
		ErrorReporter.getInstance(this.context).log(
				e.toString()+ "[DeviceAlreadyRegisterActivity]: Exception occured inside getLicenseDevice Detail");

	}
	}

	
	public void goToCreateNewDevice(View v)
	{
		try
		{
			// The event is recorded before the network check, so it counts even when the device is
			// offline.
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.event_register_device_addnewdevice));
			if(NetworkUtils.isConnected(this))
			{
				// Lets DeviceRegisterActivity route its Back action to this screen.
				DeviceRegisterActivity.previousScreen = this;
				Intent intent = new Intent(this, DeviceRegisterActivity.class);
				startActivity(intent);
				
				finish();
			} 
			else
			{
				showAlert(getResources().getString(R.string.connection_error_message_title),
						this.getResources().getString(R.string.connection_error_message));
			}

		} catch (Exception e)
		{
			ErrorReporter.getInstance(this.context).log(
					e.toString() + "\r\n[DeviceAlreadyRegisterActivity]: Exception occured inside goToCreateNewSubUser");
		}
	}
	
	
	public void createDeviceMapping(View next)
	{
		
		try
		{
			AnalyticsTracker.trackEvent(context, getResources().getString(R.string.event_register_device_next));
			if(NetworkUtils.isConnected(this))
			{
				// Shows an indeterminate progress dialog that Back cannot cancel (the final
				// false). Every branch below dismisses it.
				progressDialog = ProgressDialog
						.show(this,
								this.getResources().getString(R.string.device_mapping_progress_bar_title),	
								this.getResources().getString(R.string.registration_screen_progress_bar_body), true, false);
			
				emptyHook();
				
				// An empty label, as with the placeholder row, ends the flow here without showing
				// the warning.
				if(selectedDeviceLabel.trim().length() == 0)
				{
					progressDialog.dismiss();
					return;
				}
				

				progressDialog.dismiss();
				
				// Nothing is sent to the server at this point. The next step happens only through
				// the warning dialog's positive button.
				showWarningDialog("Warning","Your previous installation on this device will be deactivated. Are you sure you want to continue?");
				
		}
		else
		{
			showAlert(getResources().getString(R.string.connection_error_message_title),
					this.getResources().getString(R.string.connection_error_message));
		}

		} catch (Exception e)
		{

			ErrorReporter.getInstance(this.context).log(
					e.toString()
							+ "[DeviceAlreadyRegisterActivity]: Exception occured inside createDeviceMapping");
		
			progressDialog.dismiss();
		}

	}

	
	
	private void emptyHook()
	{

	}
	

}
