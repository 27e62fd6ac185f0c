/*
 * Lets the user pick one child profile from the selected license and links this device to that
 * profile on the server. When the screen is created, the profile names of the chosen license fill
 * a list. Showing a profile's details also records its user key in RegistrationState, and that key
 * is what the mapping request later sends. createDeviceMapping runs the request on a worker
 * thread, which posts the reply's code to a main-thread handler. The handler stores the mapping
 * ID, wipes old local settings when a user key is already stored, saves feature codes and titles,
 * schedules a repeating service alarm and opens the next screen. Static fields carry the profile
 * list and the existing-device flag between screens.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.adapter.UserListAdapter;
import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.database.DatabaseHelper;
import com.norribex.parentalcontrol.secureteen.storage.FileStore;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;
import com.norribex.parentalcontrol.secureteen.service.SecureServiceLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suppressed lint warning concerns resultHandler, an anonymous Handler subclass that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SubUserSelectingActivity extends Activity {
	/**
	 * Display names of the selected license's users, in the same order as its users array, so a
	 * list position is also an index into that array. Because it is static, it keeps its last
	 * loaded value when a license has no users.
	 */
	static String[] subUserNames;
	private ListView userListView;
	private ProgressDialog progressDialog;
	ArrayAdapter<String> userAdapter;
	/**
	 * showUserDetails fills slots 0 to 3 with the name, birth date, gender and devices text; in
	 * this class they are only written to the debug log.
	 */
	String[] userDetails = new String[5];
	/**
	 * Filled by loadSubUsers from the selected license; public static, so other classes can read
	 * the last loaded array.
	 */
	public static JSONArray subUsers;
	/**
	 * Chooses the existing-device endpoint in registerOnServer and the back target in
	 * pressBackButton; it is not set anywhere in this class.
	 */
	public static boolean isExistingDevice;
	/**
	 * Written on the worker thread by completeMapping before the code message is posted, and read
	 * by resultHandler on the main thread; null means the server gave no reply.
	 */
	JSONObject mappingResponse = null;
	/**
	 * Screen that onBackPressed returns to; replaced by the launchingActivity extra when that
	 * extra is present.
	 */
	String launchingActivity = "DeviceRegisterActivity";
	Context appContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_user);
		appContext = getApplicationContext();
		try {
			// getExtras returns null when the intent carries no extras; getString then throws, the
			// catch reports it, and the list is never loaded or shown.
			Bundle bundle = this.getIntent().getExtras();
			String _launchingActivity = bundle.getString("launchingActivity");
			if (_launchingActivity != null) {
				launchingActivity = _launchingActivity;
			}

			// Order matters: the names must exist before the adapter is built from them, and
			// showing the stored index's details sets RegistrationState.userKey for the default
			// selection.
			loadSubUsers();
			initializeViews();

			showUserDetails(RegistrationState.selectedSubUserIndex);
		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside onCreate");
		}

	}

	private void scheduleServices() {
		try {
			AlarmManager appListRetryAlarm = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP counts from boot, so a first trigger at 100 ms is already
			// past and fires at once. The alarm then repeats every 20 * 60 * 1000 = 1,200,000 ms,
			// waking the device to start SecureServiceLauncher. Each call builds a matching
			// PendingIntent, so calling this again replaces the earlier alarm rather than adding a
			// second one.
			int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
			final long TWENTY_MINUTES = 20 * 60 * 1000;
			appListRetryAlarm.setRepeating(alarmType, 100, TWENTY_MINUTES,
					PendingIntent.getService(getApplicationContext(), 0,
							new Intent(getApplicationContext(),
									SecureServiceLauncher.class), 0));
		} catch (Exception e) {
			ErrorReporter.forContext(this.appContext)
					.report(e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside scheduleServices");
		}

	}

	/**
	 * Scans the app's private files. Each one whose name contains APPLIST and begins with the text
	 * null is renamed to a fresh unique APPLIST name, and AnalyticsTracker.appListRenamed is set.
	 * Nothing is sent to the server here.
	 */
	private void uploadAppListFile() {
		try {

			String[] allFiles = appContext.fileList();
			for (String file : allFiles) {
				if (file.indexOf("APPLIST") != -1) {
					DebugLog.log("APPLIST file already available ");
					// APPLIST files whose names do not start with null are left as they are.
					if (file.startsWith("null")) {
						String prefix = null;
						String new_file_name = FileStore.createUniqueFileName(
								this.appContext, "APPLIST", prefix);
						ErrorReporter.forContext(appContext).report(
								"Renaming  Applist file"+file+"to "+new_file_name);
						FileStore.renameFile(appContext, file, new_file_name);
						AnalyticsTracker.appListRenamed = true;
					}
				} else {
					DebugLog.log(file + "not AppList File ");
				}

			}
		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside uploadAppListFile");

		}
	}

	/**
	 * Shows a modal, non-cancelable progress dialog and runs completeMapping on a new thread; the
	 * outcome arrives later through resultHandler. When offline, only an alert is shown and no
	 * request is made.
	 */
	public void createDeviceMapping(final View view) {
		try {
			if (NetworkUtils.isOnline(this)) {
				progressDialog = ProgressDialog.show(
						SubUserSelectingActivity.this,

						getResources().getString(
								R.string.link_user_mapping_progress_bar_title),
						getResources().getString(
								R.string.link_user_mapping_progress_bar_body),
						true, false);

				// The worker dismisses the dialog as soon as completeMapping returns, whatever the
				// outcome, and swallows anything it throws; the handler may still be about to run.
				Thread t = new Thread() {
					public void run() {
						try {
							completeMapping();
						} catch (Exception e) {

						}

						progressDialog.dismiss();

					}
				};
				t.start();

			} else {
				showAlertDialog(
						getResources().getString(
								R.string.connection_error_message_title),
						getResources().getString(
								R.string.connection_error_message));
			}
		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside createDeviceMapping");
			progressDialog.dismiss();

		}

	}

	/**
	 * The analytics event is logged even when offline; only with a connection does it open
	 * CreateNewSubUserActivity and close this screen.
	 */
	public void goToCreateNewSubUser(final View view) {
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(
					R.string.event_link_child_device_addnewprofile));
			if (NetworkUtils.isOnline(this)) {
				Intent intent = new Intent(this, CreateNewSubUserActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				showAlertDialog(
						getResources().getString(
								R.string.connection_error_message_title),
						getResources().getString(
								R.string.connection_error_message));
			}

		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside goToCreateNewSubUser");

		}

	}

	/**
	 * Delegates straight to createDeviceMapping, so both entry points run the same mapping flow.
	 */
	public void goTodeviceRegistrationActivity(final View view) {
		try {

			createDeviceMapping(view);

		} catch (Exception e) {
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[SubUserSelectingActivity]: Exception occured inside goTodeviceRegistrationActivity");

		}

	}

	@Override
	public void onBackPressed() {
		// By default super.onBackPressed already finishes the activity. The code below still
		// starts the screen named by launchingActivity, matched case-insensitively.
		super.onBackPressed();
		try {
			DebugLog.log("inside pressBackButton  :");
			Intent intent;
			if (this.launchingActivity
					.equalsIgnoreCase("CreateNewSubUserActivity")) {
				intent = new Intent(this, CreateNewSubUserActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				if (this.launchingActivity
						.equalsIgnoreCase("DeviceAlreadyRegisterActivity")) {
					intent = new Intent(this, DeviceAlreadyRegisterActivity.class);
					startActivity(intent);
					this.finish();
					
				} else {
					// Any other value, including the default, returns to DeviceRegisterActivity.
					intent = new Intent(this, DeviceRegisterActivity.class);
					startActivity(intent);
					this.finish();
				}

			}
		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside onBackPressed");
		}
	}

	protected void onDestroy() {
		DebugLog.log("SubUserSelectionActivity] inside onDestroy ");
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker
				.trackScreen(
						this,
						getResources().getString(
								R.string.link_child_profile_screen));
	}

	/**
	 * Unlike onBackPressed, the target here comes from isExistingDevice rather than
	 * launchingActivity, so the two back paths can lead to different screens.
	 */
	public void pressBackButton(View view) {
		try {
			DebugLog.log("inside pressBackButton  :");
			Intent intent;
			if (isExistingDevice) {
				intent = new Intent(this, DeviceAlreadyRegisterActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				intent = new Intent(this, DeviceRegisterActivity.class);
				startActivity(intent);
				this.finish();
			}

		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside pressBackButton");
		}
	}

	/**
	 * The no-argument Handler constructor runs while the activity is being constructed, so the
	 * handler is bound to the main looper. handleMessage therefore runs on the UI thread, where
	 * dialogs and activity starts are allowed.
	 */
	private Handler resultHandler = new Handler() {
		// Reassigned on every message, so it carries nothing from one reply to the next.
		boolean registrationSucceeded = false;

		public void handleMessage(Message msg) {
			try {
				DebugLog.log("code is :" + msg.what);
				// msg.what carries the numeric code from parseServerResponse, and ResponseHandler
				// decides from that code alone whether the reply counts as a success.
				registrationSucceeded = ResponseHandler.handleResponseCode(
						SubUserSelectingActivity.this, msg.what);

				// Code 200 with no reply (server unreachable) is no success: it gets the error alert.
				if (registrationSucceeded && mappingResponse != null) {
					DebugLog
							.log("[SubUserSelectingActivity]: inside success");
					// dashboardUrl falls back to a fixed text and is only written to the debug log
					// below.
					Object url = mappingResponse.opt("dashboardUrl");
					DebugLog
							.log("[SubUserSelectingActivity]: dashBoardUrl");
					if (null == url) {
						url = "Defualt Url";
					}

					Object mappingId = mappingResponse.opt("mappingId");
					DebugLog
							.log("[SubUserSelectingActivity]: dashBoardUrl");
					// Without a mapping ID nothing is stored, and the user stays on this screen
					// with an error alert.
					if (mappingId == null) {
						showAlertDialog(getResources().getString(
								R.string.app_name), getResources().getString(
								R.string.general_error_message));

						ErrorReporter
								.forContext(appContext)
								.report(
										"[SubUserSelectingActivity]: Mapping ID retrned from server is null");
					} else {
						// clean old settings if already Mapped
						if (PreferenceStore
								.getStoredUserKey(SubUserSelectingActivity.this.appContext) != null) {
							clearAppData();
							restartAppListService();
						}

						// store data to shared preference for future reference
						boolean status = PreferenceStore.saveMappingId(
								SubUserSelectingActivity.this
										.getApplicationContext(),
								mappingId.toString());

						// If the ID could not be saved, only an error is reported: no alarm is
						// scheduled, no screen opens and the activity stays.
						if (status) {
							ErrorReporter
									.forContext(appContext)
									.report(
											"[SubUserSelectingActivity]:Going to upload AppList File ");
							uploadAppListFile();

							DebugLog
									.log("[SubUserSelectingActivity]:dashBoardUrl is "
											+ url.toString());
							// Feature codes are kept for every feature, visible or not, while
							// titles are kept only for visible ones and numbered from 1. Example:
							// A visible, B hidden, C visible gives codes [a, b, c] and titles ["1.
							// A", "2. C"]. A missing or empty features array leaves stored codes
							// and RegistrationState.featureTitles unchanged. A feature lacking
							// isVisible, title or code throws into the catch below, after the
							// mapping ID is already saved.
							if(!mappingResponse.isNull("features")){
								
								JSONArray allfeatures=mappingResponse.getJSONArray("features");
								if(allfeatures.length()!=0){
									JSONArray featureTitles = new JSONArray();
									String featureCodes[]=new String[allfeatures.length()];
									for(int i=0;i<allfeatures.length(); i++) 
									{
										if(allfeatures.getJSONObject(i).getBoolean("isVisible")){
											featureTitles.put(allfeatures.getJSONObject(i).getString("title"));
										}
										featureCodes[i]=allfeatures.getJSONObject(i).getString("code");
								     }
									// Old feature settings are cleared just before the new codes
									// are saved, so codes from an earlier mapping do not remain.
									PreferenceStore.clearFeatureSettings(appContext);
									PreferenceStore.saveFeatureCodes(appContext,featureCodes);
									 String []data=new String[featureTitles.length()];
									for (int j=0; j < featureTitles.length(); j++) {
						                   //add a number to the title
										 data[j] = (j+1)+". "+featureTitles.getString(j);
						            }
									RegistrationState.featureTitles=data;
								}
							}
							// The repeating service alarm is set only after the mapping ID has
							// been stored.
							scheduleServices();
							PreferenceStore.saveString(appContext,"last_mapped_device_name",
							RegistrationState.deviceLabel);
							// On API 12 and above this opens VPNUsageActivitorActivity when
							// PreferenceStore reports an active VPN, and
							// AdminUsageActivitorActivity otherwise; older versions open
							// DeviceRegisterationSuccessActivity.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
								ErrorReporter
										.forContext(appContext)
										.report(
												"[SubUserSelectingActivity] inside handleMessage() "
														+ AppConfig
																.getDeviceInfo(appContext));
								if(PreferenceStore.isVpnActive(appContext)){
									Intent intent = new Intent(
											SubUserSelectingActivity.this,
											VPNUsageActivitorActivity.class);

									startActivity(intent);
								}else{
									Intent intent = new Intent(
											SubUserSelectingActivity.this,
											AdminUsageActivitorActivity.class);

									startActivity(intent);
								}
								

							} else {
								Intent intent = new Intent(
										SubUserSelectingActivity.this,
										DeviceRegisterationSuccessActivity.class);

								startActivity(intent);

							}
							if (null != progressDialog) {
								progressDialog.dismiss();
							}
							// The screen closes only on this full-success path; every failure
							// leaves it open for another attempt.
							SubUserSelectingActivity.this.finish();
						} else {
							
							ErrorReporter
									.forContext(appContext)
									.report(
											"[SubUserSelectingActivity]: Error while storing Mapping ID in sharred prefrence ");
						}
					}

				} else {

					// Failure path: dismiss the dialog and show ResponseHandler's default error
					// text while the screen stays open.
					progressDialog.dismiss();
					showAlertDialog(getResources().getString(
							R.string.app_name), ResponseHandler.defaultErrorMessage);
				}
			} catch (Exception e) {
				progressDialog.dismiss();
				ErrorReporter
						.forContext(appContext)
						.report(
								e.toString()
										+ "\r\n[SubUserSelectingActivity]: Exception occured inside handler");
			}
		}
	};

	/**
	 * Runs on the worker thread. It builds the mapping request from the device ID, the selected
	 * user's key, the platform name, the model and the device label, sends it, and hands the reply
	 * to parseServerResponse, which posts the outcome to resultHandler. The request JSON is also
	 * passed to ErrorReporter.
	 */
	private void completeMapping() {
		try {

			AnalyticsTracker.trackEvent(appContext, getResources().getString(
					R.string.event_link_child_device_next));

			JSONObject mappingJson = AppHistoryReporter.buildMappingJson(
					appContext, AppConfig.deviceId,
					RegistrationState.userKey, "android", AppConfig.deviceModel,
					RegistrationState.deviceLabel);
			DebugLog.log("Mapping Json :" + mappingJson.toString(0));
			ErrorReporter.forContext(getApplicationContext()).report(
					mappingJson.toString());
			// The field must be set before parseServerResponse posts its message, because the
			// handler reads the reply body from this field and not from the message.
			mappingResponse = registerOnServer(getApplicationContext(),
					mappingJson);
			parseServerResponse(mappingResponse);

		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside completeMapping");
			progressDialog.dismiss();

		}

	}

	/**
	 * Reads the license at RegistrationState.selectedLicenseIndex and copies each user's userName
	 * into subUserNames, keeping the array order. When the users entry is missing or null, both
	 * static arrays stay as they were. A user without a string userName throws and stops the loop,
	 * and the error is reported.
	 */
	private void loadSubUsers() {
		try {
			DebugLog.log("SubUserSelectingActivity inside getListOfSubUsers : ");

			JSONObject selectedLicense = (JSONObject) RegistrationState.licenseList
					.get(RegistrationState.selectedLicenseIndex);
			DebugLog.log("inside JSONObject" + selectedLicense.toString(0));
			if (!selectedLicense.isNull("users")) {
				subUsers = selectedLicense.getJSONArray("users");
				if(!selectedLicense.isNull("devices")){
				 selectedLicense.getJSONArray("devices");}
				subUserNames = new String[subUsers.length()];

				for (int i = 0; i < subUsers.length(); i++) {
					JSONObject user = (JSONObject) subUsers.get(i);
					String userName = (String)user.get("userName");
					subUserNames[i] = userName;
					DebugLog.log("SubUsersNamesArray userName : "
							+ subUserNames[i]);

				}
			}
		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside getListOfSubUsers");

		}
	}

	/**
	 * Builds the list from subUserNames and keeps three selections in step: the ListView's checked
	 * item, UserListAdapter.selectedPosition and RegistrationState.selectedSubUserIndex.
	 */
	private void initializeViews() {
		try {

			userListView = (ListView) findViewById(R.id.link_user_list_view);
			userAdapter = new UserListAdapter(this, R.layout.user_info_list_item,
					subUserNames);

			userListView.setAdapter(userAdapter);
			// The ListView checks item 0, while the adapter's highlight comes from the stored
			// index set below, so the two can differ until the first tap.
			userListView.setItemChecked(0, true);
			userListView
					.setBackgroundResource(R.drawable.rounded_corners_selected);
			// A cache color hint of 0 (transparent) lets the rounded background show through while
			// the list scrolls.
			userListView.setCacheColorHint(0);
			userListView.setSelector(R.drawable.list_selector);
			userListView.setDivider(null);

			UserListAdapter.selectedPosition = RegistrationState.selectedSubUserIndex;
			userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long id) {
					try {
						// A tap updates the shared index and redraws the rows so the adapter shows
						// the new highlight. It then calls showUserDetails, which switches
						// RegistrationState.userKey to the tapped user for the next mapping
						// request.
						RegistrationState.selectedSubUserIndex = position;
						UserListAdapter.selectedPosition = RegistrationState.selectedSubUserIndex;
						userAdapter.notifyDataSetChanged();
						showUserDetails(position);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			ErrorReporter.forContext(appContext).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside intializeViews");

		}

	}

	
	/**
	 * Starts ApplicationsListProvider; resultHandler calls this right after clearAppData when a
	 * user key was already stored.
	 */
	private void restartAppListService() {
		try {
			this.startService(new Intent(this.appContext,
					ApplicationsListProvider.class));
		} catch (Exception e) {
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[SubUserSelectingActivity]: Exception occured inside reScheduleAppListServices");

		}

	}

	/**
	 * Posts to the new-device endpoint, or to the existing-device one when isExistingDevice is
	 * set. It makes up to AppConfig.maxRetries attempts and stops at the first non-null reply.
	 * Example: with maxRetries 3 and replies null, null, {...}, three posts are made and the third
	 * reply is returned. It returns null if every attempt gives null, if maxRetries is 0 or less,
	 * or if a post throws, which ends the retries at once.
	 */
	private JSONObject registerOnServer(Context context, JSONObject request) {
		JSONObject _response = null;
		try {
			String subUserApi = AppConfig.getServerUrl(context) + "/secure/map/device/new";
			if (SubUserSelectingActivity.isExistingDevice) {
				subUserApi = AppConfig.getServerUrl(context) + "/secure/map/device/existing?";
			}
			for (int i = 0; i < AppConfig.maxRetries; i++) {
				_response = ServerClient.post(context,
						subUserApi, request);
				if (null != _response) {
					break;
				}

			}

			return _response;

		} catch (Exception e) {
			ErrorReporter.forContext(context).report(
					e.toString()
							+ "\r\n[SubUserSelectingActivity]: Exception occured inside registerOnServer");
			return null;
		}

	}

	/**
	 * The reply's code field, whatever its JSON type, becomes text and is parsed as an int for the
	 * message's what value; for example 200 or "409" give 200 or 409. A non-numeric code throws
	 * and is reported, and no message is posted, so the handler never runs.
	 */
	private JSONObject parseServerResponse(JSONObject response) {
		try {
			if (null != response) {
				String statusCode = response.get("code").toString();
				AnalyticsTracker.trackEvent(appContext,
						"Server Response :" + statusCode);
				resultHandler.sendEmptyMessage(Integer
						.parseInt(statusCode));
			} else {
				AnalyticsTracker.trackEvent(appContext,
						"Server Response : null");
				ErrorReporter.forContext(appContext).report(
						"SubUserSelectingActivity] Invalid responce from server");
				// A null server reply still posts code 200; the handler, finding no reply, shows
				// the error.
				resultHandler.sendEmptyMessage(200);
			}
			return response;
		} catch (Exception e) {
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[SubUserSelectingActivity]: Exception occured inside parseResultReceivedFromServer");
			progressDialog.dismiss();
		}
		return null;
	}

	/**
	 * Builds a one-button alert. The button's listener can stay empty because AlertDialog buttons
	 * dismiss the dialog by themselves. Every caller here runs on the main thread.
	 */
	public void showAlertDialog(String title, String message) {

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(
								R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Resets local rule data: forgets the last server URL, sets the safe-search setting back to ON
	 * both in stored settings and in AppConfig, and empties six database tables. A failure skips
	 * the remaining steps; the catch dismisses the progress dialog and reports the error, and
	 * resultHandler then goes on to save the new mapping ID.
	 */
	protected void clearAppData() {

		try {
			AppConfig.lastServerUrl = null;
			PreferenceStore.saveSetting(appContext,
					"google_safe_search",
					"ON");
			AppConfig.safeSearchState = "ON";
			DatabaseHelper
					.getInstance(appContext)
					.clearTable("tbl_uploaded_icons_detail");
			DatabaseHelper
					.getInstance(appContext)
					.clearTable("tbl_blocked_category");
			DatabaseHelper
					.getInstance(appContext)
					.clearTable("blocked_app_list");
			DatabaseHelper.getInstance(appContext).clearTable(
					"tbl_url_category");
			DatabaseHelper
					.getInstance(appContext)
					.clearTable("tbl_callback");
			DatabaseHelper.getInstance(appContext).clearTable(
					"categories");
		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[SubUserSelectingActivity]: Exception occured inside handler");
		}

	}

	/**
	 * Fills userDetails with the chosen user's name, birth date, gender and devices text, and
	 * makes that user's userKey the one completeMapping sends. index must be a valid position in
	 * the license's users array. An out-of-range index, or a missing userName, dob, gender or
	 * userKey, throws before userKey is updated, so the previous key stays in RegistrationState.
	 */
	private void showUserDetails(int index) {
		try {
			AnalyticsTracker.trackEvent(appContext, getResources().getString(
					R.string.event_link_child_device_details));
			JSONObject selectedLicense = (JSONObject) RegistrationState.licenseList
					.get(RegistrationState.selectedLicenseIndex);
			DebugLog.log("inside JSONObject" + selectedLicense.toString(0));
			if (!selectedLicense.isNull("users")) {
				JSONArray subUsers = selectedLicense.getJSONArray("users");
				DebugLog.log("inside getSubUserDetails selected user at index:"+index);
				JSONObject subUser = subUsers.getJSONObject(index);
				DebugLog.log("Map :"+subUser.length());
				userDetails[0] = "UserName :"+subUser.getString("userName");
				String age = subUser.getString("dob");
				if (age == null) {
					age = "";
				}
				userDetails[1] = age;
				userDetails[2] ="Gender :"+ subUser.getString("gender");
				if (subUser.isNull("devices")) {

					userDetails[3] = "";
				} else {
					// The devices array is shown as its raw JSON text.
					userDetails[3] = "Devices :"+subUser.getJSONArray("devices").toString();
				}
				String userKey = subUser.getString("userKey");
				if (userKey != null) {
					RegistrationState.userKey = userKey;

				}

				DebugLog
						.log("name :"
								+ userDetails[0]);
				DebugLog
						.log("age :"
								+ userDetails[1]);
				DebugLog
						.log("gender :"
								+ userDetails[2]);
				DebugLog
						.log("devices :"
								+ userDetails[3]);
			}
		} catch (Exception e) {
			ErrorReporter
					.forContext(appContext)
					.report(
							e.toString()
									+ "\r\n[SubUserSelectingActivity]:  Exception occuerred inside getUser details:");
		}

	}
}
