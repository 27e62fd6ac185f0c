/*
 * Shows the numbers a child may call and places a call to the one picked. onStart runs the setup
 * each time the screen becomes visible: it captures the application context, copies names and
 * numbers from PreferenceStore into the static arrays, then either builds the list or hides the
 * list and the call button when no numbers exist. A tap on a row and createDeviceMapping both dial
 * selectedNumber through an ACTION_CALL intent and then set TaskProtector.lastBlockedAppName to
 * "Phone". Names and numbers are parallel arrays, so position i in one matches position i in the
 * other.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.adapter.AllowedNumbersAdapter;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.ArrayList;

public class CallParrentActivity extends Activity {
	private ListView deviceList;
	private ProgressDialog progressDialog;
	/**
	 * Static, so both arrays are shared by every instance and keep their last loaded values; when
	 * the store returns null they are left as they were.
	 */
	public static String[] allowedNumbers;
	public static String[] allowedNames;
	ArrayAdapter<String> listAdapter;
	/**
	 * Number dialed by createDeviceMapping; set to the first entry when the list is built and to
	 * the tapped row on each click.
	 */
	String selectedNumber = "";
	Context context = null;

	private void loadAllowedNumbers() {
		try {
			DebugLog.log(" allowedNumbersArray");
			// Element 0 of the returned list holds the display names and element 1 the numbers;
			// the adapter receives them as numbers first, names second.
			ArrayList<String[]> allowedNumbersArray = PreferenceStore.getAllowedNumbers(context);
			if (allowedNumbersArray != null) {
				allowedNames = allowedNumbersArray.get(0);
				allowedNumbers = allowedNumbersArray.get(1);
			}

		} catch (Exception e) {
			ErrorReporter.getInstance(context).log(e
					.toString()
					+ "[CallParrentActivity]: Exception occured inside getallowedNumbersArray");

		}
	}

	private void initializeViews() {
		try {
			RelativeLayout callbuttonlayout = (RelativeLayout) findViewById(R.id.call_btn_relative_layout);
			TextView registerDeviceCheckboxText = (TextView) findViewById(R.id.register_device_checkbox_text);
			registerDeviceCheckboxText.setText(Html.fromHtml(getResources()
					.getString(R.string.call_info_text)));
			deviceList = (ListView) findViewById(R.id.device_already_register_list_view);
			// A null array means nothing was ever loaded, which takes the else branch and hides
			// both the list and the call button.
			if (allowedNumbers != null) {
				registerDeviceCheckboxText.setVisibility(View.GONE);
				// An empty array throws here; the outer catch logs it and the rest of the list
				// setup is skipped.
				selectedNumber = allowedNumbers[0];
				listAdapter = new AllowedNumbersAdapter(
						CallParrentActivity.this,
						R.layout.call_parent_info_list_item,
						allowedNumbers, allowedNames);

				deviceList.setAdapter(listAdapter);
				// Checks row 0 to match the default selectedNumber chosen above.
				deviceList.setItemChecked(0, true);
				deviceList
						.setBackgroundResource(R.drawable.rounded_corners_selected);

				// A zero (transparent) cache color hint keeps the list's rounded background
				// visible while it scrolls.
				deviceList.setCacheColorHint(0);
				deviceList.setSelector(R.drawable.list_selector);
				AllowedNumbersAdapter.selectedPosition = -99;
				deviceList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								selectedNumber = allowedNumbers[position];
								try {
									DebugLog.log("inside CAllParentActivity selected number is :"
											+ selectedNumber);
									listAdapter.notifyDataSetChanged();
									// Trimming drops surrounding spaces, so " 5551234 " becomes
									// "tel:5551234".
									String callNumber = "tel:"
											+ selectedNumber.trim();
									// ACTION_CALL dials at once without showing the dialer; if the
									// call permission is not granted, startActivity throws and the
									// catch below logs it.
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse(callNumber));
									startActivity(callIntent);
									TaskProtector.lastBlockedAppName = "Phone";
								} catch (Exception e) {
ErrorReporter
											.getInstance(context)
											.log(e
													.toString()
													+ "[CallParrentActivity]: Exception occured inside onItemClick");
									e.printStackTrace();
								}
							}
						});
			} else {
				deviceList.setVisibility(View.GONE);
				callbuttonlayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance(context).log(e.toString()+"[CallParrentActivity]: Exception occured inside intializeViews");
		}
	}

	/**
	 * Dials the current selectedNumber without needing a row tap, so the first number is called if
	 * the user picked nothing; it does nothing when no numbers were loaded.
	 */
	public void createDeviceMapping(View v) {
		try {
			if (allowedNumbers != null) {
				String callNumber = "tel:" + selectedNumber.trim();
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(callNumber)));
				TaskProtector.lastBlockedAppName = "Phone";
			}
		} catch (Exception e) {
			ErrorReporter.getInstance(context).log(e.toString()+"[CallParrentActivity]: Exception occured inside createDeviceMapping");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	private void selectItem(int position) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {

			DebugLog.log("inside onBackPressed  :");
			finish();
		} catch (Exception e) {
			ErrorReporter.getInstance(context)
			.log(e.toString()
					+ "[CallParrentActivity]: Exception occured inside onBackPressed");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.call_parent_main_activity);
		} catch (Exception e) {
			ErrorReporter
			.getInstance(context)
			.log(e.toString()+ "[CallParrentActivity]: Exception occured inside onCreate");

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The application context is set before loading because PreferenceStore and ErrorReporter
		// both take it.
		context = getApplicationContext();
		loadAllowedNumbers();
		initializeViews();
		selectItem(0);
	}

	public void pressBackButton(View v) {
		try {
			finish();
		} catch (Exception e) {
			ErrorReporter
					.getInstance(context)
					.log(e.toString()
							+ "[CallParrentActivity]: Exception occured inside pressBackButton");
		}
	}
}
