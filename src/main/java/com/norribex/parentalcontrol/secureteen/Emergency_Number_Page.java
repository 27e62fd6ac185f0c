/*
 * Shows a list of named emergency phone numbers that the user can load from a server, add to,
 * delete from and send back. When the activity is created, a background thread fetches the list
 * with retries and stores the reply in AppConfig.settingsResponse. It then posts the reply code to
 * numbersHandler, which runs on the UI thread, parses the reply with Gson and binds an
 * EmergencyNumberAdapter. Adds and deletes change the shared numbers list in place and set the
 * static hasUnsavedChanges flag, which the back button and the back key check before leaving.
 * saveChanges serializes the list and hands it to SettingsSaveTask, and a second thread and
 * handler pair asks the server whether the saved settings have been applied. A layout listener
 * hides the sync bar while the soft keyboard is open.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Emergency_number.EmergencyNumberPojo;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Emergency_number.EmergencyNumberPojo.EmergencyNumber;
import com.norribex.parentalcontrol.secureteen.adapter.EmergencyNumberAdapter;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.receiver.KeyboardVisibilityListener;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements KeyboardVisibilityListener so that registerKeyboardListener can pass this activity as
 * the callback that onGlobalLayout notifies.
 */
public class Emergency_Number_Page extends BaseActivity implements KeyboardVisibilityListener {

    private EditText nameField, phoneField;
    private LinearLayout syncLayout;
    private Button addButton;
    private EmergencyNumberAdapter adapter;
    TextView syncNowText = null;
    /**
     * Set when the instance is constructed, so the anonymous listeners can use it to build
     * adapters without naming the outer class.
     */
    Context context = this;
    RelativeLayout settingsUpdateLayout = null;
    ProgressBar progressBar = null;
    /**
     * Stays null until numbersHandler assigns the parsed list or the add button creates an empty
     * one. The adapter is built on this same list object, so changes made here appear once a
     * notify call runs.
     */
    List<EmergencyNumber> numbers;
    /**
     * Because it is static, one value is shared by every instance of this class rather than kept
     * per screen.
     */
    static boolean hasUnsavedChanges = false; // Track if the list has changes that are not saved yet
    RecyclerView numbersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything after this call sits in one try block, so an exception in any step skips the
        // remaining setup, including the click listeners, and is only reported.
        super.onCreate(savedInstanceState);

        try {
            DebugLog.log("[Emergency_Number_Page] START onCreate() ");
            setContentView(R.layout.activity_emergency_number__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            addButton = (Button) findViewById(R.id.add_interval_btn);
            nameField = (EditText) findViewById(R.id.name_et);
            phoneField = (EditText) findViewById(R.id.phone_et);
            syncNowText = (TextView) findViewById(R.id.synchnow);
            numbersList = (RecyclerView) findViewById(R.id.schedule_list);
            syncLayout = (LinearLayout) findViewById(R.id.sync_layout);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            numbersList.setLayoutManager(layoutManager);
            // The progress bar is looked up before fetchEmergencyNumbers runs so that the fetch
            // can show it.
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);

            // The default animator plays the removal that deleteListener signals with
            // notifyItemRemoved.
            numbersList.setItemAnimator(new DefaultItemAnimator());

            // Registered after syncLayout is assigned, because the keyboard callback changes that
            // view's visibility.
            registerKeyboardListener(this);

            // numbers and adapter are assigned in numbersHandler; when that load leaves no list,
            // the add button starts an empty one.
            fetchEmergencyNumbers();
            // Add new number to the list
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = nameField.getText().toString();
                    String phone = phoneField.getText().toString();

                    // Checks run in order: non-empty name, name accepted by AppConfig.isValidName,
                    // non-empty phone matching Patterns.PHONE, then no duplicate. The first check
                    // that fails shows its alert and nothing is added. Example: name "Mom" with an
                    // empty phone passes the first two checks and stops at the empty_valid_phone
                    // alert.
                    if (!name.equals("")) {

                        if (AppConfig.isValidName(Emergency_Number_Page.this, name)) {
                            if (!phone.equals("") && Patterns.PHONE.matcher(phone).matches()) {

                                // The duplicate test compares only the phone strings, as typed.
                                // "555 1234" and "5551234" therefore count as different numbers,
                                // and the name is never compared.
                                if (!isDuplicateNumber(phone)) {
                                    // EmergencyNumber is an inner class, so a new instance needs
                                    // an enclosing EmergencyNumberPojo, which is created here only
                                    // for that purpose.
                                    EmergencyNumber number = new EmergencyNumberPojo().new EmergencyNumber();
                                    number.setName(name);
                                    number.setNumber(phone);
                                    if (numbers == null) {
                                        numbers = new ArrayList<>();
                                        // A fresh adapter is bound to the new list so that later
                                        // notify calls reach the list the RecyclerView actually
                                        // shows.
                                        adapter = new EmergencyNumberAdapter(context, numbers, deleteListener);
                                        numbersList.setAdapter(adapter);
                                    }
                                    // Inserting at index 0 puts the newest entry at the top, and
                                    // the full notifyDataSetChanged rebinds every row.
                                    numbers.add(0, number);
                                    adapter.notifyDataSetChanged();
                                    nameField.setText("");
                                    phoneField.setText("");
                                    // The TopeBar colour marks the sync text as pending. Grey is
                                    // set again after a load or a send.
                                    AppConfig.setSyncTextColor(Emergency_Number_Page.this, syncNowText, R.color.TopeBar);
                                    hasUnsavedChanges = true;
                                } else {
                                    showAlert(getResources().getString(R.string.app_name),
                                            getResources().getString(R.string.contact_already_exit));
                                }
                            } else {
                                showAlert(getResources().getString(R.string.app_name),
                                        getResources().getString(R.string.empty_valid_phone));
                            }
                        } else {
                            showAlert(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title),
                                    getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body));
                        }

                    } else {
                        showAlert(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title),
                                getResources().getString(R.string.empty_name));
                    }
                }
            });
            // saveChanges resets the flag and colour once the list is sent.
            syncLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugLog.log("[Emergency_Number_Page] inside onClick() ");
                    // The sync bar is the only control on this screen that sends the list.
                    saveChanges(syncLayout);
                }
            });

            ImageView cancelButton = (ImageView) findViewById(R.id.back_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves at once when nothing is pending; otherwise the dialog decides whether
                    // to stay or discard.
                    if (hasUnsavedChanges) {
                        showDiscardDialog();
                    } else {
                        finish();
                    }
                }
            });
            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help topic is written to the shared static field before the start call
                    // for Help_Page.
                    AppConfig.helpTopic = "emergency_call_settings";
                    startActivity(new Intent(Emergency_Number_Page.this, Help_Page.class));
                }
            });

            // When the stored upgrade flag is "yes" in any letter case, the sync text is replaced
            // with rendered HTML, its drawables are removed and its padding is reset. In that
            // state saveChanges opens UpgradeLicenceActivity instead of sending the list.
            if (PreferenceStore.getUpgradeRequired(getApplicationContext()).equalsIgnoreCase("yes")) {
                syncNowText.setText(Html.fromHtml(getString(R.string.basic_rules_button_text)));
                syncNowText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                syncNowText.setPadding((int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp),
                        (int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp));
            }
            DebugLog.log("[Emergency_Number_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log("[Emergency_Number_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    protected void onStart() {
        // Looks up and hides the not-applied banner each time the activity becomes visible.
        // settingsUpdateLayout stays null until the first onStart, and parseEmergencyNumbers and
        // settingsHandler show the banner again when the server reports that the settings are not
        // applied.
        super.onStart();

        try {

            settingsUpdateLayout = (RelativeLayout) findViewById(R.id.setting_update_rv);
            settingsUpdateLayout.setVisibility(View.GONE);
            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.activity_name_emergency_number));
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Emergency_Number_Page] inside onStart() Exception is :" + e.toString());
        }
    }

    /**
     * Takes a View so it can act as a click handler. The status reply is reset to an empty object
     * before the thread starts, and the thread then overwrites it with the server reply or null.
     */
    public void checkStatusClick(View view) {

        try {

            AppConfig.settingsStatusResponse = new JSONObject();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            checkSettingsFromServer();

        } catch (Exception e) {

            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Emergency_Number_Page] inside checkStatusClick() Exception is :" + e.toString());
        }
    }

    /**
     * Flow: record the event, divert to the upgrade screen if one is required, and show an alert
     * when offline. Otherwise clear the pending state, serialize numbers, encode the result and
     * start a SettingsSaveTask for the EMERGENCY_NUMBERS setting type.
     */
    public void saveChanges(View view) {
        try {
            DebugLog.log("[Emergency_Number_Page] inside saveChanges() ");
            AnalyticsTracker.trackEvent(this, getResources().getString(R.string.savechange));
            // Returns before the connectivity check, so edits stay pending when an upgrade is
            // required.
            if (PreferenceStore.getUpgradeRequired(getApplicationContext()).equalsIgnoreCase("yes")) {
                Intent intent = new Intent(getApplicationContext(), UpgradeLicenceActivity.class);
                startActivity(intent);
                return;
            }
            if (NetworkUtils.isConnected(this)) {
                // Cleared only when the list is sent, so an offline tap keeps the edits.
                AppConfig.setSyncTextColor(this, syncNowText, R.color.grey);
                hasUnsavedChanges = false;
                // Reads numbers.size(), so this line relies on numbers having been set by a load
                // or an add.
                DebugLog.log("[Emergency_Number_Page] inside saveChanges() " + numbers.size());
                EmergencyNumberPojo pojo = new EmergencyNumberPojo();
                pojo.setEmergencyNumbers(numbers);

                Gson gson = new Gson();
                // Serializing against EmergencyNumberPojo writes the whole wrapper object, with
                // the list set just above. For example, a single entry named "Mom" with number
                // "5551234" becomes one element of that list in the JSON.
                String settingsString = gson.toJson(pojo, EmergencyNumberPojo.class);
                ErrorReporter.getInstance(this).log("[Emergency_Number_Page] inside saveChanges() " + settingsString.toString());
                DebugLog.log("[Emergency_Number_Page] inside saveChanges() " + settingsString.trim().toString());
                DebugLog.log("[Emergency_Number_Page] inside saveChanges() " + AppConfig.encodeSettings(settingsString.trim().toString()));

                // The same encoded string is built here as in the log line above. setStatusLayout
                // passes the not-applied banner to the task before start() runs it.
                SettingsSaveTask settingsSaveTask = new SettingsSaveTask(Emergency_Number_Page.this, "EMERGENCY_NUMBERS", AppConfig.encodeSettings(settingsString));
                settingsSaveTask.setStatusLayout(true, settingsUpdateLayout);
                settingsSaveTask.start();
            } else {
                showAlert(getResources().getString(R.string.device_register_activity_alert_box_title),
                        getResources().getString(R.string.connection_error_message));
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Emergency_Number_Page] inside saveChanges() Exception is :" + e.toString());
        }
    }

    /**
     * The positive button only sets result code 1 and leaves the activity open with the flag still
     * set. The negative button clears the flag and finishes without saving. Either button closes
     * the dialog.
     */
    public void showDiscardDialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.introductory_alert_box_btn_title))
                .setMessage(getResources().getString(R.string.introductory_alert_box_btn_message)).setPositiveButton(getResources().getString(R.string.introductory_alert_box_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(1);
                    }
                }).setNegativeButton(getResources().getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hasUnsavedChanges = false; // Reset the flag
                finish(); // Go back without saving
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the on-screen back button, so unsaved edits always
        // lead to the discard dialog first.
        if (hasUnsavedChanges) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * The network call runs on a new thread, and only an int code crosses to settingsHandler,
     * which was created on the UI thread and so runs its messages there. The reply's code is
     * parsed as an int, a missing code or a null reply sends 200, and any exception sends 500.
     * Example: a reply with code "100" sends 100.
     */
    public void checkSettingsFromServer() {
        try {

            DebugLog.log("[Emergency_Number_Page] inside checkSettingsFromServer() ");
            Thread background = new Thread() {
                @Override
                public void run() {
                    try {
                        final JSONObject json = sendSettingsRequest();

                        if (json != null) {
                            if (!json.isNull("code")) {

                                // A code that is not an integer makes parseInt throw, and the
                                // catch sends 500.
                                String code = json.get("code").toString();
                                AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + code);
                                // Both branches send the same parsed code. The "100" branch also
                                // logs the full reply.
                                if (code.equalsIgnoreCase("100")) {
                                    settingsHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).log("[ Emergency_Number_Page]: Email  :" + json);

                                } else {
                                    settingsHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }

                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside Emergency_Number_Page checkSettingsFromServer code object not found ");
                                settingsHandler.sendEmptyMessage(200);

                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).log("Inside Emergency_Number_Page checkSettingsFromServer json object is null");
                            settingsHandler.sendEmptyMessage(200);

                        }
                    } catch (Exception e) {
                        settingsHandler.sendEmptyMessage(500);
                    }
                }
            };
            background.start();
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Emergency_Number_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());

        }
    }

    /**
     * Mirrors checkSettingsFromServer but sends codes to numbersHandler. The reply itself travels
     * through AppConfig.settingsResponse, which numbersHandler reads afterwards. A missing code or
     * a null reply sends 200, and an exception sends 500.
     */
    public void fetchEmergencyNumbers() {
        try {

            DebugLog.log("[Emergency_Number_Page] inside getLicenseDetailsFromServer() ");
            // Shown here on the calling thread and hidden by numbersHandler in each of its
            // branches.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            Thread background = new Thread() {
                @Override
                public void run() {
                    try {
                        final JSONObject json = sendNumbersRequest();

                        if (json != null) {
                            if (!json.isNull("code")) {

                                String code = json.get("code").toString();
                                AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + code);
                                if (code.equalsIgnoreCase("100")) {
                                    numbersHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).log("[ Emergency_Number_Page]::" + json);

                                } else {
                                    numbersHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }

                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside Emergency_Number_Page code object not found ");
                                numbersHandler.sendEmptyMessage(200);

                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).log("Inside Emergency_Number_Page json object is null");
                            numbersHandler.sendEmptyMessage(200);

                        }
                    } catch (Exception e) {
                        // Views belong to the UI thread: the handler hides the progress bar.
                        numbersHandler.sendEmptyMessage(500);
                    }


                }


            };
            background.start();
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Emergency_Number_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());

        }
    }

    /**
     * Turns any exception from parsing into a null list, which numbersHandler then passes to the
     * adapter.
     */
    private List<EmergencyNumber> getDataFromServer() {
        try {
            return parseEmergencyNumbers();
        } catch (Exception e) {
            ErrorReporter.getInstance(this).log("[Emergency_Number_Page] inside getDataFromServer() Exception is :" + e.toString());
        }
        return null;
    }

    /**
     * Reads the reply that sendNumbersRequest stored in AppConfig.settingsResponse and parses it
     * into EmergencyNumberPojo. It shows the banner unless settingsApplied is "1", then returns
     * the list. It runs inside numbersHandler on the UI thread, which is why it may change view
     * visibility. A null reply makes toString throw, and the catch returns null.
     */
    List<EmergencyNumber> parseEmergencyNumbers() {
        EmergencyNumberPojo numbersPojo;
        try {
            String responseString = AppConfig.settingsResponse.toString();
            numbersPojo = new Gson().fromJson(responseString, EmergencyNumberPojo.class);
            if (numbersPojo != null) {
                // A null settingsApplied value throws here, and the catch returns null instead of
                // the list.
                if (numbersPojo.getSettingsApplied().equalsIgnoreCase("1")) {
                    settingsUpdateLayout.setVisibility(View.GONE);
                } else {
                    settingsUpdateLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside web_set() Exception is :" + e.toString());
            return null;
        }
        // If Gson yields null, this call throws, and getDataFromServer turns that into a null
        // list.
        return numbersPojo.getEmergencyNumbers();
    }

    /**
     * Builds a GET URL from AppConfig.deviceId, AppConfig.licenseId and the EMERGENCY_NUMBERS
     * setting type. It calls ServerClient.getJson up to AppConfig.maxRetries times and stops at
     * the first non-null reply. The reply is stored in the shared AppConfig.settingsResponse and
     * returned. If maxRetries is 0 the loop never runs and the previous value of settingsResponse
     * is returned.
     */
    private JSONObject sendNumbersRequest() {
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[Emergency_Number_Page]: inside Emergency_Number_Page sendRequestToServer");
            // AppConfig.sessionData is refreshed from PreferenceStore before each request.
            AppConfig.sessionData = PreferenceStore.getSessionData(context);
            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/settings/get?"
                    + "&productName=secureteen" + "&deviceId=" + AppConfig.deviceId + "&licenseId=" + AppConfig.licenseId + "&resellerId=careteen&settingType=EMERGENCY_NUMBERS";

            ErrorReporter.getInstance(getApplicationContext()).log("[Emergency_Number_Page]: inside Emergency_Number_Page" + url);
            // Example: with maxRetries 3, a null first reply and a non-null second reply make two
            // calls and return the second reply.
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.settingsResponse = ServerClient.getJson(context, url);
                DebugLog.log("[Emergency_Number_Page] inside Emergency_Number_Page() responce from server " + AppConfig.settingsResponse);
                if (AppConfig.settingsResponse != null) {
                    break;
                }

            }
            return AppConfig.settingsResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[Emergency_Number_Page]: Exception occured inside sendForgotPasswordRequestToServer");
        }
        return null;

    }

    /**
     * Same retry loop as sendNumbersRequest, but against the status endpoint, storing the reply in
     * AppConfig.settingsStatusResponse, which settingsHandler reads.
     */
    private JSONObject sendSettingsRequest() {
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[App_Setting_Page]: inside App_Setting_Page sendRequestToServerToCheckSettings");
            AppConfig.sessionData = PreferenceStore.getSessionData(context);
            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/settings/status/get?"
                    + "&productName=secureteen" + "&deviceId=" + AppConfig.deviceId + "&licenseId=" + AppConfig.licenseId+"&resellerId=careteen&settingType=EMERGENCY_NUMBERS";

            ErrorReporter.getInstance(getApplicationContext()).log("[SignUPINActivity]: inside App_Setting_Page" + url);
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.settingsStatusResponse = ServerClient.getJson(context, url);
                DebugLog.log("[App_Setting_Page] inside App_Setting_Page()sendRequestToServerToCheckSettings  responce from server " + AppConfig.settingsStatusResponse);
                if (AppConfig.settingsStatusResponse != null) {
                    break;
                }

            }
            return AppConfig.settingsStatusResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[App_Setting_Page]: Exception occured inside sendRequestToServerToCheckSettings");
        }
        return null;

    }

    // Fills the list with the numbers received from the server
    private Handler numbersHandler = new Handler() {
        // Keeps the last result of ResponseHandler.handleResponseCode. It is reassigned on every
        // message and is only read within the same call.
        boolean ok = false;

        // When handleResponseCode accepts msg.what, the list is replaced with the parsed server
        // list, a new adapter is bound, and the flag and grey colour are reset. A completed reload
        // therefore discards any unsaved local edits. Otherwise only the progress bar is hidden.
        @Override
        public void handleMessage(Message msg) {
            try {

                DebugLog.log("[Emergency_Number_Page] inside handleMessage() " + AppConfig.settingsResponse);

                DebugLog.log("code is :" + msg.what);

                ok = ResponseHandler.handleResponseCode(Emergency_Number_Page.this, msg.what);
                if (ok) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    // May be null when parsing failed; the adapter is still built with that value.
                    numbers = getDataFromServer();
                    adapter = new EmergencyNumberAdapter(context, numbers, deleteListener);
                    numbersList.setAdapter(adapter);
                    AppConfig.setSyncTextColor(Emergency_Number_Page.this, syncNowText, R.color.grey);
                    hasUnsavedChanges = false;
                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
                DebugLog.log("[Emergency_Number_Page] inside handleMessage() " + "end");


            } catch (Exception e) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[Emergency_Number_Page]: Exception occured inside Handler");
            }
        }


    };
    /**
     * The adapter calls this with a row position. The entry is removed from the same list object
     * the adapter holds, so the position must index numbers directly. notifyItemRemoved animates
     * the removal, and notifyDataSetChanged then rebinds the remaining rows.
     */
    EmergencyNumberAdapter.ItemDeleteListener deleteListener = new EmergencyNumberAdapter.ItemDeleteListener() {
        @Override
        public void onItemDelete(View v, int position) {
            AppConfig.setSyncTextColor(Emergency_Number_Page.this, syncNowText, R.color.TopeBar);
            hasUnsavedChanges = true;
            DebugLog.log("[Emergency_Number_Page] inside deleteListener() position : " + position);
            // A position outside the list throws IndexOutOfBoundsException, which is not caught
            // here.
            numbers.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();
        }
    };
    // Shows whether the saved settings have been applied on the device
    private Handler settingsHandler = new Handler() {
        // Same pattern as numbersHandler, but it reads AppConfig.settingsStatusResponse and uses
        // only the settingsApplied value parsed from it.
        boolean ok = false;

        @Override
        public void handleMessage(Message msg) {
            try {

                DebugLog.log("[Emergency_Number_Page] inside settings_check_Handler handleMessage() " + AppConfig.settingsResponse);

                DebugLog.log("code is :" + msg.what);

                ok = ResponseHandler.handleResponseCode(Emergency_Number_Page.this, msg.what);
                if (ok) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    // A null status reply makes toString throw here, and the catch then hides the
                    // progress bar.
                    String responseString = AppConfig.settingsStatusResponse.toString();
                    EmergencyNumberPojo statusPojo = new Gson().fromJson(responseString, EmergencyNumberPojo.class);
                    DebugLog.log("[Emergency_Number_Page] inside settings_check_Handler  handleMessage() ");
                    if (statusPojo != null) {
                        DebugLog.log("[Emergency_Number_Page] inside settings_check_Handler  obj.getSettingsApplied() " + statusPojo.getSettingsApplied());
                        // "1" hides the banner and shows the updated alert. Any other non-null
                        // value shows the banner and the not-updated alert.
                        if (statusPojo.getSettingsApplied().equalsIgnoreCase("1")) {
                            settingsUpdateLayout.setVisibility(View.GONE);
                            showAlert(MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_title),
                                    MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_messagebody));
                        } else {
                            settingsUpdateLayout.setVisibility(View.VISIBLE);
                            showAlert(MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_title),
                                    MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_messagebody));
                        }

                    }

                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
                DebugLog.log("[Emergency_Number_Page] inside settings_check_Handler handleMessage() " + "end");


            } catch (Exception e) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[Emergency_Number_Page]: Exception occured inside Handler");

            }
        }
    };

    public void showAlert(String title, String message) {
        // The single button has an empty handler, so clicking it only closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Linear scan over numbers that returns true at the first number equal to key, ignoring case.
     * A null list gives false. An entry with a null number does not match, because
     * equalsIgnoreCase(null) returns false.
     */
    private boolean isDuplicateNumber(String key) {
        boolean status = false;
        try {

            DebugLog.log("[Emergency_Number_Page] inside checkDuplication() key" + key);
            if (numbers != null) {
                for (int i = 0; i < numbers.size(); i++) {
                    String keyToMatch = numbers.get(i).getNumber();
                    DebugLog.log("[Emergency_Number_Page] inside checkDuplication() keyToMatch" + keyToMatch);
                    if (key.equalsIgnoreCase(keyToMatch)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(this).log("[Emergency_Number_Page] inside checkDuplication() Exception is :" + e.toString());

        }
        return status;
    }

    private void registerKeyboardListener(KeyboardVisibilityListener listener) {
           /* Listen for global layout changes using ViewTreeObserver */
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The listener runs on every global layout pass of the content view's first child. It
        // keeps its own keyboardOpen state and reuses one Rect across calls.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // To track keyboard visibility
            private boolean keyboardOpen;

            // Keyboard height threshold in dp
            private final int threshold = 100 + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 48 : 0);

            // Reused for the visible window frame
            private final Rect visibleFrame = new Rect();

            // Measures how much of the root view the visible window frame leaves out. Example: on
            // API 21 or newer the threshold is 148 dp, which is 296 px at density 2.0. A root
            // height of 1920 with a frame from 0 to 1000 gives a difference of 920, which is at
            // least 296, so the keyboard counts as visible.
            @Override
            public void onGlobalLayout() {

                // Convert the threshold from dp to px
                float spDimen = threshold;
                DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();
                int pxConvert = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spDimen, metrics);

                /** Fetch visible window frame */
                contentView.getWindowVisibleDisplayFrame(visibleFrame);

                // Calculate visible height difference
                int heightDiff = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);

                // Compare with threshold
                boolean isKeyboardVisible = (heightDiff >= pxConvert);

                // Same as before, no changes
                if ((isKeyboardVisible == keyboardOpen)) {
                    // Only a change between open and closed reaches the callback, so repeated
                    // layout passes with the keyboard in the same state send nothing.
                    return;
                }

                // The new state is stored before the callback so that a layout pass triggered by
                // the callback compares against the updated value.
                keyboardOpen = isKeyboardVisible;

                // Notify callback
                listener.onKeyboardVisibilityChanged(isKeyboardVisible);
            }
        });
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // Hiding the sync bar while typing keeps it from sitting above the keyboard; it returns
        // when the keyboard closes.
        if (visible) {
            syncLayout.setVisibility(View.GONE);
        } else {
            syncLayout.setVisibility(View.VISIBLE);
        }
    }
}
