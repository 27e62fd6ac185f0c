/*
 * Shows and edits the YouTube safe-search setting for the monitored device. onCreate wires the
 * views and calls loadSettingsFromServer, which fetches the settings on a background thread and
 * posts the server's code to settingsHandler. The status button takes the same path through
 * checkSettingsFromServer and statusHandler, which also opens an alert. Both replies and the
 * toggle's edits live in the static AppConfig.settingsResponse, and saveChanges serializes
 * whatever that object holds at that moment and hands it to SettingsSaveTask. The static
 * hasUnsavedChanges flag is set by a toggle tap and cleared by a sent save or a discard; it
 * decides whether leaving the screen first asks for confirmation.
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
import android.text.Html;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields stay null until onCreate assigns them, and updateBanner until onStart does, so
 * the null checks on progressBar guard against messages handled before that.
 */
public class YoutubeFilterSettingScreen extends BaseActivity {
    Context context = this;
    /**
     * Static, so every instance of this screen shares it, and it keeps its value after the
     * activity finishes until a sent save or a discard clears it.
     */
    static boolean hasUnsavedChanges;
    ProgressBar progressBar = null;
    RelativeLayout updateBanner = null;
    ImageView toggleButton = null;
    /**
     * Mirrors the toggle image. It starts true before any reply arrives, so a tap made before the
     * load returns turns the setting OFF.
     */
    boolean toggleOn = true;
    TextView saveButton = null;
    /**
     * Created while the activity is constructed, so it binds to the UI thread's looper and
     * handleMessage runs on the UI thread, where the views may be touched.
     */
    private Handler settingsHandler = new Handler() {

        // Overwritten on each message, so it carries nothing from one message to the next.
        boolean success = false;

        @Override
        public void handleMessage(Message message) {

            try {
                DebugLog.log("[YoutubeFilterSettingScreen] inside handleMessage() " + AppConfig.settingsResponse);
                DebugLog.log("code is :" + message.what);
                // message.what carries only the server code, 200 when no usable response
                // arrived, or 500 when the load thread failed. handleResponseCode decides from that code alone whether to refresh the
                // views, and the field values are then read from AppConfig.settingsResponse.
                success = ResponseHandler.handleResponseCode(YoutubeFilterSettingScreen.this, message.what);
                // On false only the progress bar is hidden, and the banner and toggle keep their
                // previous state.
                if (success) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    // After every attempt has failed the shared reply can be null, which skips
                    // both fields and leaves the banner and toggle as they were.
                    if (AppConfig.settingsResponse != null) {
                        if (AppConfig.settingsResponse.has("settingsApplied")) {
                            // Example: settingsApplied "1" hides the banner, while "0" or any
                            // other value shows it; the comparison ignores case.
                            if (AppConfig.settingsResponse.getString("settingsApplied").equalsIgnoreCase("1")) {
                                updateBanner.setVisibility(View.GONE);

                            } else {
                                updateBanner.setVisibility(View.VISIBLE);
                            }

                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside handleMessage() keyword is missing settingsApplied");
                        }
                        if (AppConfig.settingsResponse.has("youtubeSafeSearch")) {
                            if (AppConfig.settingsResponse.getString("youtubeSafeSearch").equalsIgnoreCase("ON")) {
                                toggleButton.setImageResource(R.drawable.toogle_green);
                            } else {
                                toggleButton.setImageResource(R.drawable.toogle_white);
                            }
                            // Example: youtubeSafeSearch "on" matches ON ignoring case, so the
                            // toggle turns green and toggleOn becomes true; any other value, such
                            // as "OFF", gives the white image and false.
                            toggleOn = AppConfig.settingsResponse.getString("youtubeSafeSearch").equalsIgnoreCase("ON");

                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside handleMessage() keyword is missing youtubeSafeSearch");
                        }
                    }

                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                DebugLog.log("[YoutubeFilterSettingScreen] inside handleMessage() end");
            } catch (Exception e) {
                // The catch also hides the progress bar, so a JSON error while a field is read
                // does not leave it spinning.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[YoutubeFilterSettingScreen]: Exception occured inside Handler");
            }

        }
    };
    /**
     * Blocking request made from the background thread that loadSettingsFromServer starts. It
     * returns the shared reply, or null when every attempt gave null or an exception was thrown.
     */
    private JSONObject requestSettingsFromServer() {
        try {
            final Context context = MyApplication.getAppContext();
            DebugLog.log("[YoutubeFilterSettingScreen]: inside YoutubeFilterSettingScreen sendRequestToServer");
            // Refreshes the shared accountKey from PreferenceStore before each request.
            AppConfig.accountKey = PreferenceStore.getAccountKey(context);
            // The query carries the device and license ids already held in AppConfig, a fixed
            // product and reseller name, and the YOUTUBE_SAFE_SEARCH setting type.
            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/settings/get?&productName=secureteen" + "&deviceId=" + AppConfig.deviceId + "&licenseId=" + AppConfig.licenseId + "&resellerId=" + "careteen" + "&settingType=YOUTUBE_SAFE_SEARCH";
            ErrorReporter.getInstance(getApplicationContext()).log("[YoutubeFilterSettingScreen]: inside YoutubeFilterSettingScreen" + url);
            // Makes up to retryCount attempts and stops at the first non-null reply. Example: with
            // retryCount 3 and replies null, null, object, three calls are made and the object is
            // kept; if all three are null, null is returned.
            for (int i = 0; i < AppConfig.retryCount; i++) {
                AppConfig.settingsResponse = ServerClient.getJson(context, url);
                DebugLog.log("[YoutubeFilterSettingScreen] inside YoutubeFilterSettingScreen() responce from server " + AppConfig.settingsResponse);
                if (AppConfig.settingsResponse != null) {
                    break;
                }
            }
            // Each attempt writes straight into AppConfig.settingsResponse, so the returned object
            // is the same one the handler later reads.
            return AppConfig.settingsResponse;
        } catch (Exception e) {
            // On an exception the caller gets null, while settingsResponse keeps whatever the last
            // attempt stored.
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[YoutubeFilterSettingScreen]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }
    /**
     * @return JSONObject return responce from server and will be null in case of network issue
     */
    private JSONObject requestSettingsStatusFromServer() {
        // Follows the same flow as requestSettingsFromServer but calls the status endpoint, and
        // its reply also replaces the shared settingsResponse that saveChanges later sends.
        try {
            final Context context = MyApplication.getAppContext();
            DebugLog.log("[YoutubeFilterSettingScreen]: inside YoutubeFilterSettingScreen sendRequestToServerToCheckSettings");
            AppConfig.accountKey = PreferenceStore.getAccountKey(context);
            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/settings/status/get?&productName=secureteen" + "&deviceId=" + AppConfig.deviceId + "&licenseId=" + AppConfig.licenseId + "&resellerId=" + "careteen" + "&settingType=YOUTUBE_SAFE_SEARCH";
            ErrorReporter.getInstance(getApplicationContext()).log("[SignUPINActivity]: inside YoutubeFilterSettingScreen" + url);
            for (int i = 0; i < AppConfig.retryCount; i++) {
                AppConfig.settingsResponse = ServerClient.getJson(context, url);
                DebugLog.log("[YoutubeFilterSettingScreen] inside YoutubeFilterSettingScreen()sendRequestToServerToCheckSettings  responce from server " + AppConfig.settingsResponse);
                if (AppConfig.settingsResponse != null) {
                    break;
                }
            }
            return AppConfig.settingsResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[YoutubeFilterSettingScreen]: Exception occured inside sendRequestToServerToCheckSettings");
            return null;
        }
    }
    /**
     * Click handler for the status check. It shows the progress bar here because
     * checkSettingsFromServer does not.
     */
    public void checkStatusClick(View view) {

        try {
            // Replaces the shared reply with an empty object before the request; each retry
            // attempt then overwrites it with that attempt's reply.
            AppConfig.settingsResponse = new JSONObject();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            // Returns at once, and the result arrives later through statusHandler.
            checkSettingsFromServer();
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside checkStatusClick() Exception is :" + e.toString());

        }
    }
    /**
     * Handler receiving the result code of the settings status check
     * and showing whether the settings were applied on the device.
     */
    private Handler statusHandler = new Handler() {

        boolean success = false;

        @Override
        public void handleMessage(Message message) {

            try {
                DebugLog.log("[YoutubeFilterSettingScreen] inside settings_check_Handler handleMessage() " + AppConfig.settingsResponse);
                DebugLog.log("code is :" + message.what);
                // Unlike settingsHandler, this handler also opens an alert saying whether the
                // settings were applied.
                success = ResponseHandler.handleResponseCode(YoutubeFilterSettingScreen.this, message.what);
                if (success) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    if (AppConfig.settingsResponse != null) {
                        // A reply without settingsApplied is only logged, so no alert appears and
                        // the banner keeps its state.
                        if (AppConfig.settingsResponse.has("settingsApplied")) {
                            if (AppConfig.settingsResponse.getString("settingsApplied").equalsIgnoreCase("1")) {
                                updateBanner.setVisibility(View.GONE);
                                // The strings come from the application context's resources, while
                                // the dialog itself is built on this activity.
                                showAlert(MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_title), MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_messagebody));
                            } else {
                                updateBanner.setVisibility(View.VISIBLE);
                                showAlert(MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_title), MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_messagebody));
                            }

                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside handleMessage() keyword is missing settingsApplied");
                        }
                        if (AppConfig.settingsResponse.has("youtubeSafeSearch")) {
                            if (AppConfig.settingsResponse.getString("youtubeSafeSearch").equalsIgnoreCase("ON")) {
                                toggleButton.setImageResource(R.drawable.toogle_green);
                            } else {
                                toggleButton.setImageResource(R.drawable.toogle_white);
                            }
                            // Keeps toggleOn equal to the image after a status reply, so the next
                            // tap flips from the server's value.
                            toggleOn = AppConfig.settingsResponse.getString("youtubeSafeSearch").equalsIgnoreCase("ON");

                        } else {
                            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside handleMessage() keyword is missing youtubeSafeSearch");
                        }
                    }

                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                DebugLog.log("[YoutubeFilterSettingScreen] inside settings_check_Handler handleMessage() end");
            } catch (Exception e) {
                // As in settingsHandler, the catch hides the progress bar so a failed read of a
                // field does not leave it visible.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[YoutubeFilterSettingScreen]: Exception occured inside Handler");
            }

        }
    };
    /**
     * Runs the status request off the UI thread and reports the outcome to statusHandler. Any
     * exception inside the thread reaches it as the failure code 500.
     */
    public void checkSettingsFromServer() {
        try {
            DebugLog.log("[YoutubeFilterSettingScreen] inside checkSettingsFromServer() ");
            // Each call starts a new thread, so repeated clicks run requests side by side and each
            // posts its own message.
            Thread background = new Thread() {
                public void run() {
                    try {
                        JSONObject json = requestSettingsStatusFromServer();
                        if (json != null) {
                            // isNull is true both for a missing code key and for a JSON null, and
                            // both cases send 200.
                            if (!json.isNull("code")) {
                                String responceCode = json.get("code").toString();
                                AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + responceCode);
                                // Both branches post the same code; code 100 only adds a log entry
                                // holding the full reply.
                                if (responceCode.equalsIgnoreCase("100")) {
                                    // The code is parsed as an int to become message.what. A
                                    // non-numeric code throws here, and the catch sends 500.
                                    statusHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(YoutubeFilterSettingScreen.this.getApplication()).log("[Forgot YoutubeFilterSettingScreen]: Email Sent Successfully on id :" + json);

                                } else {
                                    statusHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside YoutubeFilterSettingScreen checkSettingsFromServer code object not found ");
                                // Here 200 means no code came back, not a code sent by the server.
                                statusHandler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).log("Inside YoutubeFilterSettingScreen checkSettingsFromServer json object is null");
                            statusHandler.sendEmptyMessage(200);

                        }
                    } catch (Exception e) {
                        // Covers a JSON error while the code is read as well as a failed parseInt.
                        statusHandler.sendEmptyMessage(500);
                    }
                }
            };
            background.start();// Starting the thread
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside getLicenseDetailsFromServer() Exception is :" + e.toString());

        }
    }
    /**
     * Shows the progress bar on the calling thread, then fetches the settings on a new thread and
     * posts a code to settingsHandler: the server's code when present, 200 when the reply or its
     * code is missing, and 500 when the thread throws.
     */
    public void loadSettingsFromServer() {
        try {
            DebugLog.log("[YoutubeFilterSettingScreen] inside getLicenseDetailsFromServer() ");
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            Thread background = new Thread() {
                public void run() {
                    try {
                        // Blocks this thread through every retry before any message is posted.
                        JSONObject json = requestSettingsFromServer();
                        if (json != null) {
                            if (!json.isNull("code")) {
                                String responceCode = json.get("code").toString();
                                AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + responceCode);
                                if (responceCode.equalsIgnoreCase("100")) {
                                    // Example: a reply with code "100" posts what = 100, while a
                                    // code "7a" fails parseInt and the catch below posts 500
                                    // instead.
                                    settingsHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(YoutubeFilterSettingScreen.this.getApplication()).log("[ YoutubeFilterSettingScreen]:  :" + json);
                                } else {
                                    settingsHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside YoutubeFilterSettingScreen code object not found ");
                                settingsHandler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).log("Inside YoutubeFilterSettingScreen json object is null");
                            // With a null reply the handler still runs, and the null check there
                            // skips the field updates.
                            settingsHandler.sendEmptyMessage(200);
                        }
                    } catch (Exception e) {
                        // Views belong to the UI thread: the handler hides the progress bar.
                        settingsHandler.sendEmptyMessage(500);
                    }
                }
            };
            background.start();// Starting the thread
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside getLicenseDetailsFromServer() Exception is :" + e.toString());

        }
    }
    /**
     * Two-button dialog. OK keeps the screen open with result 1; discard clears the flag and
     * closes the screen without saving.
     */
    public void showDiscardDialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.introductory_alert_box_btn_title))
                .setMessage(getResources().getString(R.string.introductory_alert_box_btn_message))
                .setPositiveButton((getResources().getString(R.string.introductory_alert_box_btn_ok)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the result without finishing, so the dialog closes, the screen
                        // stays and the edit is kept.
                        setResult(1);
                    }})
                .setNegativeButton(getResources().getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before finish so the static flag does not carry into the next
                        // visit to this screen.
                        hasUnsavedChanges = false;
                        finish();
                    }
                }).show();

    }
    @Override
    public void onBackPressed() {

        // Uses the same rule as the toolbar's back arrow below.
        if (hasUnsavedChanges) {
            showDiscardDialog();
        } else {
            finish();

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[YoutubeFilterSettingScreen] START onCreate() ");
            setContentView(R.layout.activity_youtube_filter_setting__page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            saveButton = (TextView) findViewById(R.id.savechg);
            ImageView backBtn = (ImageView) findViewById(R.id.back_button);
            toggleButton = (ImageView) findViewById(R.id.toogle);

            // The toolbar's back arrow follows the same rule as onBackPressed.
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (hasUnsavedChanges) {
                        showDiscardDialog();
                    } else {

                        finish();
                    }
                }
            });

            ImageView helpBtn = (ImageView)findViewById(R.id.reload_button);
            helpBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the shared key before the help screen opens.
                    AppConfig.helpPageKey = "youtube_settings";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            // Each tap flips the setting only locally and marks it unsaved; nothing is sent until
            // saveChanges.
            toggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Colors the save button to show a pending change; a sent save turns it grey
                    // again.
                    AppConfig.setButtonColor(YoutubeFilterSettingScreen.this, saveButton, R.color.TopeBar);
                    hasUnsavedChanges = true;

                    // toggleOn follows the toggle image: the handlers set both from the reply,
                    // and each tap flips both.
                    if (toggleOn) {
                        toggleOn = false;
                        toggleButton.setImageResource(R.drawable.toogle_white);
                        // The shared reply is null if the load failed, so an empty object is
                        // created to hold the edit; a later save then sends only this one key.
                        if (AppConfig.settingsResponse == null) {
                            AppConfig.settingsResponse = new JSONObject();
                        }
                        try {
                            AppConfig.settingsResponse.put("youtubeSafeSearch", "OFF");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {

                        toggleButton.setImageResource(R.drawable.toogle_green);
                        toggleOn = true;
                        if (AppConfig.settingsResponse == null) {
                            AppConfig.settingsResponse = new JSONObject();
                        }
                        try {
                            AppConfig.settingsResponse.put("youtubeSafeSearch", "ON");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            });
            // A basic license ("yes", case ignored) gets different save button text with no icons
            // and new padding; saveChanges then opens the upgrade screen instead of saving.
            if (PreferenceStore.getBasicLicenseFlag(getApplicationContext()).equalsIgnoreCase("yes")) {

                saveButton.setText(Html.fromHtml(getString(R.string.basic_rules_button_text)));
                saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                saveButton.setPadding((int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp));

            }
            // Started last, after the toggle and progress bar are assigned, so a reply that comes
            // back quickly finds them set.
            loadSettingsFromServer();
            DebugLog.log("[YoutubeFilterSettingScreen] END onCreate() ");

        } catch (Exception e) {
            ErrorReporter.getInstance(context).log("[YoutubeFilterSettingScreen] inside onCreate() Exception is :" + e.toString());

        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Looked up each time the screen becomes visible and started hidden; the next handler
            // reply shows it again when settingsApplied is not 1.
            updateBanner = (RelativeLayout) findViewById(R.id.setting_update_rv);
            updateBanner.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside onStart() Exception is :" + e.toString());

        }
    }
    /**
     * Click handler for the save button; it sends the shared reply only when the license is not
     * basic, the device is online and a reply object exists.
     */
    public void saveChanges(View v) {

        try {
            DebugLog.log("[YoutubeFilterSettingScreen] inside saveChanges() ");
            // With a basic license no save is sent and the pending flag stays set.
            if (PreferenceStore.getBasicLicenseFlag(getApplicationContext()).equalsIgnoreCase("yes")) {
                startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));

            } else {
                if (NetworkUtils.isConnected(this)) {
                    // With a null reply nothing is sent, and the flag and button color stay as
                    // they were.
                    if (AppConfig.settingsResponse != null) {
                        // Cleared only when the save is sent, so an offline tap keeps the edit.
                        AppConfig.setButtonColor(YoutubeFilterSettingScreen.this, saveButton, R.color.grey);
                        hasUnsavedChanges = false;
                        DebugLog.log("[YoutubeFilterSettingScreen] inside saveChanges() PARENT_YOUTUBE_ON_OFF_RESPONCE " + AppConfig.settingsResponse.toString());
                        // Serializes the whole shared object, including any other keys the server
                        // sent, not just youtubeSafeSearch.
                        String jsonString = AppConfig.settingsResponse.toString();
                        DebugLog.log("[YoutubeFilterSettingScreen] inside saveChanges() " + jsonString.trim().toString());
                        DebugLog.log("[YoutubeFilterSettingScreen] inside saveChanges() " + AppConfig.formatSettings(jsonString.trim().toString()));
                        // The formatted string goes to the task with the setting type, and start
                        // is called on it; this method does not wait for the result.
                        SettingsSaveTask taskObject = new SettingsSaveTask(this, "YOUTUBE_SAFE_SEARCH", AppConfig.formatSettings(jsonString));
                        // Hands the banner view to the task along with a true flag.
                        taskObject.setUpdateBanner(true, updateBanner);
                        taskObject.start();

                    } else {
                        DebugLog.log("[YoutubeFilterSettingScreen] inside saveChanges() null");
                    }
                } else {
                    // When offline only this alert appears; the edit and the flag remain for a
                    // later save.
                    showAlert(getResources().getString(R.string.device_register_activity_alert_box_title), getResources().getString(R.string.connection_error_message));
                }
            }

        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[YoutubeFilterSettingScreen] inside saveChanges() Exception is :" + e.toString());

        }
    }
    /**
     * Single-button dialog on this activity. The empty listener means the button only closes it.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }
}
