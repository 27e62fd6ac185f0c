/*
 * Lets a parent change a child's name, gender and birth year and send the change to the server.
 * onStart fills the form from AppConfig.childDetails and AppConfig.childGender. The click target
 * createSubUser first runs validateInputs on the UI thread, then shows a progress dialog and
 * starts a worker thread. That thread builds the update request in requestUpdate, stores the reply
 * in responseJson and posts a code through handleServerResponse to the handler field. The handler
 * runs on the main thread, dismisses the dialog and shows a success, name-taken or error alert;
 * the success alert leads on to Home_Page, while back navigation returns to Edit_Device_Main_Page.
 */
package com.norribex.parentalcontrol.secureteen.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Home_Page;
import com.norribex.parentalcontrol.secureteen.Instructions_Check_Page;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because both Handler subclasses here are anonymous inner classes, and
 * each one holds an implicit reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class Edit_Child_Detail_Activity extends Activity {

    ImageView maleImage, femaleImage;
    EditText nameEditText,emailEditText, emailField;

    private Spinner genderSpinner,dobSpinner;

    static JSONObject subUserData;
    /**
     * Written by the worker thread in submitUpdate and read by handler on the main thread after
     * the message arrives. It is null when every request attempt returned null or requestUpdate
     * threw.
     */
    JSONObject responseJson=null;
    /**
     * userName and birthYear are filled by validateInputs on the UI thread before the worker
     * thread starts, and requestUpdate then reads userName to build the request.
     */
    String userName = "", birthYear= "", email="";
    String[] genderList=null, dobYearList=null;
    Context appContext=null;
    /**
     * Created by createSubUser just before the worker thread starts. It is dismissed by whichever
     * path ends the request: the handler for any response code, or the catch blocks of
     * submitUpdate and handleServerResponse.
     */
    private ProgressDialog progressDialog;

    public Edit_Child_Detail_Activity() {
        // Handler for the device registration response; nothing sends messages to it
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean handled = false;

                try {
                    DebugLog.log("[Edit_Child_Detail_Activity] inside handleMessage() " + AppConfig.deviceResponse);
                    DebugLog.log("code is :" + msg.what);
                    // The outcome decides which branch runs. When the code is not handled, the
                    // else branch shows ResponseHandler.errorTitle and errorMessage.
                    handled = ResponseHandler.checkResponseCode(Edit_Child_Detail_Activity.this, msg.what);
                    DebugLog.log("[Edit_Child_Detail_Activity] inside handleMessage() " + handled);
                    if (handled) {
                        AppConfig.responseReceived = true;
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (AppConfig.deviceResponse.has("code")) {
                            // Code "100" counts as success in any letter case. Any other code
                            // falls to ResponseHandler's error text.
                            if (AppConfig.deviceResponse.getString("code").equalsIgnoreCase("100")) {
                                if (AppConfig.deviceResponse.has("registrationCode")) {
                                    AppConfig.deviceResponse.get("registrationCode");
                                }
                                Intent instructionsPage = new Intent(getApplicationContext(), Instructions_Check_Page.class);
                                AppConfig.responseReceived = true;
                                // The registration code is read from the nested device object. If
                                // that object is missing or malformed, the instructions page still
                                // opens, only without the extra.
                                if (AppConfig.deviceResponse.has("device")) {
                                    try {
                                        JSONObject device = AppConfig.deviceResponse.getJSONObject("device");
                                        if (device.has("registrationCode")) {
                                            instructionsPage.putExtra("registrationCode", device.getString("registrationCode"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                startActivity(instructionsPage);
                                finish();
                            } else {
                                showErrorAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
                            }
                        } else {
                            // A reply with no code field gets the generic device error text
                            // instead of ResponseHandler's text.
                            showErrorAlert(getResources()
                                    .getString(R.string.parent_device_delete_title), getResources()
                                    .getString(R.string.parent_device_delete_general_message));
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        showErrorAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
                    }
                    DebugLog.log("[Edit_Child_Detail_Activity] inside handleMessage() end");
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    ErrorReporter.getInstance(getApplicationContext()).report(e.toString()+"\r\n[WebHistory_Page]: Exception occured inside Handler");
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            appContext=getApplicationContext();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            // Views are looked up later, in initViews, which onStart calls. The layout must be set
            // here so those lookups find them.
            setContentView(R.layout.activity_child_detail_page_edit);

        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report(e.toString()+"[CreateNewSubUserParentForNewDeviceActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. The intent then opens Edit_Device_Main_Page
        // explicitly instead of relying on the back stack.
        super.onBackPressed();
        try {
            AnalyticsTracker.trackEvent(appContext, "Back");

            Intent editDeviceIntent = new Intent(Edit_Child_Detail_Activity.this, Edit_Device_Main_Page.class);
            editDeviceIntent.putExtra("launchingActivity","SubUserSelectingActivity");
            startActivity(editDeviceIntent);
            finish();
        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside onBackPressed");
        }
    }

    /**
     * Created on the main thread with its looper, so the worker thread can pass UI work here by
     * sending a code as msg.what. That code is the server's ErrorCode, or 200 when the reply had
     * none or was null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean handled = false;

            try {
                DebugLog.log("code is :" + msg.what);
                handled = ResponseHandler.checkResponseCode(Edit_Child_Detail_Activity.this, msg.what);
                if (handled) {
                    handled = false;
                    AppConfig.responseReceived = true;
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // responseJson is written by the worker thread before the message is sent. A
                    // null server reply still sends 200, so responseJson can be null here; the
                    // general error is then shown.
                    if(responseJson != null && !responseJson.isNull("status")) {
                        // A status of "Ok", in any case, means the update was saved. Any other
                        // status is reported as a name already in use.
                        if (responseJson.getString("status").equalsIgnoreCase("Ok")) {
                            showSuccessAlert(getResources()
                                    .getString(R.string.app_name), getResources()
                                    .getString(R.string.edit_child_name_success));
                        }
                        else{
                            showInfoAlert(getResources()
                                    .getString(R.string.sub_user_already_exsist_error_message_title), getResources()
                                    .getString(R.string.sub_user_already_exsist_error_message));
                        }
                    }
                    else{
                        showInfoAlert(getResources()
                                .getString(R.string.general_error_message_title), getResources()
                                .getString(R.string.general_error_message));

                    }
                    DebugLog.log("[Edit_Child_Detail_Activity] inside handleMessage() call select device page from here");
                } else {
                    // progressDialog was set by createSubUser before the request started, so this
                    // path expects it to exist.
                    progressDialog.dismiss();
                    showInfoAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
                }
            } catch (Exception e) {
                ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside Handler");
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.trackScreen(this,getResources().getString( R.string.activity_name_editchilddetail));

        MyApplication applicationInstance = (MyApplication) getApplicationContext();
        // initViews runs on every onStart. Coming back to this screen therefore resets the form to
        // the stored AppConfig values and sets up the listeners again.
        initViews();
    }

    private void initViews() {

        try {
            nameEditText = (EditText) findViewById(R.id.create_new_user_name_editText);
            // The name field is prefilled from index 0 of AppConfig.childDetails.
            nameEditText.setText(AppConfig.childDetails.get(0));

            genderSpinner=(Spinner)findViewById(R.id.gender_spinner);
            dobSpinner=(Spinner)findViewById(R.id.dob_spinner);

            genderList= getResources().getStringArray(R.array.gender_list);
            dobYearList= getResources().getStringArray(R.array.dob_year);

            ArrayAdapter genderAdapter = new ArrayAdapter(this, R.layout.spinner_item, genderList);
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(genderAdapter);
            // AppConfig.childGender is parsed and used as the spinner position, so it must be a
            // number within gender_list. A non-numeric value throws, and the catch then skips the
            // rest of initViews, including the button listeners.
            genderSpinner.setSelection(Integer.parseInt(AppConfig.childGender));

            ArrayAdapter dobAdapter = new ArrayAdapter(this,R.layout.spinner_item, dobYearList);
            dobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Example for the line below: if the stored year is not in dob_year, indexOf returns
            // -1 and Math.max turns it into 0.
            dobSpinner.setAdapter(dobAdapter);
            // Index 2 of AppConfig.childDetails is the child's birth year; one not in dob_year
            // leaves the "Birth year" prompt.
            dobSpinner.setSelection(Math.max(0, Arrays.asList(dobYearList).indexOf(AppConfig.childDetails.get(2))));

            final ImageView backButton = (ImageView)
                    findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(appContext,"Back");
                    // This only finishes the activity, unlike onBackPressed, which opens
                    // Edit_Device_Main_Page.
                    finish();
                }
            });

            final ImageView helpButton = (ImageView)
                    findViewById(R.id.reload_button);
            helpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(appContext,"Help");
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });



        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    /**
     * Click target that does the same navigation as onBackPressed, but records no analytics event.
     */
    public void pressBackButton(View v){
        try{
            DebugLog.log("Edit_Child_Detail_Activity inside pressBackButton  :" );
            Intent editDeviceIntent = new Intent(Edit_Child_Detail_Activity.this, Edit_Device_Main_Page.class);
            editDeviceIntent.putExtra("launchingActivity","SubUserSelectingActivity");
            startActivity(editDeviceIntent);
            finish();
        }catch(Exception e){
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside pressBackButton");
        }
    }

    public void checkEmailField(View v){
        try{
            DebugLog.log("inside checkEmailField is :" );

            if(email.equalsIgnoreCase("")){
                Toast.makeText(getApplicationContext(),
                        "Please Enter Email ID", Toast.LENGTH_LONG).show();
                emailField.requestFocus();
            }
        }catch(Exception e){
        }
    }

    /**
     * validateInputs returns true when there is an error, so the request starts only when it
     * returns false. The progress dialog is indeterminate and not cancelable (last two arguments),
     * so it stays up until the handler or an error path dismisses it.
     */
    public void createSubUser(View v){
        try{
            AnalyticsTracker.trackEvent(appContext,getResources().getString(R.string.save_changes));
            boolean error = validateInputs();
            if (!error) {
                progressDialog = ProgressDialog.show(this, getResources()
                                .getString(R.string.app_name),
                        getResources().getString(R.string.parent_new_child_availablility), true, false);
                // The network call runs off the main thread, and its result comes back through
                // handler.
                new Thread() {
                    public void run() {
                        try {
                            submitUpdate();
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } else {
                // Reached after validateInputs has already shown the user an alert for the failed
                // check.
                ErrorReporter.getInstance(appContext).report("Edit_Child_Detail_Activity: Error occuered while getting entered text");
            }
        }catch(Exception e){
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside createSubUser");
        }
    }

    /**
     * Lets another view open this spinner's dropdown by simulating a click on the spinner.
     */
    public void openGenderSpinner(View view) {
        genderSpinner.performClick();
    }
    public void openDOBSpinner(View view) {
        dobSpinner.performClick();
    }

    public void onSelectGenderFemale(View v){
        try{
            maleImage.setBackgroundResource (R.drawable.male);
            femaleImage.setBackgroundResource (R.drawable.female_selected);
        }catch(Exception e){
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside onSelectGenderFemale");

        }
    }

    public void onSelectGenderMale(View v){
        try{
            femaleImage.setBackgroundResource (R.drawable.female);
            maleImage.setBackgroundResource (R.drawable.male_selected);
        }catch(Exception e){
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside onSelectGenderMale");
        }
    }

    /**
     * Runs on the worker thread. responseJson is assigned before handleServerResponse sends the
     * message, so handler reads the new reply.
     */
    private void submitUpdate() {
        try {
            responseJson = requestUpdate(appContext, subUserData);
            handleServerResponse(responseJson);
        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside completeRegisteration");
            progressDialog.dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows an alert and returns true. A
     * result of false means the form may be sent. Example: an empty name returns true at the first
     * check, even if no year is chosen.
     */
    public boolean validateInputs(){
        // Returned from the catch block: true only once an error branch has been entered
        boolean error = false;
        try {

            userName = nameEditText.getText().toString();
            // At position 0 this is the prompt text. The position check below rejects it before
            // the year is parsed.
            birthYear = dobSpinner.getSelectedItem().toString();
            String gender = genderSpinner.getSelectedItem().toString();
            AnalyticsTracker.trackEvent(appContext,getResources().getString(R.string.profile_screen_child_name));

            DebugLog.log("[Edit_Child_Detail_Activity] inside grabEnteredText() subUserName " + userName);
            DebugLog.log("[Edit_Child_Detail_Activity] inside grabEnteredText() subUserBirthYear " + birthYear);

                //	If the user name is empty,show a dialog and set focus to username field so that user can enter username.
                if (userName.trim().length() == 0) {
                    AppConfig.highlightField(appContext,nameEditText);
                    nameEditText.requestFocus();
                    showInfoAlert(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title),getResources().getString(R.string.create_new_sub_user_username_field_empty_message_body));
                    error = true;
                    AppConfig.resetField(appContext, nameEditText);
                    return error;
                }

                //	If the user has not selected the gender,then show an alert informing the user to select a gender
                if (genderSpinner.getSelectedItemPosition() < 1) {
                    error = true;
                    showInfoAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.create_new_sub_user_username_field_select_gender));
                    return error;
                }

                //	If the user has not selected the dob of new user,then show an alert informing the user to select dob
                if (dobSpinner.getSelectedItemPosition() < 1) {
                    error = true;
                    showInfoAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.create_new_sub_user_username_field_select_dob));
                    return error;
                }

                //	If the username is not valid, inform the user to enter a valid username
                if (!AppConfig.isValidUserName(appContext,userName.trim())) {
                    AppConfig.highlightField(appContext, nameEditText);
                    nameEditText.requestFocus();
                    showInfoAlert(getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_minimum_length_title),getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body));
                    error = true;
                    AppConfig.resetField(appContext, nameEditText);
                    return error;
                }


                //	If the user birth date is empty,then inform the user to select age of the sub user
                if (birthYear.trim().length() == 0) {
                    showInfoAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title),
                            getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
                    return true;
                }
                // Anything shorter than four characters, such as "99", is refused before parsing.
                if (birthYear.trim().length() < 4) {
                    showInfoAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title),
                            getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_body));
                    return true;
                }

                //Check the validity of the user entered birth year
                if (Integer.parseInt(birthYear.trim()) > AppConfig.getMaxBirthYear(appContext,Integer.parseInt(birthYear.trim()))) {
                    showInfoAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title),
                            getResources().getString(R.string.create_new_sub_user_birth_field_future_message_body));
                    error = true;
                    AppConfig.resetField(appContext, emailEditText);
                    return error;
                }

                if (genderSpinner.getSelectedItemPosition() < 1) {
                    showInfoAlert(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.create_new_sub_user_username_field_select_gender));
                    return true;
                }

               if (dobSpinner.getSelectedItemPosition() < 1) {
                    showInfoAlert(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.create_new_sub_user_username_field_select_dob));
                    return true;
                }



        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside grabEnteredText");
            return error;
        }
        return false;

    }

    /**
     * Alert with one button that only closes it, leaving the form as it was so the user can
     * correct it.
     */
    public void showInfoAlert(String title, String body){
        new AlertDialog.Builder(this)
                .setTitle( title )
                .setMessage(body)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The OK button sets RESULT_OK for a caller that started this activity for a result. The
     * activity itself stays open.
     */
    public void showErrorAlert(String title, String body) {

        DebugLog.log("[Edit_Child_Detail_Activity] inside showErrorAlert() ");
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(getResources().getString(
                                R.string.parent_device_delete_alert_box_btn_ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Edit_Child_Detail_Activity.this.setResult(RESULT_OK);
                            }
                        }).show();
    }


    /**
     * Not cancelable, so the only way out is the button. It opens Home_Page with a
     * launchingActivity extra and finishes this activity.
     */
    public void showSuccessAlert(String title, String body){
        new AlertDialog.Builder(this)
                .setTitle( title )
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent homePage = new Intent(Edit_Child_Detail_Activity.this, Home_Page.class);
                        homePage.putExtra("launchingActivity","Edit_Child_Detail_Activity");
                        startActivity(homePage);
                        finish();
                    }
                })
                .show();
    }


    /**
     * The registrationCredentials argument is not read. The query carries the sub-user id, the
     * license key, the URL-encoded name and the raw text of the year and gender spinners.
     */
    private JSONObject requestUpdate(Context context, JSONObject registrationCredentials){
        try{
            String urlToCall = AppConfig.getServerUrl(context)+"/secure/subuser/"+AppConfig.subUserId+"/update.do?licenseKey="+AppConfig.licenseKey+"&userName="+ URLEncoder.encode(userName)+"&dob="+dobSpinner.getSelectedItem()+"&gender="+genderSpinner.getSelectedItem();

            DebugLog.log("Edit_Child_Detail_Activity inside registerOnServer"+ urlToCall);
            JSONObject responseDataFromServer = null;
            // Returns the first non-null reply. Example: with a retry count of 3 and replies null,
            // null, object, the third reply is returned. Three nulls return null, and so does a
            // count of 0 or less.
            for(int i=0; i<AppConfig.serverRetryCount; i++){
                responseDataFromServer = ServerClient.getJson(context, urlToCall);
                if(responseDataFromServer != null){
                    return responseDataFromServer;
                }
            }
            return responseDataFromServer;
        }catch(Exception e){
            ErrorReporter.getInstance(context).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside registerOnServer");
            return null;
        }
    }

    /**
     * Turns the reply into a handler message and returns the reply unchanged. A reply with
     * ErrorCode sends that code, so an ErrorCode of "5" sends 5. A reply without ErrorCode sends
     * 200, and a null reply is reported and also sends 200.
     */
    private JSONObject handleServerResponse(JSONObject responseFromServer) {
        try {
            if (responseFromServer != null) {
                if (responseFromServer.has("ErrorCode")) {
                    String errorCode = responseFromServer.get("ErrorCode").toString();

                    AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.activity_name_editchilddetail) + " Server Response :" + errorCode);
                    // ErrorCode must parse as an int. Otherwise the catch dismisses the dialog and
                    // no message is sent, so no alert appears.
                    handler.sendEmptyMessage(Integer.parseInt(errorCode));

                } else {
                    handler.sendEmptyMessage(200);
                }
            } else {
                AnalyticsTracker.trackEvent(appContext, getResources().getString(R.string.activity_name_editchilddetail) + " Server Response : null");
                ErrorReporter.getInstance(getApplicationContext()).report("[Edit_Child_Detail_Activity]:returned json is null");
                handler.sendEmptyMessage(200);
            }
            return responseFromServer;

        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report(e.toString()+"\r\n[Edit_Child_Detail_Activity]: Exception occured inside parseResultReceivedFromServer");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return null;
        }
    }

}
