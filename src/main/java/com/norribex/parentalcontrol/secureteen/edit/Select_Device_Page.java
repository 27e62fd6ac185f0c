/*
 * Lets a parent name a new device and pick the child who owns it, then registers the device with
 * the server and, when the reply code is "100", opens the instructions page with the returned
 * registration code. The save listener checks the name, builds a JSON request from AppConfig
 * license data and the user matched in MyApplication.deviceList, stores the URL and body in static
 * fields, and calls sendDeviceRegistration. That method shows a modal progress dialog and starts a
 * worker thread that calls requestDeviceRegistration, which leaves the reply in
 * AppConfig.responseJson. The thread posts the reply code to the handler, which reads
 * AppConfig.responseJson on the main thread and either moves on or shows an error alert.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Select_Device_Page extends AppCompatActivity{

    /**
     * The activity itself, used as the context for error logging in onCreate's catch.
     */
    Context context = this;
    private Spinner childSpinner;
    /**
     * Set by the spinner listener and read by the save listener. Being static, it is shared by
     * every instance of this page and keeps its value after the page finishes.
     */
    static  String selectedUser = "";
    /**
     * Holds the text exactly as typed. The checks trim it, but the request sends this untrimmed
     * value.
     */
    static  String deviceLabel = "";
    TextView saveButton;

    MyApplication app ;

    ArrayList<String> userNames = new ArrayList<String>();

    /**
     * Stays null until sendDeviceRegistration shows the dialog.
     */
    ProgressDialog progressDialog = null;
    EditText deviceNameField = null;

    /**
     * Both are written by the save listener before sendDeviceRegistration runs, and the worker
     * thread reads them in requestDeviceRegistration, so they must be set first.
     */
    static String requestJson ;
    static String registrationUrl ;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the worker thread's sendEmptyMessage calls run handleMessage where dialogs and
     * navigation are allowed.
     */
    private Handler handler = new Handler() {

        // A field of the handler that each message overwrites, so it carries no state from one
        // reply to the next.
        boolean success = false;

        @Override
        public void handleMessage(Message msg) {
            try {

                DebugLog.log("[Select_Device_Page] inside handleMessage() "+AppConfig.responseJson);
                DebugLog.log("code is :"+msg.what);
                // msg.what is the reply's code parsed as an int, or 200 when the reply or its code
                // was missing. ResponseHandler decides whether that code counts as success.
                success = ResponseHandler.isSuccessCode(Select_Device_Page.this, msg.what);
                DebugLog.log("[Select_Device_Page] inside handleMessage() "+success);
                if (success) {

                    AppConfig.requestCompleted = true;
                    if(progressDialog!=null)
                    {
                            progressDialog.dismiss();
                    }

                    // A reply with no "code" key gets a general message built from the
                    // device-delete strings instead of a registration message.
                    if(AppConfig.responseJson.has("code"))
                    {
                        // Only the string "100" leads on to the next page. Any other code shows
                        // the title and body held in ResponseHandler.
                        if (AppConfig.responseJson.getString("code").equalsIgnoreCase("100")) {

                            if (AppConfig.responseJson.has("registrationCode"))

                                AppConfig.responseJson.get("registrationCode");


                            Intent intent = new Intent(getApplicationContext(),Instructions_Check_Page.class);
                            AppConfig.requestCompleted = true;



                            // The registration code is read from the nested "device" object. If it
                            // is absent, the instructions page starts with no extra. A JSON error
                            // is printed and the page still opens.
                            if(AppConfig.responseJson.has("device")==true)
                            {
                                try {
                                    JSONObject device = AppConfig.responseJson.getJSONObject("device");
                                    if(device.has("registrationCode"))
                                        intent.putExtra("registrationCode",device.getString("registrationCode"));

                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            startActivity(intent);
                            // Finishing here takes this page off the stack, so pressing back on
                            // the instructions page does not return to it.
                            finish();
                        }
                        else
                        {
                            showErrorAlert(ResponseHandler.errorTitle, ResponseHandler.errorBody);
                        }
                    }
                    else
                    {
                        showErrorAlert(getResources().getString(R.string.parent_device_delete_title),getResources().getString(R.string.parent_device_delete_general_message));

                    }



                } else {
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    // A failed code closes the progress dialog and shows ResponseHandler's error
                    // title and body.
                    showErrorAlert(ResponseHandler.errorTitle, ResponseHandler.errorBody);
                }

                DebugLog.log("[Select_Device_Page] inside handleMessage() end");


            } catch (Exception ex) {
                // Any exception here, such as a JSON read failure, closes the dialog and is logged
                // and tracked. No alert is shown, so the page stays as it was.
                if( progressDialog !=null){
                    progressDialog.dismiss();
                }
                AnalyticsTracker.track(MyApplication.getAppContext(), "Exception " + ex.toString());
                ErrorReporter.getInstance(getApplicationContext())
                        .log(ex.toString()
                                + "\r\n[WebHistory_Page]: Exception occured inside Handler");
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracks the Back event after the default handling has already begun closing the page.
        AnalyticsTracker.track(MyApplication.getAppContext(), "Back");
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


            DebugLog.log("[Select_Device_Page] START onCreate() ");

            // Logs the device, sub-user and license selections that earlier screens left in
            // AppConfig.
            DebugLog.log("[Select_Device_Page] inside onClick() MpcUtil.PARENT_SELECTED_DEVICE_ID"+ AppConfig.deviceId);
            DebugLog.log("[Select_Device_Page] inside onClick() MpcUtil.PARENT_SELECTED_SUBUSER_ID"+ AppConfig.subUserId);
            DebugLog.log("[Select_Device_Page] inside onClick() MpcUtil.PARENT_SELECTED_LICENSE_ID"+ AppConfig.licenseId);
            DebugLog.log("[Select_Device_Page] inside onClick()  MpcUtil.PARENT_SELECTED_LICENSE_KEY"+AppConfig.licenseKey);
            setContentView(R.layout.activity_select_device_page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            saveButton = (TextView) findViewById(R.id.save_change);
            deviceNameField = (EditText) findViewById(R.id.device_name);
            app = (MyApplication) getApplicationContext();
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            // The back arrow tracks the tap and closes the page without sending anything.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.track(MyApplication.getAppContext(), "Back");
                    finish();
                }
            });

            // This button only opens an informational dialog whose OK does nothing, so no device
            // is deleted from this page.
            ImageView delete_button = (ImageView)findViewById(R.id.reload_button);
            delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessageDialog(getResources().getString(R.string.parent_device_delete_title), getResources().getString(R.string.parent_device_delete_message));
                }
            });

            //------------------- Spinner

            childSpinner = (Spinner) findViewById(R.id.device_child_spinner);
            // Creating the shared list and map when they are missing means the adapter below and
            // the later childIdMap lookup never get null.
            if(AppConfig.childNameList==null)
                AppConfig.childNameList = new ArrayList<>();


            if(AppConfig.childIdMap==null)
                AppConfig.childIdMap = new HashMap<>();

            // ArrayAdapter keeps the list it is given, so AppConfig.childNameList is the spinner's
            // live data.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Select_Device_Page.this, R.layout.spinner_item, AppConfig.childNameList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            childSpinner.setAdapter(dataAdapter);

            childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item's text becomes the chosen user name that the save listener matches
                    // against.
                    String user = parent.getItemAtPosition(position).toString();
                    DebugLog.log("[Select_Device_Page] inside onItemSelected() "+user);
                    selectedUser = user;
                    DebugLog.log("[Select_Device_Page] inside onItemSelected()local_selected_user "+selectedUser);
                    // Picking the entry whose text equals the addnewchild string opens the child
                    // detail page. If the user then saves, that text matches no user unless one
                    // has that exact name, so the new sub-user path is taken.
                    if (selectedUser.equalsIgnoreCase(getString(R.string.addnewchild))) {
                        Intent childDetailIntent = new Intent(getApplicationContext(), Child_Detail_Page.class);
                        startActivity(childDetailIntent);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    DebugLog.log("[Select_Device_Page] inside onNothingSelected() ");
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Disabling the button blocks a second tap while this click runs. Each
                        // failed check below turns it back on.
                        saveButton.setEnabled(false);
                        deviceLabel = deviceNameField.getText().toString();
                        AnalyticsTracker.track(MyApplication.getAppContext(), getResources().getString(R.string.device_detail_create_device_name_next));
                        AnalyticsTracker.track(MyApplication.getAppContext(), getResources().getString(R.string.device_details_device_name_new) + deviceLabel);
                        // The checks run in order. For example, "   " trims to length 0 and gets
                        // the empty-name alert; "ab" with a minNameLength of 3 gets the
                        // minimum-length alert; longer names then go to isValidDeviceName for the
                        // character check.
                        if (deviceLabel.trim().length() == 0) {
                            AppConfig.resetInputField(getApplicationContext(), deviceNameField);
                            saveButton.setEnabled(true);
                            showMessageDialog(getResources().getString(R.string.device_register_invalid_device_name_alert_title),
                                    getResources().getString(R.string.device_register_invalid_device_name_alert_body));
                            deviceNameField.requestFocus();

                        } else if (deviceLabel.trim().length() < AppConfig.minNameLength) {
                            AppConfig.resetInputField(getApplicationContext(), deviceNameField);
                            saveButton.setEnabled(true);
                            showMessageDialog(getResources().getString(R.string.device_register_invalid_device_name_alert_title),
                                    getResources().getString(R.string.device_register_invalid_device_name_error_message_for_minimum_length, AppConfig.minNameLength));
                            deviceNameField.requestFocus();

                        } else if (!AppConfig.isValidDeviceName(getApplicationContext(), deviceLabel.trim())) {
                            AppConfig.resetInputField(getApplicationContext(), deviceNameField);
                            saveButton.setEnabled(true);
                            showMessageDialog(getResources().getString(R.string.device_register_invalid_device_name_alert_title),
                                    getResources().getString(R.string.device_register_invalid_device_name_characters_alert_body));
                            deviceNameField.requestFocus();

                        } else {
                            //call server here to add device in server.

                            JSONObject rootObject = new JSONObject();
                            rootObject.put("productName", AppConfig.productName);
                            // The request always sends 0 for this flag; nothing on this page
                            // changes it.
                            rootObject.put("mapDeviceWithIdentityCertificate", 0);
                            rootObject.put("licenseId", AppConfig.licenseId);
                            rootObject.put("licenseKey", AppConfig.licenseKey);

                            JSONObject deviceObject = new JSONObject();
                            deviceObject.put("deviceLabel", deviceLabel);
                            // The owner is the child picked in this page's spinner.
                            DebugLog.log("[Select_Device_Page] inside onClick() Selected user " + selectedUser);

                            // An empty string here means no user in the first license matched the
                            // chosen name.
                            String matchedUserJson = "";
                            JSONObject userJson = new JSONObject();

                            // app is set earlier in onCreate. deviceList is static on
                            // MyApplication, so when it is null the search is skipped and the
                            // request takes the new sub-user path.
                            if (app != null) {
                                if (MyApplication.deviceList != null) {

                                    MyApplication.deviceList.getLicenses().get(0).getUsers();
                                    // Only the first license's users are searched. An empty
                                    // license list throws here, and the catch below turns the
                                    // button back on. If several users match, the last match sets
                                    // matchedUserJson and subUserId.
                                    for (User user : MyApplication.deviceList.getLicenses().get(0).getUsers()) {
                                        // Both names are lowercased and then compared ignoring
                                        // case, so "Sam" matches "sam". A null user name throws
                                        // here, and the catch turns the button back on.
                                        if (user.getUserName().toString().toLowerCase().equalsIgnoreCase(selectedUser.toString().toLowerCase())) {
                                            matchedUserJson = new Gson().toJson(user);
                                            deviceObject.put("subUserId", user.getSubUserId());
                                        }

                                        DebugLog.log("[Select_Device_Page] inside onClick() j" + new Gson().toJson(user));
                                        DebugLog.log("[Select_Device_Page] inside onClick() username" + user.getUserName());
                                    }
                                }
                            }


                            // With no match, the device carries subUserId "0" as a string, and the
                            // root gets a "user" entry from
                            // CreateNewSubUserParentForNewDeviceActivity.subUserJson, so the
                            // server receives the new child's details along with the device.
                            if (matchedUserJson.equalsIgnoreCase("")) {
                                userJson = new JSONObject();
                                deviceObject.put("subUserId", "0");
                                rootObject.put("user", CreateNewSubUserParentForNewDeviceActivity.subUserJson);
                            } else {
                                // With a match, the root gets no "user" entry; the owner reaches
                                // the server only through subUserId inside the device object.
                                userJson = new JSONObject(matchedUserJson);
                                userJson.remove("devices");
                            }

                            // The finished body has productName, mapDeviceWithIdentityCertificate,
                            // licenseId, licenseKey, an optional user, and device holding
                            // deviceLabel and subUserId.
                            rootObject.put("device", deviceObject);

                            DebugLog.log("[Select_Device_Page] inside onClick() " + rootObject.toString());
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe PARENT_SELECTED_DEVICE_ID" + AppConfig.deviceId);
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe local_selected_device MpcUtil.PARENT_SELECTED_SUBUSER_ID" + AppConfig.subUserId);
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe local_selected_device label" + deviceLabel);
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe local_selected_user" + selectedUser);
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe PARENT_APP_PRODUCT_NAME" + AppConfig.productName);

                            // childIdMap is read only for this log line, and it gives null when
                            // the chosen name has no entry.
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe newSubUserId" + AppConfig.childIdMap.get(selectedUser));

                            // The user name is appended to the query URL-encoded.
                            registrationUrl = AppConfig.getBaseUrl(MyApplication.getAppContext()) + "/secure/add/device/new?userName=" + Uri.encode(PreferenceStore.getUserName(Select_Device_Page.this));
                            DebugLog.log("[Select_Device_Page] inside onClick() search_noe urlToHit " +registrationUrl);
                            ErrorReporter.getInstance(Select_Device_Page.this).log("[Select_Device_Page] inside onClick() search_noe" + rootObject.toString());
                            // The empty object only lasts until the worker thread replaces it with
                            // the server reply, or with null if every attempt fails.
                            AppConfig.responseJson = new JSONObject();
                            // The body must be stored before sendDeviceRegistration is called,
                            // because the worker thread it starts reads requestJson and
                            // registrationUrl.
                            requestJson = rootObject.toString();
                            sendDeviceRegistration();
                            // sendDeviceRegistration assigns progressDialog before its thread starts,
                            // so this is non-null whenever the dialog was shown. The dialog is not
                            // cancelable and stays over the button until the handler dismisses it.
                            if(progressDialog!=null)
                            {
                                saveButton.setEnabled(true);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while building the request turns the button back on and is
                        // logged without an alert, so the parent can tap again.
                        saveButton.setEnabled(true);
                        ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Select_Device_Page] inside onClick() Exception is :" + ex.toString());

                    }
                }
            });
            DebugLog.log("[Select_Device_Page] END onCreate() ");
        }
        catch (Exception ex)
        {
            ErrorReporter.getInstance(context).log("[Select_Device_Page] inside onCreate() Exception is :"+ex.toString());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Records a screen view each time the page becomes visible, including after returning
            // from the child detail page.
            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.parent_app_name_devicedetail_new_ana));
        }
        catch (Exception ex)
        {
            ErrorReporter.getInstance(getApplicationContext()).log("[Select_Device_Page] inside onStart() Exception is :"+ ex.toString());
        }
    }


    /**
     * Runs on the worker thread. It sends the stored body to registrationUrl up to
     * AppConfig.maxRetries times and stops at the first reply that is not null. For example, with
     * 3 retries, two null replies and a third object, it returns the third. If every attempt
     * returns null, it returns null. With maxRetries at 0 it makes no request and returns the
     * empty object set by the save listener. Any exception returns null.
     */
    private JSONObject requestDeviceRegistration() {
        try {
            // This local variable hides the activity's context field and uses the application
            // context for the server call.
            Context context = MyApplication.getAppContext();
            DebugLog.log("[Select_Device_Page]: inside sendForgotPasswordRequestToServer");
            ErrorReporter.getInstance(getApplicationContext()).log("[Select_Device_Page]: inside sendForgotPasswordRequestToServer"+registrationUrl);
            for (int i = 0; i < AppConfig.maxRetries; i++) {

                // Each attempt overwrites the shared AppConfig.responseJson, and the handler later
                // reads that same field.
                AppConfig.responseJson = ServerClient
                        .sendRequest(
                                context,
                                registrationUrl,
                                requestJson);
                DebugLog.log("[Select_Device_Page] inside sendForgotPasswordRequestToServer() responce from server "+ AppConfig.responseJson);
                if (AppConfig.responseJson != null) {
                    break;
                }
            }
            return AppConfig.responseJson;
        } catch (Exception ex) {
            AnalyticsTracker.track(MyApplication.getAppContext(), "Exception " + ex.toString());
            ErrorReporter.getInstance(getApplicationContext())
                    .log(ex.toString()
                            + "\r\n[Select_Device_Page]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }

    public void sendDeviceRegistration() {
        try {
            DebugLog.log("[Select_Device_Page] inside getLicenseDetailsFromServer() ");
            // The dialog is indeterminate and not cancelable, so the parent cannot close it. Only
            // the handler or a catch block dismisses it.
            progressDialog = ProgressDialog.show(Select_Device_Page.this, getApplication().getResources().getString(R.string.device_register_progress_bar_title),
                   getResources().getString(R.string.parent_app_creating_new_device_text), true, false);
            Thread t = new Thread() {
                public void run() {
                    try {

                        JSONObject json = requestDeviceRegistration();

                        // Routing of the reply: when the reply is null or its code is missing, 200
                        // is posted; otherwise the code is parsed as an int and posted. A code
                        // that is not numeric throws in parseInt and goes to the catch, so no
                        // message reaches the handler.
                        if (json != null) {

                            if (!json.isNull("code")) {
                                String code = json.get("code").toString();
                                AnalyticsTracker.track(MyApplication.getAppContext(), "Device Label Screen Server Response :" + code);
                                // Both branches post the same code. Only "100" also logs the full
                                // reply to the error reporter.
                                if (code.equalsIgnoreCase("100")) {
                                    handler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication())
                                            .log("[Select_Device_Page password]: Email Sent Successfully on id :" + json);
                                } else {
                                    handler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }

                            } else {
                                ErrorReporter.getInstance(getApplicationContext())
                                        .log("Inside Select_Device_Page sendForgotPasswordRequest code object not found ");
                                // 200 here stands for a reply with no code. Whether the handler
                                // treats it as success is up to ResponseHandler.
                                handler.sendEmptyMessage(200);

                            }

                        }
                        else
                        {
                            ErrorReporter.getInstance(getApplicationContext())
                                    .log("Inside Select_Device_Page sendForgotPasswordRequest json object is null");
                            // A null reply also posts 200, so the handler runs and dismisses the
                            // dialog.
                            handler.sendEmptyMessage(200);

                        }
                    } catch (Exception ex) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }
                }
            };
            // start returns at once, so the save listener carries on while the request runs in the
            // background.
            t.start();

        } catch (Exception ex) {
            AnalyticsTracker.track(MyApplication.getAppContext(), "Exception " + ex.toString());
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Select_Device_Page] inside getLicenseDetailsFromServer() Exception is :" + ex.toString());

        }
    }


    /**
     * Used for messages about the name checks and delete information. OK only closes the dialog
     * and leaves the page and its fields unchanged.
     */
    public void showMessageDialog(String title, String messageBody) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Select_Device_Page.this);
        builder.setTitle(title)
                .setMessage(messageBody)
                .setPositiveButton(
                        getResources().getString(R.string.parent_device_delete_alert_box_btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                            }
                        }).show();
    }

    /**
     * Error alert whose OK sets RESULT_OK for the caller. It does not finish the activity.
     */
    public void showErrorAlert(String title, String messageBody) {
        DebugLog.log("[Select_Device_Page] inside showErrorAlert() ");
        AlertDialog.Builder builder = new AlertDialog.Builder(Select_Device_Page.this);

        builder.setTitle(title)
                .setMessage(messageBody)
                .setPositiveButton(
                        getResources().getString(R.string.parent_device_delete_alert_box_btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The result only reaches the calling screen when this page later
                                // finishes.
                                setResult(RESULT_OK);
                            }
                        }).show();


    }
}
