/*
 * Collects a child's name, registers a new device and user profile on the server, then opens the
 * instructions screen. onStart wires the form through initViews, and createSubUser validates the
 * input with grabEnteredText. It then shows a progress dialog and starts a worker thread:
 * completeRegistration builds the user JSON, and createDeviceJsonForSubmitting builds the device
 * request and posts it through sendRequestToServer with retries. The result comes back to the main
 * thread as a message code on responseHandler, which reads the reply body from the shared
 * AppConfig.serverResponse, copies the new ids into AppConfig and starts Instructions_Check_Page.
 * Static fields carry the URL, the request body, the built user JSON and the last typed name
 * between these steps and across instances.
 */
package com.norribex.parentalcontrol.secureteen.edit;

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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Instructions_Check_Page;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anonymous Handler subclasses below hold an implicit reference to this activity, and the
 * annotation silences lint's warning about that. Most methods catch exceptions and log them to
 * ErrorReporter instead of rethrowing, so a failing step stops after logging.
 */
@SuppressLint("HandlerLeak")
public class CreateNewSubUserParentForNewDeviceActivity extends Activity {
    /**
     * Receives the single outcome message that createDeviceJsonForSubmitting posts from the worker
     * thread.
     */
    private Handler responseHandler;
    EditText nameEditText, contactEditText, emailEditText;
    private Spinner genderSpinner, dobSpinner;
    ImageView maleButton, femaleButton;
    MyApplication application;
    /**
     * Static, so the user JSON built by completeRegistration is shared by every instance of this
     * activity. createDeviceJsonForSubmitting attaches it under "user" when no existing user
     * matches.
     */
    static JSONObject subUserJson;
    JSONObject responseJson = null;
    private ProgressDialog progressDialog;
    /**
     * Filled by grabEnteredText and passed to AppHistoryReporter.createSubUserJson.
     * grabEnteredText sets birthYear and gender to fixed values, whatever the spinners show.
     */
    String userName = "",birthYear = "", gender = "";
    /**
     * Nothing shown changes it, so it is always sent as the text "false".
     */
    boolean certificateFlag = false;
    String email = "", extraInfo = "";
    /**
     * Static and public, so the last typed name outlives this activity. initViews writes it back
     * into the name field when the screen starts, unless it is empty.
     */
    public static String lastEnteredName = "";
    String[] genderList = null;
    String[] yearList = null;
    Context context = null;
    /**
     * createDeviceJsonForSubmitting writes these just before sendRequestToServer, which takes no
     * arguments, reads them.
     */
    static String urlToHit, requestBody;

    /**
     * The handlers are built in the constructor. Handler() with no Looper binds to the Looper of
     * the constructing thread, and activities are constructed on the main thread, so handleMessage
     * can show dialogs and start activities.
     */
    public CreateNewSubUserParentForNewDeviceActivity() {
        // Created but never kept
        new Handler() {
            boolean handled = false;

            @Override
            public void handleMessage(Message msg) {
                try {
                    DebugLog.log("code is :" + msg.what);
                    handled = ResponseHandler.handleResponseCode(CreateNewSubUserParentForNewDeviceActivity.this, msg.what);

                    if (handled) {
                        // The flag is reset at once, so a handled result does not carry over to a
                        // later message.
                        handled = false;
                        AppConfig.refreshRequired = true;
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (!responseJson.isNull("available")) {

                            if (responseJson.getBoolean("available")) {

                                // A true "available" goes on to build and send the device request.
                                // A false one shows the already-exists alert instead.
                                createDeviceJsonForSubmitting();

                            } else {
                                showAlert(getResources().getString(R.string.sub_user_already_exsist_error_message_title),
                                        getResources().getString(R.string.sub_user_already_exsist_error_message));
                            }
                        } else {
                            showAlert(getResources().getString(R.string.general_error_message_title),
                                    getResources().getString(R.string.general_error_message));
                        }

                        DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside handleMessage() call select device page from here");
                    } else {
                        progressDialog.dismiss();
                        showAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside Handler");
                    progressDialog.dismiss();
                }
            }
        };

        ///For create profile
        responseHandler = new Handler() {
            boolean handled = false;

            @Override
            public void handleMessage(Message msg) {
                try {
                    DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside handleMessage() " + AppConfig.serverResponse);
                    DebugLog.log("code is :" + msg.what);
                    // msg.what is the code posted by createDeviceJsonForSubmitting: the server's
                    // code, 200 for a missing reply or code, or 0 after an exception.
                    // ResponseHandler decides whether that code counts as handled.
                    handled = ResponseHandler.handleResponseCode(CreateNewSubUserParentForNewDeviceActivity.this, msg.what);
                    DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside handleMessage() " + handled);
                    if (handled) {
                        AppConfig.refreshRequired = true;
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // The response body is read from the shared AppConfig.serverResponse that
                        // sendRequestToServer stored, not from the message; null when no reply came.
                        if (AppConfig.serverResponse != null && AppConfig.serverResponse.has("code")) {
                            // getString returns the code as text whether the server sent 100 or
                            // "100". Any other code shows ResponseHandler's error title and
                            // message.
                            if (AppConfig.serverResponse.getString("code").equalsIgnoreCase("100")) {

                                if (AppConfig.serverResponse.has("registrationCode")) {
                                    AppConfig.serverResponse.get("registrationCode");
                                }

                                // The intent is built before the device is parsed, so the
                                // registration code can be added as an extra when present.
                                Intent intent = new Intent(getApplicationContext(), Instructions_Check_Page.class);
                                AppConfig.refreshRequired = true;
                                if (AppConfig.serverResponse.has("device")) {
                                    JSONObject device;
                                    // A JSONException is caught here, so any ids copied before the
                                    // failure stay set and the instructions screen still opens.
                                    try {
                                        device = AppConfig.serverResponse.getJSONObject("device");
                                        if (device.has("registrationCode")) {
                                            String registrationCode = device.getString("registrationCode");
                                            intent.putExtra("registrationCode", registrationCode);
                                        }

                                        if (device.has("subUserId")) {
                                            // Overwrites the process-wide AppConfig values with
                                            // the ids of the newly added device.
                                            AppConfig.subUserId = device.getString("subUserId");
                                        }

                                        if (device.has("licenseId")) {
                                            AppConfig.licenseId = device.getString("licenseId");
                                        }

                                        if (device.has("deviceId")) {
                                            AppConfig.deviceId = device.getString("deviceId");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                startActivity(intent);
                                // Finishing removes this form from the back stack, so pressing
                                // back on the instructions screen does not return here.
                                finish();
                            } else {
                                showErrorAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
                            }
                        } else {

                            // Reached when the code was handled but the shared response is null or
                            // has no "code". One example is the 200 posted after an empty reply.
                            showErrorAlert(getResources().getString(R.string.parent_device_delete_title), getResources().getString(R.string.parent_device_delete_general_message));
                        }
                    } else {

                        // The dialog is dismissed before the alert so the error message is not
                        // hidden behind it.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        showErrorAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);

                    }
                    DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside handleMessage() end");

                } catch (Exception e) {
                    // Any exception, for example from reading the response, still dismisses the
                    // non-cancelable dialog so the form is usable again.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[WebHistory_Page]: Exception occured inside Handler");
                }

            }
        };

    }

    /**
     * Runs from onStart, so it repeats each time the screen becomes visible. It refills the name,
     * backs the spinners with the gender_list and dob_year arrays, and wires the back and help
     * buttons.
     */
    private void initViews() {
        try {
            nameEditText = (EditText) findViewById(R.id.create_new_user_name_editText);
            if (!lastEnteredName.equalsIgnoreCase("")) {
                nameEditText.setText(lastEnteredName);
            }

            // Cleared on each start. grabEnteredText sets it again before anything is submitted.
            gender = "";
            genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
            dobSpinner = (Spinner) findViewById(R.id.dob_spinner);
            genderList = getResources().getStringArray(R.array.gender_list);
            yearList = getResources().getStringArray(R.array.dob_year);

            // spinner_item draws the closed spinner, and the platform dropdown layout draws the
            // open list.
            ArrayAdapter<String> spinnerArrayAdapterGender = new ArrayAdapter<String>(this, R.layout.spinner_item, genderList);
            spinnerArrayAdapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(spinnerArrayAdapterGender);

            ArrayAdapter<String> spinnerArrayAdapterDOB = new ArrayAdapter<String>(this, R.layout.spinner_item, yearList);
            spinnerArrayAdapterDOB.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dobSpinner.setAdapter(spinnerArrayAdapterDOB);

            ImageView button = (ImageView) findViewById(R.id.back_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(context, "Back");
                    finish();
                }
            });

            // The back arrow shows only when the first license already has a device, which matches
            // onBackPressed. With no license at all, get(0) throws, the catch logs it, and the
            // help button setup and spinner hiding below are skipped.
            if (MyApplication.deviceList.getLicenses().get(0).getDevices().size() == 0) {
                button.setClickable(false);
                button.setVisibility(View.INVISIBLE);
            } else {
                button.setClickable(true);
                button.setVisibility(View.VISIBLE);
            }

            // The view with the reload_button id serves as the help button and opens Help_Page.
            ImageView btn_help = (ImageView) findViewById(R.id.reload_button);
            btn_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(context, "Help");
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            // The spinners stay hidden. grabEnteredText sets fixed selections, so the position
            // checks still pass.
            genderSpinner.setVisibility(View.GONE);
            dobSpinner.setVisibility(View.GONE);

        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    /**
     * Posts requestBody to urlToHit up to AppConfig.retryCount times and stops at the first
     * non-null reply. Each attempt is stored in AppConfig.serverResponse, which responseHandler
     * reads later. Example: with retryCount 3, a null first reply and a real second reply, it
     * posts twice and returns the second. With retryCount 0 the loop is skipped and the empty
     * object set by createDeviceJsonForSubmitting is returned, which leads to code 200.
     */
    private JSONObject sendRequestToServer() {
        try {
            final Context appContext = MyApplication.getAppContext();
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity]: inside sendForgotPasswordRequestToServer");
            ErrorReporter.getInstance(getApplicationContext()).log("[CreateNewSubUserParentForNewDeviceActivity]: inside sendForgotPasswordRequestToServer" + urlToHit);
            for (int i = 0; i < AppConfig.retryCount; ++i) {
                AppConfig.serverResponse = ServerClient.post(appContext, urlToHit, requestBody);
                DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside sendForgotPasswordRequestToServer() responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null) {
                    break;
                }
            }
            return AppConfig.serverResponse;
        } catch (Exception e) {
            // On an exception it returns null, while AppConfig.serverResponse keeps whatever the
            // last attempt stored.
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }

    /**
     * Checks the email member, not the text box. When it is empty, it shows a long toast asking
     * for an email ID and moves focus to the email field.
     */
    public void checkEmailField(View v){
        try {
            DebugLog.log("inside checkEmailField is :");


                if (email.equalsIgnoreCase("")){
                    Toast.makeText(getApplicationContext(),"Please Enter Email ID",Toast.LENGTH_LONG).show();
                    emailEditText.requestFocus();
                }



        }
        catch (Exception e){

        }
    }
    /**
     * Validation runs on the main thread. The network work runs on a new plain thread, and the
     * progress dialog (indeterminate, not cancelable) stays up until responseHandler or an error
     * path dismisses it.
     */
    public void createSubUser(View v) {
        try {
            AnalyticsTracker.trackEvent(context, getResources().getString(R.string.new_event_create_profile));
            // grabEnteredText returns true when the input was rejected, so false here means the
            // request may go ahead.
            if (grabEnteredText() == false) {
                progressDialog = ProgressDialog.show(CreateNewSubUserParentForNewDeviceActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.parent_new_child_availablility), true, false);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // completeRegistration catches its own exceptions, so this catch only
                            // sees what escapes it.
                            completeRegistration();
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } else {
                ErrorReporter.getInstance(context).log("CreateNewSubUserParentForNewDeviceActivity: Error occuered while getting entered text");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside createSubUser");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AnalyticsTracker.trackEvent(context, "Back");
            // Back works only when the first license has a device. With none, the press is ignored
            // and the user stays on this form.
            if (MyApplication.deviceList.getLicenses().get(0).getDevices().size() != 0) {
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside onBackPressed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Assigned first so the catch below, and later analytics and logging calls, have a
            // context to use.
            context = getApplicationContext();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Views are looked up later in initViews, which onStart calls after onCreate has set
            // this layout.
            setContentView(R.layout.activity_child_detail_page_new);
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Records the choice and swaps the two button images to highlight it. grabEnteredText sets
     * gender itself before submission.
     */
    public void onSelectGenderFemale(View v) {
        try {
            gender = "Female";
            maleButton.setBackgroundResource(R.drawable.male);
            femaleButton.setBackgroundResource(R.drawable.female_selected);
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside onSelectGenderFemale");
        }

    }

    public void onSelectGenderMale(View v) {
        try {
            gender = "Male";
            femaleButton.setBackgroundResource(R.drawable.female);
            maleButton.setBackgroundResource(R.drawable.male_selected);
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside onSelectGenderMale");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the screen view is tracked and the views
        // are set up again each time.
        AnalyticsTracker.trackScreen(this, getResources().getString(R.string.new_profile_create_screen));
        // This cast requires the app's Application class to be MyApplication.
        // createDeviceJsonForSubmitting checks this field before looking up existing users.
        application = (MyApplication) getApplicationContext();
        initViews();
    }

    public void openDOBSpinner(View v) {
        // performClick on a spinner opens its dropdown, even though initViews keeps both spinners
        // hidden.
        dobSpinner.performClick();
    }

    public void openGenderSpinner(View v) {
        genderSpinner.performClick();
    }

    /**
     * Goes to Edit_Device_Main_Page, tagged with "SubUserSelectingActivity" as the launching
     * activity, instead of the previous screen, and finishes this one.
     */
    public void pressBackButton(View v) {
        try {
            DebugLog.log("CreateNewSubUserParentForNewDeviceActivity inside pressBackButton  :");


            Intent intent = new Intent(this, Edit_Device_Main_Page.class);
            intent.putExtra("launchingActivity", "SubUserSelectingActivity");
            startActivity(intent);
            finish();

        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside pressBackButton");
        }
    }

    /**
     * Runs on the worker thread started by createSubUser. It builds the new user's JSON from the
     * validated fields and the license key, then hands off to createDeviceJsonForSubmitting.
     */
    private void completeRegistration() {
        try {
            // certificateFlag+"" turns the boolean into text, so false becomes "false".
            subUserJson = AppHistoryReporter.createSubUserJson(context, AppConfig.licenseKey, userName,  email, birthYear, gender, extraInfo, certificateFlag+"");
            ErrorReporter.getInstance(context).log("createSubUserJsonObject" + subUserJson.toString(0));
            createDeviceJsonForSubmitting();
        } catch (Exception e) {
            AnalyticsTracker.trackEvent(MyApplication.getAppContext(), "Exception " + e.toString());
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside completeRegisteration");
            // Only the steps before createDeviceJsonForSubmitting can end up here, because that
            // method catches its own exceptions. No handler message follows, so the dialog is
            // dismissed here.
            progressDialog.dismiss();
        }
    }

    /**
     * This runs on the worker thread. Every outcome posts exactly one message to responseHandler:
     * the server code, 200 when the response or its code is absent, or 0 when an exception ends it.
     */
    private void createDeviceJsonForSubmitting() {
        try {
            // The top-level request holds the product name and the license id and key. The device
            // object is added below.
            JSONObject newDeviceObject = new JSONObject();
            newDeviceObject.put("productName", AppConfig.parentAppProductName);
            newDeviceObject.put("mapDeviceWithIdentityCertificate", 0);
            newDeviceObject.put("licenseId", AppConfig.licenseId);
            newDeviceObject.put("licenseKey", AppConfig.licenseKey);


            JSONObject deviceObj = new JSONObject();

            deviceObj.put("deviceLabel", "");
            // The lookup name is fixed, so an existing user is reused only if its name equals this
            // one, ignoring case.
            String selectedName="temp Name";
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() Selected user " + selectedName);

            String selectedUser = "";
            // application is set in onStart, and the null checks skip the lookup when the device
            // list is not loaded.
            if (application != null && MyApplication.deviceList != null) {
                MyApplication.deviceList.getLicenses().get(0).getUsers();

                for (User user : MyApplication.deviceList.getLicenses().get(0).getUsers()) {

                    // Example: with users "kid" and "TEMP NAME", the second matches and its
                    // subUserId goes into the device object. If several users match, the last one
                    // wins.
                    if (user.getUserName().toString().toLowerCase().equalsIgnoreCase(selectedName.toLowerCase())) {
                        selectedUser = new Gson().toJson(user);
                        deviceObj.put("subUserId", user.getSubUserId());
                    }
                    DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() j" + new Gson().toJson(user));
                    DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() username" + user.getUserName());
                }
            }


            // With no match, the device gets subUserId "0" and the request carries the new user
            // JSON under "user".
            if (!selectedUser.equalsIgnoreCase("")) {
                JSONObject itemObj = new JSONObject(selectedUser);
                itemObj.remove("devices");
            } else {
                JSONObject itemObj = new JSONObject();
                deviceObj.put("subUserId", "0");
                newDeviceObject.put("user",subUserJson);
            }


            newDeviceObject.put("device", deviceObj);

            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() " + newDeviceObject.toString());

            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe PARENT_SELECTED_DEVICE_ID" + AppConfig.deviceId);
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe local_selected_device MpcUtil.PARENT_SELECTED_SUBUSER_ID" + AppConfig.subUserId);
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe local_selected_device label" + "");
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe local_selected_user" + selectedName);
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe PARENT_APP_PRODUCT_NAME" + AppConfig.parentAppProductName);
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe newSubUserId" + AppConfig.childIdMap.get(selectedName));

            urlToHit = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/add/device/new?userName=" + Uri.encode(PreferenceStore.getUserName(CreateNewSubUserParentForNewDeviceActivity.this));
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe urlToHit " + "" + urlToHit);

            ErrorReporter.getInstance(CreateNewSubUserParentForNewDeviceActivity.this).log("[CreateNewSubUserParentForNewDeviceActivity] inside onClick() search_noe" + newDeviceObject.toString());

            // Resets the shared response before sending, so a reply left over from an earlier
            // request is not read as this one.
            AppConfig.serverResponse = new JSONObject();
            requestBody = newDeviceObject.toString();
            JSONObject responseObject = sendRequestToServer();
            if (responseObject != null) {
                if (!responseObject.isNull("code")) {
                    // toString accepts a number or a string. For example, 100 becomes "100". A
                    // non-numeric code makes Integer.parseInt throw; the catch below posts 0.
                    String code = responseObject.get("code").toString();
                    AnalyticsTracker.trackEvent(MyApplication.getAppContext(), "Child Name  Screen Server Response :" + code);
                    if (code.equalsIgnoreCase("100")) {

                        // The text code is turned into msg.what, so "100" becomes 100.
                        responseHandler.sendEmptyMessage(Integer.parseInt(responseObject.get("code").toString()));
                        ErrorReporter.getInstance(getApplication()).log("[CreateNewSubUserParentForNewDeviceActivity ]:  :" + responseObject);

                    } else {

                        responseHandler.sendEmptyMessage(Integer.parseInt(responseObject.get("code").toString()));
                    }
                } else {
                    ErrorReporter.getInstance(getApplicationContext()).log("Inside CreateNewSubUserParentForNewDeviceActivity  code object not found ");
                    // 200 marks a reply without a code. responseHandler then finds no "code" in
                    // the shared response.
                    responseHandler.sendEmptyMessage(200);
                }
            } else {
                ErrorReporter.getInstance(getApplicationContext()).log("Inside CreateNewSubUserParentForNewDeviceActivity  json object is null");
                responseHandler.sendEmptyMessage(200);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log("[CreateNewSubUserParentForNewDeviceActivity] inside createDeviceJsonForSubmitting() Exception is :" + e.toString());
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns true when the input is rejected and false when it may be submitted. It fixes birth
     * year "2018" and gender "Male" and selects spinner positions 39 and 1. Then it checks the
     * name for emptiness and validity and the birth year for length and upper bound, and each
     * failure shows an alert.
     */
    public boolean grabEnteredText() {

        boolean value = false;
        try {
            userName = nameEditText.getText().toString();
           // Saved before validation, so even a rejected name is offered again next time.
           lastEnteredName=userName;


            birthYear ="2018";
            gender = "Male";
            AnalyticsTracker.trackEvent(context, getResources().getString(R.string.profile_screen_child_name));

            dobSpinner.setSelection(39);
            genderSpinner.setSelection(1);


            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside grabEnteredText() subUserName " + userName);
            DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside grabEnteredText() subUserBirthYear " + birthYear);

            // trim makes a name of only spaces count as empty. The keyboard is shown for the field
            // and hidden again around the alert.
            if (userName.trim().length() == 0) {
                AppConfig.showKeyboard(context, nameEditText);
                nameEditText.requestFocus();
                showAlert(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title), getResources().getString(R.string.create_new_sub_user_username_field_empty_message_body));
                value = true;
                AppConfig.hideKeyboard(context, nameEditText);
            } else if ((genderSpinner.getSelectedItemPosition() < 1)) {
                value = true;
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.create_new_sub_user_username_field_select_gender));
            } else if ((dobSpinner.getSelectedItemPosition() < 1)) {
                value = true;
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.create_new_sub_user_username_field_select_dob));
            }


            else if (!AppConfig.isValidUserName(context, userName.trim())) {
                AppConfig.showKeyboard(context, nameEditText);
                nameEditText.requestFocus();
                showAlert(getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_minimum_length_title), getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body));
                value = true;
                AppConfig.hideKeyboard(context, nameEditText);
            } else if (birthYear.trim().length() == 0) {
                showAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
                value = true;
                return value;
            } else if (birthYear.trim().length() < 4) {
                showAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
                value = true;
                return value;
            } else if (Integer.parseInt(birthYear.trim()) > AppConfig.getMaxBirthYear(context, Integer.parseInt(birthYear.trim()))) {
                showAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), getResources().getString(R.string.create_new_sub_user_birth_field_future_message_body));
                value = true;
                AppConfig.hideKeyboard(context, contactEditText);
                return value;
            } else if ((genderSpinner.getSelectedItemPosition() < 1)) {
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.create_new_sub_user_username_field_select_gender));
                value = true;
                return value;
            } else if ((dobSpinner.getSelectedItemPosition() < 1)) {
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.create_new_sub_user_username_field_select_dob));
                value = true;
                return value;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside grabEnteredText");
        }
        return value;
    }

    /**
     * OK sets RESULT_OK without finishing, so the form stays open, and tapping the button closes
     * the dialog.
     */
    public void showErrorAlert(String message, String detailMessage) {
        DebugLog.log("[CreateNewSubUserParentForNewDeviceActivity] inside showErrorAlert() ");


        new AlertDialog.Builder(this)
                .setTitle(message)
                .setMessage(detailMessage)
                .setPositiveButton(getResources().getString(R.string.parent_device_delete_alert_box_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_OK);

                    }
                })

                .show();
    }


    /**
     * The button does nothing beyond the dialog's own dismissal, so the user returns to the form
     * unchanged.
     */
    public void showAlert(String message, String detailMessage) {
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setMessage(detailMessage)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }
}
