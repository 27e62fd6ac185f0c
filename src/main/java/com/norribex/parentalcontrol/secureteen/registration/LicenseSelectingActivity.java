/*
 * Fills a list from RegistrationState.licenseLabels, marks the entry at the stored index through
 * the adapter's static coloredPosition, and on each tap updates that index, the highlight and the
 * details through loadLicenseDetails. onCreate also calls loadLicenseDetails for the stored index,
 * so the key matches the marked entry before any tap. The continue button moves to
 * DeviceRegisterActivity only while a network connection is present and otherwise shows an alert.
 * Both the back key and the back button return to SignUPINActivity in sign-in mode.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.norribex.parentalcontrol.secureteen.adapter.LicenseListAdapter;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONObject;

/**
 * Lets an account with several licenses choose one. The choice is kept in
 * RegistrationState.selectedLicenseIndex and selectedLicenseKey before registration continues.
 */
public class LicenseSelectingActivity extends Activity {
	private ListView						licenseListView;
	ArrayAdapter<String>					licenseAdapter;
	/**
	 * Slots 0, 1 and 2 hold the label, expiration date and remaining device count of the last
	 * loaded entry; in this class they are only logged.
	 */
	String[]								licenseDetails		= new String[3];
	// --------------------------------Variables---------------------------------

	// ----------------------------------Views-----------------------------------

	// --------------------------------Instances---------------------------------
	Context	context	= null;

	// --------------------------------Activity

	// overridden methods--------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		try
		{
			this.setContentView(R.layout.select_multiple_license);
			context = this.getApplicationContext();
			initViews();
			loadLicenseDetails(RegistrationState.selectedLicenseIndex);

		}
		catch (Exception ex)
		{
			ErrorReporter.getInstance(context).report(ex.toString() + "\r\n[LicenseSelectingActivity]: Exception occured inside onCreate");
		}
	}

	// --------------------------------Activity overridden
	// methods--------------------------------

	// --------------------------------instances
	// initialization-------------------------------

	/**
	 * on press back button
	 * 
	 * @param view
	 */
	public void pressBackButton(View view)
	{
		try
		{
			DebugLog.log("LicenseSelectingActivity inside pressBackButton  :");
			// Builds the same intent as onBackPressed: SignUPINActivity in sign-in mode, then this
			// screen finishes.
			Intent in = AppConfig.createIntent(context, SignUPINActivity.class);
			in.putExtra("launchActivity", "signin");
			startActivity(in);
			finish();
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[LicenseSelectingActivity]: Exception occured inside pressBackButton");
		}
	}

	/**
	 * initialize all instances
	 */
	private void initViews()
	{
		try
		{
			licenseListView = (ListView) findViewById(R.id.license_list_view);
			// The adapter takes its rows from licenseLabels while loadLicenseDetails reads
			// licenseList at the same position, so both must list the licenses in the same order.
			licenseAdapter = new LicenseListAdapter(this, R.layout.license_list_item, RegistrationState.licenseLabels);
			licenseListView.setAdapter(licenseAdapter);
			// Checks row 0 in the list itself; the colored row is chosen separately through the
			// adapter's static coloredPosition.
			licenseListView.setItemChecked(0, true);
			licenseListView.setBackgroundResource(R.drawable.rounded_corners_selected);
			licenseListView.setCacheColorHint(0);
			// coloredPosition is a static field on the adapter class, shared by every instance,
			// and is set before the first draw so the stored selection is shown.
			LicenseListAdapter.coloredPosition = RegistrationState.selectedLicenseIndex;
			licenseListView.setSelector(R.drawable.list_selector);
			LicenseListAdapter.coloredPosition = RegistrationState.selectedLicenseIndex;
			licenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					DebugLog.log("Inside setOnItemClickListener coloredPosition" + position);
					// The tap position is stored first so the highlight and the loaded key both
					// refer to it; notifyDataSetChanged then redraws the rows with the new color.
					RegistrationState.selectedLicenseIndex = position;
					LicenseListAdapter.coloredPosition = RegistrationState.selectedLicenseIndex;
					licenseAdapter.notifyDataSetChanged();
					loadLicenseDetails(position);
				}
			});

		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside intializeViews");
		}

	}

	// --------------------------------instances
	// initialization-------------------------------

	// --------------------------------Click Listeners----------------------------------
	/**
	 * go to child user selection activity
	 * 
	 * @param someV
	 */
	public void goToUserSelectionActivity(View someV)
	{
		try
		{
			// Connectivity is checked before leaving, so an offline device stays on this screen
			// with its selection kept.
			if (NetworkUtils.isConnected(LicenseSelectingActivity.this))
			{
				Intent intent = AppConfig.createIntent(context, DeviceRegisterActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
				showDialog(getResources().getString(R.string.connection_error_message_title), getResources().getString(
						R.string.connection_error_message));

			}
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[LicenseSelectingActivity]: Exception occured inside goToUserSelectionActivity");
		}
	}

	/**
	 * call on back press
	 */
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes this activity first; the sign-in screen is still started
		// after it.
		super.onBackPressed();
		try
		{
			DebugLog.log("LicenseSelectingActivity inside onBackPressed  :");
			Intent in = AppConfig.createIntent(context, SignUPINActivity.class);
			in.putExtra("launchActivity", "signin");
			startActivity(in);
			finish();
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[LicenseSelectingActivity]: Exception occured inside onBackPressed");
		}
	}

	// --------------------------------Click Listeners----------------------------------

	// --------------------------------Functionality Methods-------------------------------

	/**
	 * Show custom dialog
	 * 
	 * @param msgTitle
	 * @param msg
	 */
	public void showDialog(String msgTitle, String msg)
	{

		new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{

					}
				}).show();
	}

	/**
	 * Reads the JSON entry at position in RegistrationState.licenseList. licenseLabel is required,
	 * while expirationDate, remainingDevices and licenseKey may be absent or null. An out-of-range
	 * position or a missing label throws JSONException, which is reported. The earlier details and
	 * key then stay in place.
	 */
	private void loadLicenseDetails(int position)
	{
		try
		{
			DebugLog.log("inside getLicenseDetails :" + RegistrationState.licenseList.length());
			JSONObject map = (JSONObject) RegistrationState.licenseList.get(position);
			DebugLog.log("Map :" + map.length());
			licenseDetails[0] = map.getString("licenseLabel");
			// isNull is true both for a missing key and for a JSON null, and both become an empty
			// string; getString turns other values into text, e.g. a number 3 for remainingDevices
			// becomes "3".
			if (!map.isNull("expirationDate"))
			{
				licenseDetails[1] = map.getString("expirationDate");
			}
			else
			{
				licenseDetails[1] = "";
			}
			if (!map.isNull("remainingDevices"))
			{
				licenseDetails[2] = map.getString("remainingDevices");
			}
			else
			{
				licenseDetails[2] = "";
			}
			if (!map.isNull("licenseKey"))
			{
				// Unlike licenseDetails, this goes to the shared RegistrationState, so whichever
				// entry loaded last decides the key.
				RegistrationState.selectedLicenseKey = map.getString("licenseKey");
			}
			else
			{
				RegistrationState.selectedLicenseKey = "";
			}
			DebugLog.log("licenseLabel in adapter detected:" + licenseDetails[0]);
			DebugLog.log("expirationDate :" + licenseDetails[1]);
			DebugLog.log("remainingDevices :" + licenseDetails[2]);
			DebugLog.log("selectedLicenseKey :" + RegistrationState.selectedLicenseKey);
		}
		catch (Exception e)
		{
			ErrorReporter.getInstance(context).report(e.toString() + "\r\n[LicenseSelectingActivity]: Exception occured inside getLicense Detail");
		}
	}
	// --------------------------------Functionality Methods-------------------------------

}
