/*
 * Runs the parent account sign-up, sign-in and password-reset screens inside one activity,
 * swapping between the sign_up, sign_up_part_two and sign_in layouts by setting screenType and
 * then calling initializeViews. Button and keyboard handlers check the input on the main thread,
 * then start a worker thread that calls the server through validateEmailAddress, completeProcess
 * with registerOnServer, or sendForgotPasswordToServer. Each worker posts an integer code to one
 * of three Handlers, which run on the main thread and show an alert or start the next screen. The
 * server reply travels through the response field and the credentials through RegistrationState.
 * The leaving flag must be set before any navigation away, or onPause sends the user to the home
 * screen.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.storage.FileStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;
import com.norribex.parentalcontrol.secureteen.registration.ChildRemoteMonitoringActivity;
import com.norribex.parentalcontrol.secureteen.registration.DeviceAlreadyRegisterActivity;
import com.norribex.parentalcontrol.secureteen.registration.DeviceRegisterActivity;
import com.norribex.parentalcontrol.secureteen.registration.LandingActivity;
import com.norribex.parentalcontrol.secureteen.registration.LicenseSelectingActivity;
import com.norribex.parentalcontrol.secureteen.registration.ParentRemoteMonitoringActivity;
import com.norribex.parentalcontrol.secureteen.registration.ParentSelectDeviceActivity;
import com.norribex.parentalcontrol.secureteen.registration.SettingsActivity;
import com.norribex.parentalcontrol.secureteen.registration.UninstallOptionsActivity;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUPINActivity extends Activity {
    /**
     * Static, so it outlives any one instance. Both back handlers compare it case-insensitively
     * with "ParentRemoteMonitoringActivity" to choose the screen to return to, and reset it to
     * empty whenever they leave.
     */
    public static String lastActivityName = "";

    EditText firstNameField;
    EditText emailField;
    EditText confirmEmailField;
    EditText phoneField;
    EditText passwordField;
    EditText confirmPasswordField;
    ImageButton signUpButton;
    EditText signInEmailField;
    EditText signInPasswordField;
    ImageButton signInButton;
    TextView signUpEulaTextView;
    TextView signUpBelowButtonTextView;
    /**
     * Copies of the form input. The sign-up values are re-read from the views on each submit and
     * by the text watchers. completeProcess reads them on the worker thread to build the request,
     * so they must be set before that thread starts.
     */
    String userName = "";
    String firstName = "";
    String lastName = "";
    String emailId = "";
    String retypedEmail = "";
    String password = "";
    String phone = "";
    String retypedPassword = "";
    /**
     * Names the layout on screen: "signup", "signup_part_two" or "signin". initializeViews and
     * both back handlers branch on it, so every setContentView must be followed by setting it and
     * then calling initializeViews.
     */
    String screenType = "";
    String loginUserName = "";
    String loginPassword = "";
    TextView signInBelowButtonTextView = null;
    /**
     * Holds the latest server reply. registerOnServer or sendForgotPasswordToServer writes it on a
     * worker thread before the code is posted, and responseHandler reads it on the main thread.
     * Posting the message orders the write before the read, and a newer request replaces what the
     * handler would see.
     */
    JSONObject response = null;
    /**
     * A new dialog is created for each background request. Whichever handler receives that
     * request's result dismisses it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set first thing in onCreate. It is used for preferences, reports and intents that are
     * started outside this activity's task.
     */
    Context appContext = null;
    /**
     * Set to true before each deliberate move away from this activity. onPause finishes the
     * activity when it is true and otherwise launches the home screen, so any new path that starts
     * another screen has to set it first.
     */
    boolean leaving = false;

    /**
     * Receives the result code of sign-up, sign-in and email validation. The no-argument Handler
     * is built while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and dialogs. msg.what is the server's code, 200 when the reply was
     * missing or unreadable, or 250 from validateEmailAddress.
     */
    private Handler responseHandler = new Handler() {
        // Recomputed from ResponseHandler.checkResponseCode on every message, so it never carries
        // a verdict over from one message to the next.
        boolean successfulResponse = false;

        @Override
        public void handleMessage(final Message msg) {
            try {
                DebugLog.log("code is :" + msg.what);
                DebugLog.log("\r\n[SignUPINActivity]: Class name " + getClass().getName().toString());
                // The success branch is whatever ResponseHandler.checkResponseCode accepts for
                // msg.what. Any other code falls through to the error branch at the bottom.
                successfulResponse = ResponseHandler.checkResponseCode(SignUPINActivity.this, msg.what);

                if (successfulResponse) {
                    // Persists the credentials that completeProcess staged in RegistrationState:
                    // the logged-in flag, the password, the active flag, and then the email as the
                    // user name.
                    PreferenceStore.setLoggedInStatus(appContext, true);
                    ErrorReporter.forContext(appContext).report("[SignUPINActivity] inside handleMessage()setLoggedInStatus true");
                    PreferenceStore.savePassword(appContext, RegistrationState.registeredPassword);
                    PreferenceStore.setAccountActive(appContext, true);
                    PreferenceStore.saveUserName(appContext, RegistrationState.registeredEmail);
                    /*
                     * Saving received user information in static veriable
                     */
                    AppConfig.userInfo = new JSONObject();
                    // The reply object itself is shared through AppConfig.userInfo and replaces
                    // the empty object created just before.
                    AppConfig.userInfo = response;
                    AppConfig.userEmail = RegistrationState.registeredEmail;

                    // When either preference holds, the reply must carry a licenses array. When
                    // neither holds, the licenses are not read and SettingsActivity opens instead.
                    if (PreferenceStore.isDeviceLockPasswordSet(appContext) || PreferenceStore.isLoggedIn(appContext)) {
                        // has() only tests for the key. A licenses value that is not an array
                        // throws at getJSONArray and lands in the catch below.
                        if (response.has("licenses")) {
                            // The dashboard URL and the vpn flag are saved only when present and
                            // not null, so a value saved earlier is kept when the reply leaves
                            // them out.
                            if (!response.isNull("dashboardUrl")) {
                                PreferenceStore.saveDashboardUrl(appContext, response.getString("dashboardUrl"));
                            }

                            if (!response.isNull("vpn")) {
                                final boolean flag = response.getBoolean("vpn");
                                PreferenceStore.saveVpnEnabled(appContext, flag);
                            }

                            // Kept in RegistrationState so that later screens and
                            // isListOfDevicesNull can index the licenses by selectedLicenseIndex.
                            RegistrationState.licenseList = response.getJSONArray("licenses");
                            DebugLog.log("licenseList size :" + RegistrationState.licenseList.length());
                            if (RegistrationState.licenseList.length() != 0) {
                                // One label slot per license, filled by the loop below in the same
                                // order as the array.
                                RegistrationState.licenseLabels = new String[RegistrationState.licenseList.length()];

                                // Only the first license decides the saved license type. A missing
                                // or null type stores an empty string.
                                if (!RegistrationState.licenseList.getJSONObject(0).isNull("licenseType")) {
                                    String licensetyle = RegistrationState.licenseList.getJSONObject(0).getString("licenseType");
                                    DebugLog.log("[SignUPINActivity] inside handleMessage() licenseType " + licensetyle);

                                    PreferenceStore.saveLicenseType(appContext, licensetyle);
                                } else {
                                    PreferenceStore.saveLicenseType(appContext, "");
                                }

                                // A license whose label is missing or null gets "Error", so the
                                // labels array never holds null. For example, the licenses
                                // [{licenseLabel:"A"},{}] give ["A","Error"].
                                for (int i = 0; i < RegistrationState.licenseList.length(); i++) {
                                    JSONObject license = RegistrationState.licenseList.getJSONObject(i);
                                    if (license.isNull("licenseLabel")) {
                                        RegistrationState.licenseLabels[i] = "Error";
                                    } else {
                                        RegistrationState.licenseLabels[i] = license.getString("licenseLabel");
                                    }
                                }

                                // A logged-in user goes straight to Home_Page after the platform
                                // list and the first license's id are stored.
                                if (PreferenceStore.isLoggedIn(appContext)) {
                                    /*
                                     * Saving out side phone name list in static
                                     * veriable
                                     */
                                    if (response.has("supportedPlatforms")) {
                                        // The platform list is stored only when the reply carries
                                        // supportedPlatforms. Without it,
                                        // AppConfig.parentPlatformList keeps whatever it held
                                        // before.
                                        populatePlatformList(appContext, response.getJSONArray("supportedPlatforms"));
                                    }
                                    // Receives the same licenses array that was already checked to
                                    // be non-empty, so its first entry exists.
                                    storeSelectedLicenseIDSession2(response.getJSONArray("licenses"));

                                    Intent intent = AppConfig.createIntent(appContext, Home_Page.class);
                                    // NEW_TASK together with CLEAR_TASK starts Home_Page in a
                                    // fresh task and removes the existing stack. The
                                    // launchActivity extra passes this class's canonical name
                                    // along.
                                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    DebugLog.log("[SignUPINActivity] inside handleMessage() launchActivity " + SignUPINActivity.class.getCanonicalName());
                                    intent.putExtra("launchActivity", SignUPINActivity.class.getCanonicalName());
                                    startActivity(intent);
                                    // Set before finish() so that the pause which follows closes
                                    // the activity instead of launching the home screen.
                                    leaving = true;
                                    finish();
                                } else {
                                    // For a user who is not logged in, a single license is
                                    // selected automatically at index 0. With several licenses the
                                    // user chooses in LicenseSelectingActivity.
                                    if (RegistrationState.licenseLabels.length == 1) {
                                        RegistrationState.selectedLicenseIndex = 0;
                                        String selectedLicenseLablel = RegistrationState.licenseLabels[0];
                                        // The key comes from RegistrationState.getLicenseKeyAt for
                                        // index 0. An empty key stops here with an alert, and the
                                        // user stays on this screen.
                                        RegistrationState.selectedLicenseKey = RegistrationState.getLicenseKeyAt(appContext, RegistrationState.selectedLicenseIndex);

                                        if (!RegistrationState.selectedLicenseKey.equalsIgnoreCase("")) {

                                            // A license with no devices, a null list or an
                                            // unreadable entry leads to registering this device. A
                                            // license that already lists devices leads to
                                            // DeviceAlreadyRegisterActivity. Each target receives
                                            // this activity as previousScreen before it starts.
                                            if (isListOfDevicesNull())  {
                                                progressDialog.dismiss();
                                                DeviceRegisterActivity.previousScreen = SignUPINActivity.this;
                                                Intent intent = AppConfig.createIntent(appContext, DeviceRegisterActivity.class);
                                                startActivity(intent);
                                                leaving = true;
                                            } else {
                                                progressDialog.dismiss();
                                                DeviceAlreadyRegisterActivity.previousScreen = SignUPINActivity.this;
                                                Intent intent = AppConfig.createIntent(appContext, DeviceAlreadyRegisterActivity.class);
                                                startActivity(intent);
                                                leaving = true;
                                            }

                                            finish();
                                        } else {
                                            progressDialog.dismiss();
                                            // The error is reported before the alert, and leaving
                                            // stays false, so the activity remains open for
                                            // another try.
                                            ErrorReporter.forContext(getApplicationContext()).report("\r\n[SignUPINActivity]: licenseKey against selected license is empty");
                                            showAlert(getResources().getString(R.string.app_name),
                                                    getResources().getString(R.string.license_key_against_selected_license_is_empty_in_server_responce_error_message));
                                        }
                                    } else {
                                        // Two or more labels open LicenseSelectingActivity. No
                                        // license index is chosen here.
                                        progressDialog.dismiss();
                                        /*
                                         * Starting new dialog to select license for multiple licenses...
                                         */
                                        Intent intent = AppConfig.createIntent(appContext, LicenseSelectingActivity.class);
                                        startActivity(intent);
                                        leaving = true;
                                        finish();
                                    }
                                }
                            } else {
                                // An empty licenses array, such as [], is reported and shown as an
                                // alert, and the user stays on this screen.
                                progressDialog.dismiss();
                                ErrorReporter.forContext(getApplicationContext()).report("\r\n[SignUPINActivity]: licenseList is empty");
                                showAlert(getResources().getString(R.string.general_error_message_title),
                                        getResources().getString(R.string.license_list_is_empty_in_server_responce_error_message));
                            }
                        } else {
                            progressDialog.dismiss();
                            ErrorReporter.forContext(getApplicationContext()).report("\r\n[SignUPINActivity]: license array is missing in server responce");
                            showAlert(getResources().getString(R.string.general_error_message_title),
                                    getResources().getString(R.string.license_array_missing_in_server_responce_error_message));
                        }
                    } else {
                        // Reached when neither a device lock password is set nor the user is
                        // logged in. The reply's licenses are ignored and SettingsActivity opens.
                        ErrorReporter.forContext(getApplicationContext()).report("[SignUPINActivity]:  Device Lock Password is saved & updated: ");
                        Intent intent = AppConfig.createIntent(appContext, SettingsActivity.class);
                        startActivity(intent);
                        leaving = true;
                        finish();
                    }
                } else {
                    // The dialog is dismissed only when one exists, since this branch can follow
                    // any request.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Connectivity is checked first, so an offline device shows the connection
                    // message whatever code arrived. Code 402 then opens ExpiredLicenceActivity as
                    // a new task without history. Every other code shows the title and message
                    // that ResponseHandler exposes.
                    if (!NetworkUtils.isConnected(appContext)) {
                        showAlert(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
                    } else if (msg.what == 402) {
                        Intent intent = new Intent(appContext, ExpiredLicenceActivity.class);
                        intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY | intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        leaving = true;
                        finish();
                    } else {
                        showAlert(ResponseHandler.ERROR_TITLE, ResponseHandler.ERROR_MESSAGE);
                    }
                }
            } catch (Exception e) {
                // Any JSON or lookup failure on the success path ends here. The dialog is
                // dismissed and the error reported, but no alert is shown.
                progressDialog.dismiss();
                ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }
        }
    };

    /**
     * Posted only by validateEmailAddress once the server accepts the email; msg.what is only
     * logged. It swaps in the second sign-up layout. initializeViews has no branch for
     * "signup_part_two", so none of that layout's views are looked up here.
     */
    private Handler partTwoHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                DebugLog.log("code is :" + msg.what);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The dialog is dismissed before the layout changes, so the user sees the new form
                // without a spinner over it.
                setContentView(R.layout.sign_up_part_two);
                screenType = "signup_part_two";
                initializeViews();
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }
        }
    };

    /**
     * Receives the password-reset result from the thread that showConfirmationDialog starts. An
     * accepted code shows the "email sent" alert, and any other code shows ResponseHandler's error
     * text.
     */
    private Handler forgotPasswordHandler = new Handler() {
        boolean successfulResponse = false;

        @Override
        public void handleMessage(final Message msg) {
            try {
                DebugLog.log("code is :" + msg.what);
                // The field keeps the last verdict, but it is set again on every message before it
                // is read.
                successfulResponse = ResponseHandler.checkResponseCode(SignUPINActivity.this, msg.what);

                if (successfulResponse) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlert(getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_title),
                            getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_body));
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlert(ResponseHandler.ERROR_TITLE, ResponseHandler.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }
        }
    };

    /*
     * Called if some activity wants to go another screen within this activity.
     * as soon as it is called the layout changes to sign_in.
     */
    public void gotoSigninScreen(View v) {
        try {
            DebugLog.log("inside gotoSigninScreen");
            // The activity stays the same and only the layout changes, so leaving is untouched.
            // initializeViews then replaces the references to the sign-in fields with the new
            // views.
            setContentView(R.layout.sign_in);
            screenType = "signin";
            initializeViews();
            DebugLog.log("inside gotoSigninScreen done");
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside gotoSigninScreen");
        }
    }

    /*
     * Called if some activity wants to go another screen within this activity.
     * as soon as it is called the layout changes to sign_up.
     */
    public void gotoSignupScreen(View v) {
        try {
            DebugLog.log("inside gotoSigninScreen");
            // Coming back to this layout, initializeViews restores the earlier email entries when
            // firstName is already set.
            setContentView(R.layout.sign_up);
            screenType = "signup";
            initializeViews();
            DebugLog.log("inside gotoSignupScreen done");
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside gotoSignupScreen");
        }
    }

    /*
     * Validates the email and retyped email entered on the sign up screen and,
     * if they are valid, checks the email address on the server.
     */
    public void grabEnteredTextForSignUp(View v) {
        try {

            // The first name is fixed to "Parent" and not read from the view, so the two name
            // checks below run on that constant.
            firstName = "Parent";
            emailId = emailField.getText().toString();
            retypedEmail = confirmEmailField.getText().toString();
            boolean errorExist = false;
            AnalyticsTracker.track(appContext, "Email Address : " + emailId);

            // The checks run in order and stop at the first failure. Each one highlights the
            // field, shows one alert, moves focus there and calls clearFieldError. For example, an
            // empty email with an empty retyped email shows only the empty-email alert.
            if (firstName.trim().length() == 0) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, firstNameField);
                showAlert(getResources().getString(R.string.signup_activity_firstname_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_firstname_field_empty_message_body));
                firstNameField.requestFocus();
                AppConfig.clearFieldError(appContext, firstNameField);
            } else if (!AppConfig.isValidName(appContext, firstName.trim())) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, firstNameField);
                showAlert(getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_title),
                        getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_body));
                firstNameField.requestFocus();
                AppConfig.clearFieldError(appContext, firstNameField);
            } else if (emailId.trim().length() == 0) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, emailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                AppConfig.clearFieldError(appContext, emailField);
            } else if (!AppConfig.isValidEmail(emailId.trim())) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, emailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                AppConfig.clearFieldError(appContext, emailField);
            } else if (retypedEmail.trim().length() == 0) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, confirmEmailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
                confirmEmailField.requestFocus();
                AppConfig.clearFieldError(appContext, confirmEmailField);
            } else if (!retypedEmail.trim().equalsIgnoreCase(emailId.trim())) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, confirmEmailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
                confirmEmailField.requestFocus();
                AppConfig.clearFieldError(appContext, confirmEmailField);
            }

            // Only when every check passes does the progress dialog open and the server call move
            // off the main thread. validateEmailAddress then posts to partTwoHandler or
            // responseHandler, and both dismiss the dialog.
            if (!errorExist) {
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signup_activity__progress_bar_title),
                        getResources().getString(R.string.signup_activity__progress_bar_body_text), true, false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // validateEmailAddress catches its own errors and posts 200 for them,
                            // so this outer catch receives nothing in normal runs.
                            validateEmailAddress();
                        } catch (Exception e) {
                        }
                    }
                };
                thread.start();
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignUp");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            DebugLog.log("[SignUPINActivity] Inside onBackPressed:");

            if (PreferenceStore.isLoggedIn(appContext)) {
                startActivity(AppConfig.createIntent(appContext, LandingActivity.class));
                lastActivityName = "";
                leaving = true;
                finish();
            } else if (PreferenceStore.getRegisteredEmail(appContext) == null) {
                if (screenType.equalsIgnoreCase("signup_part_two")) {
                    // Stepping back from part two reloads the first sign-up layout inside this
                    // same activity. initializeViews then refills the saved email entries.
                    setContentView(R.layout.sign_up);
                    screenType = "signup";
                    initializeViews();
                } else {
                    if (!PreferenceStore.isSetupComplete(appContext)) {
                        // Goes back to ParentRemoteMonitoringActivity when that name is in
                        // lastActivityName, and otherwise to ParentSelectDeviceActivity.
                        if ("ParentRemoteMonitoringActivity".equalsIgnoreCase(lastActivityName)) {
                            startActivity(AppConfig.createIntent(appContext, ParentRemoteMonitoringActivity.class));
                        } else {
                            startActivity(AppConfig.createIntent(appContext, ParentSelectDeviceActivity.class));
                        }
                    }

                    lastActivityName = "";
                    leaving = true;
                    finish();
                }
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside onBackPressed");
            // This finish runs without setting leaving, so onPause still launches the home screen.
            finish();
        }
    }

    /*
     * Inflates the sign up or sign in layout, depending on the
     * "launchActivity" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the try block so that the catch can report through it.
        appContext = getApplicationContext();
        try {

            // If getExtras() returns null, this line throws and only the report runs, so no layout
            // is set. A launchActivity value other than "signup" or "signin" also sets no layout,
            // and initializeViews then looks up no views.
            screenType = getIntent().getExtras().getString("launchActivity");
            if (screenType != null) {
                if (screenType.equalsIgnoreCase("signup")) {
                    setContentView(R.layout.sign_up);
                    AnalyticsTracker.trackScreen(this, getResources().getString(R.string.signup_screen));
                }
                if (screenType.equalsIgnoreCase("signin")) {
                    setContentView(R.layout.sign_in);
                    AnalyticsTracker.trackScreen(this, getResources().getString(R.string.login_screen));
                }
                // Runs after the matching setContentView, because findViewById searches only the
                // layout that was just set.
                initializeViews();
            } else {
                ErrorReporter.forContext(appContext).report("[SignUPINActivity]:Key to  launch Activity is null ");
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.log("[SignUPINActivity] Inside onDestroy:");
    }

    /**
     * Finishes the activity once its window is detached.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Errors from finish() are ignored at this point, when the window is already gone.
            finish();
        } catch (Exception e) {
        }
    }

    /*
     * If leaving is true, the activity is finished; otherwise the user is
     * sent to the home screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Any pause without leaving set, such as a press of Home or another app coming forward,
        // starts the launcher intent (ACTION_MAIN with CATEGORY_HOME) as a new task. The activity
        // itself is not finished in that case.
        if (leaving) {
            finish();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * Opens the privacy policy page in a browser.
     */
    public void onTermsPolicyClick(View v) {
        try {
            // Set first, so the pause caused by opening the browser finishes this activity instead
            // of launching the home screen.
            leaving = true;
            AnalyticsTracker.track(appContext, "Terms of Use & Privacy Policy");
            Intent termsPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.guardian-app.example/privacy-policy"));
            startActivity(termsPolicy);
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside onTermsPolicyClick");
        }
    }

    /*
     * when user navigates backward from one layout to another the method call
     * from that layout
     */
    public void pressBackButton(View v) {
        // Differs from onBackPressed in two ways. A registered email or completed setup just
        // finishes, with leaving unset, so onPause launches the home screen. The fallback screen
        // is also ChildRemoteMonitoringActivity rather than ParentSelectDeviceActivity.
        try {
            DebugLog.log("[SignUPINActivity] BackButton is pressed:");
            if (PreferenceStore.isLoggedIn(appContext)) {
                startActivity(AppConfig.createIntent(appContext, LandingActivity.class));
                lastActivityName = "";
                leaving = true;
                finish();
            } else if (PreferenceStore.getRegisteredEmail(appContext) != null || PreferenceStore.isSetupComplete(appContext)) {
                finish();
            } else {
                // Part two steps back to the first sign-up layout without leaving the activity,
                // just as in onBackPressed.
                if (screenType.equalsIgnoreCase("signup_part_two")) {
                    setContentView(R.layout.sign_up);
                    screenType = "signup";
                    initializeViews();
                } else {
                    if (!PreferenceStore.isSetupComplete(appContext)) {
                        if ("ParentRemoteMonitoringActivity".equalsIgnoreCase(lastActivityName)) {
                            startActivity(AppConfig.createIntent(appContext, ParentRemoteMonitoringActivity.class));
                        } else {
                            startActivity(AppConfig.createIntent(appContext, ChildRemoteMonitoringActivity.class));
                        }
                    }

                    lastActivityName = "";
                    leaving = true;
                    finish();
                }
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside pressBackButton");
            finish();
        }
    }

    /**
     * Connectivity is checked before any validation, so an offline user gets only the connection
     * alert. A valid email leads to a confirmation dialog, and only that dialog's positive button
     * sends the request.
     */
    public void sendForgotPasswordRequest(View v) {
        try {
            AnalyticsTracker.track(appContext, getResources().getString(R.string.event_sigin_forgot_pass));
            if (NetworkUtils.isConnected(appContext)) {

                // The reset address is kept in loginUserName, which sendForgotPasswordToServer
                // later reads on the worker thread.
                loginUserName = signInEmailField.getText().toString();
                boolean errorExist = false;

                if (loginUserName.trim().length() == 0) {
                    errorExist = true;
                    AppConfig.highlightFieldError(appContext, signInEmailField);
                    showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                            getResources().getString(R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body));
                    signInEmailField.requestFocus();
                    AppConfig.clearFieldError(appContext, signInEmailField);
                } else if (!AppConfig.isValidEmail(loginUserName)) {
                    errorExist = true;
                    AppConfig.highlightFieldError(appContext, signInEmailField);
                    showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                            getResources().getString(R.string.signin_activity_emailaddress_invalid_error_message));
                    signInEmailField.requestFocus();
                    signInEmailField.selectAll();
                    AppConfig.clearFieldError(appContext, signInEmailField);
                }

                if (!errorExist) {
                    // The dialog text is written directly here and not taken from resources.
                    showConfirmationDialog("Warning",
                            "Instructions to change password will be emailed to address registered with this userName. Are you sure you want to continue?");
                }
            } else {
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_message));
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]:Exception occured inside sendForgotPasswordRequest");
        }

    }

    /**
     * Looks up and sets up the views of the layout on screen, chosen by screenType. It must follow
     * setContentView, because findViewById searches the current layout. Each call attaches
     * listeners to the newly inflated views.
     */
    private void initializeViews() {
        try {

            if (screenType.equalsIgnoreCase("signup")) {

                String eulaButtonLabelTwo = getResources().getString(R.string.sign_up_eula_textview_label_line_two);
                String eulaButtonLabelBelowButtonTwo = getResources().getString(R.string.sign_up_eula_btn_label_below_btn_line_two);

                signUpBelowButtonTextView = (TextView) findViewById(R.id.textViewbelowbtn);
                // Html.fromHtml renders the markup in the label resources, so these two lines
                // display formatted text rather than raw tags.
                signUpBelowButtonTextView.setText(Html.fromHtml(eulaButtonLabelBelowButtonTwo));
                signUpEulaTextView = (TextView) findViewById(R.id.sign_up_eula_textview_label_line_two);
                signUpEulaTextView.setText(Html.fromHtml(eulaButtonLabelTwo));

                firstNameField = (EditText) findViewById(R.id.sign_up_first_name_textfield);
                firstNameField.setLines(1);
                firstNameField.setInputType(InputType.TYPE_CLASS_TEXT);
                firstNameField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_icon, 0, 0, 0);
                firstNameField.setCompoundDrawablePadding(8);
                // Every hint is wrapped in small-font markup and rendered through Html.fromHtml,
                // so hints show smaller than typed text.
                firstNameField.setHint((Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_first_name_textfield_label)
                        + "</font><small>")));

                emailField = (EditText) findViewById(R.id.sign_up_email_textfield);
                emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                emailField.setCompoundDrawablePadding(8);
                emailField.setHint((Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_email_name_textfield_label)
                        + "</font><small>")));

                confirmEmailField = (EditText) findViewById(R.id.sign_up_confirm_email_textfield);
                confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                confirmEmailField.setCompoundDrawablePadding(8);
                confirmEmailField.setHint((Html.fromHtml("<small><font>"
                        + getResources().getString(R.string.sign_up_confirm_email_name_textfield_label) + "</font><small>")));

                // When firstName is set, the earlier sign-up entries are restored, for example
                // after stepping back from part two. The line after this block then sets the name
                // to "Parent" in every case.
                if (!firstName.equalsIgnoreCase("")) {
                    firstNameField.setText(firstName);
                    emailField.setText(emailId);
                    confirmEmailField.setText(retypedEmail);
                }


                firstNameField.setText("Parent");
                emailField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        DebugLog.log("inside onTextChanged:");
                        emailId = emailField.getText().toString().trim();
                        retypedEmail = confirmEmailField.getText().toString().trim();

                        if (retypedEmail.length() == 0) {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        } else if (emailId.length() >= retypedEmail.length() && emailId.length() <= retypedEmail.length()) {
                            if (emailId.equalsIgnoreCase(retypedEmail)) {
                                emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                                confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                                emailField.setCompoundDrawablePadding(8);
                                confirmEmailField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Uses the same comparison as the email watcher, except that the unequal-length
                // branch keeps the icon on both fields.
                confirmEmailField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        DebugLog.log("inside onTextChanged:");
                        emailId = emailField.getText().toString().trim();
                        retypedEmail = confirmEmailField.getText().toString().trim();

                        if (retypedEmail.length() == 0) {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        } else if (emailId.length() >= retypedEmail.length() && emailId.length() <= retypedEmail.length()) {
                            if (emailId.equalsIgnoreCase(retypedEmail)) {
                                emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                                confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                                emailField.setCompoundDrawablePadding(8);
                                confirmEmailField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // The keyboard's Done action submits the email step through
                // grabEnteredTextForSignUp when online. Returning true marks the action as
                // handled; other actions return false and are left to the system.
                confirmEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            if (NetworkUtils.isConnected(appContext)) {
                                grabEnteredTextForSignUp(confirmEmailField);
                            } else {
                                showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                        getResources().getString(R.string.connection_error_message));
                            }
                            return true;
                        }
                        return false;
                    }
                });

                phoneField = (EditText) findViewById(R.id.sign_up_phone_textfield);
                phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signup_phone_icon, 0, 0, 0);
                phoneField.setCompoundDrawablePadding(8);

                // A saved phone number is prefilled, and the hint is the same either way. An empty
                // saved value leaves the field blank with only the hint.
                String lastPhone = AppConfig.getSavedPhone(appContext);
                if (lastPhone.equalsIgnoreCase("")) {
                    phoneField.setHint((Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_phone_textfield_label)
                            + "</font><small>")));
                } else {
                    phoneField.setHint((Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_phone_textfield_label)
                            + "</font><small>")));
                    phoneField.setText(lastPhone);
                }

                passwordField = (EditText) findViewById(R.id.sign_up_password_textfield);
                passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                passwordField.setCompoundDrawablePadding(8);
                passwordField.setHint((Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_password_textfield_label)
                        + "</font><small>")));

                confirmPasswordField = (EditText) findViewById(R.id.sign_up_confirm_password_textfield);
                confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                confirmPasswordField.setCompoundDrawablePadding(8);
                confirmPasswordField.setHint((Html.fromHtml("<small><font>"
                        + getResources().getString(R.string.sign_up_confirm_password_textfield_label) + "</font><small>")));

                signUpButton = (ImageButton) findViewById(R.id.sign_up_btn);
                // The analytics event is logged only when online. registerAccount then runs every
                // check before anything is sent.
                signUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnected(appContext)) {
                            AnalyticsTracker.track(appContext, getResources().getString(R.string.event_register_create_acc));
                            registerAccount();
                        } else {
                            showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                    getResources().getString(R.string.connection_error_message));
                        }
                    }
                });

                // Built like the email watchers, but every branch sets the key icon on both
                // fields. Typing therefore leaves the icons as set above. This watcher compares
                // ignoring case, while registerAccount compares exactly.
                passwordField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        DebugLog.log("inside onTextChanged:");
                        password = passwordField.getText().toString().trim();
                        retypedPassword = confirmPasswordField.getText().toString().trim();

                        if (retypedPassword.length() == 0) {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        } else if (password.length() >= retypedPassword.length() && password.length() <= retypedPassword.length()) {
                            if (password.equalsIgnoreCase(retypedPassword)) {
                                passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                                confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                                passwordField.setCompoundDrawablePadding(8);
                                confirmPasswordField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                confirmPasswordField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        DebugLog.log("inside onTextChanged:");
                        password = passwordField.getText().toString().trim();
                        retypedPassword = confirmPasswordField.getText().toString().trim();

                        if (retypedPassword.length() == 0) {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        } else if (password.length() >= retypedPassword.length() && password.length() <= retypedPassword.length()) {
                            if (password.equalsIgnoreCase(retypedPassword)) {
                                passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                                confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                                passwordField.setCompoundDrawablePadding(8);
                                confirmPasswordField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Done on the confirm-password field registers directly when online, following the
                // same path as the sign-up button but without its analytics event.
                confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                        boolean handled = false;

                        if (id == EditorInfo.IME_ACTION_DONE) {
                            if (NetworkUtils.isConnected(appContext)) {
                                registerAccount();
                            } else {
                                showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                        getResources().getString(R.string.connection_error_message));
                            }
                            handled = true;
                        }

                        return handled;
                    }
                });
            }

            // Sets up the sign-in layout: icons and hints, the link under the button, submit
            // actions, and prefilling of the last email used.
            if (screenType.equalsIgnoreCase("signin")) {
                signInEmailField = (EditText) findViewById(R.id.sign_in_email_textfield);
                signInPasswordField = (EditText) findViewById(R.id.sign_in_password_textfield);
                signInEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
                signInEmailField.setCompoundDrawablePadding(8);
                signInPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0, 0, 0);
                signInPasswordField.setCompoundDrawablePadding(8);

                signInEmailField.setHint((Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_email_textfield_hint)
                        + "</font><small>")));
                signInPasswordField.setHint((Html.fromHtml("<small><font>"
                        + getResources().getString(R.string.sign_in_password_textfield_hint) + "</font><small>")));

                String eulaButtonLabelBelowButtonTwo = getResources().getString(R.string.sign_in_eula_btn_label_below_btn_line_two);
                signInBelowButtonTextView = (TextView) findViewById(R.id.textViewbelowbtn);

                // With an email registered on this device, the text under the button is blanked
                // and made unclickable. Otherwise it shows the rendered label and accepts clicks.
                if (PreferenceStore.getRegisteredEmail(getApplicationContext()) != null) {
                    signInBelowButtonTextView.setText("");
                    signInBelowButtonTextView.setClickable(false);
                } else {
                    signInBelowButtonTextView.setClickable(true);
                    signInBelowButtonTextView.setText(Html.fromHtml(eulaButtonLabelBelowButtonTwo));
                }

                // Done on the password field signs in directly, without the analytics event that
                // the button logs.
                signInPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            signInUser();
                            return true;
                        }
                        return false;
                    }
                });

                signInButton = (ImageButton) findViewById(R.id.sign_in_btn);
                signInButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.track(appContext, getResources().getString(R.string.event_signin_login));
                        signInUser();
                    }
                });

                // A saved last-used email is prefilled. When an email is registered but the user
                // is logged out, the field is also disabled, so only the password can be typed.
                // Without a registered email the address is not filled in, but the service below
                // still starts.
                String lastUsedEmail = PreferenceStore.getLastUsedEmail(getApplicationContext());
                if (!lastUsedEmail.equalsIgnoreCase("")) {
                    if (PreferenceStore.getRegisteredEmail(appContext) != null) {
                        if (!PreferenceStore.isLoggedIn(appContext)) {
                            signInEmailField.setEnabled(false);
                            signInEmailField.setText(lastUsedEmail);
                        } else {
                            signInEmailField.setText(lastUsedEmail);
                        }
                    }

                    ErrorReporter.forContext(appContext).report("\r\n[SignUPINActivity]:starting SecureSecondService  ");

                    // The background service starts only when a last-used email exists. On API 26
                    // and up it goes through AppConfig.startSecureService(false); older versions
                    // call startService directly.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        AppConfig.startSecureService(false);
                    }
                    else
                    {
                        appContext.startService(new Intent(appContext, SecureSecondService.class));
                    }
                }
            }

        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    /**
     * Runs on a worker thread for both sign-up and sign-in; here screenType means the parameter,
     * not the field. It records the device model and id, builds the request through
     * AppHistoryReporter, stages email and password in RegistrationState for responseHandler to
     * persist, posts to path, and passes the reply to parseResultReceivedFromServer. A null reply
     * or any exception posts 200.
     */
    private void completeProcess(String screenType, String path) {
        try {
            JSONObject json = null;
            // The trimmed device model is stored under "phone_model" before each request.
            PreferenceStore.savePreference(appContext, "phone_model", PreferenceStore.getDeviceModel(appContext).trim());
            AppConfig.deviceId = AppConfig.readDeviceId(appContext);

            if (screenType.equalsIgnoreCase("signup")) {
                DebugLog.log("userName: " + userName + "\r\nfirstName" + firstName + "\r\nlastName" + lastName + "\r\nemailID" + emailId
                        + "\r\nphone" + phone);
                json = AppHistoryReporter.signUp(appContext, firstName, emailId, phone, password, "careteen", "android", AppConfig.deviceId, "DROID-1.251.0");

                // Staged before the request so that responseHandler can save these values to
                // preferences once the server accepts them.
                RegistrationState.registeredPassword = password;
                RegistrationState.registeredEmail = emailId;
            } else {
                DebugLog.log("\r\nuserNameToLogin" + loginUserName);
                json = AppHistoryReporter.signIn(appContext, loginUserName, loginPassword, "careteen", "android", AppConfig.deviceId, "DROID-1.251.0");
                RegistrationState.registeredPassword = loginPassword;
                RegistrationState.registeredEmail = loginUserName;
            }

            // A request object with no keys, where names() is null, sends nothing and posts no
            // message.
            if (json.names() != null) {
                JSONObject result = registerOnServer(appContext, json, path);

                if (result != null) {
                    parseResultReceivedFromServer(result);
                } else {
                    ErrorReporter.forContext(getApplicationContext()).report("returned json is null");
                    responseHandler.sendEmptyMessage(200);
                }
            }
        } catch (Exception e) {
            ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside completeProcess");
            responseHandler.sendEmptyMessage(200);
        }
    }

    private JSONObject sendForgotPasswordToServer() {
        try {
            DebugLog.log("[SignUPINActivity]: inside sendForgotPasswordRequestToServer");
            String serverURL = AppConfig.getServerUrl(appContext) + "/secure/usr/sendPassword.do?email=" + Uri.encode(loginUserName) + "&resellerId=careteen";
            ErrorReporter.forContext(getApplicationContext()).report("[SignUPINActivity]: inside sendForgotPasswordRequestToServer" + serverURL);

            // Makes up to AppConfig.RETRY_COUNT attempts and stops at the first non-null reply.
            // With a count of 3 and three null replies it returns null. With a count of 0 no call
            // is made, and whatever response already held is returned.
            for (int i = 0; i < AppConfig.RETRY_COUNT; i++) {
                response = ServerClient.getJson(appContext, serverURL);
                if (response != null) {
                    break;
                }
            }
            return response;
        } catch (Exception e) {
            ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }

    /**
     * Asks the server whether the email can be used for a new account. A code of "100" with status
     * "true" opens part two. A code of "100" with any other status posts 250. Any other code is
     * posted as its integer value. A missing or null code or status, a null reply or an exception
     * posts 200. For example, {code:"100",status:"false"} posts 250.
     */
    private void validateEmailAddress() {

        try {
            DebugLog.log("userName: " + userName + "\r\nfirstName" + firstName + "\r\nlastName" + lastName + "\r\nemailID" + emailId);

            // Staged before the request so that the rest of the sign-up flow sees the same
            // address.
            RegistrationState.registeredEmail = emailId;
            JSONObject json;
            String serverURL = AppConfig.getServerUrl(appContext) + "/validate/user?userName=" + Uri.encode(emailId);
            json = ServerClient.getJson(appContext, serverURL);

            if (json != null) {
                if (json.has("code")) {
                    if (!json.isNull("code")) {
                        // get(...).toString() accepts the code as a JSON number or a string, so
                        // 100 and "100" both match.
                        if (json.get("code").toString().equalsIgnoreCase("100")) {
                            if (json.has("status")) {
                                if (!json.isNull("status")) {
                                    if (json.getString("status").equalsIgnoreCase("true")) {
                                        partTwoHandler.sendEmptyMessage(1);
                                    } else {
                                        responseHandler.sendEmptyMessage(250);
                                    }
                                } else {
                                    responseHandler.sendEmptyMessage(200);
                                }
                            } else {
                                responseHandler.sendEmptyMessage(200);
                            }
                        } else {
                            // A non-numeric code makes parseInt throw, and the catch turns that
                            // into 200.
                            responseHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                        }
                    } else {
                        responseHandler.sendEmptyMessage(200);
                    }
                } else {
                    responseHandler.sendEmptyMessage(200);
                }
            } else {
                ErrorReporter.forContext(getApplicationContext()).report("returned json is null");
                responseHandler.sendEmptyMessage(200);
            }
        } catch (Exception e) {
            ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside validateEmailAddress");
            responseHandler.sendEmptyMessage(200);
        }
    }

    /**
     * Reads every sign-up field, checks them in a fixed order (name, email, retyped email, phone,
     * password length, confirmation) and shows only the first failure. Input that passes starts
     * completeProcess on a worker thread with the sign-up path.
     */
    public void registerAccount() {
        try {
            password = passwordField.getText().toString();
            retypedPassword = confirmPasswordField.getText().toString();
            firstName = firstNameField.getText().toString();
            emailId = emailField.getText().toString();
            phone = phoneField.getText().toString();
            retypedEmail = confirmEmailField.getText().toString();

            // The email, the retyped email and the phone are sent to analytics before validation,
            // so even rejected input is tracked.
            AnalyticsTracker.track(appContext, "Email Address : " + emailId);
            AnalyticsTracker.track(appContext, "reTypedEmail Address : " + retypedEmail);
            AnalyticsTracker.track(appContext, "Phone : " + phone);

            boolean errorExist = false;

            if (firstName.trim().length() == 0) {
                AnalyticsTracker.track(appContext, "Register Button: Name field empty");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, firstNameField);
                showAlert(getResources().getString(R.string.signup_activity_firstname_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_firstname_field_empty_message_body));
                firstNameField.requestFocus();
                AppConfig.clearFieldError(appContext, firstNameField);
            } else if (!AppConfig.isValidName(appContext, firstName.trim())) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, firstNameField);
                showAlert(getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_title),
                        getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_body));
                firstNameField.requestFocus();
                AppConfig.clearFieldError(appContext, firstNameField);
                AnalyticsTracker.track(appContext, "Register Button: Invalid Name " + firstName.trim());
            } else if (emailId.trim().length() == 0) {
                AnalyticsTracker.track(appContext, "Register Button: Email field empty");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, emailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                AppConfig.clearFieldError(appContext, emailField);
            } else if (!AppConfig.isValidEmail(emailId.trim())) {
                AnalyticsTracker.track(appContext, "Register Button: Invalid Email Address : " + emailId.trim());
                errorExist = true;
                AppConfig.highlightFieldError(appContext, emailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                AppConfig.clearFieldError(appContext, emailField);
            } else if (retypedEmail.trim().length() == 0) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, confirmEmailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
                confirmEmailField.requestFocus();
                AppConfig.clearFieldError(appContext, confirmEmailField);
                AnalyticsTracker.track(appContext, "Register Button: Re-type Email field empty");
            } else if (!retypedEmail.trim().equalsIgnoreCase(emailId.trim())) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, confirmEmailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
                confirmEmailField.requestFocus();
                AppConfig.clearFieldError(appContext, confirmEmailField);
                AnalyticsTracker.track(appContext, "Register Button: Re-type Email and email mismatch :" + retypedEmail.trim() + " email :" + emailId.trim());
            } else if (phone.trim().length() == 0) {
                AnalyticsTracker.track(appContext, "Register Button: Phone field empty");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, phoneField);
                showAlert(getResources().getString(R.string.signup_activity_phone_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_Phone_field_empty_message_body));
                phoneField.requestFocus();
                AppConfig.clearFieldError(appContext, phoneField);
            } else if (!AppConfig.isValidPhone(phone.trim())) {
                AnalyticsTracker.track(appContext, "Register Button: Invalid phone Number : " + phone.trim());
                errorExist = true;
                AppConfig.highlightFieldError(appContext, phoneField);
                showAlert(getResources().getString(R.string.signup_activity_phone_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_phone_field_invalid_message_body));
                phoneField.requestFocus();
                AppConfig.clearFieldError(appContext, phoneField);
            } else if (password.trim().length() == 0) {
                AnalyticsTracker.track(appContext, "Register Button: Password field empty");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, passwordField);
                showAlert(getResources().getString(R.string.signup_activity_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_password_field_empty_message_body));
                passwordField.requestFocus();
                AppConfig.clearFieldError(appContext, passwordField);
            } else if (password.trim().length() < AppConfig.MIN_PASSWORD_LENGTH) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, passwordField);
                showAlert(getResources().getString(R.string.signup_activity_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, AppConfig.MIN_PASSWORD_LENGTH));
                passwordField.requestFocus();
                AppConfig.clearFieldError(appContext, passwordField);
                AnalyticsTracker.track(appContext, "Register Button: Password length less than 4 characters");
            } else if (password.trim().length() > AppConfig.MAX_PASSWORD_LENGTH) {
                AnalyticsTracker.track(appContext, "Register Button: Password length greater than 50 characters");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, passwordField);
                showAlert(getResources().getString(R.string.signup_activity_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, AppConfig.MAX_PASSWORD_LENGTH));
                passwordField.requestFocus();
                AppConfig.clearFieldError(appContext, passwordField);
            } else if (retypedPassword.trim().length() == 0) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, confirmPasswordField);
                showAlert(getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_body));
                confirmPasswordField.requestFocus();
                AppConfig.clearFieldError(appContext, confirmPasswordField);
                AnalyticsTracker.track(appContext, "Register Button: ReType Password field empty");
            } else if (!password.equals(retypedPassword)) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, confirmPasswordField);
                showAlert(getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_body));
                confirmPasswordField.requestFocus();
                AppConfig.clearFieldError(appContext, confirmPasswordField);
                AnalyticsTracker.track(appContext, "Register Button: Password and ReType Password mismatch");
            }

            // The dialog opens on the main thread before the worker starts. responseHandler is the
            // only place that closes it for this request.
            if (!errorExist) {
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signup_activity__progress_bar_title),
                        getResources().getString(R.string.signup_activity__progress_bar_body_text), true, false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            completeProcess("signup", "/secure/user/signup");
                        } catch (Exception e) {
                        }
                    }
                };
                thread.start();
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignUp");
        }
    }

    /**
     * Checks the sign-in fields, then either compares the typed password with the locally stored
     * one or signs in through the server.
     */
    public void signInUser() {
        try {

            loginUserName = signInEmailField.getText().toString();
            loginPassword = signInPasswordField.getText().toString();
            boolean errorExist = false;
            AnalyticsTracker.track(appContext, "Email Address : " + loginUserName);
            if (loginUserName.trim().length() == 0) {
                errorExist = true;
                AppConfig.highlightFieldError(appContext, signInEmailField);
                showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
                signInEmailField.requestFocus();
                AppConfig.clearFieldError(appContext, signInEmailField);
                AnalyticsTracker.track(appContext, "Login Button: Email field empty");
            } else if (!AppConfig.isValidEmail(loginUserName)) {
                AnalyticsTracker.track(appContext, "Login Button: Invalid Email Address : " + loginUserName);
                errorExist = true;
                AppConfig.highlightFieldError(appContext, signInEmailField);
                showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
                signInEmailField.requestFocus();
                AppConfig.clearFieldError(appContext, signInEmailField);
            } else if (loginPassword.trim().length() == 0) {
                AnalyticsTracker.track(appContext, "Login Button: Password field empty");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, signInPasswordField);
                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title),
                        getResources().getString(R.string.signin_activity_password_field_empty_message_body));
                signInPasswordField.requestFocus();
                AppConfig.clearFieldError(appContext, signInPasswordField);
            } else if (loginPassword.trim().length() < AppConfig.MIN_PASSWORD_LENGTH) {
                AnalyticsTracker.track(appContext, "Login Button: Password length less than 4 characters");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, signInPasswordField);
                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title),
                        getResources().getString(R.string.invalid_password_error_message_via_server_code));
                signInPasswordField.requestFocus();
                AppConfig.clearFieldError(appContext, signInPasswordField);
            } else if (loginPassword.trim().length() > AppConfig.MAX_PASSWORD_LENGTH) {
                AnalyticsTracker.track(appContext, "Login Button: Password length greater than 50 characters");
                errorExist = true;
                AppConfig.highlightFieldError(appContext, signInPasswordField);
                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title),
                        getResources().getString(R.string.invalid_password_error_message_via_server_code));
                signInPasswordField.requestFocus();
                AppConfig.clearFieldError(appContext, signInPasswordField);
            }


            if (!errorExist) {

                // The stored status is read again on every attempt, so a change written elsewhere
                // takes effect without restarting this screen.
                AppConfig.appStatus = PreferenceStore.getAppStatus(appContext);
                DebugLog.log("\tSignUPINActivity:  MpcUtil.APP_STATUS" + AppConfig.appStatus);

                // A STOP_PERMANENTLY status, compared ignoring case, blocks sign-in entirely and
                // offers the uninstall options instead.
                if (AppConfig.appStatus.equalsIgnoreCase("STOP_PERMANENTLY")) {
                    showUninstallDialog("GuardianApp deactivated", "GuardianApp has been disabled on this device. Please contact technical support.");
                } else {
                    String registeredEmail = PreferenceStore.getRegisteredEmail(appContext);

                    // Offline path: when an email is registered on this device and the user is
                    // logged out, a non-empty local password equal to the typed one, with case
                    // counted, signs in without the server. The status is then re-read, and
                    // STOP_FUNCTIONING opens ExpiredLicenceActivity.
                    if (!PreferenceStore.isLoggedIn(appContext) && registeredEmail != null) {
                        String localPassword = PreferenceStore.getLocalPassword(appContext);
                        if (!localPassword.equalsIgnoreCase("") && localPassword.equals(loginPassword)) {
                            ErrorReporter.forContext(appContext).report("\r\n[SignUPINActivity]: Matched with local password");

                            AppConfig.appStatus = PreferenceStore.getAppStatus(appContext);
                            DebugLog.log("\tSignUPINActivity:  MpcUtil.APP_STATUS" + AppConfig.appStatus);
                            if (AppConfig.appStatus.equalsIgnoreCase("STOP_FUNCTIONING")) {
                                Intent intent = new Intent(appContext, ExpiredLicenceActivity.class);
                                intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY | intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                                leaving = true;
                                finish();
                            } else if (PreferenceStore.isLoggedIn(appContext)) {
                                Intent intent = AppConfig.createIntent(appContext, Home_Page.class);
                                DebugLog.log("[SignUPINActivity] inside handleMessage() launchActivity " + SignUPINActivity.class.getCanonicalName());
                                intent.putExtra("launchActivity", SignUPINActivity.class.getCanonicalName());
                                startActivity(intent);
                                leaving = true;
                                finish();
                            } else {
                                startActivity(AppConfig.createIntent(appContext, SettingsActivity.class));
                                leaving = true;
                                finish();
                            }
                        } else {
                            // An empty or different local password falls back to a server sign-in
                            // when online.
                            DebugLog.log("\tSignUPINActivity: Going to get from server");
                            if (NetworkUtils.isConnected(appContext)) {
                                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signin_activity__progress_bar_title),
                                        getResources().getString(R.string.signin_activity__progress_bar_body_text), true, false);
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            completeProcess("signin", "/secure/user/signin");
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                thread.start();
                            } else {
                                showAlert(getResources().getString(R.string.connection_error_message_title),
                                        getResources().getString(R.string.connection_error_message));
                            }
                        }
                    } else {
                        // A logged-in user, or a device with no registered email, always signs in
                        // through the server.
                        if (NetworkUtils.isConnected(appContext)) {
                            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signin_activity__progress_bar_title),
                                    getResources().getString(R.string.signin_activity__progress_bar_body_text), true, false);
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        completeProcess("signin", "/secure/user/signin");
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            thread.start();
                        } else {
                            showAlert(getResources().getString(R.string.connection_error_message_title),
                                    getResources().getString(R.string.connection_error_message));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.forContext(appContext).report(e.toString() + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignIN");
        }
    }

    /**
     * Returns true when the selected license has a missing, null or empty devices array. Any
     * failure, such as an index outside licenseList, also gives true, and the caller then opens
     * device registration.
     */
    private boolean isListOfDevicesNull() {

        boolean isListNull = false;
        try {

            JSONObject license = (JSONObject) (RegistrationState.licenseList.get(RegistrationState.selectedLicenseIndex));

            if (license.isNull("devices") || license.getJSONArray("devices").length() == 0) {
                isListNull = true;
            } else {
                isListNull = false;
            }
            DebugLog.log(" [SignUPINActivity] isListOfDevicesNull : " + isListNull);
        } catch (Exception ex) {
            isListNull = true;
            ErrorReporter.forContext(appContext).report(ex.toString() +"[SignUPINActivity]: Exception occured inside isListOfDevicesNull");
        }

        return isListNull;
    }

    private JSONObject registerOnServer(Context context, JSONObject json, String path) {
        try {
            DebugLog.log("[SignUPINActivity]: inside registerOnServer");
            String serverURL = AppConfig.getServerUrl(context) + path;
            for (int i = 0; i < AppConfig.RETRY_COUNT; i++) {
                // Each attempt posts the same request object. The loop ends at the first non-null
                // reply, and null replies are not told apart from one another.
                response = ServerClient.postJson(context, serverURL, json);

                if (response != null) {
                    break;
                }
            }
            return response;
        } catch (Exception e) {
            ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside registerOnServer");
            return null;
        }
    }

    /**
     * The positive button shows a progress dialog and, on a worker thread, waits 200 ms, sends the
     * reset request and posts the reply's code to forgotPasswordHandler. A null reply or a missing
     * code posts 200. The negative button only closes the dialog.
     */
    public void showConfirmationDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)

                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progressDialog = ProgressDialog.show(SignUPINActivity.this,
                                getResources().getString(R.string.signin_activity_forgot_password_progress_bar_title),
                                getResources().getString(R.string.signup_activity_forgot_password_text), true, false);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200);
                                    JSONObject jsonObject;
                                    jsonObject = sendForgotPasswordToServer();
                                    if (jsonObject != null) {
                                        // A code of "100" and any other code are both posted as
                                        // their integer value; only "100" is also reported as
                                        // sent. A non-numeric code throws into the empty catch and
                                        // nothing is posted.
                                        if (!jsonObject.isNull("code")) {
                                            if (jsonObject.get("code").toString().equalsIgnoreCase("100")) {
                                                forgotPasswordHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                                ErrorReporter.forContext(appContext).report("[Forgot password]: Email Sent Successfully on id :" + loginUserName);
                                            } else {
                                                forgotPasswordHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                            }
                                        } else {
                                            ErrorReporter.forContext(getApplicationContext()).report("Inside sendForgotPasswordRequest code object not found ");
                                            forgotPasswordHandler.sendEmptyMessage(200);
                                        }
                                    } else {
                                        ErrorReporter.forContext(getApplicationContext()).report("Inside sendForgotPasswordRequest json object is null");
                                        forgotPasswordHandler.sendEmptyMessage(200);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        thread.start();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.registration_screen_alert_box_cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Clears the file cache through FileStore, then posts the reply's code as an int to
     * responseHandler, or 200 when the code is missing or null. A non-numeric code throws and is
     * only reported, so no message is posted.
     */
    private void parseResultReceivedFromServer(JSONObject json) {
        try {
            // The cache is cleared on every reply before the code is read, whatever that code
            // turns out to be.
            FileStore.clearCache(appContext);
            if (!json.isNull("code")) {
                String code = json.get("code").toString();
                AnalyticsTracker.track(getApplicationContext(), "Server Response " + code);
                responseHandler.sendEmptyMessage(Integer.parseInt(code));
            } else {
                AnalyticsTracker.track(getApplicationContext(), "Server Response code object not found");
                responseHandler.sendEmptyMessage(200);
                ErrorReporter.forContext(getApplicationContext()).report("Inside parseResultReceivedFromServer code object not found ");
            }
        } catch (Exception e) {
            ErrorReporter.forContext(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside parseResultReceivedFromServer");
        }
    }

    /**
     * Shows an alert that also offers to open the uninstall options.
     * @param title
     * @param message
     */
    public void showUninstallDialog(String title, String message) {
        // The positive button only dismisses. "Uninstall" opens UninstallOptionsActivity as a new
        // task without history, tagged with callFromActivity, and finishes this activity with
        // leaving set.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(appContext, UninstallOptionsActivity.class);
                intent.putExtra("callFromActivity", "SignUPINActivity");
                intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY | intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                leaving = true;
                finish();
            }
        }).show();
    }

    /**
     * Stores the platform array encoded through AppConfig.encode, then rebuilds
     * AppConfig.parentPlatformList from it in natural string order: ["ios","android"] becomes
     * ["android","ios"]. A null array skips the save and throws at length(), which leaves the list
     * empty and reports the error.
     */
    public static void populatePlatformList(Context context, JSONArray supportedPlatforms) {
        try {
            if (supportedPlatforms != null) {
                PreferenceStore.savePlatformList(context, AppConfig.encode(supportedPlatforms.toString()));
            }
            // A new list replaces the old one, so entries from an earlier reply never mix with
            // this one.
            AppConfig.parentPlatformList = new ArrayList<String>();
            DebugLog.log("[SignUPINActivity] inside handleMessage() PARENT_INSTRUCTIONS_PLATEFORM_LIST" + AppConfig.parentPlatformList.size());

            for (int i = 0; i < supportedPlatforms.length(); i++) {
                AppConfig.parentPlatformList.add(supportedPlatforms.get(i).toString());
            }

            Collections.sort(AppConfig.parentPlatformList);

            if (AppConfig.parentPlatformList.size() > 0) {
                for (String platform : AppConfig.parentPlatformList) {
                    DebugLog.log("[SignUPINActivity] inside handleMessage() MpcUtil.PARENT_INSTRUCTIONS_PLATEFORM_LIST " + platform);
                }
            }
        } catch (Exception exp) {
            ErrorReporter.forContext(context).report("[SignUPINActivity] inside populatePlateFormList() Exception is :" + exp.toString());
        }
    }

    /**
     * A single-button alert built on this activity, so it has to be called on the main thread
     * while the activity has a window. The button only dismisses.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Takes the licenseId of the first license only. A missing or null id stores "not-found" both
     * in AppConfig.licenseId and in preferences. An empty array throws into the catch and stores
     * nothing; responseHandler checks for a non-empty array before calling.
     */
    private void storeSelectedLicenseIDSession2(JSONArray licenseList) {
        try {
            DebugLog.log("[Home_Page] inside storeSelectedLicenseIDSession() ");
            if (!licenseList.getJSONObject(0).isNull("licenseId")) {
                String selectedLicenseId = licenseList.getJSONObject(0).getString("licenseId");
                DebugLog.log("[Home_Page] inside handleMessage() licenseKey " + selectedLicenseId);
                // The id is kept in AppConfig for the running process and written through
                // MyApplication's context, so it stays valid after this activity finishes.
                AppConfig.licenseId = selectedLicenseId;
                // Save this licenseId in the prefrence store
                PreferenceStore.saveLicenseId(MyApplication.getAppContext(), AppConfig.licenseId);
            } else {
                AppConfig.licenseId = "not-found";
                // Save this licenseId in the prefrence store
                PreferenceStore.saveLicenseId(MyApplication.getAppContext(), "not-found");
            }
        } catch (Exception exp) {
            ErrorReporter.forContext(MyApplication.getAppContext()).report("[Home_Page] inside storeSelectedLicenseIDSession() Exception is :" + exp.toString());
        }
    }
}
