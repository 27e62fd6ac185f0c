/*
 * Shows and edits a location-report interval kept on a server. onCreate binds the views and calls
 * loadSettingsFromServer, whose worker thread runs fetchSettingsFromServer and posts the response
 * code to fetchHandler; that handler reads the shared static AppConfig.serverResponse to fill the
 * interval field and show or hide the pending-update banner. The check-status path works the same
 * way through checkSettingsStatus, fetchSettingsStatusFromServer and statusHandler, and it also
 * shows an alert. Saving checks the field, wraps it in a JSON object, encodes it and hands it to a
 * SettingsSaveTask. The static settingsChanged flag tracks unsaved edits and decides whether
 * leaving the screen asks to discard them.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

public class LocationFilterSettingScreen extends BaseActivity {
    /**
     * Holds the activity itself; onCreate's error path reports through it.
     */
    Context context = this;
    ProgressBar progressBar = null;
    RelativeLayout settingsUpdateLayout = null;
    EditText intervalField = null;
    TextView saveButton = null;
    /**
     * Static, so it is shared by every instance and outlives a recreated activity. It is set by
     * each text change and cleared when a server value is loaded, a save is sent, a discard is
     * chosen or onCreate finishes.
     */
    static boolean settingsChanged = false;

    /**
     * Created on the main thread, so the worker threads post to the main looper here and views can
     * be touched. msg.what carries the server "code", 200 when there was no response or no
     * code, or 500 when the thread failed.
     */
    private Handler fetchHandler = new Handler() {
        // Keeps the last result of ResponseHandler.handleResponseCode; it is only read within the
        // same call.
        boolean handled = false;

        public void handleMessage(Message msg) {
            try {

                DebugLog.log("[LocationFilterSettingScreen] inside handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + msg.what);
                // The response body is read only when this returns true; otherwise the handler
                // just hides the progress bar.
                handled = ResponseHandler.handleResponseCode(LocationFilterSettingScreen.this, msg.what);

                if (handled) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // The message carries only the code, so the body comes from the static field
                    // the worker thread filled before it sent the message.
                    if (AppConfig.serverResponse != null) {
                        if (AppConfig.serverResponse.has("settingsApplied")) {
                            // The comparison ignores case and matches exactly "1", which hides the
                            // banner; any other value, such as "0", shows it. settingsUpdateLayout
                            // is assigned in onStart, so this relies on onStart having run first.
                            if (AppConfig.serverResponse.getString("settingsApplied").equalsIgnoreCase("1")) {
                                settingsUpdateLayout.setVisibility(View.GONE);
                            } else {
                                settingsUpdateLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside handleMessage() keyword is missing settingsApplied");
                        }
                        if (AppConfig.serverResponse.has("interval")) {

                            // getString throws if the key maps to JSON null; the catch below then
                            // hides the progress bar and reports the error.
                            String interval = AppConfig.serverResponse.getString("interval");
                            intervalField.setText(interval);
                            // Puts the cursor after the last character, for example at position 2
                            // for "15".
                            intervalField.setSelection(interval.length());
                            // setText above fires the text watcher, which turns the save button to
                            // the active colour and sets settingsChanged; these two lines must
                            // come after it so a freshly loaded value does not count as an unsaved
                            // edit.
                            AppConfig.setViewColor(LocationFilterSettingScreen.this, saveButton, R.color.grey);
                            settingsChanged = false;


                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside handleMessage() keyword is missing interval");
                        }

                    }

                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                DebugLog.log("[LocationFilterSettingScreen] inside handleMessage() end");
            } catch (Exception e) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[LocationFilterSettingScreen]: Exception occured inside Handler");
            }

        }
    };
    /**
     * Handles the reply to a status check the same way as fetchHandler but leaves the interval
     * field alone, and pops an alert saying whether the device has applied the settings.
     */
    private Handler statusHandler = new Handler() {
        boolean handled = false;

        public void handleMessage(Message msg) {
            try {

                DebugLog.log("[LocationFilterSettingScreen] inside settings_check_Handler handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + msg.what);
                handled = ResponseHandler.handleResponseCode(LocationFilterSettingScreen.this, msg.what);

                if (handled) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (AppConfig.serverResponse != null) {
                        if (AppConfig.serverResponse.has("settingsApplied")) {
                            if (AppConfig.serverResponse.getString("settingsApplied").equalsIgnoreCase("1")) {
                                settingsUpdateLayout.setVisibility(View.GONE);
                                // The alert text is read from the application context's resources,
                                // while the dialog itself is built on this activity.
                                showAlert(MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_title), MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_messagebody));

                            } else {
                                settingsUpdateLayout.setVisibility(View.VISIBLE);
                                showAlert(MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_title), MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_messagebody));

                            }
                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside handleMessage() keyword is missing settingsApplied");
                        }

                    }

                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                DebugLog.log("[LocationFilterSettingScreen] inside settings_check_Handler handleMessage() end");
            } catch (Exception e) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[LocationFilterSettingScreen]: Exception occured inside Handler");
            }

        }
    };

    /**
     * This method is used to fetch Current locaiotn setting from server
     *
     * @return JSON Object
     */
    private JSONObject fetchSettingsFromServer() {
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[LocationFilterSettingScreen]: inside LocationFilterSettingScreen sendRequestToServer");
            // Refreshes the shared session id from stored preferences before each request.
            AppConfig.sessionId = PreferenceStore.getSessionToken(context);

            // The query takes deviceId and licenseId from the static AppConfig fields as they
            // stand when the thread runs.
            String URL = AppConfig.getServerUrl(MyApplication.getAppContext())
                    + "/secure/settings/get?&productName=secureteen&deviceId=" + AppConfig.deviceId
                    + "&licenseId=" + AppConfig.licenseId
                    + "&resellerId=careteen&settingType=LOCATION";
            ErrorReporter.getInstance(getApplicationContext()).report("[LocationFilterSettingScreen]: inside LocationFilterSettingScreen" + URL);

            // Tries up to AppConfig.retryCount times and stops at the first non-null reply; with a
            // count of 3 and two null replies, three requests are made. Each attempt writes
            // straight into the shared static field, which the handler reads later. If retryCount
            // is 0 the loop does nothing and whatever the field already held is returned.
            for (int i = 0; i < AppConfig.retryCount; i++) {

                AppConfig.serverResponse = ServerClient.sendGetRequest(context, URL);
                DebugLog.log("[LocationFilterSettingScreen] inside LocationFilterSettingScreen() responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null)
                    break;
            }
            return AppConfig.serverResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[LocationFilterSettingScreen]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }

    /**
     * This method is used to fetch the apply status of the location setting from server
     *
     * @return JSON Object
     */
    private JSONObject fetchSettingsStatusFromServer() {
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[LocationFilterSettingScreen]: inside LocationFilterSettingScreen sendRequestToServerToCheckSettings");
            AppConfig.sessionId = PreferenceStore.getSessionToken(context);

            String URL = AppConfig.getServerUrl(MyApplication.getAppContext())
                    + "/secure/settings/status/get?&productName=secureteen&deviceId=" + AppConfig.deviceId
                    + "&licenseId=" + AppConfig.licenseId
                    + "&resellerId=careteen&settingType=LOCATION";
            ErrorReporter.getInstance(getApplicationContext()).report("[SignUPINActivity]: inside LocationFilterSettingScreen" + URL);

            // Same retry rule as fetchSettingsFromServer: at most AppConfig.retryCount attempts,
            // ending at the first non-null reply, each stored in the shared static field.
            for (int i = 0; i < AppConfig.retryCount; i++) {

                AppConfig.serverResponse = ServerClient.sendGetRequest(context, URL);
                DebugLog.log("[LocationFilterSettingScreen] inside LocationFilterSettingScreen()sendRequestToServerToCheckSettings  responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null)
                    break;
            }
            return AppConfig.serverResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[LocationFilterSettingScreen]: Exception occured inside sendRequestToServerToCheckSettings");
            return null;
        }
    }

    /**
     * This method is used to check the setting status to server
     *
     * @param view
     */
    public void checkStatusClick(View view) {
        try {
            // Replaces any earlier response with an empty object, so that if the request loop
            // assigns nothing the handler finds no settingsApplied key rather than data left from
            // a previous request.
            AppConfig.serverResponse = new JSONObject();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The progress bar is shown before the thread starts; statusHandler hides it on every
            // path, including failures.
            checkSettingsStatus();
        } catch (Exception e) {

            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside checkStatusClick() Exception is :" + e.toString());
        }
    }

    /**
     * This method is start a thread to check the pending status for apply settings from server
     */
    public void checkSettingsStatus() {
        try {


            DebugLog.log("[LocationFilterSettingScreen] inside checkSettingsFromServer() ");


            // The request runs off the main thread; results come back only through statusHandler,
            // since views may only be touched on the main thread.
            Thread th = new Thread() {
                public void run() {
                    try {
                        JSONObject json = fetchSettingsStatusFromServer();

                        if (json != null) {
                            // isNull is true both for a missing key and for JSON null, and both
                            // send 200. A present code is turned into text and parsed, so "100"
                            // becomes message 100, while a non-numeric code such as "ok" throws
                            // and ends in message 500.
                            if (!json.isNull("code")) {
                                String code = json.get("code").toString();
                                AnalyticsTracker.logEvent(getApplicationContext(), "Server Response " + code);
                                // Both branches send the same message; a code of 100 also reports
                                // the whole reply.
                                if (code.equalsIgnoreCase("100")) {
                                    statusHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));

                                    ErrorReporter.getInstance(getApplication()).report("[Forgot LocationFilterSettingScreen]: Email Sent Successfully on id :" + json);

                                } else {
                                    statusHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside LocationFilterSettingScreen checkSettingsFromServer code object not found ");
                                statusHandler.sendEmptyMessage(200);
                            }

                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).report("Inside LocationFilterSettingScreen checkSettingsFromServer json object is null");
                            // No reply after all retries is sent as 200, so the handler decides
                            // whether an empty response is acceptable.
                            statusHandler.sendEmptyMessage(200);
                        }
                    } catch (Exception e) {
                        // Any failure in the thread, including a parse error on the code, becomes
                        // 500 so the handler can hide the progress bar.
                        statusHandler.sendEmptyMessage(500);
                    }
                }
            };


            th.start();
        } catch (Exception e) {

            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }

    /**
     * This method is start a thread to get settings from server
     */
    public void loadSettingsFromServer() {
        try {
            DebugLog.log("[LocationFilterSettingScreen] inside getLicenseDetailsFromServer() ");
            // Shown here and hidden by fetchHandler on every path, so progressBar must be bound
            // before this is called.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Same flow as checkSettingsStatus, but it uses fetchSettingsFromServer and
            // fetchHandler: code 100 is also reported in full, a missing code or a null reply
            // sends 200, and an exception sends 500.
            Thread th = new Thread() {
                public void run() {
                    try {
                        JSONObject json = fetchSettingsFromServer();

                        if (json != null) {
                            if (!json.isNull("code")) {
                                String code = json.get("code").toString();
                                AnalyticsTracker.logEvent(getApplicationContext(), "Server Response " + code);
                                // Both branches post the parsed code; only the 100 branch adds the
                                // report.
                                if (code.equalsIgnoreCase("100")) {
                                    fetchHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));

                                    ErrorReporter.getInstance(getApplication()).report("[ LocationFilterSettingScreen]:  :" + json);

                                } else {
                                    fetchHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside LocationFilterSettingScreen code object not found ");
                                fetchHandler.sendEmptyMessage(200);
                            }

                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).report("Inside LocationFilterSettingScreen json object is null");
                            fetchHandler.sendEmptyMessage(200);
                        }
                    } catch (Exception e) {
                        // Views belong to the UI thread: the handler hides the progress bar.
                        fetchHandler.sendEmptyMessage(500);
                    }
                }
            };
            th.start();
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }

    /**
     * The positive button sets result 1 and leaves the screen open with the edit kept. The
     * negative button clears the static flag before finishing, so the next instance does not start
     * out marked as changed.
     */
    public void showDiscardDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.introductory_alert_box_btn_title))
                .setMessage(getResources().getString(R.string.introductory_alert_box_btn_message))
                .setPositiveButton(getResources().getString(R.string.introductory_alert_box_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(1);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingsChanged = false;
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Same test as the toolbar back button, so both routes ask before dropping an unsaved
        // edit.
        if (settingsChanged) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * This method is called for creating the location setting screen.
     * It binds the views, sets up the button listeners and starts loading the settings from server.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {


            DebugLog.log("[LocationFilterSettingScreen] START onCreate() ");


            // The layout must be set before any findViewById call below, or every lookup returns
            // null.
            setContentView(R.layout.activity_location_filter_setting__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            saveButton = (TextView) findViewById(R.id.savechg);
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            intervalField = (EditText) findViewById(R.id.location_time_et);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsChanged) {
                        showDiscardDialog();
                    } else {
                        finish();
                    }
                }
            });

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);

            // Opens the help page; the shared helpSettingType field is set before startActivity so
            // it is already in place when that screen starts.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.helpSettingType = "location_settings";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            // Bound before loadSettingsFromServer, which shows it at once.
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            loadSettingsFromServer();

            // Fires on every change, including the programmatic setText in fetchHandler, which is
            // why that handler resets the button colour and flag afterwards.
            intervalField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AppConfig.setViewColor(LocationFilterSettingScreen.this, saveButton, R.color.TopeBar);
                    settingsChanged = true;
                }
            });
            // Because the flag is static it may still be true from an earlier instance; this reset
            // makes a new screen start unchanged with a grey save button.
            AppConfig.setViewColor(this, saveButton, R.color.grey);
            settingsChanged = false;

            String licenseStatus = PreferenceStore.getLicenseStatus(getApplicationContext());
            // A status of "yes" changes the save button to the text from basic_rules_button_text,
            // with no drawables and fixed padding; saveChanges then opens the upgrade screen
            // instead of saving.
            if (licenseStatus.equalsIgnoreCase("yes")) {
                saveButton.setText(Html.fromHtml(getString(R.string.basic_rules_button_text)));
                saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                saveButton.setPadding((int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp));
            }
            DebugLog.log("[LocationFilterSettingScreen] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[LocationFilterSettingScreen] inside onCreate() Exception is :" + e.toString());
        }
    }


    /**
     * This method is called  when this screen is rendered on the screen
     * Hides the settings update layout and reports the screen to Tracker
     */

    @Override
    protected void onStart() {
        super.onStart();
        try {

            // Looked up here rather than in onCreate, and hidden each time the screen starts until
            // a handler decides from the server reply whether to show it.
            settingsUpdateLayout = (RelativeLayout) findViewById(R.id.setting_update_rv);
            settingsUpdateLayout.setVisibility(View.GONE);
            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.activity_name_location_filter_setting));
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside onStart() Exception is :" + e.toString());
        }
    }

    /**
     * This method is used to save changes to server
     *
     * @param view
     */
    public void saveChanges(View view) {
        try {
            DebugLog.log("[LocationFilterSettingScreen] inside saveChanges() ");
            AnalyticsTracker.logEvent(this, getResources().getString(R.string.savechange));
            boolean validCheck;

            String licenseStatus = PreferenceStore.getLicenseStatus(getApplicationContext());
            // Same license test as onCreate: with "yes" the field is neither checked nor sent.
            if (licenseStatus.equalsIgnoreCase("yes")) {
                startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                // validateInterval returns true when the field is empty, so the save goes ahead
                // only on false.
                validCheck = validateInterval(this);
                if (!validCheck) {
                    // Cleared only when the interval is sent, so an empty field or a missing
                    // network keeps the edit.
                    AppConfig.setViewColor(this, saveButton, R.color.grey);
                    settingsChanged = false;
                    AppConfig.serverResponse = new JSONObject();
                    // The object holds only the interval key; for a field reading "15" it
                    // serialises as {"interval":"15"}, which is then passed through
                    // AppConfig.encodeData.
                    AppConfig.serverResponse.put("interval", intervalField.getText());
                    if (AppConfig.serverResponse != null) {
                        DebugLog.log("[LocationFilterSettingScreen] inside saveChanges() PARENT_LOCATION_SETTINGS_RESPONCE " + AppConfig.serverResponse.toString());
                        String settingsString = AppConfig.serverResponse.toString();

                        DebugLog.log("[LocationFilterSettingScreen] inside saveChanges() " + settingsString.trim().toString());
                        DebugLog.log("[LocationFilterSettingScreen] inside saveChanges() " + AppConfig.encodeData(settingsString.trim().toString()));

                        // The encoded string goes to the task together with the setting type
                        // LOCATION; start() begins its work, and this method returns without
                        // waiting for it.
                        SettingsSaveTask savesettings = new SettingsSaveTask(this, "LOCATION", AppConfig.encodeData(settingsString));
                        // The task receives the banner view along with a true flag.
                        savesettings.setUpdateLayout(true, settingsUpdateLayout);
                        savesettings.start();

                    } else {
                        DebugLog.log("[LocationFilterSettingScreen] inside saveChanges() null");
                    }
                }
            } else {
                // Without a network the alert is shown and the flag stays set, so the edit
                // survives and can be saved later.
                showAlert(getResources().getString(R.string.device_register_activity_alert_box_title), getResources().getString(R.string.connection_error_message));
            }

        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside saveChanges() Exception is :" + e.toString());
        }
    }

    /**
     * This method is used to focus the interval text feild
     *
     * @param view
     */

    public void setFocusInTextField(View view) {
        try {
            intervalField.requestFocus();
            // The keyboard is requested with the application object as context, right after the
            // field takes focus.
            AppConfig.showKeyboard(this.getApplication(), intervalField);
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[LocationFilterSettingScreen] inside setFocusInTextField() Exception is :" + e.toString());
        }
    }

    /**
     * This method is used to show the allert dialog with some message
     *
     * @param errorTitle(String)   Title of allert dailog
     * @param errorMessage(String) Message of allert dialog
     */
    public void showAlert(String errorTitle, String errorMessage) {
        // The button listener does nothing; pressing it simply closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(errorTitle)
                .setMessage(errorMessage)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })

                .show();
    }

    /**
     * This method is used to validate the Interval if it is empty then it gives a alert dailog.
     *
     * @return true if the interval field is empty
     */
    public boolean validateInterval(Context context) {
        // true means the field is empty, the opposite of what the method name suggests. If an
        // exception occurs, whatever value the flag held at that moment is returned.
        boolean flag = false;
        try {
            String intervals = intervalField.getText().toString();
            AnalyticsTracker.logEvent(context, "Interval : " + intervals);

            // Only whitespace counts as empty too: "  " trims to length 0 and triggers the alert.
            if (intervals.trim().length() == 0) {
                AppConfig.resetFieldState(context, intervalField);
                // Give an alert
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.location_valid_interval));
                // Focus and the keyboard return to the field so the user can type a value right
                // after dismissing the alert.
                intervalField.requestFocus();
                AppConfig.showKeyboard(context, intervalField);
                flag = true;
                AnalyticsTracker.logEvent(context, "Save Changes: interval field empty");
            }
            return flag;
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report(e.toString() + "\r\n" + "[SignUPINActivity]:Exception occured inside grabEnteredTextForSignIN");
            return flag;
        }
    }
}
