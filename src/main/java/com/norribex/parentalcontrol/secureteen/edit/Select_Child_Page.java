/*
 * Lets a parent pick which child a new device belongs to and registers that device with the
 * server. A spinner over AppConfig.childNameList writes the chosen label into the static
 * selectedUser, with its first and last entries acting as a prompt and as a link to
 * CreateNewSubUserParentForNewDeviceActivity. The save button shows a blocking progress dialog and
 * starts a worker thread that builds the request, matches the name against the first license's
 * users, and posts it with retries. The worker sends a status code to responseHandler, which reads
 * the reply from the shared AppConfig.lastResponse and opens Instructions_Check_Page or shows an
 * error alert.
 */
package com.norribex.parentalcontrol.secureteen.edit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.BaseActivity;
import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Instructions_Check_Page;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Select_Child_Page extends BaseActivity {

    TextView saveButton;

    /**
     * Opened on the UI thread before the worker starts and dismissed on every path of
     * responseHandler; it is not cancelable, so that message is what closes it.
     */
    private ProgressDialog progressDialog;
	private Spinner childSpinner;
	/**
	 * Static, so a label chosen on an earlier instance of this screen carries over to a new one
	 * until the spinner reports a selection; read by the click handler and by the worker thread.
	 */
	static String selectedUser = "";
	
	/**
	 * Written by submitChildDevice just before sendRequestToServer reads them, so the two calls
	 * must keep that order on the same thread.
	 */
	static String requestUrl;
	static String requestJson;
	
	Context contextSelf=this;
	/**
	 * Set in onCreate; submitChildDevice looks up users only when it is non-null.
	 */
	MyApplication myApplication;
	public Select_Child_Page() {
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper. Messages sent
	 * from the worker thread therefore run here on the UI thread, where dialogs may be shown.
	 * msg.what carries the server code, 200 when no code could be read, or 0 when
	 * building or sending the request failed.
	 */
	private Handler responseHandler = new Handler() {
		// Kept as a field but overwritten on each message, so no value carries from one message to
		// the next.
		boolean isSuccess = false;

		@Override
		public void handleMessage(Message msg) {
			try {
				DebugLog.log("[Select_Child_Page] inside handleMessage() "
						+ AppConfig.lastResponse);
				DebugLog.log("code is :"+msg.what);
				// Success is judged from msg.what alone; the failure alerts below read
				// ResponseHandler.errorTitle and errorMessage as they stand after this call.
				isSuccess = ResponseHandler.handleResponse(Select_Child_Page.this, msg.what);
				DebugLog.log("[Select_Child_Page] inside handleMessage() "
						+ isSuccess);
				if (isSuccess) {
					AppConfig.requestSucceeded = true;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					// Reads the shared AppConfig.lastResponse rather than the message. The worker
					// stores the response there before it sends the message; null when no reply came.
					if (AppConfig.lastResponse != null && AppConfig.lastResponse.has("code")) {
						String responseCode = AppConfig.lastResponse
								.getString("code");
						// Compared as text, so a numeric 100 in the reply counts as well, since
						// getString coerces the value to a string.
						if (responseCode.equalsIgnoreCase("100")) {
							String registrationCode = "";
							JSONObject deviceObj = null;
							if (AppConfig.lastResponse
									.has("registrationCode")) {
								AppConfig.lastResponse
										.get("registrationCode");
							}

							// Built before the device lookup so the registration code can be
							// attached as an extra when present.
							Intent intent=new Intent(getApplicationContext(), Instructions_Check_Page.class);
							AppConfig.requestSucceeded = true;
							if (AppConfig.lastResponse.has("device")) {
								// A malformed device entry is only logged, so the instructions
								// screen still opens, just without the extra.
								try {
									deviceObj = AppConfig.lastResponse
											.getJSONObject("device");
									if (deviceObj.has("registrationCode")) {
										registrationCode = deviceObj
												.getString("registrationCode");
										
										// Added only when the reply has device.registrationCode;
										// otherwise the next screen starts with no such extra.
										intent.putExtra("registrationCode", registrationCode);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						
							startActivity(intent);
							// Finishing removes this screen, so going back from the instructions
							// does not return to the child selection.
							Select_Child_Page.this.finish();

						}

						else {
							// Any code other than 100 that ResponseHandler accepted is still shown
							// as an error.
							showErrorAlert(
									ResponseHandler.errorTitle,
									ResponseHandler.errorMessage);
						}

					} else {
						// Reached when ResponseHandler accepts msg.what but the stored reply has
						// no code, for example the 200 sent when the code was missing.
						showErrorAlert(
								Select_Child_Page.this
										.getResources()
										.getString(
												R.string.parent_device_delete_title),
								Select_Child_Page.this
										.getResources()
										.getString(
												R.string.parent_device_delete_general_message));
					}
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					showErrorAlert(ResponseHandler.errorTitle,
							ResponseHandler.errorMessage);
				}

				DebugLog
						.log("[Select_Child_Page] inside handleMessage() end");

			}

			catch (Exception e) {
				// The dialog is dismissed here too, otherwise the non-cancelable dialog would stay
				// up after an exception in the handler.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ErrorReporter
						.getInstance(Select_Child_Page.this.getApplicationContext())
						.report(e.toString()+
								"\r\n[Select_Child_Page]: Exception occured inside Handler");
			}
		}
	};
	
	/**
	 * Posts requestJson to requestUrl up to AppConfig.retryCount times, stopping at the first
	 * non-null reply; with retryCount 3 and replies null, null, object, it makes three calls and
	 * returns the object. Each attempt overwrites AppConfig.lastResponse. It returns null when
	 * every attempt gives null or an exception is thrown, and when retryCount is zero or less it
	 * returns the empty object set before the call.
	 */
	private JSONObject sendRequestToServer() {				
		JSONObject jsonResult = null;		

		try {
			Context context = MyApplication.getAppContext();			
			
			DebugLog.log("[Select_Child_Page]: inside sendForgotPasswordRequestToServer");
			ErrorReporter.getInstance(getApplicationContext()).report("[CreateNewSubUserParentForNewDeviceActivity]: inside sendForgotPasswordRequestToServer"+requestUrl);
			int i = 0;
			while (i < AppConfig.retryCount) {
				AppConfig.lastResponse = ServerClient.postRequest(context, requestUrl,
						requestJson);
				DebugLog.log("[Select_Child_Page] inside sendForgotPasswordRequestToServer() responce from server "
								+ AppConfig.lastResponse);
				if (AppConfig.lastResponse != null)
					break;
				i++;
			}
			jsonResult = AppConfig.lastResponse;

		}

		catch (Exception e) {
			ErrorReporter.getInstance(getApplicationContext()).report(
					e.toString()
							+ "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside sendForgotPasswordRequestToServer");
		}
		return jsonResult;
	}
	 
    /**
     * Wires the toolbar buttons, the spinner and the save button; an exception anywhere in setup
     * is reported and the remaining setup is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
        	 DebugLog.log("[Select_Child_Page] START onCreate() ");
        
        setContentView(R.layout.activity_select_child_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AnalyticsTracker.trackScreen(Select_Child_Page.this,getResources().getString(R.string.child_detail_screen));
        saveButton=(TextView) findViewById(R.id.save_change);
        ImageView backButton=(ImageView) findViewById(R.id.back_button);
		 backButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            finish();
	        }
	    });
		 
		 // The view with id reload_button opens Help_Page rather than reloading.
		 ImageView helpButton=(ImageView) findViewById(R.id.reload_button);
		 helpButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		        	startActivity(new Intent(Select_Child_Page.this.getApplicationContext(), Help_Page.class));
		        }
		    });
		 
		myApplication=(MyApplication)getApplicationContext();
		 childSpinner = (Spinner) findViewById(R.id.device_name_spinner);

		// Positions in this adapter follow AppConfig.childNameList, whose first and last positions
		// the listener below treats as special.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, AppConfig.childNameList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		childSpinner.setAdapter(dataAdapter);

		childSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						String local_selected_user = parentView
								.getItemAtPosition(position).toString();
						DebugLog.log("[Select_Child_Page] inside onItemSelected() "
								+ local_selected_user);

						selectedUser = local_selected_user;
						DebugLog
								.log("[Select_Child_Page] inside onItemSelected()local_selected_user "
										+ selectedUser);

						// With a list of four, position 0 becomes "Select Child", positions 1 and
						// 2 keep the child names, and position 3 becomes "Add New Child".
						if (position == 0) {
							selectedUser = "Select Child";
						}
						// Checked after position 0, so a one-item list yields "Add New Child".
						if (position == AppConfig.childNameList.size() - 1) {
							selectedUser = "Add New Child";
						}
						// Tested on the label, so a child whose name reads "add new child" in any
						// case also opens the new-child screen.
						if (selectedUser
								.equalsIgnoreCase("Add New Child")) {
							startActivity(new Intent(
              Select_Child_Page.this.getApplicationContext(),
									CreateNewSubUserParentForNewDeviceActivity.class));
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						DebugLog
								.log("[Select_Child_Page] inside onNothingSelected() ");
					}
				});

		
		saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							DebugLog.log("[Select_Child_Page] inside Select_Device_Page onClick() "+ selectedUser);
							// The initial empty selectedUser matches neither label and goes on to
							// submission.
							if (selectedUser.equalsIgnoreCase("Add New Child")) {
									startActivity(new Intent(
                    Select_Child_Page.this.getApplicationContext(),
													CreateNewSubUserParentForNewDeviceActivity.class));
					} else if (selectedUser.equalsIgnoreCase("Select Child")) {
                      Toast.makeText(contextSelf, contextSelf.getResources()
                              .getString(R.string.please_select_child), Toast.LENGTH_LONG).show();

							} else {
								DebugLog.log("[Select_Child_Page] inside onClick() ");

          // Indeterminate and not cancelable, so the user cannot act on the screen until
          // responseHandler dismisses it.
          progressDialog = ProgressDialog.show(Select_Child_Page.this, getResources()
                                  .getString(R.string.app_name), getResources()
                                  .getString(
												R.string.parent_new_child_availablility),
										true, false);

									// The network work runs off the UI thread; its only way back
									// to the screen is a message to responseHandler.
									new Thread() {
										public void run() {

											try {
												submitChildDevice(getApplicationContext());

											} catch (Exception e) {

											}
										}
									}.start();

							}

						} catch (Exception e) {
							ErrorReporter
									.getInstance(MyApplication.getAppContext())
									.report("[Device_Detail_Page] inside onClick() Exception is :"
											+ e.toString());

						}

					}
				});
		
        DebugLog.log("[Select_Child_Page] END onCreate() ");

        }
        catch(Exception e)
        {
         ErrorReporter.getInstance(contextSelf).report("[Select_Child_Page] inside onCreate() Exception is :"+e.toString());

        }
		
    }

	/**
	 * Runs on the worker thread. It builds the payload with product, license and a device object
	 * whose subUserId comes from the matched user, stores URL and body in the static fields, sends
	 * them, and then sends responseHandler the reply code, 200 when there is no reply or no code,
	 * or 0 on an exception.
	 */
	private void submitChildDevice(Context context) {

		try {
			JSONObject jsonForSubmitting = new JSONObject();
			jsonForSubmitting.put("productName",
					AppConfig.productName);

			jsonForSubmitting.put(
					"mapDeviceWithIdentityCertificate",
					0);
			jsonForSubmitting.put("licenseId",
					AppConfig.licenseId);
			jsonForSubmitting.put("licenseKey",
					AppConfig.licenseKey);

			JSONObject deviceJsonSubmit = new JSONObject();

			// The device label is always sent empty from this screen.
			deviceJsonSubmit.put("deviceLabel", "");
			{
				String matchedUserJson = "";
				DebugLog.log("[Select_Child_Page] inside onClick() Selected user " + selectedUser);					
				
    		   if(myApplication!=null && MyApplication.deviceList!=null){
            	   
            	   MyApplication.deviceList.getLicenses()
                           .get(0).getUsers();
                       // Only the first license's users are searched; both names are lower-cased
                       // and compared case-insensitively, and because put replaces the key, the
                       // last matching user's subUserId is the one sent.
                       for (User user : MyApplication.deviceList.getLicenses()
                               .get(0).getUsers()) {

                           if ((user.getUserName().toString().toLowerCase())
                                   .equalsIgnoreCase(selectedUser.toString().toLowerCase())) {

                        	   matchedUserJson = new Gson().
                                       toJson(user);
                               deviceJsonSubmit.put("subUserId", user.getSubUserId());
                           }
                           DebugLog
                                   .log("[Select_Child_Page] inside onClick() j"
                                           + new Gson().toJson(user));
                           DebugLog
                                   .log("[Select_Child_Page] inside onClick() username"
                                           + user.getUserName());
                       }}
			
				// matchedUserJson is non-empty only when a user matched. Without a match, subUserId is
				// "0" and the selected name is sent under "user".
				if(!matchedUserJson.equalsIgnoreCase("")){
				JSONObject userJson = new JSONObject(matchedUserJson);
			
					userJson.remove("devices");					
				}
				else {
                   JSONObject userJson = new JSONObject();	
                   deviceJsonSubmit.put("subUserId", "0");
                   jsonForSubmitting.put("user", selectedUser);
				}
				
				
				// Attached after subUserId is set, whether from a match or as "0".
				jsonForSubmitting.put("device", deviceJsonSubmit);
			}

			DebugLog
					.log("[Select_Child_Page] inside onClick() "
							+ jsonForSubmitting.toString());

			DebugLog
					.log("[Select_Child_Page] inside onClick() search_noe PARENT_SELECTED_DEVICE_ID"
							+ AppConfig.deviceId);
			DebugLog
					.log("[Select_Child_Page] inside onClick() search_noe local_selected_device MpcUtil.PARENT_SELECTED_SUBUSER_ID"
							+ AppConfig.subUserId);

			DebugLog
					.log("[Select_Child_Page] inside onClick() search_noe local_selected_device label"
							+ "");
			DebugLog
					.log("[Select_Child_Page] inside onClick() search_noe local_selected_user"
							+ selectedUser);
			DebugLog
					.log("[Select_Child_Page] inside onClick() search_noe PARENT_APP_PRODUCT_NAME"
							+ AppConfig.productName);
			DebugLog
					.log("[Select_Child_Page] inside onClick() search_noe newSubUserId"
							+ AppConfig.childIdMap
									.get(selectedUser));
			// Uri.encode percent-encodes the stored user name, so "a b" becomes "a%20b" in the
			// query.
			requestUrl = AppConfig.getBaseUrl(MyApplication.getAppContext())
					+ "/secure/add/device/new?userName="
					+ Uri.encode(PreferenceStore.getUserName(this));

			DebugLog
					.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe urlToHit "
							+ requestUrl);
			ErrorReporter.getInstance(this).report(
					"[CreateNewSubUserParentForNSelect_Child_PageewDeviceActivity] inside onClick() search_noe"
							+ jsonForSubmitting.toString());
			// Cleared before sending; if no attempt runs, this empty object is what
			// sendRequestToServer returns and what the handler later reads.
			AppConfig.lastResponse = new JSONObject();
			requestJson = jsonForSubmitting.toString();
			
			JSONObject json =sendRequestToServer() ; 
			if (json != null) {

				// isNull is true both for a missing code and for a JSON null, and either case
				// leads to message 200.
				if (!json.isNull("code")) {
					String code = json.get("code").toString();
            			AnalyticsTracker.trackEvent(MyApplication
            					.getAppContext(), "Child Name  Screen Server Response :"
            					+ code);
					
               if (code.equalsIgnoreCase("100")) {
						// Both branches send the parsed code; a non-numeric code makes parseInt
						// throw, which the outer catch turns into message 0.
						responseHandler.sendEmptyMessage(Integer
								.parseInt(json.get("code").toString()));
						ErrorReporter
                  .getInstance(Select_Child_Page.this.getApplication())
								.report("[Select_Child_Page ]:  :" + json);

					} else {
						responseHandler.sendEmptyMessage(Integer
								.parseInt(json.get("code").toString()));

					}

				} else {
               ErrorReporter.getInstance(
                  Select_Child_Page.this.getApplicationContext())
						.report(
                  "Inside Select_Child_Page  code object not found ");
					// 200 stands for a reply without a code.
					responseHandler.sendEmptyMessage(200);
				}
			} else {
            ErrorReporter.getInstance(
               Select_Child_Page.this.getApplicationContext()).report(
               "Inside Select_Child_Page  json object is null");
				// 200 is also sent when no reply came at all.
				responseHandler.sendEmptyMessage(200);
			}
		}

		catch (Exception e) {
			ErrorReporter.getInstance(context).report(
					"[Select_Child_Page] inside createDeviceJsonForSubmitting() Exception is :"
							+ e.toString());
			// 0 marks a failure while building or sending the request.
			responseHandler.sendEmptyMessage(0);
		}
	}


	/**
	 * Called only from responseHandler, so it runs on the UI thread; pressing OK sets RESULT_OK
	 * but leaves this screen open.
	 */
	public void showErrorAlert(String errorTitle, String errorMessage) {
		DebugLog.log("[Select_Child_Page] inside showErrorAlert() ");

     new AlertDialog.Builder(Select_Child_Page.this)
				.setTitle(errorTitle)
				.setMessage(errorMessage)
				.setPositiveButton(
						getResources().getString(
								R.string.parent_device_delete_alert_box_btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

                setResult(RESULT_OK);
							}
						}).show();
	}
	
}
